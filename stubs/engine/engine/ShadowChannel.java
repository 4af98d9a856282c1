package engine;

import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.studio.Channel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for the channels: every channel takes more effects.
 */
@Implements(Channel.class)
public class ShadowChannel {
    @Implementation
    protected static boolean CanAddEffect(int channelId, nTrackBaseActivity activity) {
        return true;
    }
}
