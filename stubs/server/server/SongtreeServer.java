/*
 * Serves an HTTP API from in-memory maps and lists, with every id for members, images, songs,
 * comments, messages, notifications and original artists drawn from the one shared counter nextId,
 * so no two records of any kind share an id. Handle merges the URL query with a form-encoded POST
 * body (body keys win), or hands a multipart body to Multipart.Parse together with the same
 * parameter map and a file map. It then routes paths under /files/ to File and every other path to
 * Route by exact match, doing this while holding the server's monitor, the same lock the
 * synchronized seeding methods take. The reply's type decides the response: null gives 404, an
 * Object[] pair gives its own content type and bytes, a String is sent as HTML, and anything else
 * goes through Json.Write; a BadRequest becomes 400 and any other RuntimeException 500. A member
 * is recognised only through the "token" parameter, which Me looks up in the sessions that TokenOf
 * fills at login or registration.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the community's web service (the "Songtree" server that SongtreeApi talks to),
 * which can't be had here. A small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1
 * that keeps everything in memory: accounts and sessions, profiles, avatars and photos, songs
 * (packed uploads, lists, info, trees, plays, ratings, reposts, bookmarks, comments, wanted
 * instruments, remixes, hide/delete), follows, messages, notifications, search, invitations,
 * genre and instrument lists, top artists and subscription state. Every reply is computed from
 * the requests it was sent. Sign-in through other services is refused (those services are
 * stand-ins here). Nothing is mixed or rendered: a song's audio is the audio file inside the
 * uploaded package (or the uploaded file itself), and no waveform pictures exist.
 *
 * Start: Start() on a free port, then point the app at Url() with the system property
 * "songtree.server" (or the preference "songtree_server_url"); or run main [port].
 */
public final class SongtreeServer {

    // ---- store ----

    static final class User {
        int id;
        String screenname, email = "", password = "", description = "", website = "", countryCode = "";
        boolean registered, optin, forceInvite, optOutInviteOnUpload;
        int status, mainImage, blockingInvite;
        String tags = "", genresOptout = "";
        final Set<Integer> following = new LinkedHashSet<>();
        final Set<Integer> blocked = new HashSet<>();
        final Map<String, String> pushIds = new HashMap<>();
        String subscriptionExpiration = null;
        boolean autorenew, paused;
    }

    static final class Image {
        int id, owner;
        String name, type;
        byte[] data;
    }

    static final class Song {
        int id, member, parent, imageId = -1, remixAdopted, featured, songType;
        String name, notes = "", genre = "", instrument = "", key = "", bpm = "", wantInst = "", countryCode = "";
        int originalArtist;
        boolean isPrivate, hidden, deleted, remixAsked;
        long date;
        double length;
        String audioName;
        byte[] audio;
        final List<Long> plays = new ArrayList<>();
        final Map<Integer, long[]> ratings = new HashMap<>(); // user -> {value, time}
        final Set<Integer> favorites = new HashSet<>();
        final Map<Integer, Long> reposts = new HashMap<>();
    }

    static final class Comment {
        int id, song, sender, replyTo;
        String text;
        long date;
    }

    static final class Message {
        int id, from, to;
        String text;
        long date;
        boolean read;
        final Set<Integer> hiddenFor = new HashSet<>();
    }

    static final class Notification {
        int id, user;
        boolean read;
        long date;
        Map<String, Object> fields;
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, Song> songs = new LinkedHashMap<>();
    private final Map<Integer, Image> images = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final Map<String, Integer> artistIds = new HashMap<>();
    private final Map<Integer, String> artistNames = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private int nextId = 1;

    // The catalogues the service offers (names as the app shows them).
    static final String[] GENRES = {"Acoustic", "Alternative", "Ambient", "Blues", "Classical", "Country", "Dance",
            "Electronic", "Folk", "Funky", "Fusion", "Gospel", "Heavy Metal", "Hip Hop", "Indie", "Jazz", "Pop", "Punk",
            "R&B", "Rap", "Reggae", "Religious", "Rock", "Soul", "Soundtrack"};
    // instrument, priority (> 0: offered first)
    static final Object[][] INSTRUMENTS = {{"Vocals", 5}, {"Guitar", 4}, {"Bass", 3}, {"Drums", 3}, {"Keyboards", 2},
            {"Piano", 1}, {"Synth", 1}, {"Percussion", 0}, {"Violin", 0}, {"Cello", 0}, {"Saxophone", 0}, {"Trumpet", 0},
            {"Flute", 0}, {"Harmonica", 0}, {"Ukulele", 0}, {"Other", 0}};
    // badge name -> label, background, text colour
    static final String[][] BADGES = {{"virtuoso", "Virtuoso", "#B03A2E", "#FFFFFF"}, {"featured", "Featured", "#D68910", "#000000"},
            {"top_artist", "Top artist", "#2471A3", "#FFFFFF"}, {"moderator", "Moderator", "#1E8449", "#FFFFFF"},
            {"admin", "Admin", "#6C3483", "#FFFFFF"}, {"contest_winner", "Contest winner", "#F4D03F", "#000000"}};

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final Pattern SCREEN_NAME = Pattern.compile("[\\p{L}\\p{N} ._-]{3,32}");
    private static final Pattern MENTION = Pattern.compile("@([\\p{L}\\p{N}._-]+)");
    private static final String[] AUDIO_EXT = {".m4a", ".aac", ".mp4", ".mp3", ".wav", ".ogg", ".flac"};

    private HttpServer http;
    private String url;

    private SongtreeServer() {}

    /** Starts on 127.0.0.1 with a free port. */
    public static SongtreeServer Start() {
        return Start(0);
    }

