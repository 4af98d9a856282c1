package engine;

import com.taltabex.studio.ShowSkipFinishTutorial;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the tutorial: the user's answer on its end screen (1 finish, 0 continue) is
 * kept; -1 until there is one.
 */
@Implements(ShowSkipFinishTutorial.class)
public class ShadowShowSkipFinishTutorial {
    public static int answer = -1;

    @Resetter
    public static void reset() {
        answer = -1;
    }

    @Implementation
    protected static boolean OnTutorialFinishResume(int code, int percent) {
        answer = code;
        return true;
    }
}
