/*
 * Tracks in-app purchases, subscriptions and promo codes on top of an IabHelper, and leaves
 * product lists, keys and messages to subclasses. StartSetup creates the helper and starts its
 * setup. onIabSetupFinished then queries the inventory, and onQueryInventoryFinished sets status
 * to Working, rebuilds the owned-SKU cache kept in preferences and notifies the weakly held
 * listener. Purchases started through StartItemPurchase or StartSubscriptionPurchase come back in
 * onIabPurchaseFinished. Each is checked once with a backend over Volley, remembered by token in
 * preferences and handed to ProcessPurchase. Helper setup, inventory refresh, purchase launches
 * and disposal run under helperLock, and promo codes are checked through NtrackApi with a
 * signature test.
 */
package com.taltabex.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltabex.PostRequest;
import com.taltabex.common.billing.IabHelper;
import com.taltabex.common.billing.IabResult;
import com.taltabex.common.ntrackapi.NtrackApi;
import com.taltabex.common.ntrackapi.PromoCodeResponse;
import com.taltabex.common.utils.Base64;
import com.taltabex.common.utils.CryptoUtils;
import com.taltabex.songtree.SongtreeApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the public keys, the SKU lists to query, user-facing messages and the
 * owned-subscription lookup. The class passes itself to the helper as the listener for setup,
 * inventory query and purchase completion.
 */
public abstract class PurchaseManagerBase implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener {
	protected static final String TAG = "n-Track Purchase Manager";

	/**
	 * Receiver for store events. The manager holds it only through a WeakReference, so it must be
	 * kept alive elsewhere to keep getting callbacks.
	 */
	public interface PurchaseListener{
		void OnBillingSetupFailed(PurchaseManagerBase purchaseManager);
		void OnInventoryRefreshed(PurchaseManagerBase purchaseManager, boolean isSetupResult, String description,boolean silent);
		void OnPurchaseFailed(String itemId, String message);
		void OnPurchaseSuccessNotLogged();
		void OnItemPurchaseStateChange(String id, boolean purchased);
	}

	public static final int NOT_PURCHASED = 0;
	public static final int PURCHASED = 1;
	public static final int UNKNOWN = 2;

	public Activity parent;
	public PurchaseListener purchaseListener;

	protected IabHelper purchaseHelper = null;
	/**
	 * Monitor shared with the helper created in StartSetup. Setup, inventory queries, purchase
	 * launches and disposal synchronize on it so the helper is not disposed or nulled in the
	 * middle of a call.
	 */
	protected final Object helperLock = new Object();

	/**
	 * Set to true once setup reaches an end state, whether Broken, NoInventory or Working, and set
	 * back to false by StartSetup and Dispose.
	 */
	boolean inAppBillingSetupCompleted = false;
	public static final String purchaseFailureException = "Another purchase process already going on.";
	private final static String PURCHASE_CACHE_PREF = "ntrack_cache_degli_acquisti_preferences_LIST";

	protected static final String PROMO_CODE_PREF = "ntrack_purchase_promo_code_cached";
	private static final String PROMO_ACCOUNT_PREF = "ntrack_purchase_promo_code_account";
	private static final String PROMO_LEVEL_PREF = "ntrack_promo_code_activated_level";

	/**
	 * Matches an ISO 8601 period prefix. Groups 1, 3 and 5 hold the year, week and day parts with
	 * their letters, and groups 2, 4 and 6 hold the captured digit of each part.
	 */
	private static final String REGEX = "^P((\\d)*Y)?((\\d)*W)?((\\d)*D)?";

	///////////////////////////////////////////////////////////////////////
	///       Store Interface
	///////////////////////////////////////////////////////////////////////
	public enum Status {
		Uninitialized,
		Initializing,
		Disposed,
		Broken,
		NoInventory,
		Working
	}
	/**
	 * Lifecycle state. StartSetup moves it to Initializing, and it ends in Broken (setup failed),
	 * NoInventory (query failed) or Working. Dispose sets Disposed, and late helper callbacks
	 * check for that value and are dropped.
	 */
	protected Status status = Status.Uninitialized;


	protected NtrackApi api = NtrackApi.Create();


