package com.taltabex.songtree;

import com.taltabex.common.PrefManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Addresses of the Songtree web service. Every request starts from the bootstrap address, the
 * base URL held by the system property "songtree.server" or else by the preference
 * "songtree_server_url" (default: the placeholder host). The server list fetched from it
 * (SongtreeApi.SetupServers) then sets the api, web and upload hosts; until it does, all three
 * are the bootstrap address. Hosts may be given without scheme: the scheme of the base is added.
 */
public class SongtreeUrl {
    public static final String SERVER_PROPERTY = "songtree.server";
    public static final String SERVER_PREF_KEY = "songtree_server_url";
    private static final String DEFAULT_SERVER = "http://community.example";

    private static String apiString = null;
    private static String webString = null;
    private static String uploadString = null;
    private static boolean serverDownloaded = false;

    /**
     * The bootstrap address, without a trailing "/".
     */
    public static String GetServerBase() {
        String base = System.getProperty(SERVER_PROPERTY);
        if ((base == null || base.isEmpty()) && PrefManager.GetCommonPreferences() != null)
            base = PrefManager.LoadString(SERVER_PREF_KEY, DEFAULT_SERVER);
        if (base == null || base.isEmpty())
            base = DEFAULT_SERVER;
        return Trim(base.contains("://") ? base : "http://" + base);
    }

    private static String Trim(String url) {
        while (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);
        return url;
    }

    /**
     * Adds the scheme of the bootstrap address to a host given without one.
     */
    private static String WithScheme(String host) {
        if (host.contains("://"))
            return Trim(host);
        String base = GetServerBase();
        return Trim(base.substring(0, base.indexOf("://") + 3) + host);
    }

    public static String GetApi() { return apiString != null ? apiString : GetServerBase(); }
    public static String GetWeb() { return webString != null ? webString : GetServerBase(); }
    public static String GetUpload() { return uploadString != null ? uploadString : GetServerBase(); }

    public static void SetApiString(String s) { apiString = WithScheme(s); }
    public static void SetWebString(String s) { webString = WithScheme(s); }
    public static void SetUploadString(String s) { uploadString = WithScheme(s); }

    public static void SetServerDownloaded(boolean downloaded) { serverDownloaded = downloaded; }
    public static boolean ServerIsDownloaded() { return serverDownloaded; }

