/*
 * Holds the last index set; the reset returns it to 0.
 */
package engine;

import com.taltabex.common.AudioSettingsDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Engine stand-in: the temperament (index in the settings list) the tuner uses. */
@Implements(AudioSettingsDialog.class)
public class ShadowAudioSettingsDialog {
    public static int temperament;

    @Resetter
    public static void reset() {
        temperament = 0;
    }

    @Implementation
    protected static int GetTemperament() {
        return temperament;
    }

    @Implementation
    protected static void SetTemperament(int index) {
        temperament = index;
    }
}
