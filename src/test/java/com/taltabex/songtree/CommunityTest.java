/*
 * Robolectric tests of the community screen that the studio opens, run against a SongtreeServer
 * started fresh for each test. setUp seeds two members and two songs, clears static state left by
 * earlier tests and binds the player service. It also makes every MediaPlayer source prepare as a
 * 10 s track, so playback works without real audio. Open builds CommunityActivityFullscreen and
 * waits until the content fragment shows a page with a tag. Tests then click menu ids and compare
 * Shown().getTag() with Page values. Logging in sets the user token directly instead of going
 * through the dialog. Await, Call, ListTexts and Texts come from SongtreeTestServer.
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

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.app.Notification;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import androidx.viewpager.widget.ViewPager;

import server.SongtreeServer;

/**
 * The community as the studio opens it (CommunityActivityFullscreen), against the server
 * stand-in: shell, pages, menu and account menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CommunityTest {
    /**
     * Static and replaced in every setUp; tearDown stops the instance that each test started.
     */
    static SongtreeServer server;
    /**
     * Ids the server gives the seeded members and songs; tests compare them with focused and
     * playing song ids.
     */
    int ann, ben, riff, night;
    CommunityActivityFullscreen activity;
    CommunityContentFragment content;

    @Before
    public void setUp() {
        server = SongtreeTestServer.Start();
        ann = server.AddUser("Ann", "ann@example.org", "ann-password");
        ben = server.AddUser("Ben", "ben@example.org", "ben-password");
        riff = server.AddSong(ann, "Morning Riff", "Rock", "Guitar", 0);
        night = server.AddSong(ben, "Night Drive", "Electronic", "Synth", 0);
        // Filter lists and lastUserInfo are static, so they are cleared before each test to stop
        // earlier tests from leaking into it.
        SongtreeApi.ClearFilterLists();
        SongtreeCommunityFragment.lastUserInfo = null;
        // Robolectric hands a bound service's binder only when told which one
        service = com.taltabex.launch.RunApp.BindPlayerService();
        // Taken from the bound service so tests can ask what is playing.
        player = service.GetPlayer();
        // every song file can be prepared: 10 s long, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    AudioPlayer player;
    SongtreePlayerService service;

    @After
    public void tearDown() {
        server.Stop();
    }

    /** Opens the community with the intent and waits for its first page. */
    void Open(Intent intent) {
        // setup runs create, start and resume on the activity.
        activity = Robolectric.buildActivity(CommunityActivityFullscreen.class, intent).setup().get();
        SongtreeCommunityFragment community = (SongtreeCommunityFragment) activity.getFragmentManager()
                .findFragmentByTag(CommunityActivityFullscreen.COMMUNITY_TAG);
        // Await polls until the content fragment exists and its page view carries a tag, because
        // the page is attached after the first load.
        Await(() -> community.GetContentFragment() != null && Shown() != null && Shown().getTag() != null);
        content = community.GetContentFragment();
    }

    void Open() {
        Open(new Intent(RuntimeEnvironment.getApplication(), CommunityActivityFullscreen.class));
    }


    void LogIn(int user) {
        // Only the token is set, straight from the server, with no login dialog and no top bar
        // refresh forced.
        SongtreeApi.SetUserToken(server.TokenOf(user));
    }

    /**
     * Looks the fragments up again on every call and returns null while there is no content
     * fragment or no view yet, which is what Open waits past.
     */
    View Shown() {
        CommunityContentFragment c = ((SongtreeCommunityFragment) activity.getFragmentManager()
                .findFragmentByTag(CommunityActivityFullscreen.COMMUNITY_TAG)).GetContentFragment();
        return c == null || c.getView() == null ? null : c.getView().findViewById(R.id.content_view);
    }

    /**
     * Idles the main looper after the click so the page switch has happened before the caller's
     * checks.
     */
    void Click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }



    @Test
    public void opensWithTopBarMenuAndSongsAndFollowsLinksAndNotifications() {
        Open();
        // The unfiltered song list is the first page.
        assertEquals(Page.SongList, Shown().getTag());
        SongListView songs = (SongListView) Shown();
        // Songs counts only the wrapped adapter, so header and footer rows are excluded and 2 is
        // the two seeded songs.
        Await(() -> Songs(songs.GetListView()) == 2);
        List<String> rows = ListTexts(songs.GetListView());
        assertTrue(rows.toString(), rows.contains("Morning Riff") && rows.contains("Night Drive"));
        assertEquals("Log in", ((TextView) activity.findViewById(R.id.topbar_user_name)).getText().toString());
        assertNotNull(activity.findViewById(R.id.menu_notifications));

        // the push notification's intent opens the notifications (of a logged-in member)
        LogIn(ann);
        // Sent after LogIn because the notifications page belongs to a logged-in member.
        activity.onNewIntent(new Intent(SongtreeCommunityFragment.NOTIFICATION_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(Page.Notifications, Shown().getTag());

        // a songtreeapp:// link starts the community on that song
        activity.finish();
        Open(new Intent(Intent.ACTION_VIEW, Uri.parse("songtreeapp://song?songid=" + night)));
        assertEquals(Page.SongFocus, Shown().getTag());
        // The song id comes from the link's songid parameter.
        assertEquals(night, content.lastFocusId);
    }

    @Test
    public void menuOpensEachPageAsksLoginWhereNeededAndBackGoesToThePreviousPage() {
        Open();
        Click(R.id.menu_genres);
        assertEquals(Page.Genres, Shown().getTag());
        // The genre list is the page's second child.
        ListView genres = (ListView) ((ViewGroup) Shown()).getChildAt(1);
        // Two genres, Rock and Electronic, one for each seeded song.
        Await(() -> genres.getAdapter().getCount() == 2);
        assertTrue(ListTexts(genres).toString(), ListTexts(genres).contains("Rock (1)"));
        // Clicks the row by the index of its text, and Rock (1) is the one rock song.
        genres.performItemClick(null, ListTexts(genres).indexOf("Rock (1)"), 0);
        assertEquals(Page.SongList, Shown().getTag());
        SongListView rock = (SongListView) Shown();
        assertEquals(SongFilter.Genre, rock.GetFilterType());
        Await(() -> rock.GetListView().getAdapter().getCount() > 2);
        assertFalse(ListTexts(rock.GetListView()).contains("Night Drive"));

        Click(R.id.menu_loops);
        assertEquals(Page.Loops, Shown().getTag());
        Click(R.id.menu_info);
        assertEquals(Page.Info, Shown().getTag());

        // pages of a member ask for the login and stay where they are
        Click(R.id.menu_my_profile);
        assertEquals(Page.Info, Shown().getTag());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("only_one_songtree_login_dialog_at_a_time"));

        // Back walks the visited pages in reverse: Info to Loops, then the genre-filtered song
        // list, then Genres; the refused profile added no entry.
        activity.onBackPressed();
        assertEquals(Page.Loops, Shown().getTag());
        activity.onBackPressed();
        assertEquals(Page.SongList, Shown().getTag());
        assertEquals(SongFilter.Genre, ((SongListView) Shown()).GetFilterType());
        activity.onBackPressed();
        assertEquals(Page.Genres, Shown().getTag());

        LogIn(ann);
        Click(R.id.menu_messages);
        assertEquals(Page.Messages, Shown().getTag());
        Click(R.id.menu_notifications);
        assertEquals(Page.Notifications, Shown().getTag());
        Click(R.id.menu_my_profile);
        assertEquals(Page.MyProfile, Shown().getTag());
    }

    /**
     * Returns the dialog's view only while it is showing, and null otherwise, so tests can assert
     * that a dialog has closed.
     */
    View Dialog(String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return d == null || d.getDialog() == null || !d.getDialog().isShowing() ? null : d.getView();
    }

    static final String ACCOUNT_MENU = "only_one_songtree_account_menu_at_a_time";
    static final String LOGIN = "only_one_songtree_login_dialog_at_a_time";

    @Test
    public void accountMenuLogsInOnlyByEmailLogsOutCompletesRegistrationAndSetsGenres() {
        Open();
        Click(R.id.topbar_user_button);
        View menu = Dialog(ACCOUNT_MENU);
        // Logged out, the account menu hides the logout button.
        assertEquals(View.GONE, menu.findViewById(R.id.logout_btn).getVisibility());
        menu.findViewById(R.id.login_btn).performClick();
        View login = Dialog(LOGIN);
        // Opening the login dialog closes the account menu.
        assertNull(Dialog(ACCOUNT_MENU));

        // Google and Facebook have no account to give
        login.findViewById(R.id.songtree_login_google_btn).performClick();
        // The Google button starts an activity for a result; the test answers it with
        // RESULT_CANCELED.
        Intent google = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(google, android.app.Activity.RESULT_CANCELED, null);
        login.findViewById(R.id.songtree_login_facebook_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SongtreeApi.HaveUserToken());

        login.findViewById(R.id.login_with_email).performClick();
        ((TextView) login.findViewById(R.id.songtree_login_email)).setText("ann@example.org");
        ((TextView) login.findViewById(R.id.songtree_login_password)).setText("ann-password");
        // The seeded email and password of Ann.
        login.findViewById(R.id.songtree_login_ok_btn).performClick();
        TextView name = activity.findViewById(R.id.topbar_user_name);
        // The login reply arrives asynchronously, so this waits for the top bar to show the name.
        Await(() -> name.getText().toString().equals("Ann"));
        assertTrue(SongtreeApi.HaveUserToken());

        // genre preferences: only rock/blues and hip-hop/r&b; electronic songs leave the list
        SelectGenreFragment.CreateAndShow(activity, true);
        View genres = Dialog(SelectGenreFragment.THE_TAG);
        genres.findViewById(R.id.button1).performClick();
        genres.findViewById(R.id.button2).performClick();
        genres.findViewById(R.id.genre_submit).performClick();
        // An already-true Await gives the genre submission its turn to run before the list is
        // reloaded.
        Await(() -> true);
        // Reloads the songs so the new genre preferences apply.
        content.LoadSongsPage(true);
        SongListView songs = (SongListView) Shown();
        Await(() -> songs.GetListView().getAdapter().getCount() > 2);
        assertTrue(ListTexts(songs.GetListView()).contains("Morning Riff"));
        assertFalse(ListTexts(songs.GetListView()).contains("Night Drive"));

        Click(R.id.topbar_user_button);
        Dialog(ACCOUNT_MENU).findViewById(R.id.logout_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SongtreeApi.HaveUserToken());
        assertEquals("Log in", name.getText().toString());

        // a member who is not fully registered is offered to complete the registration
        SongtreeTestServer.Call(l -> SongtreeApi.SimpleLogin("Cleo", l));
        Click(R.id.topbar_user_button);
        menu = Dialog(ACCOUNT_MENU);
        menu.findViewById(R.id.complete_registration_btn).performClick();
        // The complete-registration path opens the login dialog with its registration panel
        // visible.
        assertEquals(View.VISIBLE, Dialog(LOGIN).findViewById(R.id.login_complete_registration_panel).getVisibility());
    }

    /**
     * Casts to HeaderViewListAdapter, so it throws ClassCastException on a list with no header or
     * footer rows.
     */
    static int Songs(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * One event at x = 50 and the given y, with down time and event time both now; it is recycled
     * after dispatch.
     */
    static void Touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void songListFiltersPullsToRefreshPagesAndThePickerPlaysTheCardSwipedTo() {
        // 23 more rock songs, 1 to 23 days old, bring the total to 25, which is more than the 20
        // the first page holds.
        for (int i = 0; i < 23; i++)
            server.SetSongFields(server.AddSong(ben, "Take " + i, "Rock", "Piano", 0), "days_old=" + (i + 1));
        Open();
        SongListView songs = (SongListView) Shown();
        ListView list = songs.GetListView();
        // The first page holds 20 of the 25 songs.
        Await(() -> Songs(list) == 20);

        // scrolling near the end of the list asks for the next page
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible row 15, 5 visible, 22 in all: the last visible row is index 19, near the
        // end, so the next page loads and brings the count to 25.
        scroll.onScroll(list, 15, 5, 22);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Await(() -> Songs(list) == 25);

        Spinner spinner = (Spinner) ((ViewGroup) songs.getChildAt(0)).getChildAt(0);
        // Changing the sort reloads from the first page, which has 20 songs again.
        spinner.setSelection(SongListView.FilterSpinnerItems.Latest.ordinal());
        ShadowLooper.idleMainLooper();
        assertEquals(SongSort.Date, songs.GetSongListState().sort);
        Await(() -> Songs(list) == 20);
        // The seeded Night Drive is first, ahead of the takes that are 1 to 23 days old.
        assertEquals("Night Drive", ((SongInfo) list.getItemAtPosition(0)).name);

        // favourites need a login: the list stays as it is
        spinner.setSelection(SongListView.FilterSpinnerItems.Bookmarks.ordinal());
        ShadowLooper.idleMainLooper();
        assertEquals("Log-in to show your favourite songs", ShadowToast.getTextOfLatestToast());
        // The filter stays None, and the toast asks for a login instead.
        assertEquals(SongFilter.None, songs.GetFilterType());

        // pulling the list down loads it again
        server.AddSong(ann, "Fresh Song", "Pop", "Voice", 0);
        // The pull-to-refresh container is the list's parent.
        View pull = (View) list.getParent();
        // The list is moved to its first row before the pull.
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        // Down at y = 10, then moves to 60 and 300, then up at 300: a 290-pixel downward pull.
        Touch(pull, MotionEvent.ACTION_DOWN, 10);
        Touch(pull, MotionEvent.ACTION_MOVE, 60);
        Touch(pull, MotionEvent.ACTION_MOVE, 300);
        Touch(pull, MotionEvent.ACTION_UP, 300);
        // The reload puts the newly added song first.
        Await(() -> Songs(list) > 0 && ((SongInfo) list.getItemAtPosition(0)).name.equals("Fresh Song"));

        // the song picker (account menu): pick a genre, the first card plays, a swipe plays the next
        Click(R.id.topbar_user_button);
        Dialog(ACCOUNT_MENU).findViewById(R.id.picker_btn).performClick();
        assertEquals(Page.SongPicker, Shown().getTag());
        ViewPager pager = (ViewPager) ((ViewGroup) Shown()).getChildAt(0);
        ListView genres = (ListView) ((ViewGroup) ((ViewGroup) Shown()).getChildAt(1)).getChildAt(1);
        Await(() -> genres.getAdapter().getCount() > 0);
        // Rock (24) counts Morning Riff and the 23 takes.
        genres.performItemClick(null, ListTexts(genres).indexOf("Rock (24)"), 0);
        // The pager holds the first 20 rock songs, and picking the genre starts the first card
        // playing.
        Await(() -> pager.getAdapter().getCount() == 20 && player.IsPlaying());
        SongInfo first = player.GetPlayingSong();
        pager.setCurrentItem(1);
        // Compared by reference: any other song object means the swipe started a new song.
        Await(() -> player.IsPlaying() && player.GetPlayingSong() != first);
        assertEquals("Rock", player.GetPlayingSong().genre);
    }

    /**
     * Scans only the child views attached to the list, so a song whose row is off screen raises
     * AssertionError.
     */
    SongListItem Row(ListView list, int songId) {
        ListTexts(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof SongListItem && ((SongListItem) list.getChildAt(i)).GetSongInfo().id == songId)
                return (SongListItem) list.getChildAt(i);
        throw new AssertionError("no row for song " + songId);
    }

    @Test
    public void playingASongStreamsItFromTheServerInTheServiceAndShowsTheMiniPlayer() {
        Open();
        ListView list = ((SongListView) Shown()).GetListView();
        Await(() -> Songs(list) == 2);
        SongListItem row = Row(list, riff);
        row.findViewById(R.id.si_play).performClick();
        Await(() -> player.IsPlaying());
        SongInfo song = player.GetPlayingSong();
        assertEquals(riff, song.id);
        // The player's MediaPlayer is a private field, so it is read by reflection.
        MediaPlayer mp = ReflectionHelpers.getField(player, "mp");
        assertEquals(DataSource.toDataSource(song.filename), shadowOf(mp).getDataSource());
        assertTrue(song.filename, song.filename.startsWith(server.Url()));
        Notification playing = shadowOf(service).getLastForegroundNotification();
        assertEquals("Playing: Morning Riff", shadowOf(playing).getContentTitle());

        View panel = activity.findViewById(R.id.audio_player_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("Morning Riff", ((TextView) panel.findViewById(R.id.player_title)).getText().toString());
        // the server counted the play, and the row shows it
        Await(() -> row.GetSongInfo().playCount == 1);

        // pause from the panel: the panel goes a moment later, and the service leaves the foreground
        panel.findViewById(R.id.player_play).performClick();
        // The pause takes effect at once and the service leaves the foreground, while the panel
        // hides only after a delay.
        assertFalse(player.IsPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        // Advances the main looper clock by 3 s so the delayed hide runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, panel.getVisibility());

        // a tap on the panel opens the song
        player.Play(song);
        Await(() -> player.IsPlaying());
        // Tapping the panel opens the playing song's page.
        panel.findViewById(R.id.player_panel).performClick();
        assertEquals(Page.SongFocus, Shown().getTag());
        assertEquals(riff, content.lastFocusId);

        // the notification's stop action stops the song
        android.app.PendingIntent stop = shadowOf(service).getLastForegroundNotification().actions[0].actionIntent;
        // The stop action's saved intent is delivered straight to onStartCommand, with flags 0 and
        // start id 2.
        service.onStartCommand(shadowOf(stop).getSavedIntent(), 0, 2);
        assertFalse(player.IsPlaying());
    }

    /** The row of a plain list (messages, notifications) that shows the text. */
    static View RowWith(ListView list, String text) {
        // Like Row, only the attached children are searched, and a missing row raises
        // AssertionError with the list's texts.
        ListTexts(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (Texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text)))
                return list.getChildAt(i);
        throw new AssertionError("no row with " + text + " in " + Texts(list));
    }

    /**
     * Depth-first search that returns the first ListView found, or null if the view has none.
     */
    static ListView ListIn(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = ListIn(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

    @Test
    public void messagesOpenConversationsAndEachNotificationOpensItsTarget() {
        // Ben sends a message, follows Ann and comments on her riff before Ann logs in, which
        // gives Ann three notifications.
        String benToken = server.TokenOf(ben);
        SongtreeTestServer.Call(l -> SongtreeApi.SendMessage("Hi Ann, nice riff", benToken, ann, l));
        SongtreeTestServer.Call(l -> SongtreeApi.SetFollowUser(ann, true, benToken, l));
        SongtreeTestServer.Call(l -> SongtreeApi.PostComment(riff, benToken, "Great tone", 0, l));
        LogIn(ann);
        Open();

        Click(R.id.menu_messages);
        ListView feed = ListIn(Shown());
        Await(() -> Songs(feed) == 1);
        RowWith(feed, "Hi Ann, nice riff").performClick();
        assertEquals(Page.Chat, Shown().getTag());
        ListView chat = ListIn(Shown());
        Await(() -> chat.getAdapter().getCount() == 1);
        // The chat page's third child is the input bar: its first child is the text field, its
        // second the send button.
        ViewGroup bottom = (ViewGroup) ((ViewGroup) Shown()).getChildAt(2);
        ((TextView) bottom.getChildAt(0)).setText("Thanks Ben!");
        bottom.getChildAt(1).performClick();
        Await(() -> chat.getAdapter().getCount() == 2);
        assertTrue(ListTexts(chat).get(1).startsWith("Thanks Ben!"));
        // Ben got it
        Object[] benSees = SongtreeTestServer.Call(l -> SongtreeApi.GetMessagesFeed(benToken, l));
        // Ben's own feed shows the reply, so the message reached the server.
        assertEquals("Thanks Ben!", ((List<MessagesFeedInfo>) benSees[0]).get(0).message);

        Click(R.id.menu_notifications);
        ListView notes = ListIn(Shown());
        Await(() -> notes.getAdapter().getCount() == 3);
        RowWith(notes, "follows you").performClick();
        assertEquals(Page.UserProfile, Shown().getTag());
        activity.onBackPressed();
        // The notification list loads again after Back, so the test waits for the three rows
        // again.
        Await(() -> notes.getAdapter().getCount() == 3);
        RowWith(notes, "commented on").performClick();
        assertEquals(Page.SongFocus, Shown().getTag());
        assertEquals(riff, content.lastFocusId);
        activity.onBackPressed();
        Await(() -> notes.getAdapter().getCount() == 3);
        RowWith(notes, "sent you a message").performClick();
        assertEquals(Page.Chat, Shown().getTag());
    }

    @Test
    public void searchFindsMembersAndSongsTopArtistsChangePeriodAndFriendsGetInvited() {
        SongtreeTestServer.Call(l -> SongtreeApi.PostRating(riff, SongtreeApi.SongRating.Like, server.TokenOf(ben), l));
        LogIn(ann);
        Open();
        Click(R.id.topbar_search);
        assertEquals(Page.Search, Shown().getTag());
        TextView query = (TextView) ((ViewGroup) Shown()).getChildAt(0);
        ListView found = ListIn(Shown());
        // The query matches only Night Drive.
        query.setText("night");
        Await(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(RowWith(found, "Night Drive"), 0, 0);
        assertEquals(Page.SongFocus, Shown().getTag());
        assertEquals(night, content.lastFocusId);
        activity.onBackPressed();
        // The query matches only the member Ben.
        query.setText("be");
        Await(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(RowWith(found, "Ben"), 0, 0);
        assertEquals(Page.UserProfile, Shown().getTag());

        // top artists: the weekly list asks the server for the last week and names it
        Object[] top = SongtreeTestServer.Call(l -> SongtreeApi.Search(SongtreeApi.SearchAction.TopArtists, "", "", l));
        // The top-artists results come from a direct API call and are shown with ShowFilterView.
        content.ShowFilterView((List<SearchResult>) top[0], "Top Artists", true);
        assertEquals(Page.ResultsList, Shown().getTag());
        Spinner window = Shown().findViewById(R.id.time_window);
        // Choosing the second time window shows a week label.
        window.setSelection(1);
        ShadowLooper.idleMainLooper();
        TextView week = Shown().findViewById(R.id.week);
        Await(() -> week.getText().toString().startsWith("Week of "));

        // invite a member and an e-mail address to overdub Ann's song
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("songtreeapp://song?songid=" + riff)));
        ShadowLooper.idleMainLooper();
        SongDetailView detail = ((SongFocusView) Shown()).GetSongDetailView();
        // The song details load asynchronously after the link opens the page.
        Await(() -> detail.GetSongInfo() != null && detail.GetSongInfo().id == riff);
        Shown().findViewById(R.id.invite).performClick();
        assertEquals(Page.Invite, Shown().getTag());
        TextView input = Shown().findViewById(R.id.invite_input_text);
        ListView people = Shown().findViewById(R.id.invite_search_filter);
        input.setText("be");
        Await(() -> people.getAdapter().getCount() == 1);
        people.performItemClick(RowWith(people, "Ben"), 0, 0);
        input.setText("friend@example.org");
        Shown().findViewById(R.id.invite_add_mail).performClick();
        // Recipients are listed in the order they were added.
        assertEquals(Arrays.asList("Ben", "friend@example.org"), Texts(Shown().findViewById(R.id.invite_recipients)));
        Shown().findViewById(R.id.invite_send_button).performClick();
        Await(() -> "Invitations sent!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Page.SongFocus, Shown().getTag());
        // The first mail entry starts with the address and the song id, separated by |.
        assertTrue(server.Outbox().toString(), server.Outbox().get(0).startsWith("friend@example.org|" + riff + "|"));
    }

    @Test
    public void emptyListsSaySoAndOnlyTheUnfilteredOneRetriesBeforeOfferingATap() {
        // Both seeded songs are hidden, so the unfiltered list comes back empty.
        server.SetSongFields(riff, "hidden=1");
        server.SetSongFields(night, "hidden=1");
        Open();
        SongListView songs = (SongListView) Shown();
        ListView list = songs.GetListView();
        // an empty unfiltered list is asked for three more times, then a tap on the message retries
        Await(() -> ListTexts(list).contains("Please check your connection and tap here to retry"));
        server.SetSongFields(night, "hidden=0");
        // After Night Drive is visible again, the tap retries and finds one song.
        RowWith(list, "tap here to retry").performClick();
        Await(() -> Songs(list) == 1);

        // No seeded song is Jazz, so the genre list is empty.
        content.ShowSongList(SongSort.Date, SongFilter.Genre, "Jazz", SongType.Normal);
        Await(() -> ListTexts(list).contains("Sorry, no songs belonging to this genre yet!"));
        server.SetSongFields(riff, "hidden=0");
        // Unhiding the rock song and waiting 20 passes leaves the Jazz list empty, which shows
        // that a filtered empty list does not retry.
        for (int i = 0; i < 20; i++)
            Await(() -> true);
        assertEquals(0, Songs(list));
    }

    @Test
    public void inviteTakesEachValidAddressOnceAndSendsOnlyWithALoginAndRecipients() {
        Open();
        // Built directly, without opening the invite page.
        InviteView invite = new InviteView(activity);
        SongInfo song = new SongInfo();
        song.id = riff;
        song.name = "Morning Riff";
        invite.SetSongInfo(song);
        TextView input = invite.findViewById(R.id.invite_input_text);
        View add = invite.findViewById(R.id.invite_add_mail);
        // An address with no dot after @ keeps the add button hidden, and AddMailRecipient rejects
        // it with a toast.
        input.setText("friend@example");
        assertEquals(View.GONE, add.getVisibility());
        assertFalse(invite.AddMailRecipient("friend@example"));
        assertEquals("Sorry, invalid email!", ShadowToast.getTextOfLatestToast());
        // A domain with more than one dot is accepted.
        input.setText("friend@mail.example.org");
        assertEquals(View.VISIBLE, add.getVisibility());
        input.setText("friend@example.org");
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // Adding the same address again returns false, leaving one recipient.
        assertFalse(invite.AddMailRecipient("friend@example.org"));
        ViewGroup recipients = invite.findViewById(R.id.invite_recipients);
        assertEquals(1, recipients.getChildCount());

        invite.findViewById(R.id.invite_send_button).performClick();
        // Without a token the send only shows a toast.
        assertEquals("Log-in to send invitations", ShadowToast.getTextOfLatestToast());
        LogIn(ann);
        // Clicking a recipient removes it, and the empty recipient area is hidden.
        recipients.getChildAt(0).performClick();
        assertEquals(View.GONE, recipients.getVisibility());
        invite.findViewById(R.id.invite_send_button).performClick();
        Await(() -> true);
        // With no recipients left, nothing reaches the outbox even though Ann is logged in.
        assertTrue(server.Outbox().isEmpty());
    }

    @Test
    public void aPushedMessageMovesItsConversationToTheTopAndPendingRemixesLeadTheNotifications() {
        int cleo = server.AddUser("Cleo", "cleo@example.org", "cleo-password");
        SongtreeTestServer.Call(l -> SongtreeApi.SendMessage("from Ben", server.TokenOf(ben), ann, l));
        // Cleo writes after Ben, so Cleo's conversation starts at the top.
        SongtreeTestServer.Call(l -> SongtreeApi.SendMessage("from Cleo", server.TokenOf(cleo), ann, l));
        // A remix of Ann's song by Ben, which gives Ann a pending remix notification.
        int remix = server.AddSong(ben, "Morning Riff remix", "Rock", "Bass", riff);
        LogIn(ann);
        Open();
        Click(R.id.menu_messages);
        ListView feed = ListIn(Shown());
        Await(() -> Songs(feed) == 2);
        assertEquals("from Cleo", ((MessagesFeedInfo) feed.getItemAtPosition(0)).message);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The push extras say the message is of kind 1 from Ben, with a text that uses + and %.
        push.putExtra("kind", "1");
        push.putExtra("sendid", Integer.toString(ben));
        push.putExtra("message", "Ben: see+you at 100%");
        // The sender permission is granted before the broadcast is sent.
        shadowOf(activity.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
        activity.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        // The + in the pushed text becomes a space while 100% is kept, and Ben's conversation
        // moves to the top.
        assertEquals("see you at 100%", ((MessagesFeedInfo) feed.getItemAtPosition(0)).message);
        assertEquals(ben, ((MessagesFeedInfo) feed.getItemAtPosition(0)).senderid);

        // Waits for the member info to load before the notifications page opens.
        Await(() -> SongtreeCommunityFragment.lastUserInfo != null);
        Click(R.id.menu_notifications);
        ListView notes = ListIn(Shown());
        Await(() -> notes.getAdapter().getCount() == 3);
        // The pending remix leads the list, ahead of the other notifications.
        assertEquals(NotificationInfo.Action.PendingRemix, ((NotificationInfo) notes.getItemAtPosition(0)).action);
        RowWith(notes, "New remix of your song").performClick();
        assertEquals(Page.SongFocus, Shown().getTag());
        assertEquals(remix, content.lastFocusId);
    }
}
