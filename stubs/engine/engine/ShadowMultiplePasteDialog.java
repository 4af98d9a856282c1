package engine;

import com.taltabex.studio.MultiplePasteDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the piano roll's multiple paste: the last paste asked for is kept.
 */
@Implements(MultiplePasteDialog.class)
public class ShadowMultiplePasteDialog {
    public static long pianoRoll;
    public static int copies;
    public static boolean spread;

    @Resetter
    public static void reset() {
        pianoRoll = 0;
        copies = 0;
        spread = false;
    }

    @Implementation
    protected static void PerformMultiplePaste(long roll, int count, boolean spreadCopies) {
        pianoRoll = roll;
        copies = count;
        spread = spreadCopies;
    }
}
