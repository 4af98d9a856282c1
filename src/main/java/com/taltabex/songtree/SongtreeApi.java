/*
 * Client for a music-sharing server. Static entry points build query-string URLs, or multipart
 * bodies for uploads, and wrap them in a request object derived from SongtreeAsyncRequest. The
 * caller attaches a RequestListener and calls Exec. Each request does its network step in the
 * background, then parses the JSON reply in OnTaskExecuted and calls the matching listener
 * callback, passing null, false or a negative code when the reply is the error marker or can't be
 * parsed. Shared state lives in static fields (device id, image cache dir, cached instrument and
 * genre lists) and in persistent preferences (token, registration flag, avatar, status), and
 * SetupAppProperties has to run first, or URLs carry the "[empty]" device id and cache paths start
 * with a null directory.
 */
package com.taltabex.songtree;

import android.provider.Settings;

import com.taltabex.common.FileUtils;
import com.taltabex.common.HttpRequest;
import com.taltabex.common.PrefManager;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nTrackSubscriptionInfo;
import com.taltabex.songtree.dummy.CoverArtistItemsList;
import com.taltabex.songtree.notifications.SongtreeNotifications;
import com.taltabex.studio.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongtreeApi
{
    /**
     * Preference keys under which the login token, the stored avatar path, the fully-registered
     * flag and the account status persist across runs through PrefManager; the getters and setters
     * near the end of the class are the only readers and writers.
     */
    private static final String USER_TOKEN_PREF_KEY = "songtree_user_token_preferences_key";
    private static final String USER_AVATAR_PREF_KEY = "songtree_user_avatar_file_path_preferences_key";
    private static final String USER_REGISTERED_PREF_KEY = "songtree_user_fully_registered_preferences_key";
    private static final String USER_STATUS_PREF_KEY = "songtree_user_status_preferences_key";
    private static final String FORCE_SERVER = "";
    /**
     * Result code passed to OnMessageSent when the reply's blocked field is non-zero, and to
     * OnSongInvitationSent when the invitation reply is the error marker.
     */
    public static final int MessageSendResultBlocked = -999;

    /**
     * Set by SetupAppProperties to the context's cache directory; GetImageCachedPath prefixes
     * every cached image path with it, so it must be set before GetImage is used.
     */
    private static String imageCacheDir;
    public static final String API_VERSION = "1.2";

    /**
     * Describes a requested list of songs to be returned.
     */
    public static class SongListParams
    {
        /**
         * List filter, e.g. which songs should be included.
         */
        public SongFilter filter = SongFilter.None;
        /**
         * Value used in `filter`. Depending on value of `filter`, this string is interpreted differently:
         * Genre – name of the genre
         * Instrument – name of the instrument
         * LookingForInstrument – name of the instrument needed in the song
         * CoverArtist – name of the original artist
         * Reposts – value of the repost filter
         * Artist – artist to focus on
         */
        public String filterValue = "";

        /**
         * Type of song list to be returned, e.g if only normal songs are returned or loops, etc.
         */
        public SongType type = SongType.All;
        /**
         * Variable describing how song list should be sorted/ordered, e.g. by latest upload, by rating, by play count, by rank.
         */
        public SongSort sort = SongSort.Rank;
        /**
         * Number of songs skipped in resulting list.
         */
        public int pagingStart = 0;
        /**
         * Maximum number of returned songs.
         */
        public int pageSize = 20;
        /**
         * Size of returned avatars.
         */
        public int avatarSize = 500;
        /**
         * @param avatarSize Size of returned avatars.
         */
        public void setAvatarSize(int avatarSize)
        {
            this.avatarSize = avatarSize;
        }
    }

    /**
     * SearchRequest sends ordinal() of these constants to SongtreeUrl.Search as the action number,
     * so reordering or inserting constants changes the number the server receives.
     */
    public enum SearchAction
    {
        User,
        Song,
        Following,
        Followers,
        Likers,
        UsersInstrument,
        TopArtists
    }

    /**
     * PostRatingRequest maps Like to rating 5, Dislike to 0 and Clear to -1 in the request URL.
     */
    public enum SongRating
    {
        Like,
        Dislike,
        Clear
    }

    /**
     * GetNotificationsRequest turns Read into isread=1 and Unread into isread=0; All adds no
     * filter, so both kinds come back.
     */
    public enum NotificationState
    {
        Read,
        Unread,
        All
    }

    /**
     * Deletes the whole conversation with otherMemberId. DeleteMessageRequest never reads the
     * reply, so the listener gets OnMessageDeleted with that id whatever the server answers, even
     * on the error marker.
     */
    public static void DeleteChat(
        String token, long otherMemberId,
        RequestListener l)
    {
        String req = SongtreeUrl.GetApi() + "/api/delete_message.php?action=delete_chat";
        req += "&other_memberid=" + Long.toString(otherMemberId);
        req += "&token=" + token;
        new DeleteMessageRequest(otherMemberId).SetListener(l).SetRequest(req).Exec();
    }

    /**
     * Turns on/off bookmark(favorite) flag for a song with given songId.
     * IMPORTANT: this is for song bookmarking, to switch like icon, call PostRating function with SongRating.Like
     * @param songId song to bookmark
     * @param setBookmarked toggle favorite flag
     * @param token user token
     * @param l listener notified of the result
     */
    public static void BookmarkSong(int songId, boolean setBookmarked, String token, RequestListener l)
    {
        // The URL is built inside the BookmarkSongRequest constructor, which is why no SetRequest
        // call is needed here.
        new BookmarkSongRequest(songId, setBookmarked, token).SetListener(l).Exec();
    }

    /**
     * Appended as countrycode to push-id refresh, login, registration and upload requests; empty
     * until SetCountryCode is called, in which case those URLs carry an empty value.
     */
    static String countryCode = "";
    public static void SetCountryCode(String code) { countryCode = code; }
    public static String GetCountryCode() { return countryCode; }

    /**
     * Top-artist search: timepar and twString choose the time window and g the genre parameter;
     * SearchRequest.construct shows how a non-null twString replaces the default window.
     */
    public static void SearchTopArtist(SearchAction action,
                                       String genre,
                                       String subgenre,
                                       RequestListener l,
                                       SearchRequest.TimeWindowSearch timepar,
                                       String twString,
                                       SearchRequest.Genre g)
    { new SearchRequest(action, genre, subgenre, timepar, twString, g).SetListener(l).Exec(); }

    /**
     * Uses the short SearchRequest constructor, so the time window and genre are Overall and only
     * action, query and extra shape the URL.
     */
    public static void Search(SearchAction action,
                              String query,
                              String extra,
                              RequestListener l)
    { new SearchRequest(action, query, extra).SetListener(l).Exec(); }

    /**
     * The listener gets the new play count, or -1 when the play wasn't counted, through
     * OnSongPlaycountIncreased.
     */
    public static void IncreasePlaycount(int songid, RequestListener l)
    { new PlayCountIncreaseRequest(songid).SetListener(l).Exec(); }

    public static void GetUserPhotos(String token, int userid, RequestListener l)
    { new PhotosRequest(token, userid).SetListener(l).Exec(); }

    public static void FlushNotifications(String token, String notificationid, RequestListener l)
    {
        String params;
        params = "&notification_id=" + notificationid;
        // The URL carries the stored token from GetUserToken and the device id.
        // FlushNotificationsRequest ignores the reply, so the listener only sees the start and end
        // bookkeeping, no result callback.
        String request = SongtreeUrl.GetNotification() + "?action=flush" + "&token=" + GetUserToken() + params + "&devid=" + GetDeviceUniqueId();
        new FlushNotificationsRequest().SetListener(l).SetRequest(request).Exec();
    }

    public static void GetNotifications(NotificationState which, int start, int pageSize, String token, RequestListener l)
    {
        new GetNotificationsRequest(which, start, pageSize, token).SetListener(l).Exec();
    }

    public static void RefreshPushId(String token, String pushid)
    {
        // Binds pushid to this device id; the country code is added after SongtreeUrl builds the
        // URL. There is no listener: a failure only shows a toast.
        String request = SongtreeUrl.GetRefreshPushId(token, pushid, GetDeviceUniqueId());
        android.util.Log.d("x", "NOTIFY - refresh push id request");
        new RefreshPushIdRequest().SetRequest(request + "&countrycode=" + GetCountryCode()).Exec();
    }

    public static void UnsubscribePushId(String token, String pushid)
    {
        // ClearUserToken calls this before wiping the token, so the URL still carries the token
        // being logged out.
        String request = SongtreeUrl.GetUnsubscribePushId(token, pushid, GetDeviceUniqueId());
        android.util.Log.d("x", "NOTIFY - unsubscribe push id request");
        new UnsubscribePushIdRequest().SetRequest(request).Exec();
    }

    public static void GetComments(int songId, RequestListener l)
    {
        // The reply goes through ParseCommentsList to OnCommentsReceived; a null list means the
        // error marker, bad JSON or a result other than 1.
        String req = SongtreeUrl.GetComments(songId);
        new GetCommentsRequest().SetListener(l).SetRequest(req).Exec();
    }

    public static void PostRating(int songId, SongRating rate, String token, RequestListener l)
    { new PostRatingRequest(songId, rate, token).SetListener(l).Exec(); }

    public static void PostRepost(int songId, int isrepost, String token, RequestListener l)
    { new PostRepostRequest(songId, isrepost, token).SetListener(l).Exec(); }

    public static void PostComment(int songId, String token, String comment, int replyTo, RequestListener l)
    {
        try
        {
            // The comment is URL-encoded before SongtreeUrl places it, so text such as "a&b"
            // travels as "a%26b" and can't split into a new query parameter; the token is appended
            // afterwards.
            String commentUrl = SongtreeUrl.PostComment(songId, URLEncoder.encode(comment, "UTF-8"), replyTo);
            commentUrl += "&token="+token;
            new PostCommentRequest().SetListener(l).SetRequest(commentUrl).Exec();
        }
        catch(UnsupportedEncodingException ex) {throw new AssertionError("UTF-8 is unknown");}
    }


    public static void GetSongsList(SongListParams pars, RequestListener l)
    { new SongListRequest(pars).SetListener(l).Exec(); }

    /**
     * Returns the started request so the caller keeps a handle on it after Exec.
     */
    public static SongInfoRequest RetrieveSongInfo(int songId, RequestListener l)
    {
        SongInfoRequest req = new SongInfoRequest(songId);
        req.SetListener(l).Exec();
        return req;
    }

    public static void GetSongTree(int songId, RequestListener l)
    {
        String request = SongtreeUrl.GetSongTree(songId);
        // The token is added only when one is stored, so the tree can be fetched without logging
        // in.
        if (HaveUserToken())
            request += "&token=" + GetUserToken();

        new SongTreeRequest().SetListener(l).SetRequest(request).Exec();
    }

    public static void SetImageCacheDir(String dir) { imageCacheDir = dir; }

    /**
     * URL-encodes s as UTF-8, e.g. "hip hop" becomes "hip+hop". Every Java platform must support
     * UTF-8, so the checked exception is turned into an AssertionError instead of being declared.
     */
    private static String Encode(String s)
    {
        try { return URLEncoder.encode(s, "UTF-8"); }
        catch(UnsupportedEncodingException ex) {throw new AssertionError("UTF-8 is unknown");}
    }

    private static boolean GotResponseError(String response, String task)
    {
        // True only for the exact error marker string; the second argument doesn't affect the
        // result. It never sees null, because onPostExecute treats a null result as cancellation
        // before OnTaskExecuted runs.
        return response.equals("nTrack_html_response_error");
    }

    /**
     * Parsed lists, one slot per combination of in-use versus available and loops versus songs.
     * GetCachedInstrumentList and GetCachedGenreList pick the slot; null means not fetched yet or
     * the last parse of that part failed.
     */
    private static ArrayList<InstrumentInfo> cachedInstruments;
    private static ArrayList<InstrumentInfo> cachedInstrumentsInUse;

    private static ArrayList<InstrumentInfo> cachedGenres;
    private static ArrayList<InstrumentInfo> cachedGenresInUse;

    private static ArrayList<InstrumentInfo> cachedLoopsInstruments;
    private static ArrayList<InstrumentInfo> cachedLoopsInstrumentsInUse;

    private static ArrayList<InstrumentInfo> cachedLoopsGenres;
    private static ArrayList<InstrumentInfo> cachedLoopsGenresInUse;

    /**
     * Latest cover search results, one per request type, written by ArtistCoverRequest before it
     * calls back.
     */
    private static ArrayList<CoverArtistItemsList.CoverArtistItem> cachedArtistCover;
    private static ArrayList<CoverArtistItemsList.CoverArtistItem> cachedSongCover;

    /**
     * Drops only the in-use lists, the ones carrying song counts. The next in-use request
     * refetches, while the available lists are still served from memory until that refetch
     * overwrites both.
     */
    public static void ClearFilterLists() {
        cachedInstrumentsInUse = null;
        cachedGenresInUse = null;
        cachedLoopsInstrumentsInUse = null;
        cachedLoopsGenresInUse = null;
    }

    /**
     * Base of every request. onPreExecute shows the optional wait dialog and registers with the
     * listener, and the inherited background step runs with arguments. onPostExecute hides the
     * dialog, treats null as cancellation, exposes the request as the listener's current one while
     * OnTaskExecuted runs, then unregisters it. Used directly, as SetOfficialRemix does, the raw
     * reply goes to OnGenericRequestResult.
     */
    public static class SongtreeAsyncRequest extends HttpRequest.AsyncString
    {
        /**
         * Caller-owned object; RequestListener.GetCurrentPayload returns it only while this
         * request's result is being delivered. CopyDataFrom does not carry it over, so a clone
         * starts with null.
         */
        protected Object payload;
        /**
         * Never null: it starts as a no-op listener and SetListener replaces null with a fresh
         * one, so handlers call it without checks.
         */
        protected RequestListener listener = new RequestListener();
        /**
         * Passed to execute. For most requests it holds just the URL; downloads pass URLs plus a
         * destination. The two upload requests set two fixed strings so Exec's length check
         * passes, and their doInBackground never reads them.
         */
        protected String[] arguments;
        /**
         * When non-null, a wait dialog with this text is shown in onPreExecute and hidden on
         * completion or cancellation.
         */
        protected String msg = null;
        /**
         * Subclasses override this to rebuild from their own fields. CopyDataFrom then overwrites
         * listener, message and arguments, so a clone re-sends the original arguments to the same
         * listener.
         */
        public SongtreeAsyncRequest Clone()
        {
            SongtreeAsyncRequest n = new SongtreeAsyncRequest();
            n.CopyDataFrom(this);
            return n;
        }

        protected void CopyDataFrom(SongtreeAsyncRequest other)
        {
            this.listener = other.listener;
            this.msg = other.msg;
            this.arguments = other.arguments;
        }

        public SongtreeAsyncRequest SetListener(RequestListener l)
        { this.listener = l != null ? l : new RequestListener(); return this; }

        public SongtreeAsyncRequest SetPayload(Object o) { payload = o; return this; }
        public SongtreeAsyncRequest SetRequest(String... args) { arguments = args; return this; }
        public SongtreeAsyncRequest SetMsg(String msg) { this.msg = msg; return this; }
        /**
         * Returns false and sends nothing when arguments is empty, as SetGenresOptoutRequest
         * leaves it when no token is stored; in that case no callback of any kind follows.
         */
        public boolean Exec()
        { if(arguments.length == 0) return false; execute(arguments); return true; }

        /**
         * A null result is how a cancelled or aborted task reaches onPostExecute. The listener
         * hears OnRequestCancelled and the request leaves its ongoing set instead of being parsed.
         */
        private boolean CheckIfCancelled(String result)
        {
            if(result == null)
            {
                listener.OnRequestCancelled(this);
                listener.RemoveRequest(this);
                return true;
            }
            return false;
        }

        /**
         * Default for requests created from this class itself: the arguments and raw reply text go
         * to OnGenericRequestResult unparsed.
         */
        protected void OnTaskExecuted(String result)
        { listener.OnGenericRequestResult(arguments, result); }

        @Override
        protected void onCancelled(String result)
        {
            // Mirrors onPreExecute: the dialog is hidden only when this request showed one.
            if(msg != null) QuickAlert.HideWait();

            listener.OnRequestCancelled(this);
            listener.RemoveRequest(this);
        }

        @Override
        protected void onPreExecute()
        {
            if(msg != null) QuickAlert.ShowWait(msg);
            // Registering before the background step lets CancelAllRequests reach a request that
            // is still running.
            listener.AddRequest(this);
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(msg != null) QuickAlert.HideWait();
            if(CheckIfCancelled(result))
                return;
            // The current request is set only around OnTaskExecuted, so GetCurrentPayload and
            // CloneCurrentRequest return something only when called from inside a result callback;
            // afterwards they return null.
            listener.SetCurrentRequest(this);
            OnTaskExecuted(result);
            listener.SetCurrentRequest(null);
            // Removed after delivery, so the ongoing set holds only unfinished requests.
            listener.RemoveRequest(this);
        }
    }

    /**
     * Callback sink shared by all requests: every result method is a no-op by default, and callers
     * override the ones for the calls they make. The same instance tracks its unfinished requests
     * so CancelAllRequests can stop them.
     */
    public static class RequestListener
    {
        void OnRequestCancelled(SongtreeAsyncRequest r) {}

        /** Called when a generic http request was finished.
         * @param args request arguments
         * @param request_result request result text
         */
        void OnGenericRequestResult(String[] args, String request_result)
        { }


        /**
         * Set and cleared by onPostExecute around OnTaskExecuted.
         */
        private SongtreeAsyncRequest currentRequest = null;
        public void SetCurrentRequest(SongtreeAsyncRequest ctx)
        { currentRequest = ctx; }

        public Object GetCurrentPayload()
        { return currentRequest == null ? null : currentRequest.payload; }

        /**
         * Lets a callback re-issue the request that produced it; the clone still needs Exec to
         * start.
         */
        public SongtreeAsyncRequest CloneCurrentRequest()
        { return currentRequest == null ? null : currentRequest.Clone(); }

        /**
         * Untyped requests always get this form. Typed requests also get it from GetImageRequest
         * on failure and when there is no image, and get the four-argument form when the download
         * succeeds or GetImage finds no URL or a cached file, so an override for typed images
         * needs both.
         */
        void OnImageReceived(boolean success, String path, int id)
        {}
        void OnImageReceived(boolean success, String path, int id, SongListItem.Image type) {}

        void OnPhotosResponse(String token, int userid, List<SearchResult> info) {}


        void OnSearchResponse(SearchAction a, String query, String extra, List<SearchResult> info) {}


        /**
         * newPlaycount is -1 when the play wasn't counted, the reply was the error marker or the
         * JSON couldn't be read.
         */
        void OnSongPlaycountIncreased(int songId, int newPlaycount) {}

        void OnRequestFinished(boolean success)
        {}

        /**
         * First flag: server result was 1. Second: the reply had a non-zero error_code. Both are
         * false for the error marker and for bad JSON.
         */
        void OnScreenNameChecked(boolean openREgistrationDialog, boolean remote_response_error, String reqName) {}

        void OnLoginRequestCompleted(LoginResult login_result) {}

        void OnRegisterRequestCompleted(String email, LoginResult login_result) {}

        void OnInstrumentsListReceived(ArrayList<InstrumentInfo> instruments, boolean inUse, boolean loops) {}

        void OnGenresListReceived(ArrayList<InstrumentInfo> instruments, boolean inUse, boolean loops) {}

        void OnUserInfoReceived(int reqId, UserInfo userInfo) {}

        void OnAvatarUploaded(RequestResult r) {}

        void OnSongInfoRetrieved(SongInfo fi) {}

        /**
         * The third argument is the list's size, or 0 when the list is null.
         */
        void OnSongListReceived(List<SongInfo> fi, SongListParams pars, int numagallofodichibbrazzadevedduisonoruminsemmeeccosenessunescepuogghèssa) {}

        void OnSongDeleted(int songId, boolean success) {}

        void OnFollowUserSet(boolean success) {}

        void OnProfileUpdated(boolean success) {}

        void OnGenreOptoutSet() {}

        void OnRatingPosted(SongRating rate, VoteInfo info) {}

        void OnRepostPosted(int isRepost) {}

        void OnCommentPosted(boolean success, int messageid) {}

        void OnCommentsReceived(List<CommentInfo> info) {}

        void OnSongDownloaded(SongInfo sInfo, File songFile) {}

        void OnNotificationsReceived(int start, int pageSize, ArrayList<NotificationInfo> info) {}

        void OnSongInvitationSent(boolean success, int errorcode) {}

        public void OnServerSetupCompleted(boolean success) {}

        void OnSongBookmarked(boolean success, boolean setBookmarked) {}

        void OnSongHidden(int songid, boolean setHide, boolean result) {}

        public void OnSubscriptionInfoResponse(boolean success, nTrackSubscriptionInfo info) {}

        void OnSongTreeReceived(List<SongInfo> fi) {}

        /**
         * Unlike the other callbacks this default does work: it reports completion to
         * SongtreeUtils.OnUploadCompleted, so an override that doesn't call super skips that step.
         */
        void OnSongUploaded(boolean success, int songid, String result)
        {
            SongtreeUtils.OnUploadCompleted(success);
        }

        /**
         * resultCode is the server's result field, MessageSendResultBlocked when the reply's
         * blocked field is non-zero, or 0 for the error marker or bad JSON.
         */
        void OnMessageSent(int resultCode) {}

        void OnMessageDeleted(long other_memberid) {}

        void OnMessagesFeedsReceived(ArrayList<MessagesFeedInfo> info) {}

        void OnMessagesReceived(ArrayList<MessageInfo> info) {}

        void AddRequest(SongtreeAsyncRequest r)
        { ongoingRequests.add(r); }

        void RemoveRequest(SongtreeAsyncRequest r)
        { ongoingRequests.remove(r); }

        void CancelAllRequests()
        {
            // Requests leave the set later, from onCancelled or from onPostExecute's null-result
            // path, each reporting OnRequestCancelled at that point rather than inside this loop.
            android.util.Log.d("", "REQUESTDEBUG - cancel all requests. " + ongoingRequests.size());
            for (SongtreeAsyncRequest r : ongoingRequests) r.cancel(false);
        }

        public void OnCoverArtistListRecieved(ArrayList<CoverArtistItemsList.CoverArtistItem> artistlist, SongtreeUploadDialog.CoverRequestType reqtype, int searchLong) {

        }

        /**
         * Requests between onPreExecute and completion or cancellation; being a set, the same
         * request is held once.
         */
        private Set<SongtreeAsyncRequest> ongoingRequests = new HashSet<>();
    }


    /**
     * Untyped variant: every callback uses the three-argument OnImageReceived.
     */
    public static boolean GetImage(String url, int id, RequestListener l)
    {
        return GetImage(url, id, l, SongListItem.Image.none);
    }

    /**
     * Returns true only when the image is already cached, and then the callback has already run.
     * False means either no URL, with the callback already run reporting success and a null path,
     * or a download started whose callback comes later.
     */
    public static boolean GetImage(String url, int id, RequestListener l, SongListItem.Image type)
    {
        // The literal text "null" counts as no URL, just like null or an empty string.
        if(url == null || url.isEmpty() || url.equals("null"))
        {
            if(l != null)
            {
                if(type == SongListItem.Image.none)
                    l.OnImageReceived(true, null, id);
                else
                    l.OnImageReceived(true, null, id, type);
            }
            return false;
        }
        // A hit is decided by file existence alone, with no age check; the path includes id, so
        // the same URL fetched for two ids is stored twice.
        String dest = GetImageCachedPath(url, id);
        if(new File(dest).exists())
        {
            if(l != null)
            {
                if(type == SongListItem.Image.none)
                    l.OnImageReceived(true, dest, id);
                else
                    l.OnImageReceived(true, dest, id, type);

            }
            return true;
        }
        // Arguments are the remote URL and then the local path, the order
        // GetImageRequest.doInBackground reads them.
        new GetImageRequest(id, type).SetListener(l).SetRequest(url, dest).Exec();
        return false;
    }

    /**
     * Downloads one image into the cache file chosen by GetImage and reports it with the id and
     * type given at construction.
     */
    public static class GetImageRequest extends SongtreeAsyncRequest
    {
        /**
         * Produced locally for an empty or "null" remote URL, never by the network step; it is
         * reported as success with a null path.
         */
        private static final String NO_IMAGE = "songtree_no_such_image_available";
        private int id = 0;
        private SongListItem.Image type = SongListItem.Image.none;
        /**
         * Set in doInBackground and read in OnTaskExecuted to report the saved file's absolute
         * path.
         */
        private File destFile = null;

        public GetImageRequest(int id)
        {
            this.id = id;
        }

        public GetImageRequest(int id, SongListItem.Image type)
        {
            this.id = id;
            this.type = type;
        }

        public GetImageRequest Clone()
        {
            GetImageRequest n = new GetImageRequest(id);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Both the remote URL and the local path are required; with fewer arguments the error
            // marker comes back and is reported as failure.
            if(params.length < 2) return "nTrack_html_response_error";
            String remote = params[0];
            String local = params[1];
            if(remote == null || remote.isEmpty() || remote.equals("null"))
            {
                return NO_IMAGE;
            }
            else
            {
                destFile = new File(local);
                // RetrieveFile's return string is the whole result: OnTaskExecuted compares it
                // with the error marker and with the success string below.
                return HttpRequest.RetrieveFile(remote, destFile);
            }
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            // Four outcomes: error marker gives failure, the local no-image marker gives success
            // with a null path, the exact success string gives success with the file path, and any
            // other text gives failure. Only a typed success uses the four-argument callback.
            if(GotResponseError(result, "Avatar download"))
            {
                listener.OnImageReceived(false, null, id);
                return;
            }
            if(result.equals(NO_IMAGE))
                listener.OnImageReceived(true, null, id);
            else if(result.equals("nTrack_htm_response_success"))
            {
                if(type == SongListItem.Image.none)
                    listener.OnImageReceived(true, destFile.getAbsolutePath(), id);
                else
                    listener.OnImageReceived(true, destFile.getAbsolutePath(), id, type);

            }
            else
                listener.OnImageReceived(false, null, id);



        }
    }

    /**
     * Fetches one song's info; the URL is fixed in the constructor, so Exec alone starts it.
     */
    public static class SongInfoRequest extends SongtreeAsyncRequest
    {
        private int reqId = 0;

        public SongInfoRequest(int id)
        {
            reqId = id;
            // The first size argument is 350 dp converted to pixels for this screen; the token is
            // added only when logged in.
            String request = SongtreeUrl.GetSongInfo(reqId, RenderingUtils.DipToPix(350), 100, 30);
            if (SongtreeApi.HaveUserToken())
                request+="&token=" + SongtreeApi.GetUserToken();
            SetRequest(request);
        }

        public SongInfoRequest Clone()
        {
            SongInfoRequest n = new SongInfoRequest(reqId);
            n.CopyDataFrom(this);
            return n;
        }

        protected void OnTaskExecuted(String result)
        {
            if(GotResponseError(result, "songinfo request"))
            {
                listener.OnSongInfoRetrieved(null);
                return;
            }
            // ParseSongInfo gives null for bad JSON or a result other than 1, an empty SongInfo
            // for an empty list, otherwise the first song. An invalid result gets the requested
            // id, so the callback can still tell which song it concerns.
            SongInfo res = ParseSongInfo(result);
            if(res != null && !res.valid)
                res.id = reqId;
            listener.OnSongInfoRetrieved(res);
        }
    }



    /**
     * Applies the server list reply: API, web and upload addresses, the contest song id and the
     * badge data, then reports success or failure.
     */
    public static class SetupServersRequest extends SongtreeAsyncRequest
    {
        public SetupServersRequest Clone()
        {
            SetupServersRequest n = new SetupServersRequest();
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if(GotResponseError(result, "Setup servers"))
            {
                listener.OnServerSetupCompleted(false);
                return;
            }
            try
            {
                // api, web, upload and badges are required. A missing address key fails before
                // anything is stored; a missing badges object fails after the addresses and
                // contest id have been applied, yet the listener still hears false.
                JSONObject json = new JSONObject(result);
                String api = json.getString("api");
                String web = json.getString("web");
                String upload = json.getString("upload");
                SongtreeApi.contestSongId = json.optString("contest_song", "");

                // Empty strings keep the current addresses. Only a non-empty upload address marks
                // the servers as downloaded, which makes later SetupServers calls answer
                // immediately without a request.
                if(api.length() > 0) SongtreeUrl.SetApiString(api);
                if(web.length() > 0) SongtreeUrl.SetWebString(web);
                if(upload.length() > 0)
                {
                    SongtreeUrl.SetUploadString(upload);
                    SongtreeUrl.SetServerDownloaded(true);
                }

                JSONObject badges = json.getJSONObject("badges");
                SongtreeBadges.Set(badges);

                if(listener != null)
                    listener.OnServerSetupCompleted(true);
            }
            catch(JSONException ex)
            {
                ex.printStackTrace();
                listener.OnServerSetupCompleted(false);
            }
        }
    }

    /**
     * Builds the search URL in its constructor and parses search_results into SearchResult items.
     * query and query2 hold the URL-encoded texts, and those encoded forms are what
     * OnSearchResponse receives.
     */
    public static class SearchRequest extends SongtreeAsyncRequest
    {
        private String query = "";
        private String query2 = "";
        private SearchAction action;

        /**
         * Time window for TopArtists: Overall adds nothing, Month and Week add the last month or
         * week unless twString supplies its own text.
         */
        enum TimeWindowSearch {Overall, Month, Week}

        /**
         * Genre filter for TopArtists; every value except Overall appends one fixed genre
         * parameter in construct.
         */
        enum Genre {
            Overall,
            Acoustic,
            Alternative,
            Ambient,
            Blues,
            Classical,
            Country,
            Dance,
            Electronic,
            Folk,
            Funky,
            Fusion,
            Gospel,
            Heavy_Metal,
            Hip_Hop,
            Indie,
            Jazz,
            Pop,
            Punk,
            RnB,
            Rap,
            Reggae,
            Religious,
            Rock,
            Soul,
            Soundtrack
        }

        /**
         * Shared by both constructors. Both texts are encoded first, so "hip hop" becomes
         * "hip+hop". TopArtists gets the base URL plus time window and genre; every other action
         * gets only the base URL, and timepar, twString and g have no effect.
         */
        private void construct(SearchAction a, String genre, String subgenre, TimeWindowSearch timepar, String twString, Genre g) {
            action = a;
            try {
                query = URLEncoder.encode(genre, "UTF-8");
                query2 = URLEncoder.encode(subgenre, "UTF-8");
            } catch (
                    UnsupportedEncodingException ex) {
                throw new AssertionError("UTF-8 is unknown");
            }
            String url = null;
            switch (action) {
            case TopArtists:
                switch (timepar) {
                case Overall:
                    {url = SongtreeUrl.Search(action.ordinal(), query, query2, -1);}
                    break;
                case Month:
                    {url = SongtreeUrl.Search(action.ordinal(), query, query2, -1);
                    // twString is appended as it is, so it must begin with "&" and already be
                    // encoded; with null the URL simply ends in &month=last.
                    url = (twString == null) ? url + "&month=last" : url + twString;}
                    break;
                case Week:
                    {url = SongtreeUrl.Search(action.ordinal(), query, query2, -1);
                    url = (twString == null) ? url + "&week=last" : url + twString;}
                    break;
                }

                // Genre values are written already encoded: Heavy_Metal sends heavy%20metal and
                // RnB sends R%26B, so the ampersand in the name can't start a new parameter.
                switch (g)
                    {
                case Overall:
                        break;
                    case Acoustic:
                        {url += "&genre=acoustic";}
                        break;
                    case Alternative:
                        {url += "&genre=alternative";}
                        break;
                    case Ambient:
                        {url += "&genre=ambient";}
                        break;
                    case Blues:
                        {url += "&genre=blues";}
                        break;
                    case Classical:
                        {url += "&genre=classical";}
                        break;
                    case Country:
                        {url += "&genre=country";}
                        break;
                    case Dance:
                        {url += "&genre=dance";}
                        break;
                    case Electronic:
                        {url += "&genre=electronic";}
                        break;
                    case Folk:
                        {url += "&genre=folk";}
                        break;
                    case Funky:
                        {url += "&genre=funky";}
                        break;
                    case Fusion:
                        {url += "&genre=fusion";}
                        break;
                    case Gospel:
                        {url += "&genre=gospel";}
                        break;
                    case Heavy_Metal:
                        {url += "&genre=heavy%20metal";}
                        break;
                    case Hip_Hop:
                        {url += "&genre=hip%20hop";}
                        break;
                    case Indie:
                        {url += "&genre=indie";}
                        break;
                    case Jazz:
                        {url += "&genre=jazz";}
                        break;
                    case Pop:
                        {url += "&genre=pop";}
                        break;
                    case Punk:
                        {url += "&genre=punk";}
                        break;
                    case RnB:
                        {url += "&genre=R%26B";}
                        break;
                    case Rap:
                        {url += "&genre=rap";}
                        break;
                    case Reggae:
                        {url += "&genre=reggae";}
                        break;
                    case Religious:
                        {url += "&genre=religious";}
                        break;
                    case Rock:
                        {url += "&genre=rock";}
                        break;
                    case Soul:
                        {url += "&genre=soul";}
                        break;
                    case Soundtrack:
                        {url += "&genre=soundtrack";}
                        break;
                    }

                break;

            case Song:
            case Following:
            case Followers:
            case Likers:
            case UsersInstrument:
            case User:
            default:
                url = SongtreeUrl.Search(action.ordinal(), query, query2, -1);
                break;
            }
            SetRequest(url);
        }

        public SearchRequest(SearchAction a, String genre, String subgenre)
        {
            construct(a, genre, subgenre, TimeWindowSearch.Overall, null, Genre.Overall);
        }

        public SearchRequest(SearchAction a, String genre, String subgenre, TimeWindowSearch timepar, String twString, Genre g) {
            construct(a, genre, subgenre, timepar, twString, g);
        }

        /**
         * The clone is rebuilt from the encoded fields, but CopyDataFrom then restores the
         * original arguments, so the URL sent again is the original one.
         */
        public SearchRequest Clone()
        {
            SearchRequest n = new SearchRequest(action, query, query2);
            n.CopyDataFrom(this);
            return n;
        }

        protected void OnTaskExecuted(String result)
        {
            // On the error marker the list is null; bad JSON also gives null, while an empty
            // search_results gives an empty list.
            if(GotResponseError(result, "search request"))
            {
                listener.OnSearchResponse(action, query, query2, null);
                return;
            }
            List<SearchResult> values = null;
            values = new ArrayList<SearchResult>();
            try
            {
                JSONObject obj = new JSONObject(result);
                JSONArray array = obj.getJSONArray("search_results");
                for(int i = 0; i < array.length(); ++i)
                {
                    // JSON nulls are skipped and entries whose parser returns null are dropped, so
                    // the list can be shorter than the array.
                    if(array.isNull(i)) continue;
                    SearchResult v = null;
                    JSONObject json = array.getJSONObject(i);
                    // User-kind actions parse with FromJson, Song with FromSongJson; each
                    // SearchAction constant is listed, so v is null only when the parser rejects
                    // the entry.
                    switch(action)
                    {
                        case User:
                        case Following:
                        case Followers:
                        case Likers:
                        case UsersInstrument:
                        case TopArtists:
                            v = SearchResult.FromJson(json);
                            break;
                        case Song:
                            v = SearchResult.FromSongJson(json);
                            break;
                    }
                    if(v != null)
                        values.add(v);
                }
            } catch (JSONException ex) { values = null; }

            listener.OnSearchResponse(action, query, query2, values);
        }

    }



    public static class PlayCountIncreaseRequest extends SongtreeAsyncRequest
    {
        private int songId = 0;

        /**
         * URL parts: playcount endpoint, songid, the token only when logged in, and always the
         * device id, so a play from a device without a token is still sent.
         */
        public PlayCountIncreaseRequest(int id)
        {
            songId = id;
            String playCountUrl = SongtreeUrl.GetPlaycount();
            playCountUrl += "?songid=" + songId;
            if (HaveUserToken())
                playCountUrl += "&token=" + GetUserToken();
            playCountUrl += "&devid=" + GetDeviceUniqueId();
            SetRequest(playCountUrl);
        }

        public PlayCountIncreaseRequest Clone()
        {
            PlayCountIncreaseRequest n = new PlayCountIncreaseRequest(songId);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if (GotResponseError(result, "playcount increase request"))
            {
                listener.OnSongPlaycountIncreased(songId, -1);
                return;
            }
            try
            {
                JSONObject json = new JSONObject(result);
                int response = json.getInt("result");
                int newPlaycount = json.optInt("playcount", 0);
                // Only result 1 counts, with a missing playcount reading 0; any other result and
                // bad JSON both report -1.
                if (response == 1)
                    listener.OnSongPlaycountIncreased(songId, newPlaycount);
                else
                    listener.OnSongPlaycountIncreased(songId, -1);
            }
            catch (JSONException ex)
            {
                listener.OnSongPlaycountIncreased(songId, -1);
            }
        }

    }




    /**
     * Keeps the other member's id for OnMessageDeleted; the reply body isn't read.
     */
    public static class DeleteMessageRequest extends SongtreeAsyncRequest
    {
        private long id = 0;

        public DeleteMessageRequest(long id)
        {
            this.id = id;
        }

        public DeleteMessageRequest Clone()
        {
            DeleteMessageRequest n = new DeleteMessageRequest(id);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            listener.OnMessageDeleted(id);
        }
    }

    /**
     * Sends a song invitation and maps the reply to a success flag and code.
     */
    public static class SongInvitationRequest extends SongtreeAsyncRequest
    {
        public SongInvitationRequest()
        {
        }

        public SongInvitationRequest Clone()
        {
            SongInvitationRequest n = new SongInvitationRequest();
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            android.util.Log.i("", "INVITE resp: " + result);
            boolean success;
            int errorCode = 0;
            // The error marker is reported as MessageSendResultBlocked and unreadable JSON as
            // -666; otherwise the server's result is passed through, with success meaning result
            // 1.
            if(GotResponseError(result, "song invitation request"))
            {
                listener.OnSongInvitationSent(false, MessageSendResultBlocked);
                return;
            }
            try
            {
                JSONObject json = new JSONObject(result);
                errorCode = json.getInt("result");
                success = errorCode ==1;
                listener.OnSongInvitationSent(success, errorCode);
            }
            catch (JSONException ex)
            {
                listener.OnSongInvitationSent(false, -666);
            }
        }

    }



    /**
     * Reports a profile update as true only when the reply's result is 1.
     */
    public static class UpdateProfileRequest extends SongtreeAsyncRequest
    {
        public UpdateProfileRequest Clone()
        {
            UpdateProfileRequest n = new UpdateProfileRequest();
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            // The error marker, a result other than 1 and bad JSON all report false.
            boolean success = false;
            if (GotResponseError(result, "update profile request"))
            {
                listener.OnProfileUpdated(success);
                return;
            }
            try
            {
                JSONObject json = new JSONObject(result);
                int error = json.getInt("result");
                if (error == 1)
                    success = true;
                listener.OnProfileUpdated(success);
            }
            catch (JSONException ex)
            {
                listener.OnProfileUpdated(success);
            }
        }


    }

    /**
     * Same result rule as UpdateProfileRequest: result 1 is success, everything else false.
     */
    public static class FollowUserRequest extends SongtreeAsyncRequest
    {
        public FollowUserRequest Clone()
        {
            FollowUserRequest n = new FollowUserRequest();
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            boolean success = false;
            if (GotResponseError(result, "follow user request"))
            {
                listener.OnFollowUserSet(success);
                return;
            }
            try
            {
                JSONObject json = new JSONObject(result);
                int error = json.getInt("result");
                if (error == 1)
                    success = true;
                listener.OnFollowUserSet(success);
            }
            catch (JSONException ex)
            {
                listener.OnFollowUserSet(success);
            }
        }


    }

    /**
     * Keeps the song id so OnSongDeleted names the song whatever the outcome.
     */
    public static class DeleteSongRequest extends SongtreeAsyncRequest
    {
        private int id = 0;

        public DeleteSongRequest(int id)
        {
            this.id = id;
        }

        public DeleteSongRequest Clone()
        {
            DeleteSongRequest n = new DeleteSongRequest(id);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {

            // Success only for result 1; the error marker and bad JSON report false with the same
            // id.
            boolean success = false;
            if (GotResponseError(result, "delete song request"))
            {
                listener.OnSongDeleted(id, success);
                return;
            }
            try
            {
                JSONObject json = new JSONObject(result);
                int response = json.getInt("result");
                if (response == 1)
                    success = true;
                listener.OnSongDeleted(id, success);
            }
            catch (JSONException ex)
            {
                listener.OnSongDeleted(id, success);
            }


        }
    }

    /**
     * Echoes the song id and the requested hide state with the outcome, so the callback knows
     * which song and which state was asked for.
     */
    public static class HideSongRequest extends SongtreeAsyncRequest
    {
        private int id = 0;
        private boolean setHide = false;

        public HideSongRequest(int id, boolean setIt)
        {
            this.setHide = setIt;
            this.id = id;
        }

        public HideSongRequest Clone()
        {
            HideSongRequest n = new HideSongRequest(id, setHide);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {

            boolean success = false;
            if (GotResponseError(result, "hide song request"))
            {
                listener.OnSongHidden(id, setHide, success);
                return;
            }
            try
            {
                JSONObject json = new JSONObject(result);
                int response = json.getInt("result");
                if (response == 1)
                    success = true;
                listener.OnSongHidden(id, setHide, success);
            }
            catch (JSONException ex)
            {
                listener.OnSongHidden(id, setHide, success);
            }


        }
    }

    public static class BookmarkSongRequest extends SongtreeAsyncRequest
    {
        int songId;
        boolean setBookmarked;
        String token;

        public BookmarkSongRequest(int s, boolean set, String t)
        {
            songId = s;
            setBookmarked = set;
            token = t;
            // Rating endpoint with action=favorite; song 42 bookmarked by token T sends
            // ?action=favorite&token=T&songid=42&favorite=1, and unbookmarking sends favorite=0.
            String request = SongtreeUrl.GetRating() + "?action=favorite" + "&token=" + token + "&songid=" + songId + "&favorite=" + (setBookmarked?"1":"0");
            SetRequest(request);
        }

        public BookmarkSongRequest Clone()
        {
            BookmarkSongRequest n = new BookmarkSongRequest(songId, setBookmarked, token);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if (GotResponseError(result, "bookmark song request"))
            {
                listener.OnSongBookmarked(false, setBookmarked);
                return;
            }
            try
            {
                JSONObject json = new JSONObject(result);
                // optInt makes a missing result read as 0, so it counts as failure rather than
                // throwing.
                if (json.optInt("result") == 1)
                    listener.OnSongBookmarked(true, setBookmarked);
                else{
                    listener.OnSongBookmarked(false, setBookmarked);
                }
            }
            catch (JSONException ex)
            {
                listener.OnSongBookmarked(false, setBookmarked);
            }
        }
    }

    /**
     * Posts a like, dislike or clear and hands back the vote totals parsed from the reply.
     */
    public static class PostRatingRequest extends SongtreeAsyncRequest
    {
        int songId = 0;
        String token;
        SongRating rate = SongRating.Clear;
        public PostRatingRequest(int s, SongRating r, String t)
        {
            songId = s;
            rate = r;
            token = t;
            // Clear keeps -1; Like maps to 5 and Dislike to 0, so liking song 42 sends rating=5.
            int rating = -1;

            if(r == SongRating.Like) rating = 5;
            else if(r == SongRating.Dislike) rating = 0;
            String request = SongtreeUrl.GetRating() + "?action=rate" + "&token=" + token + "&songid=" + songId + "&rating=" + rating;
            SetRequest(request);
        }

        public PostRatingRequest Clone()
        {
            PostRatingRequest n = new PostRatingRequest(songId, rate, token);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if (GotResponseError(result, "post rating request"))
            {
                listener.OnRatingPosted(rate, null);
                return;
            }
            //  the rating was OK, now return the total rating for this song after voting in VoteInfo
            VoteInfo count = VoteInfo.FromJSONString(result);
            // Whatever VoteInfo.FromJSONString returns is passed on; a null info also stands for
            // the error marker above.
            listener.OnRatingPosted(rate, count);
        }
    }

    public static class PostRepostRequest extends SongtreeAsyncRequest
    {
        int songId = 0;
        String token;
        int isrepost = -1;
        public PostRepostRequest(int songId, int isrepost, String t)
        {
            this.songId = songId;
            token = t;
            this.isrepost = isrepost;
            // isrepost is sent as given, and OnTaskExecuted echoes that same value on any
            // non-error reply without reading the body; the error marker gives -1.
            String request = SongtreeUrl.GetRating() + "?action=repost" + "&token=" + token + "&songid=" + this.songId + "&isrepost=" + isrepost;
            SetRequest(request);
        }

        public PostRepostRequest Clone()
        {
            PostRepostRequest n = new PostRepostRequest(songId, isrepost, token);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if (GotResponseError(result, "post rating request"))
            {
                listener.OnRepostPosted(-1);
                return;
            }
            //  the repost was OK, return the requested repost flag
            listener.OnRepostPosted(isrepost);
        }
    }

    /**
     * Completes a registration. When a session token was supplied it replaces the token from the
     * reply, so the account keeps that session; a valid result then stores the token and marks the
     * user fully registered.
     */
    public static class RegisterRequest extends SongtreeAsyncRequest
    {
        private String email;
        private String simpleSessionToken;

        public RegisterRequest(String email, String simpleSessionToken)
        {
            this.email = email;
            this.simpleSessionToken = simpleSessionToken;
        }

        public RegisterRequest Clone()
        {
            RegisterRequest n = new RegisterRequest(email, simpleSessionToken);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if (GotResponseError(result, "register request"))
            {
                listener.OnRegisterRequestCompleted(email, null);
                return;
            }
            LoginResult res = LoginResult.FromJSONString(result);
            if (res != null && !simpleSessionToken.isEmpty())
                res.token = simpleSessionToken;
            if (res != null && res.valid)
            {
                SetUserToken(res.token);
                SetUserFullyRegistered(true);
            }
            // The listener gets the email with the result, which may be null or invalid;
            // preferences change only for a valid one.
            listener.OnRegisterRequestCompleted(email, res);
        }
    }

    /**
     * Posts a comment and reports whether result was 1, with the new message id.
     */
    public static class PostCommentRequest extends SongtreeAsyncRequest{

        public PostCommentRequest Clone()
        {
            PostCommentRequest n = new PostCommentRequest();
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if (GotResponseError(result, "post comment request"))
            {
                listener.OnCommentPosted(false, 0);
                return;
            }

            try{
                JSONObject json = new JSONObject(result);
                int success = json.getInt("result");
                // messageId reads 0 when absent; the error marker and bad JSON both report false
                // with 0.
                int messageid = json.optInt("messageId");
                listener.OnCommentPosted(success==1, messageid);
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
                listener.OnCommentPosted(false, 0);
            }


        }


    }

    /**
     * simpleLogin separates the name-only login from full logins: a valid simple login stores the
     * token but marks the user as not fully registered.
     */
    public static class LoginRequest extends SongtreeAsyncRequest
    {
        private boolean simpleLogin = true;

        public LoginRequest(boolean simpleLogin)
        {
            this.simpleLogin = simpleLogin;
        }

        public LoginRequest Clone() {
            LoginRequest n = new LoginRequest(simpleLogin);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {

            if (GotResponseError(result, "login request")) {
                listener.OnLoginRequestCompleted(null);
                return;
            }

            LoginResult res = LoginResult.FromJSONString(result);

            // Only a valid result changes preferences: token, registration flag and account
            // status. An invalid result is still passed to the listener.
            if (res != null && res.valid) {
                SetUserToken(res.token);
                SetUserFullyRegistered(!simpleLogin);
                SetSongtreeStatus(res.songtree_status);
                android.util.Log.d("A", "Simple login: " + simpleLogin + " full reg: " + IsUserFullyRegistered());

            }
            listener.OnLoginRequestCompleted(res);
        }


    }

    /**
     * The reply is not read and no result callback follows; only the base bookkeeping runs.
     */
    public static class FlushNotificationsRequest extends SongtreeAsyncRequest
    {
        public FlushNotificationsRequest Clone()
        {
            FlushNotificationsRequest n = new FlushNotificationsRequest();
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if(GotResponseError(result, "flush notifications"))
                return;
        }
    }

    public static class UnsubscribePushIdRequest extends SongtreeAsyncRequest
    {
        public UnsubscribePushIdRequest Clone()
        {
            UnsubscribePushIdRequest n = new UnsubscribePushIdRequest();
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            // No listener callback; a failure is visible only as a toast.
            if (GotResponseError(result, "notification id unsubscribe")) QuickAlert.Toast("Error disabling notifications!");
        }
    }


    public static class RefreshPushIdRequest extends SongtreeAsyncRequest
    {
        public RefreshPushIdRequest Clone()
        {
            RefreshPushIdRequest n = new RefreshPushIdRequest();
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if (GotResponseError(result, "notification id refresh")) QuickAlert.Toast("Error refreshing notifications system!");
        }
    }


    /**
     * Asks for the subscription of the account in token, with the second identifier passed to
     * SongtreeUrl.
     */
    public static class SubscriptionInfoRequest extends SongtreeAsyncRequest
    {
        String token;
        String amazonUserId;

        SubscriptionInfoRequest(String token, String amazonUserId)
        {
            this.token = token;
            this.amazonUserId = amazonUserId;
            SetRequest(SongtreeUrl.GetSubscriptionInfo(token, amazonUserId));
        }

        public SubscriptionInfoRequest Clone()
        {
            SubscriptionInfoRequest n = new SubscriptionInfoRequest(token, amazonUserId);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if (GotResponseError(result, "user info request"))
            {
                listener.OnSubscriptionInfoResponse(false, null);
                return;
            }
            // Any non-error reply counts as success, with whatever the parser returns, possibly
            // null.
            nTrackSubscriptionInfo info = nTrackSubscriptionInfo.FromJSONString(result);
            listener.OnSubscriptionInfoResponse(true, info);
        }


    }


    /**
     * Fetches one user's info and reports it with the id that was requested.
     */
    public static class UserInfoRequest extends SongtreeAsyncRequest
    {
        int requestedId;
        String token;
        int avatarSize;


        UserInfoRequest(int userid, String token, int avatarSize)
        {
            requestedId = userid;
            this.token = token;
            this.avatarSize = avatarSize;

            // userid 0 stands for the account of token, and the id parameter is sent empty.
            // avatarSize -1 leaves the size out; 200 adds &avatarsize=200x200.
            String userIdStr = "";
            if(requestedId != 0) userIdStr = Integer.toString(requestedId);
            String request = SongtreeUrl.GetUserInfo(token,userIdStr); // get user info for specified token
            if (avatarSize != -1)
                request+="&avatarsize="+avatarSize+"x"+avatarSize;
            SetRequest(request);
        }

        public UserInfoRequest Clone()
        {
            UserInfoRequest n = new UserInfoRequest(requestedId, token, avatarSize);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if(GotResponseError(result, "user info request"))
            {
                listener.OnUserInfoReceived(requestedId, null);
                return;
            }
            UserInfo i = UserInfo.FromJSONString(result);
            if(requestedId != 0 && i.id == 0) i.id = requestedId; // in case data sent when we request user info doesnt have the id populated, just set it to what we were looking for
            listener.OnUserInfoReceived(requestedId, i);
        }
    }


    /**
     * Checks a screen name with the server, keeping the unencoded name for the callback.
     */
    public static class CheckScreenNameRequest extends SongtreeAsyncRequest
    {
        private String reqName;

        CheckScreenNameRequest(String nickname)
        {
            try
            {
                reqName = nickname;
                // The URL gets the encoded nickname, e.g. "a b" as "a+b", while reqName keeps the
                // text as typed.
                SetRequest(SongtreeUrl.CheckScreenName(URLEncoder.encode(nickname, "UTF-8")));
            }
            catch(UnsupportedEncodingException ex) {throw new AssertionError("UTF-8 is unknown");}
        }

        public CheckScreenNameRequest Clone()
        {
            CheckScreenNameRequest n = new CheckScreenNameRequest(reqName);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if(GotResponseError(result, "check screen name request"))
            {
                listener.OnScreenNameChecked(false,false,reqName);
                return;
            }
            try
            {
                JSONObject json = new JSONObject(result);
                int res = json.getInt("result");
                int err = json.optInt("error_code");
                // First flag is result 1; second is a non-zero error_code, where a missing code
                // reads 0. The error marker and bad JSON give false, false.
                listener.OnScreenNameChecked(res == 1, err != 0,reqName);
            }
            catch(JSONException ex)
            {
                ex.printStackTrace();
                listener.OnScreenNameChecked(false,false,reqName);
            }
            return;

        }

    }

    /**
     * One entry of an instrument or genre list. name is always set; priority comes only from
     * available instrument lists and songCount only from in-use lists, otherwise they stay 0.
     */
    public static class InstrumentInfo
    {
        public String name;
        public int    priority = 0;
        public int songCount = 0;

    }

    /**
     * Parses both the available and in-use parts of one reply and caches both for its loops flag,
     * so the other inUse variant is then served from cache. The listener gets the part it asked
     * for, null if that part failed to parse.
     */
    public static class GenreListRequest extends SongtreeAsyncRequest
        {
            private boolean inUse, loops;
            public GenreListRequest(boolean inUse, boolean loops)
            {
                this.inUse = inUse;
                this.loops = loops;
            }
            public GenreListRequest Clone()
            {
                GenreListRequest n = new GenreListRequest(inUse, loops);
                n.CopyDataFrom(this);
                return n;
            }

            @Override
            protected void OnTaskExecuted(String result) {
                if (GotResponseError(result, "genres list request")) {
                    listener.OnGenresListReceived(null, inUse, loops);
                    return;
                }
                if (loops) {
                    cachedLoopsGenres = ParseGenresListFromResponse(result, false);
                    cachedLoopsGenresInUse = ParseGenresListFromResponse(result, true);

                    if (inUse)
                        listener.OnGenresListReceived(cachedLoopsGenresInUse, inUse, loops);
                    else
                        listener.OnGenresListReceived(cachedLoopsGenres, inUse, loops);
                } else {

                    cachedGenres = ParseGenresListFromResponse(result, false);
                    cachedGenresInUse = ParseGenresListFromResponse(result, true);

                    if (inUse)
                        listener.OnGenresListReceived(cachedGenresInUse, inUse, loops);
                    else
                        listener.OnGenresListReceived(cachedGenres, inUse, loops);
                }
            }
        }

        /**
         * Same scheme as GenreListRequest, but parsed with ParseInstrumentListFromResponse into
         * the instrument caches.
         */
        public static class InstrumentListRequest extends SongtreeAsyncRequest
        {
            private boolean inUse, loops;
            public InstrumentListRequest(boolean inUse, boolean loops)
            {
                this.inUse = inUse;
                this.loops = loops;
            }
            public InstrumentListRequest Clone()
            {
                InstrumentListRequest n = new InstrumentListRequest(inUse, loops);
                n.CopyDataFrom(this);
                return n;
            }

            @Override
            protected void OnTaskExecuted(String result) {
                if (GotResponseError(result, "instrument list request")) {
                    listener.OnInstrumentsListReceived(null, inUse, loops);
                    return;
                }
                if (loops) {
                    cachedLoopsInstruments = ParseInstrumentListFromResponse(result, false);
                    cachedLoopsInstrumentsInUse = ParseInstrumentListFromResponse(result, true);

                    if (inUse)
                        listener.OnInstrumentsListReceived(cachedLoopsInstrumentsInUse, inUse, loops);
                    else
                        listener.OnInstrumentsListReceived(cachedLoopsInstruments, inUse, loops);
                } else {

                    cachedInstruments = ParseInstrumentListFromResponse(result, false);
                    cachedInstrumentsInUse = ParseInstrumentListFromResponse(result, true);

                    if (inUse)
                        listener.OnInstrumentsListReceived(cachedInstrumentsInUse, inUse, loops);
                    else
                        listener.OnInstrumentsListReceived(cachedInstruments, inUse, loops);
                }
            }
        }

    /**
     * Parses search_results into cover items, caches them by request type and reports them with a
     * count argument of 0.
     */
    public static class ArtistCoverRequest extends SongtreeAsyncRequest
    {
        private SongtreeUploadDialog.CoverRequestType CoverRequestType;

        public ArtistCoverRequest(SongtreeUploadDialog.CoverRequestType type) {
            CoverRequestType = type;
        }

        @Override
        protected void OnTaskExecuted(String result) {
            android.util.Log.d("COVER", "ArtistCoverRequest: OnTaskExecuted");
            if(GotResponseError(result, "Cover Artists list request"))
            {
                listener.OnCoverArtistListRecieved(null, CoverRequestType, 0);
                return;
            }
            // A request type other than Song or Artist gets no callback.
            switch (CoverRequestType) {
                case Song:
                {
                    cachedSongCover = ParseCoverArtistsList(result, CoverRequestType);
                    listener.OnCoverArtistListRecieved(cachedSongCover, CoverRequestType, 0);
                    break;
                }
                case Artist:
                {
                    cachedArtistCover = ParseCoverArtistsList(result, CoverRequestType);
                    listener.OnCoverArtistListRecieved(cachedArtistCover, CoverRequestType, 0);
                    break;
                }
            }
        }
    }

        /**
         * Fetches the songs connected to one song and passes the parsed list on.
         */
        public static class SongTreeRequest extends SongtreeAsyncRequest
        {
            public SongTreeRequest Clone()
            {
                SongTreeRequest n = new SongTreeRequest();
                n.CopyDataFrom(this);
                return n;
            }

            @Override
            protected void OnTaskExecuted(String result)
            {
                if (GotResponseError(result, "song tree request"))
                {
                    listener.OnSongTreeReceived(null);
                    return;
                }
                // A null list means the reply's result wasn't 1 or the JSON couldn't be read.
                List<SongInfo> values = ParseSongList(result);
                listener.OnSongTreeReceived(values);
            }
        }

        /**
         * Turns SongListParams into the songs-list URL. pars is kept and handed back in
         * OnSongListReceived, so the callback knows which page and filter it answers.
         */
        public static class SongListRequest extends SongtreeAsyncRequest
        {
            SongListParams pars;

            public SongListRequest(SongListParams pars)
            {
                this.pars = pars;
                // Any sort other than Rating, PlayCount and Rank falls back to upload_date.
                String sort = "upload_date";
                switch(this.pars.sort)
                {
                    case Rating:
                        sort = "rating";
                        break;
                    case PlayCount:
                        sort = "playcount";
                        break;
                    case Rank:
                        sort = "songrank";
                        break;
                }

                // Paging and avatar size come from pars, e.g. pagingStart 40 and pageSize 20 for
                // the third page of 20.
                String url = SongtreeUrl.GetSongsList(sort, this.pars.pagingStart, this.pars.pageSize, this.pars.avatarSize);
                // Names (instrument, genre) are URL-encoded; ids are appended as they are. Only
                // LookingForInstrument lowercases its value.
                switch(this.pars.filter)
                {
                    // Examples: Genre "Hip Hop" appends &filter_genre=Hip+Hop, Artist "17" appends
                    // &artistfocus=17, and MySongs also asks for hidden songs with show_hidden=1.
                    case None: break;
                    case Following:
                        url += "&filter_artist=following";
                        break;
                    case MySongs:
                        url += "&filter_artist=myself";
                        url += "&show_hidden=1";
                        break;
                    case Liked:
                        url += "&filter_liked=1";
                        break;
                    case Bookmarked:
                        url += "&filter_liked=2";
                        break;
                    case Reposts:
                        url += "&filter_repost=" + pars.filterValue;
                        break;
                    case CoverArtist:
                        url += "&filter_original_artist=" + Encode(pars.filterValue);
                        break;
                    case LookingForInstrument:
                        url += "&filter_want_inst=" + Encode(pars.filterValue.toLowerCase());
                        break;
                    case Artist:
                        url += "&artistfocus=" + pars.filterValue;
                        break;
                    case Instrument:
                        url += "&filter_instrument=" + Encode(pars.filterValue);
                        break;
                    case Genre:
                        url += "&filter_genre=" + Encode(pars.filterValue);
                        break;
                }
                // The type adds its own parameter after the filter: Normal and Loops set
                // filter_type and WantVocals sets filter_want_inst=vocals. All adds nothing.
                switch(this.pars.type)
                {
                    case Normal: url += "&filter_type=normal"; break;
                    case Loops: url += "&filter_type=loop"; break;
                    case WantVocals: url += "&filter_want_inst=vocals"; break;
                }
                // Logged-in users send their token; anonymous ones instead send the genre opt-out
                // list saved under the "Song filter tag" preference, URL-encoded.
                if(HaveUserToken()) url += "&token=" + GetUserToken();
                else
                {
                    String filterTag = PrefManager.LoadString("Song filter tag");
                    try
                    {
                        url += "&filter_genre_optout_list="+URLEncoder.encode(filterTag, "UTF-8");
                    }
                    catch(UnsupportedEncodingException ex) {throw new AssertionError("UTF-8 is unknown");}
                }
                SetRequest(url);
            }

            public SongListRequest Clone()
            {
                SongListRequest n = new SongListRequest(pars);
                n.CopyDataFrom(this);
                return n;
            }

            @Override
            protected void OnTaskExecuted(String result)
            {
                if (GotResponseError(result, "song list request"))
                {
                    listener.OnSongListReceived(null, pars, 0);
                    return;
                }
                List<SongInfo> values = ParseSongList(result);
                // The count passed with the list is its size; a failed parse gives a null list and
                // 0.
                int numberOfSongs = (values == null) ? 0 : values.size();
                if (values == null)
                    listener.OnSongListReceived(null, pars, 0);
                else
                    listener.OnSongListReceived(values, pars, numberOfSongs);
            }
        }

    /**
     * Two-step download in the background: fetch the song info, then the song file into the
     * destination directory under the song's original filename. Arguments are the info URL, the
     * file source and the directory, in that order.
     */
    public static class DownloadSongRequest extends SongtreeAsyncRequest
    {
        private File destFile = null;
        private SongInfo sInfo = null;
        public DownloadSongRequest Clone()
        {
            DownloadSongRequest n = new DownloadSongRequest();
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected String doInBackground(String... params)
        {
            if(params.length < 3) return "nTrack_html_response_error";
            String songInfo = params[0];
            String songFile = params[1];
            String fileDir = params[2];

            String resultText = HttpRequest.RetrieveString(songInfo);// first part of the request to get song info as JSON
            if("nTrack_html_response_error" == resultText) return "nTrack_html_response_error";

            sInfo = ParseSongInfo(resultText);
            if(sInfo == null) return "nTrack_html_response_error";
            // Without an original filename there is nothing to name the local file, so the
            // download stops with the error marker.
            if(sInfo.originalFilename == null) return "nTrack_html_response_error";

            // fileDir is joined by plain concatenation, so it must end with a separator:
            // "/data/songs/" plus "a.sng" gives "/data/songs/a.sng".
            String fileName = fileDir + sInfo.originalFilename;

            File target = new File(fileName);
            // Keeps the file inside fileDir. With "/data/songs/" the base is "/data/songs/", and a
            // name such as "../x.sng" resolves to "/data/x.sng", which doesn't start with it and
            // is refused. The added separator stops "/data/songs2/..." from matching
            // "/data/songs".
            File baseDir = new File(fileDir + ".").getAbsoluteFile().getParentFile();
            try
            {
                String basePath = baseDir.getCanonicalPath();
                if(!basePath.endsWith(File.separator)) basePath += File.separator;
                if(!target.getCanonicalPath().startsWith(basePath)) return "nTrack_html_response_error";
            }
            catch(IOException ex)
            {
                return "nTrack_html_response_error";
            }

            // destFile is set only here, right before the file fetch; OnTaskExecuted reports it
            // only when this fetch didn't return the error marker.
            return HttpRequest.RetrieveFile(songFile, destFile = target);//second part to get the song file itself
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if(GotResponseError(result, "File download"))
            {
                listener.OnSongDownloaded(null, null);
                return;
            }

            // sInfo comes from the first step; both arguments are null on error.
            listener.OnSongDownloaded(sInfo, destFile);
        }
    }


    /**
     * Fetches the message feed for token and parses each element of messages with
     * MessagesFeedInfo.FromJSONString.
     */
    public static class GetMessagesFeedRequest extends SongtreeAsyncRequest
    {
        private String token;

        public GetMessagesFeedRequest(String token)
        {
            this.token = token;
            SetRequest(SongtreeUrl.GetApi() + "/api/getmessages.php?action=get_feed&kind=message&token=".concat(this.token));
        }

        public GetMessagesFeedRequest Clone()
        {
            GetMessagesFeedRequest n = new GetMessagesFeedRequest(token);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if (GotResponseError(result, "get feeds"))
            {
                listener.OnMessagesFeedsReceived(null);
                return;
            }

            JSONArray array;
            ArrayList<MessagesFeedInfo> messagesFeeds = new ArrayList<>();

            try
            {
                JSONObject finalResp = new JSONObject(result);
                array = finalResp.getJSONArray("messages");
                int size = array.length();

                for (int i = 0; i < size; i++)
                {
                    // Elements are read as strings and parsed one by one; entries the parser
                    // rejects are dropped, but any JSON error discards the whole list and reports
                    // null.
                    MessagesFeedInfo f = MessagesFeedInfo.FromJSONString(array.getString(i));
                    if (f != null)
                        messagesFeeds.add(f);
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
                listener.OnMessagesFeedsReceived(null);
                return;
            }
            listener.OnMessagesFeedsReceived(messagesFeeds);
        }
    }

    /**
     * Fetches one page of messages exchanged with senderId.
     */
    public static class GetMessagesConversationRequest extends SongtreeAsyncRequest
    {
        private String token;
        private int senderId;
        private int numberOfMessages;
        private int pagingStart;

        public GetMessagesConversationRequest(String token, int senderId, int numberOfMessages, int pagingStart)
        {
            this.token = token;
            this.senderId = senderId;
            this.numberOfMessages = numberOfMessages;
            this.pagingStart = pagingStart;

            // Example: 20 messages from offset 0 with sender 5 sends
            // pageSize=20&pagingStart=0&senderid=5, with the token appended last.
            SetRequest(SongtreeUrl.GetApi() + "/api/getmessages.php?action=get_messages&kind=message" + "&pageSize=" + this.numberOfMessages + "&pagingStart=" + this.pagingStart + "&senderid=" + this.senderId + "&token=".concat(this.token));
        }

        public GetMessagesConversationRequest Clone()
        {
            GetMessagesConversationRequest n = new GetMessagesConversationRequest(token, senderId, numberOfMessages, pagingStart);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if (GotResponseError(result, "get messages"))
            {
                listener.OnMessagesReceived(null);
                return;
            }

            JSONArray array;
            ArrayList<MessageInfo> messages = new ArrayList<>();

            try
            {
                JSONObject finalResp = new JSONObject(result);
                array = finalResp.getJSONArray("messages");
                int size = array.length();

                for (int i = 0; i < size; i++)
                {
                    // Same per-element rule as the feed: rejected entries are dropped, a JSON
                    // error reports null.
                    MessageInfo m = MessageInfo.FromJSONString(array.getString(i));
                    if (m != null)
                        messages.add(m);
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
                listener.OnMessagesReceived(null);
                return;
            }
            listener.OnMessagesReceived(messages);
        }
    }

    /**
     * Sends one message to receiverid and reports the server's result code.
     */
    public static class GetSendMessageRequest extends SongtreeAsyncRequest
    {
        private String message;
        private String url;
        private String token;
        private int receiverid;

        public GetSendMessageRequest(String message, String token, int receiverid)
        {
            this.message = message;
            this.token = token;
            this.receiverid = receiverid;
            url = "/api/postmessage.php?kind=message";

            try
            {
                // The message is stored encoded. Clone rebuilds from these fields, but
                // CopyDataFrom restores the original arguments, so the URL sent again is
                // unchanged.
                this.message = URLEncoder.encode(this.message, "UTF-8");
            }
            catch (UnsupportedEncodingException ex)
            {throw new AssertionError("UTF-8 is unknown");}

            SetRequest(SongtreeUrl.GetApi() + url + "&message=" + this.message + "&receiverid=" + this.receiverid + "&token=" + this.token);
        }

        public GetSendMessageRequest Clone()
        {
            GetSendMessageRequest n = new GetSendMessageRequest(message, token, receiverid);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            int errorCode = 0, errorCodeBlocked = 0;
            if (GotResponseError(result, "send messages"))
            {
                listener.OnMessageSent(0);
                return;
            }
            try
            {
                JSONObject json = new JSONObject(result);
                // result is passed through unless blocked is non-zero, which replaces it with
                // MessageSendResultBlocked; the error marker and bad JSON report 0.
                errorCode = json.getInt("result");
                errorCodeBlocked = json.optInt("blocked");
                if (errorCodeBlocked != 0)
                    errorCode = MessageSendResultBlocked;
                listener.OnMessageSent(errorCode);
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
                listener.OnMessageSent(0);
            }
        }
    }

    /**
     * Fetches a page of notifications filtered by read state and reports it with the requested
     * start and page size.
     */
    public static class GetNotificationsRequest extends SongtreeAsyncRequest
    {
        private NotificationState which;
        private int start, pageSize;
        private String token;

        public GetNotificationsRequest(NotificationState which, int start, int pageSize, String token)
        {
            this.which = which;
            this.start = start;
            this.pageSize = pageSize;
            this.token = token;

            String query = "";
            if (NotificationState.Read == which)
                query = "&isread=1";
            else if (NotificationState.Unread == which)
                query = "&isread=0";

            // The URL uses the stored token from GetUserToken and the device id, then pages with
            // pagingStart and pageSize.
            SetRequest(SongtreeUrl.GetNotification() + "?action=get&token=" + SongtreeApi.GetUserToken() + query + "&devid=" + SongtreeApi.GetDeviceUniqueId() + "&pagingStart=" + this.start + "&pageSize=" + this.pageSize);
        }

        public GetNotificationsRequest Clone()
        {
            GetNotificationsRequest n = new GetNotificationsRequest(which, start, pageSize, token);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if (GotResponseError(result, "get notifications"))
            {
                listener.OnNotificationsReceived(start, pageSize, null);
                return;
            }

            JSONArray array;
            JSONObject finalResp;
            ArrayList<NotificationInfo> notifications = new ArrayList<>();

            try
            {
                finalResp = new JSONObject(result);
                // Only result 0 is treated as failure; any other value goes on to read the
                // notifications array.
                int err = finalResp.getInt("result");

                if (err == 0)
                {
                    android.util.Log.e("Notifications error", "Cannot retrieve notifications list");
                    listener.OnNotificationsReceived(start, pageSize, null);
                    return;
                }

                array = finalResp.getJSONArray("notifications");
                int size = array.length();

                for (int i = 0; i < size; i++)
                {
                    // Rejected entries are dropped; any JSON error reports null for the whole
                    // page.
                    NotificationInfo n = NotificationInfo.FromJSONString(array.getString(i));
                    if (n != null)
                        notifications.add(n);
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
                listener.OnNotificationsReceived(start, pageSize, null);
                return;
            }

            listener.OnNotificationsReceived(start, pageSize, notifications);
        }
    }

    /**
     * Lists a user's images, reusing SearchResult to carry each image.
     */
    public static class PhotosRequest extends SongtreeAsyncRequest
    {
        private int userid;
        private String token;

        public PhotosRequest(String token, int userid)
        {
            this.userid = userid;
            this.token = token;
            SetRequest(SongtreeUrl.GetUserPhotos(userid, token));
        }

        public PhotosRequest Clone()
        {
            PhotosRequest n = new PhotosRequest(token, userid);
            n.CopyDataFrom(this);
            return n;
        }

        /**
         * name and url are required, so an entry missing either is dropped. id defaults to 0, the
         * full-resolution URL to empty, and a non-zero is_main marks the main image.
         */
        protected SearchResult FromJsonToImage(JSONObject json)
        {
            SearchResult c;

            try
            {
                c = new SearchResult();
                c.json = json;
                c.name = json.getString("name");
                c.avatar = json.getString("url");
                c.id = json.optInt("id", 0);
                c.avatarFullres = json.optString("url_fullres");
                c.isMainImage = json.optInt("is_main", 0) == 0 ? false : true;
            }
            catch (JSONException ex)
            {
                return null;
            }
            return c;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            // The error marker still reaches OnPhotosResponse, with a null list; bad JSON also
            // gives null.
            boolean success = !GotResponseError(result, "search request");
            ArrayList<SearchResult> values = null;
            if(success)
            {
                values = new ArrayList<SearchResult>();
                try
                {
                    JSONObject obj = new JSONObject(result);
                    JSONArray array = obj.getJSONArray("images");
                    for(int i = 0; i < array.length(); ++i)
                    {
                        if(array.isNull(i)) continue;
                        SearchResult v = null;
                        v = FromJsonToImage(array.getJSONObject(i));

                        if(v != null)
                            values.add(v);
                    }

                } catch (JSONException ex) { values = null; }
            }
            listener.OnPhotosResponse(token, userid, values);
        }
    }


    /**
     * Returns null and shows an info alert when result isn't 1, and null on bad JSON; otherwise
     * the parsed comments, skipping ones the parser rejects.
     */
    public static List<CommentInfo> ParseCommentsList(String commentsRaw)
    {
        JSONObject json;
        JSONArray array;
        List<CommentInfo> messages = new ArrayList<>();

        try
        {
            json = new JSONObject(commentsRaw);
            int err = json.getInt("result");
            if(err != 1)
            {
                QuickAlert.Info("Comments list error", "Comments list is empty.");
                return null;
            }

            array = json.getJSONArray("messages");
            int size = array.length();

            for(int i = 0; i < size; ++i)
            {
                CommentInfo value = CommentInfo.FromJSONString(array.getString(i));
                if(value != null) messages.add(value);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            return null;
        }

        return messages;
    }

    public static void UploadAvatar(String path, boolean replaceAvatar, String token, RequestListener l)
    {
        String url = SongtreeUrl.GetApi() + "/api/upload_graphic.php";
        // Posts the image at path with the stored token; replaceAvatar becomes replace_main=1 or
        // 0, and a wait message is shown while it runs.
        new AvatarUploadRequest(url, replaceAvatar, GetUserToken(), path).SetListener(l).SetMsg("Uploading Avatar...").Exec();
    }

    private static class AvatarUploadRequest extends SongtreeAsyncRequest
    {
        String url;
        String token;
        String filename;
        boolean replaceMain;

        public AvatarUploadRequest(String url, boolean replaceMain, String token, String filename)
        {
            this.url = url;
            this.token = token;
            this.filename = filename;
            // Non-empty so Exec will start the task; doInBackground posts to url and never reads
            // them.
            this.arguments = new String[]{"not", "used"};
            this.replaceMain = replaceMain;
        }

        public AvatarUploadRequest Clone()
        {
            AvatarUploadRequest n = new AvatarUploadRequest(url, replaceMain, token, filename);
            n.CopyDataFrom(this);
            return n;
        }

        private HttpEntity PrepareRequest()
        {
            // Multipart body with the token, the replace_main flag and the image as the part named
            // file.
            MultipartEntityBuilder b = MultipartEntityBuilder.create();
            b.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            b.addTextBody("token", token);
            b.addTextBody("replace_main", replaceMain?"1":"0");

            b.addPart("file", new FileBody(new File(filename)));

            return b.build();
        }

        @Override
        protected String doInBackground(String... params)
        {
            return HttpRequest.Post(url, PrepareRequest());
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if(GotResponseError(result, "avatar upload request"))
            {
                // The error marker is reported as a default RequestResult rather than null, so the
                // callback always receives an object.
                listener.OnAvatarUploaded(new RequestResult());
                return;
            }
            RequestResult res = RequestResult.FromJSONString(result);
            listener.OnAvatarUploaded(res);
        }
    }

    public static class SetGenresOptoutRequest extends SongtreeAsyncRequest
    {
        private String pipeSepList;
        public SetGenresOptoutRequest(String pipeSepList)
        {
            this.pipeSepList = pipeSepList;
            String url = SongtreeUrl.GetApi() + "/api/update_profile.php?action=set_genre_optout";
            // Without a stored token the request gets no arguments, so Exec sends nothing, returns
            // false, and the listener hears nothing.
            if (!SongtreeApi.HaveUserToken()) { SetRequest(); return; }
            url += "&token=" + SongtreeApi.GetUserToken();
            url += "&devid=" + SongtreeApi.GetDeviceUniqueId();
            try
            {
                url += "&genres_optout=" + URLEncoder.encode(pipeSepList, "UTF-8");
            }
            catch(java.io.UnsupportedEncodingException e) { return; }
            SetRequest(url);
        }

        public SetGenresOptoutRequest Clone()
        {
            SetGenresOptoutRequest n = new SetGenresOptoutRequest(pipeSepList);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            // Only success calls back, with no details; a failure is silent.
            boolean success = !GotResponseError(result, "set genres");
            if(success && listener != null)
                listener.OnGenreOptoutSet();
        }
    }

    /**
     * Posts the wanted-instrument pattern for songid; the constructor's SetRequest replaces the
     * two fixed strings in arguments with the real URL.
     */
    private static class SetWantInstRequest extends SongtreeAsyncRequest
    {
        String url;
        String action;
        String token;
        String pattern;
        int songid;

        public SetWantInstRequest(String url, String action, String token, String pattern, int songid)
        {
            this.url = url;
            this.action = action;
            this.arguments = new String[]{"not", "used"};
            this.pattern = pattern;
            this.token = token;
            this.songid = songid;
            try
            {
                String request = this.url;
                request += "?action=" + action;
                request += "&want_inst=" + URLEncoder.encode(pattern, "UTF-8");
                request += "&token=" + this.token;
                request += "&songid=" + Integer.toString(songid);
                SetRequest(request);
            }
            catch(UnsupportedEncodingException ex) { throw new AssertionError("UTF-8 is unknown"); }
        }

        public SetWantInstRequest Clone()
        {
            SetWantInstRequest n = new SetWantInstRequest(url, action, token, pattern, songid);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            // Two callbacks in order: OnGenericRequestResult with empty arguments and the raw
            // reply, empty on error, then OnRequestFinished with the outcome.
            if(GotResponseError(result, "set want inst"))
            {
                listener.OnGenericRequestResult(new String[0], "");
                listener.OnRequestFinished(false);
                return;
            }
            RequestResult res = RequestResult.FromJSONString(result);
            listener.OnGenericRequestResult(new String[0], result);
            listener.OnRequestFinished(true);
        }
    }

    /**
     * One class for three image edits chosen by action: set_profile_image and delete go to profile
     * endpoints, update_avatar to the song endpoint and is the one that adds songid.
     */
    private static class AvatarEditRequest extends SongtreeAsyncRequest
    {
        String url;
        String action;
        String token;
        int imageid;
        int songid;

        public AvatarEditRequest(String url, String action, String token, int imageid, int songid)
        {
            this.url = url;
            this.action = action;
            this.arguments = new String[]{"not", "used"};
            this.imageid = imageid;
            this.token = token;
            this.songid = songid;
            String request = this.url;
            request += "?action=" + action;
            request += "&imageid=" + imageid;
            request += "&token=" + this.token;
            if(action == "update_avatar") request += "&songid=" + songid;
            SetRequest(request);

        }

        public AvatarEditRequest Clone()
        {
            AvatarEditRequest n = new AvatarEditRequest(url, action, token, imageid, songid);
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if(GotResponseError(result, "avatar edit request"))
            {
                listener.OnGenericRequestResult(new String[0], "");
                return;
            }
            RequestResult res = RequestResult.FromJSONString(result);
            // The raw reply goes to OnGenericRequestResult with empty arguments; on the error
            // marker the text is empty, which is how a caller tells failure.
            listener.OnGenericRequestResult(new String[0], result);
        }
    }


    public static void SetUserToken(String token)
    {
        // Stored persistently; an empty string means logged out, which is what HaveUserToken
        // checks.
        PrefManager.SaveString(USER_TOKEN_PREF_KEY, token);
    }

    public static String GetUserToken()
    {
        return PrefManager.LoadString(USER_TOKEN_PREF_KEY, "");
    }

    /**
     * Private: only registration, login and logout change the flag.
     */
    private static void SetUserFullyRegistered(boolean val)
    {
        PrefManager.SaveBool(USER_REGISTERED_PREF_KEY, val);
    }

    public static boolean IsUserFullyRegistered()
    {

        return PrefManager.LoadBool(USER_REGISTERED_PREF_KEY, false);
    }

    public static void ClearUserToken()
    {
        // Order matters: UnsubscribePushId builds its URL from GetUserToken, so it must run before
        // the token is cleared. The token, registration flag, avatar and status are then reset to
        // their logged-out values.
        UnsubscribePushId(GetUserToken(), SongtreeNotifications.GetGcmToken());

        SetUserToken("");
        SetUserFullyRegistered(false);
        SetUserAvatar("");
        SetSongtreeStatus(0);
    }

    /**
     * Must run before any request: it fixes the image cache directory and device id used by later
     * URLs and cache paths, then reports the app's package id, version and display name to native
     * code.
     */
    public static void SetupAppProperties(android.content.Context c)
    {
        SetImageCacheDir(c.getCacheDir().getAbsolutePath());
        SongtreeApi.deviceUniqueId = GenerateUniqueDeviceId(c);

        String id = "app_id_error";
        String version = "app_version_error";
        String name = "app_name_error";
        try
        {
            id = c.getPackageName();
            android.content.pm.PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            version = pInfo.versionName;
            String t = null;
            // labelRes is 0 when the app has no label resource; then, or when the string is null,
            // the fixed default name is used.
            int titleId = c.getApplicationInfo().labelRes;
            if(titleId != 0)
                t = c.getString(titleId);

            if(t != null)
                name = t;
            else
                name = "Songtree";

        }
        catch(android.content.pm.PackageManager.NameNotFoundException ex)
        {
            // On failure the error texts set above stay and are still sent to native code.
            android.util.Log.e("Songtree", "app package properties retrieval exception");
        }

        SetAppInfo(id, version, name);
    }

    /**
     * Implemented in native code; the native library must be loaded before these are called.
     */
    private native static void SetAppInfo(String app_id, String app_ver, String app_name);
    public native static void NotifyNativeListener(long listener_instance, boolean success);

    public static void SetAvatarMain(android.content.Context c,  int imageid, String token, RequestListener l)
    {
        String url = SongtreeUrl.GetApi()+"/api/update_profile.php";

        // imageid picks the image; songid -1 has no effect because only update_avatar adds it.
        new AvatarEditRequest(url, "set_profile_image", GetUserToken(), imageid, -1).SetListener(l).SetMsg(c.getString(R.string.setting_avatar)).Exec();
    }

    public static void DeleteAvatar(android.content.Context c, int imageid, String token, RequestListener l)
    {
        String url = SongtreeUrl.GetApi()+"/api/upload_graphic.php";

        new AvatarEditRequest(url, "delete", GetUserToken(), imageid, -1).SetListener(l).SetMsg(c.getString(R.string.deleting_avatar)).Exec();
    }

    public static void SetSongAvatar(android.content.Context c, int songid, int imageid, String token, RequestListener l)
    {
        String url = SongtreeUrl.GetApi()+"/api/update_song.php";

        // Same request class with the song endpoint; update_avatar makes the URL carry songid.
        new AvatarEditRequest(url, "update_avatar", GetUserToken(), imageid, songid).SetListener(l).SetMsg(c.getString(R.string.deleting_avatar)).Exec();
    }


    public static void SetInstrumentsWanted(android.content.Context c, int songId, String pattern, String token, RequestListener l)
    {
        String url = SongtreeUrl.GetApi()+"/api/update_song.php";

        // SetWantInstRequest encodes pattern; the title string doubles as the wait message.
        new SetWantInstRequest(url, "update_want_inst", GetUserToken(), pattern, songId)
                .SetListener(l)
                .SetMsg(c.getString(R.string.pick_inst_title))
                .Exec();
    }

    public static void SendSongInvitation(int songId, String userName, String screenName, String inviteText, RequestListener l)
    {
        try
        {
            // Name, screen name and text are encoded before SongtreeUrl builds the URL; the token
            // is appended after the log line, so the logged URL doesn't contain it.
            String request = SongtreeUrl.SendInvitation(songId, URLEncoder.encode(userName, "UTF-8"), URLEncoder.encode(screenName, "UTF-8"),URLEncoder.encode(inviteText, "UTF-8"));
            android.util.Log.i("", "INVITE: " + request);
            request += "&token=" + GetUserToken();
            new SongInvitationRequest().SetRequest(request).SetListener(l).SetMsg("Sending invitations").Exec();
        }
        catch(UnsupportedEncodingException ex) {throw new AssertionError("UTF-8 is unknown");}
    }

    public static void SetGenresOptout(String pipeSepList, RequestListener l)
    {
        // With no stored token the request never starts and the listener hears nothing.
        new SetGenresOptoutRequest(pipeSepList).SetListener(l).Exec();
    }

    public static void SetFollowUser(int idToFollow, boolean set, String token, RequestListener l)
    {
        String request = SongtreeUrl.SetFollowUser(idToFollow, set); // follow a user, set = do we want to follow/unfollow
        request+="&token="+token; // specify the logged in user
        new FollowUserRequest().SetListener(l).SetRequest(request).Exec();
    }

    public static void SetUserAvatar(String userAvatar)
    {
        PrefManager.SaveString(USER_AVATAR_PREF_KEY, userAvatar);
    }

    public static String GetUserAvatar()
    {
        return PrefManager.LoadString(USER_AVATAR_PREF_KEY, "");
    }

    public static void DeleteSong(int id, String token, RequestListener l)
    {
        // Song 42 with token T sends ?action=delete_song&songid=42&token=T.
        String request = SongtreeUrl.GetDeleteTrack() + "?action=delete_song" + "&songid=" + id + "&token=" + token;
        new DeleteSongRequest(id).SetListener(l).SetRequest(request).Exec();
    }


    public static void HideSong(int id, boolean setHide, String token, RequestListener l)
    {
        // setHide becomes status 1 or 0 in the URL; HideSongRequest keeps both id and flag for its
        // callback.
        String request = SongtreeUrl.GetUpdateStatus(id, setHide?1:0);
        request+="&token="+token;
        new HideSongRequest(id, setHide).SetListener(l).SetRequest(request).Exec();
    }

    public static void UpdateProfile(String screenName, String description, String websiteUrl, String token, RequestListener l)
    {
        // Null fields are left out of the URL; an empty string is still sent as an empty value.
        String request = SongtreeUrl.GetProfileUpdate() + "?action=update_profile";
        try
        {
            if (screenName!=null)
                request += "&screenname=" + URLEncoder.encode(screenName, "UTF-8");
            if (description!=null)
                request += "&description=" + URLEncoder.encode(description, "UTF-8");
            if (websiteUrl!=null)
                request += "&websiteurl=" + URLEncoder.encode(websiteUrl, "UTF-8");

            request += "&token=" + token;
            new UpdateProfileRequest().SetListener(l).SetRequest(request).Exec();
        }
        catch(UnsupportedEncodingException ex) {throw new AssertionError("UTF-8 is unknown");}
    }

    public static void UploadSong(SongInfo songInfo, boolean isPrivate, boolean parentIsSolo, String filename, String log, RequestListener l)
    {
        String url = SongtreeUrl.GetUploadSong(GetUserToken(), GetCountryCode());
        // A null songInfo fails at once through OnSongUploaded with reason text, and no request is
        // made.
        if (songInfo == null)
        {
            if (l != null)
                l.OnSongUploaded(false, 0, "no valid song info");
            return;
        }
        new SongUploadRequest(url, GetUserToken(), filename, songInfo, isPrivate, parentIsSolo, log, GetCountryCode()).SetListener(l).SetMsg("Uploading Song...").Exec();
    }

    /**
     * Multipart song upload. The body is built in the background step from songInfo and the flags,
     * and the reply's result and songid decide the callback.
     */
    private static class SongUploadRequest extends SongtreeAsyncRequest
    {
        String url = "";
        String token = "";
        String filename = "";
        String log = "";
        SongInfo songInfo = null;
        boolean isPrivate = false;
        boolean parentIsSolo = false;
        String countrycode = "";

        public SongUploadRequest(String url, String token, String filename, SongInfo songInfo, boolean isPrivate, boolean parentIsSolo, String log, String countrycode)
        {
            android.util.Log.d("api", "UPLOAD - create request");
            this.url = url;
            this.token = token;
            this.filename = filename;
            this.log = log;
            this.songInfo = songInfo;
            this.isPrivate = isPrivate;
            this.parentIsSolo = parentIsSolo;
            this.arguments = new String[]{"not", "used"};
            this.countrycode = countrycode;
        }

        public SongUploadRequest Clone()
        {
            SongUploadRequest n = new SongUploadRequest(url, token, filename, songInfo, isPrivate, parentIsSolo, log, countrycode);
            n.CopyDataFrom(this);
            return n;
        }
        private HttpEntity PrepareRequest()
        {
            MultipartEntityBuilder b = MultipartEntityBuilder.create();
            b.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Returns null without songInfo; UploadSong already refuses that case before creating
            // the request.
            if (songInfo == null)
                return null;
            // Free-text fields (artist name, song name, notes, instrument, original artist) are
            // declared UTF-8 plain text; fixed and numeric fields use the builder's default text
            // type.
            ContentType strType = ContentType.create("text/plain", Charset.forName("UTF-8"));
            b.addTextBody("post_type", "song");
            b.addTextBody("uploadformat", "sngzip");
            b.addTextBody("artistname", songInfo.screenname, strType);
            b.addTextBody("songname", songInfo.name, strType);
            b.addTextBody("notes", songInfo.notes, strType);
            b.addTextBody("genre", songInfo.genre);
            b.addTextBody("parentid", Integer.toString(songInfo.parentid));
            b.addTextBody("musickey", songInfo.musickey);
            b.addTextBody("bpm", songInfo.bpm);
            b.addTextBody("instrument", songInfo.instrument, strType);
            b.addTextBody("input_format", "aac");
            b.addTextBody("countrycode", countrycode);
            // isPrivate and parentIsSolo become 1 or 0 flags; debug_info carries the caller's log
            // text.
            b.addTextBody("song_status", isPrivate ? "1" : "0");
            b.addTextBody("parentissolo", parentIsSolo ? "1" : "0");
            b.addTextBody("devid", GetDeviceUniqueId());
            b.addTextBody("debug_info", log);
            // original_artist is sent only when set, so uploads without it carry no such part.
            if (songInfo.originalArtist != null)
            {
                b.addTextBody("original_artist", songInfo.originalArtist, strType);
            }

            b.addPart("file", new FileBody(new File(filename)));
            return b.build();
        }

        @Override
        protected String doInBackground(String... params)
        {
            return HttpRequest.Post(url, PrepareRequest());
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            android.util.Log.d("api", "UPLOAD - task executed");
            if(GotResponseError(result, "song upload request"))
            {
                listener.OnSongUploaded(false, 0, "remote server response error");
                return;
            }
            try
            {
                JSONObject json = new JSONObject(result);
                // Success is result 1 and songid defaults to 0. The raw reply is passed as the
                // third argument, or a short reason text on failure.
                int errorCode = json.getInt("result");
                int songid = json.optInt("songid");
                listener.OnSongUploaded(errorCode==1, songid, result);
            }
            catch(JSONException ex){
                listener.OnSongUploaded(false, 0, "response parsing error");
            }
        }
    }

    public static class GetCommentsRequest extends SongtreeAsyncRequest{
        public GetCommentsRequest Clone()
        {
            GetCommentsRequest n = new GetCommentsRequest();
            n.CopyDataFrom(this);
            return n;
        }

        @Override
        protected void OnTaskExecuted(String result)
        {
            if (GotResponseError(result, "get comment request"))
            {
                listener.OnCommentsReceived(null);
                return;
            }
            List<CommentInfo> values = ParseCommentsList(result);
            listener.OnCommentsReceived(values);
        }
    }


    /**
     * Returns the started request; userid 0 asks for the account of token.
     */
    public static UserInfoRequest GetUserInfo(int userid, String token, int avatar, RequestListener l)
    {
        UserInfoRequest req = new UserInfoRequest(userid, token, avatar);
        req.SetListener(l).Exec();
        return req;
    }

    public static void GetUserInfo(String token, int avatar, RequestListener l)
    {
        new UserInfoRequest(0, token, avatar).SetListener(l).Exec();
    }

    public static boolean SetupServers(RequestListener l)
    {
        // Returns true and calls back at once when the server list was already applied; otherwise
        // returns false and the answer arrives later through OnServerSetupCompleted.
        android.util.Log.d("api", "NOTIFY - setup server request");

        if (SongtreeUrl.ServerIsDownloaded())
        {
            android.util.Log.d("api", "NOTIFY - server already set-up!");
            if(l != null) l.OnServerSetupCompleted(true);
            return true;
        }
        String getServerList = SongtreeUrl.GetServerList() + "&devid="+GetDeviceUniqueId();

        new SetupServersRequest().SetListener(l).SetRequest(getServerList).Exec();
        return false;
    }

    public static void SimpleLogin(String userName,  RequestListener l)
    {
        try
        {
            // Only the user name is encoded here; a valid reply stores the token but marks the
            // user as not fully registered.
            String url = SongtreeUrl.GetSimpleLogin(URLEncoder.encode(userName, "UTF-8"), GetDeviceUniqueId(), SongtreeNotifications.GetGcmToken());
            new LoginRequest(true).SetMsg("Creating account...").SetListener(l).SetRequest(url).Exec();
        }
        catch(UnsupportedEncodingException ex)
        {throw new AssertionError("UTF-8 is unknown");}
    }

    public static void Login(String userName, String password, RequestListener l)
    {
        // Full login: a valid reply stores the token and marks the user fully registered.
        // countrycode is appended again after SongtreeUrl's URL.
        String url = SongtreeUrl.GetLogin(userName, password, GetDeviceUniqueId(), SongtreeNotifications.GetGcmToken(), 100.0f, GetCountryCode());
        url += "&countrycode=" + GetCountryCode();
        android.util.Log.d("x", "NOTIFY - login request");
        new LoginRequest(false).SetMsg("Logging in...").SetListener(l).SetRequest(url).Exec();
    }

    public static void LoginWithGoogle(String userName, String id, String email, RequestListener l, boolean optinForSales, boolean newAccount)
    {
        String otherToken = "";
        // An existing token is sent along as otherToken with the third-party login; with none
        // stored an empty string goes.
        if (HaveUserToken())
            otherToken = GetUserToken();

        String url;
        // newAccount picks the account-creation URL, which also carries the sales opt-in; both end
        // with the same country and sign-in mode parameters.
        if (newAccount)
            url = SongtreeUrl.GetThirdPartyLoginCreateAccount(userName, "google", id, email, GetDeviceUniqueId(), SongtreeNotifications.GetGcmToken(), 50.0f, otherToken, GetCountryCode(), optinForSales);
        else
            url = SongtreeUrl.GetThirdPartyLogin(userName, "google", id, email, GetDeviceUniqueId(), SongtreeNotifications.GetGcmToken(), 50.0f, otherToken, GetCountryCode());

        url += "&countrycode=" + GetCountryCode();

        url += "&authmode=googlesignin&google_alt_id=1";
        new LoginRequest(false).SetMsg("Logging in through Google...").SetListener(l).SetRequest(url).Exec();
    }

    public static void LoginWithFacebook(String userName, String id, String email, boolean optinForSales, boolean newAccount, RequestListener l)
    {
        String otherToken = "";
        // Same pattern as the other third-party login: any stored token goes as otherToken, and
        // newAccount picks the creation URL.
        if (HaveUserToken())
            otherToken = GetUserToken();

        String url;
        if(newAccount)
            url = SongtreeUrl.GetThirdPartyLoginCreateAccount(userName, "facebook", id, email, GetDeviceUniqueId(), SongtreeNotifications.GetGcmToken(), 100.0f, otherToken, GetCountryCode(), optinForSales);
        else
            url = SongtreeUrl.GetThirdPartyLogin(userName, "facebook", id, email, GetDeviceUniqueId(), SongtreeNotifications.GetGcmToken(), 100.0f, otherToken, GetCountryCode());
        url += "&countrycode=" + GetCountryCode();
        new LoginRequest(false).SetMsg("Logging in through Facebook...").SetListener(l).SetRequest(url).Exec();
    }

    public static void CheckScreenName(String screenName, RequestListener l)
    { new CheckScreenNameRequest(screenName).SetListener(l).Exec(); }

    // The subscription of the account in token; the reply goes to OnSubscriptionInfoResponse.
    public static void GetSubscriptionInfo(String token, String amazonUserId, RequestListener l)
    { new SubscriptionInfoRequest(token, amazonUserId).SetListener(l).Exec(); }

    /**
     * Creates the account, or completes the registration of the simple-login session in token
     * ("" for a new account).
     */
    public static void Register(String email, String password, String screenName, String token, RequestListener l, boolean optin)
    {
        // A valid reply stores the token and marks the user fully registered; with a non-empty
        // token the session token is kept instead of the reply's.
        String url = SongtreeUrl.GetRegister(email, password, screenName, token, GetDeviceUniqueId(), SongtreeNotifications.GetGcmToken(), optin);
        url += "&countrycode=" + GetCountryCode();
        new RegisterRequest(email, token).SetMsg("Creating account...").SetListener(l).SetRequest(url).Exec();
    }

    /**
     * Set on every show of the login dialog: true when the engine asked for its account login.
     */
    static boolean currentLoginIsFornTrack = false;
    public static void SetCurrentLoginIsFornTrack(boolean fornTrack) { currentLoginIsFornTrack = fornTrack; }

    /**
     * Makes adoptedSongId (0 = none) the official remix of parentId. The reply goes to
     * OnGenericRequestResult with the request URL as its argument.
     */
    public static void SetOfficialRemix(int adoptedSongId, int parentId, String token, RequestListener l)
    {
        // No dedicated class: the base request sends the URL and forwards the raw reply to
        // OnGenericRequestResult.
        String url = SongtreeUrl.GetApi() + "/api/update_song.php?action=set_official_remix&songid=" + parentId + "&remix_adopted=" + adoptedSongId + "&token=" + token;
        new SongtreeAsyncRequest().SetListener(l).SetRequest(url).Exec();
    }

    /**
     * Records that the owner of the parent song has answered about the remix songId.
     */
    public static void SetRemixAsked(int songId, String token, RequestListener l)
    {
        String url = SongtreeUrl.GetApi() + "/api/update_song.php?action=set_remix_asked&songid=" + songId + "&token=" + token;
        new SongtreeAsyncRequest().SetListener(l).SetRequest(url).Exec();
    }

    /**
     * Song searches send artist and song. Artist searches use either the original-artist search,
     * adding want_vocals=1 when asked, or the cover-artist search, and only artist searches append
     * a size, e.g. 120 by 120 gives &avatarsize=120x120.
     */
    public static void GetArtistList(RequestListener l, SongtreeUploadDialog.CoverRequestType type, String artist, String song, boolean search_original_artist, int width, int height, boolean want_vocals)
    {
        String url = "";
        String encodedArtist = "";
        String encodedSong = "";
        try
        {
            encodedArtist = URLEncoder.encode(artist, "UTF-8");
            encodedSong = URLEncoder.encode(song, "UTF-8");
        }
        catch(UnsupportedEncodingException ex) {throw new AssertionError("UTF-8 is unknown");}
        switch (type){
            case Song:
                 url = SongtreeUrl.GetApi() + "/api/search_cover.php?action=search_cover_song&" +
                        "artist=" + encodedArtist +
                        "&song=" + encodedSong;
                break;
            case Artist:
                if (search_original_artist)
                {
                    url = SongtreeUrl.GetApi() + "/api/search.php?action=search_original_artist&query=" + encodedArtist;
                    if (want_vocals)
                        url += "&want_vocals=1";
                }
                else
                {
                    url = SongtreeUrl.GetApi() + "/api/search_cover.php?action=search_cover_artist&" +
                    "artist=" + encodedArtist;
                }
                url += "&avatarsize=" + Integer.toString(width) +"x" + Integer.toString(height);
                break;
        }
        new ArtistCoverRequest(type).SetListener(l).SetRequest(url).Exec();
    }

    public static void GetInstrumentList(RequestListener l, boolean inUse, boolean loops)
    {
        // A cache hit needs a listener: with a null listener the request is still sent and its
        // result only refills the caches.
        ArrayList<InstrumentInfo> lst = GetCachedInstrumentList(inUse, loops);
        if(lst != null && l != null)
        {
            l.OnInstrumentsListReceived(GetCachedInstrumentList(inUse, loops), inUse, loops);
            return;
        }
        String url = SongtreeUrl.GetInstrumentList(loops);
        new InstrumentListRequest(inUse, loops).SetListener(l).SetRequest(url).Exec();
    }

    public static void GetGenreList(RequestListener l, boolean inUse, boolean loops)
    {
        // Same cache rule as GetInstrumentList, using the genre slots.
        ArrayList<InstrumentInfo> lst = GetCachedGenreList(inUse, loops);
        if(lst != null && l != null)
        {
            l.OnGenresListReceived(GetCachedGenreList(inUse, loops), inUse, loops);
            return;
        }
        String url = SongtreeUrl.GetGenreList(loops);
        new GenreListRequest(inUse, loops).SetListener(l).SetRequest(url).Exec();
    }


    /**
     * Maps the two flags to one of four cache slots; null means not loaded or cleared.
     */
    private static ArrayList<InstrumentInfo> GetCachedGenreList(boolean inUse, boolean loops)
    {
        if(inUse && loops)
            return cachedLoopsGenresInUse;
        else if(inUse && !loops)
            return cachedGenresInUse;
        else if(!inUse && loops)
            return cachedLoopsGenres;
        else
            return cachedGenres;
    }

    private static ArrayList<InstrumentInfo> GetCachedInstrumentList(boolean inUse, boolean loops)
    {
        if(inUse && loops)
            return cachedLoopsInstrumentsInUse;
        else if(inUse && !loops)
            return cachedInstrumentsInUse;
        else if(!inUse && loops)
            return cachedLoopsInstruments;
        else
            return cachedInstruments;
    }

    /**
     * Three outcomes: null for unreadable JSON or a result other than 1, an empty SongInfo when
     * the list is empty, otherwise the first song.
     */
    public static SongInfo ParseSongInfo(String fileInfo)
    {
        List<SongInfo> info = SongtreeApi.ParseSongList(fileInfo);
        if(info == null) return null;
        if(info.isEmpty()) return new SongInfo();
        return info.get(0);
    }

    /**
     * Expects an object with result and songs. A result other than 1 logs and returns null, bad
     * JSON returns null, and entries the parser rejects are skipped.
     */
    public static List<SongInfo> ParseSongList(String songList)
    {
        JSONObject json;
        JSONArray array;
        List<SongInfo> songs = new ArrayList<SongInfo>();

        try
        {
            json = new JSONObject(songList);
            int err = json.getInt("result");
            if(err != 1)
            {
                android.util.Log.e("Songtree Api", "Error, invalid song list!");
                return null;
            }

            array = json.getJSONArray("songs");
            int size = array.length();

            for(int i = 0; i < size; ++i)
            {
                SongInfo value = SongInfo.FromJSONString(array.getString(i));
                if(value != null)
                    songs.add(value);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            return null;
        }

        return songs;
    }

    public static void GetMessagesFeed(String token, RequestListener l)
    {
        new GetMessagesFeedRequest(token).SetListener(l).Exec();
    }
    public static void GetMessages(String token, int senderId, RequestListener l, int numberOfMessages, int pagingStart)
    {
        new GetMessagesConversationRequest(token, senderId, numberOfMessages, pagingStart).SetListener(l).Exec();
    }
    public static void SendMessage(String sms, String token, int receiverId, RequestListener l)
    {
        new GetSendMessageRequest(sms, token, receiverId).SetListener(l).Exec();
    }

    /**
     * available is a list of plain names; inuse is a list of objects with genre and songcount,
     * where a genre of the text "null" is skipped. Any JSON error returns null.
     */
    public static ArrayList<InstrumentInfo> ParseGenresListFromResponse(String response, boolean inUse)
    {
        JSONObject ob;
        JSONArray ar;
        JSONObject ob2;
        ArrayList<InstrumentInfo> inst = new ArrayList<InstrumentInfo>();

        try
        {
            ob = new JSONObject(response);
            if(!inUse)
            {
                ar = ob.getJSONArray("available");
                for(int i = 0; i < ar.length(); ++i)
                {
                    if(ar.isNull(i)) continue;
                    String s = ar.getString(i);
                    InstrumentInfo v = new InstrumentInfo();
                    v.name = s;
                    inst.add(v);
                }
            }
            else
            {
                ar = ob.getJSONArray("inuse");
                for(int i = 0; i < ar.length(); ++i)
                {
                    if(ar.isNull(i)) continue;
                    ob2 = ar.getJSONObject(i);
                    String s = ob2.getString("genre");
                    if(s.equals("null")) continue;
                    InstrumentInfo v = new InstrumentInfo();
                    v.name = s;
                    v.songCount = ob2.optInt("songcount");
                    inst.add(v);
                }
            }
        }
        catch(JSONException e)
        {inst = null;}
        return inst;
    }

    /**
     * available entries are objects with name and priority and are skipped when name is null;
     * inuse entries carry instrument and songcount. Any JSON error returns null.
     */
    public static ArrayList<InstrumentInfo> ParseInstrumentListFromResponse(String response, boolean inUse)
    {
        JSONObject ob;
        JSONArray ar;
        JSONObject ob2;

        ArrayList<InstrumentInfo> inst = new ArrayList<InstrumentInfo>();

        try
        {
            ob = new JSONObject(response);
            if(!inUse)
            {
                ar = ob.getJSONArray("available");
                for(int i = 0; i < ar.length(); ++i)
                {
                    if(ar.isNull(i)) continue;
                    if (ar.getJSONObject(i).isNull("name")) continue;
                    String s = ar.getJSONObject(i).getString("name");
                    InstrumentInfo v = new InstrumentInfo();
                    v.name = s;
                    v.priority = ar.getJSONObject(i).optInt("priority");
                    inst.add(v);
                }
            }
            else
            {
                ar = ob.getJSONArray("inuse");
                for(int i = 0; i < ar.length(); ++i)
                {
                    if(ar.isNull(i)) continue;
                    ob2 = ar.getJSONObject(i);
                    InstrumentInfo v = new InstrumentInfo();
                    v.name = ob2.getString("instrument");
                    v.songCount = ob2.optInt("songcount");
                    inst.add(v);
                }
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            inst = null;
        }
        return inst;
    }

    /**
     * Each non-null entry becomes an item; missing name and avatar URLs stay null, missing id and
     * count read 0. Bad JSON returns null for the whole list.
     */
    public static ArrayList<CoverArtistItemsList.CoverArtistItem> ParseCoverArtistsList(String json_str, SongtreeUploadDialog.CoverRequestType reqtype)
    {

        ArrayList<CoverArtistItemsList.CoverArtistItem> artistList = new ArrayList<>();
        try
        {
            JSONObject obj = new JSONObject(json_str);
            JSONArray array = obj.getJSONArray("search_results");
            for(int i = 0; i < array.length(); ++i)
            {
                if(array.isNull(i)) continue;
                CoverArtistItemsList.CoverArtistItem coverArtist = new CoverArtistItemsList.CoverArtistItem();
                coverArtist.name = array.getJSONObject(i).optString("name",null);
                coverArtist.id = array.getJSONObject(i).optInt("id");
                coverArtist.numItems = array.getJSONObject(i).optInt("count");
                coverArtist.avatar_url = array.getJSONObject(i).optString("avatar_url_small",null);
                coverArtist.avatar_url_big = array.getJSONObject(i).optString("avatar_url",null);

                artistList.add(coverArtist);
            }

        } catch (JSONException ex)
        { artistList = null; }

        return artistList;
    }

    private static String GenerateUniqueDeviceId(android.content.Context c)
    {
        // Tries in order: the platform's ANDROID_ID, then Build.SERIAL, then a random UUID created
        // once and kept in private preferences, so without the first two the id stays the same
        // across runs.
        String c1 = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(c1 == null || c1.isEmpty()) c1 = android.os.Build.SERIAL;
        if(c1 == null || c1.isEmpty())
        {
            android.content.SharedPreferences pref = c.getSharedPreferences("songtree_id_pref", android.content.Context.MODE_PRIVATE);
            c1 = pref.getString("songtree_installation_identifier_pref", "");
            if(c1.isEmpty())
            {
                c1 = UUID.randomUUID().toString(); // this guarantees there is a unique ID that can be used and retrieved, even when no other data about the device can be used
                pref.edit().putString("songtree_installation_identifier_pref", c1).apply();
            }
        }
        return c1;
    }


    public static void DownloadSong(String songid, String dest, String destDir, RequestListener l)
    {
        // Arguments: the info URL, built with 80 dp converted to pixels as its first size, then
        // the second parameter as the file source, then the directory. songid must be numeric, or
        // parseInt throws before anything is sent.
        String songInfo = SongtreeUrl.GetSongInfo(Integer.parseInt(songid), RenderingUtils.DipToPix(80), 100, 30);
        new DownloadSongRequest().SetMsg("Downloading song...").SetListener(l).SetRequest(songInfo, dest, destDir).Exec();
    }

    /**
     * "[empty]" until SetupAppProperties sets the generated id; URLs built earlier carry that
     * text.
     */
    private static String deviceUniqueId = "[empty]";
    public static String GetDeviceUniqueId() { return deviceUniqueId; }
    private static final String INSTALLATION_ID_PREF = "songtree_installation_identifier_pref";
    /**
     * Account status from the last valid login; 0 when logged out or never set.
     */
    public static int GetSongtreeStatus() {return PrefManager.LoadInt(USER_STATUS_PREF_KEY, 0);}
    static void SetSongtreeStatus(int status) {PrefManager.SaveInt(USER_STATUS_PREF_KEY, status);}

    public static boolean HaveUserToken()
    {
        return !GetUserToken().isEmpty();
    }

    public static boolean HaveUserAvatar()
    {
        return !GetUserAvatar().isEmpty();
    }

    public static String GetImageCachedPath(String strUrl, int id)
    {
        // Empty for a missing or "null" URL. Otherwise it is the cache dir, the id and the URL's
        // file name: id 7 with file name a.jpg gives <cacheDir>/7_a.jpg, so equal file names under
        // different ids don't collide.
        if(strUrl == null || strUrl.isEmpty() || strUrl.equals("null")) return "";
        String filename = FileUtils.getFileNameWithoutPath(strUrl);
        return imageCacheDir + "/" + id + "_" + filename;
    }

    /**
     * Set from contest_song in the server list reply; empty when that key is absent.
     */
    public static String contestSongId = "";
}
