package engine;

import android.os.Build;
import com.taltabex.common.Configuration;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the app configuration: the MIDI polyphony that is set (8 voices at first)
 * and, as parameter "CPUARCHITECTURE", the first ABI the system supports.
 */
@Implements(Configuration.class)
public class ShadowConfiguration {
    public static int polyphony = 8;

    @Resetter
    public static void reset() {
        polyphony = 8;
    }

    @Implementation
    protected static String GetAppParameter(String name) {
        return "CPUARCHITECTURE".equals(name) ? Build.SUPPORTED_ABIS[0] : "";
    }

    @Implementation
    protected static int GetMidiPolyphonyVoices() {
        return polyphony;
    }

    @Implementation
    protected static void SetMidiPolyphonyVoices(int voices, int instrument) {
        polyphony = voices;
    }
}
