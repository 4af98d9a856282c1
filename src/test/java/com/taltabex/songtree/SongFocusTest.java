package com.taltabex.songtree;

import static com.taltabex.songtree.SongtreeTestServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltabex.common.CounterTextButton;
import com.taltabex.common.Tristate;
import com.taltabex.common.TristateButton;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.SongtreeServer;

/**
 * The song focus page (SongFocusView: SongDetailView and CommentsView) and the profiles
 * (UserProfileView), opened in the community (CommunityActivityFullscreen) against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class SongFocusTest {
    SongtreeServer server;
    int ann, ben, riff;
    CommunityActivityFullscreen activity;
    CommunityContentFragment content;

    @Before
    public void setUp() {
        server = SongtreeTestServer.Start();
        ann = server.AddUser("Ann", "ann@example.org", "ann-password");
        ben = server.AddUser("Ben", "ben@example.org", "ben-password");
        riff = server.AddSong(ann, "Morning Riff", "Rock", "Guitar", 0);
        server.SetSongFields(riff, "want_inst=Bass|Drums");
        SongtreeApi.ClearFilterLists();
        SongtreeCommunityFragment.lastUserInfo = null;
        Application app = RuntimeEnvironment.getApplication();
        SongtreePlayerService service = Robolectric.setupService(SongtreePlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SongtreePlayerService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        server.Stop();
    }

    /** Logs user in, opens the community on its song list, then follows a link to the song. */
    SongDetailView OpenSong(int user, int song) {
        SongtreeApi.SetUserToken(user == 0 ? "" : server.TokenOf(user));
        activity = Robolectric.buildActivity(CommunityActivityFullscreen.class).setup().get();
        SongtreeCommunityFragment community = (SongtreeCommunityFragment) activity.getFragmentManager()
                .findFragmentByTag(CommunityActivityFullscreen.COMMUNITY_TAG);
        Await(() -> community.GetContentFragment() != null && Shown() != null && Shown().getTag() != null);
        content = community.GetContentFragment();
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("songtreeapp://song?songid=" + song)));
        Await(() -> Shown() instanceof SongFocusView && Focus().GetSongDetailView().GetSongInfo() != null);
        return Focus().GetSongDetailView();
    }

    View Shown() {
        return content == null ? activity.findViewById(R.id.content_view) : content.getView().findViewById(R.id.content_view);
    }

    SongFocusView Focus() {
        return (SongFocusView) Shown();
    }

    static String Text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static List<String> Texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE)
            return out;
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                out.addAll(Texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static void Click(View v, int id) {
        v.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void Confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Does what ends with the song fetched again (a rating, repost, bookmark) and waits for it. */
    static void Refetched(SongDetailView detail, Runnable action) {
        SongInfo before = detail.GetSongInfo();
        action.run();
        Await(() -> detail.GetSongInfo() != before);
    }

    static Tristate.State State(View v, int id) {
        return ((TristateButton) v.findViewById(id)).GetState();
    }

    @Test
    public void songFocusShowsTheSongAndItsCommentsAndTakesLikesRepostsBookmarksAndShares() {
        SongDetailView detail = OpenSong(ben, riff);
        assertEquals("Morning Riff", Text(detail, R.id.title));
        assertEquals("Ann", Text(detail, R.id.artist));
        assertEquals("Rock ", Text(detail, R.id.genre_badge));
        List<String> wanted = Texts(detail.findViewById(R.id.want_inst_row));
        assertTrue(wanted.toString(), wanted.contains("Bass") && wanted.contains("Drums"));

        // a comment
        CommentsView comments = Focus().GetCommentsView();
        ViewGroup input = (ViewGroup) comments.getChildAt(2);
        ((EditText) input.getChildAt(0)).setText("Nice riff");
        input.getChildAt(1).performClick();
        Await(() -> Texts(comments).contains("Comments (1)"));
        assertTrue(Texts(comments).contains("Nice riff"));

        Refetched(detail, () -> Click(detail, R.id.like));
        assertEquals("Like 1", Text(detail, R.id.like));
        assertEquals(Tristate.State.Checked, State(detail, R.id.like));
        Await(() -> detail.GetLikersList().size() == 1);
        assertEquals("Ben", detail.GetLikersList().get(0).name);

        Refetched(detail, () -> { Click(detail, R.id.repost); Confirm(); });
        assertEquals("Repost 1", Text(detail, R.id.repost));
        assertEquals(Tristate.State.Checked, State(detail, R.id.repost));

        Refetched(detail, () -> Click(detail, R.id.bookmark));
        assertEquals(Tristate.State.Checked, State(detail, R.id.bookmark));

        Click(detail, R.id.detail_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("/song.php"));
    }

    @Test
    public void ratingTogglesAndNeedsALoginAndARepostIsUndoneByASecondTap() {
        SongDetailView detail = OpenSong(0, riff);
        Click(detail, R.id.like);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("only_one_songtree_login_dialog_at_a_time"));
        assertEquals("Like 0", Text(detail, R.id.like));

        SongtreeApi.SetUserToken(server.TokenOf(ben));
        Refetched(detail, () -> Click(detail, R.id.like));
        assertEquals("Like 1", Text(detail, R.id.like));
        Await(() -> detail.myUserInfo != null);
        // the rating given again clears it; the other one replaces it
        Refetched(detail, () -> Click(detail, R.id.like));
        assertEquals("Like 0", Text(detail, R.id.like));
        assertEquals(Tristate.State.Normal, State(detail, R.id.like));
        Refetched(detail, () -> Click(detail, R.id.dislike));
        assertEquals(SongtreeApi.SongRating.Dislike, detail.GetSongInfo().myLike);
        assertEquals(Tristate.State.Checked, State(detail, R.id.dislike));
        assertEquals(Tristate.State.Normal, State(detail, R.id.like));

        Refetched(detail, () -> { Click(detail, R.id.repost); Confirm(); });
        assertEquals("Repost 1", Text(detail, R.id.repost));
        // undoing a repost asks nothing
        AlertDialog confirmation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Refetched(detail, () -> Click(detail, R.id.repost));
        assertTrue(confirmation == ShadowAlertDialog.getLatestDialog());
        assertEquals("Repost 0", Text(detail, R.id.repost));
        assertEquals(Tristate.State.Normal, State(detail, R.id.repost));
    }

    @Test
    public void theOwnerEditsTheWantedInstrumentsAndDeletesTheSong() {
        SongDetailView detail = OpenSong(ann, riff);
        Await(() -> detail.myUserInfo != null);
        ViewGroup row = detail.findViewById(R.id.want_inst_row);
        row.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        SongtreeSetWantInstrument picker = (SongtreeSetWantInstrument) activity.getFragmentManager().findFragmentByTag("pick_want_instruments");
        Await(() -> picker.list.getAdapter() != null);
        ListView list = picker.list;
        assertEquals("Vocals", list.getAdapter().getItem(0));
        assertTrue(list.isItemChecked(2) && list.isItemChecked(3));
        list.setItemChecked(0, true);
        list.setItemChecked(3, false);
        Click(picker.getView(), R.id.button_ok);
        Await(() -> Texts(row).contains("Vocals"));
        assertEquals("[Vocals, Bass]", java.util.Arrays.toString(detail.GetSongInfo().instrumentsWanted));

        detail.ShowSongSettings(true);
        List<String> settings = Texts(detail.GetSettingsView());
        assertTrue(settings.toString(), settings.contains("Delete"));
        ((ViewGroup) detail.GetSettingsView()).getChildAt(1).performClick();
        Confirm();
        Await(() -> Shown() instanceof SongListView);
        assertFalse(SongInfo.Valid((SongInfo) SongtreeTestServer.Call(l -> SongtreeApi.RetrieveSongInfo(riff, l))[0]));
    }

    @Test
    public void remixBannersFollowTheParentOwnersAnswer() {
        int remix = server.AddSong(ben, "Riff remix", "Rock", "Bass", riff);
        SongDetailView detail = OpenSong(ann, remix);
        Await(() -> detail.findViewById(R.id.detail_remix_settings).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.detail_remix).getVisibility());
        Click(detail, R.id.detail_remix_settings_adopt);
        Await(() -> detail.findViewById(R.id.detail_remix).getVisibility() == View.VISIBLE
                && Text(detail, R.id.detail_remix_text).startsWith("This is the official remix of"));
        assertEquals(View.GONE, detail.findViewById(R.id.detail_remix_settings).getVisibility());

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("songtreeapp://song?songid=" + riff)));
        SongDetailView parent = Focus().GetSongDetailView();
        Await(() -> Text(parent, R.id.detail_adopted_remix_text).equals("Listening to the audio from the official remix by Ben"));
        Click(parent, R.id.detail_adopted_remix_toggle);
        assertEquals("Listening to the original audio", Text(parent, R.id.detail_adopted_remix_text));
    }
}
