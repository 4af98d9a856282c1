package engine;

import com.taltabex.songtree.QuickEffect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for the quick effects: which are on, per track (kept by ShadowSongtreeUtils,
 * whose channel reset clears them).
 */
@Implements(QuickEffect.class)
public class ShadowQuickEffect {
    @Implementation
    protected static void SetEffectOnTrack(int effectType, int track, boolean on) {
        String key = effectType + "/" + track;
        ShadowSongtreeUtils.effectsOn.remove(key);
        if (on)
            ShadowSongtreeUtils.effectsOn.add(key);
    }
}