	/**
	 * Handles the asynchronous promo-code check started by RefreshPromoCodeStatus. An unparsable
	 * response is ignored. A refused code with error -101 or -102 clears only the stored level and
	 * keeps the account and code, while other refusals change nothing. An accepted response must
	 * carry a signature over token plus product that matches the embedded key. Only then are the
	 * two known product ids mapped to promo levels 1 and 2. Any other product is ignored.
	 */
	protected NtrackApi.Listener promoListener = new NtrackApi.Listener() {
		@Override
		public void OnResponseReceived(String token, String code, String response) {
			PromoCodeResponse result = PromoCodeResponse.FromString(response);
			if( !result.valid ) {
				return;
			}

			if( !result.result ) {
				if( result.errorCode == -102 ||
					result.errorCode == -101 ) {
					// Promo code not valid.
					PrefManager.SaveInt(PROMO_LEVEL_PREF, 0);
				}
				return;
			}

			// The signed message is the token string followed directly by the product id, so both
			// must be the same as the values the server signed.
			if ( ! CryptoUtils.VerifySignature((token+result.product), result.signature, "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxwOallniV0iWOAAIf8TGqqbxAT6+WSFKh68GsOhGn5/bsQg81Tky0qQvDIJA/7dBjJRo0SM7W71YX8N/3AeJRzuhHjBPGy6YFn2KkVeCW+HW5K/Pbi61oVTU+698ly7y0pNCxJ00tHADVBM2QHJvbQGybtGzVs+NtVPpyJ5jwrBkpItMEOPY8MPd0ht2Iu8w1UkF69gkByhn6b8x+d4PjgHa4LjMlixRmYoHkjJF9hzPGuYM8qrHhGNDk+6+qe3y6eoM+CxYnVh5XyDTLs66xzn8JWZvQrl+BpuCds1G2FN3IfSkyokFjRprsN607FoBYRxPKWJircVI+PIEMXt4BQIDAQAB" ) )
				return;

			if ( result.product.equals("10059") ) {
				SetPromoCodeActive(1,token,code);
			} else if ( result.product.equals("10060") ) {
				SetPromoCodeActive(2,token,code);
			}
		}
	};


	public abstract String GetAppPublicKey();
	public abstract String GetAppPublicKeyDemo();
	protected abstract boolean IsDebug();
	protected abstract List<String> GetItemsListForQuery();
	protected abstract List<String> GetItemsListForQuerySubs();
	protected abstract String GetBillingNotReadyString(Activity parent);
	protected abstract String GetAlreadyPurchasedString(Activity parent);


	// Cachato da shared prefs alla partenza. È la lista di tutti gli skus acquistati in questo device.
	List<String> purchaseCacheList = new ArrayList<>();;

	boolean setupAlreadyStarted = false;
	protected WeakReference<PurchaseListener> thePurchaseListener = null;

	///////////////////////////////////////////////////////////////////////
	///       Methods
	///////////////////////////////////////////////////////////////////////
	protected void LOGD(String msg){
		Log.d(TAG,"SUBS - "+msg);
	}
	protected void LOGI(String msg){
		Log.i(TAG,"SUBS - "+msg);
	}
	protected void LOGE(String msg){
		Log.e(TAG,"SUBS - "+msg);
	}
	/**
	 * Restores the list of purchased SKUs saved by RefreshPurchaseCache. This lets IsSubscribedTo
	 * and GetSubscriptionPrice answer before the inventory arrives. A missing entry gives an empty
	 * list, never null.
	 */
	void LoadPurchaseCache(){
		//////////////////////////////////
		purchaseCacheList  = (List<String>)PrefManager.LoadObject(PURCHASE_CACHE_PREF);

		if(purchaseCacheList == null )
				purchaseCacheList = new ArrayList<>();
	}


	///////////////////////
	////  Init Methods ///
	//////////////////////
	public void StartSetup(Activity parent, PurchaseListener theListener){
		LOGI("DIALOG - Start purchase manager setup");

		if(setupAlreadyStarted){
			LOGD("   DIALOG - purchase manager already purchased");
			return;
		}
		setupAlreadyStarted = true;
		this.parent = parent;
		LoadPurchaseCache();

		///////////////////////////////////////////////////////////
		// Setup purchase listener
		if(theListener != null)
			this.thePurchaseListener = new WeakReference<>(theListener);


		///////////////////////////////////////////////////////////
		/// Setup purchase helper
		if( parent instanceof nTrackBaseActivity){
			nTrackBaseActivity base = (nTrackBaseActivity)parent;
			purchaseHelper = base.CreateHelper(GetAppPublicKeyDemo(),helperLock);
		}
		else{
			Debug.Assert(false);
			return;
		}

		purchaseHelper.enableDebugLogging(true);


		///////////////////////////////////////////////////////////
		/// Start helper setup
		LOGI("loading states from preferences");

		// Status is set to Initializing before startSetup so that purchase attempts made while
		// setup is pending show the not-ready toast instead of failing.
		this.inAppBillingSetupCompleted = false;
		status = Status.Initializing;

		synchronized (helperLock){
			LOGI("start helper SETUP");
			purchaseHelper.startSetup(parent, this, this);
		}

		///////////////////////////////////////////////////////////
		/// Load promo code status
		RefreshPromoCodeStatus();


		LOGI("start setup over.");
	}
	/**
	 * True only once an inventory query has succeeded, because Working is set only in
	 * onQueryInventoryFinished.
	 */
	public boolean ArePricesFetched(){
		return status == Status.Working;
	}
	public Status GetStatus(){
		return status;
	}
	public String GetStoreName(){
		return nString.get(IsAmazonAppstore() ? 58204 : 58198);
	}
	///////////////////////////////////////////////////////////////////////
	///       Managing the store
	///////////////////////////////////////////////////////////////////////

