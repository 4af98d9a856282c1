package com.taltabex.songtree;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One comment of a song. FromJSONString returns null when the text does not parse.
 */
public class CommentInfo {
    public int senderId;

    public static CommentInfo FromJSONString(String in) {
        try {
            JSONObject json = new JSONObject(in);
            CommentInfo c = new CommentInfo();
            c.senderId = json.getInt("senderid");
            return c;
        } catch (JSONException ex) {
            return null;
        }
    }
}
