/*
 * Tests what the OK button of the take review (ReviewRecordingActivity) leads to, with the take's
 * length set through ShadowSongtreeUtils. When logged in with a long enough take, the upload form
 * is filled in, including a mention picked from a popup. The song is then read back from the test
 * server to check every field, and the follow-up wanted-instruments dialog leads through the
 * studio to the community screen with the profile and a share chooser. A take that is too short,
 * and a logged-out user, are checked for which dialogs appear.
 */
package com.taltabex.songtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltabex.studio.R;
import com.taltabex.studio.StudioActivity;

import engine.ShadowSongtreeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.SongtreeServer;

/** OK on the take review: the upload form (SongtreeUploadDialog) and what follows an upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
    SongtreeServer server;
    int bob;

    @Before
    public void setUp() {
        server = SongtreeTestServer.Start();
        bob = server.AddUser("bob", "bob@example.org", "secret");
        server.AddUser("ali", "ali@example.org", "secret");
        // Each test starts without a user token unless it sets one itself.
        SongtreeApi.ClearUserToken();
        // Resetting keeps a length recorded by an earlier test from carrying over.
        ShadowSongtreeUtils.reset();
    }

    @After
    public void tearDown() {
        server.Stop();
    }

    /** The review of a take of the given length, and its OK clicked. */
    static Activity ClickOk(double seconds) {
        // Sets the take length that the review screen reads before it is built.
        ShadowSongtreeUtils.Recorded(seconds);
        Activity review = Robolectric.buildActivity(ReviewRecordingActivity.class).setup().get();
        review.findViewById(R.id.button_ok).performClick();
        // Idling lets the dialogs that OK shows be added, so Find can see them right after.
        ShadowLooper.idleMainLooper();
        return review;
    }

    /**
     * Dialogs are fragments looked up by tag; the result is null when none is showing.
     */
    static DialogFragment Find(Activity a, String tag) {
        return (DialogFragment) a.getFragmentManager().findFragmentByTag(tag);
    }

    static String Selected(DialogFragment d, int spinnerId) {
        return (String) ((Spinner) d.getView().findViewById(spinnerId)).getSelectedItem();
    }

    /**
     * Scans every position and selects each one whose item equals item, so with duplicates the
     * last one wins and with no match the selection stays as it was; idling then delivers the
     * selection listener.
     */
    static void Pick(View form, int spinnerId, String item) {
        Spinner s = form.findViewById(spinnerId);
        for (int i = 0; i < s.getCount(); i++)
            if (item.equals(s.getItemAtPosition(i)))
                s.setSelection(i);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theFormUploadsTheSongThenAsksForWantedInstrumentsAndShowsMyProfile() {
        // With bob's token set, the form opens straight away rather than behind a login.
        SongtreeApi.SetUserToken(server.TokenOf(bob));
        Activity review = ClickOk(12);
        SongtreeUploadDialog dialog = (SongtreeUploadDialog) Find(review, "only_one_songtree_upload_dialog_at_a_time");
        View form = dialog.getView();
        Spinner genre = form.findViewById(R.id.songtree_upload_genre);
        // The form is only used once the genre spinner holds more than one item and the dialog's
        // title reads "Share song link".
        SongtreeTestServer.Await(() -> genre.getCount() > 1 && "Share song link".contentEquals(shadowOf(dialog.getDialog()).getTitle()));
        View ok = form.findViewById(R.id.songtree_upload_ok_btn);

        ((EditText) form.findViewById(R.id.songtree_upload_song_title)).setText("Night Walk");
        // A title alone keeps OK disabled; choosing a genre must enable it.
        assertFalse(ok.isEnabled()); // genre required
        Pick(form, R.id.songtree_upload_genre, "Blues");
        assertTrue(ok.isEnabled());
        // More fields opens up the instrument, key and BPM inputs picked below.
        form.findViewById(R.id.songtree_more_fields).performClick();
        Pick(form, R.id.songtree_upload_instrument, "Guitar");
        Pick(form, R.id.songtree_upload_key, "E");
        ((EditText) form.findViewById(R.id.songtree_upload_bpm)).setText("96");
        EditText notes = form.findViewById(R.id.songtree_upload_notes);
        // Inserting one character at a time at the cursor, as typing does, lets the mention
        // handling see each edit, so "@al" can open the suggestions popup.
        for (char c : "with @al".toCharArray()) // typed
            notes.getText().insert(notes.getSelectionEnd(), String.valueOf(c));
        SongtreeTestServer.Await(() -> dialog.mentionManager.popup.isShowing());
        dialog.mentionManager.popup.performItemClick(0);
        // Choosing the first suggestion shows "with ali ", yet the notes read back below are "with
        // @ali", so the text sent keeps the @ form.
        assertEquals("with ali ", notes.getText().toString());
        Pick(form, R.id.songtree_visibility_spinner, review.getString(R.string.songtree_invisibile_explicit));
        ok.performClick();

        // The wanted-instruments dialog appears only after the upload succeeds, which makes it the
        // signal to wait for.
        SongtreeTestServer.Await(() -> Find(review, "pick_want_instruments") != null);
        int id = SongtreeCommunityFragment.lastUploadedSongId;
        // Call waits for the listener; RetrieveSongInfo's callback puts the SongInfo first in the
        // returned arguments.
        SongInfo song = (SongInfo) SongtreeTestServer.Call(l -> SongtreeApi.RetrieveSongInfo(id, l))[0];
        assertEquals("Night Walk", song.name);
        assertEquals("bob", song.screenname);
        // Joining the fields into one string makes a failure show all of them at once.
        assertEquals("Blues|Guitar|E|96|with @ali|1", song.genre + "|" + song.instrument + "|" + song.musickey + "|" + song.bpm
                + "|" + song.notes + "|" + song.status); // status 1: private

        // OK on the wanted-instruments dialog must start an activity carrying the show-my-profile
        // action.
        Find(review, "pick_want_instruments").getView().findViewById(R.id.button_ok).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(review).getNextStartedActivity();
        assertEquals(SongtreeCommunityFragment.SHOW_MY_PROFILE_ACTION, next.getAction());
        // the studio hands it to the community: my profile, and the share sheet of the song's page
        ActivityController<StudioActivity> studio = Robolectric.buildActivity(StudioActivity.class).setup();
        // Handing that intent to a running studio makes it start the community activity, and the
        // intent of that start is used to build it.
        studio.newIntent(next);
        Intent toCommunity = shadowOf(studio.get()).getNextStartedActivity();
        com.taltabex.launch.RunApp.BindPlayerService();
        CommunityActivityFullscreen community = Robolectric.buildActivity(CommunityActivityFullscreen.class, toCommunity).setup().get();
        Intent[] share = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the array keeps the first one
        // across polls; a lambda cannot assign a local variable, which is why an array is used.
        SongtreeTestServer.Await(() -> (share[0] != null || (share[0] = shadowOf(community).getNextStartedActivity()) != null)
                && community.findViewById(R.id.user_name) != null
                && "bob".contentEquals(((TextView) community.findViewById(R.id.user_name)).getText()));
        assertEquals(Intent.ACTION_CHOOSER, share[0].getAction());
        String link = ((Intent) share[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is given as the assertion message so that a failure shows it.
        assertTrue(link, link.contains("" + id));
    }

    @Test
    public void aTooShortSongIsRefused_andLoggedOutTheLoginComesFirst() {
        // A 4-second take is refused before any upload dialog exists, and the alert carries the
        // length_10_sec message.
        Activity review = ClickOk(4);
        assertNull(Find(review, "only_one_songtree_upload_dialog_at_a_time"));
        assertEquals(review.getString(R.string.length_10_sec), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowSongtreeUtils.reset();
        // With 12 seconds the upload dialog opens, but since setUp cleared the token the login
        // dialog is shown with it.
        review = ClickOk(12);
        assertNotNull(Find(review, "only_one_songtree_upload_dialog_at_a_time"));
        assertNotNull(Find(review, "only_one_songtree_login_dialog_at_a_time"));
    }
}
