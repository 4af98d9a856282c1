package engine;

import com.taltabex.studio.TempoChangeProperties;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the timeline's tempo changes: the values handed back when the editor closes
 * are kept, by change.
 */
@Implements(TempoChangeProperties.class)
public class ShadowTempoChangeProperties {
    // change, measure, beat, tick, tempo*1000 or numerator, denominator, reason
    public static long[] finished = null;

    @Resetter
    public static void reset() {
        finished = null;
    }

    @Implementation
    protected void OnTempoChangePropertiesFinished(long change, int measure, int beat, int tick, int numOrTempo1000, int den, int reason) {
        finished = new long[]{change, measure, beat, tick, numOrTempo1000, den, reason};
    }
}
