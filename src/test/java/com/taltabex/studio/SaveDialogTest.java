/*
 * Tests the save dialog flows for saving the project, exporting audio and MIDI, sharing, and the
 * engine's progress and failure callbacks. Results are read from ShadowSaveDialog's last format,
 * path, quality and sharing flag, and from a listener that logs each completion or cancel into
 * results. Dialogs are found by searching the shown dialogs newest first for a known view, since
 * other prompts may appear after the save dialog. The unpaid rules are checked: audio export falls
 * back to mp3 and quality 2, and MIDI files need a paid level.
 */
package com.taltabex.studio;

import static com.taltabex.studio.StudioTesting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import engine.ShadowSaveDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveDialogTest {
    /**
     * Listener calls in order, as "saved <format>" or "cancelled"; JUnit makes a new instance for
     * each test, so every test starts with an empty list.
     */
    final List<String> results = new ArrayList<>();
    final SaveDialog.SaveDialogListener listener = new SaveDialog.SaveDialogListener() {
        @Override public void OnSaveCompleted(Song.Format f) { results.add("saved " + f); }
        @Override public void OnSaveCancelled() { results.add("cancelled"); }
    };

    /** The latest dialog holding view id (the start's own prompts may come later). */
    static Dialog Shown(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, so a dialog reopened later wins over an older one still in the list; the
        // first holding the view is returned.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).findViewById(id) != null)
                return shown.get(i);
        throw new AssertionError("no dialog");
    }

    static Dialog Shown() {
        // The confirm button marks the save dialog itself.
        return Shown(R.id.confirm_button);
    }

    static void Confirm(Dialog d, String name) {
        // A null name keeps whatever text the dialog already holds.
        if (name != null)
            ((EditText) d.findViewById(R.id.name_edit_text)).setText(name);
        d.findViewById(R.id.confirm_button).performClick();
        // Idle lets the dismissal and the listener callbacks run before the caller asserts.
        Idle();
    }

    static Spinner Formats(Dialog d) {
        return d.findViewById(R.id.format_spinner);
    }

    @Test
    public void theSongIsSavedAndExportedAsAudioAndMidi() {
        StudioActivity a = Start();
        Click(OpenMainMenu(a), R.id.savesong);
        Dialog d = Shown();
        // A save from the menu opens on format position 0, which saves as SONG.
        assertEquals(0, Formats(d).getSelectedItemPosition());
        Confirm(d, "Demo");
        assertFalse(d.isShowing());
        assertEquals(Song.Format.SONG, ShadowSaveDialog.lastFormat);
        assertEquals("Demo", Song.GetRelativeName());

        // the engine's export button; unpaid, the export starts on mp3 and goes through compression
        a.OnExportSongRequested();
        Idle();
        d = Shown();
        assertTrue(d.isShowing());
        assertEquals(View.VISIBLE, d.findViewById(R.id.seekbar_quality).getVisibility());
        Confirm(d, null);
        assertFalse(d.isShowing());
        assertEquals(Song.Format.MP3, ShadowSaveDialog.lastFormat);
        // The export goes to the Mixdowns folder under the song's name, Demo, at quality 2.
        assertTrue(ShadowSaveDialog.lastPath.endsWith("Mixdowns/Demo.mp3"));
        assertEquals(2, ShadowSaveDialog.lastQuality);

        // MIDI files are for paying users: unpaid, the invite shows and the dialog closes
        ShadowSaveDialog.lastFormat = null;
        a.AskToExportMIDIFile();
        Idle();
        assertNotNull(a.getFragmentManager().findFragmentByTag(SubscriptionInviteDialog.THE_TAG));
        assertFalse(Shown().isShowing());
        // lastFormat was cleared just before, so its staying null shows the refused request saved
        // nothing.
        assertNull(ShadowSaveDialog.lastFormat);
        // With level 3 granted the MIDI export proceeds, with the format spinner locked.
        a.purchaseManager.hasLevel3FromAccount = true;
        a.AskToExportMIDIFile();
        d = Shown();
        assertFalse(Formats(d).isEnabled());
        Confirm(d, null);
        assertFalse(d.isShowing());
        assertEquals(Song.Format.MIDIFILE, ShadowSaveDialog.lastFormat);
    }

    @Test
    public void unpaidChoicesFallBackAndNameFolderAndOverwriteAreHonoured() throws Exception {
        StudioActivity a = Start();
        SaveDialog.ShowAudioExportDialog(a, listener);
        Dialog d = Shown();
        // 16-bit wav needs the first level: back to mp3; so does a quality above "2"
        Formats(d).setSelection(0);
        Idle();
        // Position 0 is refused while unpaid and the spinner falls back to position 2, mp3.
        assertEquals(2, Formats(d).getSelectedItemPosition());
        SeekBar quality = d.findViewById(R.id.seekbar_quality);
        quality.setProgress(4);
        // The limit is applied when tracking stops: progress 4 is pulled back to 2.
        shadowOf(quality).getOnSeekBarChangeListener().onStopTrackingTouch(quality);
        assertEquals(2, quality.getProgress());

        // a folder picked in the browser is where the file goes
        File folder = Files.createTempDirectory("exports").toFile();
        SaveDialog save = SaveDialog.ShowSaveProjectDialog(a, listener);
        d = Shown();
        // The location browser opens on the temp folder; confirming it makes that folder the save
        // location, shown by its name alone.
        save.OpenFilebrowser(0, folder.getPath());
        Idle();
        ((com.taltabex.common.FilebrowserFragment) a.getFragmentManager().findFragmentByTag("the_location_browser"))
                .getView().findViewById(R.id.button_confirm).performClick();
        assertEquals(folder.getName(), ((TextView) d.findViewById(R.id.location_textview)).getText().toString());
        Confirm(d, "Take");
        // The file is the typed name plus .sng inside the picked folder.
        assertEquals(new File(folder, "Take.sng").getPath(), ShadowSaveDialog.lastPath);

        // the same name again: asked to overwrite; "no" keeps the dialog, "yes" saves
        SaveDialog.ShowSaveProjectDialog(a, listener);
        d = Shown();
        save.OpenFilebrowser(0, folder.getPath());
        Idle();
        ((com.taltabex.common.FilebrowserFragment) a.getFragmentManager().findFragmentByTag("the_location_browser"))
                .getView().findViewById(R.id.button_confirm).performClick();
        // Cleared so that the path seen at the end can only come from the accepted overwrite.
        ShadowSaveDialog.lastPath = null;
        Confirm(d, "Take");
        AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
        // "No" keeps the save dialog open; confirming again asks once more, and "yes" saves over
        // the file.
        overwrite.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(d.isShowing());
        d.findViewById(R.id.confirm_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle();
        assertEquals(new File(folder, "Take.sng").getPath(), ShadowSaveDialog.lastPath);
        assertFalse(d.isShowing());
        // The last two entries are the first save of Take and the overwrite.
        assertEquals(List.of("saved SONG", "saved SONG"), results.subList(results.size() - 2, results.size()));
    }

    @Test
    public void anExportIsCancelledWithTheConfirmButton() {
        StudioActivity a = Start();
        SaveDialog.ShowAudioExportDialog(a, listener);
        Dialog d = Shown();
        // The first press keeps the dialog showing; the same button pressed again cancels it, and
        // the listener hears exactly one cancel.
        d.findViewById(R.id.confirm_button).performClick();
        assertTrue(d.isShowing());
        d.findViewById(R.id.confirm_button).performClick();
        Idle();
        assertFalse(d.isShowing());
        assertEquals(List.of("cancelled"), results);
    }

    @Test
    public void theEngineReportsProgressAndFailures() {
        StudioActivity a = Start();
        SaveDialog save = SaveDialog.ShowAudioExportDialog(a, listener);
        Dialog d = Shown();
        // The mixdown's start shows the progress bar.
        save.MixdownStarted(false);
        ProgressBar bar = d.findViewById(R.id.mixdown_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // UpdateMixdownProgress is reached through reflection, with fraction 0.375 and ETA text "1
        // s".
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(save, "UpdateMixdownProgress",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(float.class, 0.375f),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "1 s"));
        Idle();
        // 0.375 becomes 37.5 on the bar's scale and is cut to 37.
        assertEquals(37, bar.getProgress());
        assertEquals("1 s", ((TextView) d.findViewById(R.id.textview_eta)).getText().toString());
        // These arguments count as a failed mixdown: the dialog closes and a save error toast
        // shows.
        save.MixdownCompleted(false, false);
        assertFalse(d.isShowing());
        assertEquals("Save error: please, try another location", ShadowToast.getTextOfLatestToast());

        save = SaveDialog.ShowAudioExportDialog(a, listener);
        // A compression result of 0 with an empty string counts as a failure too, with its own
        // toast.
        save.CompressionCompleted(0, "");
        Idle();
        assertEquals("Compression error: please, try another location", ShadowToast.getTextOfLatestToast());
        assertFalse(Shown().isShowing());
    }

    /**
     * The next started activity must be a chooser; the share intent itself is wrapped in its
     * EXTRA_INTENT.
     */
    static Intent SharedFile(StudioActivity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharingExportsTheSongThenOffersTheFile() {
        StudioActivity a = Start();
        // the save dialog's share tab: mp3 unpaid
        Click(OpenMainMenu(a), R.id.savesong);
        Dialog d = Shown();
        d.findViewById(R.id.button_share_tab).performClick();
        // The share tab hides the location, since the file is offered rather than placed.
        assertEquals(View.GONE, d.findViewById(R.id.location_textview).getVisibility());
        Confirm(d, "Jam");
        Uri file = SharedFile(a).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is named from "Jam" plus a suffix and ends in .mp3, and is offered
        // through a content URI.
        assertTrue(file.getPath(), file.getLastPathSegment().matches("Jam__.*\\.mp3"));
        assertEquals("content", file.getScheme());
        assertTrue(ShadowSaveDialog.lastForSharing);

        // the engine's share button: project, audio or the community
        a.ShareSong();
        d = Shown(R.id.button_share_project);
        // The audio choice's title is expected in this fixed colour.
        assertEquals(0xffa9a9a9, ((TextView) d.findViewById(R.id.share_audio_title)).getCurrentTextColor());
        d.findViewById(R.id.button_share_project).performClick();
        Idle();
        assertFalse(d.isShowing());
        // Sharing the project offers an .sgw file; sharing audio below offers an .mp3.
        assertTrue(SharedFile(a).<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getLastPathSegment().endsWith(".sgw"));
        a.ShareSong();
        Shown(R.id.button_share_project).findViewById(R.id.button_share_audio).performClick();
        Idle();
        assertTrue(SharedFile(a).<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getLastPathSegment().endsWith(".mp3"));
        a.ShareSong();
        Shown(R.id.button_share_project).findViewById(R.id.button_share_songtree).performClick();
        Idle();
        // The community choice opens its upload dialog fragment instead of a chooser.
        assertNotNull(a.getFragmentManager().findFragmentByTag("only_one_songtree_upload_dialog_at_a_time"));
    }
}
