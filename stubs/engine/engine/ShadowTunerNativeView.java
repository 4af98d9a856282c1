package engine;

import com.taltabex.tuner.TunerFragment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the tuner view: draws and analyses nothing, so no pitch is tracked (a
 * negative frequency); the sonogram shade indices and the rounded-corners switch of a view keep
 * what the options set. The live mode set for a channel (the view shows channel 0) and the tuner
 * overlay's visibility are kept and answered back.
 */
@Implements(TunerFragment.TunerNativeView.class)
public class ShadowTunerNativeView extends org.robolectric.shadows.ShadowSurfaceView {
    private int verticalShade;
    private int horizontalShade;
    private boolean roundedCorners;
    private boolean tunerVisible;
    private static final java.util.Map<Integer, Integer> liveModes = new java.util.HashMap<>();

    @Resetter
    public static void reset() {
        liveModes.clear();
    }

    @Implementation
    public int NativeGetChannel() {
        return 0;
    }

    @Implementation
    public int NativeGetTrackLiveMode() {
        return liveModes.getOrDefault(NativeGetChannel(), TunerFragment.LIVE_UNKNOWN);
    }

    @Implementation
    public void NativeSetTrackLiveMode(int mode) {
        liveModes.put(NativeGetChannel(), mode);
    }

    @Implementation
    public void ShowTuner(boolean on) {
        tunerVisible = on;
    }

    @Implementation
    public boolean IsTunerVisible() {
        return tunerVisible;
    }

    @Implementation
    public float IsTunerTrackingFrequency() {
        return -1f;
    }

    @Implementation
    public void SetSonogramOptions(int option) {
        if (option >= TunerFragment.SonogramOpts.SONOGRAM_VERTICAL_GRADIENT && option < TunerFragment.SonogramOpts.SONOGRAM_COLORS)
            verticalShade = option - TunerFragment.SonogramOpts.SONOGRAM_VERTICAL_GRADIENT;
        else if (option >= TunerFragment.SonogramOpts.SONOGRAM_HORIZ_GRADIENT && option < TunerFragment.SonogramOpts.SONOGRAM_VERTICAL_GRADIENT)
            horizontalShade = option - TunerFragment.SonogramOpts.SONOGRAM_HORIZ_GRADIENT;
    }

    @Implementation
    public int GetVerticalShadeIndex() {
        return verticalShade;
    }

    @Implementation
    public int GetHorizontalShadeIndex() {
        return horizontalShade;
    }

    /** The curved-lines option switches the rounded corners over. */
    @Implementation
    public void SetSpectrumOptions(int option, boolean activeUpdateEnabled) {
        if (option == TunerFragment.TunerOpts.EQ_CURVED_LINES)
            roundedCorners = !roundedCorners;
    }

    @Implementation
    public boolean GetIfRoundedCorners() {
        return roundedCorners;
    }
}
