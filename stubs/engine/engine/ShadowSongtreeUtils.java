/*
 * State is static, set up once by the static block and then by the resetter. Takes always holds at
 * least one entry, so the selected index stays valid. Track 0 is the parent, and any other track
 * is the user track. Recorded fills an empty selected take or else appends a new one: with takes
 * [0.0], Recorded(5) gives [5.0], and a second Recorded(3) gives [5.0, 3.0] with take 1 selected.
 * PackCurrentSong returns null from a successful pack until OnUploadCompleted.
 */
package engine;

import android.os.SystemClock;

import com.taltabex.songtree.SongtreeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the Songtree song: the parent song on track 0 (its info and length), the
 * takes of the user track 1 (each one's recorded length, 0 = empty), the channels' volumes and
 * quick effects as set, and the package an upload sends (a small zip written to the cache).
 */
@Implements(SongtreeUtils.class)
public class ShadowSongtreeUtils {
    static String parentJson = null;
    static int parentId = 0;
    static double parentLength = 0;
    public static final List<Double> takes = new ArrayList<>();
    static int selected = 0;
    static boolean uploading = false;
    public static final Map<Integer, Float> volumes = new HashMap<>();
    /** "effectType/track" of the quick effects that are on. */
    public static final List<String> effectsOn = new ArrayList<>();

    static {
        reset();
    }

    @Resetter
    public static void reset() {
        parentJson = null;
        parentId = 0;
        parentLength = 0;
        ResetUserTrack();
        uploading = false;
    }

    static void ResetUserTrack() {
        takes.clear();
        takes.add(0.0);
        selected = 0;
        volumes.clear();
        effectsOn.clear();
    }

    /** A recording into the user track: fills the selected take, or a new one if it has audio. */
    public static void Recorded(double seconds) {
        if (takes.get(selected) > 0) {
            takes.add(0.0);
            selected = takes.size() - 1;
        }
        takes.set(selected, seconds);
    }

    @Implementation
    protected static boolean AnyAudioOnTrack(int track) {
        return track == 0 ? parentLength > 0 : takes.stream().anyMatch(t -> t > 0);
    }

    @Implementation
    protected static void ResetChannelState(int track) {
        if (track == 0)
            parentLength = 0;
        else
            ResetUserTrack();
    }

    @Implementation
    protected static boolean OpenParentSong(String json, String audioFile) {
        if (!new File(audioFile).isFile())
            return false;
        try {
            JSONObject o = new JSONObject(json);
            parentId = o.getInt("id");
            parentLength = Math.max(o.optDouble("length", 0), 1);
        } catch (Exception e) {
            return false;
        }
        parentJson = json;
        return true;
    }

    @Implementation protected static void ClearParentInfo() { parentJson = null; parentId = 0; }
    @Implementation protected static boolean IsSongOverdubbingAParent() { return parentJson != null; }
    @Implementation protected static String GetParentSongInfoJson() { return parentJson; }
    @Implementation protected static int GetSongtreeParentIdFromSong() { return parentId; }

    @Implementation
    protected static double GetSongLengthSeconds() {
        return Math.max(parentLength, takes.get(selected));
    }

    @Implementation
    protected static String CollectStateInfo() {
        return "takes=" + takes + " selected=" + selected + " parent=" + parentId;
    }

    @Implementation
    protected static String PackCurrentSong() {
        if (uploading)
            return null;
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload_" + SystemClock.uptimeMillis() + ".sngzip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            zip.putNextEntry(new ZipEntry("song.sng"));
            zip.write(CollectStateInfo().getBytes("UTF-8"));
            zip.closeEntry();
        } catch (IOException e) {
            return null;
        }
        uploading = true;
        return f.getPath();
    }

    @Implementation protected static void OnUploadCompleted(boolean success) { uploading = false; }

    @Implementation protected static int GetNumUserTrackTakes() { return takes.size(); }
    @Implementation protected static int GetSelectedUserTrackTake() { return selected; }
    @Implementation protected static boolean IsSelectedTakeEmpty() { return takes.get(selected) == 0; }

    @Implementation
    protected static void SelectUserTrackTake(int take) {
        if (take >= 0 && take < takes.size())
            selected = take;
    }

    @Implementation
    protected static void AddAndSelectEmptyTake() {
        takes.add(0.0);
        selected = takes.size() - 1;
    }

    @Implementation
    protected static void CheckRestoreNonEmtpyTake() {
        for (int i = takes.size() - 1; i >= 0 && takes.get(selected) == 0; i--)
            if (takes.get(i) > 0)
                selected = i;
    }
}
