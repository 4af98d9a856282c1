/*
 * Tracks in-app purchase state for a fixed list of item names, backed by an IabHelper billing
 * helper and by saved preferences. StartSetup loads each item's saved state, notifies the listener
 * and starts the helper, whose callbacks chain into an inventory query that fills in prices and
 * real purchase states. StartItemPurchase either launches the purchase flow or, when the inventory
 * never loaded, re-queries it and launches from the query callback. The flags record how far setup
 * got and pick which branch a purchase request takes. Access to the helper reference is serialized
 * on helperLock, and Dispose releases it.
 */
package com.taltabex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.taltabex.common.billing.IabHelper;
import com.taltabex.common.billing.IabResult;
import com.taltabex.common.billing.Inventory;
import com.taltabex.common.billing.Purchase;
import com.taltabex.common.billing.SkuDetails;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A class to handle in-app purchases.
 */
public class PurchaseManager implements
        IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.OnIabSetupFinishedListener,
        IabHelper.QueryInventoryFinishedListener {
/// \cond
    protected final static String TAG = "Purchase Manager";
    /**
     * Created by the public StartSetup and nulled by Dispose; every use checks for null under
     * helperLock.
     */
    private IabHelper purchaseHelper = null;
    /**
     * Guards reads and writes of purchaseHelper, so Dispose cannot null it while another call is
     * using it.
     */
    private final Object helperLock = new Object();

    /**
     * Linear scan of the shared item list; an unknown name gives false, as does a known item whose
     * state is NOT_PURCHASED or UNKNOWN.
     */
    public  static boolean IsItemPurchased(String name)
    {
        for(InAppItem itm : availableItemsList)
        {
            if(itm.name.equals(name))
                return itm.state == PurchaseManager.PURCHASED;
        }
        return false;
    }

    /**
     * False while setup or an inventory query is pending; StartItemPurchase refuses to do anything
     * until it is true.
     */
    boolean inAppBillingSetupCompleted = false;
    /**
     * Starts true and only becomes false after a successful inventory query, so purchases go
     * straight to the flow only in that case.
     */
    boolean inAppBillingBroken = true;
    boolean inventoryAvailable = false;
    /**
     * Holds the argument of the last QueryInventory call; true only for the query issued from
     * StartItemPurchase, which must then report a failure or launch the pending purchase.
     */
    boolean inventoryIsUserTriggered = false;
    /**
     * Set when a flow is launched and cleared in onIabPurchaseFinished, so a second launch before
     * the result arrives is ignored.
     */
    private boolean purchaseInProgress = false;
    boolean iabSetupFailed = true;

    /**
     * Values kept in InAppItem.state, saved in preferences and passed to the listener.
     */
    public static final int NOT_PURCHASED = 0;
    public static final int PURCHASED     = 1;
    public static final int UNKNOWN       = 2;

    /**
     * Static, so every instance shares one list; the public StartSetup clears and rebuilds it.
     */
    protected static List<InAppItem> availableItemsList = new ArrayList<>();
    /**
     * Preference key suffix, so an item named "pro" is saved under "pro_purchase_state".
     */
    protected final static String PREF_SUFFIX = "_purchase_state";

    /**
     * Item and activity remembered while an inventory re-query runs; onQueryInventoryFinished uses
     * them to launch the flow.
     */
    private String currentItemToPurchase = null;
    private Activity activityForPurchaseFlow = null;

    private PurchaseListener thePurchaseListener = null;

    /**
     * Price stays "unavailable" until the inventory query supplies SkuDetails for that name.
     */
    public static class InAppItem
    {
        public String name = "";
        public int state = NOT_PURCHASED;
        public String price = "unavailable";
    }

    /**
     * Receives every state change, including the saved states announced during StartSetup, and
     * every reported failure.
     */
    public interface PurchaseListener
    {
        void OnItemPurchaseStateChange(String itemName, int state);
        void OnPurchaseFailed(String itemName, String reason);
    }
/// \endcond
    // on purchase complete
    /**
     * Used to notify whenever an item purchase completes.
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        LOGD("purchase procedure finished");
        // Cleared before any early return so a later purchase can be launched.
        purchaseInProgress = false;

        if (result.isFailure())
        {
            LOGE("Purchased failed! :/ ");

            // A cancellation is not reported to the listener; any other failure is.
            if(result.getMessage().contains("User canceled"))
            {
                return;
            }
            else
            {
                purchaseFailureMessage = "Purchase error - " + result.getMessage();
                // The failing product id is not known here, so the listener gets the fixed name
                // "no item".
                ItemPurchaseFailed("no item", purchaseFailureMessage);
                return;
            }
        }

        else
        {
            String iMex = info.getProductId();

            InAppItem itemToUpdate = null;
            // The product id from the Purchase is matched against the item names given to
            // StartSetup.
            for(InAppItem i : availableItemsList)
            {
                if(i.name.equals(iMex)) {
                    itemToUpdate = i;
                    break;
                }
            }

            if(itemToUpdate == null)
            {
                Log.e(PurchaseManager.TAG, "Purchase error. Item null or not in the availabile items list");
                return;
            }

            LOGD(itemToUpdate.name + " purchased correctly! :) ");
            // Saved and announced through ItemPurchaseStateChanged, the same path the inventory
            // parse uses.
            itemToUpdate.state = PURCHASED;
            ItemPurchaseStateChanged(itemToUpdate.name, itemToUpdate.state);
        }
    }

    /**
     * Static and shared; holds the latest setup, inventory or purchase error and is reused as the
     * message when StartItemPurchase finds billing broken.
     */
    public static String purchaseFailureMessage = "No additional information.";

    private void ItemPurchaseFailed(String name, String reason)
    {
        if(thePurchaseListener != null)
            thePurchaseListener.OnPurchaseFailed(name, reason);

    }

    private void ItemPurchaseStateChanged(String name, int state)
    {
        LOGD("Item: " + name + ", purchase state changed. Now it's: " + state);

        // Saving here means the next StartSetup starts from this state even before the inventory
        // query answers.
        PrefManager.SaveInt(name + PREF_SUFFIX, state);

        if(thePurchaseListener != null)
            thePurchaseListener.OnItemPurchaseStateChange(name, state);
    }


    /** This is called async when the helper is set up (or fails to setup). */
    @Override
    public void onIabSetupFinished(IabResult result) {
        // Setup is marked completed even on failure, so StartItemPurchase gets past its readiness
        // check and reports the "not available" message via iabSetupFailed.
        if (!result.isSuccess())
        {
            purchaseFailureMessage = "Setup error - " + result.getMessage();
            LOGE("In-app billing setup failed: " + purchaseFailureMessage);
            inAppBillingBroken = true;
            iabSetupFailed = true;
            inAppBillingSetupCompleted = true;
            return;
        }

        iabSetupFailed = false;
        // Only a successful setup queries the inventory; passing false means no purchase is
        // waiting on the result.
        QueryInventory(false);
    }

    /** This happens when we finish querying the inventory. */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv, boolean isSilent) {
        LOGD("query inventory finished");
        if (result.isFailure()) {
            purchaseFailureMessage = "Inventory error - " + result.getMessage();

            LOGE("Inventory query failed: " + purchaseFailureMessage);
            // A failed query leaves billing broken but completed, so the next StartItemPurchase
            // retries the query through its else branch.
            inventoryAvailable = false;
            inAppBillingBroken = true;
            inAppBillingSetupCompleted = true;

            // Only a query started by a purchase request reports this failure, using the item
            // remembered in currentItemToPurchase.
            if(inventoryIsUserTriggered)
            {
                purchaseFailureMessage = "Please activate Internet connection and try again: purchase information not found.";
                ItemPurchaseFailed(currentItemToPurchase, purchaseFailureMessage);
            }

            return;
        }

        inventoryAvailable = true;

        ParseInventory(inv);

        // Marked usable only after ParseInventory has updated prices and states.
        inAppBillingBroken = false;
        inAppBillingSetupCompleted = true;

        // Resumes a purchase that was waiting on this query; LaunchPurchaseFlow returns early when
        // no item or activity was stored.
        if(inventoryIsUserTriggered)
            LaunchPurchaseFlow(activityForPurchaseFlow, currentItemToPurchase);

        LOGD("IN APP BILLING SETUP COMPLETED!");
    }

    private void ParseInventory(Inventory inv)
    {
        // First pass copies prices; names the inventory does not know keep their previous price.
        for(InAppItem i : availableItemsList)
        {
            SkuDetails sku = inv.getSkuDetails(i.name);
            if(sku != null)
                i.price = sku.getPrice();
        }

        // Second pass sets and announces a state for every item, so a refund or cancellation turns
        // a saved PURCHASED back into NOT_PURCHASED.
        for(InAppItem i : availableItemsList)
        {
            if(inv.hasPurchase(i.name))
            {
                Purchase p = inv.getPurchase(i.name);
                if(p.isPurchased())
                {
                    LOGD(i.name + " is purchased");
                    i.state = PURCHASED;
                }
                else
                {
                    LOGD(i.name + " refunded or cancelled");
                    i.state = NOT_PURCHASED;
                }
            }
            else
            {
                LOGD(i.name + " is NOT purchased");
                i.state = NOT_PURCHASED;
            }

            ItemPurchaseStateChanged(i.name, i.state);
        }
    }

    private void QueryInventory(boolean isSilent) {
        synchronized(helperLock) {
            LOGD("query for the inventory of the items (if helper ok: " + purchaseHelper + ")");
            if (purchaseHelper == null)
                return;

            // Records the flag that onQueryInventoryFinished later reads to decide whether to
            // report a failure or launch the pending purchase.
            inventoryIsUserTriggered = isSilent;

            // Cleared until the callback runs, so purchase requests made meanwhile get the
            // "billing not ready" toast.
            inAppBillingSetupCompleted = false;
            List<String> skuList = new ArrayList<String>();

            for(InAppItem itm : availableItemsList)
                skuList.add(itm.name);

            try {
                // Queries details for every known item name; if another async operation is running
                // the exception is only printed and no callback arrives.
                purchaseHelper.queryInventoryAsync(true, skuList, null, this, isSilent);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    private void LaunchPurchaseFlow(Activity activity, String idToPurchase)
    {
        // Returns quietly when no purchase is pending, which happens after a plain inventory
        // refresh.
        if(activity == null || idToPurchase == null || idToPurchase.isEmpty())
            return;

        synchronized(helperLock) {
            LOGI("launch purchase (if helper ok: " + purchaseHelper + ")");
            if (purchaseHelper == null)
                return;

            // Only one flow at a time; a second request before onIabPurchaseFinished is dropped.
            if (purchaseInProgress) {
                return;
            }

            purchaseInProgress = true;
            try {
                // The result comes back through the activity's onActivityResult, which must
                // forward it to HandleActivityResult.
                purchaseHelper.launchPurchaseFlow(activity, idToPurchase, 11111, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }

            // Consumes the pending request so a later inventory refresh does not launch it again.
            currentItemToPurchase = null;
            activityForPurchaseFlow = null;
        }
    }

    private void StartSetup() {
        // Set before startSetup so a purchase request during setup is refused.
        inAppBillingSetupCompleted = false;

        synchronized(helperLock) {
            LOGI("start helper SETUP");
            purchaseHelper.startSetup(this);
        }
    }

    /**
     * Sets up all the necessary steps to fire up a purchase.
     * @param context The context for the setup
     * @param listener The listener for events
     * @param items Items available for purchase
     * @param licenseKey The license key for this version
     */
    public void StartSetup(Context context, PurchaseListener listener, List<String> items, String licenseKey)
    {
        thePurchaseListener = listener;

        IabHelper helper;
        synchronized (helperLock) {
            LOGI("calling helper constructor");
            // The local copy lets the helper be configured outside the lock.
            helper = purchaseHelper = new IabHelper(context, licenseKey);
        }

        helper.enableDebugLogging(false);

        // Rebuilds the shared list from the given names; states come from preferences, defaulting
        // to NOT_PURCHASED.
        availableItemsList.clear();

        for(String k : items)
        {
            InAppItem temp = new InAppItem();
            temp.name = k;

            temp.state = PrefManager.LoadInt(temp.name + PREF_SUFFIX, PurchaseManager.NOT_PURCHASED);
            availableItemsList.add(temp);

            Dbg.i(TAG, "From preferences: Item " + temp.name + ", state" + temp.state);

            // Announces the saved state right away so the caller can reflect it before billing
            // responds.
            ItemPurchaseStateChanged(temp.name, temp.state);
        }

        StartSetup();
    }

    /**
     * Passes an activity result to the billing helper.
     * Typically called as part of the activity's onActivityResult() method.
     * @param requestCode The request code
     * @param resultCode The result code
     * @param data The data
     * @return Whether the result was handled by the billing helper
     */
    public boolean HandleActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized(helperLock) {
            LOGD("handle activity result (if helper ok: " + purchaseHelper + ")");
            // Returns false after Dispose instead of touching a null helper.
            return purchaseHelper != null && purchaseHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Initiate purchase for one of the items declared in the initial StartSetup.
     * @param activity The activity for the purchase delivery
     * @param idToPurchase The name of the item to purchase
     */
    public void StartItemPurchase(Activity activity, String idToPurchase)
    {
        // Covers both setup in progress and a query in progress.
        if(!inAppBillingSetupCompleted)
        {
            LOGE("Billing not ready, can't purchase " + idToPurchase);
            Toast.makeText(activity, activity.getString(R.string.billing_not_ready), Toast.LENGTH_LONG).show();
            return;
        }

        // Billing works, so the flow is launched directly.
        if(!inAppBillingBroken)
        {
            LaunchPurchaseFlow(activity, idToPurchase);
        }
        else
        {
            String errMsg;
            // Three cases: setup failed gives a fixed message, a loaded inventory with billing
            // still broken reuses the last stored error, and a missing inventory triggers a retry
            // query that launches the purchase on success.
            if(iabSetupFailed)
            {
                errMsg = "In-app billing not available. Try updating Google Play to the latest version.";
            }
            else if(inventoryAvailable)
                errMsg = purchaseFailureMessage;
            else
            {
                // Stored before the query so the callback can launch the flow for this item.
                currentItemToPurchase = idToPurchase;
                activityForPurchaseFlow = activity;
                QueryInventory(true);
                return;
            }

            // Reached only in the first two cases; the retry case returns before this.
            ItemPurchaseFailed(idToPurchase, errMsg);
        }
    }

    /**
     * Handles the disposal of the purchase manager and all its resources.
     */
    public void Dispose()
    {
        LOGI("Dispose helper!");
        // Resetting these makes StartItemPurchase refuse purchases until StartSetup runs again.
        inAppBillingSetupCompleted = false;
        thePurchaseListener = null;
        inAppBillingBroken = true;

        synchronized(helperLock) {
            if (purchaseHelper != null) {
                try {
                    purchaseHelper.dispose();
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
                // Nulling the reference turns later helper calls in this class into no-ops.
                purchaseHelper = null;
            }
        }

        LOGI("Dispose completed");
    }

/// \cond
    protected void LOGD(String message) {
        Log.d(TAG, message);
    }

    protected void LOGE(String message) {
        Log.e(TAG, message);
    }

    protected void LOGI(String message) {
        Log.i(TAG, message);
    }
}
/// \endcond
