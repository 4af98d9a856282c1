package engine;

import com.taltabex.diapason.DiapasonApp;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowApplication;

/**
 * Engine stand-in for the application's natives: the libraries "load" when the CPU has the SIMD
 * instructions they need (it has, unless a test takes them away) and the native settings keep what
 * is set. The base frequency of A4 is 440 Hz until calibrated.
 */
@Implements(DiapasonApp.class)
public class ShadowDiapasonApp extends ShadowApplication {
    private static final Map<String, String> settings = new HashMap<>();
    public static boolean neonSupported = true;
    public static final float STANDARD_BASE_FREQ = 440f;
    private float baseFreq = STANDARD_BASE_FREQ;

    @Resetter
    public static void reset() {
        settings.clear();
        neonSupported = true;
    }

    @Implementation
    public float GetBaseFreq() {
        return baseFreq;
    }

    @Implementation
    public void CalibrateBaseFreq(float f) {
        baseFreq = f;
    }

    @Implementation
    public void ResetBaseFreq() {
        baseFreq = STANDARD_BASE_FREQ;
    }

    @Implementation
    public boolean IsBaseFreqNonStandard() {
        return baseFreq != STANDARD_BASE_FREQ;
    }

    @Implementation
    public int IsArmNeonSupported() {
        return neonSupported ? 1 : 0;
    }

    @Implementation
    public static void SetNativeSetting(String key, String value) {
        settings.put(key, value);
    }

    @Implementation
    public static String GetNativeSetting(String key) {
        String value = settings.get(key);
        return value != null ? value : "";
    }
}
