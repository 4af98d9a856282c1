// Stand-in for Play Billing SkuDetails: a product's details read from its JSON.
// Short names: c() = getPrice, f() = getSku, g() = getTitle.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = new JSONObject(jsonSkuDetails);
    }

    /** getPrice */
    public String c() {
        return mJson.optString("price");
    }

    /** getSku */
    public String f() {
        return mJson.optString("productId");
    }

    /** getTitle */
    public String g() {
        return mJson.optString("title");
    }
}
