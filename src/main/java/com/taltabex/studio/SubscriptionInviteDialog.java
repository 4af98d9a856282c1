/*
 * Presents the paid-edition invitation as a dialog fragment and sends the user's choice to a
 * PurchaseManagerStudio or to a store page. CreateAndShow throttles plain invites, replaces any
 * earlier instance by tag and sets purchaseManager, msg and jumpToTable directly before the
 * fragment is attached. onViewCreated builds a ViewPager whose adapter inflates pages lazily, and
 * SetupPage runs again after every page is inflated, so listeners, fonts, texts and prices reach
 * whatever views are attached at that moment. Purchase taps go through DoPurchaseLevel, which
 * first warns when a lower level is requested while a higher one is owned. The status panel reads
 * the static lastSubscriptionInfo, and AnnualSubscriptionEnabled decides whether the annual page
 * exists, which moves the later page indexes.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.FullScreenDialog;
import com.taltabex.common.PrefManager;
import com.taltabex.common.PurchaseManagerBase;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nString;
import com.taltabex.common.nTrackSubscriptionInfo;
import com.taltabex.common.utils.Font;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.nTrackUtility;
import com.taltabex.songtree.SongtreeApi;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The fields below are plain instance fields, not saved in a Bundle, so an instance rebuilt by the
 * framework starts with their defaults; SetupPurchaseManagerOnRestore is the way shown to hand the
 * purchase manager back.
 */
public class SubscriptionInviteDialog extends DialogFragment implements View.OnClickListener {
    /**
     * One-shot flag set by SkipNext; the next CreateAndShow call clears it and returns without
     * showing anything.
     */
    static boolean skipShow = false;
    /**
     * Wall-clock time in milliseconds of the last plain invite (msg == null); it drives the
     * ten-minute throttle in CreateAndShow and is shared by all instances.
     */
    public static long lastSplashShow = 0;
    /**
     * Fallback text returned by ProPrice when the level-one price parses to zero.
     */
    final String FixedProPrice = "29.99";

    final static public String THE_TAG = "only_one_subscription_invite_dialog_at_a_time";
    /**
     * Values meant for jumpToTable: onViewCreated rewrites 3 to the annual page index, and any
     * other nonzero value is used as a page index clamped to the adapter's last page, so 999 lands
     * on the final page.
     */
    static public int JumpToSubscriptionsTable = 999;
    static public int JumpToSuite = 3;
    static public int JumpToAnnualSplash = -300;
    static public int PageStart = 0;
    static public int PageSubscriptionTable = 1;
    static public int PageSuite = 2;
    static public int PageAnnualSubscription = 3;

    ViewPager pager;
    /**
     * Contextual message; non-empty shows it in the limited-feature text views, and null marks a
     * plain invite that CreateAndShow throttles.
     */
    String msg = null;
    /**
     * Nonzero means the dialog was opened to a specific page: it selects the "ManageSubs"
     * analytics category, shows the close button and hides the page-zero home button.
     */
    int jumpToTable = 0;
    /**
     * Cached tri-state for isSuite: -1 not yet computed, 0 no level three, 1 level three owned.
     */
    int isSuite = -1;
    boolean jumpedDirectlyToAnnual = false;
    /**
     * Counts taps on the title and the logo; the redeem-code link becomes visible from the fifth
     * tap on.
     */
    int numTapsRedeem = 0;
    PurchaseManagerStudio purchaseManager;
    /**
     * Monthly or annual choice made on the annual page; the start button passes it to
     * DoPurchaseLevel, and SwitchAnnualGroup(true) inside SetupLocalizations sets it back to
     * annual on every SetupView run.
     */
    boolean currentSelectionIsAnnual = true;
    /**
     * Set in onCreate when a saved state exists, so onViewCreated does not override the page
     * position the ViewPager restores itself.
     */
    boolean restoredFromState = false;

    /**
     * True when GetABVariant gives "A", which happens whenever the app is not the Pro edition.
     */
    public static boolean AnnualSubscriptionEnabledStatic()
    {
        return GetABVariant().equals("A");
    }

    /**
     * Also false once the user owns level three; isSuite caches that answer on first use, so this
     * result stays fixed for the life of the instance.
     */
    boolean AnnualSubscriptionEnabled()
    {
        return AnnualSubscriptionEnabledStatic() && !isSuite();
    }
    /**
     * Shows nothing on the Pro edition, for an invalid activity, or when SkipNext asked to skip
     * this call; after that a plain invite is throttled and the purchase manager is started so
     * prices may be ready before a paid page is selected.
     */
    public static void CreateAndShow(Activity a, PurchaseManagerStudio purchaseManager, String msg, int jumpToTable)
    {
        if (DiapasonApp.IsStudioProStatic())
            return;

        if (!nTrackUtility.ActivityIsValid(a))
            return;

        if (skipShow) {
            skipShow = false;
            return;
        }

        // Only plain invites are throttled: the window is 10 * 60 * 1000 = 600000 ms, so a second
        // plain call five minutes after the first returns early; contextual calls always pass and
        // leave the timestamp unchanged.
        if (msg == null) {
            // Support delay between plain (non contextual) splash windows
            if (System.currentTimeMillis() < lastSplashShow + 10 * 60 * 1000)
                return;

            lastSplashShow = System.currentTimeMillis();
        }

        // Ensure purchase manager starts preloading for the dialog
        if (purchaseManager != null && !purchaseManager.ArePricesFetched())
            purchaseManager.StartSetup(a, null);

        FragmentTransaction ft = a.getFragmentManager().beginTransaction();

        // Removing the earlier tagged fragment in the same transaction as the add keeps at most
        // one invite attached under THE_TAG.
        Fragment prev = a.getFragmentManager().findFragmentByTag(THE_TAG);
        if (prev != null) {
            ft.remove(prev);
        }

        // The fields are assigned straight onto the new instance before the transaction commits,
        // so they are in place when onViewCreated reads them.
        DialogFragment dlg = new SubscriptionInviteDialog();
        ((SubscriptionInviteDialog)dlg).purchaseManager = purchaseManager;
        ((SubscriptionInviteDialog)dlg).msg = msg;
        ((SubscriptionInviteDialog)dlg).jumpToTable = jumpToTable;
        ft.add(dlg, THE_TAG);
        // The commit is allowed even after the activity has saved its state, which would otherwise
        // throw; the dialog may then be lost on recreation.
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns "Pro" on the Pro edition and "A" otherwise; GetDefaultSubscriptionAB below gives "A"
     * without looking at the edition.
     */
    public static String GetABVariant()
    {
        if ( DiapasonApp.IsStudioProStatic())
            return "Pro";

        return "A";
    }

    static String GetDefaultSubscriptionAB() {
        return "A";
    }

    /**
     * GetABVariant is called but its result is ignored; the returned suffix is the constant "A2",
     * so the splash analytics category becomes "SubscribeSplashA2".
     */
    public static String GetABVariantAnalytics()
    {
        GetABVariant();

        return "A2";
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("SPLASH", "Creating variant " + GetABVariant());

        return inflater.inflate(R.layout.subscription_invite, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any saved state, even an empty Bundle, marks the instance as restored.
        if ( savedInstanceState != null )
            restoredFromState = true;

        setStyle(STYLE_NO_FRAME, 0);
    }

    /**
     * Sizes the window to the screen minus 50 dip in each dimension, e.g. at 2.0 px per dip a 1080
     * px wide screen gives 1080 - 100 = 980 px, and keeps the status bar hidden; it does nothing
     * before a dialog exists.
     */
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog == null) {
            return;
        }

        float d = RenderingUtils.GetDip();

        int width = (int)(RenderingUtils.GetScreenWidth()  - d * (50));
        int height = (int)(RenderingUtils.GetScreenHeight() - d * (50));

        dialog.getWindow().setLayout(width, height);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Listeners come first, then SetupView fills text and prices; because it runs after every page
     * inflation, each call reassigns listeners and texts on every view currently in the hierarchy,
     * replacing the earlier ones.
     */
    void SetupPage()
    {
        SetupListeners();
        SetupView();
    }

    /**
     * Each id goes through SetClickListener, so ids missing from the pages attached right now are
     * skipped and get their listener on a later SetupPage call.
     */
    void SetupListeners()
    {
        SetClickListener(R.id.button_usefree);
        SetClickListener(R.id.button_buy);
        SetClickListener(R.id.button_subscribe_suite);
        SetClickListener(R.id.button_subscribe_suite_tab);
        SetClickListener(R.id.button_buyorsubscribe);
        SetClickListener(R.id.button_std);
        SetClickListener(R.id.button_extended);
        SetClickListener(R.id.button_suite);
        SetClickListener(R.id.imageview_suite_products);
        SetClickListener(R.id.button_pro_down);
        SetClickListener(R.id.button_get_suite_down);
        SetClickListener(R.id.button_get_standard_down);
        SetClickListener(R.id.button_get_ex_down);
        SetClickListener(R.id.button_not_now);
        SetClickListener(R.id.info_suite);
        SetClickListener(R.id.button_back_to_page_zero_suite);
        SetClickListener(R.id.button_back_to_page_zero);
        SetClickListener(R.id.button_back_to_page_one);
        SetClickListener(R.id.button_back_to_page_oneannual);
        SetClickListener(R.id.textview_redeem_code);
        SetClickListener(R.id.feature_sounds);
        SetClickListener(R.id.button_subscribe2);
        SetClickListener(R.id.subscription_tab_standard);
        SetClickListener(R.id.subscription_tab_suite);
        SetClickListener(R.id.subscription_tab_extended);
        SetClickListener(R.id.button_price_std_b);
        SetClickListener(R.id.button_price_extsb2);

        // One listener is shared by the title and the logo, so taps on both add to the same
        // counter: three on the title plus two on the logo reveal the link.
        View.OnClickListener redeem_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (++numTapsRedeem >= 5) {
                    Find(R.id.textview_redeem_code).setVisibility(View.VISIBLE);
                }
            }
        };

