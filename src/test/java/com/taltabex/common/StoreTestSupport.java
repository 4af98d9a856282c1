package com.taltabex.common;

import com.android.billingclient.api.Purchase;

/** Test only: the store stand-in answers unpaid; this hands a manager a verified purchase. */
public class StoreTestSupport {
    public static void Own(PurchaseManagerBase manager, String sku) throws Exception {
        manager.ProcessPurchase(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"test-" + sku + "\"}", ""));
    }
}
