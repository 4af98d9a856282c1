package engine;

import com.taltabex.studio.EffectSelectionDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: the picked effect goes at the end of the channel's chain (ShadowEffectBox).
 */
@Implements(EffectSelectionDialog.class)
public class ShadowEffectSelectionDialog {
    @Implementation
    protected boolean NativeAddEffectToChannel(int channel, int effect, String name) {
        ShadowEffectBox.Add(channel, name);
        return true;
    }
}
