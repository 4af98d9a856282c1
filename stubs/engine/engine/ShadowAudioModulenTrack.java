package engine;

import com.taltabex.studio.AudioModulenTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the studio's Audioroute module: keeps the host's launch data, the
 * processing context it was configured with (0 when none or released) and routes no audio.
 */
@Implements(AudioModulenTrack.class)
public class ShadowAudioModulenTrack {
    public static String launchData;
    public static long context;

    @Resetter
    public static void reset() {
        launchData = null;
        context = 0;
    }

    @Implementation
    protected static void activateAudioRoutePlugin(int startMode, int uniqueID, String data) {
        launchData = data;
    }

    @Implementation
    protected void configureNativeComponents(long processingContext, int timerProcTime) {
        context = processingContext;
    }

    @Implementation
    protected void releaseAudioRoute() {
        context = 0;
    }
}
