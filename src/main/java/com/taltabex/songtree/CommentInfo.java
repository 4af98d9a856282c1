package com.taltabex.songtree;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment of a song: its author (id, name, avatar), text and date. FromJSONString returns
 * null when the text does not parse or lacks the author.
 */
public class CommentInfo {
    public int senderId;
    public String screenname;
    public String avatar;
    public String message;
    public String date;

    public static CommentInfo FromJSONString(String in) {
        try {
            JSONObject json = new JSONObject(in);
            CommentInfo c = new CommentInfo();
            c.senderId = json.getInt("senderid");
            c.screenname = SongInfo.myOptString(json, "screenname", "");
            c.avatar = SongInfo.myOptString(json, "avatar", "");
            c.message = SongInfo.myOptString(json, "message", "");
            c.date = SongInfo.myOptString(json, "date", "");
            return c;
        } catch (JSONException ex) {
            return null;
        }
    }
}
