/*
 * Drives an overdub of another user's song end to end: setUp starts a test server with two users
 * and one song owned by the first, and logs the second user in. Overdub opens the community,
 * follows a song link, taps the song page's rec button and returns the started intent that carries
 * the downloaded song file. One test hands that intent to StudioActivity and checks its track and
 * parent info. The other opens SimpleRecorderActivity with it, uploads, and checks the upload's
 * defaults and that the new song points back to its parent. tearDown stops the server after every
 * test.
 */
package com.taltabex.songtree;

import static com.taltabex.songtree.SongtreeTestServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.taltabex.studio.R;
import com.taltabex.studio.StudioActivity;

import engine.ShadowSong;
import engine.ShadowSongtreeUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.SongtreeServer;

/** Overdubbing a community song: its audio downloaded, the recorder opened on it, the upload naming it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class OverdubTest {
    /**
     * Started in setUp and stopped in tearDown, so each test sees only the users and song created
     * here.
     */
    SongtreeServer server;
    /**
     * Ids the server returns for the two users and for the song that gets overdubbed.
     */
    int ann, ben, riff;

    @Before
    public void setUp() {
        server = SongtreeTestServer.Start();
        ann = server.AddUser("Ann", "ann@example.org", "ann-password");
        ben = server.AddUser("Ben", "ben@example.org", "ben-password");
        // The last argument is the parent song id: 0 gives a song with no parent, while
        // SongFocusTest passes an existing song id there to make a remix.
        riff = server.AddSong(ann, "Morning Riff", "Rock", "Guitar", 0);
        // Logging in the second user makes the overdub one of a song someone else owns.
        SongtreeApi.SetUserToken(server.TokenOf(ben));
        // Clears what earlier tests left in the shadows' static state.
        ShadowSongtreeUtils.reset();
        ShadowSong.reset(); // a new song: no recording to replace
        com.taltabex.launch.RunApp.BindPlayerService();
    }

    @After
    public void tearDown() {
        server.Stop();
    }

    /** In the community, the rec button of the song's page: the intent that opens the recorder. */
    Intent Overdub(int song) {
        CommunityActivityFullscreen activity = Robolectric.buildActivity(CommunityActivityFullscreen.class).setup().get();
        SongtreeCommunityFragment community = (SongtreeCommunityFragment) activity.getFragmentManager()
                .findFragmentByTag(CommunityActivityFullscreen.COMMUNITY_TAG);
        // The song link is sent only once the community has a content fragment to show the song
        // in.
        Await(() -> community.GetContentFragment() != null);
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("songtreeapp://song?songid=" + song)));
        View[] page = new View[1];
        // A one-element array lets the lambda hand the found view out, since a lambda can capture
        // only effectively final locals; the wait also needs the detail view's song info before
        // rec is tapped.
        Await(() -> (page[0] = community.GetContentFragment().getView().findViewById(R.id.content_view)) instanceof SongFocusView
                && ((SongFocusView) page[0]).GetSongDetailView().GetSongInfo() != null);
        ((SongFocusView) page[0]).GetSongDetailView().findViewById(R.id.rec).performClick();
        Intent[] started = new Intent[1];
        Await(() -> {
            // getNextStartedActivity takes started intents off Robolectric's queue one at a time;
            // any without the song-file extra are dropped and the wait goes on.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.hasExtra(SongtreeCommunityFragment.INTENT_EXTRA_SONGFILE))
                started[0] = i;
            return started[0] != null;
        });
        return started[0];
    }

    @Test
    public void theSongsAudioIsDownloadedAndTheRecorderOpensOnIt() {
        // Set up before the overdub so that the recorder intent is delivered later to a running
        // studio through newIntent.
        ActivityController<StudioActivity> studio = Robolectric.buildActivity(StudioActivity.class).setup();
        Intent recorder = Overdub(riff);
        assertEquals(StudioActivity.class.getName(), recorder.getComponent().getClassName());
        File audio = new File(recorder.getStringExtra(SongtreeCommunityFragment.INTENT_EXTRA_SONGFILE));
        assertEquals("Morning_Riff.wav", audio.getName());
        // More than 44100 bytes, so the download wrote actual audio and not an empty file.
        assertTrue(audio.length() > 44100);

        studio.newIntent(recorder);
        // Delivering the intent puts the downloaded audio on track 0 and keeps the source song as
        // the parent.
        assertTrue(SongtreeUtils.AnyAudioOnTrack(0));
        assertEquals(riff, SongtreeUtils.LoadParentSongInfo().id);
    }

    @Test
    public void theRecorderShowsTheParentAndItsUploadNamesIt() {
        Intent intent = Overdub(riff);
        // Retargets the same intent, with its song-file extra, at the simple recorder instead of
        // the studio.
        intent.setClass(RuntimeEnvironment.getApplication(), SimpleRecorderActivity.class);
        SimpleRecorderActivity rec = Robolectric.buildActivity(SimpleRecorderActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, rec.findViewById(R.id.parentAvatar).getVisibility());

        // UploadTest.ClickOk is given 12 and returns the activity whose fragment manager holds the
        // upload dialog.
        android.app.Activity review = UploadTest.ClickOk(12);
        SongtreeUploadDialog dialog = (SongtreeUploadDialog) UploadTest.Find(review, "only_one_songtree_upload_dialog_at_a_time");
        EditText title = dialog.getView().findViewById(R.id.songtree_upload_song_title);
        // The default title is built from the parent's name: "Jams on " followed by "Morning
        // Riff".
        assertEquals("Jams on Morning Riff", title.getText().toString());
        // the parent's genre is picked
        Await(() -> "Rock".equals(UploadTest.Selected(dialog, R.id.songtree_upload_genre)));
        Await(() -> "Share song link".contentEquals(shadowOf(dialog.getDialog()).getTitle()));
        dialog.getView().findViewById(R.id.songtree_upload_ok_btn).performClick();
        // The want-instruments picker appearing marks that the upload went through and
        // lastUploadedSongId has been set.
        Await(() -> UploadTest.Find(review, "pick_want_instruments") != null);
        int id = SongtreeCommunityFragment.lastUploadedSongId;
        // SongtreeTestServer.Call runs the listener-style request; element 0 of what it returns is
        // the fetched SongInfo.
        SongInfo song = (SongInfo) SongtreeTestServer.Call(l -> SongtreeApi.RetrieveSongInfo(id, l))[0];
        assertEquals(riff, song.parentid);
    }
}
