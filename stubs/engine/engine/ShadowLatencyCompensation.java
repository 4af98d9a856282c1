package engine;

import com.taltabex.common.LatencyCompensation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in: the latency compensation (in samples) is kept as set.
 */
@Implements(LatencyCompensation.class)
public class ShadowLatencyCompensation {
    static int samples = 0;

    @Resetter
    public static void reset() {
        samples = 0;
    }

    @Implementation protected static int NativeGetCompensation() { return samples; }
    @Implementation protected static void NativeSetCompensation(int s) { samples = s; }
}