	///////////////////////////
	/// Inventory Queries
	/////////////////////////
	public boolean IsAmazonAppstore(){
		if( purchaseHelper == null )
			return false;
		return purchaseHelper.IsAmazon();
	}
	public String GetAmazonUserid(){
		if( purchaseHelper == null )
			return "";
		return purchaseHelper.GetAmazonUserId();
	}

	/**
	 * Returns the store's formatted price string, or "N/A" when the inventory is not loaded yet or
	 * has no details for this SKU.
	 */
	public String GetPriceForInappPurchase(String skuId) {
		synchronized (helperLock) {
			if ( !purchaseHelper.IsInventoryInitialized())
				return "N/A";

			SkuDetails details = purchaseHelper.inventoryGetSkuDetails(skuId);

			if (details == null)
				return "N/A";

			return details.getPrice();
		}
	}

	/**
	 * Resolves the level to its highest-versioned SKU first, so the price shown is for the newest
	 * product of that level. Returns null when there is no inventory or no details.
	 */
	protected SkuDetails GetPurchaseDetails(String level){
		String sku = GetMostRecentSkuForLevel(level);
		if( purchaseHelper != null && purchaseHelper.IsInventoryInitialized()) {
			SkuDetails details = purchaseHelper.inventoryGetSkuDetails(sku);
			if( details != null )
				return details;
		}
		return null;
	}

	/**
	 * Without inventory the answer comes from the cached owned list: "" when any cached SKU
	 * contains the level, otherwise null. With inventory, an owned and purchased SKU of the
	 * requested period wins (annual means the name contains "annual"). Failing that, the price of
	 * the newest SKU for the level is used, or "N/A".
	 */
	public String GetSubscriptionPrice(String level, boolean annual){
		if( purchaseHelper == null )
			return "N/A";

		if ( !purchaseHelper.IsInventoryInitialized()){
			if( purchaseCacheList == null )
				return null;

			for(String owned:purchaseCacheList){
				if(owned.contains(level)){
					return "";
				}
			}
			return null;
		}

		// Controlla che abbiamo un sottoscrizione
		List<String> ownedskus = purchaseHelper.inventoryGetAllOwnedSkus();
		for( String sku:ownedskus ) {
			boolean skuAnnual = sku.contains("annual");
			// Skips SKUs whose period does not match. With annual true, only names containing
			// "annual" pass. With annual false, only names without it pass.
			if ( !(annual?(skuAnnual):(!skuAnnual)))
				continue;

			// Purchase state 1 is the Play Billing PURCHASED state, so pending purchases do not
			// count as owned.
			if( sku.contains(level) && purchaseHelper.inventoryGetPurchase(sku).getPurchaseState() == 1 ) {
				SkuDetails details = purchaseHelper.inventoryGetSkuDetails(sku);
				if( details != null )
					return details.getPrice();
			}
		}

		SkuDetails details = GetPurchaseDetails(level);
		return details == null ? "N/A" : details.getPrice();
	}
	/**
	 * Takes the first entry of the subclass's owned-subscription list, or "" when there is none.
	 */
	public String GetCurrentSubscriptionId(){
		List<String> ownedskus = GetAllOwnedSubscriptionSkus();
		if( ownedskus.size() > 0 ){
			return ownedskus.get(0);
		}
		return "";
	}

	// Se si vuole la subscription inappstore ritorna quella acquistata qualunque sia il livello
	abstract protected List<String> GetAllOwnedSubscriptionSkus();

