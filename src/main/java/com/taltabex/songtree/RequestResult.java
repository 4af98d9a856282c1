package com.taltabex.songtree;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of a request whose reply only says whether it worked (result 1). A new object, and
 * one from a reply that does not parse, is a failure.
 */
public class RequestResult {
    public boolean success = false;

    public static RequestResult FromJSONString(String in) {
        RequestResult r = new RequestResult();
        try {
            r.success = new JSONObject(in).optInt("result") == 1;
        } catch (JSONException ex) {
            r.success = false;
        }
        return r;
    }
}
