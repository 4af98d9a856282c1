package com.taltabex.tuner;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.taltabex.common.AdsBanner;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.PurchaseManagerBase;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RadialButtonLayout;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.common.utils.RateApp;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.diapason.DiapasonFragment;
import com.taltabex.diapason.InfoActivity;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tuner's main screen. Its pages are the tuning fork (TunerFragment.TUNER_FORK_VIEW) and the
 * tuner's view modes (the other TunerFragment view constants), chosen with the radial menu or the
 * fork's tuner button. It holds the ad banner and sells the ads removal, which is also the
 * tuner's level one: it unlocks the pro views and options.
 */
public class TunerPagerActivity extends nTrackBaseActivity implements TunerProManager, PurchaseManagerBase.PurchaseListener {
	private static final String TAG = "Tuner Pager";
	static final String ADS_REMOVAL_SKU = "tuner.removeads";
	private static final String FORK_TAG = "tuner_page_fork";
	private static final String TUNER_TAG = "tuner_page_tuner";

	/** The instrument view or a wish for the 3D view was the last page chosen. */
	public static boolean isInstrumentView = false;
	public static boolean wants3d = false;

	final TunerPurchaseManager purchaseManager = new TunerPurchaseManager();
	final AdsBanner adsBanner = new AdsBanner();
	private boolean adsCreated = false;
	private boolean adsRemovalPurchased = false;
	private int selectedTab = TunerFragment.TUNER_INSTRUMENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!checkCreateOk())
			return;
		setContentView(R.layout.tuner_pager);
		purchaseManager.StartSetup(this, this);
		RateApp.appLaunched(this, null);
		if (GetFork().isAdded() || GetTuner().isAdded())
			return;
		ShowTab(TunerFragment.TUNER_FORK_VIEW);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adsBanner.Resume();
	}

	@Override
	protected void onPause() {
		adsBanner.Pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adsBanner.Destroy();
		purchaseManager.Dispose();
		super.onDestroy();
	}

	DiapasonFragment GetFork() {
		Fragment f = getFragmentManager().findFragmentByTag(FORK_TAG);
		if (f == null)
			f = fork != null ? fork : (fork = new DiapasonFragment());
		return (DiapasonFragment) f;
	}

	TunerFragment GetTuner() {
		Fragment f = getFragmentManager().findFragmentByTag(TUNER_TAG);
		if (f == null)
			f = tuner != null ? tuner : (tuner = new TunerFragment());
		return (TunerFragment) f;
	}

	private DiapasonFragment fork;
	private TunerFragment tuner;

	/**
	 * Shows the fork, or the tuner in the given view mode. Leaving the fork stops its tone. A mode
	 * picked before the tuner surface exists is applied when it is created.
	 */
	public void ShowTab(int tab) {
		boolean isFork = tab == TunerFragment.TUNER_FORK_VIEW;
		if (!isFork) {
			selectedTab = tab;
			isInstrumentView = tab == TunerFragment.TUNER_INSTRUMENT;
			wants3d = tab == TunerFragment.TUNER_3D_VIEW;
			DiapasonFragment.StopDiapason(GetApplication());
		}
		Fragment page = isFork ? GetFork() : GetTuner();
		if (!page.isAdded()) {
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().replace(R.id.tuner_page, page, isFork ? FORK_TAG : TUNER_TAG).commit();
			fm.executePendingTransactions();
		}
		if (isFork)
			return;
		TunerFragment tunerPage = (TunerFragment) page;
		boolean surfaceReady = tunerPage.nativeView != null && tunerPage.nativeView.created;
		if (wants3d) {
			if (surfaceReady)
				tunerPage.ShowTuner3D(false);
			return;
		}
		tunerPage.Close3D();
		tunerPage.SwitchVisualizationMode(tab, false);
	}

	/** The tuner page last chosen. */
	public int GetSelectedTab() {
		return selectedTab;
	}

	/** Closing the tuner page goes back to the fork. */
	@Override
	public void ToggleEqualizer() {
		ShowTab(TunerFragment.TUNER_FORK_VIEW);
	}

	public void SetupRadialButton(View view, int menuIdToSelect) {
		RadialButtonLayout menu = (RadialButtonLayout) view;
		menu.selectButton(menuIdToSelect);
		menu.UpdatePurchased(this, false);
		menu.setMenuListener(this::OnRadialMenuClick);
	}

	void OnRadialMenuClick(int id) {
		if (id == R.id.stop_spectrum)
			TunerFragment.TunerNativeView.StopSpectrum();
		else if (id == R.id.restart_spectrum)
			TunerFragment.TunerNativeView.RestartSpectrum();
		else if (id == R.id.btn_menu_fork)
			ShowTab(TunerFragment.TUNER_FORK_VIEW);
		else if (id == R.id.btn_menu_spectrum)
			ShowTab(TunerFragment.TUNER_SPECTRUM_VIEW);
		else if (id == R.id.btn_menu_needle)
			ShowTab(TunerFragment.TUNER_NEEDLE_VIEW);
		else if (id == R.id.btn_menu_sonogram)
			ShowTab(TunerFragment.TUNER_SONOGRAM_VIEW);
		else if (id == R.id.btn_menu_3d)
			ShowTab(TunerFragment.TUNER_3D_VIEW);
		else if (id == R.id.btn_menu_instrument)
			ShowTab(TunerFragment.TUNER_INSTRUMENT);
	}

	/** Level one of the tuner is the ads removal (or the pro edition); without it the pro page is offered. */
	@Override
	public boolean HasLevel(int level, boolean inAppPurchaseMode, String reason) {
		if (IsAdsRemovalPurchased() || DiapasonApp.IsPro())
			return true;
		if (inAppPurchaseMode) {
			if (reason != null && !reason.isEmpty())
				QuickAlert.ShortToast(reason);
			ShowGetProPanel();
		}
		return false;
	}

	/** true when the pro features are open; otherwise the pro page is offered. */
	public boolean CheckProFeature() {
		return HasLevelOne(true, "");
	}

	public void ShowGetProPanel() {
		OpenTunerOnboarding(1);
	}

	public void ShowInfoFragment() {
		startActivity(new Intent(this, InfoActivity.class));
	}

	public void ShowInterstitialAd() {
		if (!IsAdsRemovalPurchased() && !DiapasonApp.IsPro())
			adsBanner.ShowInterstitial();
	}

	/** While an interstitial covers the screen the fork's tone and the audio stop. */
	public void CheckPauseAudioForAds(boolean pause) {
		if (pause) {
			DiapasonFragment.StopDiapason(GetApplication());
			AudioDevice.Stop();
		}
		else
			AudioDevice.Start();
	}

	/** The tuner listens through the microphone in every edition. */
	@Override
	public String[] GetWantedPermissions(boolean wantAudio) {
		return super.GetWantedPermissions(true);
	}

	@Override
	public void ShowEffectBox(int trackUid) {
		// the tuner has no effects
	}

	// ---------------------------------------------------------------- TunerProManager

	@Override
	public boolean IsAdsRemovalPurchased() {
		return purchaseManager.IsSubscribedTo(ADS_REMOVAL_SKU);
	}

	/** The banner is made the first time it is shown. */
	@Override
	public void ShowAds(boolean show) {
		ViewGroup banner = (ViewGroup) findViewById(R.id.ads_banner);
		banner.setVisibility(show ? View.VISIBLE : View.GONE);
		if (show && !adsCreated) {
			adsCreated = true;
			adsBanner.Create(this, banner, GetApplication().GetCachePath());
		}
		else
			adsBanner.Show(show);
	}

	@Override
	public void StartPurchaseForAdsRemoval(int purchaseType) {
		purchaseManager.PurchaseInappProduct(this, ADS_REMOVAL_SKU);
	}

	@Override
	public String GetTunerProPurchasePrice(int purchaseType) {
		return purchaseManager.GetPriceForInappPurchase(ADS_REMOVAL_SKU);
	}

	// ---------------------------------------------------------------- PurchaseListener

	@Override
	public void OnBillingSetupFailed(PurchaseManagerBase manager) {
		Log.e(TAG, "The store could not be set up");
	}

	@Override
	public void OnInventoryRefreshed(PurchaseManagerBase manager, boolean isSetupResult, String description, boolean silent) {
		OnPurchaseStateChanged();
	}

	@Override
	public void OnPurchaseFailed(String itemId, String message) {
		QuickAlert.Toast(message == null || message.isEmpty() ? getString(R.string.billing_not_ready) : message);
	}

	@Override
	public void OnPurchaseSuccessNotLogged() {
		OnPurchaseStateChanged();
	}

	@Override
	public void OnItemPurchaseStateChange(String id, boolean purchased) {
		OnPurchaseStateChanged();
	}

	/** After a change of the ads removal: the ads, the locked items and the views follow it. */
	void OnPurchaseStateChanged() {
		boolean purchased = IsAdsRemovalPurchased();
		if (purchased == adsRemovalPurchased)
			return;
		adsRemovalPurchased = purchased;
		ShowAds(!purchased && !DiapasonApp.IsPro());
		DiapasonFragment forkPage = GetFork();
		if (forkPage.isAdded()) {
			forkPage.SetupProVersionDiapasonItems();
			forkPage.RefreshVisualizationOnPurchase();
		}
		TunerFragment tunerPage = GetTuner();
		if (tunerPage.isAdded()) {
			tunerPage.RefreshVisualizationOnPurchase();
			tunerPage.OnPurchaseStateChange(this);
		}
	}

	/** The tuner sells one in-app item, the ads removal; the store's keys are not in this tree. */
	static class TunerPurchaseManager extends PurchaseManagerBase {
		@Override public String GetAppPublicKey() { return ""; }
		@Override public String GetAppPublicKeyDemo() { return ""; }
		@Override protected boolean IsDebug() { return false; }
		@Override protected List<String> GetItemsListForQuery() { return new ArrayList<>(Collections.singletonList(ADS_REMOVAL_SKU)); }
		@Override protected List<String> GetItemsListForQuerySubs() { return new ArrayList<>(); }
		@Override protected String GetBillingNotReadyString(Activity parent) { return parent.getString(R.string.billing_not_ready); }
		@Override protected String GetAlreadyPurchasedString(Activity parent) { return parent.getString(R.string.already_purchased); }
		@Override protected List<String> GetAllOwnedSubscriptionSkus() { return new ArrayList<>(); }
	}
}
