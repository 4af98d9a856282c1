package engine;

import com.taltabex.studio.ListPopupMenuNative;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the native context menus: it keeps the commands picked, in order (0 for a
 * dismiss without a pick).
 */
@Implements(ListPopupMenuNative.class)
public class ShadowListPopupMenuNative {
    public static final List<Long> picked = new ArrayList<>();

    @Resetter
    public static void reset() {
        picked.clear();
    }

    @Implementation
    protected int SelectItemNative(long id) {
        picked.add(id);
        return 0;
    }
}