	/**
	 * Matches by substring, so a level name can match several SKUs, such as different versions or
	 * periods. Returns null, not an empty list, when none are owned or the inventory is not
	 * loaded.
	 */
	protected List<String> GetAllOwnedSkusForLevel(String level){
		if( purchaseHelper != null && purchaseHelper.IsInventoryInitialized()) {

			List<String> ownedSkus = new ArrayList<>();
			// Controlla che abbiamo un sottoscrizione
			List<String> productsOwned = purchaseHelper.inventoryGetAllOwnedSkus();
			for( String productOwned:productsOwned ) {
				boolean found = productOwned.contains(level);
				boolean purchased = 1 == purchaseHelper.inventoryGetPurchase(productOwned).getPurchaseState();

				if( found && purchased )
					ownedSkus.add(productOwned);
			}
			return ownedSkus.size()==0?null:ownedSkus;
		}
		return null;
	}



	/**
	 * Picks the inventory SKU with the largest number formed from all its digits among those
	 * containing the level. A ".monthly" or ".annual" suffix is stripped first and used as a
	 * filter. Example: for "pro.annual" with "pro2.annual", "pro3.annual" and "pro3.monthly" in
	 * the inventory, the monthly one is skipped, 2 and 3 are compared, and "pro3.annual" is
	 * returned. Returns "" when there is no inventory or no match.
	 */
	protected String GetMostRecentSkuForLevel(String inputSku ) {

		String skuSuffixToAppend = "";
		String skuLevel = inputSku;

		if( purchaseHelper != null && purchaseHelper.IsInventoryInitialized()) {
			// Don't consider, if present, .monthly or .annual in the sku name.
			if (inputSku.contains(".monthly")) {
				skuLevel = inputSku.replace(".monthly", "");
				skuSuffixToAppend = ".monthly";
			}
			// Check for annual subscription purchase first:
			else if (inputSku.contains(".annual")) {
				skuLevel = inputSku.replace(".annual", "");
				skuSuffixToAppend = ".annual";
			}
		}
		else
		{
			// no inventory
			LOGE("No inventory, can't get most recent sku for level: " + inputSku);
			return "";
		}

		String outputSku = "";
		int highestSkuVersion = -1;
		List<String> productsList = purchaseHelper.inventoryGetAllSkus();
		for (String product : productsList)
		{
			Log.d("PurchaseManager","Inventory Sku: " + product);
			// look for all occurrences of the level for the current product and compare version numbers
			if (product.contains(skuLevel))
			{
				// if there is a suffix to append, only consider the version if the suffix is contained in the product as well.
				if (skuSuffixToAppend.length() > 0)
				{
					// does the possible match contain the right suffix?
					boolean suffixMatches;
					// Annual products match only an annual request. Monthly products match only a
					// monthly request. Products with neither suffix are accepted for either
					// request.
					if (product.contains(".annual"))
						suffixMatches = skuSuffixToAppend == ".annual";
					else
						suffixMatches = !product.contains(".monthly") || skuSuffixToAppend == ".monthly";

					if (!suffixMatches)
					{
						// no match with expected suffix
						continue;
					}
				}

				// strip all non-numerical characters from the string and just keep the version number
				String stringVersion = product.replaceAll("[^0-9]", "");

				try
				{
					// Ties on version resolve to the product seen later in the inventory list,
					// because the comparison uses >=.
					int versionNumber = Integer.parseInt(stringVersion);

					// is this the highest version found so far?
					if (versionNumber >= highestSkuVersion)
					{
						// save highest sku
						outputSku = product;
						// save its version number for easier comparison
						highestSkuVersion = versionNumber;
					}
				}
				catch(NumberFormatException exception)
				{
					// element didn't have a version number attached, so use that if we have no other result.
					if ((highestSkuVersion == -1) && (skuLevel.equals(product)))
					{
						highestSkuVersion = 0;
						outputSku = product;
					}
				}
			}
		}

		if (-1 != highestSkuVersion)
		{
			// append the suffix if the resulting sku doesn't already contain it.
			if (!outputSku.contains(skuSuffixToAppend))
				outputSku += skuSuffixToAppend;

			LOGD("Most recent sku for " + inputSku + "is: " + outputSku + " [Ver: " + highestSkuVersion + "]");
			return outputSku;
		}
		else
		{
			LOGE("No available skus for level: " + skuLevel);
			return "";
		}
	}

