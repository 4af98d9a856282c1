package engine;

import android.os.SystemClock;

import com.taltabex.studio.MetronomeFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the metronome: its settings are kept as set, and tap tempo gives the tempo
 * of the last taps (two taps or more, each within 2 s of the one before). It clicks nothing.
 */
@Implements(MetronomeFragment.class)
public class ShadowMetronomeFragment {
    public static int bpm, beats, division, songKey, sound;
    public static float volume;
    public static boolean enabled;
    static long firstTap, lastTap;
    static int taps;

    @Resetter
    public static void reset() {
        bpm = 120;
        beats = 4;
        division = 4;
        songKey = -9999;
        sound = 0;
        volume = 1f;
        enabled = false;
        taps = 0;
    }

    static {
        reset();
    }

    @Implementation protected static int GetBpm() { return bpm; }
    @Implementation protected static void SetBpm(int v) { bpm = v; }
    @Implementation protected static int GetBeats() { return beats; }
    @Implementation protected static void SetBeats(int v) { beats = v; }
    @Implementation protected static int GetDivision() { return division; }
    @Implementation protected static void SetDivision(int v) { division = v; }
    @Implementation protected static int GetSongKey() { return songKey; }
    @Implementation protected static void SetSongKey(int v) { songKey = v; }
    @Implementation protected static int GetSound() { return sound; }
    @Implementation protected static void SetSound(int v) { sound = v; }
    @Implementation protected static float GetVolume() { return volume; }
    @Implementation protected static void SetVolume(float v) { volume = v; }
    @Implementation protected static boolean IsEnabled() { return enabled; }

    @Implementation
    protected static boolean NativeToggle() {
        enabled = !enabled;
        return enabled;
    }

    // 0 until a tempo can be told.
    @Implementation
    protected static int tapTempoCompute() {
        long now = SystemClock.uptimeMillis();
        if (taps == 0 || now - lastTap > 2000) {
            taps = 1;
            firstTap = lastTap = now;
            return 0;
        }
        taps++;
        lastTap = now;
        return (int) Math.round(60000.0 * (taps - 1) / (lastTap - firstTap));
    }
}
