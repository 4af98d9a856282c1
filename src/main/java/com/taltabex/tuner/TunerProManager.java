package com.taltabex.tuner;

/**
 * What the tuner screens ask of their host about the ads-removal (pro) purchase.
 */
public interface TunerProManager {
    boolean IsAdsRemovalPurchased();

    void ShowAds(boolean show);

    void StartPurchaseForAdsRemoval(int purchaseType);

    String GetTunerProPurchasePrice(int purchaseType);
}
