package com.taltabex.songtree;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One conversation in the message feed: the other member and the last message.
 * FromJSONString returns null when the text does not parse or lacks the sender.
 */
public class MessagesFeedInfo {
    public int senderid;
    public String screenname;
    public String message;
    public String date;

    public static MessagesFeedInfo FromJSONString(String in) {
        try {
            JSONObject json = new JSONObject(in);
            MessagesFeedInfo m = new MessagesFeedInfo();
            m.senderid = json.getInt("senderid");
            m.screenname = SongInfo.myOptString(json, "screenname", "");
            m.message = SongInfo.myOptString(json, "message", "");
            m.date = SongInfo.myOptString(json, "date", "");
            return m;
        } catch (JSONException ex) {
            return null;
        }
    }
}
