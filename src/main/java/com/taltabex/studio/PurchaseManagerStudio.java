package com.taltabex.studio;

import android.app.Activity;

import com.taltabex.common.PurchaseManagerBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The studio's purchase manager: subscription levels 1 (standard), 2 (extended) and 3 (suite),
 * bought from the store or activated by a promo code.
 */
public class PurchaseManagerStudio extends PurchaseManagerBase {
    static final String SUBSCRIPTION_PREFIX = "studio.subscription.";
    static final String[] LEVELS = { "standard", "extended", "suite" };

    // Set when the logged-in account holds a suite subscription bought elsewhere.
    public boolean hasLevel3FromAccount = false;

    // The store's licence keys are not part of this source tree.
    @Override public String GetAppPublicKey() { return ""; }
    @Override public String GetAppPublicKeyDemo() { return ""; }
    @Override protected boolean IsDebug() { return false; }

    @Override
    protected List<String> GetItemsListForQuery() {
        return new ArrayList<>();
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

    // After a login: owned store subscriptions are verified again for the new account.
    public void CheckSubscription(Activity activity) {
        if (GetStatus() == Status.Working)
            VerifyExistingSubscriptions(activity);
    }

    // After a logout: what the account or its promo code granted is gone.
    public void DeactivateNow() {
        hasLevel3FromAccount = false;
        SetPromoCodeActive(0, "", "");
    }
}
