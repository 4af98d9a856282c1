package engine;

import com.taltabex.songtree.SimpleRecorderActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for the recorder's track volume (kept by ShadowSongtreeUtils). A shadow of an
 * activity extends the shadow of its superclass (ShadownTrackBaseActivity, a ShadowActivity),
 * which keeps the rest of the activity as Robolectric has it.
 */
@Implements(SimpleRecorderActivity.class)
public class ShadowSimpleRecorderActivity extends ShadownTrackBaseActivity {
    @Implementation
    protected void SetTrackVolume(int trackId, float volume) {
        ShadowSongtreeUtils.volumes.put(trackId, volume);
    }
}
