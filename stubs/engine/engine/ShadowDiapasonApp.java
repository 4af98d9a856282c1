package engine;

import com.taltabex.diapason.DiapasonApp;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the application's natives: the libraries "load" (the CPU has what they
 * need) and the native settings keep what is set.
 */
@Implements(DiapasonApp.class)
public class ShadowDiapasonApp {
    private static final Map<String, String> settings = new HashMap<>();

    @Resetter
    public static void reset() {
        settings.clear();
    }

    @Implementation
    public int IsArmNeonSupported() {
        return 1;
    }

    @Implementation
    public static void SetNativeSetting(String key, String value) {
        settings.put(key, value);
    }

    @Implementation
    public static String GetNativeSetting(String key) {
        String value = settings.get(key);
        return value != null ? value : "";
    }
}