        View title = Find(R.id.textview_subscribe_title);
        if (title != null) {
            title.setOnClickListener(redeem_listener);
        }

        View sub_logo = Find(R.id.subscribe_logo);
        if (sub_logo != null) {
            sub_logo.setOnClickListener(redeem_listener);
        }

        View manage_subs = Find(R.id.manage_subscriptions);
        if (manage_subs != null) {
            manage_subs.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    OpenManageSubscriptions("ManageSubscriptions");
                }
            });
        }

        // Tapping either group card sets the annual or monthly choice and repaints both cards and
        // the offer text.
        View annual_subs_group = Find(R.id.annualSubscriptionGroup);
        if (annual_subs_group != null) {
            annual_subs_group.setOnClickListener(v -> {
                SwitchAnnualGroup(true);
            });
        }

        View monthly_subs_group = Find(R.id.monthlySubscriptionGroup);
        if (monthly_subs_group != null) {
            monthly_subs_group.setOnClickListener(v -> {
                SwitchAnnualGroup(false);
            });
        }

        // Page 3 is the suite details page, which exists only when the annual page is present and
        // the adapter has four pages.
        View suite_info_annual = Find(R.id.info_suite_annual);
        if ( suite_info_annual != null )
            suite_info_annual.setOnClickListener(v -> {
                pager.setCurrentItem(3);
            });

        View suite_desc = Find(R.id.textViewSuiteLongDescription);
        if ( suite_desc != null)
    {
        suite_desc.setOnClickListener( v -> {
            pager.setCurrentItem(3);
        });
    }

        View suite_short_desc = Find(R.id.textViewSuiteShortDescription);
        if ( suite_short_desc != null)
    {
        suite_short_desc.setOnClickListener( v -> {
            pager.setCurrentItem(3);
        });
    }


        // Buys level three with the current annual or monthly choice, so a user who tapped the
        // monthly card gets a monthly purchase.
        View startnow_button = Find(R.id.buttonStartNow);
        if ( startnow_button != null)
    {
        startnow_button.setOnClickListener( v -> {
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SubscribeSuiteButtonAnnual");
            DoPurchaseLevel(3, currentSelectionIsAnnual);
        });
    }

        // Skip is shown only when the dialog jumped straight to the annual page (see the end of
        // SetupView); it closes the dialog.
        View skip_button = Find(R.id.button_skip);
        if ( skip_button != null)
    {
        skip_button.setOnClickListener( v -> {
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "PurchaseAnnualSkip");
            dismissAllowingStateLoss();
        });
    }

        View close_button = Find(R.id.closeButton);
        if ( close_button != null)
    {
        close_button.setOnClickListener( v -> {

            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "PurchasePage1Close");
            dismissAllowingStateLoss();
        });
    }

    }

    /**
     * Maps the three tab ids to indexes 0, 1 and 2 for setCurrentTab; any other id is ignored.
     */
    public void HandleTabs(int id)
    {
        int index = -1;

        if ( id == R.id.subscription_tab_standard)
        {
            index = 0;
        } else
        if ( id == R.id.subscription_tab_extended)
        {
            index = 1;
        } else
        if ( id == R.id.subscription_tab_suite)
        {
            index = 2;
        }

        if ( index < 0)
            return;

        setCurrentTab(index);
    }

    /**
     * Dispatches every view registered through SetClickListener: tab changes, dismissal, page
     * moves, purchases by level (1 Standard, 2 Extended, 3 Suite) and the Pro store link, sending
     * an analytics event on most paths.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.subscription_tab_standard:
            case R.id.subscription_tab_extended:
            case R.id.subscription_tab_suite:
                HandleTabs(v.getId());
                break;

        case R.id.button_not_now:
        case R.id.button_usefree:

            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "PurchaseNotNow");
            dismissAllowingStateLoss();
            break;

        case R.id.button_extended:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SubscribeExtended");
            DoPurchaseLevel(2);
            break;

        // With the annual offer on, this button leads to the annual page instead of buying, and it
        // sends no event on that path.
        case R.id.button_suite: {
             if ( AnnualSubscriptionEnabled() )
            {
                pager.setCurrentItem(getAnnualSubscriptionPage());
            } else
             {
                 AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SubscribeSuiteButton");
                 DoPurchaseLevel(3);
             }
            break; }

        case R.id.button_subscribe_suite_tab:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SubscribeSuiteTabbed");
            DoPurchaseLevel(3);
            break;
        // With the annual offer on, this buys the annual suite at once without an analytics event;
        // otherwise it buys the monthly suite.
        case R.id.button_subscribe_suite: {
            if ( AnnualSubscriptionEnabled() ) {
                DoPurchaseLevel(3, true);
            }
            else
            {
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SubscribeSuite");
                DoPurchaseLevel(3);
            }
            break;
        }

        case R.id.imageview_suite_products:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SubscribeSuiteProducts");
            DoPurchaseLevel(3);
            break;

        case R.id.button_price_extsb2:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SubscribeExtendedTabbed");
            DoPurchaseLevel(2);
            break;

        case R.id.button_price_std_b:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SubscribeStandardTabbed");
            DoPurchaseLevel(1);
            break;

        case R.id.button_get_ex_down:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SubscribeExtendedDown");
            DoPurchaseLevel(2);
            break;

        case R.id.button_get_standard_down:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SubscribeStandardDown");
            DoPurchaseLevel(1);
            break;

        case R.id.button_get_suite_down:
            if ( AnnualSubscriptionEnabled() )
            {
                pager.setCurrentItem(getAnnualSubscriptionPage());
            }
            else {
                AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SubscribeSuiteDown");
                DoPurchaseLevel(3);
            }
            break;

        // Page index 2 is fixed here, so it is the annual page when four pages exist and the suite
        // details page when three do.
        case R.id.button_subscribe2:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "ShowSubscriptions");
            pager.setCurrentItem(2, true);
            break;

        case R.id.button_std:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SubscribeStandard");
            DoPurchaseLevel(1);
            break;

        case R.id.feature_sounds:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SuiteInfoText");
            // Moves one page forward from wherever the pager is, not to a fixed page.
            pager.setCurrentItem(pager.getCurrentItem()+1, true);
            break;

        case R.id.info_suite:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "SuiteInfoInfo");
            // Goes to index 3 or 2 depending on whether the annual page exists, so it always
            // reaches the suite details layout.
            pager.setCurrentItem(getSuiteDetailsPage(), true);
            break;

        case R.id.button_back_to_page_one:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "BackToPageOne");
            pager.setCurrentItem(1, true);
            break;
        case R.id.button_back_to_page_oneannual:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "BackToPageOneAnnual");
            pager.setCurrentItem(1, true);
            break;
        case R.id.button_back_to_page_zero_suite:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "BackToPageZeroSuite");
            // Goes back to the annual page when it exists, otherwise to page 1.
            pager.setCurrentItem(getAnnualSubscriptionPage(), true);
            break;
        case R.id.button_back_to_page_zero:
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "BackToPageZero");
            pager.setCurrentItem(0, true);
            break;

        // Falls through to button_buy; the event name gets a "Down" suffix only for this id.
        case R.id.button_pro_down:

        case R.id.button_buy: {

            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "BuyPro" + (v.getId() == R.id.button_pro_down ? "Down" : ""));

            try {
                Intent myIntent;

                // The Amazon store uses its own URI scheme; the other branch opens a web store URL
                // pinned to the Play Store package, so a device without that app raises
                // ActivityNotFoundException, which is logged below. The break inside each branch
                // leaves the switch when the fragment is detached.
                if ( purchaseManager != null && purchaseManager.IsAmazonAppstore() ) {
                    String link = "amzn://apps/android?p=com.taltabex.studio.eight.pro&utm_medium=ntrackapp&utm_campaign=ntrackab&utm_source=" + GetAnalyticsCat();

                    myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(Uri.parse(link));

                    if ( getActivity() == null )
                        break;
                } else {
                    String link = "https://play.google.com/store/apps/details?id=com.taltabex.studio.eight.pro&utm_medium=ntrackapp&utm_campaign=ntrackab&utm_source=" + GetAnalyticsCat();
                    myIntent = new Intent(Intent.ACTION_VIEW);
                    myIntent.setData(Uri.parse(link));
                    myIntent.setPackage("com.android.vending");

                    if ( getActivity() == null )
                        break;
                }

                getActivity().startActivity(myIntent);

            } catch (ActivityNotFoundException anfe) {

                Log.i("NTRACK", "Can't find browser activity to launch BUY url");
            }

            break; }

        case R.id.button_buyorsubscribe:

            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "ShowBuyOrSubscribe");

            pager.setCurrentItem(1, true);
            break;

        case R.id.textview_redeem_code:
            // Assumes the host activity is a StudioActivity; redeeming is handed over and the
            // dialog closes.
            AnalyticsTracker.SendEvent(GetAnalyticsCat(), "RedeemCode");
            ((StudioActivity)getActivity()).RedeemCode();
            this.dismissAllowingStateLoss();
            break;
        }
    }

    private void SetFullscreen() {
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new FullScreenDialog(getActivity(), getTheme()){

            @Override
            public void onBackPressed() {
                if ( pager.getCurrentItem() > 0 )
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                else
                    super.onBackPressed();
            }
        };

        return dialog;
    }

    /**
     * The annual page is index 2 when it exists; without it, index 1 (the comparison table) is
     * used in its place.
     */
    int getAnnualSubscriptionPage()
    {
        if ( AnnualSubscriptionEnabled())
            return 2;
        else
        {
            // We skip the annual subscription page if not enabled
            return 1;
        }
    }

    /**
     * Matches the adapter's layouts: with four pages index 3 holds the details layout, and with
     * three pages that same layout sits at index 2.
     */
    int getSuiteDetailsPage()
    {
        if ( AnnualSubscriptionEnabled())
            return 3;
        else
        {
            // We skip the annual subscription page if not enabled
            return 2;
        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AnalyticsTracker.SendScreenView(GetAnalyticsCat());

        SetFullscreen();
        SetupPager();

        SetupPage();

        PurchaseManagerStudio b = purchaseManager;
        // A user with no level and no requested jump starts on page 0, without animation.
        if ( b == null || (!b.HasLevelOne() && !b.HasLevelTwo() && !b.HasLevelThree()) ) {
            if ( jumpToTable == 0 && !restoredFromState)
                pager.setCurrentItem(0, false);
        }

        // The tabbed comparison table opens on the suite tab (index 2), if that table is attached.
        setCurrentTab(2);

        // For jumpToTable 3 with the annual page, the target becomes 2 and the skip button
        // replaces the back button; without it the target becomes 1. Other values are clamped, so
        // 999 with four pages lands on page 3.
        if ( jumpToTable != 0 && !restoredFromState) {
            if ( jumpToTable == 3) {
                jumpToTable = getAnnualSubscriptionPage();
                jumpedDirectlyToAnnual = true;
            } else {
                jumpedDirectlyToAnnual = false;
            }
            pager.setCurrentItem(Math.min(jumpToTable, pager.getAdapter().getCount()-1), false);
        }
    }

    // Set up the pager adapter for the swipe-able pages
    private void SetupPager() {
        SubscribePagerAdapter adapter = new SubscribePagerAdapter(AnnualSubscriptionEnabled() ? 4 : 3);

        pager = (ViewPager) getView().findViewById(R.id.subscribe_pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Logs every page change; on any page but 0, missing prices show an alert and close
            // the dialog.
            @Override
            public void onPageSelected(int page) {
                AnalyticsTracker.SendEvent("Page" + Integer.toString(page), GetAnalyticsCat(), "SubscriptionInvitePageChanged");
                if ( page == 0)
                    return;

                PurchaseManagerBase b = purchaseManager;
                if ( b != null && !b.ArePricesFetched())
                {
                    // Prices are still not available: tell the user and close the dialog
                    new Handler(Looper.getMainLooper()).postDelayed( () -> {

                        QuickAlert.Simple( nString.get(65248) + " - " + nString.get(57897).replace("Google Play", purchaseManager.GetStoreName())  );
                        SubscriptionInviteDialog.this.dismissAllowingStateLoss();

                    }, 100);

                    return;
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        pager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive; pages beyond that are destroyed
        // and, when inflated again, run SetupPage again.
        pager.setOffscreenPageLimit(1);
    }

    /**
     * Inflates one layout per page index and adds it to the pager container; the annual layout
     * takes index 2 only when four pages were requested, e.g. with three pages the indexes are 0
     * intro, 1 table, 2 suite details.
     */
    class SubscribePagerAdapter extends PagerAdapter {

        int numPages;

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        SubscribePagerAdapter(int _numPages) {
            numPages = _numPages;
        }

        @Override
        public int getCount() {
            return numPages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {

            int annualSubscriptionLayout = (numPages == 4 ? R.layout.subscription_invite_annual : R.layout.subscription_invite_page_two );

            int layout;
            switch(page)
            {
                case 0: layout = R.layout.subscription_invite_page_one; break;
                case 1: layout = R.layout.subscription_table_4columns; break;
                case 2: layout = annualSubscriptionLayout; break;
                case 3: layout = R.layout.subscription_invite_page_two; break;
                default: layout = 0; break;
            }

            View v = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
            container.addView(v);

            // The new page's views are in the hierarchy only after addView, so listeners, fonts
            // and prices are applied again here for them and reapplied to pages already set up.
            SetupPage();

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Alternative adapter with four fixed pages that looks up views already present in the
     * fragment's layout by id instead of inflating them; destroyItem leaves them attached.
     */
    class SubscribePagerAdapterB extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * This override takes a View container, the older PagerAdapter signature, and returns the
         * matching view without adding it anywhere.
         */
        @Override
        public Object instantiateItem(View container, int page) {

            int layout;
            switch(page)
            {
                case 0: layout = R.id.subscription_page_one; break;

                case 1: layout = R.id.subscription_b_buyorsubscribe; break;

                case 2: layout = R.id.subscription_b_table_3columns; break;

                case 3: layout = R.id.subscription_b_invite_page_two; break;

                default: layout = 0; break;
            }

            View v = getView().findViewById(layout);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Suppresses exactly the next CreateAndShow call.
     */
    static public void SkipNext()
    {
        skipShow = true;
    }

    /**
     * Gives a rebuilt instance its purchase manager again and refreshes the views only if the view
     * hierarchy already exists; otherwise onViewCreated will use it.
     */
    public void SetupPurchaseManagerOnRestore( PurchaseManagerStudio b )
    {
        purchaseManager = b;
        if ( getView() != null )
            SetupView();
    }

    /**
     * Shared by all instances and read only in SetupView; when it is null or reports no
     * subscriptions, the subscription-details panel is hidden.
     */
    public static nTrackSubscriptionInfo lastSubscriptionInfo = null;

    /**
     * Does nothing unless the tabbed table is attached; once the standard tab exists, the other
     * two tabs and all three content views are looked up and expected to be there as well.
     */
    void setCurrentTab(int index)
    {
        View view = getView();
        if ( view.findViewById(R.id.subscription_tab_standard) == null )
            return;

        view.findViewById(R.id.subscription_tab_standard).setSelected(index == 0);
        view.findViewById(R.id.subscription_tab_extended).setSelected(index == 1);
        view.findViewById(R.id.subscription_tab_suite).setSelected(index == 2);
        view.findViewById(R.id.subscription_content_standard).setVisibility( index == 0 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.subscription_content_extended).setVisibility( index == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.subscription_content_suite).setVisibility( index == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Parses a year-month-day string with English rules and reformats it as a short date in the UI
     * locale; null gives an empty string and an unparseable value gives "N/A".
     */
    String GetDateFormatted( String str )
    {
        if ( str == null)
            return "";

        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        String localeStr = "N/A";
        try {
            Date date = dt.parse(str);

            DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT, getLocale());
            localeStr = f.format(date);
        } catch (ParseException e) {
        }

        return localeStr;
    }

    /**
     * Uses the first entry of the locale list on API 24 and later, and the single older locale
     * field before that.
     */
    private Locale getLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return getResources().getConfiguration().getLocales().get(0);
        else
            return getResources().getConfiguration().locale;
    }

    /**
     * Chooses the destination: an account-owned level three opens the web purchases page with the
     * user token, the Amazon store opens its subscription library, and otherwise the Play
     * subscriptions page opens, narrowed to the current subscription id when level one is owned.
     * The event is sent even when the manager is null and nothing opens.
     */
    void OpenManageSubscriptions(String analyticsEventName)
    {
        AnalyticsTracker.SendEvent(GetAnalyticsCat(), analyticsEventName);

        try {
            PurchaseManagerStudio purchaseManager = this.purchaseManager;
            if ( purchaseManager == null )
                return;

            String url;

            if ( purchaseManager.hasLevel3FromAccount)
                url = "https://store.example/lk/mypurchases_android?token=" + SongtreeApi.GetUserToken();
            else {

                if ( purchaseManager.IsAmazonAppstore() )
                    url = "amzn://apps/library/subscriptions";
                else {
                    url = "https://play.google.com/store/account/subscriptions";

                    if (purchaseManager.HasLevelOne()) {
                        url += "?sku=" + purchaseManager.GetCurrentSubscriptionId() + "&package=com.taltabex.studio.eight.pro";
                    }
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);

        } catch (ActivityNotFoundException anfe) {

            // Shown when no activity can open the URL; the store name falls back to "N/A" without
            // a manager.
            QuickAlert.Info( nString.get(65392), "Please go to the subscription area of " + (purchaseManager != null ? purchaseManager.GetStoreName() : "N/A") + " to manage your subscription");
        }
    }

    /**
     * Evaluated once and cached, so owning level three later does not change the answer for this
     * instance; a null manager caches false.
     */
    boolean isSuite() {
        if ( isSuite == -1 )
            isSuite = purchaseManager != null && purchaseManager.HasLevelThree() ? 1 : 0;

        return (1 == isSuite );
    }



    void DoPurchaseLevel(int level) {
        DoPurchaseLevel(level, false);
    }

        /**
         * Level 2 warns when level 3 is owned, and level 1 warns when level 2 or 3 is owned; level
         * 3 never warns. The confirm button buys anyway, reading purchaseManager again at tap
         * time, and the negative button does nothing.
         */
        void DoPurchaseLevel(int level, boolean annual)
    {
        if ( purchaseManager == null )
            return;

            // Provide a warning when trying to buy a level that seems to be already there
        boolean alreadyHas = false;

        if ( level == 2 && purchaseManager.HasLevelThree() ) {
            alreadyHas = true;
        } else
        if ( level == 1 && (purchaseManager.HasLevelTwo() || purchaseManager.HasLevelThree() ) ) {
            alreadyHas = true;
        }

        if ( alreadyHas ) {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setTitle(nString.get(65213));
            adb.setMessage(nString.get(65214));
            adb.setCancelable(true);
            adb.setNegativeButton(nString.get(65215), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            adb.setPositiveButton(nString.get(65216), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    PurchaseManagerStudio mngr = purchaseManager;

                    if ( mngr != null ) {
                        mngr.PurchaseLevel(level, annual);
                    }
                }
            });
            adb.show();
        }
        else {
            PurchaseManagerStudio mngr = purchaseManager;

            if ( mngr != null ) {
                mngr.PurchaseLevel(level, annual);
            }
        }
    }

    /**
     * Ids missing from the current views are skipped silently, which lets one call cover every
     * page layout.
     */
    void SetClickListener(int id)
    {
        View v = Find(id);
        if ( v != null )
            v.setOnClickListener(this);
    }

    /**
     * Requires the fragment view to exist; getView() returning null here would throw.
     */
    View Find(int id)
    {
        View v = getView().findViewById(id);
        return v;
    }

    void SetViewText(int id, String s)
    {
        TextView tv = FindText(id);
        if ( tv == null )
            return;

        tv.setText( s );
    }

    TextView FindText(int id)
    {
        TextView tv = getView().findViewById(id);
        return tv;
    }

    /**
     * Gives "SubscribeSplashManageSubs" when jumpToTable is nonzero and "SubscribeSplashA2"
     * otherwise.
     */
    String GetAnalyticsCat()
    {
        if ( IsManageSubscription() )
            return "SubscribeSplashManageSubs";

        return "SubscribeSplash" + GetABVariantAnalytics();
    }

    /**
     * Fills the labels from the app's string table and fills the placeholders on the annual page
     * with trial days, discount and prices, using "N/A" when a price is missing. It ends by
     * selecting the annual group, so the monthly choice is reset each time this runs.
     */
    void SetupLocalizations()
    {
        nString.Text(getView(), R.id.annual_or_monthly, 65152);

        nString.Text(getView(), R.id.textview_subscribe_title, 58088);
        nString.Text(getView(), R.id.textview_subscribe_explanation, 65198);
        nString.Text(getView(), R.id.textview_subscribe_explanation_page2, 65198);
        nString.Text(getView(), R.id.text_buy, 65189);
        nString.Text(getView(), R.id.text_subscribe, 65187);
        nString.Text(getView(), R.id.textview_subscribe_title2, 58088);
        nString.Text(getView(), R.id.text_buyswitch, 65204);
        nString.Text(getView(), R.id.text_subscribe2, 65251);
        nString.Text(getView(), R.id.text_limited_feature2, 65252);
        nString.Text(getView(), R.id.text_chose_title, 65201);
        nString.Text(getView(), R.id.text_chose_subtitle, 65253);
        nString.Text(getView(), R.id.feature_2, 65207);
        SetViewText(R.id.feature_4, (nString.get(65208) + ", " + nString.get(65254)));
        nString.Text(getView(), R.id.feature_sounds, 65209);
        nString.Text(getView(), R.id.feature_5, 65210);
        nString.Text(getView(), R.id.feature_6, 65211);
        nString.Text(getView(), R.id.feature_7, 65212);
        nString.Text(getView(), R.id.feature_8, 65357);

        nString.Text(getView(), R.id.feature_1, 65256);

        nString.Text(getView(), R.id.subtitle, 65217);
        nString.Text(getView(), R.id.description_bullet_1, 65218);
        nString.Text(getView(), R.id.description_bullet_2, 65219);
        nString.Text(getView(), R.id.description_bullet_3, 65220);

        SetViewText(R.id.pro_note, "*" + nString.get(65205));

        {
            PurchaseManagerStudio b2 = purchaseManager;
            // An account-owned level three gets its own label; otherwise the store name in the
            // label is replaced by the current store's name, and without a manager the label is
            // left as it is.
            if (b2 != null && b2.hasLevel3FromAccount)
                nString.Text(getView(), R.id.manage_subscriptions, 65234);
            else if (b2 != null)
                SetViewText(R.id.manage_subscriptions, nString.get(65394).replace("Google Play", purchaseManager.GetStoreName()));
        }

        nString.Text(getView(), R.id.start_tutorial, 58193);

        nString.Text(getView(), R.id.subscriptionDetailsTitle, 65392);

        TextView tv = FindText(R.id.textViewActivateSuite);
        if ( tv != null )
            tv.setText( nString.get(58195).replace("[EDITION]", "Suite") );
        nString.Text(getView(), R.id.textViewSuiteShortDescription, 65525);
        nString.Text(getView(), R.id.textViewSuiteLongDescription, 65217);
        nString.Text(getView(), R.id.textViewOfferCancel, 65532);

        tv = FindText(R.id.annualTrialDays);
        if ( tv != null )
            tv.setText( nString.get(65527).replace("[num]", Integer.toString(getAnnualSuiteFreeTrialDays())));

        tv = FindText(R.id.annualTrialSave);
        if ( tv != null )
            tv.setText( nString.get(58196).replace("[discount]", getAnnualDiscount()));

        tv = FindText(R.id.annualTrialPriceYear);
        if ( tv != null )
            tv.setText( nString.get(65528) + " " + nString.get(65533).replace("[price]", CheckPrice(getAnnualSuitePriceFormatted())));

        tv = FindText(R.id.annualTrialPriceMonth);
        // The per-month text gets the monthly equivalent of the annual price and the fixed count
        // 12.
        if ( tv != null)
            tv.setText( nString.get(65530).replace("[price]", CheckPrice(getAnnualSuitePricePerMonthFormatted())).replace("[num]", "12"));

        tv = FindText(R.id.monthlyPeriod);
        if ( tv != null)
            tv.setText("1 " + nString.get(377));

        tv = FindText(R.id.monthlyPrice);
        if ( tv != null)
            tv.setText( nString.get(65534).replace("[price]", purchaseManager != null ? CheckPrice(purchaseManager.GetSubscriptionPrice(3)) : "N/A"));

        nString.Button(getView(), R.id.button_skip, 65310);

        View v = getView().findViewById(R.id.button_skip);
        if ( v != null)
        {
            Button on = (Button)v;
            // Adds underline to the skip button's paint flags while keeping the existing flags.
            on.setPaintFlags(on.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        SwitchAnnualGroup( true );
    }

    /**
     * Turns a missing price into "N/A" so the replace calls never get null.
     */
    String CheckPrice( String s)
    {
        if ( s == null )
            return "N/A";

        return s;
    }

    /**
     * Applies the shared font in bold or normal weight; ids not currently attached are skipped.
     */
    private void SetFont(int id, boolean bold)
    {
        TextView tv = (TextView)getView().findViewById(id);
        if ( tv == null )
            return;

        tv.setTypeface(Font.Montserrat(getActivity()), bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    void SetupFont() {

        SetFont(R.id.textview_subscribe_title, false);
        SetFont(R.id.textview_subscribe_explanation, false);
        SetFont(R.id.textview_subscribe_explanation_page2, false);

        SetFont(R.id.button_not_now, false);
        SetFont(R.id.text_buy, true);
        SetFont(R.id.text_chose_title, true);
        SetFont(R.id.text_chose_subtitle, true);
        SetFont(R.id.text_subscribe, true);
        SetFont(R.id.text_subscribe_start_price, false);

        SetFont(R.id.feature_1, false);
        SetFont(R.id.feature_2, false);
        SetFont(R.id.feature_sounds, false);
        SetFont(R.id.feature_4, false);
        SetFont(R.id.feature_5, false);
        SetFont(R.id.feature_6, false);
        SetFont(R.id.feature_7, false);
        SetFont(R.id.feature_8, false);

        SetFont(R.id.textview_redeem_code, false);
        SetFont(R.id.text_limited_feature, false);
        SetFont(R.id.text_limited_feature2, false);

        SetFont(R.id.pro_note, true);

        SetFont(R.id.button_text_pro, false);
        SetFont(R.id.button_text_std, false);
        SetFont(R.id.button_text_ext, false);
        SetFont(R.id.button_text_suite, false);

        SetFont(R.id.button_text_down_pro, false);
        SetFont(R.id.button_text_down_std, false);
        SetFont(R.id.button_text_down_ext, false);
        SetFont(R.id.button_text_down_suite, false);

        SetFont(R.id.button_price_pro, false);
        SetFont(R.id.button_price_std, false);
        SetFont(R.id.button_price_ext, false);
        // The suite price is bold when the annual offer is on, because it then shows an offer
        // label instead of a price.
        SetFont(R.id.button_price_suite, AnnualSubscriptionEnabled() ? true : false);

        SetFont(R.id.button_price_down_pro, false);
        SetFont(R.id.button_price_down_std, false);
        SetFont(R.id.button_price_down_ext, false);
        SetFont(R.id.button_price_down_suite, AnnualSubscriptionEnabled() ? true : false);

        SetFont(R.id.button_subscribe_suite, false);
        SetFont(R.id.button_subscribe_suite_tab, false);

        SetFont(R.id.title1, false);
        SetFont(R.id.title2, true);
        SetFont(R.id.subtitle, false);

        SetFont(R.id.description_bullet_0, false);
        SetFont(R.id.description_bullet_1, false);
        SetFont(R.id.description_bullet_2, false);
        SetFont(R.id.description_bullet_3, false);

        SetFont(R.id.manage_subscriptions, false);

        SetFont(R.id.textview_subscribe_title2, false);
        SetFont(R.id.text_buyswitch, false);
        SetFont(R.id.text_buy_price_switch, false);
        SetFont(R.id.text_subscribe2, false);
        SetFont(R.id.text_subscribe_start_price2, false);
        SetFont(R.id.text_limited_feature2, false);

        SetFont(R.id.text_limited_feature_page2, false);

        SetFont(R.id.title_standard, false);
        SetFont(R.id.features_standard, false);
        SetFont(R.id.features_standard2, false);
        SetFont(R.id.features_standard2a, false);
        SetFont(R.id.features_standard3, false);
        SetFont(R.id.features_standard4, false);

        SetFont(R.id.button_price_std_b, false);

        SetFont(R.id.title_standardsb2, false);
        SetFont(R.id.features_standardsb2, false);
        SetFont(R.id.features_standard2sb2, false);
        SetFont(R.id.features_standard_ex32sb2, false);
        SetFont(R.id.features_standard3sb2, false);
        SetFont(R.id.features_standard4sb2, false);
        SetFont(R.id.features_standard5, false);

        SetFont(R.id.button_price_extsb2, false);

        SetFont(R.id.subscription_tab_standard, false);
        SetFont(R.id.subscription_tab_extended, false);
        SetFont(R.id.subscription_tab_suite, false);

        SetFont(R.id.text_subscription_page_title, false);
        SetFont(R.id.subscriptionDetailsTitle, true);

        SetFont(R.id.textViewSubErrorText, false);
        SetFont(R.id.textSubStatusText, false);
        SetFont(R.id.button_fix_subscription, false);

        SetFont(R.id.textViewActivateSuite, true);
        SetFont(R.id.textViewSuiteShortDescription, false);
        SetFont(R.id.textViewSuiteLongDescription, false);

        SetFont(R.id.annualTrialDays, false);
        SetFont(R.id.annualTrialSave, false);
        SetFont(R.id.annualTrialPriceYear, false);
        SetFont(R.id.monthlyPeriod, false);
        SetFont(R.id.monthlyPrice, false);

        SetFont(R.id.textViewOfferDescription, false);
        SetFont(R.id.annual_or_monthly, true);

        SetFont(R.id.textViewOfferCancel, false);
        SetFont(R.id.buttonStartNow, true);
        SetFont(R.id.button_skip, false);

        // The back buttons and the status icon use the icon font, since their text is an icon
        // glyph.
        Button b2 = (Button)getView().findViewById(R.id.button_back_to_page_zero_suite);
        if ( b2 != null ) {
            b2.setTypeface(Font.Awesome(getActivity()));
        }

        b2 = (Button)getView().findViewById(R.id.button_back_to_page_zero);
        if ( b2 != null ) {
            b2.setTypeface(Font.Awesome(getActivity()));
        }

        b2 = (Button)getView().findViewById(R.id.button_back_to_page_one);
        if ( b2 != null ) {
            b2.setTypeface(Font.Awesome(getActivity()));
        }

        b2 = (Button)getView().findViewById(R.id.button_back_to_page_oneannual);
        if ( b2 != null ) {
            b2.setTypeface(Font.Awesome(getActivity()));
        }

        TextView tv = FindText(R.id.textViewSubStatus);
        if ( tv != null )
            tv.setTypeface(Font.Awesome(getActivity()));
    }

    boolean IsManageSubscription()
    {
        return jumpToTable != 0;
    }

    /**
     * Prefers the store's Pro price; otherwise it derives one from the level-one price times a
     * stored factor in thousandths. For "$2.99" with the default factor 1000 the result is
     * "$2.99", and with a stored 10000 it is "$29.90". Without a manager, or without either price,
     * it returns "N/A".
     */
    final String ProPrice()
    {
        if ( purchaseManager == null )
            return "N/A";

        String proPrice = purchaseManager.GetProPrice();
        if ( proPrice != null && !proPrice.equals("N/A"))
            return proPrice;

        String subPrice = purchaseManager.GetSubscriptionPrice(1);

        if ( subPrice == null )
            return "N/A";

        String priceFormatted = FixedProPrice;

        try {
            String currencySymbol = (purchaseManager != null) ? purchaseManager.GetCurrencySymbolFromFormattedPrice(subPrice) : "";
            // The currency symbol is removed, a decimal comma becomes a dot and every character
            // other than digits and dots is dropped, e.g. "4,99 €" becomes "4.99".
            String priceNumber = subPrice.replace(currencySymbol, "");
            // Many European locales use the comma as decimal separator
            priceNumber = priceNumber.replace(",", ".").replaceAll("[^\\d.]", "");

            Float test = floatFromStringOrZero(priceNumber);

            if (0f == test)
                priceFormatted = FixedProPrice;
            else {
                float multiplier = PrefManager.LoadInt("ProSubscriptionRootPriceFactor", 1000) / 1000f;
                // The factor is read from preferences on every call, and String.format uses the
                // default locale, so the decimal separator in the result follows that locale.
                priceFormatted = currencySymbol + String.format("%.2f", test * multiplier);
            }

        } catch (NullPointerException | java.lang.NumberFormatException e)
        {
        }

        return priceFormatted;
    }

    /**
     * Tries Float.valueOf first, then DecimalFormat in the default locale, which reads the longest
     * leading number, e.g. "1.2.3" gives 1.2 where the decimal mark is a dot. An empty or
     * non-numeric string gives 0.
     */
    Float floatFromStringOrZero(String s)
    {
        Float result = 0f;

        try {
            result = Float.valueOf(s);
        } catch (NumberFormatException e) {
            Number n = null;

            DecimalFormat df = new DecimalFormat();

            try {
                n = df.parse(s);
            } catch (ParseException e1) {
                n = null;
            }

            if (n != null)
                result = n.floatValue();
        }

        return result;
    }
    /**
     * Filled on the first SetPriceText call that has a manager and kept while it stays non-empty.
     */
    String currencySymbols = "";

    /**
     * Level -1 shows the level-one price after a "from" label with no prefix; 100 and 101 show
     * ProPrice with no period suffix; any other level shows that level's subscription price with
     * the per-period suffix. A null prefix becomes the buy label for 100 and the subscribe label
     * otherwise, followed by a newline. A missing price shows a tap prompt.
     */
    void SetPriceText(int id, int level, String prefix)
    {
        String end;

        if ( level == -1 ) {
            end = "/" + nString.get(65200);
            prefix = "";
        }
        else {

            if ( prefix == null)
                prefix = ((level == 100) ? nString.get(65204) : nString.get(65187)) + "\n";

            end = "/" + nString.get(65200);
        }

        String price = null;

        if ( purchaseManager != null ) {
            if ( level == -1) {
                price = purchaseManager.GetSubscriptionPrice(1);
            } else if ( level == 100 || level == 101 )
            price = ProPrice();
            else
                price = purchaseManager.GetSubscriptionPrice(level);

            if (currencySymbols.length() == 0)
                currencySymbols = (purchaseManager != null) ? purchaseManager.GetCurrencySymbolFromFormattedPrice(price) : "";
        }

        String str;

        if ( price == null || price.isEmpty() )
        {
            str = prefix + "Tap to show price";
        }
        else {
            // For example, level 2 with prefix "Extended\n" and price P gives "Extended\n" + P +
            // "/" + period.
            str = (level == 100 || level == 101) ? (prefix + price) : (prefix + (level == -1 ? (nString.get(65199) + " ") : "") + price + end);
        }

        TextView tv = FindText(id);
        if ( tv == null )
            return;

        tv.setText(str);
    }


    // Adjust the page to the user's current subscription state
    void SetupView()
    {
        SetupFont();
        SetupLocalizations();

        if ( lastSubscriptionInfo != null && lastSubscriptionInfo.anySubscriptions)
        {
            TextView tv;

            String str;
            // The date text follows the flags: expired first, then auto-renewing, then neither,
            // each with the formatted expiration date.
            if (lastSubscriptionInfo.isExpired != 0)
                str = nString.get(65384) + " " + GetDateFormatted(lastSubscriptionInfo.expiration);
            else if (lastSubscriptionInfo.isAutorenewing != 0)
                str = nString.get(65385) + " " + GetDateFormatted(lastSubscriptionInfo.expiration);
            else
                str = nString.get(65386) + " " + GetDateFormatted(lastSubscriptionInfo.expiration);

            SetViewText(R.id.textSubStatusText, str);

            if ( lastSubscriptionInfo.isActive() ) {
                SetViewText(R.id.textViewSubStatus, getString(R.string.fa_check));
                tv = FindText(R.id.textViewSubStatus);
                if (tv != null) {
                    tv.setTextColor(0xff00ff00);
                }

                View v = Find(R.id.textViewSubErrorText);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }

                v = Find(R.id.button_fix_subscription);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
            else {
                SetViewText(R.id.textViewSubStatus, getString(R.string.fa_exclamation_circle));
                tv = FindText(R.id.textViewSubStatus);
                if ( tv != null ) {
                    tv.setTextColor(0xffff0000);
                }

                View v = Find(R.id.textViewSubErrorText);
                if ( v != null ) {
                    v.setVisibility(View.VISIBLE);
                }

                // A subscription that is both cancelled and expired shows only the status line,
                // with no error text and no fix button.
                if ( lastSubscriptionInfo.isCancelledAndExpired()) {
                    v = Find(R.id.button_fix_subscription);
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }

                    v = Find(R.id.textViewSubErrorText);
                    if (v != null) {
                        v.setVisibility(View.GONE);
                    }
                }
                else {

                    v = Find(R.id.button_fix_subscription);
                    if (v != null) {
                        // The fix button is hidden on the Amazon store and shown otherwise.
                        v.setVisibility(purchaseManager != null && purchaseManager.IsAmazonAppstore() ? View.GONE : View.VISIBLE);
                    }

                    String analyticsId;

                    // Chooses the error text, button label and analytics id in order: cancelled
                    // but still active, then paused (hides the error text and replaces the status
                    // line), then payment trouble.
                    if (lastSubscriptionInfo.isActiveCancelled()) {
                        SetViewText(R.id.textViewSubErrorText, nString.get(65388));
                        str = nString.get(65389);
                        analyticsId = "FixSubscriptionAutorenew";
                    } else if (lastSubscriptionInfo.isPaused()) {
                        v = Find(R.id.textViewSubErrorText);
                        if (v != null) {
                            v.setVisibility(View.GONE);
                        }
                        str = nString.get(65241).replace(":", "");

                        SetViewText(R.id.textSubStatusText, nString.get(65393) + " " + GetDateFormatted(lastSubscriptionInfo.expiration));
                        analyticsId = "FixSubscriptionPaused";
                    } else {
                        SetViewText(R.id.textViewSubErrorText, nString.get(65390));
                        str = nString.get(65391);
                        analyticsId = "FixSubscriptionPayment";
                    }

                    SetViewText(R.id.button_fix_subscription, str);

                    tv = FindText(R.id.button_fix_subscription);
                    if (tv != null) {

                        // The listener captures analyticsId, so each fix button reports the case
                        // that was current when SetupView last ran.
                        tv.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                String actual = analyticsId;
                                OpenManageSubscriptions(actual);
                            }
                        });
                    }
                }

            }
        } else {
            View v = Find(R.id.subscription_details);
            if ( v != null)
                v.setVisibility(View.GONE);
        }

        TextView tv = (TextView) Find(R.id.text_limited_feature);
        TextView tvp2 = (TextView)Find(R.id.text_limited_feature_page2);
        View closeb = Find(R.id.closeButton);

        View home_button = Find(R.id.button_back_to_page_zero);
        View sub_text = Find(R.id.textview_subscribe_explanation_page2);

        // Both limited-feature views and the page-two explanation show only for a non-empty msg,
        // which also marks a contextual invite.
        if ( msg != null && !msg.isEmpty()) {
            if ( tv != null ) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(msg);
            }

            if ( tvp2 != null ) {
                tvp2.setVisibility(View.VISIBLE);
                tvp2.setText(msg);
            }

            if ( sub_text != null )
                sub_text.setVisibility(View.VISIBLE);
        }
        else {
            if ( tv != null )
                tv.setVisibility(View.GONE);

            if ( tvp2 != null )
                tvp2.setVisibility(View.GONE);

            if ( sub_text != null )
                sub_text.setVisibility(View.GONE);
        }

        if ( jumpToTable != 0 ) {
            if ( closeb != null )
                closeb.setVisibility(View.VISIBLE);

            if ( home_button != null )
                home_button.setVisibility(View.GONE);
        }
        else {
            if ( closeb != null)
                closeb.setVisibility(View.GONE);

            if ( home_button != null )
                home_button.setVisibility(View.VISIBLE);
        }

        // The Pro price texts set here are overwritten further down by the direct ProPrice
        // assignment.
        SetPriceText(R.id.button_price_pro, 100, null);
        SetPriceText(R.id.button_price_down_pro, 100, null);

        SetPriceText(R.id.button_price_std, 1, null);
        SetPriceText(R.id.button_price_down_std, 1, null);

        SetPriceText(R.id.button_price_ext, 2, null);
        SetPriceText(R.id.button_price_down_ext, 2, null);

        // With the annual offer on, the suite price fields show an offer label instead of a
        // monthly price, and the suite subscribe button shows the start label.
        if ( AnnualSubscriptionEnabled() ) {
            nString.Text(getView(), R.id.button_price_suite, 58194);
            nString.Text(getView(), R.id.button_price_down_suite, 58194);
        }
        else
        {
            SetPriceText(R.id.button_price_suite, 3, null);
            SetPriceText(R.id.button_price_down_suite, 3, null);
        }

        if ( AnnualSubscriptionEnabled() ) {
            View v = Find(R.id.button_subscribe_suite);
            if ( v != null) {
                ((Button)v).setText(nString.get(65535));
            }
        }
        else
            SetPriceText(R.id.button_subscribe_suite, 3, null);

        SetPriceText(R.id.text_buy_price_switch, 101, "n-Track Pro ");
        SetPriceText(R.id.text_subscribe_start_price2, -1, null);

        SetPriceText(R.id.subscription_tab_standard, 1, "Standard\n");
        SetPriceText(R.id.subscription_tab_extended, 2, "Extended\n");
        SetPriceText(R.id.subscription_tab_suite, 3, "Suite\n");

        // Level-three owners see the owned label, the annual offer shows its label, and everyone
        // else sees the starting price.
        if ( purchaseManager != null && purchaseManager.HasLevelThree() )
            SetViewText(R.id.text_subscribe_start_price, nString.get(65203));
        else if ( AnnualSubscriptionEnabled() )
            nString.Text(getView(), R.id.text_subscribe_start_price, 58194);
        else
            SetPriceText(R.id.text_subscribe_start_price, -1, null);

        TextView buy_price_view = FindText(R.id.button_price_pro);
        if ( buy_price_view != null )
            buy_price_view.setText(nString.get(65204) + "\n" + ProPrice());
        buy_price_view = FindText(R.id.button_price_down_pro);
        if ( buy_price_view != null )
            buy_price_view.setText(nString.get(65204) + "\n" + ProPrice());

        // Owners of any level see their edition in the title; only the highest owned level has its
        // buttons disabled and marked as owned in bold. Lower levels stay enabled, and buying them
        // goes through the warning in DoPurchaseLevel.
        if ( purchaseManager != null && (purchaseManager.HasLevelOne() || purchaseManager.HasLevelTwo() || purchaseManager.HasLevelThree())) {
            {
                SetViewText(R.id.text_buy, "Use current edition");

                String current_edition = "";
                TextView v;

                SetViewText(R.id.text_subscribe, purchaseManager.HasLevelThree() ? "Suite" : "Upgrade");

                current_edition = purchaseManager.HasLevelThree() ? "Suite" : purchaseManager.HasLevelTwo() ? "Extended" : purchaseManager.HasLevelOne() ? "Standard" : "";

                v = FindText(R.id.textview_subscribe_title);
                if (v != null)
                    v.setText("You have the " + current_edition + " edition.");

                if (purchaseManager.HasLevelThree()) {
                    View _v = Find(R.id.button_suite);
                    if (_v != null)
                        _v.setEnabled(false);

                    _v = Find(R.id.button_get_suite_down);
                    if (_v != null)
                        _v.setEnabled(false);

                    v = FindText(R.id.button_price_suite);
                    if (v != null)
                        v.setText(nString.get(65203));

                    v = FindText(R.id.button_price_down_suite);
                    if (v != null)
                        v.setText(nString.get(65203));

                    v = FindText(R.id.button_subscribe_suite);
                    if (v != null) {
                        v.setText(nString.get(65203));
                        v.setEnabled(false);
                    }

                    SetFont(R.id.button_price_suite, true);
                    SetFont(R.id.button_price_down_suite, true);
                } else {
                    if (purchaseManager.HasLevelTwo()) {
                        View _v = Find(R.id.button_extended);
                        if (_v != null)
                            _v.setEnabled(false);

                        _v = Find(R.id.button_get_ex_down);
                        if (_v != null)
                            _v.setEnabled(false);

                        v = FindText(R.id.button_price_ext);
                        if (v != null)
                            v.setText(nString.get(65203));

                        v = FindText(R.id.button_price_down_ext);
                        if (v != null)
                            v.setText(nString.get(65203));

                        SetFont(R.id.button_price_ext, true);
                        SetFont(R.id.button_price_down_ext, true);
                    } else {
                        View _v = Find(R.id.button_std);
                        if (_v != null)
                            _v.setEnabled(false);

                        _v = Find(R.id.button_get_standard_down);
                        if (_v != null)
                            _v.setEnabled(false);

                        v = FindText(R.id.button_price_std);
                        if (v != null)
                            v.setText(nString.get(65203));

                        v = FindText(R.id.button_price_down_std);
                        if (v != null)
                            v.setText(nString.get(65203));

                        SetFont(R.id.button_price_std, true);
                        SetFont(R.id.button_price_down_std, true);
                    }
                }
            }
        }
        else {
            // With no level owned, the default title shows and the manage-subscriptions link is
            // hidden.
            TextView v = FindText(R.id.textview_subscribe_title);
            if (v != null)
                v.setText( nString.get(65197) );

            View mngsubs = Find(R.id.manage_subscriptions);
            if ( mngsubs != null )
                mngsubs.setVisibility(View.GONE);
        }

        // A direct jump to the annual page hides its back button and shows skip instead; otherwise
        // back is shown and skip hidden.
        if ( jumpedDirectlyToAnnual ) {
            View pb = Find(R.id.button_back_to_page_oneannual);
            if (pb != null)
                pb.setVisibility(View.GONE);

            pb = Find(R.id.button_skip);
            if (pb != null)
                pb.setVisibility(View.VISIBLE);
        } else {
            View pb = Find(R.id.button_skip);
            if (pb != null)
                pb.setVisibility(View.GONE);

            pb = Find(R.id.button_back_to_page_oneannual);
            if (pb != null)
                pb.setVisibility(View.VISIBLE);
        }
    }

    static boolean refreshedProFactor = false;

    /**
     * Rebuilds the views with current prices; calls made before the view exists or after it is
     * gone do nothing.
     */
    void refreshPrices() {

        if ( getView() == null )
            return;

        SetupView();
    }

    /**
     * Each getter below returns a fallback without a manager: "N/A" for prices and the discount, 7
     * for the trial days.
     */
    String getAnnualDiscount() {
        PurchaseManagerStudio b = purchaseManager;
        if ( b == null )
            return "N/A";

        return b.getAnnualDiscount();
    }

    String getMonthlySuitePriceFormatted()
    {
        return purchaseManager == null ? "N/A" : purchaseManager.GetSubscriptionPrice(3);
    }
    int getAnnualSuiteFreeTrialDays()
    {
        return purchaseManager == null ? 7 : purchaseManager.GetAnnualFreeTrialDays();
    }

    String getAnnualSuitePricePerMonthFormatted()
    {
        return purchaseManager == null ? "N/A" : purchaseManager.getAnnualSuitePricePerMonthFormatted();
    }

    String getAnnualSuitePriceFormatted()
    {
        return purchaseManager == null ? "N/A" : purchaseManager.getAnnualSuitePriceFormatted();
    }

    /**
     * Needs both group cards attached; it highlights the selected card and its texts, sets the
     * offer description for the selected plan and makes the start button show the annual or the
     * subscribe label. The stored choice changes even when the cards are absent.
     */
    void SwitchAnnualGroup(boolean annualIsSelected)
    {
        currentSelectionIsAnnual = annualIsSelected;

        View v1 = Find(R.id.annualSubscriptionGroup);
        View v2 = Find(R.id.monthlySubscriptionGroup);

        if ( v1 != null && v2 != null) {
            v1.setBackground( getResources().getDrawable(annualIsSelected ? R.drawable.button_splash_selected : R.drawable.button_splash_unselected) );

            TextView tv = FindText(R.id.annualTrialDays);
            if (tv != null)
                tv.setTextColor(getResources().getColor(annualIsSelected ? R.color.splash_text_color_highlight : R.color.splash_text_color));

            tv = FindText(R.id.annualTrialPriceYear);
            if (tv != null)
                tv.setTextColor(getResources().getColor(annualIsSelected ? R.color.splash_text_color_highlight : R.color.splash_text_color));

            v2.setBackground( getResources().getDrawable(annualIsSelected ? R.drawable.button_splash_unselected : R.drawable.button_splash_selected) );

            tv = FindText(R.id.monthlyPeriod);
            if (tv != null)
                tv.setTextColor(getResources().getColor(!annualIsSelected ? R.color.splash_text_color_highlight : R.color.splash_text_color));

            tv = FindText(R.id.monthlyPrice);
            if (tv != null)
                tv.setTextColor(getResources().getColor(annualIsSelected ? R.color.splash_text_color : R.color.splash_text_color_highlight));

            tv = FindText(R.id.textViewOfferDescription);
            if (tv != null) {
                // Both texts are built on every call but only the selected one is shown; a missing
                // price shows as "N/A".
                String sAnnual = nString.get(65531).replace("[num]", Integer.toString(getAnnualSuiteFreeTrialDays())).replace("[pricePerYear]", CheckPrice(getAnnualSuitePriceFormatted()));
                String sMonthly = nString.get(65534).replace("[price]", CheckPrice(getMonthlySuitePriceFormatted()));

                tv.setText( annualIsSelected ? sAnnual : sMonthly);
            }

            View button = Find(R.id.buttonStartNow);
            if ( button != null )
                ((Button)button).setText( nString.get(annualIsSelected ? 65535 : 65187) );
        }
    }
}
