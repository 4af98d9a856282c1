/*
 * Open settings are kept by handle in a static map. The first call with a handle copies the
 * current pattern, so a handle needs no explicit creation. DestroySettings drops any edits not yet
 * applied. A note's name is its key name plus its octave, so note 60 gives C4. The next and
 * previous notes are searched up to 127 or down to 0, and the note is kept when no note in that
 * direction is in the scale.
 */
package engine;

import com.taltabex.studio.PatternSettingsDialog;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for a step-sequencer pattern's settings: a settings object (a handle the engine
 * hands to the dialog) is a copy of the pattern's settings, edited as the dialog sets it, written
 * back to the pattern by ApplySettings and gone after DestroySettings. Notes step through the
 * chosen scale (mode 0 chromatic, mode 1 major).
 */
@Implements(PatternSettingsDialog.class)
public class ShadowPatternSettingsDialog {
    static final String[] KEYS = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    static final String[] MODES = {"Chromatic", "Major"};
    static final String[] NAMESETS = {"C D E", "Do Re Mi"};
    static final int[] MAJOR = {0, 2, 4, 5, 7, 9, 11};

    public static class Settings {
        public String name = "Pattern 1";
        public int numNotes = 12, numSteps = 16, startNote = 36, scaleKey = 0, scaleMode = 0, nameSet = 0, beatMode = 2, beatUnit = 16;

        Settings Copy() {
            Settings s = new Settings();
            s.name = name; s.numNotes = numNotes; s.numSteps = numSteps; s.startNote = startNote; s.scaleKey = scaleKey;
            s.scaleMode = scaleMode; s.nameSet = nameSet; s.beatMode = beatMode; s.beatUnit = beatUnit;
            return s;
        }
    }

    public static Settings pattern = new Settings();
    public static final Map<Long, Settings> open = new HashMap<>();

    @Resetter
    public static void reset() {
        pattern = new Settings();
        open.clear();
    }

    static Settings S(long h) {
        return open.computeIfAbsent(h, k -> pattern.Copy());
    }

    static boolean InScale(Settings s, int note) {
        if (s.scaleMode == 0)
            return true;
        int degree = ((note - s.scaleKey) % 12 + 12) % 12;
        for (int d : MAJOR)
            if (d == degree)
                return true;
        return false;
    }

    @Implementation protected String GetName(long h) { return S(h).name; }
    @Implementation protected void SetName(long h, String name) { S(h).name = name; }
    @Implementation protected void DestroySettings(long h) { open.remove(h); }
    @Implementation protected void ApplySettings(long h) { pattern = S(h).Copy(); }
    @Implementation protected int GetNumNotes(long h) { return S(h).numNotes; }
    @Implementation protected int GetNumSteps(long h) { return S(h).numSteps; }
    @Implementation protected int GetStartNote(long h) { return S(h).startNote; }
    @Implementation protected int GetScaleKey(long h) { return S(h).scaleKey; }
    @Implementation protected int GetScaleMode(long h) { return S(h).scaleMode; }
    @Implementation protected int GetNoteNameSet(long h) { return S(h).nameSet; }
    @Implementation protected int GetStepBeatMode(long h) { return S(h).beatMode; }
    @Implementation protected int GetStepBeatUnit(long h) { return S(h).beatUnit; }
    @Implementation protected void SetNumNotes(long h, int v) { S(h).numNotes = v; }
    @Implementation protected void SetNumSteps(long h, int v) { S(h).numSteps = v; }
    @Implementation protected void SetStartNote(long h, int v) { S(h).startNote = v; }
    @Implementation protected void SetScaleKey(long h, int v) { S(h).scaleKey = v; }
    @Implementation protected void SetScaleMode(long h, int v) { S(h).scaleMode = v; }
    @Implementation protected int SetNoteNameSet(long h, int v) { return S(h).nameSet = v; }
    @Implementation protected void SetStepBeatMode(long h, int v) { S(h).beatMode = v; }
    @Implementation protected void SetStepBeatUnit(long h, int v) { S(h).beatUnit = v; }
    @Implementation protected int GetNumScaleModes(long h) { return MODES.length; }
    @Implementation protected String GetScaleModeName(long h, int mode) { return MODES[mode]; }
    @Implementation protected String GetKeyNoteName(long h, int key) { return KEYS[key]; }
    @Implementation protected int GetNumberOfNameSets() { return NAMESETS.length; }
    @Implementation protected String GetNoteNamesetName(int set) { return NAMESETS[set]; }

    @Implementation
    protected String GetNoteName(long h, int note) {
        return KEYS[note % 12] + (note / 12 - 1);
    }

    @Implementation
    protected int GetNextNote(long h, int note) {
        for (int n = note + 1; n <= 127; n++)
            if (InScale(S(h), n))
                return n;
        return note;
    }

    @Implementation
    protected int GetPreviousNote(long h, int note) {
        for (int n = note - 1; n >= 0; n--)
            if (InScale(S(h), n))
                return n;
        return note;
    }
}
