package com.taltabex.studio;

import android.app.Activity;

import com.taltabex.common.PrefManager;
import com.taltabex.common.PurchaseManagerBase;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.ntrackapi.NtrackApi;
import com.taltabex.common.nTrackSubscriptionInfo;
import com.taltabex.songtree.SongtreeApi;
import com.taltabex.songtree.SongtreeLoginDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The studio's purchase manager: subscription levels 1 (standard), 2 (extended) and 3 (suite),
 * bought from the store or activated by a promo code.
 */
public class PurchaseManagerStudio extends PurchaseManagerBase implements SongtreeLoginDialog.LoginPurchaseListener {
    static final String SUBSCRIPTION_PREFIX = "studio.subscription.";
    static final String[] LEVELS = { "standard", "extended", "suite" };
    // The one-time purchase of the pro edition, priced by the store.
    static final String PRO_SKU = "studio.pro";
    static final int ANNUAL_FREE_TRIAL_DAYS = 7;

    // Set when the logged-in account holds a suite subscription bought elsewhere.
    public boolean hasLevel3FromAccount = false;

    // The store's licence keys are not part of this source tree.
    @Override public String GetAppPublicKey() { return ""; }
    @Override public String GetAppPublicKeyDemo() { return ""; }
    @Override protected boolean IsDebug() { return false; }

    @Override
    protected List<String> GetItemsListForQuery() {
        List<String> skus = new ArrayList<>();
        skus.add(PRO_SKU);
        return skus;
    }

    @Override
    protected List<String> GetItemsListForQuerySubs() {
        List<String> skus = new ArrayList<>();
        for (String level : LEVELS) {
            skus.add(SUBSCRIPTION_PREFIX + level + ".monthly");
            skus.add(SUBSCRIPTION_PREFIX + level + ".annual");
        }
        return skus;
    }

    @Override
    protected String GetBillingNotReadyString(Activity parent) {
        return parent.getString(R.string.billing_not_ready);
    }

    @Override
    protected String GetAlreadyPurchasedString(Activity parent) {
        return parent.getString(R.string.already_purchased);
    }

    @Override
    protected List<String> GetAllOwnedSubscriptionSkus() {
        List<String> owned = new ArrayList<>();
        for (String level : LEVELS) {
            List<String> skus = GetAllOwnedSkusForLevel(SUBSCRIPTION_PREFIX + level);
            if (skus != null)
                owned.addAll(skus);
        }
        return owned;
    }

    public boolean HasLevelOne() {
        return IsSubscribedTo(SUBSCRIPTION_PREFIX + LEVELS[0]) || HasPromoLevel(1);
    }

    public boolean HasLevelTwo() {
        return IsSubscribedTo(SUBSCRIPTION_PREFIX + LEVELS[1]) || HasPromoLevel(2);
    }

    public boolean HasLevelThree() {
        return IsSubscribedTo(SUBSCRIPTION_PREFIX + LEVELS[2]) || hasLevel3FromAccount;
    }

    // Levels are ordered: a higher level also grants the lower ones.
    public boolean HasLevel(int level) {
        switch (level) {
            case 1: return HasLevelOne() || HasLevelTwo() || HasLevelThree();
            case 2: return HasLevelTwo() || HasLevelThree();
            default: return HasLevelThree();
        }
    }

    static String SkuLevel(int level) {
        return SUBSCRIPTION_PREFIX + LEVELS[Math.max(1, Math.min(3, level)) - 1];
    }

    /**
     * Starts the store's subscription flow for level 1..3, monthly or annual; subscriptions
     * already owned are handed on as the ones it replaces. The result comes to the purchase
     * listener.
     */
    public void PurchaseLevel(int level, boolean annual) {
        String wanted = SkuLevel(level) + (annual ? ".annual" : ".monthly");
        String sku = GetMostRecentSkuForLevel(wanted);
        if (sku.isEmpty())
            sku = wanted;
        StartSubscriptionPurchase(parent, sku, GetAllOwnedSubscriptionSkus());
    }

