package com.taltabex.songtree;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to a rating: whether it was taken and the song's totals after it. FromJSONString
 * returns null when the text does not parse.
 */
public class VoteInfo {
    public boolean success;
    public int numLikes;
    public int numDislikes;

    public static VoteInfo FromJSONString(String in) {
        try {
            JSONObject json = new JSONObject(in);
            VoteInfo v = new VoteInfo();
            v.success = json.optInt("result") == 1;
            v.numLikes = json.optInt("num_likes");
            v.numDislikes = json.optInt("num_dislikes");
            return v;
        } catch (JSONException ex) {
            return null;
        }
    }
}