	// Converts an ISO 8601 period (years, weeks, days) to a number of days; 7 if it can't be parsed.
	public static int parseDuration(String duration){
		try {
			int days = 0;
			Matcher matcher = Pattern.compile(REGEX).matcher(duration);
			while (matcher.find()) {
				if (matcher.group(1) != null)
					days += Integer.valueOf(matcher.group(2)) * 365;
				if (matcher.group(3) != null)
					days += Integer.valueOf(matcher.group(4)) * 7;
				if (matcher.group(5) != null)
					days += Integer.valueOf(matcher.group(6));
			}
			return days;
		} catch (Exception e) {
			return 7;
		}
	}

	/**
	 * Uses the loaded inventory when it is available and requires a PURCHASED state there.
	 * Otherwise it falls back to the cached list, which RefreshPurchaseCache fills only with
	 * purchased SKUs. Both paths match by substring of subsId.
	 */
	public boolean IsSubscribedTo(String subsId){
		if( this.purchaseHelper != null && this.purchaseHelper.IsInventoryInitialized()) {

			// Controlla che abbiamo un sottoscrizione
			List<String> ownedskus = purchaseHelper.inventoryGetAllOwnedSkus();
			for( String sku:ownedskus ) {

				if( sku.contains(subsId) &&
					(1 == purchaseHelper.inventoryGetPurchase(sku).getPurchaseState()))
						return true;
			}
		}
		else{
			if( this.purchaseCacheList == null)
				return false;

			for(String owned:purchaseCacheList){
				if(owned.contains(subsId)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true only when the loaded inventory already holds a purchase for the SKU. In that
	 * case the user gets a toast, and the purchase goes through server verification again, so an
	 * earlier unconfirmed purchase can still be recorded. Without inventory it returns false and
	 * the caller goes on to a new purchase.
	 */
	public boolean CheckAlreadyPurchased(Activity parent, String skuId) {

		if(!purchaseHelper.IsInventoryInitialized()) {
			return false;
		}

		Purchase purchased = purchaseHelper.inventoryGetPurchase(skuId);
		if( purchased != null){
			String message = GetAlreadyPurchasedString(parent);

			QuickAlert.Toast(message);
			Log.i(TAG, "Item already purchased: "+skuId);

			IabResult result = new IabResult(0,null);
			VerifyPurchaseWithServer(result, purchased);


			return true;
		}

		return false;
	}

	/**
	 * Rebuilds the in-memory cache from the owned SKUs in PURCHASED state. It saves a copy on a
	 * background thread so that later clear or add calls on the live list cannot change what is
	 * written.
	 */
	protected void RefreshPurchaseCache(){
		if(!purchaseHelper.IsInventoryInitialized())
			return;

		purchaseCacheList.clear();
		List<String> productsOwned = purchaseHelper.inventoryGetAllOwnedSkus();
		for( String productOwned:productsOwned) {
			Purchase purchase = purchaseHelper.inventoryGetPurchase(productOwned);
			if( purchase == null || purchase.getPurchaseState() != 1)
				continue;

			purchaseCacheList.add(productOwned);
		}

		final List<String> cloned = new ArrayList<>(purchaseCacheList);
		Thread backgroundThread = new Thread(new Runnable() {
			@Override
			public void run() {
				PrefManager.SaveObject(cloned, PURCHASE_CACHE_PREF);
			}
		});
		backgroundThread.start();
	}

	/**
	 * Adds the purchase to the loaded inventory so owned-state lookups see it before the next
	 * refresh. It then rebuilds the cache and reports the first SKU of the purchase with its
	 * purchased flag to the listener.
	 */
	void ProcessPurchase(Purchase purchase){
		if(purchase == null || purchaseHelper == null )
			return;

		if(purchaseHelper.IsInventoryInitialized())
			purchaseHelper.inventoryAddPurchase(purchase);

		RefreshPurchaseCache();
		ItemPurchaseStateChanged(GetSkuForPurchase(purchase),purchase.getPurchaseState() == 1);
	}

	/**
	 * Resets the flags so StartSetup can run again. Disposed status makes late inventory and
	 * purchase callbacks return at once. Disposal and nulling of the helper happen under
	 * helperLock, and an IllegalArgumentException from the helper's dispose is logged and
	 * swallowed.
	 */
	public void Dispose() {
		LOGI("DIALOG - Dispose purchase manager!");

		setupAlreadyStarted = false;
		inAppBillingSetupCompleted = false;
		thePurchaseListener = null;
		status = Status.Disposed;
		if (purchaseHelper != null) {
			synchronized (helperLock) {
				try{
					purchaseHelper.dispose();
					LOGI("DIALOG - Purchae mananager dispose completed");
				}catch (IllegalArgumentException ex){
					LOGD("Error in purchaseHelper.Dispose()");
				}

				purchaseHelper = null;
			}
		}
		parent = null;
	}






	///////////////////////
	////  Method Methods
	//////////////////////

	static public String GetSkuForPurchase(Purchase purchase){
		ArrayList<String> skuList = purchase.getSkus();
		if( skuList == null || skuList.size() < 1 )
			return null;

		return skuList.get(0);
	}
	// Call this if item purchased state changed
	private void ItemPurchaseStateChanged(String sku, boolean purchased){
		LOGD("Item: "+sku+", purchase state changed. Now it's: "+purchased);
		if( this.thePurchaseListener == null){
			if( IsDebug() )
				throw new AssertionError();
			return;
		}

		PurchaseListener p = thePurchaseListener.get();
		if(p != null){
			p.OnItemPurchaseStateChange(sku,purchased);
		}
	}
	protected void ItemPurchaseFailed(String itemId, String message){
		if( this.thePurchaseListener == null)
			return;

		PurchaseListener p = thePurchaseListener.get();
		if(p != null){
			p.OnPurchaseFailed(itemId, message);
		}
	}


	/**
	 * A silent refresh asks the helper not to report to the user, because the last argument is the
	 * negation of silent. The result arrives in onQueryInventoryFinished with the same silent
	 * flag.
	 */
	protected void RefreshInventory(boolean silent){
		synchronized (helperLock) {
			if (purchaseHelper != null) {
				LOGD("query for the inventory of the items");

				List<String> subscriptionSkus = GetItemsListForQuerySubs();

				purchaseHelper.queryInventoryAsync(true, GetItemsListForQuery(), subscriptionSkus, PurchaseManagerBase.this, !silent);
			}
		}
	}


	public void queryPurchases()
	{
		if(null != purchaseHelper)
			purchaseHelper.queryPurchases();
	}

	protected boolean isSubscription(String inputSku){
		return inputSku.contains("subscription");
	}



	///////////////////////
	////  Purchase Methods
	//////////////////////

	// Call this to start item purchase
	public void StartItemPurchase(Activity parent, String skuId) {
		if(status == Status.Initializing){
			LOGE("Billing not ready, can't purchase "+skuId);
			QuickAlert.Toast(GetBillingNotReadyString(parent));
			return;
		}

		if(status != Status.Working ){
			ItemPurchaseFailed(skuId,"");
			return;
		}

		synchronized (helperLock) {
			if (purchaseHelper != null) {
				LOGI("Launch purchase of "+skuId);
				if (isSubscription(skuId))
					purchaseHelper.launchSubscriptionPurchaseFlow(parent, skuId, 11111, PurchaseManagerBase.this);
				else
					purchaseHelper.launchPurchaseFlow(parent, skuId, 11111, PurchaseManagerBase.this);
			}
		}
	}
	/**
	 * Runs the already-purchased check first, so an owned product is re-verified instead of bought
	 * again.
	 */
	public void PurchaseInappProduct(Activity parent, String skuId) {

		if( this.CheckAlreadyPurchased(parent, skuId) )
			return;

		StartItemPurchase(parent, skuId);
	}


	/**
	 * Uses the same status gate as StartItemPurchase but always launches a "subs" flow. The owned
	 * SKUs in oldLevel go to the helper together with the new subscription id.
	 */
	public void StartSubscriptionPurchase(Activity parent, String subsId, List<String> oldLevel){
		if(status == Status.Initializing){
			LOGE("Billing not ready, can't purchase "+subsId);
			QuickAlert.Toast(GetBillingNotReadyString(parent));
			return;
		}
		if(status != Status.Working ){
			ItemPurchaseFailed(subsId,"Start subscription. Code: "+status.toString());
			return;
		}

		synchronized (helperLock) {
			if (purchaseHelper != null) {
				LOGI("Launch purchase of "+subsId);
				purchaseHelper.launchPurchaseFlow(parent, subsId,"subs",oldLevel, 11111, PurchaseManagerBase.this, null);
			}
		}
	}
	public void RevokeSubscription(){
		purchaseHelper.RevokeSubscription();
	}
	/**
	 * Walks the owned subscriptions and stops at the first one CheckAlreadyPurchased handles, so
	 * at most one subscription is sent for verification per call.
	 */
	public void VerifyExistingSubscriptions(Activity parent){
		List<String> skuIdsOwned = GetAllOwnedSubscriptionSkus();
		for(String skuId:skuIdsOwned){
			if(CheckAlreadyPurchased(parent,skuId)){
				break;
			}
		}
	}


	// Asynchronous
	public void onIabSetupFinished(IabResult result) {
		if(!result.isSuccess()){
			status = Status.Broken;
			inAppBillingSetupCompleted = true;

			PurchaseListener l = null;
			if(null != this.thePurchaseListener) {
				l = this.thePurchaseListener.get();
			}
			if(l != null)
				l.OnBillingSetupFailed(this);
			return;
		}

		RefreshInventory(false);
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, boolean silent){
		LOGD("query inventory finished");

		if(status == Status.Disposed)	// Sometimes I still receive this call after disposing object.
			return;

		// A failed query sets NoInventory and clears setupAlreadyStarted, so the next StartSetup
		// call runs the whole setup again instead of returning early.
		if(result ==  null || result.isFailure()){
			String longMessage = "Inventory query failed: \n";
			if( result != null)
				longMessage += result.getMessage()+"\n\n"+"Status: "+status.toString();

			status = Status.NoInventory;
			inAppBillingSetupCompleted = true;

			//Disable demo or premium
			if (this.thePurchaseListener != null && this.thePurchaseListener.get() != null)
				this.thePurchaseListener.get().OnInventoryRefreshed(this, false, longMessage,silent);

			setupAlreadyStarted = false;	// Retry!
			return;
		}

		LOGI("PurchaseManager INVENTORY");
		if(IsDebug()) {
			List<String> productsOwned = purchaseHelper.inventoryGetAllSkus();
			for (String productOwned : productsOwned) {
				SkuDetails details = purchaseHelper.inventoryGetSkuDetails(productOwned);
				if (details == null)
					continue;

				LOGD("PurchaseManager Product " + details.getSku() + ". Title: " + details.getTitle() + ". Price: " + details.getPrice());
				if (purchaseHelper.inventoryHasPurchase(productOwned)) {
					LOGD("PurchaseManager -> purchase state: " + Integer.toString(purchaseHelper.inventoryGetPurchase(productOwned).getPurchaseState()));
				} else
					LOGD("PurchaseManager -> never purchased");

			}
		}

		// The cache is rebuilt before status becomes Working and before the listener is called, so
		// the listener already sees the updated owned list and ArePricesFetched returning true.
		RefreshPurchaseCache();
		status = Status.Working;
		inAppBillingSetupCompleted = true;

		if(this.thePurchaseListener == null)
			return;

		PurchaseListener l= this.thePurchaseListener.get();
		if(l != null)
			l.OnInventoryRefreshed(this, true, "Ok",silent);
	}

	/**
	 * With no logged-in user, the listener is only told on the main thread that the purchase
	 * succeeded but was not logged. A token already stored as verified skips the server and goes
	 * straight to ProcessPurchase. Otherwise the purchase data, signature, SKU, token, package and
	 * store go to the backend. Only a reply with result 1 records the token and processes the
	 * purchase, posted to the main thread. A purchase with no SKU, or a missing or finishing
	 * parent activity, stops before the request is sent, because the request queue is taken from
	 * parent.
	 */
	protected void VerifyPurchaseWithServer(IabResult result, final Purchase purchase){

		if( !SongtreeApi.HaveUserToken() ){

			PurchaseListener l = null;
			if(this.thePurchaseListener != null)
				l =  this.thePurchaseListener.get();
			if(l != null){
				final PurchaseListener listener = l;
				Handler handlerVerificaPagamento = new Handler(Looper.getMainLooper());
				handlerVerificaPagamento.post(new Runnable(){
					@Override
					public void run() {
						listener.OnPurchaseSuccessNotLogged();
					}
				});
			}
			return;
		}

		// Controlla se il server deve ricevere ancora la conferma di acquisto
		if( !isPurchaseVerified(purchase.getPurchaseToken()) ){
			// Server verification
			Log.i(TAG,"Server verifying purchase");

			final Hashtable<String, String> params = new Hashtable<>();
			// The original purchase JSON is sent Base64-encoded next to its signature, so the
			// backend receives the exact signed bytes.
			params.put("purchasedata", Base64.encode(purchase.getOriginalJson().getBytes()));
			params.put("signature", purchase.getSignature());
			String skuToSend = GetSkuForPurchase(purchase);
			if( skuToSend == null )
				return;

			params.put("productid",skuToSend);
			params.put("purchasetoken",purchase.getPurchaseToken());
			params.put("packagename",purchase.getPackageName());
			params.put("token", SongtreeApi.GetUserToken());

			params.put("is_sandbox","0");
			params.put("store",purchaseHelper.PurchaseIsAmazon(purchase)?"amazon":"googleplay");

			// Amazon purchases also carry the Amazon user id, and the store field says which
			// backend check to apply.
			if( purchaseHelper.PurchaseIsAmazon(purchase) ){
				params.put("amazonuserid", purchaseHelper.GetPurchaseAmazonUserId(purchase));
			}

			if(null == parent || parent.isFinishing())
				return;

			final PostRequest serverVerification = new PostRequest(Request.Method.POST, "https://store-backend.example/api/android_check_purchase.php", new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject obj = new JSONObject(response);
						//Message
						int result = obj.getInt("result");

						Log.i(TAG, "Server purchase verification: " + Integer.toString(result));

						Handler handlerVerificaPagamento = new Handler(Looper.getMainLooper());
						boolean verified = result==1;
						if( verified ) {

							handlerVerificaPagamento.post(new Runnable() {
								@Override
								public void run() {

									PurchaseManagerBase.this.setPurchaseProcessed(purchase.getPurchaseToken());
									ProcessPurchase(purchase);
								}
							});
						}
						else{
							handlerVerificaPagamento.post(new Runnable()	{
								@Override
								public void run() {
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.d("Stats error",error.toString());
					Handler handlerVerificaPagamento = new Handler(Looper.getMainLooper());
					handlerVerificaPagamento.post(new Runnable()	{
						@Override
						public void run() {
						}
					});
				}
			}, new HashMap<>(params));
			PostRequest.getRequestQueue(PurchaseManagerBase.this.parent).add(serverVerification);
		}
		else {
			ProcessPurchase(purchase);
		}
	}


	///////////////////////
	//  Promo Code
	//////////////////////
	void RefreshPromoCodeStatus(){
		int level = PrefManager.LoadInt(PROMO_LEVEL_PREF, 0);

		String account = PrefManager.LoadString(PROMO_ACCOUNT_PREF);
		String key = PrefManager.LoadString(PROMO_CODE_PREF);
		if(account.isEmpty() || key.isEmpty()){
			SetPromoCodeActive(0,"","");
			return;
		}

		api.VerifyPurchase(account,key).SetListener(promoListener).Start();
	}

	/**
	 * Writes level, token and code together. Level 0 with empty strings is how
	 * RefreshPromoCodeStatus clears the promo state.
	 */
	public void SetPromoCodeActive(int level, String generatedToken, String code){
		PrefManager.SaveInt(PROMO_LEVEL_PREF,level);
		PrefManager.SaveString(PROMO_ACCOUNT_PREF,generatedToken);
		PrefManager.SaveString(PROMO_CODE_PREF,code);
	}

	/**
	 * Uses >= so that a higher promo level also grants every lower one. For example, a stored
	 * level of 2 satisfies HasPromoLevel(1).
	 */
	protected boolean HasPromoLevel(int level){
		return PrefManager.LoadInt(PROMO_LEVEL_PREF, 0) >= level;
	}

	///////////////////////
	////  Purchase listener verification Methods
	//////////////////////

	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		LOGD("Purchase procedure for finished");
		if(status == Status.Disposed)
			return;

		if(result.isFailure()) {
			LOGE("purchase has failed!");
			// -1005: purchase cancelled by the user, no failure report
			if( result.getResponse() != -1005 )
				ItemPurchaseFailed("failed_item","Purchase error - "+result.getMessage()+"Status: "+status.toString());
			return;
		}
		RefreshInventory(true);

		VerifyPurchaseWithServer(result,info);
	}


	/// Server Verification
	boolean isPurchaseVerified(String token){

		Set<String> ls = PrefManager.LoadStringSet("verifiedpurchasetokens");
		if( ls.contains(token) )
			return true;

		return false;
	}
	/**
	 * Copies the stored set into a new HashSet and saves that copy. A token already present leaves
	 * the saved contents unchanged.
	 */
	void setPurchaseProcessed(String token){
		Set<String> ls =PrefManager.LoadStringSet("verifiedpurchasetokens");
		Set<String> updated = new HashSet<>();
		updated.addAll(ls);
		if( !ls.contains(token) )
			updated.add(token);

		PrefManager.SaveStringSet("verifiedpurchasetokens",updated);
	}

}
