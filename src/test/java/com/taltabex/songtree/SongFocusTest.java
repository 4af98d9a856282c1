/*
 * Opens the community against a test server and checks the song page and user profiles through
 * their views. setUp makes two users and a song owned by the first that wants bass and drums, and
 * clears static filter and user caches. Open logs a user in by token (0 for nobody) and builds the
 * activity, and OpenSong and MyProfile go on from there to a song link or the own profile. Shown
 * looks up the current content view on every call, so helpers and Await conditions see the page on
 * screen after navigation. Refetched and Confirm cover actions that end in a refetch or in an
 * alert dialog.
 */
package com.taltabex.songtree;

import static com.taltabex.songtree.SongtreeTestServer.Await;
import static com.taltabex.songtree.SongtreeTestServer.ListTexts;
import static com.taltabex.songtree.SongtreeTestServer.Texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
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
    /**
     * Started in setUp and stopped in tearDown; every test builds its own users and songs on it.
     */
    SongtreeServer server;
    int ann, ben, riff;
    /**
     * Set by Open, and replaced whenever a test opens the community again.
     */
    CommunityActivityFullscreen activity;
    /**
     * The content fragment as Open found it; the photo test looks up the song-picture picker in
     * its fragment manager.
     */
    CommunityContentFragment content;

    @Before
    public void setUp() {
        server = SongtreeTestServer.Start();
        ann = server.AddUser("Ann", "ann@example.org", "ann-password");
        ben = server.AddUser("Ben", "ben@example.org", "ben-password");
        riff = server.AddSong(ann, "Morning Riff", "Rock", "Guitar", 0);
        // Gives the song Bass and Drums as wanted instruments, which the song page lists and the
        // owner's picker shows checked.
        server.SetSongFields(riff, "want_inst=Bass|Drums");
        SongtreeApi.ClearFilterLists();
        // A static field, cleared so that user info left by an earlier test is not reused.
        SongtreeCommunityFragment.lastUserInfo = null;
        com.taltabex.launch.RunApp.BindPlayerService();
    }

    @After
    public void tearDown() {
        server.Stop();
    }

    /** Logs user in (0: nobody) and opens the community on its first page. */
    void Open(int user) {
        // An empty token leaves the community logged out, which is the case the rating test starts
        // from.
        SongtreeApi.SetUserToken(user == 0 ? "" : server.TokenOf(user));
        activity = Robolectric.buildActivity(CommunityActivityFullscreen.class).setup().get();
        SongtreeCommunityFragment community = (SongtreeCommunityFragment) activity.getFragmentManager()
                .findFragmentByTag(CommunityActivityFullscreen.COMMUNITY_TAG);
        // The content view gets its page tag once a page is shown, so the first page is up before
        // a test navigates.
        Await(() -> community.GetContentFragment() != null && Shown() != null && Shown().getTag() != null);
        content = community.GetContentFragment();
    }

    /** Opens the community, then follows a link to the song. */
    SongDetailView OpenSong(int user, int song) {
        Open(user);
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("songtreeapp://song?songid=" + song)));
        // Besides the page type, the wait checks the song id and that the title text matches the
        // song's name, so the detail view has bound this song's info before the test reads it.
        Await(() -> Shown() instanceof SongFocusView && Focus().GetSongDetailView().GetSongInfo() != null
                && Focus().GetSongDetailView().GetSongInfo().id == song
                && Text(Focus().GetSongDetailView(), R.id.title).equals(Focus().GetSongDetailView().GetSongInfo().name));
        return Focus().GetSongDetailView();
    }

    /** Opens the community and its "my profile" page. */
    UserProfileView MyProfile(int user) {
        Open(user);
        // The menu item is looked up from the window's decor view, outside the content view.
        Click(activity.getWindow().getDecorView(), R.id.menu_my_profile);
        UserProfileView profile = (UserProfileView) Shown();
        // valid is checked so that the profile holds a loaded user and not just an object.
        Await(() -> profile.GetUserInfo() != null && profile.GetUserInfo().valid);
        return profile;
    }

    View Shown() {
        CommunityContentFragment c = ((SongtreeCommunityFragment) activity.getFragmentManager()
                .findFragmentByTag(CommunityActivityFullscreen.COMMUNITY_TAG)).GetContentFragment();
        // Null while the content fragment or its view is missing, so Await conditions can call
        // this before the page exists.
        return c == null || c.getView() == null ? null : c.getView().findViewById(R.id.content_view);
    }

    SongFocusView Focus() {
        return (SongFocusView) Shown();
    }

    static String Text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }



    /** Clicks the view among v's that shows text. */
    static void ClickText(View v, String text) {
        // Walks the tree depth first and clicks every TextView whose whole text equals text,
        // running the main looper after each click.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            v.performClick();
            ShadowLooper.idleMainLooper();
        } else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                ClickText(((ViewGroup) v).getChildAt(i), text);
    }

    static void Click(View v, int id) {
        v.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses the positive button of the most recent alert dialog and runs the work it posts.
     */
    static void Confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Does what ends with the song fetched again (a rating, repost, bookmark) and waits for it. */
    static void Refetched(SongDetailView detail, Runnable action) {
        // The old SongInfo object is kept so that the wait can tell by identity when a new one has
        // been set; the values are not compared.
        SongInfo before = detail.GetSongInfo();
        action.run();
        // The condition stays false for an action that sets no new SongInfo.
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
        // The genre badge text carries a trailing space.
        assertEquals("Rock ", Text(detail, R.id.genre_badge));
        List<String> wanted = Texts(detail.findViewById(R.id.want_inst_row));
        assertTrue(wanted.toString(), wanted.contains("Bass") && wanted.contains("Drums"));
        ((ViewGroup) detail.findViewById(R.id.want_inst_row)).getChildAt(1).performClick(); // only the owner edits them
        // No picker fragment appears, since the viewer is not the song's owner.
        assertNull(activity.getFragmentManager().findFragmentByTag("pick_want_instruments"));

        // a comment
        CommentsView comments = Focus().GetCommentsView();
        // Child 2 of the comments view is the input row: child 0 is the text field and child 1 the
        // send button.
        ViewGroup input = (ViewGroup) comments.getChildAt(2);
        ((EditText) input.getChildAt(0)).setText("Nice riff");
        input.getChildAt(1).performClick();
        // Posting is asynchronous, so the header count is waited for before the comment text is
        // checked.
        Await(() -> Texts(comments).contains("Comments (1)"));
        assertTrue(Texts(comments).contains("Nice riff"));

        Refetched(detail, () -> Click(detail, R.id.like));
        assertEquals("Like 1", Text(detail, R.id.like));
        assertEquals(Tristate.State.Checked, State(detail, R.id.like));
        // The likers list is loaded apart from the song info, so it needs its own wait.
        Await(() -> detail.GetLikersList().size() == 1);
        assertEquals("Ben", detail.GetLikersList().get(0).name);
        Click(detail, R.id.song_detail_likers);
        // Tapping the likers opens a results page titled after the song.
        assertEquals(Page.ResultsList, Shown().getTag());
        assertTrue(Texts(Shown()).contains("People that like Morning Riff"));
        // Going back to the song page also leads to a refetch, which is waited for before the
        // repost.
        Refetched(detail, () -> activity.onBackPressed());

        // A repost asks first, so Confirm runs inside the action, before the wait.
        Refetched(detail, () -> { Click(detail, R.id.repost); Confirm(); });
        assertEquals("Repost 1", Text(detail, R.id.repost));
        assertEquals(Tristate.State.Checked, State(detail, R.id.repost));

        Refetched(detail, () -> Click(detail, R.id.bookmark));
        assertEquals(Tristate.State.Checked, State(detail, R.id.bookmark));

        Click(detail, R.id.detail_share);
        // Sharing opens a chooser, and the actual share intent sits in its EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("/song.php"));
    }

    @Test
    public void ratingTogglesAndNeedsALoginAndARepostIsUndoneByASecondTap() {
        // User 0: nobody is logged in.
        SongDetailView detail = OpenSong(0, riff);
        Click(detail, R.id.like);
        // Rating while logged out opens the login dialog and leaves the count at 0.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("only_one_songtree_login_dialog_at_a_time"));
        assertEquals("Like 0", Text(detail, R.id.like));

        // Only the token changes; the same page, without being reopened, now rates as the second
        // user.
        SongtreeApi.SetUserToken(server.TokenOf(ben));
        Refetched(detail, () -> Click(detail, R.id.like));
        assertEquals("Like 1", Text(detail, R.id.like));
        // The page's myUserInfo loads after the login, so the toggle taps wait for it.
        Await(() -> detail.myUserInfo != null);
        // the rating given again clears it; the other one replaces it
        Refetched(detail, () -> Click(detail, R.id.like));
        assertEquals("Like 0", Text(detail, R.id.like));
        assertEquals(Tristate.State.Normal, State(detail, R.id.like));
        // A dislike replaces the like: dislike becomes Checked while like goes back to Normal.
        Refetched(detail, () -> Click(detail, R.id.dislike));
        assertEquals(SongtreeApi.SongRating.Dislike, detail.GetSongInfo().myLike);
        assertEquals(Tristate.State.Checked, State(detail, R.id.dislike));
        assertEquals(Tristate.State.Normal, State(detail, R.id.like));

        Refetched(detail, () -> { Click(detail, R.id.repost); Confirm(); });
        assertEquals("Repost 1", Text(detail, R.id.repost));
        // undoing a repost asks nothing
        AlertDialog confirmation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Refetched(detail, () -> Click(detail, R.id.repost));
        // The latest alert is still the earlier confirmation, so the undo showed no new dialog.
        assertTrue(confirmation == ShadowAlertDialog.getLatestDialog());
        assertEquals("Repost 0", Text(detail, R.id.repost));
        assertEquals(Tristate.State.Normal, State(detail, R.id.repost));
    }

    @Test
    public void theOwnerEditsTheWantedInstrumentsAndDeletesTheSong() {
        SongDetailView detail = OpenSong(ann, riff);
        // The wanted-instruments row opens the picker only for the owner, which the page knows
        // once myUserInfo is loaded.
        Await(() -> detail.myUserInfo != null);
        ViewGroup row = detail.findViewById(R.id.want_inst_row);
        row.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        SongtreeSetWantInstrument picker = (SongtreeSetWantInstrument) activity.getFragmentManager().findFragmentByTag("pick_want_instruments");
        // The picker's list adapter is set after it loads, so the checks wait for it.
        Await(() -> picker.list.getAdapter() != null);
        ListView list = picker.list;
        assertEquals("Vocals", list.getAdapter().getItem(0));
        // The list has Vocals at 0, and Bass at 2 and Drums at 3 checked from the song's fields;
        // checking 0 and unchecking 3 gives [Vocals, Bass] below.
        assertTrue(list.isItemChecked(2) && list.isItemChecked(3));
        list.setItemChecked(0, true);
        list.setItemChecked(3, false);
        Click(picker.getView(), R.id.button_ok);
        Await(() -> Texts(row).contains("Vocals"));
        assertEquals("[Vocals, Bass]", java.util.Arrays.toString(detail.GetSongInfo().instrumentsWanted));

        // Opens the owner's settings panel, whose buttons are then found by their text.
        detail.ShowSongSettings(true);
        ClickText(detail.GetSettingsView(), "Make private");
        // The button flips to "Make public" once the song is private.
        Await(() -> Texts(detail.GetSettingsView()).contains("Make public"));
        SongtreeApi.SetUserToken(""); // others no longer see it
        // Fetched by nobody, the private song comes back not valid.
        assertFalse(SongInfo.Valid((SongInfo) SongtreeTestServer.Call(l -> SongtreeApi.RetrieveSongInfo(riff, l))[0]));
        // The owner's token again, for making the song public and deleting it.
        SongtreeApi.SetUserToken(server.TokenOf(ann));
        ClickText(detail.GetSettingsView(), "Make public");
        Await(() -> Texts(detail.GetSettingsView()).contains("Make private"));
        ClickText(detail.GetSettingsView(), "Delete");
        // Deleting asks first; after confirming, the community returns to a song list.
        Confirm();
        Await(() -> Shown() instanceof SongListView);
        // Even with the owner's token, the deleted song is no longer valid.
        assertFalse(SongInfo.Valid((SongInfo) SongtreeTestServer.Call(l -> SongtreeApi.RetrieveSongInfo(riff, l))[0]));
    }

    @Test
    public void remixBannersFollowTheParentOwnersAnswer() {
        // A remix of the song, owned by the second user and opened here by the parent's owner.
        int remix = server.AddSong(ben, "Riff remix", "Rock", "Bass", riff);
        SongDetailView detail = OpenSong(ann, remix);
        // The parent's owner first sees the remix settings banner, and no remix banner.
        Await(() -> detail.findViewById(R.id.detail_remix_settings).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.detail_remix).getVisibility());
        // Adopting swaps the banners: the official-remix banner shows and the settings banner
        // goes.
        Click(detail, R.id.detail_remix_settings_adopt);
        Await(() -> detail.findViewById(R.id.detail_remix).getVisibility() == View.VISIBLE
                && Text(detail, R.id.detail_remix_text).startsWith("This is the official remix of"));
        assertEquals(View.GONE, detail.findViewById(R.id.detail_remix_settings).getVisibility());
        Click(detail, R.id.detail_remix_guide);
        // The guide opens an https link in another activity.
        assertEquals("https", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        // when the parent cannot be fetched, the remix banner goes
        String api = SongtreeUrl.GetApi();
        // Pointing the API at localhost:1 makes the parent fetch fail; the saved address is
        // restored afterwards.
        SongtreeUrl.SetApiString("localhost:1");
        // Setting the same info again makes the view fetch the parent anew.
        detail.SetSongInfo(detail.GetSongInfo());
        Await(() -> detail.findViewById(R.id.detail_remix).getVisibility() == View.GONE);
        SongtreeUrl.SetApiString(api);

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("songtreeapp://song?songid=" + riff)));
        SongDetailView parent = Focus().GetSongDetailView();
        // On the parent's page the adopted remix panel starts on the remix's audio, and the toggle
        // switches to the original.
        Await(() -> Text(parent, R.id.detail_adopted_remix_text).equals("Listening to the audio from the official remix by Ben"));
        Click(parent, R.id.detail_adopted_remix_toggle);
        Await(() -> Text(parent, R.id.detail_adopted_remix_text).equals("Listening to the original audio"));
        // back on the remix's audio, a remix that cannot be fetched takes the panel away
        Click(parent, R.id.detail_adopted_remix_toggle);
        // The same failing address, this time for the remix fetch made from the parent's page.
        SongtreeUrl.SetApiString("localhost:1");
        parent.SetSongInfo(parent.GetSongInfo());
        Await(() -> parent.findViewById(R.id.detail_adopted_remix).getVisibility() == View.GONE);
        SongtreeUrl.SetApiString(api);
    }

    @Test
    public void aProfileShowsTheMembersSongsPhotosAndRepostsAndCanBeFollowed() {
        // A song of the second user that the first user reposts, so it shows on the first user's
        // Reposts tab and not among that user's songs.
        int night = server.AddSong(ben, "Night Drive", "Electronic", "Synth", 0);
        SongtreeTestServer.Call(l -> SongtreeApi.PostRepost(night, 1, server.TokenOf(ann), l));
        SongDetailView detail = OpenSong(ben, riff);
        // Tapping the artist opens the owner's profile.
        Click(detail, R.id.artist);
        Await(() -> Shown() instanceof UserProfileView && Text(Shown(), R.id.user_name).equals("Ann"));
        UserProfileView profile = (UserProfileView) Shown();
        assertEquals(Page.UserProfile, profile.getTag());
        Await(() -> ListTexts(profile.GetListView()).contains("Morning Riff"));

        Click(profile, R.id.follow_button);
        // Following is confirmed through the followers list, which loads apart from the profile.
        Await(() -> profile.GetFollowers().GetResults().size() == 1);
        assertEquals("Ben", profile.GetFollowers().GetResults().get(0).name);
        assertTrue(profile.GetUserInfo().following);
        Click(profile, R.id.user_followers_list);
        assertEquals(Page.ResultsList, Shown().getTag());
        assertTrue(Texts(Shown()).toString(), Texts(Shown()).contains("Ann's followers"));
        activity.onBackPressed();
        // Back returns to the very same profile view object.
        assertTrue(profile == Shown());
        Click(profile, R.id.user_avatar);
        // Tapping the avatar shows it enlarged in a BigAvatarPopup dialog.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof BigAvatarPopup);

        ClickText(profile.tabs, "Photos");
        Await(() -> Texts(profile.photosList).contains("No photos yet"));
        // On the Photos tab the song list is hidden.
        assertEquals(View.GONE, profile.GetListView().getVisibility());
        ClickText(profile.tabs, "Reposts");
        Await(() -> ListTexts(profile.GetListView()).contains("Night Drive"));
        // The Reposts tab lists the reposted song and not the user's own.
        assertFalse(ListTexts(profile.GetListView()).contains("Morning Riff"));
    }

    @Test
    public void theOwnProfileEditsItsNameDescriptionAndWebsite() {
        // The second user follows the first beforehand, so the own profile has one follower.
        SongtreeTestServer.Call(l -> SongtreeApi.SetFollowUser(ann, true, server.TokenOf(ben), l));
        UserProfileView profile = MyProfile(ann);
        assertEquals("Ann", Text(profile, R.id.user_name));
        Await(() -> profile.GetFollowers().GetResults().size() == 1); // the own profile is user 0 to the view
        // Each row names the field to edit and the new value; "Ben" comes first because that name
        // is already taken.
        String[][] edits = {{"user_name", "Ben"}, {"user_name", "Annie"}, {"user_description", "I play guitar"}, {"user_website", "http://annie.example"}};
        for (String[] edit : edits) {
            // Maps a row's field name to its view id; any name other than user_name or
            // user_description is the website.
            int id = edit[0].equals("user_name") ? R.id.user_name : edit[0].equals("user_description") ? R.id.user_description : R.id.user_website;
            Click(profile, id);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) shadowOf(dialog).getView()).setText(edit[1]);
            // Kept to detect the refetch by identity, as Refetched does.
            UserInfo before = profile.GetUserInfo();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            if (edit[1].equals("Ben")) {
                // a name in use is refused
                Await(() -> "Name already in use, please try another!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
                assertEquals("Ann", Text(profile, R.id.user_name));
                // A refused edit sets no new user info, so the refetch wait below is skipped.
                continue;
            }
            Await(() -> profile.GetUserInfo() != before);
            assertEquals(edit[1], Text(profile, id));
        }
    }

    @Test
    public void photosAreAddedMadeMainPickedForASongAndDeleted() throws Exception {
        SongtreeApi.SetUserToken(server.TokenOf(ann));
        // Writes the embedded base64 bytes as photo.png in the cache dir, to be uploaded as the
        // owner's photo before the profile opens.
        java.io.File png = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        java.nio.file.Files.write(png.toPath(), android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        SongtreeTestServer.Call(l -> SongtreeApi.UploadAvatar(png.getPath(), false, "", l));
        UserProfileView profile = MyProfile(ann);

        ClickText(profile.tabs, "Photos");
        // The photo grid sits inside child 2 of the photos list.
        ViewGroup grid = (ViewGroup) ((ViewGroup) profile.photosList.getChildAt(2)).getChildAt(0);
        Await(() -> grid.getChildCount() == 1);
        // Each photo view is tagged with the photo's id.
        int photo = (Integer) grid.getChildAt(0).getTag();
        ClickText(profile.photosList, "Add photo");
        // Add photo starts a chooser that wraps an ACTION_PICK intent.
        Intent pick = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        grid.getChildAt(0).performClick();
        // Menu item 0 of the photo makes it the main picture, after which the avatar URL ends with
        // the photo id and file name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Await(() -> profile.GetUserInfo().avatar.endsWith("/" + photo + "/photo.png"));

        // the song's picture, from the song row of the own songs
        ClickText(profile.tabs, "Songs");
        Await(() -> ListTexts(profile.GetListView()).contains("Morning Riff"));
        SongListItem row = null;
        // Keeps the last SongListItem among the list's rows; the owner has only the one song here.
        for (int i = 0; i < profile.GetListView().getChildCount(); i++)
            if (profile.GetListView().getChildAt(i) instanceof SongListItem)
                row = (SongListItem) profile.GetListView().getChildAt(i);
        SongListItem song = row;
        // The overlay on the song's picture opens the PickUserPhoto fragment under the "pick_song"
        // tag.
        Click(song, R.id.si_avatar_overlay);
        Await(() -> content.getFragmentManager().findFragmentByTag("pick_song") != null);
        PickUserPhoto picker = (PickUserPhoto) content.getFragmentManager().findFragmentByTag("pick_song");
        // Photos in the picker are also found by their id tags.
        Await(() -> picker.getView().findViewWithTag(photo) != null);
        picker.getView().findViewWithTag(photo).performClick();
        Await(() -> song.GetSongInfo().imageid == photo);

        ClickText(profile.tabs, "Photos");
        Await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        // Menu item 1 deletes the photo, which leaves the empty-grid message.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Await(() -> Texts(profile.photosList).contains("No photos yet"));
    }
}
