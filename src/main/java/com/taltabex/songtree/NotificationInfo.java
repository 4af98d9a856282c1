/*
 * Turns one notification JSON object into flat fields, maps the action and why-involved strings to
 * enums, and judges whether the result has enough to display. FromJSONString is the parser, while
 * CreatePendingRemix builds a pending-remix entry from a song without any JSON. Missing numbers
 * become 0 and missing or JSON-null strings become "".
 */
package com.taltabex.songtree;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationInfo {

    String badge;
    Action action;
    WhyInvolved messageWhyInvolved;
    int oldSongId;
    int newSongId;
    String oldSongName;
    String newSongName;
    int newUserId;
    String newScreenName;
    int followerId;
    int voterId;
    String voterScreenName;
    int messageSenderId;
    String messageText;
    String messageSenderScreenName;
    String messageSenderAvatar;
    String myScreenName;
    String followerAvatar;
    String voterAvatar;
    String followerScreenName;
    String rateScore;
    int id;
    boolean isRead;
    String avatar;
    String timeStamp;
    SongInfo song;
    String text;
    boolean isRemix;
    String url;
    int reposter_id;
    String reposter_screenname;
    String reposter_avatar;

    /**
     * Treats null, the empty string and the text "null" in any letter case as absent.
     */
    private static boolean IsNull(String s) {
        return s == null || s.isEmpty() || s.equalsIgnoreCase("null");
    }

    enum Action {
        Comment,
        Invite,
        Overdub,
        Rating,
        NewFollower,
        Unknown,
        Tag,
        PrivateMessage,
        PendingRemix,
        Repost,
        MentionComment,
        MentionSongNotes
    }

    enum WhyInvolved {
        SongDescendant,
        CommentedOn,
        YourSong,
        AncestorOwner,
        Follower,
        ReceivedTag,
        Unknown
    }

    /**
     * Raw JSON text, set only by FromJSONString and left null for entries built by
     * CreatePendingRemix.
     */
    String json;

    public static NotificationInfo CreatePendingRemix(SongInfo song) {
        NotificationInfo n = new NotificationInfo();
        n.action = Action.PendingRemix;
        n.song = song;
        return n;
    }

    public static NotificationInfo FromJSONString(String s) {

        NotificationInfo c = new NotificationInfo();
        try {

            JSONObject json = new JSONObject(s);
            c.json = s;
            String _action = myOptString(json, "action", "");
            // Any missing or unrecognised action becomes Unknown; for example, "priv_msg" maps to
            // PrivateMessage. PendingRemix never comes from JSON.
            c.action = _action.equals("overdub") ? Action.Overdub : _action.equals("invite") ? Action.Invite : _action.equals("newfollower") ? Action.NewFollower : _action.equals("rating") ? Action.Rating : _action.equals("comment") ? Action.Comment : _action.equals("tag") ? Action.Tag : _action.equals("priv_msg") ? Action.PrivateMessage : _action.equals("repost") ? Action.Repost : _action.equals("mention_comment") ? Action.MentionComment : _action.equals("mention_songnotes") ? Action.MentionSongNotes : Action.Unknown;
            // For tags, the why-involved field carries badge text instead of a reason, and the
            // reason is fixed to ReceivedTag.
            if (c.action == Action.Tag) {
                c.messageWhyInvolved = WhyInvolved.ReceivedTag;
                c.badge = myOptString(json, "message_whyinvolved", "");
            } else {
                c.badge = "";
                String _involve = myOptString(json, "message_whyinvolved", "");
                c.messageWhyInvolved = _involve.equals("songdescendant") ? WhyInvolved.SongDescendant : _involve.equals("commentedon") ? WhyInvolved.CommentedOn : _involve.equals("yoursong") ? WhyInvolved.YourSong : _involve.equals("ancestorowner") ? WhyInvolved.AncestorOwner : _involve.equals("follower") ? WhyInvolved.Follower : WhyInvolved.Unknown;
            }
            // Any nonzero "isread" means read; a missing key yields 0, so unread.
            c.isRead = json.optInt("isread") == 0 ? false : true;
            c.id = json.optInt("id");
            c.oldSongId = json.optInt("oldsongid");
            c.followerId = json.optInt("follower_id");
            c.newSongId = json.optInt("newsongid");
            c.voterId = json.optInt("voter_id");
            c.messageSenderId = json.optInt("message_senderid");
            c.newUserId = json.optInt("newuserid");
            c.messageSenderAvatar = myOptString(json, "message_sender_avatar", "");
            c.voterScreenName = myOptString(json, "voter_screenname", "");
            c.messageSenderScreenName = myOptString(json, "message_sender_screenname", "");
            c.newScreenName = myOptString(json, "newscreenname", "");
            c.followerScreenName = myOptString(json, "follower_screenname", "");
            c.rateScore = myOptString(json, "rate_score", "");
            c.oldSongName = myOptString(json, "oldsongname", "");
            c.messageText = myOptString(json, "message_text", "");
            c.myScreenName = myOptString(json, "myscreenname", "");
            c.voterAvatar = myOptString(json, "voter_avatar", "");
            c.avatar = myOptString(json, "avatar", "");
            c.timeStamp = myOptString(json, "timestamp", "");
            c.followerAvatar = myOptString(json, "follower_avatar", "");
            c.newSongName = myOptString(json, "newsongname", "");
            c.text = myOptString(json, "notification_text", "");
            c.url = myOptString(json, "notification_url", "");
            c.reposter_id = json.optInt("reposter_id");
            c.reposter_screenname = myOptString(json, "reposter_screenname", "");
            c.reposter_avatar = myOptString(json, "repost_avatar", "");
            // Only exactly 1 marks a remix; for example, 2 or a missing key gives false.
            c.isRemix = json.optInt("isremix", 0) == 1 ? true : false;

            Log.i("ninfo", "NOTIFICATION INFO OK");
        } catch (JSONException e) {
            Log.e("ninfo", "NOTIFICATION INFO EXCEPTION");
            e.printStackTrace();
            return null;
        }

        return c;
    }

    /**
     * Returns the default when the key is absent or holds JSON null, checked explicitly before
     * optString. Non-string values come back as text; for example, 5 becomes "5".
     */
    public static String myOptString(JSONObject json, String jsonEntry, String defaultStr) {

        boolean found = json.has(jsonEntry);
        boolean isNull = false;
        if (found)
            isNull = json.isNull(jsonEntry);

        if (!found || isNull) {
            return defaultStr;
        }

        return json.optString(jsonEntry, defaultStr);
    }

    /**
     * Tag and PendingRemix entries always count as valid. Any other entry needs notification text
     * or at least one of the four screen names; for example, a comment whose only name is "null"
     * is invalid.
     */
    public boolean IsValid() {
        return action == Action.Tag  || action == Action.PendingRemix || !IsNull(text) ||
                !IsNull(newScreenName) || !IsNull(followerScreenName) ||
                !IsNull(messageSenderScreenName) || !IsNull(reposter_screenname);
    }
}
