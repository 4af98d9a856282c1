package engine;

import com.taltabex.common.nString;
import com.taltabex.common.nStringID;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in (the native string table is not here): the text of a string id is the name of
 * the first nStringID constant that holds it, without its 's' and with spaces for '_'.
 */
@Implements(nString.class)
public class ShadownString {
    private static Map<Integer, String> names;

    @Implementation
    public static synchronized String get(int id) {
        if (names == null) {
            names = new HashMap<>();
            for (Field f : nStringID.class.getDeclaredFields()) {
                if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
                try {
                    names.putIfAbsent(f.getInt(null), f.getName().substring(1).replace('_', ' '));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        String name = names.get(id);
        return name != null ? name : "#" + id;
    }
}
