/*
 * A menu's handle is its type plus one, 0 for an unknown type; handles of one type share its
 * static checked item.
 */
package engine;

import com.taltabex.studio.NativeMenu;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the native menus: menu 0 lists the grid intervals, menu 1 the track-strip
 * types; the picked item becomes the menu's current one (checked).
 */
@Implements(NativeMenu.class)
public class ShadowNativeMenu {
    static final String[][] items = {
            {"1/1", "1/2", "1/4", "1/8", "1/16"},
            {"Volume", "Pan", "Effects", "Input"}};
    static final int[] current = {2, 0};

    @Resetter
    public static void reset() {
        current[0] = 2;
        current[1] = 0;
    }

    static int Type(long ctx) { return (int) ctx - 1; }
    static boolean Valid(long ctx) { return ctx >= 1 && ctx <= items.length; }

    @Implementation protected long NativeCreateMenu(int type) { return type >= 0 && type < items.length ? type + 1 : 0; }
    @Implementation protected int GetItemsNumber(long ctx) { return Valid(ctx) ? items[Type(ctx)].length : 0; }
    @Implementation protected int GetIntervalsNumber(long ctx) { return GetItemsNumber(ctx); }
    @Implementation protected String GetItemName(long ctx, int i) { return Valid(ctx) ? items[Type(ctx)][i] : null; }
    @Implementation protected boolean IsItemChecked(long ctx, int i) { return Valid(ctx) && current[Type(ctx)] == i; }

    @Implementation
    protected void SelectItem(long ctx, int i) {
        if (Valid(ctx) && i >= 0)
            current[Type(ctx)] = i;
    }

    @Implementation protected static String GetCurrentIntervalName() { return items[0][current[0]]; }
}
