package com.taltabex.songtree;

import android.app.Application;

import com.taltabex.common.PrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.SongtreeServer;

/**
 * For Robolectric tests: starts the community server stand-in on 127.0.0.1 and points the app
 * at it as the start does (the "songtree.server" setting, a fresh bootstrap), and waits for the
 * app's requests, whose callbacks come through the main looper. Call runs one SongtreeApi request
 * and gives the arguments of the listener callback it ends with.
 */
public final class SongtreeTestServer {
    private SongtreeTestServer() {}

    public static SongtreeServer Start() {
        Application app = RuntimeEnvironment.getApplication();
        PrefManager.SetCommonPreferences(app);
        SongtreeServer server = SongtreeServer.Start();
        System.setProperty(SongtreeUrl.SERVER_PROPERTY, server.Url());
        SongtreeUrl.SetApiString(server.Url());
        SongtreeUrl.SetWebString(server.Url());
        SongtreeUrl.SetUploadString(server.Url());
        SongtreeUrl.SetServerDownloaded(false);
        SongtreeApi.SetupAppProperties(app);
        SongtreeApi.ClearFilterLists();
        return server;
    }

    /**
     * Runs the main looper until cond holds; fails after about 5 s. Counts sleeps: the clock is
     * Robolectric's inside com.taltabex and does not move by itself.
     */
    public static void Await(BooleanSupplier cond) {
        for (int i = 0; ; i++) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean())
                return;
            if (i > 1000)
                throw new AssertionError("no answer from the community server stand-in within 5 s");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Makes one request with a recording listener; the arguments of its callback. */
    public static Object[] Call(Consumer<SongtreeApi.RequestListener> request) {
        Rec rec = new Rec();
        request.accept(rec);
        Await(() -> rec.got != null);
        return rec.got;
    }

    /** Takes the first argument of each callback (the outcome), or all of them. */
    static class Rec extends SongtreeApi.RequestListener {
        volatile Object[] got;

        void Got(Object... values) { got = values; }

        @Override void OnGenericRequestResult(String[] args, String result) { Got(result); }
        @Override void OnImageReceived(boolean ok, String path, int id) { Got(ok, path); }
        @Override void OnPhotosResponse(String token, int userid, List<SearchResult> info) { Got(info); }
        @Override void OnSearchResponse(SongtreeApi.SearchAction a, String q, String extra, List<SearchResult> info) { Got(info); }
        @Override void OnSongPlaycountIncreased(int songId, int playcount) { Got(playcount); }
        @Override void OnScreenNameChecked(boolean valid, boolean inUse, String name) { Got(valid, inUse); }
        @Override void OnLoginRequestCompleted(LoginResult r) { Got(r); }
        @Override void OnRegisterRequestCompleted(String email, LoginResult r) { Got(r); }
        @Override void OnInstrumentsListReceived(ArrayList<SongtreeApi.InstrumentInfo> list, boolean inUse, boolean loops) { Got(list); }
        @Override void OnGenresListReceived(ArrayList<SongtreeApi.InstrumentInfo> list, boolean inUse, boolean loops) { Got(list); }
        @Override void OnUserInfoReceived(int reqId, UserInfo info) { Got(info); }
        @Override void OnAvatarUploaded(RequestResult r) { Got(r); }
        @Override void OnSongInfoRetrieved(SongInfo info) { Got(info); }
        @Override void OnSongListReceived(List<SongInfo> list, SongtreeApi.SongListParams pars, int n) { Got(list); }
        @Override void OnSongDeleted(int songId, boolean ok) { Got(ok); }
        @Override void OnFollowUserSet(boolean ok) { Got(ok); }
        @Override void OnProfileUpdated(boolean ok) { Got(ok); }
        @Override void OnGenreOptoutSet() { Got(true); }
        @Override void OnRatingPosted(SongtreeApi.SongRating rate, VoteInfo info) { Got(info); }
        @Override void OnRepostPosted(int isRepost) { Got(isRepost); }
        @Override void OnCommentPosted(boolean ok, int id) { Got(ok, id); }
        @Override void OnCommentsReceived(List<CommentInfo> list) { Got(list); }
        @Override void OnSongDownloaded(SongInfo info, File file) { Got(info, file); }
        @Override void OnNotificationsReceived(int start, int size, ArrayList<NotificationInfo> list) { Got(list); }
        @Override void OnSongInvitationSent(boolean ok, int code) { Got(ok, code); }
        @Override public void OnServerSetupCompleted(boolean ok) { Got(ok); }
        @Override void OnSongBookmarked(boolean ok, boolean set) { Got(ok, set); }
        @Override void OnSongHidden(int songId, boolean set, boolean ok) { Got(ok); }
        @Override public void OnSubscriptionInfoResponse(boolean ok, com.taltabex.common.nTrackSubscriptionInfo info) { Got(ok, info); }
        @Override void OnSongTreeReceived(List<SongInfo> list) { Got(list); }
        @Override void OnSongUploaded(boolean ok, int songId, String result) { Got(ok, songId); }
        @Override void OnMessageSent(int code) { Got(code); }
        @Override void OnMessageDeleted(long other) { Got(other); }
        @Override void OnMessagesFeedsReceived(ArrayList<MessagesFeedInfo> list) { Got(list); }
        @Override void OnMessagesReceived(ArrayList<MessageInfo> list) { Got(list); }
        @Override public void OnCoverArtistListRecieved(ArrayList<com.taltabex.songtree.dummy.CoverArtistItemsList.CoverArtistItem> list,
                SongtreeUploadDialog.CoverRequestType type, int searchLong) { Got(list); }
    }

    /** The texts of the visible text views under v, in layout order. */
    public static List<String> Texts(android.view.View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != android.view.View.VISIBLE)
            return out;
        if (v instanceof android.widget.TextView)
            out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                out.addAll(Texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Lays out a list so that its rows exist, then gives the texts shown. */
    public static List<String> ListTexts(android.widget.ListView list) {
        int w = android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY);
        list.measure(w, android.view.View.MeasureSpec.makeMeasureSpec(3000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 3000);
        return Texts(list);
    }
}
