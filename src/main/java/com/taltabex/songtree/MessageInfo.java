package com.taltabex.songtree;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of a conversation. FromJSONString returns null when the text does not parse or
 * lacks the sender.
 */
public class MessageInfo {
    public int senderid;
    public String message;
    public String date;

    public static MessageInfo FromJSONString(String in) {
        try {
            JSONObject json = new JSONObject(in);
            MessageInfo m = new MessageInfo();
            m.senderid = json.getInt("senderid");
            m.message = SongInfo.myOptString(json, "message", "");
            m.date = SongInfo.myOptString(json, "date", "");
            return m;
        } catch (JSONException ex) {
            return null;
        }
    }
}
