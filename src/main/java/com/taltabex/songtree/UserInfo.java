/*
 * Turns a user-info reply into a UserInfo. The result field must be 1, and screenname is the only
 * key whose absence fails the parse. Every other field falls back to 0, "" or an empty array.
 * valid becomes true only after every field is read. A parse failure therefore returns an object
 * marked invalid, which may still hold the fields read before the failure.
 */
package com.taltabex.songtree;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A member's profile as the user-info request returns it. FromJSONString never returns null: a
 * reply that fails to parse, or whose result is not 1, gives an invalid object.
 */
public class UserInfo {
    /**
     * Read through the null-safe Valid(UserInfo) rather than directly when the object itself may
     * be null.
     */
    public boolean valid = false;
    public int id = 0;
    public String screenname = "";
    public String avatar = "";
    public String description = "";
    public String websiteurl = "";
    public int playcount;
    public int totaldescendents;
    public int overdubscount;
    public int overdubbedbyuser;
    public int originalsongs;
    public int descendentsplaycount;
    public boolean following;
    /** 0 when this member cannot be sent messages */
    public int can_message;
    public String[] tags = new String[0];
    public int songtree_status;
    /** instrument name -> number of songs */
    public Map<String, Integer> instruments = new LinkedHashMap<>();
    public int coolRank;
    public double coolFactor;
    public boolean forceInvite;
    /** ids of the remixes of this member's songs awaiting an adopt/ignore answer */
    public String[] remixToAsk = new String[0];
    /** id of a song whose invitation must be shown before anything else, 0 = none */
    public int showBlockingInvite;
    private boolean optOutInviteOnUpload;

    public static boolean Valid(UserInfo info) {
        return info != null && info.valid;
    }

    public boolean OptOutInviteOnUpload() {
        return optOutInviteOnUpload;
    }

    /**
     * A missing or empty key gives a zero-length array, where "".split would give one empty
     * string. "a|b" gives {"a","b"}, and a trailing "|" adds no element.
     */
    private static String[] PipeList(JSONObject obj, String key) {
        String s = SongInfo.myOptString(obj, key, "");
        return s.isEmpty() ? new String[0] : s.split("\\|");
    }

    public static UserInfo FromJSONString(String in) {
        UserInfo u = new UserInfo();
        try {
            JSONObject json = new JSONObject(in);
            // A missing result reads as 0, so the object is returned invalid with all defaults.
            if (json.optInt("result") != 1)
                return u;
            u.id = json.optInt("id");
            // getString throws when screenname is missing. The object then ends invalid, but id is
            // already set.
            u.screenname = json.getString("screenname");
            u.avatar = SongInfo.myOptString(json, "avatar", "");
            u.description = SongInfo.myOptString(json, "description", "");
            u.websiteurl = SongInfo.myOptString(json, "websiteurl", "");
            u.playcount = json.optInt("playcount");
            u.totaldescendents = json.optInt("totaldescendents");
            u.overdubscount = json.optInt("overdubscount");
            u.overdubbedbyuser = json.optInt("overdubbedbyuser");
            u.originalsongs = json.optInt("originalsongs");
            u.descendentsplaycount = json.optInt("descendentsplaycount");
            u.following = json.optInt("following") != 0;
            u.can_message = json.optInt("can_message");
            u.tags = PipeList(json, "tags");
            u.songtree_status = json.optInt("songtree_status");
            // The LinkedHashMap keeps the order in which the keys are iterated. A count that is
            // not a number reads as 0 through optInt.
            JSONObject inst = json.optJSONObject("instruments");
            if (inst != null) {
                for (Iterator<String> it = inst.keys(); it.hasNext(); ) {
                    String name = it.next();
                    u.instruments.put(name, inst.optInt(name));
                }
            }
            u.coolRank = json.optInt("cool_rank");
            // A missing or non-numeric cool_factor gives 0.0.
            u.coolFactor = json.optDouble("cool_factor", 0.0);
            u.forceInvite = json.optInt("force_invite") != 0;
            u.remixToAsk = PipeList(json, "remix_to_ask");
            u.showBlockingInvite = json.optInt("show_blocking_invite");
            u.optOutInviteOnUpload = json.optInt("optout_invite_on_upload") != 0;
            u.valid = true;
        } catch (JSONException ex) {
            // Reached when the text is not a JSON object or screenname is absent. Fields filled
            // before the throw stay as they were.
            u.valid = false;
        }
        return u;
    }
}
