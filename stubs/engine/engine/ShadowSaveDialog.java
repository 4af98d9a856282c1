/*
 * Saves are remembered by path in a static set. The path is the name without a .sng or .sgw ending
 * plus the format's extension, so saving song.sng as MP3 records song.mp3. Song formats update
 * ShadowSong, and MIDI returns at once. Other formats return SAVE_ASYNC and post the progress
 * callbacks, which are skipped when cancel was pressed before the looper runs them.
 */
package engine;

import android.os.Handler;
import android.os.Looper;

import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.SaveDialog;
import com.taltabex.studio.Song;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Engine stand-in for saving and exporting: it remembers what was saved where (so a second save
 * under the same name meets "file exists"), a saved project becomes the current song, and an
 * audio export reports its start and end (and the compression of mp3/m4a) back to the dialog as
 * the engine does, on the main looper. It writes no file.
 */
@Implements(SaveDialog.class)
public class ShadowSaveDialog {
    static final Set<String> saved = new HashSet<>();
    public static String lastPath = null;
    public static Song.Format lastFormat = null;
    public static int lastQuality = -1;
    public static boolean lastForSharing = false;

    @RealObject SaveDialog dialog;
    boolean cancelled = false;

    @Resetter
    public static void reset() {
        saved.clear();
        lastPath = null;
        lastFormat = null;
        lastQuality = -1;
        lastForSharing = false;
    }

    static String Extension(Song.Format f) {
        switch (f) {
            case SONG: return "sng";
            case PACKED_SONG: return "sgw";
            case MP3: return "mp3";
            case M4A: return "m4a";
            case MIDIFILE: return "mid";
            case SEPARATED_TRACKS: return "zip";
            default: return "wav";
        }
    }

    @Implementation
    protected String GetSaveSongRequesterInitialFolder() {
        return ShadowSong.folder;
    }

    @Implementation
    protected String GetSaveSongMixdownsFolder() {
        return new File(((DiapasonApp) RuntimeEnvironment.getApplication()).GetStoragePath(), "Mixdowns").getPath();
    }

    @Implementation
    protected void NativeCancelMixdown() {
        cancelled = true;
    }

    @Implementation
    protected void NativeCancelCompression() {
        cancelled = true;
    }

    @Implementation
    protected int NativeSaveSong(String filename, int formatId, int quality, boolean moveFiles, boolean overwrite, boolean saveInSD, boolean forSharing) {
        Song.Format format = Song.Format.values()[formatId];
        // the name may come with the song's own extension
        String path = filename.replaceFirst("\\.(sng|sgw)$", "") + "." + Extension(format);
        if (saved.contains(path) && !overwrite)
            return format == Song.Format.SEPARATED_TRACKS ? Song.SAVE_ERROR_DIR_EXISTS : Song.SAVE_ERROR_EXISTS;
        saved.add(path);
        lastPath = path;
        lastFormat = format;
        lastQuality = quality;
        lastForSharing = forSharing;
        if (format == Song.Format.SONG || format == Song.Format.PACKED_SONG) {
            ShadowSong.SavedAs(path);
            return Song.SAVE_OK;
        }
        if (format == Song.Format.MIDIFILE)
            return Song.SAVE_OK;
        final boolean compressed = format == Song.Format.MP3 || format == Song.Format.M4A;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cancelled || ReflectionHelpers.<Boolean>getField(dialog, "cancelButtonPressed"))
                return;
            dialog.MixdownStarted(forSharing);
            ReflectionHelpers.callInstanceMethod(dialog, "UpdateMixdownProgress",
                    ReflectionHelpers.ClassParameter.from(float.class, 1f),
                    ReflectionHelpers.ClassParameter.from(String.class, ""));
            dialog.MixdownCompleted(!cancelled, compressed);
            if (compressed && !cancelled) {
                ReflectionHelpers.callInstanceMethod(dialog, "StartCompression");
                dialog.CompressionCompleted(1, path);
            }
        });
        return Song.SAVE_ASYNC;
    }
}
