package engine;

import android.os.Handler;
import android.os.Looper;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.common.NativeUtility;
import com.taltabex.common.PerformActionOnThread;
import java.io.File;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Engine stand-in for NativeUtility's task queues: every action runs on the main looper in the
 * order it was handed in, and its result goes to its callback there. Files deleted "to the
 * recycle bin" are moved into the folder Trash of the app's storage folder.
 */
@Implements(NativeUtility.class)
public class ShadowNativeUtility {
    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    @Implementation
    protected static void DoEnqueStartupTask(PerformActionOnThread.Action task, int opType) {
        main().post(task::Run);
    }

    @Implementation
    public static void SerializeActionUIThread(PerformActionOnThread.SerializeAction action) {
        main().post(action::Run);
    }

    @Implementation
    public static void PerformActionUIThread(PerformActionOnThread.Action action,
                                             PerformActionOnThread.Result result, String s) {
        main().post(() -> result.Continue(action.Run()));
    }

    @Implementation
    public static void EnqueAsyncStartupTask(PerformActionOnThread.Action action,
                                             PerformActionOnThread.Result result, String s, int opType) {
        PerformActionUIThread(action, result, s);
    }

    /** The current song's folder (ShadowSong); a song never saved lives in the storage folder's
     *  "Untitled". */
    @Implementation
    public static String GetSongFolder() {
        return ShadowSong.folder.isEmpty()
                ? ((DiapasonApp) RuntimeEnvironment.getApplication()).GetStoragePath() + "/" + ShadowSong.DEFAULT_NAME
                : ShadowSong.folder;
    }

    @Implementation
    public static String GetTrashFolderPath() {
        return ((DiapasonApp) RuntimeEnvironment.getApplication()).GetStoragePath() + "/Trash";
    }

    @Implementation
    public static boolean DeleteFileToRecycleBin(String path) {
        File trash = new File(GetTrashFolderPath());
        trash.mkdirs();
        File file = new File(path);
        return file.renameTo(new File(trash, file.getName()));
    }

    /** Deletes the folder's files, and unless justFiles its subfolders and the folder too. */
    @Implementation
    public static boolean DeleteFolderWithContents(String folder, boolean askFirst, boolean justFiles) {
        boolean ok = true;
        File[] entries = new File(folder).listFiles();
        if (entries != null) {
            for (File f : entries) {
                if (f.isDirectory())
                    ok &= justFiles || DeleteFolderWithContents(f.getPath(), false, false);
                else
                    ok &= f.delete();
            }
        }
        return justFiles ? ok : new File(folder).delete() && ok;
    }
}
