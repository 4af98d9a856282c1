/*
 * Checks the studio activity's top-level flows: its view containers, the main menu, new-song
 * handling of unsaved changes, opening songs and snapshots through the file browser, and importing
 * and consolidating. Song files are empty temp files from SongFile, so each song has a folder of
 * its own. The engine side is ShadowSong: tests set its modified flag directly and read its
 * imported list and consolidation count. Menu picks go through OpenMainMenu and Click, popup rows
 * through ClickPopupRow and file picks through PickFile.
 */
package com.taltabex.studio;

import static com.taltabex.studio.StudioTesting.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupWindow;

import com.taltabex.common.FilebrowserFragment;

import engine.ShadowSong;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudioActivityTest {
    /**
     * Each call makes a new temp folder holding one empty file, and fails the test if the file
     * can't be created.
     */
    static File SongFile(String dir, String name) throws Exception {
        File folder = Files.createTempDirectory(dir).toFile();
        File song = new File(folder, name);
        assertTrue(song.createNewFile());
        return song;
    }

    @Test
    public void theStudioShowsItsViewsAndTheMainMenuOpensAndCloses() {
        StudioActivity a = Start();
        // A positive height shows the layout was done; each container then holds exactly one child
        // view.
        assertTrue(a.findViewById(R.id.container_transport).getHeight() > 0);
        assertNotNull(a.findViewById(R.id.surface_namebar));
        for (int id : new int[]{R.id.container_transport, R.id.container_namebar, R.id.container_timeline, R.id.container_vumeter})
            assertEquals(1, ((android.view.ViewGroup) a.findViewById(id)).getChildCount());

        PopupWindow menu = OpenMainMenu(a);
        assertTrue(menu.isShowing());
        // unpaid: the upgrade offer is there; a never-saved song has no "manage song"
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.buyupgrade).getVisibility());
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.quickgroove).getVisibility());
        // Toggling the menu through the transport closes the popup that was open.
        a.GetTransport().OpenCloseMainMenu(0);
        assertFalse(menu.isShowing());
    }

    @Test
    public void aNewSongAsksToSaveAModifiedSongFirst() throws Exception {
        StudioActivity a = Start();
        // unmodified: closed at once
        Song.Open(SongFile("a", "first.sng").getPath(), true, a);
        // An unmodified song is closed at once and replaced by "Untitled".
        Click(OpenMainMenu(a), R.id.newsong);
        assertEquals("Untitled", Song.GetRelativeName());

        // modified, never saved: discard
        ShadowSong.modified = true;
        Click(OpenMainMenu(a), R.id.newsong);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button cancels and keeps the song modified; the negative button below
        // discards the changes.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue("cancel keeps the song", Song.IsModified());
        Click(OpenMainMenu(a), R.id.newsong);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Idle();
        assertFalse(Song.IsModified());

        // modified in its song folder: saved over without asking, then closed
        File song = SongFile("b", "second.sng");
        Song.Open(song.getPath(), true, a);
        ShadowSong.modified = true;
        // Kept so that assertSame proves no new prompt was shown for a song saved in its folder.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Click(OpenMainMenu(a), R.id.newsong);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Untitled", Song.GetRelativeName());
        assertFalse(Song.IsModified());
    }

    @Test
    public void openingASongAndRestoringASnapshotGoThroughTheFileBrowser() throws Exception {
        StudioActivity a = Start();
        File song = SongFile("c", "mine.sng");
        Click(OpenMainMenu(a), R.id.opensong);
        assertNotNull(a.getFragmentManager().findFragmentByTag("the_filebrowser"));
        // The browser is pointed at the song's temp folder; the song's relative name drops the
        // extension and its absolute path is that folder.
        a.OpenFilebrowser(FilebrowserFragment.FILETYPE_SONG, song.getParent());
        PickFile(a, "the_filebrowser", "mine.sng");
        assertEquals("mine", Song.GetRelativeName());
        assertEquals(song.getParent(), Song.GetAbsPath());

        // a saved song in its folder offers "manage song": restore a snapshot from <song>/Snapshots
        File snapshots = new File(song.getParent(), "Snapshots");
        assertTrue(snapshots.mkdir());
        // Snapshots are looked for in the song folder's Snapshots subfolder, named after the song.
        assertTrue(new File(snapshots, "mine_SNAPSHOT_1.sng").createNewFile());
        PopupWindow menu = OpenMainMenu(a);
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.quickgroove).getVisibility());
        Click(menu, R.id.quickgroove);
        // Row 0 of the manage menu opens the snapshot browser.
        ClickPopupRow(0);
        PickFile(a, "the_filebrowser", null);
        assertEquals("mine_SNAPSHOT_1", Song.GetRelativeName());
    }

    static void ClickPopupRow(int row) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.ListView list = (android.widget.ListView) popup.getContentView();
        // The popup's content is taken to be a ListView; Idle lets the picked row's action run.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Idle();
    }

    @Test
    public void audioMidiAndMp3FilesAreImportedAndTheSongConsolidated() throws Exception {
        StudioActivity a = Start();
        File folder = SongFile("d", "take.wav").getParentFile();
        assertTrue(new File(folder, "groove.mid").createNewFile());
        assertTrue(new File(folder, "demo.mp3").createNewFile());

        Click(OpenMainMenu(a), R.id.importaudiofile);
        assertNotNull(a.getFragmentManager().findFragmentByTag("the_filebrowser"));
        a.OpenFilebrowser(FilebrowserFragment.FILETYPE_AUDIO, folder.getPath());
        PickFile(a, "the_filebrowser", "take.wav");
        a.OpenFilebrowser(FilebrowserFragment.FILETYPE_AUDIO, folder.getPath());
        PickFile(a, "the_filebrowser", "demo.mp3");
        a.OpenFilebrowser(FilebrowserFragment.FILETYPE_MIDI, folder.getPath());
        PickFile(a, "the_filebrowser", "groove.mid");
        // Imports are recorded in order; the mp3 reaches the import as demo.wav in the same
        // folder.
        assertEquals(java.util.List.of(new File(folder, "take.wav").getPath(),
                new File(folder, "demo.wav").getPath(), new File(folder, "groove.mid").getPath()), ShadowSong.imported);
        // A path to a file that does not exist fails to decode: a toast names it and the import
        // count stays at 3.
        a.ImportMp3(new File(folder, "gone.mp3").getPath());
        Idle();
        assertEquals("Could not decode gone.mp3", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowSong.imported.size());

        // the menu's "manage song" (a song saved in its folder) consolidates it
        Song.Open(SongFile("e", "full.sng").getPath(), true, a);
        Click(OpenMainMenu(a), R.id.quickgroove);
        // Row 1 of the manage menu consolidates the song once.
        ClickPopupRow(1);
        assertEquals(1, ShadowSong.consolidations);
    }
}
