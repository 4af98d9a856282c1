package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in: an effect of the effect box's list is found in the chains of ShadowEffectBox
 * by its channel (stripe order) and its number there (effect order).
 */
@Implements(className = "com.taltabex.studio.EffectInfo")
public class ShadowEffectInfo {
    @Implementation
    protected long NativeGetPluginInstance(int stripeMode, int stripeOrder, int effectOrder) {
        for (ShadowEffectBox.Effect e : ShadowEffectBox.Chain(stripeOrder))
            if (e.id == effectOrder)
                return e.id;
        return 0;
    }
}