    public static SongtreeServer Start(int port) {
        SongtreeServer s = new SongtreeServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "songtree-server");
            t.setDaemon(true);
            return t;
        }));
        s.http.createContext("/", s::Handle);
        s.http.start();
        s.url = "http://127.0.0.1:" + s.http.getAddress().getPort();
        return s;
    }

    public String Url() {
        return url;
    }

    public void Stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        SongtreeServer s = Start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("community server stand-in at " + s.Url() + " (set -Dsongtree.server=" + s.Url() + ")");
        Thread.currentThread().join();
    }

    // ---- seeding (tests and the start) ----

    /** A fully registered account. */
    public synchronized int AddUser(String screenname, String email, String password) {
        User u = NewUser(screenname);
        u.email = email;
        u.password = password;
        u.registered = true;
        return u.id;
    }

    /** A new session of the user (what a login gives). */
    public synchronized String TokenOf(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    /** A song with one second of silence as its audio. */
    public synchronized int AddSong(int memberId, String name, String genre, String instrument, int parentId) {
        Song s = NewSong(users.get(memberId), name, parentId);
        s.genre = genre;
        s.instrument = instrument;
        s.audioName = name.replaceAll("[^\\p{L}\\p{N}._-]", "_") + ".wav";
        s.audio = SilentWav(44100);
        s.length = 1.0;
        return s.id;
    }

    /**
     * Sets stored song fields: featured_level, songtype (1 = loop), want_inst (pipe list),
     * original_artist, private, hidden (1/0), days_old.
     */
    public synchronized void SetSongFields(int songId, String... keyEqualsValue) {
        Song s = songs.get(songId);
        for (String kv : keyEqualsValue) {
            String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
            switch (k) {
                case "featured_level": s.featured = Integer.parseInt(v); break;
                case "songtype": s.songType = Integer.parseInt(v); break;
                case "want_inst": s.wantInst = v; break;
                case "original_artist": s.originalArtist = ArtistId(v); break;
                case "private": s.isPrivate = v.equals("1"); break;
                case "hidden": s.hidden = v.equals("1"); break;
                case "days_old": s.date = System.currentTimeMillis() - Long.parseLong(v) * 86400000L; break;
                default: throw new IllegalArgumentException(k);
            }
        }
    }

    /**
     * Sets stored member fields: status (0 user, 2 moderator, 3 admin), tags (pipe list),
     * force_invite, optout_invite_on_upload, show_blocking_invite (song id), blocked (member id),
     * subscription (expiration yyyy-MM-dd), autorenew, paused (1/0).
     */
    public synchronized void SetUserFields(int userId, String... keyEqualsValue) {
        User u = users.get(userId);
        for (String kv : keyEqualsValue) {
            String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
            switch (k) {
                case "status": u.status = Integer.parseInt(v); break;
                case "tags": u.tags = v; break;
                case "force_invite": u.forceInvite = v.equals("1"); break;
                case "optout_invite_on_upload": u.optOutInviteOnUpload = v.equals("1"); break;
                case "show_blocking_invite": u.blockingInvite = Integer.parseInt(v); break;
                case "blocked": u.blocked.add(Integer.parseInt(v)); break;
                case "subscription": u.subscriptionExpiration = v; break;
                case "autorenew": u.autorenew = v.equals("1"); break;
                case "paused": u.paused = v.equals("1"); break;
                default: throw new IllegalArgumentException(k);
            }
        }
    }

    /** Invitations sent by e-mail, as "address|song id|message". */
    public synchronized List<String> Outbox() {
        return new ArrayList<>(outbox);
    }

    /** The push ids the member's devices registered (a logout unsubscribes its device). */
    public synchronized Set<String> PushIds(int userId) {
        return new HashSet<>(users.get(userId).pushIds.values());
    }

    // ---- HTTP ----

    private void Handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> p = Query(ex.getRequestURI().getRawQuery());
            Map<String, Multipart.FilePart> files = new HashMap<>();
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body = ex.getRequestBody().readAllBytes();
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/"))
                    Multipart.Parse(body, ct, p, files);
                else
                    p.putAll(Query(new String(body, StandardCharsets.UTF_8)));
            }
            Object reply;
            synchronized (this) {
                reply = path.startsWith("/files/") ? File(path) : Route(path, p, files);
            }
            if (reply == null) {
                code = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof Object[]) { // {content type, bytes}
                type = (String) ((Object[]) reply)[0];
                out = (byte[]) ((Object[]) reply)[1];
            } else if (reply instanceof String) {
                type = "text/html; charset=utf-8";
                out = ((String) reply).getBytes(StandardCharsets.UTF_8);
            } else {
                out = Json.Write(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (BadRequest e) {
            code = 400;
            out = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static final class BadRequest extends RuntimeException {
        BadRequest(String msg) {
            super(msg);
        }
    }

    private Object Route(String path, Map<String, String> p, Map<String, Multipart.FilePart> files) {
        switch (path) {
            case "/api/servers.php": return Servers();
            case "/api/account.php": return Account(p);
            case "/api/userinfo.php": return UserInfo(p);
            case "/api/update_profile.php": return UpdateProfile(p);
            case "/api/upload_graphic.php": return files.containsKey("file") ? UploadImage(p, files.get("file")) : DeleteImage(p);
            case "/api/photos.php": return Photos(p);
            case "/api/songs.php": return Songs(p);
            case "/api/playcount.php": return Playcount(p);
            case "/api/rate.php": return Rate(p);
            case "/api/comments.php": return Comments(p);
            case "/api/search.php": return Search(p);
            case "/api/search_cover.php": return SearchCover(p);
            case "/api/getmessages.php": return GetMessages(p);
            case "/api/postmessage.php": return PostMessage(p);
            case "/api/delete_message.php": return DeleteChat(p);
            case "/api/notifications.php": return Notifications(p);
            case "/api/push.php": return Push(p);
            case "/api/subscription.php": return Subscription(p);
            case "/api/genres.php": return Genres(p);
            case "/api/instruments.php": return Instruments(p);
            case "/api/invite.php": return Invite(p);
            case "/api/follow.php": return Follow(p);
            case "/api/update_song.php": return UpdateSong(p);
            case "/api/upload_song.php": return UploadSong(p, files.get("file"));
            case "/song.php": return SongPage(p);
            default: return null;
        }
    }

    private static Map<String, String> Query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static String Str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static int Int(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(Str(p, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, Object> Ok(Object... kv) {
        Map<String, Object> m = Json.Obj("result", 1);
        m.putAll(Json.Obj(kv));
        return m;
    }

    private static Map<String, Object> Fail(int code, String description) {
        return Json.Obj("result", 0, "error_code", code, "error_description", description);
    }

    private static final Map<String, Object> NOT_LOGGED = Fail(-1, "not logged in");
    private static final Map<String, Object> NOT_ALLOWED = Fail(-3, "not allowed");

    private User Me(Map<String, String> p) {
        Integer id = sessions.get(Str(p, "token"));
        return id == null ? null : users.get(id);
    }

    private static String Date(long millis) {
        return DATE.format(Instant.ofEpochMilli(millis));
    }

    private static String Enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    // ---- bootstrap ----

    private Object Servers() {
        Map<String, Object> badges = new LinkedHashMap<>();
        for (String[] b : BADGES)
            badges.put(b[0], Json.Obj("label", b[1], "color", b[2], "text_color", b[3]));
        return Json.Obj("api", url, "web", url, "upload", url, "contest_song", "", "badges", badges);
    }

    // ---- accounts ----

    private User NewUser(String screenname) {
        User u = new User();
        u.id = nextId++;
        u.screenname = screenname;
        users.put(u.id, u);
        return u;
    }

    private User ByName(String screenname) {
        for (User u : users.values())
            if (u.screenname.equalsIgnoreCase(screenname.trim()))
                return u;
        return null;
    }

    private User ByEmail(String email) {
        for (User u : users.values())
            if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim()))
                return u;
        return null;
    }

    private Object LoginReply(User u, Map<String, String> p) {
        String token = TokenOf(u.id);
        if (!Str(p, "pushid").isEmpty())
            u.pushIds.put(Str(p, "devid"), Str(p, "pushid"));
        if (!Str(p, "countrycode").isEmpty())
            u.countryCode = Str(p, "countrycode");
        return Ok("screenname", u.screenname, "token", token, "avatar", u.mainImage != 0 ? ImageUrl(u.mainImage) : null,
                "songtree_status", u.status);
    }

    private Object Account(Map<String, String> p) {
        String name = Str(p, "screenname");
        switch (Str(p, "action")) {
            case "check_screenname":
                if (!SCREEN_NAME.matcher(name).matches())
                    return Fail(-110, "a name has 3 to 32 letters, digits, spaces, '.', '_' or '-'");
                return Json.Obj("result", 1, "error_code", ByName(name) != null ? LoginResultCodes.NAME_IN_USE_SIMPLE : 0);
            case "simple_login": {
                if (!SCREEN_NAME.matcher(name).matches())
                    return Fail(-110, "invalid name");
                if (ByName(name) != null)
                    return Fail(LoginResultCodes.NAME_IN_USE_SIMPLE, "name already in use");
                return LoginReply(NewUser(name), p);
            }
            case "login": {
                User u = ByEmail(Str(p, "email"));
                if (u == null)
                    return Fail(LoginResultCodes.UNKNOWN_EMAIL, "unknown e-mail");
                if (!u.password.equals(p.getOrDefault("password", "")))
                    return Fail(LoginResultCodes.WRONG_PASSWORD, "wrong password");
                return LoginReply(u, p);
            }
            case "thirdparty_login":
                return Fail(-1100, "sign-in through " + Str(p, "service") + " is not available on this server");
            case "register": {
                String email = Str(p, "email"), password = p.getOrDefault("password", "");
                if (!email.contains("@") || !email.contains("."))
                    return Fail(-1001, "invalid e-mail");
                if (password.isEmpty())
                    return Fail(-1003, "empty password");
                User u = Me(p);
                User other = ByEmail(email);
                if (other != null && other != u)
                    return Fail(LoginResultCodes.EMAIL_REGISTERED, "e-mail already registered");
                if (u == null) {
                    if (!SCREEN_NAME.matcher(name).matches())
                        return Fail(-110, "invalid name");
                    if (ByName(name) != null)
                        return Fail(LoginResultCodes.NAME_IN_USE, "name already in use");
                    u = NewUser(name);
                } else if (u.registered) {
                    return Fail(-1005, "account already registered");
                }
                u.email = email;
                u.password = password;
                u.registered = true;
                u.optin = Str(p, "optin").equals("1");
                return LoginReply(u, p);
            }
            default:
                throw new BadRequest("unknown action");
        }
    }

    /** Error codes the app knows (LoginResult). */
    static final class LoginResultCodes {
        static final int WRONG_PASSWORD = -1004, UNKNOWN_EMAIL = -1002, EMAIL_REGISTERED = -124, NAME_IN_USE = -115,
                NAME_IN_USE_SIMPLE = -105;
    }

    private Object Push(Map<String, String> p) {
        User u = Me(p);
        if (u == null)
            return NOT_LOGGED;
        switch (Str(p, "action")) {
            case "refresh":
                u.pushIds.put(Str(p, "devid"), Str(p, "pushid"));
                if (!Str(p, "countrycode").isEmpty())
                    u.countryCode = Str(p, "countrycode");
                return Ok();
            case "unsubscribe":
                u.pushIds.remove(Str(p, "devid"));
                u.pushIds.values().remove(Str(p, "pushid"));
                return Ok();
            default:
                throw new BadRequest("unknown action");
        }
    }

    private Object Subscription(Map<String, String> p) {
        User u = Me(p);
        if (u == null)
            return NOT_LOGGED;
        if (u.subscriptionExpiration == null)
            return Ok("any_subscriptions", 0, "is_expired", 0, "is_autorenewing", 0, "is_paused", 0, "expiration", null);
        boolean expired = LocalDate.parse(u.subscriptionExpiration).isBefore(LocalDate.now(ZoneOffset.UTC));
        return Ok("any_subscriptions", 1, "is_expired", expired ? 1 : 0, "is_autorenewing", u.autorenew && !expired ? 1 : 0,
                "is_paused", u.paused ? 1 : 0, "expiration", u.subscriptionExpiration);
    }

    // ---- profiles, avatars, photos ----

    private String ImageUrl(int imageId) {
        Image i = images.get(imageId);
        return i == null ? "" : url + "/files/img/" + i.id + "/" + Enc(i.name);
    }

    private String Avatar(User u) {
        return u == null || u.mainImage == 0 ? "" : ImageUrl(u.mainImage);
    }

    private int Score(User u, long from, long to, String genre) {
        int score = 0;
        for (Song s : songs.values()) {
            if (s.member != u.id || s.deleted || (genre != null && !s.genre.equalsIgnoreCase(genre)))
                continue;
            for (long[] r : s.ratings.values())
                if (r[0] > 0 && r[1] >= from && r[1] < to)
                    score += 1;
            for (long t : s.plays)
                if (t >= from && t < to)
                    score += 1;
        }
        return score;
    }

    private Object UserInfo(Map<String, String> p) {
        User me = Me(p);
        User u = Str(p, "userid").isEmpty() ? me : users.get(Int(p, "userid", -1));
        if (u == null)
            return Fail(-2, "no such member");
        int playcount = 0, descendants = 0, descendantsPlays = 0, overdubs = 0, overdubbed = 0, originals = 0;
        Map<String, Object> instruments = new LinkedHashMap<>();
        List<String> remixToAsk = new ArrayList<>();
        for (Song s : songs.values()) {
            if (s.deleted)
                continue;
            if (s.member == u.id) {
                playcount += s.plays.size();
                if (s.parent == 0)
                    originals++;
                else if (songs.get(s.parent).member != u.id)
                    overdubbed++;
                if (!s.instrument.isEmpty())
                    instruments.merge(s.instrument, 1, (a, b) -> (Integer) a + (Integer) b);
            } else {
                for (Song a = Parent(s); a != null; a = Parent(a)) {
                    if (a.member == u.id) {
                        descendants++;
                        descendantsPlays += s.plays.size();
                        if (a.id == s.parent)
                            overdubs++;
                        break;
                    }
                }
                if (IsRemix(s) && songs.get(s.parent).member == u.id && !s.remixAsked)
                    remixToAsk.add(Integer.toString(s.id));
            }
        }
        long now = System.currentTimeMillis() + 1;
        int score = Score(u, 0, now, null), rank = 0;
        if (score > 0) {
            rank = 1;
            for (User o : users.values())
                if (Score(o, 0, now, null) > score)
                    rank++;
        }
        return Ok("id", u.id, "screenname", u.screenname, "avatar", Avatar(u), "description", u.description,
                "websiteurl", u.website, "playcount", playcount, "totaldescendents", descendants,
                "overdubscount", overdubs, "overdubbedbyuser", overdubbed, "originalsongs", originals,
                "descendentsplaycount", descendantsPlays,
                "following", me != null && me.following.contains(u.id) ? 1 : 0,
                "can_message", me != null && me != u && !u.blocked.contains(me.id) ? 1 : 0,
                "tags", u.tags, "songtree_status", u.status, "instruments", instruments,
                "cool_rank", rank, "cool_factor", score, "force_invite", u.forceInvite ? 1 : 0,
                "remix_to_ask", String.join("|", remixToAsk), "show_blocking_invite", u.blockingInvite,
                "optout_invite_on_upload", u.optOutInviteOnUpload ? 1 : 0);
    }

    private Object UpdateProfile(Map<String, String> p) {
        User u = Me(p);
        if (u == null)
            return NOT_LOGGED;
        switch (Str(p, "action")) {
            case "update_profile":
                if (p.containsKey("screenname")) {
                    String name = Str(p, "screenname");
                    User other = ByName(name);
                    if (!SCREEN_NAME.matcher(name).matches())
                        return Fail(-110, "invalid name");
                    if (other != null && other != u)
                        return Fail(LoginResultCodes.NAME_IN_USE, "name already in use");
                    u.screenname = name;
                }
                if (p.containsKey("description"))
                    u.description = Str(p, "description");
                if (p.containsKey("websiteurl"))
                    u.website = Str(p, "websiteurl");
                return Ok();
            case "set_genre_optout":
                u.genresOptout = Str(p, "genres_optout");
                return Ok();
            case "set_profile_image": {
                Image i = images.get(Int(p, "imageid", -1));
                if (i == null || i.owner != u.id)
                    return NOT_ALLOWED;
                u.mainImage = i.id;
                return Ok();
            }
            default:
                throw new BadRequest("unknown action");
        }
    }

    private Object UploadImage(Map<String, String> p, Multipart.FilePart file) {
        User u = Me(p);
        if (u == null)
            return NOT_LOGGED;
        if (file.data.length == 0)
            return Fail(-4, "empty file");
        Image i = new Image();
        i.id = nextId++;
        i.owner = u.id;
        i.name = BaseName(file.filename.isEmpty() ? "image" : file.filename);
        i.type = file.contentType.isEmpty() || file.contentType.startsWith("application/octet") ? ImageType(file.data) : file.contentType;
        i.data = file.data;
        images.put(i.id, i);
        if (Str(p, "replace_main").equals("1") || u.mainImage == 0)
            u.mainImage = i.id;
        return Ok("imageid", i.id, "url", ImageUrl(i.id));
    }

    private static String ImageType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P')
            return "image/png";
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8)
            return "image/jpeg";
        return "application/octet-stream";
    }

    private Object DeleteImage(Map<String, String> p) {
        User u = Me(p);
        if (u == null)
            return NOT_LOGGED;
        if (!Str(p, "action").equals("delete"))
            throw new BadRequest("unknown action");
        Image i = images.get(Int(p, "imageid", -1));
        if (i == null || (i.owner != u.id && u.status == 0))
            return NOT_ALLOWED;
        images.remove(i.id);
        users.get(i.owner).mainImage = users.get(i.owner).mainImage == i.id ? 0 : users.get(i.owner).mainImage;
        for (Song s : songs.values())
            if (s.imageId == i.id)
                s.imageId = -1;
        return Ok();
    }

    private Object Photos(Map<String, String> p) {
        User me = Me(p);
        int id = Int(p, "userid", 0);
        User u = id == 0 ? me : users.get(id);
        if (u == null)
            return Fail(-2, "no such member");
        List<Object> list = new ArrayList<>();
        for (Image i : images.values())
            if (i.owner == u.id)
                list.add(Json.Obj("id", i.id, "name", i.name, "url", ImageUrl(i.id), "url_fullres", ImageUrl(i.id),
                        "is_main", u.mainImage == i.id ? 1 : 0));
        list.sort(Comparator.comparingInt(o -> (Integer) ((Map<?, ?>) o).get("id")));
        return Ok("images", list);
    }

    private Object File(String path) {
        String[] parts = path.split("/"); // "", "files", kind, id, name
        if (parts.length < 4)
            return null;
        int id;
        try {
            id = Integer.parseInt(parts[3]);
        } catch (NumberFormatException e) {
            return null;
        }
        if (parts[2].equals("img") && images.containsKey(id))
            return new Object[]{images.get(id).type, images.get(id).data};
        Song s = songs.get(id);
        if (parts[2].equals("song") && s != null && !s.deleted)
            return new Object[]{AudioType(s.audioName), s.audio};
        return null;
    }

    private static String AudioType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".wav") ? "audio/wav" : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".ogg") ? "audio/ogg"
                : n.endsWith(".m4a") || n.endsWith(".mp4") || n.endsWith(".aac") ? "audio/mp4" : "application/octet-stream";
    }

    // ---- songs ----

    private Song NewSong(User owner, String name, int parent) {
        Song s = new Song();
        s.id = nextId++;
        s.member = owner.id;
        s.name = name;
        s.parent = parent;
        s.date = System.currentTimeMillis();
        songs.put(s.id, s);
        return s;
    }

    private Song Parent(Song s) {
        return s.parent == 0 ? null : songs.get(s.parent);
    }

    private Song Root(Song s) {
        while (Parent(s) != null)
            s = Parent(s);
        return s;
    }

    private boolean IsRemix(Song s) {
        Song parent = Parent(s);
        return parent != null && parent.member != s.member;
    }

    private boolean CanEdit(User u, Song s) {
        return u != null && s != null && (s.member == u.id || u.status > 0);
    }

    /** Shown to viewer me: not deleted; private and hidden songs only to their owner and staff. */
    private boolean Visible(Song s, User me) {
        return s != null && !s.deleted && (!(s.isPrivate || s.hidden) || CanEdit(me, s));
    }

    private int ArtistId(String name) {
        String key = name.trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty())
            return 0;
        Integer id = artistIds.get(key);
        if (id == null) {
            id = nextId++;
            artistIds.put(key, id);
            artistNames.put(id, name.trim());
        }
        return id;
    }

    private List<Song> Descendants(Song root) {
        List<Song> out = new ArrayList<>();
        for (Song s : songs.values())
            if (!s.deleted && s != root)
                for (Song a = Parent(s); a != null; a = Parent(a))
                    if (a == root) {
                        out.add(s);
                        break;
                    }
        return out;
    }

    private int Likes(Song s, int value) {
        int n = 0;
        for (long[] r : s.ratings.values())
            if (r[0] == value)
                n++;
        return n;
    }

    private String AudioUrl(Song s) {
        return url + "/files/song/" + s.id + "/" + Enc(s.audioName);
    }

    private String SongImage(Song s) {
        return s.imageId > 0 && images.containsKey(s.imageId) ? ImageUrl(s.imageId) : Avatar(users.get(s.member));
    }

    private Map<String, Object> SongJson(Song s, User me) {
        User owner = users.get(s.member);
        Song adopted = s.remixAdopted != 0 ? songs.get(s.remixAdopted) : null;
        Song played = adopted != null && !adopted.deleted ? adopted : s;
        long[] mine = me == null ? null : s.ratings.get(me.id);
        long lastDate = s.date;
        List<Song> descendants = Descendants(s);
        for (Song d : descendants)
            lastDate = Math.max(lastDate, d.date);
        int likes = Likes(s, 5), dislikes = Likes(s, 0);
        int numComments = 0;
        for (Comment c : comments)
            if (c.song == s.id)
                numComments++;
        return Json.Obj("id", s.id, "parentid", s.parent, "screenname", owner.screenname, "name", s.name,
                "cov_art_name", s.originalArtist != 0 ? artistNames.get(s.originalArtist) : null,
                "filename", AudioUrl(played), "filename2", AudioUrl(s), "memberId", s.member, "genre", s.genre,
                "notes", s.notes, "dateAdded", Date(s.date),
                "theRating", likes + dislikes == 0 ? "0" : String.format(Locale.ROOT, "%.1f", 5.0 * likes / (likes + dislikes)),
                "originalFilename", s.audioName, "musickey", s.key, "bpm", s.bpm, "instrument", s.instrument,
                "avatar", SongImage(s), "member_avatar", Avatar(owner), "image", "",
                "isremix", IsRemix(s) ? 1 : 0, "remix_adopted", played != s ? s.remixAdopted : 0,
                "original_length", s.length, "original_url", AudioUrl(s), "original_image", "",
                "reposts", s.reposts.size(),
                "repostdate", me != null && s.reposts.containsKey(me.id) ? Date(s.reposts.get(me.id)) : null,
                "following", me != null && me.following.contains(s.member) ? 1 : 0, "isdeleted", s.deleted ? 1 : 0,
                "length", played.length, "mylike", mine == null ? null : mine[0], "featured_level", s.featured,
                "uploaded_from", s.countryCode, "solo_of", 0, "dateMax", Date(lastDate), "avatar_fullres", SongImage(s),
                "solo_track", 0, "want_inst", s.wantInst, "num_likes", likes, "num_dislikes", dislikes,
                "songtype", s.songType, "tree_id", Root(s).id, "num_comments", numComments, "playCount", s.plays.size(),
                "descendants", descendants.size(), "status", s.isPrivate || s.hidden ? 1 : 0, "isclosedsong", 0, "subtype", 0,
                "imageid", s.imageId, "favorite", me != null && s.favorites.contains(me.id) ? 1 : 0, "iscontest", 0,
                "artist_tags", owner.tags);
    }

    private Object SongList(List<Song> list, User me) {
        List<Object> out = new ArrayList<>();
        for (Song s : list)
            out.add(SongJson(s, me));
        return Ok("songs", out);
    }

    private Object Songs(Map<String, String> p) {
        User me = Me(p);
        switch (Str(p, "action")) {
            case "info": {
                Song s = songs.get(Int(p, "songid", -1));
                return SongList(Visible(s, me) ? Collections.singletonList(s) : Collections.emptyList(), me);
            }
            case "tree": {
                Song s = songs.get(Int(p, "songid", -1));
                List<Song> tree = new ArrayList<>();
                if (Visible(s, me)) {
                    Song root = Root(s);
                    tree.add(root);
                    tree.addAll(Descendants(root));
                    tree.removeIf(t -> !Visible(t, me));
                    tree.sort(Comparator.comparingInt(t -> t.id));
                }
                return SongList(tree, me);
            }
            case "list":
                return SongList(ListSongs(p, me), me);
            default:
                throw new BadRequest("unknown action");
        }
    }

    private List<Song> ListSongs(Map<String, String> p, User me) {
        String artist = Str(p, "filter_artist");
        boolean mine = artist.equals("myself") && me != null;
        if ((artist.equals("following") || artist.equals("myself") || p.containsKey("filter_liked")) && me == null)
            return new ArrayList<>();
        boolean unfiltered = true;
        for (String k : p.keySet())
            if (k.startsWith("filter_") && !k.equals("filter_type") && !k.equals("filter_genre_optout_list") || k.equals("artistfocus"))
                unfiltered = false;
        Set<String> optout = new HashSet<>();
        if (unfiltered)
            for (String g : (me != null ? me.genresOptout : Str(p, "filter_genre_optout_list")).split("\\|"))
                optout.add(g.trim().toLowerCase(Locale.ROOT));
        List<Song> list = new ArrayList<>();
        for (Song s : songs.values()) {
            if (s.deleted)
                continue;
            if (mine ? s.member != me.id || ((s.hidden || s.isPrivate) && !Str(p, "show_hidden").equals("1"))
                    : !Visible(s, me) || s.hidden || (s.isPrivate && (me == null || s.member != me.id)))
                continue;
            if (artist.equals("following") && !me.following.contains(s.member))
                continue;
            if (p.containsKey("artistfocus") && s.member != Int(p, "artistfocus", -1))
                continue;
            if (Str(p, "filter_liked").equals("1") && (s.ratings.get(me.id) == null || s.ratings.get(me.id)[0] != 5))
                continue;
            if (Str(p, "filter_liked").equals("2") && !s.favorites.contains(me.id))
                continue;
            if (p.containsKey("filter_repost") && !s.reposts.containsKey(Int(p, "filter_repost", -1)))
                continue;
            if (p.containsKey("filter_original_artist") && s.originalArtist != Int(p, "filter_original_artist", -1))
                continue;
            if (p.containsKey("filter_want_inst") && !PipeContains(s.wantInst, Str(p, "filter_want_inst")))
                continue;
            if (p.containsKey("filter_instrument") && !s.instrument.equalsIgnoreCase(Str(p, "filter_instrument")))
                continue;
            if (p.containsKey("filter_genre") && !s.genre.equalsIgnoreCase(Str(p, "filter_genre")))
                continue;
            String type = Str(p, "filter_type");
            if (type.equals("loop") && s.songType != 1 || type.equals("normal") && s.songType == 1)
                continue;
            if (optout.contains(s.genre.toLowerCase(Locale.ROOT)))
                continue;
            list.add(s);
        }
        Comparator<Song> byDate = Comparator.comparingLong((Song s) -> s.date).thenComparingInt(s -> s.id).reversed();
        switch (Str(p, "sort")) {
            case "rating":
                list.sort(Comparator.comparingInt((Song s) -> Likes(s, 0) - Likes(s, 5)).thenComparing(byDate));
                break;
            case "playcount":
                list.sort(Comparator.comparingInt((Song s) -> -s.plays.size()).thenComparing(byDate));
                break;
            case "songrank":
                list.sort(Comparator.comparingInt((Song s) -> -s.featured)
                        .thenComparingInt(s -> Likes(s, 0) - Likes(s, 5) - s.plays.size() - Descendants(s).size())
                        .thenComparing(byDate));
                break;
            default:
                list.sort(byDate);
        }
        int start = Math.max(0, Int(p, "pagingStart", 0)), size = Int(p, "pageSize", 20);
        return new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(list.size(), start + Math.max(0, size))));
    }

    private static boolean PipeContains(String pipeList, String value) {
        for (String v : pipeList.split("\\|"))
            if (!v.isEmpty() && v.trim().equalsIgnoreCase(value.trim()))
                return true;
        return false;
    }

    private Object Playcount(Map<String, String> p) {
        Song s = songs.get(Int(p, "songid", -1));
        if (!Visible(s, Me(p)))
            return Fail(-2, "no such song");
        s.plays.add(System.currentTimeMillis());
        return Ok("playcount", s.plays.size());
    }

    private Object Rate(Map<String, String> p) {
        User me = Me(p);
        if (me == null)
            return NOT_LOGGED;
        Song s = songs.get(Int(p, "songid", -1));
        if (!Visible(s, me))
            return Fail(-2, "no such song");
        switch (Str(p, "action")) {
            case "rate": {
                int rating = Int(p, "rating", -1);
                if (rating != 5 && rating != 0 && rating != -1)
                    throw new BadRequest("rating is 5, 0 or -1");
                if (rating < 0) {
                    s.ratings.remove(me.id);
                } else {
                    long[] before = s.ratings.put(me.id, new long[]{rating, System.currentTimeMillis()});
                    if (before == null || before[0] != rating)
                        Notify(users.get(s.member), me, "rating", "yoursong", (rating == 5 ? "likes " : "dislikes ") + s.name,
                                "voter_id", me.id, "voter_screenname", me.screenname, "voter_avatar", Avatar(me),
                                "rate_score", Integer.toString(rating), "oldsongid", s.id, "oldsongname", s.name);
                }
                return Ok("num_likes", Likes(s, 5), "num_dislikes", Likes(s, 0), "mylike", rating < 0 ? null : rating);
            }
            case "favorite":
                if (Str(p, "favorite").equals("1"))
                    s.favorites.add(me.id);
                else
                    s.favorites.remove(me.id);
                return Ok("favorite", s.favorites.contains(me.id) ? 1 : 0);
            case "repost":
                if (Str(p, "isrepost").equals("1")) {
                    if (s.reposts.putIfAbsent(me.id, System.currentTimeMillis()) == null)
                        Notify(users.get(s.member), me, "repost", "yoursong", "reposted " + s.name, "reposter_id", me.id,
                                "reposter_screenname", me.screenname, "repost_avatar", Avatar(me), "oldsongid", s.id,
                                "oldsongname", s.name);
                } else {
                    s.reposts.remove(me.id);
                }
                return Ok("reposts", s.reposts.size());
            default:
                throw new BadRequest("unknown action");
        }
    }

    private Object Comments(Map<String, String> p) {
        Song s = songs.get(Int(p, "songid", -1));
        User me = Me(p);
        if (!Visible(s, me))
            return Fail(-2, "no such song");
        switch (Str(p, "action")) {
            case "get": {
                List<Object> list = new ArrayList<>();
                for (Comment c : comments)
                    if (c.song == s.id) {
                        User u = users.get(c.sender);
                        list.add(Json.Obj("id", c.id, "senderid", c.sender, "screenname", u.screenname, "avatar", Avatar(u),
                                "message", c.text, "date", Date(c.date), "replyto", c.replyTo));
                    }
                return Ok("messages", list);
            }
            case "post": {
                if (me == null)
                    return NOT_LOGGED;
                String text = Str(p, "comment");
                if (text.isEmpty())
                    return Fail(-4, "empty comment");
                Set<Integer> involved = new LinkedHashSet<>();
                for (Comment c : comments)
                    if (c.song == s.id)
                        involved.add(c.sender);
                Comment c = new Comment();
                c.id = nextId++;
                c.song = s.id;
                c.sender = me.id;
                c.replyTo = Int(p, "replyto", 0);
                c.text = text;
                c.date = System.currentTimeMillis();
                comments.add(c);
                Object[] fields = {"message_senderid", me.id, "message_sender_screenname", me.screenname,
                        "message_sender_avatar", Avatar(me), "message_text", text, "oldsongid", s.id, "oldsongname", s.name};
                Set<User> told = new HashSet<>();
                for (User m : Mentioned(text))
                    if (told.add(m))
                        Notify(m, me, "mention_comment", "commentedon", "mentioned you on " + s.name, fields);
                if (told.add(users.get(s.member)))
                    Notify(users.get(s.member), me, "comment", "yoursong", "commented on " + s.name, fields);
                for (int id : involved)
                    if (told.add(users.get(id)))
                        Notify(users.get(id), me, "comment", "commentedon", "commented on " + s.name, fields);
                return Ok("messageId", c.id);
            }
            default:
                throw new BadRequest("unknown action");
        }
    }

    private List<User> Mentioned(String text) {
        List<User> out = new ArrayList<>();
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            User u = ByName(m.group(1));
            if (u != null)
                out.add(u);
        }
        return out;
    }

    private Object UpdateSong(Map<String, String> p) {
        User me = Me(p);
        if (me == null)
            return NOT_LOGGED;
        Song s = songs.get(Int(p, "songid", -1));
        String action = Str(p, "action");
        if (s == null || s.deleted)
            return Fail(-2, "no such song");
        if (action.equals("set_remix_asked")) {
            if (!IsRemix(s) || !CanEdit(me, Parent(s)))
                return NOT_ALLOWED;
            s.remixAsked = true;
            return Ok();
        }
        if (!CanEdit(me, s))
            return NOT_ALLOWED;
        switch (action) {
            case "delete_song":
                s.deleted = true;
                return Ok();
            case "set_hidden":
                s.hidden = Str(p, "hidden").equals("1");
                return Ok();
            case "update_avatar": {
                int imageId = Int(p, "imageid", -1);
                Image i = images.get(imageId);
                if (imageId > 0 && (i == null || i.owner != me.id))
                    return NOT_ALLOWED;
                s.imageId = imageId > 0 ? imageId : -1;
                return Ok();
            }
            case "update_want_inst": {
                List<String> wanted = new ArrayList<>();
                for (String w : Str(p, "want_inst").split("\\|"))
                    if (!w.trim().isEmpty() && !wanted.contains(w.trim()))
                        wanted.add(w.trim());
                s.wantInst = String.join("|", wanted);
                return Ok("want_inst", s.wantInst);
            }
            case "set_official_remix": {
                int adopted = Int(p, "remix_adopted", 0);
                Song remix = songs.get(adopted);
                if (adopted != 0 && (remix == null || remix.deleted || remix.parent != s.id))
                    return Fail(-2, "not a remix of this song");
                s.remixAdopted = adopted;
                return Ok();
            }
            default:
                throw new BadRequest("unknown action");
        }
    }

    private Object UploadSong(Map<String, String> p, Multipart.FilePart file) {
        User me = Me(p);
        if (me == null)
            return NOT_LOGGED;
        String name = Str(p, "songname");
        int parent = Int(p, "parentid", 0);
        if (name.isEmpty())
            return Fail(-4, "a song needs a title");
        if (file == null || file.data.length == 0)
            return Fail(-4, "no song file");
        if (parent != 0 && !Visible(songs.get(parent), me))
            return Fail(-2, "no such parent song");
        Song s = NewSong(me, name, parent);
        s.notes = Str(p, "notes");
        s.genre = Str(p, "genre");
        s.instrument = Str(p, "instrument");
        s.key = Str(p, "musickey");
        s.bpm = Str(p, "bpm");
        s.isPrivate = Str(p, "song_status").equals("1");
        s.countryCode = Str(p, "countrycode");
        s.originalArtist = ArtistId(Str(p, "original_artist"));
        ExtractAudio(s, file);
        Object[] fields = {"newuserid", me.id, "newscreenname", me.screenname, "newsongid", s.id, "newsongname", s.name,
                "oldsongid", parent, "oldsongname", parent != 0 ? songs.get(parent).name : "", "isremix", IsRemix(s) ? 1 : 0};
        if (!s.isPrivate) {
            Set<User> told = new HashSet<>();
            for (Song a = Parent(s); a != null; a = Parent(a))
                if (told.add(users.get(a.member)))
                    Notify(users.get(a.member), me, "overdub", a.id == parent ? "yoursong" : "ancestorowner",
                            "overdubbed " + a.name, fields);
            for (User m : Mentioned(s.notes))
                if (told.add(m))
                    Notify(m, me, "mention_songnotes", "follower", "mentioned you in " + s.name, fields);
            for (User f : users.values())
                if (f.following.contains(me.id) && told.add(f))
                    Notify(f, me, "overdub", "follower", "uploaded " + s.name, fields);
        }
        return Ok("songid", s.id);
    }

    /** The song's audio: the first audio file of a zip package, else the uploaded file itself. */
    private static void ExtractAudio(Song s, Multipart.FilePart file) {
        s.audioName = BaseName(file.filename.isEmpty() ? "song" : file.filename);
        s.audio = file.data;
        if (file.data.length > 1 && file.data[0] == 'P' && file.data[1] == 'K') {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file.data))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String n = e.getName().toLowerCase(Locale.ROOT);
                    if (!e.isDirectory() && Arrays.stream(AUDIO_EXT).anyMatch(n::endsWith)) {
                        s.audioName = BaseName(e.getName());
                        s.audio = zip.readAllBytes();
                        break;
                    }
                }
            } catch (IOException e) {
                // not a readable package: the file itself stays the audio
            }
        }
        try {
            AudioFileFormat f = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(s.audio));
            if (f.getFrameLength() > 0)
                s.length = f.getFrameLength() / (double) f.getFormat().getFrameRate();
        } catch (Exception e) {
            s.length = 0; // a format the JDK can't read: length unknown
        }
    }

    private static String BaseName(String path) {
        String n = path.replace('\\', '/');
        n = n.substring(n.lastIndexOf('/') + 1);
        return n.isEmpty() || n.equals(".") || n.equals("..") ? "file" : n;
    }

    private static byte[] SilentWav(int samples) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int dataLen = samples * 2;
        b.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        Le(b, 36 + dataLen, 4);
        b.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        Le(b, 16, 4);
        Le(b, 1, 2); // PCM
        Le(b, 1, 2); // mono
        Le(b, 44100, 4);
        Le(b, 88200, 4);
        Le(b, 2, 2);
        Le(b, 16, 2);
        b.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        Le(b, dataLen, 4);
        b.writeBytes(new byte[dataLen]);
        return b.toByteArray();
    }

    private static void Le(ByteArrayOutputStream b, int v, int bytes) {
        for (int i = 0; i < bytes; i++)
            b.write((v >> (8 * i)) & 0xff);
    }

    private Object SongPage(Map<String, String> p) {
        Song s = songs.get(Int(p, "songid", -1));
        if (!Visible(s, null))
            return null;
        String title = (s.name + " by " + users.get(s.member).screenname).replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><audio controls src=\"" + AudioUrl(s) + "\"></audio></body></html>";
    }

    // ---- people ----

    private Object Follow(Map<String, String> p) {
        User me = Me(p);
        if (me == null)
            return NOT_LOGGED;
        User u = users.get(Int(p, "userid", -1));
        if (u == null || u == me)
            return Fail(-2, "no such member");
        if (Str(p, "follow").equals("1")) {
            if (me.following.add(u.id))
                Notify(u, me, "newfollower", "follower", "follows you", "follower_id", me.id,
                        "follower_screenname", me.screenname, "follower_avatar", Avatar(me));
        } else {
            me.following.remove(u.id);
        }
        return Ok();
    }

    private Map<String, Object> UserRow(User u) {
        return Json.Obj("id", u.id, "screenname", u.screenname, "avatar", Avatar(u), "avatar_fullres", Avatar(u));
    }

    private Object Search(Map<String, String> p) {
        String q = Str(p, "query");
        List<Object> out = new ArrayList<>();
        User target = users.get(Int(p, "query", -1));
        switch (Str(p, "action")) {
            case "user":
                for (User u : Sorted(users.values()))
                    if (u.screenname.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)))
                        out.add(UserRow(u));
                break;
            case "song":
                for (Song s : songs.values())
                    if (Visible(s, null) && s.name.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT)))
                        out.add(Json.Obj("id", s.id, "name", s.name, "screenname", users.get(s.member).screenname,
                                "avatar", SongImage(s), "avatar_fullres", SongImage(s)));
                break;
            case "following":
                if (target != null)
                    for (int id : target.following)
                        out.add(UserRow(users.get(id)));
                break;
            case "followers":
                if (target != null)
                    for (User u : Sorted(users.values()))
                        if (u.following.contains(target.id))
                            out.add(UserRow(u));
                break;
            case "likers": {
                Song s = songs.get(Int(p, "query", -1));
                if (Visible(s, null))
                    for (Map.Entry<Integer, long[]> r : s.ratings.entrySet())
                        if (r.getValue()[0] == 5)
                            out.add(UserRow(users.get(r.getKey())));
                break;
            }
            case "users_instrument":
                for (User u : Sorted(users.values()))
                    for (Song s : songs.values())
                        if (s.member == u.id && Visible(s, null) && s.instrument.equalsIgnoreCase(q)) {
                            out.add(UserRow(u));
                            break;
                        }
                break;
            case "top_artists":
                return Ok("search_results", TopArtists(p));
            case "search_original_artist":
                return Ok("search_results", Artists(Str(p, "query"), Str(p, "want_vocals").equals("1")));
            default:
                throw new BadRequest("unknown action");
        }
        int limit = Int(p, "limit", 0);
        return Ok("search_results", limit > 0 && out.size() > limit ? out.subList(0, limit) : out);
    }

    private static List<User> Sorted(java.util.Collection<User> users) {
        List<User> l = new ArrayList<>(users);
        l.sort(Comparator.comparing(u -> u.screenname.toLowerCase(Locale.ROOT)));
        return l;
    }

    /** Members by likes and plays their songs got in the period (current or given week/month). */
    private List<Object> TopArtists(Map<String, String> p) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        long from = 0, to = Long.MAX_VALUE;
        Object week = null, month = null, year = null;
        if (p.containsKey("week")) {
            int y = Int(p, "year", today.get(IsoFields.WEEK_BASED_YEAR));
            int w = Int(p, "week", today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
            LocalDate monday = LocalDate.of(y, 6, 1).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, w)
                    .with(java.time.DayOfWeek.MONDAY);
            from = monday.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            to = monday.plus(1, ChronoUnit.WEEKS).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            week = w;
            year = y;
        } else if (p.containsKey("month")) {
            int y = Int(p, "year", today.getYear()), m = Int(p, "month", today.getMonthValue());
            LocalDate first = LocalDate.of(y, m, 1);
            from = first.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            to = first.plusMonths(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            month = m;
            year = y;
        }
        String genre = p.containsKey("genre") ? Str(p, "genre") : null;
        List<Object[]> scored = new ArrayList<>();
        for (User u : users.values()) {
            int score = Score(u, from, to, genre);
            if (score > 0)
                scored.add(new Object[]{u, score});
        }
        scored.sort(Comparator.comparingInt((Object[] a) -> -(Integer) a[1]).thenComparingInt(a -> ((User) a[0]).id));
        List<Object> out = new ArrayList<>();
        for (Object[] a : scored) {
            Map<String, Object> row = UserRow((User) a[0]);
            row.putAll(Json.Obj("score", a[1], "week", week, "month", month, "year", year));
            out.add(row);
        }
        return out;
    }

    /** Original artists covered by visible songs, by name part. */
    private List<Object> Artists(String query, boolean wantVocals) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Integer, String> a : artistNames.entrySet()) {
            if (!a.getValue().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT)))
                continue;
            int count = 0;
            Song latest = null;
            for (Song s : songs.values())
                if (s.originalArtist == a.getKey() && Visible(s, null) && (!wantVocals || PipeContains(s.wantInst, "vocals"))) {
                    count++;
                    latest = s;
                }
            if (count > 0)
                out.add(Json.Obj("id", a.getKey(), "name", a.getValue(), "count", count,
                        "avatar_url_small", SongImage(latest), "avatar_url", SongImage(latest)));
        }
        out.sort(Comparator.comparingInt(o -> -(Integer) ((Map<?, ?>) o).get("count")));
        return out;
    }

    private Object SearchCover(Map<String, String> p) {
        switch (Str(p, "action")) {
            case "search_cover_artist":
                return Ok("search_results", Artists(Str(p, "artist"), false));
            case "search_cover_song": {
                String artist = Str(p, "artist"), title = Str(p, "song").toLowerCase(Locale.ROOT);
                Map<String, Map<String, Object>> byTitle = new LinkedHashMap<>();
                for (Song s : songs.values()) {
                    if (s.originalArtist == 0 || !Visible(s, null) || !s.name.toLowerCase(Locale.ROOT).contains(title))
                        continue;
                    if (!artist.isEmpty() && !artistNames.get(s.originalArtist).equalsIgnoreCase(artist))
                        continue;
                    Map<String, Object> row = byTitle.computeIfAbsent(s.name.toLowerCase(Locale.ROOT),
                            k -> Json.Obj("id", s.id, "name", s.name, "count", 0, "avatar_url_small", SongImage(s),
                                    "avatar_url", SongImage(s)));
                    row.put("count", (Integer) row.get("count") + 1);
                }
                return Ok("search_results", new ArrayList<>(byTitle.values()));
            }
            default:
                throw new BadRequest("unknown action");
        }
    }

    // ---- messages and notifications ----

    private Object GetMessages(Map<String, String> p) {
        User me = Me(p);
        if (me == null)
            return NOT_LOGGED;
        switch (Str(p, "action")) {
            case "get_feed": {
                Map<Integer, Message> last = new LinkedHashMap<>();
                Map<Integer, Boolean> unread = new HashMap<>();
                for (Message m : messages) {
                    if (m.hiddenFor.contains(me.id) || (m.from != me.id && m.to != me.id))
                        continue;
                    int other = m.from == me.id ? m.to : m.from;
                    last.remove(other);
                    last.put(other, m);
                    if (m.to == me.id && !m.read)
                        unread.put(other, true);
                }
                List<Object> feed = new ArrayList<>();
                for (Map.Entry<Integer, Message> e : last.entrySet()) {
                    User other = users.get(e.getKey());
                    feed.add(0, Json.Obj("senderid", other.id, "screenname", other.screenname, "avatar", Avatar(other),
                            "message", e.getValue().text, "date", Date(e.getValue().date),
                            "isread", unread.containsKey(other.id) ? 0 : 1));
                }
                return Ok("messages", feed);
            }
            case "get_messages": {
                int other = Int(p, "senderid", -1);
                List<Message> chat = new ArrayList<>();
                for (Message m : messages)
                    if (!m.hiddenFor.contains(me.id) && (m.from == me.id && m.to == other || m.from == other && m.to == me.id))
                        chat.add(0, m);
                int start = Math.max(0, Int(p, "pagingStart", 0)), size = Int(p, "pageSize", 20);
                List<Object> page = new ArrayList<>();
                for (Message m : chat.subList(Math.min(start, chat.size()), Math.min(chat.size(), start + Math.max(0, size)))) {
                    if (m.to == me.id)
                        m.read = true;
                    User from = users.get(m.from);
                    page.add(Json.Obj("id", m.id, "senderid", m.from, "receiverid", m.to, "screenname", from.screenname,
                            "avatar", Avatar(from), "message", m.text, "date", Date(m.date)));
                }
                return Ok("messages", page);
            }
            default:
                throw new BadRequest("unknown action");
        }
    }

    private Object PostMessage(Map<String, String> p) {
        User me = Me(p);
        if (me == null)
            return NOT_LOGGED;
        User to = users.get(Int(p, "receiverid", -1));
        if (to == null || to == me)
            return Fail(-2, "no such member");
        if (to.blocked.contains(me.id))
            return Json.Obj("result", 0, "blocked", 1);
        String text = Str(p, "message");
        if (text.isEmpty())
            return Fail(-4, "empty message");
        Message m = new Message();
        m.id = nextId++;
        m.from = me.id;
        m.to = to.id;
        m.text = text;
        m.date = System.currentTimeMillis();
        messages.add(m);
        Notify(to, me, "priv_msg", "", "sent you a message", "message_senderid", me.id,
                "message_sender_screenname", me.screenname, "message_sender_avatar", Avatar(me), "message_text", text);
        return Ok("blocked", 0, "messageId", m.id);
    }

    private Object DeleteChat(Map<String, String> p) {
        User me = Me(p);
        if (me == null)
            return NOT_LOGGED;
        int other = Int(p, "other_memberid", -1);
        for (Message m : messages)
            if (m.from == me.id && m.to == other || m.from == other && m.to == me.id)
                m.hiddenFor.add(me.id);
        return Ok();
    }

    private void Notify(User to, User from, String action, String why, String text, Object... fields) {
        if (to == null || to == from)
            return;
        Notification n = new Notification();
        n.id = nextId++;
        n.user = to.id;
        n.date = System.currentTimeMillis();
        n.fields = Json.Obj("action", action, "message_whyinvolved", why, "notification_text", from.screenname + " " + text,
                "avatar", Avatar(from), "myscreenname", to.screenname);
        n.fields.putAll(Json.Obj(fields));
        // a notification about one song (rating, repost, comment, invite) names it as the song to open
        if (!n.fields.containsKey("newsongid") && n.fields.containsKey("oldsongid")) {
            n.fields.put("newsongid", n.fields.get("oldsongid"));
            n.fields.put("newsongname", n.fields.get("oldsongname"));
        }
        notifications.add(n);
    }

    private Object Notifications(Map<String, String> p) {
        User me = Me(p);
        if (me == null)
            return NOT_LOGGED;
        switch (Str(p, "action")) {
            case "get": {
                List<Object> list = new ArrayList<>();
                for (Notification n : notifications) {
                    if (n.user != me.id || p.containsKey("isread") && (Str(p, "isread").equals("1") != n.read))
                        continue;
                    Map<String, Object> row = Json.Obj("id", n.id, "isread", n.read ? 1 : 0, "timestamp", Date(n.date));
                    row.putAll(n.fields);
                    list.add(0, row);
                }
                int start = Math.max(0, Int(p, "pagingStart", 0)), size = Int(p, "pageSize", 20);
                return Ok("notifications", new ArrayList<>(list.subList(Math.min(start, list.size()),
                        Math.min(list.size(), start + Math.max(0, size)))));
            }
            case "flush": {
                String id = Str(p, "notification_id");
                for (Notification n : notifications)
                    if (n.user == me.id && (id.isEmpty() || id.equals("all") || id.equals(Integer.toString(n.id))))
                        n.read = true;
                return Ok();
            }
            default:
                throw new BadRequest("unknown action");
        }
    }

    private Object Invite(Map<String, String> p) {
        User me = Me(p);
        if (me == null)
            return NOT_LOGGED;
        Song s = songs.get(Int(p, "songid", -1));
        if (!Visible(s, me))
            return Fail(-2, "no such song");
        String message = Str(p, "message");
        int sent = 0;
        for (String id : Str(p, "userids").split("\\|")) {
            User u;
            try {
                u = users.get(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                continue;
            }
            if (u != null && u != me) {
                Notify(u, me, "invite", "", "invites you to overdub " + s.name, "message_senderid", me.id,
                        "message_sender_screenname", me.screenname, "message_sender_avatar", Avatar(me),
                        "message_text", message, "oldsongid", s.id, "oldsongname", s.name);
                sent++;
            }
        }
        for (String mail : Str(p, "emails").split("\\|"))
            if (mail.contains("@")) {
                outbox.add(mail.trim() + "|" + s.id + "|" + message);
                sent++;
            }
        return sent > 0 ? Ok("sent", sent) : Fail(-4, "no recipients");
    }

    // ---- catalogues ----

    private Object Genres(Map<String, String> p) {
        int type = Str(p, "loops").equals("1") ? 1 : 0;
        Map<String, Integer> inUse = new LinkedHashMap<>();
        for (Song s : songs.values())
            if (Visible(s, null) && !s.hidden && s.songType == type && !s.genre.isEmpty())
                inUse.merge(s.genre, 1, Integer::sum);
        List<Object> used = new ArrayList<>();
        for (Map.Entry<String, Integer> e : inUse.entrySet())
            used.add(Json.Obj("genre", e.getKey(), "songcount", e.getValue()));
        return Ok("available", Arrays.asList(GENRES), "inuse", used);
    }

    private Object Instruments(Map<String, String> p) {
        int type = Str(p, "loops").equals("1") ? 1 : 0;
        Map<String, Integer> inUse = new LinkedHashMap<>();
        for (Song s : songs.values())
            if (Visible(s, null) && !s.hidden && s.songType == type && !s.instrument.isEmpty())
                inUse.merge(s.instrument, 1, Integer::sum);
        List<Object> available = new ArrayList<>(), used = new ArrayList<>();
        for (Object[] i : INSTRUMENTS)
            available.add(Json.Obj("name", i[0], "priority", i[1]));
        for (Map.Entry<String, Integer> e : inUse.entrySet())
            used.add(Json.Obj("instrument", e.getKey(), "songcount", e.getValue()));
        return Ok("available", available, "inuse", used);
    }
}
