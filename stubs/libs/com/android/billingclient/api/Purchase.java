// Stand-in for Play Billing Purchase: a purchase record read from its JSON. The billing
// stand-ins never produce one (nothing is ever owned); only a test may build one.
// getPurchaseState(): 1 = purchased, 2 = pending, 0 = unspecified.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public int getPurchaseState() {
        // Play's purchase data: 0 purchased, 1 cancelled, 2 (or 4) pending.
        switch (mJson.optInt("purchaseState", 0)) {
            case 0: return 1;
            case 2:
            case 4: return 2;
            default: return 0;
        }
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = mJson.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++)
                skus.add(ids.optString(i));
        } else if (mJson.has("productId")) {
            skus.add(mJson.optString("productId"));
        }
        return skus;
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken", mJson.optString("token"));
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getPackageName() {
        return mJson.optString("packageName");
    }
}
