package engine;

import com.taltabex.studio.Sampler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the sampler: every soundfont ("" is the built-in General MIDI set) offers
 * the same few patches, through list handles that live until destroyed; the soundfonts handed to
 * the cache are listed back. It reads no soundfont.
 */
@Implements(Sampler.class)
public class ShadowSampler {
    // name, program, MIDI channel
    static final Object[][] PATCHES = {
            {"Acoustic Grand Piano", 0, 0}, {"Electric Bass", 33, 0}, {"String Ensemble", 48, 0}, {"Standard Drum Kit", 0, 9}};
    public static final Map<Long, String> lists = new HashMap<>();
    static final List<String> cached = new ArrayList<>();
    static long nextList = 1;

    @Resetter
    public static void reset() {
        lists.clear();
        cached.clear();
        nextList = 1;
    }

    static boolean Valid(long list, int i) {
        return lists.containsKey(list) && i >= 0 && i < PATCHES.length;
    }

    @Implementation
    protected static long GetPatchesList(String soundfont) {
        lists.put(nextList, soundfont);
        return nextList++;
    }

    @Implementation protected static void DestroyPatchesList(long list) { lists.remove(list); }
    @Implementation protected static int GetNumPatches(long list) { return lists.containsKey(list) ? PATCHES.length : 0; }
    @Implementation protected static String GetPatchName(long list, int i) { return Valid(list, i) ? (String) PATCHES[i][0] : null; }
    @Implementation protected static int GetPatchProgram(long list, int i) { return Valid(list, i) ? (int) PATCHES[i][1] : 0; }
    @Implementation protected static int GetPatchChan(long list, int i) { return Valid(list, i) ? (int) PATCHES[i][2] : 0; }

    @Implementation
    protected static void CacheSoundfont(String path) {
        if (!cached.contains(path))
            cached.add(path);
    }

    @Implementation
    protected static ArrayList<String> GetCachedSoundfonts() {
        return new ArrayList<>(cached);
    }
}
