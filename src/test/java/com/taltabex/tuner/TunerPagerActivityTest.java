/*
 * Tests TunerPagerActivity end to end under Robolectric. The tests cover the radial menu that
 * switches the fork page for the tuner views, and the locks on sonogram and 3D in the free
 * edition. They also cover microphone onboarding, the info screen, the ads banner and the failed
 * ads removal purchase, and the DiapasonApp helpers. Ad tests start a local HttpServer and point
 * the "banners.server" property at it; the others use TunerTestSupport.Start, whose closed port
 * makes the activity fall back to its in-house banner. Await polls a condition for up to 5 s while
 * idling the main looper, so work from background threads can post its results.
 */
package com.taltabex.tuner;

import static com.taltabex.tuner.TunerTestSupport.CreateSurface;
import static com.taltabex.tuner.TunerTestSupport.Page;
import static com.taltabex.tuner.TunerTestSupport.Settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.diapason.DiapasonFragment;
import com.taltabex.diapason.InfoActivity;
import com.taltabex.studio.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs each test on a new activity.
 */
@RunWith(RobolectricTestRunner.class)
public class TunerPagerActivityTest {
    /**
     * Gives null when there is no dialog or the latest one is closed, so a dismissed page counts
     * as no message.
     */
    static String LatestDialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null;
    }

    /** A tap opens the radial menu, a second one on the button picks that view. */
    static void Pick(TunerPagerActivity a, int button) {
        // The lookup stays inside the radial menu layout, so the id resolves to that menu's
        // button.
        View b = a.findViewById(R.id.button_menu_layout).findViewById(button);
        b.performClick();
        Settle();
        b.performClick();
        Settle();
    }

    /**
     * The close button returns from a tuner view to the fork page, where the radial menu is shown.
     */
    static void BackToFork(TunerPagerActivity a) {
        a.findViewById(R.id.button_close_fragment).performClick();
        Settle();
    }

    static void Await(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // Each round sleeps 10 ms and idles the main looper, so results posted from other threads
        // get run. It fails with "waited 5 s" once 5 s of wall time pass without the condition
        // holding.
        for (long end = System.currentTimeMillis() + 5000; !cond.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("waited 5 s", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    @Config(qualifiers = "port")
    public void radialMenuSwitchesViewsAndLocksSonogramAnd3dUntilTheAdsAreRemoved() throws Exception {
        TunerPagerActivity a = TunerTestSupport.Start().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_menu_layout).getVisibility());
        Pick(a, R.id.btn_menu_needle);
        TunerFragment tuner = CreateSurface(a);
        // GetMenuIdToSelect names the menu entry of the view that is actually shown. That can
        // differ from the entry picked when the view is locked.
        assertEquals(R.id.btn_menu_needle, tuner.GetMenuIdToSelect());
        assertEquals(TunerFragment.TUNER_NEEDLE_VIEW, a.GetSelectedTab());

        BackToFork(a);
        assertTrue(Page(a) instanceof DiapasonFragment);
        Pick(a, R.id.btn_menu_instrument);
        // The instrument entry sets this static flag on the activity class.
        assertTrue(TunerPagerActivity.isInstrumentView);
        assertEquals(R.id.btn_menu_instrument, CreateSurface(a).GetMenuIdToSelect());

        // sonogram: the pro page, and the view stays the spectrum
        BackToFork(a);
        Pick(a, R.id.btn_menu_sonogram);
        // Sonogram is locked in the free edition, so the spectrum entry stays selected and the pro
        // page opens.
        assertEquals(R.id.btn_menu_spectrum, CreateSurface(a).GetMenuIdToSelect());
        assertEquals(a.getString(R.string.tuner_onboarding_pro), LatestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // 3D: refused in the free edition
        BackToFork(a);
        Pick(a, R.id.btn_menu_3d);
        CreateSurface(a);
        assertEquals("3D spectrum view disabled in the Free edition", ShadowToast.getTextOfLatestToast());
        // 3D is refused, so the ordinary tuner surface stays visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tunerSurfaceView).getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        TunerTestSupport.OwnAdsRemoval(a);
        BackToFork(a);
        // After the unlock the 3D entry is drawn at full opacity again.
        assertEquals(1f, a.findViewById(R.id.btn_menu_3d).getAlpha(), 0);
        Pick(a, R.id.btn_menu_3d);
        CreateSurface(a);
        // The 3D view hides the ordinary surface, and eq_parent then holds two children.
        assertEquals(View.GONE, a.findViewById(R.id.tunerSurfaceView).getVisibility());
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.eq_parent)).getChildCount());
        BackToFork(a);
        Pick(a, R.id.btn_menu_sonogram);
        assertEquals(R.id.btn_menu_sonogram, CreateSurface(a).GetMenuIdToSelect());
    }

    @Test
    public void onboardingAsksForTheMicrophoneAndTheInfoScreenOpens() {
        TunerPagerActivity a = TunerTestSupport.Start().get();
        // No microphone permission is granted when the activity starts.
        assertFalse(DiapasonApp.isAudioPermissionGranted(a));
        a.OpenTunerOnboarding(0);
        Settle();
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.tuner_onboarding_mic), shadowOf(page).getMessage().toString());
        // the start asked already; a new request needs 20 s more
        TunerTestSupport.Later(21000);
        Object asked = shadowOf(a).getLastRequestedPermission();
        // The positive button closes the page and asks for RECORD_AUDIO again. That works because
        // the clock moved past the 20 s gap.
        page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Settle();
        assertFalse(page.isShowing());
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        assertTrue(java.util.Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

        // The info screen opens as its own activity. It is then started from the recorded intent
        // to check that it shows content.
        a.ShowInfoFragment();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
        assertTrue(info.findViewById(android.R.id.content).isShown());
    }

    @Test
    public void adsComeFromTheAdStandInAndTheRemovalPurchaseStaysUnpaid() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server answers "admode=admob", which makes the activity place an AdView in the
        // banner container.
        server.createContext("/iosads.php", x -> {
            byte[] body = "admode=admob".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            try (OutputStream os = x.getResponseBody()) { os.write(body); }
        });
        server.start();
        try {
            System.setProperty("banners.server", "http://127.0.0.1:" + server.getAddress().getPort());
            TunerPagerActivity a = Robolectric.buildActivity(TunerPagerActivity.class).setup().get();
            ViewGroup banner = a.findViewById(R.id.ads_banner);
            // The ad mode is fetched in the background, so the test waits until the banner has a
            // child.
            Await(() -> banner.getChildCount() > 0);
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertTrue(banner.getChildAt(0) instanceof AdView);
            // The interstitial call is only required not to throw.
            a.ShowInterstitialAd();

            a.findViewById(R.id.buttonSettings).performClick();
            // Settings leads to the remove-ads entry, which opens the pro onboarding page.
            a.findViewById(R.id.remove_ads).performClick();
            Settle();
            AlertDialog proPage = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(a.getString(R.string.tuner_onboarding_pro), shadowOf(proPage).getMessage().toString());
            proPage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Settle();
            // The buy button fails with a "Purchase error" toast. The ads removal is not owned, so
            // the banner stays visible.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Purchase error"));
            assertFalse(a.IsAdsRemovalPurchased());
            assertEquals(View.VISIBLE, banner.getVisibility());
        } finally {
            server.stop(0);
        }
    }

    /** The server's in-house banner: its PNG is downloaded, decoded and shown (as in the start). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inHouseBannerShowsTheServedImage() throws Exception {
        // A 64×10 all-blue image is served, and its width and colour identify it when it comes
        // back.
        Bitmap served = Bitmap.createBitmap(64, 10, Bitmap.Config.ARGB_8888);
        served.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        served.compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer.create binds the port at once, so the base URL can be built before start.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", x -> {
            // Any path ending in ".png" gets the image. Every other path gets the ad configuration
            // in "key=value" lines, with portrait and landscape image URLs on this server.
            byte[] body = x.getRequestURI().getPath().endsWith(".png") ? png.toByteArray()
                    : ("admode=inhouse\nadurlportrait=" + base + "/p.png\nadurllandscape=" + base + "/l.png").getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            try (OutputStream os = x.getResponseBody()) { os.write(body); }
        });
        server.start();
        try {
            System.setProperty("banners.server", base);
            TunerPagerActivity a = Robolectric.buildActivity(TunerPagerActivity.class).setup().get();
            ViewGroup banner = a.findViewById(R.id.ads_banner);
            // the banner shows 5 s after the start: the clock moves on while waiting
            Await(() -> {
                // The banner is due 5 s after activity start. Each poll moves the looper clock 100
                // ms, so about 50 polls reach that point.
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                return banner.getChildCount() > 0;
            });
            Bitmap shown = ((BitmapDrawable) ((ImageView) banner.getChildAt(0)).getDrawable()).getBitmap();
            assertEquals(64, shown.getWidth());
            // Pixel (5,5) lies inside the 64×10 image, and blue there shows the served PNG was
            // decoded.
            assertEquals(Color.BLUE, shown.getPixel(5, 5));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutTheBannerServerTheInHouseBannerOpensTheStorePage() throws Exception {
        // Start points the banner server at a closed port, so no ad mode arrives and the in-house
        // image banner is shown.
        TunerPagerActivity a = TunerTestSupport.Start().get();
        ViewGroup banner = a.findViewById(R.id.ads_banner);
        Await(() -> banner.getChildCount() > 0);
        View inHouse = banner.getChildAt(0);
        assertTrue(inHouse instanceof ImageView);
        inHouse.performClick();
        // Tapping the in-house banner opens the app's store page through a market: URI.
        assertEquals("market://details?id=com.taltabex.studio", shadowOf(a).getNextStartedActivity().getDataString());

        // once the ads are removed the banner goes
        TunerTestSupport.OwnAdsRemoval(a);
        // Owning the ads removal hides the banner immediately.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void appCallsOfTheEngineWork() {
        TunerPagerActivity a = TunerTestSupport.Start().get();
        DiapasonApp app = a.GetApplication();
        // The quick alert is an AlertDialog, so its message is read from the latest dialog.
        app.QuickAlertMsg("Title", "Message");
        Settle();
        assertEquals("Message", LatestDialogMessage());

        app.LaunchURL("https://example.com/help");
        assertEquals("https://example.com/help", shadowOf(app).getNextStartedActivity().getDataString());

        File dir = a.getCacheDir();
        // The arguments are 100 blocks in all, 20 free and 10 available. GetAvailableSpace counts
        // only the available blocks at Robolectric's 4096-byte block size, which gives 40960.
        ShadowStatFs.registerStats(dir, 100, 20, 10);
        assertEquals(10L * 4096, app.GetAvailableSpace(dir.getPath()));
        // The saved file's path is handed to the media scanner, and the shadow records it.
        app.ScanSavedFile(new File(dir, "song.wav").getPath());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dir, "song.wav").getPath()));
    }
}
