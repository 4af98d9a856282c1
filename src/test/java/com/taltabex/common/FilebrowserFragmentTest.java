/*
 * Tests the file browser on a folder tree made fresh before each test under the app's storage
 * path: Songs/first/a.sng, b.sng, notes.txt, and Audio with x.wav and z.wav. The browser reads its
 * folder on a worker, so Rows waits and idles before reading the rows. Row and Swipe use Rows to
 * find a row by its shown name and act on it. The engine-mode browser's results are read from
 * ShadownTrackBaseActivity.results, and imports from ShadowSong.imported.
 */
package com.taltabex.common;

import static com.taltabex.common.CoreTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.taltabex.studio.R;
import com.taltabex.studio.Song;
import com.taltabex.studio.StudioActivity;
import engine.ShadowSong;
import engine.ShadownTrackBaseActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilebrowserFragmentTest {
    StudioActivity activity;
    File home;

    @Before
    public void Storage() throws Exception {
        // A mounted storage state is set before Start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Start();
        activity.GetApplication().ResetStoragePath();
        home = new File(activity.GetApplication().GetStoragePath());
        for (String f : new String[] {"Songs/first/a.sng", "b.sng", "notes.txt", "Audio/x.wav", "Audio/z.wav"}) {
            // Parent folders are made before each file, since createNewFile does not create them.
            new File(home, f).getParentFile().mkdirs();
            new File(home, f).createNewFile();
        }
    }

    FilebrowserFragment Browser(String tag) {
        return (FilebrowserFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The names the browser lists, once its worker has read the folder. */
    static List<String> Rows(FilebrowserFragment browser) throws InterruptedException {
        RecyclerView list = browser.getView().findViewById(R.id.listview_files);
        // A fixed 100 ms pause gives the worker time to read the folder; Idle then runs the update
        // it posted.
        Thread.sleep(100);
        Idle();
        List<String> names = new ArrayList<>();
        // Only the rows the RecyclerView has laid out are read, and the name is the third child of
        // each row.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(2)).getText().toString());
        return names;
    }

    static View Row(FilebrowserFragment browser, String name) throws InterruptedException {
        Rows(browser);
        // The row is the parent of the view that shows the name. A name that is not listed makes
        // Find return null, and getParent then throws NullPointerException.
        return (View) Find(browser.getView().findViewById(R.id.listview_files), name).getParent();
    }

    static void Swipe(FilebrowserFragment browser, String name) throws InterruptedException {
        RecyclerView list = browser.getView().findViewById(R.id.listview_files);
        View row = Row(browser, name);
        float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
        long t = SystemClock.uptimeMillis();
        // The gesture runs right to left along the row's middle, and all events share time t. Down
        // is at 90% of the width, the moves are at 60% and 10%, and up is at 10%. For a 1000 px
        // list that is x = 900, 600, 100 and 100.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, 0.9f}, {MotionEvent.ACTION_MOVE, 0.6f}, {MotionEvent.ACTION_MOVE, 0.1f}, {MotionEvent.ACTION_UP, 0.1f}})
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1] * w, y, 0));
        Idle();
    }

    @Test
    public void engineBrowserGoesIntoFoldersAndHandsOnThePickedSong() throws Exception {
        ((nTrackBaseActivity) activity).ShowFileBrowser(21, 2);
        Idle();
        FilebrowserFragment browser = Browser("the_soundfontbrowser");
        // The rows are a string-table entry first, then the folders, then songs; notes.txt is not
        // listed in this mode.
        assertEquals(List.of(nString.get(57201), "Audio", "Songs", "b.sng"), Rows(browser));
        Click(Row(browser, "Songs"));
        assertEquals(List.of("first"), Rows(browser));
        Click(browser.getView().findViewById(R.id.button_back));
        Click(Row(browser, "Songs"));
        Click(Row(browser, "first"));
        Click(Row(browser, "a.sng"));
        // Picking a song hands back the request code, 1 and the song's full path, and closes the
        // browser.
        assertEquals(List.of("FileBrowserResult 21 1 " + new File(home, "Songs/first/a.sng")), ShadownTrackBaseActivity.results);
        assertFalse(browser.isAdded());

        ((nTrackBaseActivity) activity).ShowFileBrowser(22, 2);
        Idle();
        Browser("the_soundfontbrowser").getDialog().cancel();
        Idle();
        // Cancelling hands back the request code, 0 and an empty path, as the second result.
        assertEquals("FileBrowserResult 22 0 ", ShadownTrackBaseActivity.results.get(1));
    }

    @Test
    public void folderIsCreatedInFolderMode() throws Exception {
        ((nTrackBaseActivity) activity).ShowFileBrowser(23, 0, 1);
        Idle();
        FilebrowserFragment browser = Browser("the_soundfontbrowser");
        // In this mode only folders are listed, so b.sng is missing.
        assertEquals(List.of(nString.get(57201), "Audio", "Songs"), Rows(browser));
        Click(browser.getView().findViewById(R.id.button_create_folder));
        ((EditText) ((ViewGroup) Latest().findViewById(android.R.id.custom)).getChildAt(0)).setText("Takes");
        Click(Latest(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(home, "Takes").isDirectory());
        Rows(browser);
        Click(browser.getView().findViewById(R.id.button_confirm));
        // Confirming hands back 1 and the new folder's path.
        assertEquals(List.of("FileBrowserResult 23 1 " + new File(home, "Takes")), ShadownTrackBaseActivity.results);
    }

    @Test
    public void swipeMovesToTheTrashButNotTheCurrentSong() throws Exception {
        // a.sng becomes the current song, which is why its folder is kept below.
        Song.Open(new File(home, "Songs/first/a.sng").getPath(), false, activity);
        activity.OpenFilebrowser(FilebrowserFragment.FILETYPE_ALL, null);
        Idle();
        FilebrowserFragment browser = Browser("the_filebrowser");
        // With all file types, notes.txt is listed and the string-table entry from the other tests
        // is not.
        assertEquals(List.of("Audio", "Songs", "b.sng", "notes.txt"), Rows(browser));
        Swipe(browser, "notes.txt");
        Click(Latest(), DialogInterface.BUTTON_POSITIVE);
        // The file moves into a Trash folder under home, which then shows in the list.
        assertTrue(new File(home, "Trash/notes.txt").isFile());
        assertEquals(List.of("Audio", "Songs", "Trash", "b.sng"), Rows(browser));

        Click(Row(browser, "Songs"));
        Rows(browser);
        // The dialogs are counted before the swipe to show that swiping the current song's folder
        // opens none: a toast shows and the folder stays.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Swipe(browser, "first");
        assertTrue(ShadowToast.showedToast(nString.get(58179)));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(new File(home, "Songs/first").isDirectory());
    }

    @Test
    public void checkedFilesAreImportedIntoTheSong() throws Exception {
        activity.OpenFilebrowser(FilebrowserFragment.FILETYPE_AUDIO, new File(home, "Audio").getPath());
        Idle();
        FilebrowserFragment browser = Browser("the_filebrowser");
        assertEquals(List.of("x.wav", "z.wav"), Rows(browser));
        for (String name : new String[] {"x.wav", "z.wav"})
            ((CheckBox) ((ViewGroup) Row(browser, name)).getChildAt(4)).setChecked(true);
        View importButton = browser.getView().findViewById(R.id.button_import_checked);
        assertEquals(View.VISIBLE, importButton.getVisibility());
        Click(importButton);
        // Both checked files are imported by their full paths, in list order.
        assertEquals(List.of(new File(home, "Audio/x.wav").getPath(), new File(home, "Audio/z.wav").getPath()), ShadowSong.imported);
    }

    @Test
    public void emptyPathOpensAtHomeAndAMissingFolderIsEmpty() throws Exception {
        // An empty path opens at home, with the same rows as the engine browser.
        activity.OpenFilebrowser(FilebrowserFragment.FILETYPE_SONG, "");
        Idle();
        FilebrowserFragment browser = Browser("the_filebrowser");
        assertEquals(List.of(nString.get(57201), "Audio", "Songs", "b.sng"), Rows(browser));

        activity.OpenFilebrowser(FilebrowserFragment.FILETYPE_SONG, new File(home, "gone").getPath());
        Idle();
        browser = Browser("the_filebrowser");
        // A folder that does not exist is still entered and shown by its name, and it lists
        // nothing.
        assertEquals("gone", ((TextView) browser.getView().findViewById(R.id.textview_location)).getText().toString());
        assertEquals(List.of(), Rows(browser));
    }
}
