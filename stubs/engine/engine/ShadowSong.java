/*
 * All song state is static and shared by every Song. NewSong clears the folder, the name, the
 * saved and modified flags and the tracks, and the resetter also clears imports, fades and
 * counters. SavedAs takes the folder and the name before the file name's last dot, so
 * /a/b/mix.v2.sng gives folder /a/b and name mix.v2. The name getters add .sng back, whatever
 * extension was saved.
 */
package engine;

import com.taltabex.studio.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the song: it keeps the song's folder, name and saved/modified state as
 * opened, saved and closed, and the files handed to it for import. It reads and writes no song
 * file.
 */
@Implements(Song.class)
public class ShadowSong {
    public static final String DEFAULT_NAME = "Untitled";
    static String folder = "";
    static String name = DEFAULT_NAME;
    static boolean everSaved = false;
    public static boolean modified = false;
    public static final List<String> imported = new ArrayList<>();
    public static int consolidations = 0;
    /** Fade mode per "fadeType track item", as the fade options dialog sets it; undo steps asked. */
    public static final Map<String, Integer> fadeModes = new HashMap<>();
    public static int undos = 0;
    /** The song's tracks as added: "audio", "midi", "stepsequencer" or "instrument", and the
     *  soundfont, program and channel it plays. */
    public static final List<String> tracks = new ArrayList<>();

    @Resetter
    public static void reset() {
        NewSong();
        imported.clear();
        consolidations = 0;
        fadeModes.clear();
        undos = 0;
    }

    static void NewSong() {
        folder = "";
        name = DEFAULT_NAME;
        everSaved = false;
        modified = false;
        tracks.clear();
    }

    /** The song now lives in path's folder under path's name (without extension). */
    static void SavedAs(String path) {
        File f = new File(path);
        folder = f.getParent() == null ? "" : f.getParent();
        String n = f.getName();
        name = n.lastIndexOf('.') > 0 ? n.substring(0, n.lastIndexOf('.')) : n;
        everSaved = true;
        modified = false;
    }

    @Implementation protected static String GetAbsPath() { return folder; }
    @Implementation protected static String GetAbsolutePathAndFilename() { return new File(folder, name + ".sng").getPath(); }
    @Implementation protected static String GetName() { return name + ".sng"; }
    @Implementation protected static String GetRelativeName() { return name; }
    @Implementation protected static String GetDefaultName() { return DEFAULT_NAME + ".sng"; }
    @Implementation protected static String GetTempSongFullPath() { return new File(folder, ".temp.sng").getPath(); }
    @Implementation protected static boolean HasEverBeenSaved() { return everSaved; }
    @Implementation protected static boolean IsModified() { return modified; }
    @Implementation protected static boolean IsSongFolder(String path) { return everSaved && folder.equals(path); }

    @Implementation
    protected static boolean DoOpen(String filename, boolean connect) {
        if (filename == null || !new File(filename).isFile())
            return false;
        SavedAs(filename);
        return true;
    }

    @Implementation protected static void DoClose(boolean deleteTemp) { NewSong(); }

    @Implementation
    protected static int SaveOverwrite() {
        modified = false;
        return Song.SAVE_OK;
    }

    @Implementation protected static void ImportAudioFile(String filename) { imported.add(filename); modified = true; }
    @Implementation protected static void ImportMIDIFile(String filename) { imported.add(filename); modified = true; }
    @Implementation protected static void ConsolidateCurrentSong() { consolidations++; }

    @Implementation protected static int NumTracks() { return tracks.size(); }
    @Implementation protected static void AddTrack() { tracks.add("audio"); modified = true; }
    @Implementation protected static void AddMIDITrack() { tracks.add("midi"); modified = true; }
    @Implementation protected static void AddStepSequencerTrack() { tracks.add("stepsequencer"); modified = true; }
    @Implementation protected static void AddInstrument(String soundfont) { tracks.add("instrument " + soundfont); modified = true; }

    @Implementation
    protected static void AddMIDIWithInstrument(String soundfont, int program, int channel) {
        tracks.add("midi " + soundfont + " " + program + " " + channel);
        modified = true;
    }

    @Implementation
    protected static void AddStepSequencerWithInstrument(String soundfont, int program, int channel) {
        tracks.add("stepsequencer " + soundfont + " " + program + " " + channel);
        modified = true;
    }

    @Implementation protected static boolean Undo() { undos++; return true; }

    @Implementation
    protected static void SetFadeMode(int mode, int fadeType, int track, int item) {
        fadeModes.put(fadeType + " " + track + " " + item, mode);
    }

    @Implementation
    protected static int GetFadeMode(int fadeType, long track, int item) {
        return fadeModes.getOrDefault(fadeType + " " + track + " " + item, 0);
    }
}
