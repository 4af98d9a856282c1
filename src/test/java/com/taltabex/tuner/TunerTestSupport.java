package com.taltabex.tuner;

import android.app.Fragment;

import com.taltabex.common.StoreTestSupport;
import com.taltabex.studio.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the tuner as Android does; the banner server is a closed port of this machine. */
public class TunerTestSupport {
    public static ActivityController<TunerPagerActivity> Start() {
        System.setProperty("banners.server", "http://127.0.0.1:9");
        ActivityController<TunerPagerActivity> controller = Robolectric.buildActivity(TunerPagerActivity.class).setup();
        Settle();
        return controller;
    }

    /** Runs what the main looper holds, the short delays included. */
    public static void Settle() {
        ShadowLooper.idleMainLooper();
        Later(600);
    }

    /** Moves the clock on, running what falls due. */
    public static void Later(long ms) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    public static Fragment Page(TunerPagerActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.tuner_page);
    }

    /** The surface of the tuner page comes up, as Android reports it. */
    public static TunerFragment CreateSurface(TunerPagerActivity activity) {
        TunerFragment tuner = (TunerFragment) Page(activity);
        tuner.nativeView.OnSurfaceCreated(null, 0, 800, 480);
        Settle();
        return tuner;
    }

    public static void OwnAdsRemoval(TunerPagerActivity activity) throws Exception {
        StoreTestSupport.Own(activity.purchaseManager, TunerPagerActivity.ADS_REMOVAL_SKU);
        Settle();
    }
}
