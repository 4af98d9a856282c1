package engine;

import com.taltabex.diapason.DiapasonFragment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Engine stand-in for the tuning fork: plays nothing; a key's frequency is the app's base
 * frequency of A4 moved by the key's semitones from A and by whole octaves (equal temperament).
 */
@Implements(DiapasonFragment.class)
public class ShadowDiapasonFragment {
    @RealObject DiapasonFragment fragment;
    /** The last free frequency handed to the engine. */
    public static double frequency;

    @Implementation
    protected void SetFrequency(double f) { frequency = f; }

    @Implementation
    public double NativeSetFrequencyWithKey(int interval, int octave) {
        ShadowDiapasonApp app = Shadow.extract(fragment.getActivity().getApplication());
        return app.GetBaseFreq() * Math.pow(2.0, interval / 12.0 + octave);
    }
}
