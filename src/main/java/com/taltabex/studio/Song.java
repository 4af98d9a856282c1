/*
 * Holds the current song as static state: save status codes, the Format enum describing project
 * and export file types, and a set of listeners told before a song opens or closes. Almost all
 * operations are native. Open and Close are the Java entry points: they notify every registered
 * listener first and then call the native DoOpen or DoClose, so listeners run while the old song
 * is still loaded.
 */
package com.taltabex.studio;

import android.content.Context;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Song {

    public static final String  NTRACK_SONGFOLDER_BACKUPSUBFOLDER = "Snapshots";
    public static final String  NTRACK_SONGFOLDER_SNAPSHOT_TAG    = "_SNAPSHOT_";

    // returns status of a save operation
    public static final int SAVE_OK = 0;
    /**
     * The error codes are all negative, unlike SAVE_OK (0) and SAVE_ASYNC (1), so a result below
     * zero marks a failure.
     */
    public static final int SAVE_ERROR_EXISTS     = -1;
    public static final int SAVE_ERROR_NOSPACE    = -2;
    public static final int SAVE_ERROR_GENERIC    = -3;
    public static final int SAVE_ERROR_FORMAT     = -4;
    public static final int SAVE_ERROR_DIR_EXISTS = -5;
    // async saving
    public static final int SAVE_ASYNC            = 1;

    /**
     * SONG and PACKED_SONG are projects; WAVE, WAVE24, FWAVE and FWAVE64 are uncompressed
     * mixdowns; MP3 and M4A are compressed mixdowns. SEPARATED_TRACKS counts as uncompressed audio
     * but not as a mixdown, and MIDIFILE belongs to none of these groups.
     */
    public enum Format {
        SONG,
        PACKED_SONG,
        WAVE,
        WAVE24,
        FWAVE,
        FWAVE64,
        SEPARATED_TRACKS,
        MP3,
        MIDIFILE,
        M4A;

        /**
         * All four WAV variants share "wav", so the extension alone cannot tell them apart; the
         * trailing empty return only satisfies the compiler, since every constant has a case.
         */
        String  toExtension() {
            switch (this) {
                case SONG:
                    return "sng";
                case PACKED_SONG:
                    return "sgw";
                case WAVE24:
                case WAVE:
                case FWAVE:
                case FWAVE64:
                    return "wav";
                case MP3:
                    return "mp3";
                case M4A:
                    return "m4a";
                case MIDIFILE:
                    return "mid";
                case SEPARATED_TRACKS:
                    return "zip";
            }
            return "";
        }

        /**
         * True for every mixdown plus SEPARATED_TRACKS, but false for MIDIFILE and for projects.
         */
        boolean    IsAudio()                { return IsUncompressedAudio() || IsCompressedMixdown(); }
        boolean    IsProject()              { return this == SONG || this == PACKED_SONG; }
        boolean    IsCompressedMixdown()    { return this == MP3 || this == M4A; }
        boolean    IsUncompressedAudio()    { return IsUncompressedMixdown() || this == SEPARATED_TRACKS; }
        boolean    IsMixdown()              { return IsUncompressedMixdown() || IsCompressedMixdown(); }
        boolean    IsUncompressedMixdown()  { return this == WAVE || this == WAVE24 || this == FWAVE || this == FWAVE64; }
        /**
         * The pro formats are the higher-precision WAV variants; plain WAVE is not one of them.
         */
        boolean    IsPro()                  { return this == WAVE24 || this == FWAVE || this == FWAVE64; }
    }

    //-----------------------------------------------------------------------------------------------------------------

    public interface SongEventListener {
        void    OnSongBeforeOpen();
        void    OnSongBeforeClose();
    }
    /**
     * This is a HashSet, so a listener registered twice is stored once and callbacks run in no
     * fixed order.
     */
    static private Set<SongEventListener> listeners = new HashSet<>();

    public static boolean AddListener(SongEventListener listener) {
        // Returns false when the listener is already registered.
        return listeners.add(listener);
    }
    public static boolean RemoveListener(SongEventListener listener) {
        // Returns false when the listener was not registered.
        return listeners.remove(listener);
    }
    public static void ClearListeners() {
        listeners.clear();
    }
    private static void   CallListenersOnSongBeforeOpen() {
        // Listeners must not add or remove listeners inside the callback, because the HashSet
        // iterator would then throw ConcurrentModificationException; the same holds for the close
        // loop below.
        Iterator<SongEventListener> i = listeners.iterator();
        while (i.hasNext()) {
            i.next().OnSongBeforeOpen();
        }
    }
    private static void   CallListenersOnSongBeforeClose() {
        Iterator<SongEventListener> i = listeners.iterator();
        while (i.hasNext()) {
            i.next().OnSongBeforeClose();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------

    native public static void    CheckSongFolderCreated();

    // returns the absolute path, for example somedir/song.sng
    native public static String    GetAbsPath();

    // returns the absolute filename path including extension
    native public static String    GetAbsolutePathAndFilename();

    // returns for example just "song.sng"
    native public static String    GetName();

    // returns for example just "song"
    native public static String    GetRelativeName();
    native public static String    GetDefaultName();

    native public static String    GetSelectedTrackName();
    native public static void    RenameSelectedTrack(String name);
    native public static int    NumTracks();
    native public static void    ConsolidateCurrentSong();

    native public static void    Redo();
    native public static boolean Undo();

    native public static void    AddInstrument(String id);
    native public static void    AddStepSequencerWithInstrument(String id, int bars, int quarters);
    native public static void    AddMIDIWithInstrument(String id, int bars, int quarters);
    native public static void    AddTrack();
    native public static void    AddStepSequencerTrack();
    native public static void    AddMIDITrack();
    native public static void    ImportAudioFile(String filename);
    native public static void    ImportMIDIFile(String filename);
    native public static void    SetFadeMode(int type, int mode, int coverage, int transition);
    native public static int    GetFadeMode(int type, long pos, int mode);

    //-----------------------------------------------------------------------------------------------------------------

    native private static void      DoClose(boolean delete_tempfile);
    native private static boolean   DoOpen(String filename, boolean connect_oscc);

    native public static boolean    IsUploadableToSongtree();

    native public static boolean    IsSongFolder(String potential_songfolder_path);

    // called upon program start to see if the program was killed while the song was modified
    native public static void       CheckSaveTempSong();

    // deletes the temporary song, returns false if the current song has not been saved
    native public static boolean    DeleteTempSong();
    native public static String     GetTempSongFullPath();



    //-----------------------------------------------------------------------------------------------------------------

    // returns true if the project has ever been saved; always true when working with opened or temp songs
    // false only when a new song has been created, but not yet been saved
    native public static boolean    HasEverBeenSaved();

    // returns true if the current mixer changes and not been saved to disk
    native public static boolean    IsModified();

    native public static int        Save(String filename, int format, boolean use_external_directory, boolean async);
    native public static int        SaveOverwrite();

    //-----------------------------------------------------------------------------------------------------------------
    // Open() and Close() methods

    public static boolean  Open(String filename, boolean check_save_tempsong, Context context) {
        // Listeners are called before the native open, while the previous song is still loaded;
        // they run even if DoOpen then fails and returns false.
        CallListenersOnSongBeforeOpen();
        return DoOpen(filename, check_save_tempsong);
    }

    // main close, calls the listeners
    public static void     Close(boolean delete_tempsong) {
        // A convenience overload that always notifies the listeners.
        Close(delete_tempsong, true);
    }

    public static void     Close(boolean delete_tempsong, boolean call_listeners) {
        // Passing false closes silently, with no listener callbacks, before the native close.
        if (call_listeners)
            CallListenersOnSongBeforeClose();
        DoClose(delete_tempsong);
    }
}
