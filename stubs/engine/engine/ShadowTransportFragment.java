package engine;

import com.taltabex.studio.TransportFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the transport bar: it keeps which docked view its buttons show as active
 * (-1 none, 0 mixer, 1 keyboard).
 */
@Implements(TransportFragment.class)
public class ShadowTransportFragment {
    public static int activeView = -1;

    @Resetter
    public static void reset() {
        activeView = -1;
    }

    @Implementation
    protected void DoUpdateButtonsForViews(int view, boolean disableImGui) {
        activeView = view;
    }
}