    // The monthly price of a level, as the store formats it.
    public String GetSubscriptionPrice(int level) {
        return GetSubscriptionPrice(SkuLevel(level) + ".monthly", false);
    }

    public String GetProPrice() {
        if (purchaseHelper == null)
            return "N/A";
        return GetPriceForInappPurchase(PRO_SKU);
    }

    // What is left of a formatted price without its number: "$4.99" gives "$".
    public String GetCurrencySymbolFromFormattedPrice(String price) {
        if (price == null)
            return "";
        return price.replaceAll("[\\d.,\\s]", "");
    }

    // The number in a formatted price, or -1: "4,99 €" gives 4.99.
    static float PriceValue(String price) {
        if (price == null)
            return -1;
        String number = price.replace(",", ".").replaceAll("[^\\d.]", "");
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getAnnualSuitePriceFormatted() {
        return GetSubscriptionPrice(SkuLevel(3) + ".annual", true);
    }

    public String getAnnualSuitePricePerMonthFormatted() {
        String annual = getAnnualSuitePriceFormatted();
        float value = PriceValue(annual);
        if (value <= 0)
            return "N/A";
        return GetCurrencySymbolFromFormattedPrice(annual) + String.format("%.2f", value / 12);
    }

    // What a year of the annual suite saves on twelve monthly payments: "25%".
    public String getAnnualDiscount() {
        float annual = PriceValue(getAnnualSuitePriceFormatted());
        float monthly = PriceValue(GetSubscriptionPrice(3));
        if (annual <= 0 || monthly <= 0)
            return "N/A";
        return Math.round(100 * (1 - annual / (12 * monthly))) + "%";
    }

    public int GetAnnualFreeTrialDays() {
        return ANNUAL_FREE_TRIAL_DAYS;
    }

    /**
     * A promo code for the logged-in account: the promo service's answer sets the promo level
     * (see promoListener), then the user is told whether the code was taken.
     */
    public void RedeemCode(final String code) {
        api.VerifyPurchase(SongtreeApi.GetUserToken(), code).SetListener(new NtrackApi.Listener() {
            @Override
            public void OnResponseReceived(String account, String promoCode, String response) {
                promoListener.OnResponseReceived(account, promoCode, response);
                boolean accepted = HasPromoLevel(1) && code.equals(PrefManager.LoadString(PROMO_CODE_PREF));
                QuickAlert.Simple(accepted ? "The code has been activated." : "The code was not accepted.");
            }
        }).Start();
    }

    // After a login (the login dialog calls it).
    @Override
    public void VerifyExistingSubscriptions() {
        CheckSubscription(parent);
    }

    /**
     * After a login: owned store subscriptions are verified again for the new account, and the
     * account's own subscription is asked of the server; a running one grants the suite.
     */
    public void CheckSubscription(Activity activity) {
        if (GetStatus() == Status.Working && activity != null)
            VerifyExistingSubscriptions(activity);
        if (!SongtreeApi.HaveUserToken())
            return;
        SongtreeApi.GetSubscriptionInfo(SongtreeApi.GetUserToken(), GetAmazonUserid(), new SongtreeApi.RequestListener() {
            @Override
            public void OnSubscriptionInfoResponse(boolean success, nTrackSubscriptionInfo info) {
                if (!success)
                    return;
                SubscriptionInviteDialog.lastSubscriptionInfo = info;
                hasLevel3FromAccount = info != null && info.anySubscriptions && info.isExpired == 0 && !info.isPaused();
            }
        });
    }

    // After a logout: what the account or its promo code granted is gone.
    public void DeactivateNow() {
        hasLevel3FromAccount = false;
        SubscriptionInviteDialog.lastSubscriptionInfo = null;
        SetPromoCodeActive(0, "", "");
    }
}
