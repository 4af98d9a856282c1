package engine;

import com.taltabex.common.TakeModeDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Engine stand-in: the take mode the engine records with (0 until set). */
@Implements(TakeModeDialog.class)
public class ShadowTakeModeDialog {
    public static int mode;

    @Resetter
    public static void reset() {
        mode = 0;
    }

    @Implementation
    protected static int GetTakeMode() {
        return mode;
    }

    @Implementation
    protected static void SetTakeMode(int m) {
        mode = m;
    }
}
