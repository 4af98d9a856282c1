/*
 * Drives the app's community client, SongtreeApi, against a local SongtreeServer that is started
 * in setUp and stopped in tearDown around each test. Each test seeds users, songs and fields
 * directly on the server, then makes client requests through Call, which runs a request with a
 * listener l and returns an array the tests index as the request's results; First takes element 0.
 * Requests act for the token stored in SongtreeApi, so LogIn or SetUserToken must run before calls
 * that pass GetUserToken(). Assertions then read the server's state back through further client
 * calls, mostly via the Info and Songs helpers.
 */
package com.taltabex.songtree;

import static com.taltabex.songtree.SongtreeTestServer.Call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.taltabex.common.nTrackSubscriptionInfo;
import com.taltabex.songtree.dummy.CoverArtistItemsList;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SongtreeServer;

/**
 * The community's web requests as the app makes them (SongtreeApi), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SongtreeApiTest {
    /**
     * Reassigned by setUp before every test; tests use it to seed data directly (AddUser, AddSong,
     * SetSongFields, SetUserFields) and to read tokens and the mail outbox.
     */
    private SongtreeServer server;
    private Application app;

    @Before
    public void setUp() {
        server = SongtreeTestServer.Start();
        // Robolectric's application supplies the Context for views and the cache directory used
        // for temp files.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs even when an assertion failed; loginErrorsKeepTheSession also stops the server
        // early, so Stop runs a second time there.
        server.Stop();
    }

    private int LogIn(String name) {
        int id = server.AddUser(name, name + "@example.org", name + "-pw");
        SongtreeApi.SetUserToken(server.TokenOf(id));
        return id;
    }

    /**
     * Unchecked cast: the type comes from the assignment, so a wrong type fails only there with
     * ClassCastException. An empty array throws, while a null first element comes back as null,
     * which loginErrorsKeepTheSession relies on.
     */
    @SuppressWarnings("unchecked")
    private static <T> T First(Object[] got) {
        return (T) got[0];
    }

    /**
     * Keeps list order, so equality checks on the result also check the server's ordering;
     * elements that are not SongInfo are cast to SearchResult and throw if they are anything else.
     */
    private static List<Integer> Ids(List<? extends Object> items) {
        List<Integer> ids = new ArrayList<>();
        for (Object o : items)
            ids.add(o instanceof SongInfo ? ((SongInfo) o).id : ((SearchResult) o).id);
        return ids;
    }

    /**
     * Builds one GetSongsList request. pagingStart is an offset into the full sorted list and
     * pageSize the most to return, e.g. start 2 and size 2 over five songs give the third and
     * fourth.
     */
    private static List<Integer> Songs(SongSort sort, SongFilter filter, String value, SongType type, int start, int size) {
        SongtreeApi.SongListParams p = new SongtreeApi.SongListParams();
        p.sort = sort;
        p.filter = filter;
        p.filterValue = value;
        p.type = type;
        p.pagingStart = start;
        p.pageSize = size;
        return Ids(First(Call(l -> SongtreeApi.GetSongsList(p, l))));
    }

    /**
     * Keeps order, so the genre assertion also checks the order the server lists genres in.
     */
    private static List<String> Names(List<SongtreeApi.InstrumentInfo> list) {
        List<String> names = new ArrayList<>();
        for (SongtreeApi.InstrumentInfo i : list)
            names.add(i.name);
        return names;
    }

    /**
     * For a deleted song this still returns an object whose valid flag is false, as
     * songActionsChangeTheSong checks, not null.
     */
    private static SongInfo Info(int songId) {
        return First(Call(l -> SongtreeApi.RetrieveSongInfo(songId, l)));
    }

    // job 1
    @Test
    public void bootstrapSetsTheHostsAndBadges() {
        // SetupServers reports true, and afterwards both the API and the upload URLs equal the URL
        // of the server started in setUp.
        assertEquals(true, First(Call(SongtreeApi::SetupServers)));
        assertTrue(SongtreeUrl.ServerIsDownloaded());
        assertEquals(server.Url(), SongtreeUrl.GetApi());
        assertEquals(server.Url(), SongtreeUrl.GetUpload());
        TextView badge = new TextView(app);
        // The badge key is lower case; the text shown is capitalised.
        SongtreeBadges.SetupTextView(badge, "virtuoso");
        assertEquals("Virtuoso", badge.getText().toString());
    }

    // job 2
    @Test
    public void accountIsCreatedLoggedOutLoggedInAndCompleted() {
        // Before Ann exists the second value is false; after Register it is true even for
        // lowercase ann, so the name check ignores case.
        Object[] check = Call(l -> SongtreeApi.CheckScreenName("Ann", l));
        assertArrayEquals(new Object[]{true, false}, check);
        // An empty token with false creates a new account; Register stores the returned token, so
        // the user is logged in and fully registered at once.
        LoginResult created = First(Call(l -> SongtreeApi.Register("ann@example.org", "pw1", "Ann", "", l, false)));
        assertTrue(created.valid);
        assertEquals(created.token, SongtreeApi.GetUserToken());
        assertTrue(SongtreeApi.IsUserFullyRegistered());
        assertArrayEquals(new Object[]{true, true}, Call(l -> SongtreeApi.CheckScreenName("ann", l)));

        // Clearing the token first proves that Login alone stores it again.
        SongtreeApi.ClearUserToken();
        assertFalse(SongtreeApi.HaveUserToken());
        LoginResult login = First(Call(l -> SongtreeApi.Login("ann@example.org", "pw1", l)));
        assertTrue(login.valid);
        assertEquals("Ann", login.screenName);
        assertEquals(login.token, SongtreeApi.GetUserToken());

        // a session made with a name only is completed with an e-mail and a password
        LoginResult simple = First(Call(l -> SongtreeApi.SimpleLogin("Ben", l)));
        assertTrue(simple.valid);
        assertFalse(SongtreeApi.IsUserFullyRegistered());
        // Passing the current token with true completes the name-only session: the token stays the
        // one SimpleLogin gave, and the new e-mail and password then work for Login.
        LoginResult completed = First(Call(l -> SongtreeApi.Register("ben@example.org", "pw2", "Ben", SongtreeApi.GetUserToken(), l, true)));
        assertTrue(completed.valid);
        assertEquals(simple.token, SongtreeApi.GetUserToken());
        assertTrue(SongtreeApi.IsUserFullyRegistered());
        assertTrue(((LoginResult) First(Call(l -> SongtreeApi.Login("ben@example.org", "pw2", l)))).valid);
    }

    @Test
    public void loginErrorsKeepTheSession() {
        server.AddUser("Ann", "ann@example.org", "pw1");
        // A marker token shows that failed logins, failed registrations and a refused Google
        // sign-in leave the stored session untouched.
        SongtreeApi.SetUserToken("before");
        LoginResult wrong = First(Call(l -> SongtreeApi.Login("ann@example.org", "bad", l)));
        assertFalse(wrong.valid);
        assertEquals(LoginResult.WRONG_PASSWORD, wrong.errorCode);
        assertEquals(LoginResult.UNKNOWN_EMAIL, ((LoginResult) First(Call(l -> SongtreeApi.Login("nobody@example.org", "pw", l)))).errorCode);
        // ANN collides with the existing Ann, so screen names clash regardless of case.
        assertEquals(LoginResult.SCREEN_NAME_IN_USE,
                ((LoginResult) First(Call(l -> SongtreeApi.Register("new@example.org", "pw", "ANN", "", l, false)))).errorCode);
        assertEquals(LoginResult.EMAIL_ALREADY_REGISTERED,
                ((LoginResult) First(Call(l -> SongtreeApi.Register("ann@example.org", "pw", "Cat", "", l, false)))).errorCode);
        // sign-in through other services is a stand-in: refused
        assertFalse(((LoginResult) First(Call(l -> SongtreeApi.LoginWithGoogle("ann@example.org", "id-token", "Ann A", l, false, false)))).valid);
        assertEquals("before", SongtreeApi.GetUserToken());
        // no server: no result at all
        server.Stop();
        // With the server down the listener's first value is null, not a LoginResult carrying an
        // error code.
        assertNull(First(Call(l -> SongtreeApi.Login("ann@example.org", "pw1", l))));
    }

    // job 3
    @Test
    public void songListsPagesInfoTreeAndPlays() {
        int ann = LogIn("Ann");
        int ben = server.AddUser("Ben", "ben@example.org", "x"), cat = server.AddUser("Cat", "cat@example.org", "x");
        // The last AddSong argument is the parent id: 0 for a root song, while keys is added as a
        // child of rock and GetSongTree relies on that.
        int rock = server.AddSong(ann, "Old Rock", "Rock", "Guitar", 0);
        int groove = server.AddSong(ben, "Groove", "Hip Hop", "Bass", 0);
        int loop = server.AddSong(ben, "Loop One", "Electronic", "Synth", 0);
        int hit = server.AddSong(cat, "Top Hit", "Pop", "Piano", 0);
        int keys = server.AddSong(cat, "Old Rock with keys", "Rock", "Keyboards", rock);
        // days_old sets the age: rock 3, groove 2, loop 1, hit 4. keys has none and sorts newest,
        // giving the Date order keys, loop, groove, rock, hit.
        server.SetSongFields(rock, "days_old=3");
        server.SetSongFields(groove, "days_old=2", "want_inst=Vocals|Drums");
        // songtype=1 makes loop the only song SongType.Loops returns.
        server.SetSongFields(loop, "days_old=1", "songtype=1");
        // featured_level=2 puts hit first under Rank although it is the oldest.
        server.SetSongFields(hit, "days_old=4", "featured_level=2");
        // Ann's like, bookmark and follow feed the Rating sort and the Liked, Bookmarked and
        // Following filters below.
        Call(l -> SongtreeApi.PostRating(groove, SongtreeApi.SongRating.Like, SongtreeApi.GetUserToken(), l));
        Call(l -> SongtreeApi.BookmarkSong(rock, true, SongtreeApi.GetUserToken(), l));
        Call(l -> SongtreeApi.SetFollowUser(ben, true, SongtreeApi.GetUserToken(), l));

        assertEquals(Arrays.asList(keys, loop, groove, rock, hit), Songs(SongSort.Date, SongFilter.None, "", SongType.All, 0, 20));
        // Start 2, size 2 skips keys and loop and returns groove and rock.
        assertEquals(Arrays.asList(groove, rock), Songs(SongSort.Date, SongFilter.None, "", SongType.All, 2, 2));
        assertEquals(hit, (int) Songs(SongSort.Rank, SongFilter.None, "", SongType.All, 0, 20).get(0));
        assertEquals(groove, (int) Songs(SongSort.Rating, SongFilter.None, "", SongType.All, 0, 20).get(0));
        assertEquals(Arrays.asList(rock), Songs(SongSort.Date, SongFilter.Bookmarked, "", SongType.All, 0, 20));
        assertEquals(Arrays.asList(groove), Songs(SongSort.Date, SongFilter.Liked, "", SongType.All, 0, 20));
        // Following lists songs by Ben, whom Ann follows: loop and groove, newest first.
        assertEquals(Arrays.asList(loop, groove), Songs(SongSort.Date, SongFilter.Following, "", SongType.All, 0, 20));
        assertEquals(Arrays.asList(groove), Songs(SongSort.Date, SongFilter.LookingForInstrument, "Vocals", SongType.All, 0, 20));
        // Genre and SongType combine; Normal still includes groove, which has no songtype field.
        assertEquals(Arrays.asList(groove), Songs(SongSort.Date, SongFilter.Genre, "Hip Hop", SongType.Normal, 0, 20));
        assertEquals(Arrays.asList(loop), Songs(SongSort.Date, SongFilter.None, "", SongType.Loops, 0, 20));
        // The Artist filter takes the member id as a string; keys descends from rock but belongs
        // to Cat, so only rock matches.
        assertEquals(Arrays.asList(rock), Songs(SongSort.Date, SongFilter.Artist, "" + ann, SongType.All, 0, 20));

        List<SongtreeApi.InstrumentInfo> genres = First(Call(l -> SongtreeApi.GetGenreList(l, true, false)));
        // Rock counts two songs, rock and keys; Electronic, the loop's genre, is absent with these
        // flags.
        assertEquals(Arrays.asList("Rock", "Hip Hop", "Pop"), Names(genres));
        assertEquals(2, genres.get(0).songCount);
        // With both flags true only the loop's instrument, Synth, is listed.
        assertEquals(Arrays.asList("Synth"), Names(First(Call(l -> SongtreeApi.GetInstrumentList(l, true, true)))));

        SongInfo info = Info(groove);
        assertTrue(info.valid);
        assertEquals("Groove", info.name);
        assertEquals("Hip Hop", info.genre);
        // myLike reflects the like Ann posted with her stored token.
        assertEquals(SongtreeApi.SongRating.Like, info.myLike);
        // The tree runs from the root to the requested song: rock, then keys.
        assertEquals(Arrays.asList(rock, keys), Ids(First(Call(l -> SongtreeApi.GetSongTree(keys, l)))));
        // The new count comes back in the listener, and RetrieveSongInfo reads the same value.
        assertEquals(1, (int) First(Call(l -> SongtreeApi.IncreasePlaycount(groove, l))));
        assertEquals(1, Info(groove).playCount);
    }

    // job 4
    @Test
    public void songActionsChangeTheSong() {
        int ann = LogIn("Ann");
        int ben = server.AddUser("Ben", "ben@example.org", "x");
        String token = SongtreeApi.GetUserToken();
        int song = server.AddSong(ann, "Riff", "Rock", "Guitar", 0);
        int remix = server.AddSong(ben, "Riff remix", "Rock", "Drums", song);

        // Ann rates Ben's remix; a later rating replaces the earlier one, so Like then Dislike
        // leaves 0 likes and 1 dislike.
        VoteInfo like = First(Call(l -> SongtreeApi.PostRating(remix, SongtreeApi.SongRating.Like, token, l)));
        assertTrue(like.success);
        assertEquals(1, like.numLikes);
        VoteInfo dislike = First(Call(l -> SongtreeApi.PostRating(remix, SongtreeApi.SongRating.Dislike, token, l)));
        assertEquals(0, dislike.numLikes);
        assertEquals(1, dislike.numDislikes);
        // PostRepost returns the new repost count, 1 here.
        assertEquals(1, (int) First(Call(l -> SongtreeApi.PostRepost(remix, 1, token, l))));
        assertArrayEquals(new Object[]{true, true}, Call(l -> SongtreeApi.BookmarkSong(remix, true, token, l)));
        // The @ mention is stored verbatim in the comment text.
        assertEquals(true, Call(l -> SongtreeApi.PostComment(remix, token, "Nice one, @Ben", 0, l))[0]);
        List<CommentInfo> comments = First(Call(l -> SongtreeApi.GetComments(remix, l)));
        assertEquals(1, comments.size());
        assertEquals(ann, comments.get(0).senderId);
        assertEquals("Nice one, @Ben", comments.get(0).message);
        SongInfo info = Info(remix);
        assertEquals(SongtreeApi.SongRating.Dislike, info.myLike);
        assertTrue(info.isRepostedByMe);
        assertEquals(1, info.repostCount);
        assertTrue(info.favorite);
        assertEquals(1, info.numComments);
        // isRemix holds because remix was added with song as its parent.
        assertTrue(info.isRemix);

        // Wanted instruments go up as one pipe-separated string and come back split, in order.
        Call(l -> SongtreeApi.SetInstrumentsWanted(app, song, "Bass|Vocals", token, l));
        assertArrayEquals(new String[]{"Bass", "Vocals"}, Info(song).instrumentsWanted);
        // the remix of my song is adopted: the song plays the remix, its own audio stays reachable
        UserInfo me = First(Call(l -> SongtreeApi.GetUserInfo(0, token, -1, l)));
        assertArrayEquals(new String[]{"" + remix}, me.remixToAsk);
        // The remix is marked asked and then made official; after that the list is empty.
        Call(l -> SongtreeApi.SetRemixAsked(remix, token, l));
        Call(l -> SongtreeApi.SetOfficialRemix(remix, song, token, l));
        SongInfo adopted = Info(song);
        assertEquals(remix, adopted.remixAdopted);
        // After adoption the song's filename is the remix's filename2, while originalUrl still
        // points elsewhere.
        assertEquals(Info(remix).filename2, adopted.filename);
        assertNotEquals(adopted.filename, adopted.originalUrl);
        assertEquals(0, ((UserInfo) First(Call(l -> SongtreeApi.GetUserInfo(0, token, -1, l)))).remixToAsk.length);

        // A hidden song drops out of the general list but stays under MySongs for its owner.
        assertEquals(true, First(Call(l -> SongtreeApi.HideSong(song, true, token, l))));
        assertFalse(Songs(SongSort.Date, SongFilter.None, "", SongType.All, 0, 20).contains(song));
        assertTrue(Songs(SongSort.Date, SongFilter.MySongs, "", SongType.All, 0, 20).contains(song));
        // Ann cannot delete Ben's remix, so false; deleting her own song works and later lookups
        // report valid false.
        assertEquals(false, First(Call(l -> SongtreeApi.DeleteSong(remix, token, l))));
        assertEquals(true, First(Call(l -> SongtreeApi.DeleteSong(song, token, l))));
        assertFalse(Info(song).valid);
    }

    /**
     * Writes the bytes into the app cache dir, overwriting a file of that name, and returns it for
     * upload calls that take a path.
     */
    private File TempFile(String name, byte[] data) throws Exception {
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    // job 5
    @Test
    public void peopleProfilesFollowsSearchAndPhotos() throws Exception {
        int ann = LogIn("Ann");
        int ben = server.AddUser("Ben", "ben@example.org", "x");
        String token = SongtreeApi.GetUserToken();
        int song = server.AddSong(ben, "Blue Song", "Blues", "Guitar", 0);
        // Ann's like on Ben's song is what the Likers search finds below.
        Call(l -> SongtreeApi.PostRating(song, SongtreeApi.SongRating.Like, token, l));

        assertEquals(true, First(Call(l -> SongtreeApi.SetFollowUser(ben, true, token, l))));
        UserInfo benInfo = First(Call(l -> SongtreeApi.GetUserInfo(ben, token, 100, l)));
        assertTrue(benInfo.valid);
        assertEquals("Ben", benInfo.screenname);
        assertTrue(benInfo.following);
        // Ben has one Guitar song, so the instruments map counts 1 for Guitar.
        assertEquals(Integer.valueOf(1), benInfo.instruments.get("Guitar"));
        assertEquals(1, benInfo.coolRank);
        // Followers and Following take a user id as a string, Likers a song id.
        assertEquals(Arrays.asList(ann), Ids(First(Call(l -> SongtreeApi.Search(SongtreeApi.SearchAction.Followers, "" + ben, "", l)))));
        assertEquals(Arrays.asList(ben), Ids(First(Call(l -> SongtreeApi.Search(SongtreeApi.SearchAction.Following, "" + ann, "", l)))));
        assertEquals(Arrays.asList(ann), Ids(First(Call(l -> SongtreeApi.Search(SongtreeApi.SearchAction.Likers, "" + song, "", l)))));
        // User search matches a name fragment case-insensitively: be finds Ben.
        assertEquals(Arrays.asList(ben), Ids(First(Call(l -> SongtreeApi.Search(SongtreeApi.SearchAction.User, "be", "", l)))));
        for (int i = 0; i < 120; i++)
            server.AddUser("Fan" + i, "fan" + i + "@example.org", "pw");
        // After adding 120 Fan users, one search returns all 120 of them.
        assertEquals(120, Ids(First(Call(l -> SongtreeApi.Search(SongtreeApi.SearchAction.User, "fan", "", l)))).size());
        assertEquals(Arrays.asList(song), Ids(First(Call(l -> SongtreeApi.Search(SongtreeApi.SearchAction.Song, "blue", "", l)))));
        // Ben owns the only Blues song, so he is the one weekly Blues top artist; the monthly Rock
        // query finds nobody, as no Rock song exists.
        List<SearchResult> top = First(Call(l -> SongtreeApi.SearchTopArtist(SongtreeApi.SearchAction.TopArtists, "", "", l,
                SongtreeApi.SearchRequest.TimeWindowSearch.Week, null, SongtreeApi.SearchRequest.Genre.Blues)));
        assertEquals(Arrays.asList(ben), Ids(top));
        // getWeek must not render as the string null, so the week field is filled.
        assertNotEquals("null", top.get(0).getWeek());
        assertTrue(((List<?>) First(Call(l -> SongtreeApi.SearchTopArtist(SongtreeApi.SearchAction.TopArtists, "", "", l,
                SongtreeApi.SearchRequest.TimeWindowSearch.Month, null, SongtreeApi.SearchRequest.Genre.Rock)))).isEmpty());
        // Unfollowing also reports true and clears the following flag.
        assertEquals(true, First(Call(l -> SongtreeApi.SetFollowUser(ben, false, token, l))));
        assertFalse(((UserInfo) First(Call(l -> SongtreeApi.GetUserInfo(ben, token, 100, l)))).following);

        assertEquals(true, First(Call(l -> SongtreeApi.UpdateProfile("Annie", "I sing", "http://annie.example", token, l))));
        UserInfo me = First(Call(l -> SongtreeApi.GetUserInfo(0, token, -1, l)));
        assertEquals("Annie", me.screenname);
        assertEquals("I sing", me.description);
        assertEquals("http://annie.example", me.websiteurl);
        // Renaming Annie to Ben returns false because another user holds that name.
        assertEquals(false, First(Call(l -> SongtreeApi.UpdateProfile("Ben", null, null, token, l))));

        // Both temp files carry the same bytes, later compared with the fetched image.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        String a = TempFile("a.png", png).getPath(), b = TempFile("b.png", png).getPath();
        // The second argument true makes a the main image; b is uploaded as not main.
        assertTrue(((RequestResult) First(Call(l -> SongtreeApi.UploadAvatar(a, true, token, l)))).success);
        assertTrue(((RequestResult) First(Call(l -> SongtreeApi.UploadAvatar(b, false, token, l)))).success);
        // Member id 0 lists the caller's photos, in upload order.
        List<SearchResult> photos = First(Call(l -> SongtreeApi.GetUserPhotos(token, 0, l)));
        assertEquals(2, photos.size());
        assertTrue(photos.get(0).isMainImage);
        SearchResult second = photos.get(1);
        // Making b main changes the profile avatar to b's avatar value.
        Call(l -> SongtreeApi.SetAvatarMain(app, second.id, token, l));
        String avatar = ((UserInfo) First(Call(l -> SongtreeApi.GetUserInfo(0, token, -1, l)))).avatar;
        assertEquals(second.avatar, avatar);
        // GetImage's second listener value is a local file path whose bytes match the upload; the
        // 7 is passed through unchanged.
        Object[] image = Call(l -> SongtreeApi.GetImage(avatar, 7, l));
        assertArrayEquals(png, Files.readAllBytes(new File((String) image[1]).toPath()));
        int mine = server.AddSong(ann, "My Song", "Pop", "Vocals", 0);
        // A song can reuse a photo from its owner's gallery as its avatar.
        Call(l -> SongtreeApi.SetSongAvatar(app, mine, second.id, token, l));
        assertEquals(second.avatar, Info(mine).avatar);
        Call(l -> SongtreeApi.DeleteAvatar(app, photos.get(0).id, token, l));
        // Deleting a leaves only b; asking by Ann's id gives the same list as id 0.
        assertEquals(Arrays.asList(second.id), Ids(First(Call(l -> SongtreeApi.GetUserPhotos(token, ann, l)))));
    }

    // job 6
    @Test
    public void messagesAndNotifications() {
        int ann = LogIn("Ann");
        String annToken = SongtreeApi.GetUserToken();
        int ben = server.AddUser("Ben", "ben@example.org", "x");
        String benToken = server.TokenOf(ben);
        // SendMessage returns 1 for each message sent.
        assertEquals(1, (int) First(Call(l -> SongtreeApi.SendMessage("Hi Ben", annToken, ben, l))));
        assertEquals(1, (int) First(Call(l -> SongtreeApi.SendMessage("Hi Ann", benToken, ann, l))));
        assertEquals(1, (int) First(Call(l -> SongtreeApi.SendMessage("How are you?", annToken, ben, l))));

        // The feed holds one entry per conversation, showing the latest message and the other
        // party's id and name even though Ann sent that message.
        List<MessagesFeedInfo> feed = First(Call(l -> SongtreeApi.GetMessagesFeed(annToken, l)));
        assertEquals(1, feed.size());
        assertEquals(ben, feed.get(0).senderid);
        assertEquals("Ben", feed.get(0).screenname);
        assertEquals("How are you?", feed.get(0).message);
        // Arguments 2 and 0 ask for two messages from offset 0, newest first; with three messages
        // the page at offset 2 holds one.
        List<MessageInfo> chat = First(Call(l -> SongtreeApi.GetMessages(annToken, ben, l, 2, 0)));
        assertEquals(Arrays.asList("How are you?", "Hi Ann"), Arrays.asList(chat.get(0).message, chat.get(1).message));
        assertEquals(ann, chat.get(0).senderid);
        assertEquals(1, ((List<?>) First(Call(l -> SongtreeApi.GetMessages(annToken, ben, l, 2, 2)))).size());
        // DeleteChat returns the other user's id and clears only Ann's side, so Ben's feed still
        // has the conversation.
        assertEquals((long) ben, (long) First(Call(l -> SongtreeApi.DeleteChat(annToken, ben, l))));
        assertTrue(((List<?>) First(Call(l -> SongtreeApi.GetMessagesFeed(annToken, l)))).isEmpty());
        assertEquals(1, ((List<?>) First(Call(l -> SongtreeApi.GetMessagesFeed(benToken, l)))).size());

        // Ann was sent one message and followed: two unread notifications, newest first
        Call(l -> SongtreeApi.SetFollowUser(ann, true, benToken, l));
        // Unread, offset 0, up to 20: the follow comes before the earlier message notification.
        List<NotificationInfo> unread = First(Call(l -> SongtreeApi.GetNotifications(SongtreeApi.NotificationState.Unread, 0, 20, annToken, l)));
        assertEquals(2, unread.size());
        assertEquals(NotificationInfo.Action.NewFollower, unread.get(0).action);
        assertEquals("Ben", unread.get(0).followerScreenName);
        assertEquals(NotificationInfo.Action.PrivateMessage, unread.get(1).action);
        assertTrue(unread.get(1).IsValid());
        // Called directly with a null listener; the ids go as a string, and the Read query below
        // shows that only the newest notification moved to read.
        SongtreeApi.FlushNotifications(annToken, "" + unread.get(0).id, null);
        List<NotificationInfo> read = First(Call(l -> SongtreeApi.GetNotifications(SongtreeApi.NotificationState.Read, 0, 20, annToken, l)));
        assertEquals(Arrays.asList(unread.get(0).id), Arrays.asList(read.get(0).id));
        assertEquals(1, read.size());
    }

    // job 7
    @Test
    public void invitationsGenreOptoutAndSubscription() {
        int ann = LogIn("Ann");
        String token = SongtreeApi.GetUserToken();
        int ben = server.AddUser("Ben", "ben@example.org", "x");
        int song = server.AddSong(ann, "Invite Me", "Rock", "Guitar", 0);
        int jazz = server.AddSong(ben, "Smooth", "Jazz", "Saxophone", 0);
        // The invitation goes to a user id and to an e-mail address; the listener gets true and 1.
        assertArrayEquals(new Object[]{true, 1}, Call(l -> SongtreeApi.SendSongInvitation(song, "Hey, check this song to overdub", "" + ben, "cat@example.org", l)));
        // Each outgoing mail is recorded as address, song id and text joined by |.
        assertEquals(Arrays.asList("cat@example.org|" + song + "|Hey, check this song to overdub"), server.Outbox());
        SongtreeApi.SetUserToken(server.TokenOf(ben)); // GetNotifications sends the stored token
        // All covers read and unread; Ben's newest entry is the invite naming Ann's song as
        // oldSongId.
        List<NotificationInfo> benNotes = First(Call(l -> SongtreeApi.GetNotifications(SongtreeApi.NotificationState.All, 0, 20, "", l)));
        assertEquals(NotificationInfo.Action.Invite, benNotes.get(0).action);
        assertEquals(song, benNotes.get(0).oldSongId);
        SongtreeApi.SetUserToken(token);

        assertEquals(Arrays.asList(jazz, song), Songs(SongSort.Date, SongFilter.None, "", SongType.All, 0, 20));
        // Opt-out takes lower-case names joined by |; Jazz then disappears from the general list,
        // and heavy metal, which no song has, is accepted.
        assertEquals(true, First(Call(l -> SongtreeApi.SetGenresOptout("jazz|heavy metal", l))));
        assertEquals(Arrays.asList(song), Songs(SongSort.Date, SongFilter.None, "", SongType.All, 0, 20));
        // An explicit Genre filter still returns the opted-out Jazz song.
        assertEquals(Arrays.asList(jazz), Songs(SongSort.Date, SongFilter.Genre, "Jazz", SongType.All, 0, 20));

        // The first value reports success and the second carries the subscription details, none
        // yet.
        Object[] none = Call(l -> SongtreeApi.GetSubscriptionInfo(token, "", l));
        assertEquals(true, none[0]);
        assertFalse(((nTrackSubscriptionInfo) none[1]).anySubscriptions);
        // A far-future expiry with autorenew makes the subscription active, and the expiration
        // string comes back as stored.
        server.SetUserFields(ann, "subscription=2999-01-01", "autorenew=1");
        nTrackSubscriptionInfo paid = (nTrackSubscriptionInfo) Call(l -> SongtreeApi.GetSubscriptionInfo(token, "", l))[1];
        assertTrue(paid.isActive());
        assertEquals("2999-01-01", paid.expiration);
    }

    // job 8
    @Test
    public void uploadedSongIsListedAndDownloadedForAnOverdub() throws Exception {
        int ann = LogIn("Ann");
        int ben = server.AddUser("Ben", "ben@example.org", "x");
        int parent = server.AddSong(ben, "Base", "Rock", "Drums", 0);
        // Arbitrary bytes; the test only checks they survive upload and download unchanged.
        byte[] audio = "not really aac, but bytes to keep".getBytes("UTF-8");
        File pack = new File(app.getCacheDir(), "song.sngzip");
        // The package is a zip with the song description and the mixed audio under mix/; that
        // entry's file name is what DownloadSong later writes.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("song.xml"));
            zip.write("<song/>".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("mix/Base with bass.m4a"));
            zip.write(audio);
        }
        // parentid makes this an overdub of Ben's song, and originalArtist feeds the cover-artist
        // list below.
        SongInfo meta = new SongInfo();
        meta.screenname = "Ann";
        meta.name = "Base with bass";
        meta.notes = "thanks @Ben";
        meta.genre = "Rock";
        meta.parentid = parent;
        meta.musickey = "E";
        meta.bpm = "120";
        meta.instrument = "Bass";
        meta.originalArtist = "The Band";
        // The listener gives success and the new song id.
        Object[] up = Call(l -> SongtreeApi.UploadSong(meta, false, false, pack.getPath(), "log", l));
        assertEquals(true, up[0]);
        int id = (Integer) up[1];
        SongInfo info = Info(id);
        assertEquals("Base with bass", info.name);
        assertEquals(parent, info.parentid);
        assertEquals("E", info.musickey);
        assertEquals("120", info.bpm);
        assertEquals("Bass", info.instrument);
        // memberId is Ann's id, the user whose token is stored.
        assertEquals(ann, info.memberId);
        // The parent now counts one descendant.
        assertEquals(1, Info(parent).descendants);
        // The cover search for band matches The Band regardless of case, with one song.
        List<CoverArtistItemsList.CoverArtistItem> covered = First(Call(l -> SongtreeApi.GetArtistList(l,
                SongtreeUploadDialog.CoverRequestType.Artist, "band", "", false, 50, 50, false)));
        assertEquals("The Band", covered.get(0).name);
        assertEquals(1, covered.get(0).numItems);

        // DownloadSong takes the id as a string, the stored filename and a target dir ending in /;
        // it yields the song info and the extracted file, named after the mix entry without its
        // folder.
        Object[] down = Call(l -> SongtreeApi.DownloadSong("" + id, info.filename, app.getCacheDir() + "/", l));
        assertEquals(id, ((SongInfo) down[0]).id);
        File file = (File) down[1];
        assertEquals("Base with bass.m4a", file.getName());
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));

        // Ben hears of the overdub of his song
        SongtreeApi.SetUserToken(server.TokenOf(ben));
        // With Ben's token stored, his newest notification is the overdub, naming the new song as
        // newSongId.
        List<NotificationInfo> notes = First(Call(l -> SongtreeApi.GetNotifications(SongtreeApi.NotificationState.All, 0, 20, "", l)));
        assertEquals(NotificationInfo.Action.Overdub, notes.get(0).action);
        assertEquals(id, notes.get(0).newSongId);
    }
}
