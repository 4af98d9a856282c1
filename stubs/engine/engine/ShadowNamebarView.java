package engine;

import com.taltabex.studio.NamebarFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the track-name column: its time axis is 32 dp high (the button row takes
 * that height) and the grid stays shown or hidden as set.
 */
@Implements(NamebarFragment.NamebarView.class)
public class ShadowNamebarView extends org.robolectric.shadows.ShadowSurfaceView {
    static boolean grid = true;

    @Resetter
    public static void reset() {
        grid = true;
    }

    @Implementation
    protected int GetTimeAxisHeight() {
        return Math.round(32 * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    @Implementation protected static boolean IsGridVisible() { return grid; }
    @Implementation protected static void ShowGrid(boolean show) { grid = show; }
}
