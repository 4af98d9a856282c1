package engine;

import android.os.SystemClock;

import com.taltabex.studio.Transport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the transport: playing, recording, count-in and metronome are kept as
 * started, stopped and set. It plays nothing; a recording gives the user track a take as long as
 * it lasted (ShadowSongtreeUtils).
 */
@Implements(Transport.class)
public class ShadowTransport {
    static boolean playing = false;
    static boolean recording = false;
    static boolean countin = false;
    static boolean metronome = false;

    @Resetter
    public static void reset() {
        playing = recording = countin = metronome = false;
    }

    @Implementation protected static boolean IsPlaying() { return playing; }
    @Implementation protected static boolean IsRecording() { return recording; }

    @Implementation
    protected static boolean TogglePlay() {
        playing = !playing;
        if (!playing) {
            EndRecording();
            recording = false;
        }
        return true;
    }

    @Implementation
    protected static void StartRecord() {
        playing = true;
        recording = true;
        recordStart = SystemClock.uptimeMillis();
        recordCountin = countin;
    }

    @Implementation protected static void StopPlayback() { EndRecording(); playing = recording = false; }
    @Implementation protected static void StopPlaybackImmediately() { EndRecording(); playing = recording = false; }

    // Count-in: 4 beats of 500 ms after StartRecord, then -1; the audio recorded after it goes to
    // the user track's take.
    static final long COUNTIN_MS = 2000;
    static long recordStart = 0;
    static boolean recordCountin = false;

    @Implementation
    protected static int GetCountinPosition() {
        long t = SystemClock.uptimeMillis() - recordStart;
        return recording && recordCountin && t < COUNTIN_MS ? 1 + (int) (t / 500) : -1;
    }

    static void EndRecording() {
        long ms = SystemClock.uptimeMillis() - recordStart - (recordCountin ? COUNTIN_MS : 0);
        if (recording && ms > 0)
            ShadowSongtreeUtils.Recorded(ms / 1000.0);
    }
    @Implementation protected static void SetCountin(boolean on) { countin = on; }
    @Implementation protected static boolean GetCountin() { return countin; }
    @Implementation protected static void SetMetronome(boolean on) { metronome = on; }
}
