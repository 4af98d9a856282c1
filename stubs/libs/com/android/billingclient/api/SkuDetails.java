// Stand-in for Play Billing SkuDetails: a product's details read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = new JSONObject(jsonSkuDetails);
    }

    public String getPrice() {
        return mJson.optString("price");
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getTitle() {
        return mJson.optString("title");
    }
}
