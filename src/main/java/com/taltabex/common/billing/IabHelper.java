package com.taltabex.common.billing;

/*
 * Stand-in for the in-app store (Google Play Billing / Amazon Appstore). No store is reachable
 * here, so this helper answers as a store with nothing bought would: setup succeeds, the inventory
 * holds no products and no purchases, and every purchase flow ends without a purchase
 * (BILLING_UNAVAILABLE). Results arrive asynchronously on the main thread, as a store's do.
 */

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class IabHelper
{
	public static final int BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, boolean silent);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	protected final Activity activity;
	protected final String publicKey;
	protected boolean debugLogging;
	protected boolean disposed;
	/** Told of purchases that the store reports outside a purchase flow. */
	protected OnIabPurchaseFinishedListener purchasesUpdatedListener;

	private boolean inventoryInitialized;
	private final Map<String, SkuDetails> skuDetails = new HashMap<>();
	private final Map<String, Purchase> purchases = new HashMap<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	protected IabHelper(Activity activity, String publicKey)
	{
		this.activity = activity;
		this.publicKey = publicKey;
	}

	public abstract boolean IsAmazon();

	public String GetAmazonUserId() { return ""; }

	public boolean PurchaseIsAmazon(Purchase purchase) { return IsAmazon(); }

	public String GetPurchaseAmazonUserId(Purchase purchase) { return GetAmazonUserId(); }

	public void enableDebugLogging(boolean enable) { debugLogging = enable; }

	protected void Log(String msg)
	{
		if (debugLogging)
			Log.d("IabHelper", msg);
	}

	private void Post(Runnable r)
	{
		mainHandler.post(() -> { if (!disposed) r.run(); });
	}

	public void startSetup(Activity activity, final OnIabSetupFinishedListener listener, OnIabPurchaseFinishedListener purchasesUpdated)
	{
		Log("startSetup");
		purchasesUpdatedListener = purchasesUpdated;
		Post(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
	}

	/** The store lists none of the products asked for, and nothing is owned. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> inappSkus, List<String> subsSkus,
	                                final QueryInventoryFinishedListener listener, final boolean notSilent)
	{
		Log("queryInventoryAsync");
		Post(() -> {
			synchronized (this) { inventoryInitialized = true; }
			listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), !notSilent);
		});
	}

	/** Asks the store for purchases made elsewhere; it reports none. */
	public void queryPurchases() { Log("queryPurchases"); }

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		launchPurchaseFlow(act, sku, "inapp", null, requestCode, listener, null);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		launchPurchaseFlow(act, sku, "subs", null, requestCode, listener, null);
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
	                               final OnIabPurchaseFinishedListener listener, String extraData)
	{
		Log("launchPurchaseFlow " + itemType + " " + sku);
		Post(() -> listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, "The store is not available."), null));
	}

	/** Cancels the current subscription in the store; there is none here. */
	public void RevokeSubscription() { Log("RevokeSubscription"); }

	public void dispose()
	{
		disposed = true;
		purchasesUpdatedListener = null;
	}

	public synchronized boolean IsInventoryInitialized() { return inventoryInitialized; }

	public synchronized SkuDetails inventoryGetSkuDetails(String sku) { return skuDetails.get(sku); }

	public synchronized List<String> inventoryGetAllSkus() { return new ArrayList<>(skuDetails.keySet()); }

	public synchronized List<String> inventoryGetAllOwnedSkus() { return new ArrayList<>(purchases.keySet()); }

	public synchronized Purchase inventoryGetPurchase(String sku) { return purchases.get(sku); }

	public synchronized boolean inventoryHasPurchase(String sku) { return purchases.containsKey(sku); }

	public synchronized void inventoryAddPurchase(Purchase purchase)
	{
		for (String sku : purchase.getSkus())
			purchases.put(sku, purchase);
	}
}