    private static String Enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new AssertionError("UTF-8 is unknown");
        }
    }

    /**
     * The login being made for the engine's account (SongtreeApi.SetCurrentLoginIsFornTrack).
     */
    private static String LoginFor() {
        return SongtreeApi.currentLoginIsFornTrack ? "&for_ntrack=1" : "";
    }

    private static String Size(float px) {
        int s = (int) px;
        return s + "x" + s;
    }

    // bootstrap: reply holds api, web, upload and badges; the client appends &devid
    public static String GetServerList() {
        return GetServerBase() + "/api/servers.php?version=" + SongtreeApi.API_VERSION;
    }

    public static String GetSongsList(String sort, int pagingStart, int pageSize, int avatarSize) {
        return GetApi() + "/api/songs.php?action=list&sort=" + sort + "&pagingStart=" + pagingStart
                + "&pageSize=" + pageSize + "&avatarsize=" + avatarSize + "x" + avatarSize;
    }

    public static String GetSongInfo(int songId, int avatarSize, int waveWidth, int waveHeight) {
        return GetApi() + "/api/songs.php?action=info&songid=" + songId + "&avatarsize=" + avatarSize + "x" + avatarSize
                + "&wavesize=" + waveWidth + "x" + waveHeight;
    }

    public static String GetSongTree(int songId) {
        return GetApi() + "/api/songs.php?action=tree&songid=" + songId;
    }

    // the client adds ?songid=..&devid=..
    public static String GetPlaycount() { return GetApi() + "/api/playcount.php"; }

    // the client adds ?action=rate|favorite|repost&token=..&songid=..
    public static String GetRating() { return GetApi() + "/api/rate.php"; }

    public static String GetComments(int songId) {
        return GetApi() + "/api/comments.php?action=get&songid=" + songId;
    }

    // encodedComment is already URL-encoded; the client adds &token
    public static String PostComment(int songId, String encodedComment, int replyTo) {
        return GetApi() + "/api/comments.php?action=post&songid=" + songId + "&comment=" + encodedComment + "&replyto=" + replyTo;
    }

    private static final String[] SEARCH_ACTIONS = {
            "user", "song", "following", "followers", "likers", "users_instrument", "top_artists"};

    /**
     * action is the ordinal of SongtreeApi.SearchAction; both queries are already URL-encoded. A
     * positive limit caps the number of results.
     */
    public static String Search(int action, String encodedQuery, String encodedExtra, int limit) {
        String url = GetApi() + "/api/search.php?action=" + SEARCH_ACTIONS[action] + "&query=" + encodedQuery + "&extra=" + encodedExtra;
        if (limit > 0)
            url += "&limit=" + limit;
        return url;
    }

    public static String GetUserPhotos(int userId, String token) {
        return GetApi() + "/api/photos.php?userid=" + userId + "&token=" + token;
    }

    // the client adds ?action=get|flush&token=..
    public static String GetNotification() { return GetApi() + "/api/notifications.php"; }

    public static String GetRefreshPushId(String token, String pushId, String devId) {
        return GetApi() + "/api/push.php?action=refresh&token=" + token + "&pushid=" + Enc(pushId) + "&devid=" + Enc(devId);
    }

    public static String GetUnsubscribePushId(String token, String pushId, String devId) {
        return GetApi() + "/api/push.php?action=unsubscribe&token=" + token + "&pushid=" + Enc(pushId) + "&devid=" + Enc(devId);
    }

    public static String GetSubscriptionInfo(String token, String amazonUserId) {
        return GetApi() + "/api/subscription.php?token=" + token + "&amazon_userid=" + Enc(amazonUserId);
    }

    // an empty userId asks for the owner of the token; the client may add &avatarsize
    public static String GetUserInfo(String token, String userId) {
        return GetApi() + "/api/userinfo.php?token=" + token + "&userid=" + userId;
    }

    public static String CheckScreenName(String encodedName) {
        return GetApi() + "/api/account.php?action=check_screenname&screenname=" + encodedName;
    }

    public static String GetGenreList(boolean loops) {
        return GetApi() + "/api/genres.php?loops=" + (loops ? 1 : 0);
    }

    public static String GetInstrumentList(boolean loops) {
        return GetApi() + "/api/instruments.php?loops=" + (loops ? 1 : 0);
    }

    // all three texts are already URL-encoded: message, pipe list of user ids, pipe list of e-mails
    public static String SendInvitation(int songId, String message, String userIds, String emails) {
        return GetApi() + "/api/invite.php?songid=" + songId + "&message=" + message + "&userids=" + userIds + "&emails=" + emails;
    }

    public static String SetFollowUser(int userId, boolean follow) {
        return GetApi() + "/api/follow.php?userid=" + userId + "&follow=" + (follow ? 1 : 0);
    }

    // the client adds ?action=delete_song&songid=..&token=..
    public static String GetDeleteTrack() { return GetApi() + "/api/update_song.php"; }

    public static String GetUpdateStatus(int songId, int hide) {
        return GetApi() + "/api/update_song.php?action=set_hidden&songid=" + songId + "&hidden=" + hide;
    }

    // the client adds ?action=update_profile&..
    public static String GetProfileUpdate() { return GetApi() + "/api/update_profile.php"; }

    // multipart POST of the packed song to the upload host
    public static String GetUploadSong(String token, String countryCode) {
        return GetUpload() + "/api/upload_song.php?token=" + token + "&countrycode=" + Enc(countryCode);
    }

    public static String GetSimpleLogin(String encodedName, String devId, String pushId) {
        return GetApi() + "/api/account.php?action=simple_login&screenname=" + encodedName
                + "&devid=" + Enc(devId) + "&pushid=" + Enc(pushId) + LoginFor();
    }

    // the client adds &countrycode
    public static String GetLogin(String email, String password, String devId, String pushId, float avatarSize, String countryCode) {
        return GetApi() + "/api/account.php?action=login&email=" + Enc(email) + "&password=" + Enc(password)
                + "&devid=" + Enc(devId) + "&pushid=" + Enc(pushId) + "&avatarsize=" + Size(avatarSize) + LoginFor();
    }

    /**
     * Sign-in through another service: email and name as the service gave them (the login dialog
     * passes them first and fourth), id the service's token for the account. The client adds
     * &countrycode.
     */
    public static String GetThirdPartyLogin(String email, String service, String id, String name, String devId, String pushId,
                                            float avatarSize, String otherToken, String countryCode) {
        return GetApi() + "/api/account.php?action=thirdparty_login&service=" + service + "&email=" + Enc(email)
                + "&id=" + Enc(id) + "&name=" + Enc(name) + "&devid=" + Enc(devId) + "&pushid=" + Enc(pushId)
                + "&avatarsize=" + Size(avatarSize) + "&othertoken=" + otherToken + LoginFor();
    }

    public static String GetThirdPartyLoginCreateAccount(String email, String service, String id, String name, String devId, String pushId,
                                                         float avatarSize, String otherToken, String countryCode, boolean optin) {
        return GetThirdPartyLogin(email, service, id, name, devId, pushId, avatarSize, otherToken, countryCode)
                + "&create_account=1&optin=" + (optin ? 1 : 0);
    }

    // token: the session of a simple login being completed, or ""
    public static String GetRegister(String email, String password, String screenName, String token, String devId, String pushId, boolean optin) {
        return GetApi() + "/api/account.php?action=register&email=" + Enc(email) + "&password=" + Enc(password)
                + "&screenname=" + Enc(screenName) + "&token=" + token + "&devid=" + Enc(devId) + "&pushid=" + Enc(pushId)
                + "&optin=" + (optin ? 1 : 0) + LoginFor();
    }

    // the song's public web page, for sharing
    public static String GetSongPage(int songId, String screenName, String songName) {
        return GetWeb() + "/song.php?songid=" + songId + "&artist=" + Enc(screenName) + "&title=" + Enc(songName);
    }
}
