package engine;

import com.taltabex.studio.TransposePartDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in: the selected part's transpose (in semitones) is kept as set.
 */
@Implements(TransposePartDialog.class)
public class ShadowTransposePartDialog {
    public static float transpose;

    @Resetter
    public static void reset() {
        transpose = 0;
    }

    @Implementation
    protected static void Transpose(float semitones) {
        transpose = semitones;
    }
}
