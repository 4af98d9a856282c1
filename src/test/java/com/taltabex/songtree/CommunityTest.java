package com.taltabex.songtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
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

import androidx.viewpager.widget.ViewPager;

import server.SongtreeServer;

/**
 * The community as the studio opens it (CommunityActivityFullscreen), against the server
 * stand-in: shell, pages, menu and account menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CommunityTest {
    static SongtreeServer server;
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
        SongtreeApi.ClearFilterLists();
        SongtreeCommunityFragment.lastUserInfo = null;
        // Robolectric hands a bound service's binder only when told which one
        Application app = RuntimeEnvironment.getApplication();
        SongtreePlayerService service = Robolectric.setupService(SongtreePlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SongtreePlayerService.class), service.onBind(null));
        player = service.GetPlayer();
        // every song file can be prepared: 10 s long, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    AudioPlayer player;

    @After
    public void tearDown() {
        server.Stop();
    }

    /** Opens the community with the intent and waits for its first page. */
    void Open(Intent intent) {
        activity = Robolectric.buildActivity(CommunityActivityFullscreen.class, intent).setup().get();
        SongtreeCommunityFragment community = (SongtreeCommunityFragment) activity.getFragmentManager()
                .findFragmentByTag(CommunityActivityFullscreen.COMMUNITY_TAG);
        SongtreeTestServer.Await(() -> community.GetContentFragment() != null && Shown() != null && Shown().getTag() != null);
        content = community.GetContentFragment();
    }

    void Open() {
        Open(new Intent(RuntimeEnvironment.getApplication(), CommunityActivityFullscreen.class));
    }

    void LogIn(int user) {
        SongtreeApi.SetUserToken(server.TokenOf(user));
    }

    View Shown() {
        CommunityContentFragment c = ((SongtreeCommunityFragment) activity.getFragmentManager()
                .findFragmentByTag(CommunityActivityFullscreen.COMMUNITY_TAG)).GetContentFragment();
        return c == null || c.getView() == null ? null : c.getView().findViewById(R.id.content_view);
    }

    void Click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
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

    /** Lays out the list so its rows exist, then gives the texts shown. */
    static List<String> ListTexts(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        return Texts(list);
    }

    @Test
    public void opensWithTopBarMenuAndSongsAndFollowsLinksAndNotifications() {
        Open();
        assertEquals(Page.SongList, Shown().getTag());
        SongListView songs = (SongListView) Shown();
        SongtreeTestServer.Await(() -> songs.GetListView().getAdapter().getCount() > 2);
        List<String> rows = ListTexts(songs.GetListView());
        assertTrue(rows.toString(), rows.contains("Morning Riff") && rows.contains("Night Drive"));
        assertEquals("Log in", ((TextView) activity.findViewById(R.id.topbar_user_name)).getText().toString());
        assertNotNull(activity.findViewById(R.id.menu_notifications));

        // a songtreeapp:// link opens that song
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("songtreeapp://song?songid=" + night));
        activity.onNewIntent(link);
        ShadowLooper.idleMainLooper();
        assertEquals(Page.SongFocus, Shown().getTag());
        assertEquals(night, content.lastFocusId);

        // the push notification's intent opens the notifications (of a logged-in member)
        LogIn(ann);
        activity.onNewIntent(new Intent(SongtreeCommunityFragment.NOTIFICATION_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(Page.Notifications, Shown().getTag());
    }

    @Test
    public void menuOpensEachPageAsksLoginWhereNeededAndBackGoesToThePreviousPage() {
        Open();
        Click(R.id.menu_genres);
        assertEquals(Page.Genres, Shown().getTag());
        ListView genres = (ListView) ((ViewGroup) Shown()).getChildAt(1);
        SongtreeTestServer.Await(() -> genres.getAdapter().getCount() == 2);
        assertTrue(ListTexts(genres).toString(), ListTexts(genres).contains("Rock (1)"));
        genres.performItemClick(null, ListTexts(genres).indexOf("Rock (1)"), 0);
        assertEquals(Page.SongList, Shown().getTag());
        SongListView rock = (SongListView) Shown();
        assertEquals(SongFilter.Genre, rock.GetFilterType());
        SongtreeTestServer.Await(() -> rock.GetListView().getAdapter().getCount() > 2);
        assertFalse(ListTexts(rock.GetListView()).contains("Night Drive"));

        Click(R.id.menu_loops);
        assertEquals(Page.Loops, Shown().getTag());
        Click(R.id.menu_info);
        assertEquals(Page.Info, Shown().getTag());

        // pages of a member ask for the login and stay where they are
        Click(R.id.menu_my_profile);
        assertEquals(Page.Info, Shown().getTag());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("only_one_songtree_login_dialog_at_a_time"));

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
        assertEquals(View.GONE, menu.findViewById(R.id.logout_btn).getVisibility());
        menu.findViewById(R.id.login_btn).performClick();
        View login = Dialog(LOGIN);
        assertNull(Dialog(ACCOUNT_MENU));

        // Google and Facebook have no account to give
        login.findViewById(R.id.songtree_login_google_btn).performClick();
        Intent google = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(google, android.app.Activity.RESULT_CANCELED, null);
        login.findViewById(R.id.songtree_login_facebook_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SongtreeApi.HaveUserToken());

        login.findViewById(R.id.login_with_email).performClick();
        ((TextView) login.findViewById(R.id.songtree_login_email)).setText("ann@example.org");
        ((TextView) login.findViewById(R.id.songtree_login_password)).setText("ann-password");
        login.findViewById(R.id.songtree_login_ok_btn).performClick();
        TextView name = activity.findViewById(R.id.topbar_user_name);
        SongtreeTestServer.Await(() -> name.getText().toString().equals("Ann"));
        assertTrue(SongtreeApi.HaveUserToken());

        // genre preferences: only rock/blues and hip-hop/r&b; electronic songs leave the list
        SelectGenreFragment.CreateAndShow(activity, true);
        View genres = Dialog(SelectGenreFragment.THE_TAG);
        genres.findViewById(R.id.button1).performClick();
        genres.findViewById(R.id.button2).performClick();
        genres.findViewById(R.id.genre_submit).performClick();
        SongtreeTestServer.Await(() -> true);
        content.LoadSongsPage(true);
        SongListView songs = (SongListView) Shown();
        SongtreeTestServer.Await(() -> songs.GetListView().getAdapter().getCount() > 2);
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
        assertEquals(View.VISIBLE, Dialog(LOGIN).findViewById(R.id.login_complete_registration_panel).getVisibility());
    }

    static int Songs(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static void Touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void songListFiltersPullsToRefreshPagesAndThePickerPlaysTheCardSwipedTo() {
        for (int i = 0; i < 23; i++)
            server.SetSongFields(server.AddSong(ben, "Take " + i, "Rock", "Piano", 0), "days_old=" + (i + 1));
        Open();
        SongListView songs = (SongListView) Shown();
        ListView list = songs.GetListView();
        SongtreeTestServer.Await(() -> Songs(list) == 20);

        // scrolling near the end of the list asks for the next page
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        scroll.onScroll(list, 15, 5, 22);
        SongtreeTestServer.Await(() -> Songs(list) == 25);

        Spinner spinner = (Spinner) ((ViewGroup) songs.getChildAt(0)).getChildAt(0);
        spinner.setSelection(SongListView.FilterSpinnerItems.Latest.ordinal());
        ShadowLooper.idleMainLooper();
        assertEquals(SongSort.Date, songs.GetSongListState().sort);
        SongtreeTestServer.Await(() -> Songs(list) == 20);
        assertEquals("Night Drive", ((SongInfo) list.getItemAtPosition(0)).name);

        // favourites need a login: the list stays as it is
        spinner.setSelection(SongListView.FilterSpinnerItems.Bookmarks.ordinal());
        ShadowLooper.idleMainLooper();
        assertEquals("Log-in to show your favourite songs", ShadowToast.getTextOfLatestToast());
        assertEquals(SongFilter.None, songs.GetFilterType());

        // pulling the list down loads it again
        server.AddSong(ann, "Fresh Song", "Pop", "Voice", 0);
        View pull = (View) list.getParent();
        Touch(pull, MotionEvent.ACTION_DOWN, 10);
        Touch(pull, MotionEvent.ACTION_MOVE, 60);
        Touch(pull, MotionEvent.ACTION_MOVE, 300);
        Touch(pull, MotionEvent.ACTION_UP, 300);
        SongtreeTestServer.Await(() -> Songs(list) > 0 && ((SongInfo) list.getItemAtPosition(0)).name.equals("Fresh Song"));

        // the song picker (account menu): pick a genre, the first card plays, a swipe plays the next
        Click(R.id.topbar_user_button);
        Dialog(ACCOUNT_MENU).findViewById(R.id.picker_btn).performClick();
        assertEquals(Page.SongPicker, Shown().getTag());
        ViewPager pager = (ViewPager) ((ViewGroup) Shown()).getChildAt(0);
        ListView genres = (ListView) ((ViewGroup) ((ViewGroup) Shown()).getChildAt(1)).getChildAt(1);
        SongtreeTestServer.Await(() -> genres.getAdapter().getCount() > 0);
        genres.performItemClick(null, ListTexts(genres).indexOf("Rock (24)"), 0);
        SongtreeTestServer.Await(() -> pager.getAdapter().getCount() == 20 && player.IsPlaying());
        SongInfo first = player.GetPlayingSong();
        pager.setCurrentItem(1);
        SongtreeTestServer.Await(() -> player.IsPlaying() && player.GetPlayingSong() != first);
        assertEquals("Rock", player.GetPlayingSong().genre);
    }
}
