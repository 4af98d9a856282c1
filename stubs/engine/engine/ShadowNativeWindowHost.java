package engine;

import com.taltabex.common.NativeWindowHost;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the native popup windows: every popup asks for the large window (-1 x -1),
 * centred, with the default shadow and flags; its window handle is its create info. The windows
 * destroyed when their popup is dismissed are kept, in order.
 */
@Implements(NativeWindowHost.class)
public class ShadowNativeWindowHost {
    public static final List<Long> destroyed = new ArrayList<>();

    @Resetter
    public static void reset() {
        destroyed.clear();
    }

    @Implementation protected int GetWindowWidthFromCreateInfo(long info) { return -1; }
    @Implementation protected int GetWindowHeightFromCreateInfo(long info) { return -1; }
    @Implementation protected long GetWindowHWNDFromCreateInfo(long info) { return info; }
    @Implementation protected void DestroyNativePopupWindowOnDismiss(long hwnd) { destroyed.add(hwnd); }
}
