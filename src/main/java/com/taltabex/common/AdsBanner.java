/*
 * Shows an advertising strip inside a host layout: either a Google Mobile Ads banner or an
 * in-house image banner that opens a store page or link when tapped, plus a full-screen
 * interstitial. Create stores the activity, layout and cache directory, loads the banner cache
 * from preferences, then StartCreation either asks the banner server (mode UNKNOWN) or builds the
 * AdMob view, and in both cases starts the in-house path. The server reply sets the mode and fills
 * the current BannerInfo; its images are downloaded in the background, saved as PNG files in the
 * cache directory, and the in-house view is added about five seconds after creation began unless
 * an AdMob impression has set adShowing. The creating and visible flags stop re-entry and make
 * late async results do nothing after Show(false) or Destroy.
 */
package com.taltabex.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.taltabex.studio.R;
import com.taltabex.tuner.TunerPagerActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AdsBanner implements View.OnClickListener
{
	/**
	 * App id used as the last-banner key when preferences hold none.
	 */
	private static final String	DEFAULT_APPID = "com.taltabex.studio";

	/**
	 * Preference keys for the saved banner list and the app id of the last banner shown.
	 */
	private static final String	PREF_BANNERS_CACHE = "preferences_banners_cache";
	private static final String	PREF_LAST_APPID = "preferences_last_banner_appid";

	private final static String TAG = "Ads Banner";

	public enum PlayTarget { STUDIO, STUDIO_PRO }
	public enum Mode { UNKNOWN, ADMOB, IN_HOUSE }

	/**
	 * UNKNOWN makes StartCreation query the server; SetParameter sets IN_HOUSE only for the value
	 * "inhouse", and any other admode value gives ADMOB.
	 */
	public Mode mode = Mode.UNKNOWN;

	/**
	 * Persisted list of known banners; null until LoadPreferences runs, so the cache lookups need
	 * Create to have been called first.
	 */
	private ArrayList<BannerInfo> banners = null;
	/**
	 * Banner being built: SetParameter fills it from the server reply and ImageDownloader writes
	 * its local file paths into it.
	 */
	private BannerInfo current = null;

	private AdView theViewAd = null;
	private View theViewInHouse = null;

	/**
	 * Ends with "/" once set by Create; while null, StartCreation refuses to run.
	 */
	private String cachePath = null;

	Activity activity = null;
	ViewGroup layout = null;

	/**
	 * Start time in milliseconds, used by OnBannersDownloadOver to work out how much of the
	 * in-house delay is left.
	 */
	long timeStartCreation = 0;

	/**
	 * True from StartCreation until a view is added, so Show and StartCreation do not start a
	 * second creation meanwhile.
	 */
	private boolean creating = false;
	private boolean visible = false;

	/**
	 * Set when the AdMob banner records an impression; while true the in-house banner is neither
	 * created nor made visible. SetupBanner and Destroy clear it.
	 */
	boolean adShowing = false;

	public AdsBanner()
	{
		mode = Mode.UNKNOWN;
		current = null;
		banners = null;
		cachePath = null;
		theViewAd = null;
		theViewInHouse = null;
		activity = null;
		layout = null;
		creating = false;
		visible = false;
	}

	/**
	 * Does nothing once an AdMob view exists. The slash is appended so downloaded file names can
	 * be joined directly, e.g. "/data/cache" becomes "/data/cache/".
	 */
	public void Create(Activity activity, ViewGroup layout, String cachePath)
	{
		if (theViewAd != null) {
			return;
		}

		this.activity = activity;
		this.layout = layout;
		this.cachePath = cachePath + "/";

		LoadPreferences();

		StartCreation();
	}

	public void Resume()
	{
		if (theViewAd != null) {
			theViewAd.resume();
		}
	}

	public void Pause()
	{
		if (theViewAd != null) {
			theViewAd.pause();
		}
	}

	/**
	 * After this, activity and layout are null, so pending async callbacks see visible false and
	 * stop, and Create may be called again.
	 */
	public void Destroy()
	{
		if (theViewAd != null) {
			layout.removeView(theViewAd);
			theViewAd.destroy();
		}
		if (theViewInHouse != null) {
			layout.removeView(theViewInHouse);
		}

		adShowing = false;
		visible = false;
		creating = false;
		theViewAd = null;
		theViewInHouse = null;
		activity = null;
		layout = null;
	}

	/**
	 * With no AdMob view, asking to show restarts creation unless one is already running; the
	 * in-house view stays hidden while the AdMob banner is showing.
	 */
	public void Show(boolean visible)
	{
		if (theViewAd != null) {
			theViewAd.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		else if (visible && !creating) {
			StartCreation();
		}
		if (theViewInHouse != null && !adShowing) {
			theViewInHouse.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		this.visible = visible;
	}

	/**
	 * Set the banner mode.
	 */
	public void SetMode(Mode mode)
	{
		this.mode = mode;

		Dbg.i(TAG, "bannermode setmode: " + this.mode.toString());
	}

	public Mode GetMode()
	{
		return mode;
	}

	/**
	 * Only the AdMob view counts; an in-house banner alone leaves this false.
	 */
	public boolean IsValid()
	{
		return theViewAd != null;
	}

	/**
	 * Create the admob view and start loading the interstitial ad.
	 */
	final String AdUnitId = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Builds a standard banner-size AdView spanning the layout width, starts its request and adds
	 * it to the layout. An UnsupportedOperationException is only logged, leaving creating set. The
	 * interstitial load runs only when both guards above pass.
	 */
	private void CreateAdmobView()
	{
		if (theViewAd != null) {
			return;
		}
		if (activity == null) {
			return;
		}

		try {
			AdView adView = new AdView(activity);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(AdUnitId);
			adView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			adView.loadAd(new AdRequest.Builder().build());

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					Log.d(TAG, "onAdLoaded");
				}

				@Override
				public void onAdFailedToLoad(LoadAdError adError) {
					Log.d(TAG, "onAdFailedToLoad: " + (adError != null ? adError.toString() : ""));
				}

				@Override
				public void onAdOpened() {
					// Code to be executed when an ad opens an overlay that covers the screen.
				}

				@Override
				public void onAdClicked() {
					// Code to be executed when the user clicks on an ad.
				}

				@Override
				public void onAdClosed() {
					// Code to be executed when the user is about to return to the app after tapping on an ad.
				}

				// An AdMob impression means the paid banner is on screen, so the in-house one is
				// hidden and kept from appearing later.
				@Override
				public void onAdImpression() {
					Log.d(TAG, "onAdImpression");
					// The AdMob banner is shown: hide the in-house one
					CloseInhouseAd();
				}
			});

			theViewAd = adView;
			AddToLayout(theViewAd);

			creating = false;
		}catch (UnsupportedOperationException ex){
			nTrackLog.i("Admob", "UnsupportedOperationException in CreateAdmobView");
		}
		// & the interstital ad
		LoadInterstitial();
	}

	/**
	 * Start the creation process of the in house banner.
	 */
	private void StartInHouseBannerCreation()
	{
		Log.d(TAG, "StartInHouseBannerCreation");
		// Returns early when a view exists, there is no activity, or current has no portrait URL,
		// as with a fresh BannerInfo made by LoadPreferences before any server reply.
		if (theViewInHouse != null) {
			return;
		}
		if (activity == null) {
			return;
		}
		if (current.portraitUrl == null || current.portraitUrl.length() == 0) {
			return;
		}

		// When an identical entry is cached and both files are on disk, nothing is downloaded and
		// the view is created after a fixed 5000 ms; otherwise the images are fetched first.
		if (IsBannerCached(current) && DoBannerBitmapsExist(current)) {

			new Handler().postDelayed(()->{
				if ( !adShowing )
					CreateInHouseBanner();
			}, 5000);
		}
		else {
			ImageDownloader downloader = new ImageDownloader();
			downloader.execute();
		}
	}

	/**
	 * Create the in house view, from the current selected banner.
	 */
	private void CreateInHouseBanner()
	{
		Log.d(TAG, "CreateInHouseBanner");

		// Decodes the file for the orientation at this moment; a later rotation does not reload
		// the other image.
		if (activity == null) {
			Log.d(TAG, "CreateInHouseBanner activity is null");
			return;
		}
		if (theViewInHouse != null) {
			Log.d(TAG, "CreateInHouseBanner banner already exists");
			return;
		}

		// Load bitmap to image view
		ImageView newView = new ImageView(activity);
		Bitmap bitmap = IsOrientationPortrait() ?
			BitmapFactory.decodeFile(current.portraitPath )
			: BitmapFactory.decodeFile(current.landscapePath);
		newView.setImageBitmap(bitmap);

		// Style properly
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		newView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		newView.setAdjustViewBounds(true);
		newView.setLayoutParams(params);

		// React
		newView.setOnClickListener(this);

		theViewInHouse = newView;
		AddToLayout(theViewInHouse);

		// Recording current in the cache and saving preferences lets the next launch's
		// LoadPreferences find this banner again.
		AddToBannersCache(current);
		creating = false;

		SavePreferences();
	}

	/**
	 * Add the banner to our banners cache.
	 * @param info The banner we want to add.
	 */
	private boolean AddToBannersCache(BannerInfo info)
	{
		// Returns false for null or an exact duplicate. An entry with the same appId is updated in
		// place, deleting each old image file whose path differs, e.g. old portrait "p1.png" and
		// new "p2.png" deletes p1.png. Otherwise a copy is appended.
		if (info == null) {
			return false;
		}
		if (IsBannerCached(info)) {
			return false;
		}

		BannerInfo old = GetFromBannersCache(info.appId);
		if (old != null) {
			// Replace the old entry's files and data with the new banner
			if (old.landscapePath == null || !old.landscapePath.equals(info.landscapePath)) {
				FileUtils.deleteFile(old.landscapePath);
			}
			if (old.portraitPath == null || !old.portraitPath.equals(info.portraitPath)) {
				FileUtils.deleteFile(old.portraitPath);
			}
			old.landscapeUrl = info.landscapeUrl;
			old.portraitUrl = info.portraitUrl;
			old.landscapePath = info.landscapePath;
			old.portraitPath = info.portraitPath;
			old.targetUrl = info.targetUrl;
			old.dpi = info.dpi;
		}
		else {
			return banners.add(new BannerInfo(info));
		}
		return true;
	}

	/**
	 * Create in-house banner available locally.
	 * 1/ Try to load last cached banner / asked one.
	 * 2/ Get default local resource.
	 */
	private void CreateLocalInHouseBanner()
	{
		// Fallback when the server or the download fails: a cached entry for the current appId
		// with both files on disk is shown through CreateInHouseBanner; otherwise the bundled
		// drawable for the orientation is used.
		Log.d(TAG, "CreateLocalInHouseBanner");

		if (activity == null) {
			return;
		}
		if (theViewInHouse != null) {
			return;
		}

		// Find cache entry and load it if we have it
		BannerInfo info = GetFromBannersCache(current.appId);
		if (info != null) {
			if (DoBannerBitmapsExist(info)) {
				current = new BannerInfo(info);
				CreateInHouseBanner();
				return;
			}
		}

		// Create default image
		ImageView newView = new ImageView(activity);

		// The bundled image is neither added to the banner cache nor saved in preferences.
		int resourceId = IsOrientationPortrait() ?
				R.drawable.banner_studio_portrait : R.drawable.banner_studio_landscape;

		// Just use default studio banner
		newView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		newView.setAdjustViewBounds(true);
		newView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		newView.setImageResource(resourceId);
		newView.setOnClickListener(this);
		theViewInHouse = newView;
		creating = false;
		AddToLayout(theViewInHouse);
	}

	/**
	 * To be called once the banners have been downloaded.
	 * - If the association succeed, show the new banner
	 * - If it doesn't, fallback to the best the cache can offer
	 * @param succeeded True if the banner downloaded and associated succeeded.
	 */
	private void OnBannersDownloadOver(boolean succeeded)
	{
		// Ignore action: view creation was stopped
		if (!visible) {
			// Hidden or destroyed while downloading: drop the result but clear creating so a later
			// Show can start again.
			creating = false;
			return;
		}

		Log.d(TAG, "OnBannersDownloadOver: " + (succeeded ? "ok" : "failed"));

		// Remaining wait so the banner appears no sooner than DelayInhouseAdsMs after
		// StartCreation: finishing at 1200 ms posts a 3800 ms delay, finishing at 6000 ms gives
		// -1000 and shows at once.
		long theDelay = DelayInhouseAdsMs - (System.currentTimeMillis() - timeStartCreation);
		if (theDelay > 0) {
			new Handler().postDelayed(() -> DoShowInhouseAdAfter(succeeded), theDelay);
		}
		else {
			DoShowInhouseAdAfter(succeeded);
		}
	}

	final int DelayInhouseAdsMs = 5000;
	void DoShowInhouseAdAfter(boolean succeeded)
	{
		// Checked when the delay ends, since an AdMob impression may have arrived during the wait.
		if ( adShowing)
			return;

		// A successful download uses the fresh files in current; a failure falls back to the cache
		// or the bundled image.
		if (succeeded) {
			CreateInHouseBanner();
		}
		else {
			CreateLocalInHouseBanner();
		}
	}

	/** Helper functions **/
	/**
	 * Try to get portrait and landscape bitmaps locally.
	 */
	private boolean DoBannerBitmapsExist(BannerInfo info)
	{
		// Both orientations must be on disk, as CreateInHouseBanner may pick either.
		return (FileUtils.getFile(info.portraitPath).exists() && FileUtils.getFile(info.landscapePath).exists());
	}

	/**
	 * Load the UI for banners and last done banner.
	 */
	private void LoadPreferences()
	{
		// Nothing saved yet gives null, replaced by an empty list so later lookups can iterate.
		banners = (ArrayList) PrefManager.LoadObject(PREF_BANNERS_CACHE);
		if (banners == null) {
			banners = new ArrayList<>();
		}

		// Restores the last banner by app id; if it is not cached, current holds only that appId.
		String lastBanner = PrefManager.LoadString(PREF_LAST_APPID, DEFAULT_APPID);
		BannerInfo old = GetFromBannersCache(lastBanner);
		if (old == null) {
			Dbg.i(TAG, "no banner info in the banners cache for appid" + lastBanner);
			current = new BannerInfo();
			current.appId = lastBanner;
		}
		else
		{
			current = new BannerInfo(old); // Ensure we get the current one
		}
	}

	/**
	 * Save current banner settings.
	 */
	private void SavePreferences()
	{
		// Stores the whole list plus the current appId, which LoadPreferences reads back on the
		// next Create.
		PrefManager.SaveObject(banners, PREF_BANNERS_CACHE);
		PrefManager.SaveString(PREF_LAST_APPID, current.appId);
	}

	private BannerInfo GetFromBannersCache(String appId)
	{
		// Linear scan returning the first entry with a matching appId; unlike IsBannerCached it
		// needs banners to be non-null.
		for (int i = 0; i < banners.size(); ++i) {
			if (banners.get(i).appId.equals(appId)) {
				return banners.get(i);
			}
		}
		return null;
	}

	private boolean IsBannerCached(BannerInfo info)
	{
		// Compares whole entries with equals, so a changed URL or path for the same appId counts
		// as not cached.
		if (banners == null || banners.isEmpty()) {
			return false;
		}

		for (BannerInfo infoCached : banners) {
			if (infoCached.equals(info)) {
				Dbg.d(TAG, "bannermode banner already cached");
				return true;
			}
		}
		return false;
	}

	private boolean IsOrientationPortrait()
	{
		// Without an activity the landscape images are chosen.
		if (activity == null) {
			return false;
		}
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private void AddToLayout(View theView)
	{
		// After Destroy the layout is null and the view is silently not added.
		if (layout == null) {
			return;
		}
		layout.addView(theView);
	}

	void AskServerWhatToDo()
	{
		// The package name of the activity is sent as the client id; activity must be non-null
		// here.
		GetBannerInfoFromServer task = new GetBannerInfoFromServer(activity.getPackageName());
		task.execute();
	}

	private void SetupBanner(String info)
	{
		// Ignore action: view creation was stopped
		if (!visible) {
			// Runs on the UI thread after the request; if the banner was hidden meanwhile, only
			// creating is cleared.
			creating = false;
			return;
		}

		adShowing = false;

		// "InfoError" is the sentinel GetBannerInfoFromServer returns on any failure or empty
		// reply.
		if (info.equals("InfoError"))
		{
			Log.d(TAG, "infoFromServer is InfoError" );
			CreateLocalInHouseBanner();
		}
		else
		{
			// Each line is one key=value setting, e.g. "admode=inhouse" then "dpi=2" sets IN_HOUSE
			// and a dpi of 2. The in-house path always starts after, so both banners can coexist
			// until an AdMob impression hides the in-house one.
			String[] parameters = info.split("\n");
			for (String param : parameters) {
				SetParameter(param);
			}
			if (Mode.ADMOB == mode) {
				CreateAdmobView();
			}

			StartInHouseBannerCreation();
		}
	}

	/**
	 * Requests the banner settings with platform, client id, screen width, height and dpi category
	 * in the query. Protocol, IO and argument errors, as well as an empty body, all become
	 * "InfoError".
	 */
	@SuppressLint("StaticFieldLeak")
	class GetBannerInfoFromServer extends AsyncTask<String, Void, String> {

		private static final String TAG = "Her";

		String thePackageName;
		public GetBannerInfoFromServer(String packageName) {
			thePackageName = packageName;
		}
		@Override
		protected String doInBackground(String... params) {

			if (activity == null) {
				return "InfoError";
			}

			DefaultHttpClient httpClient = new DefaultHttpClient();

			String androidStringQ = "&clientid=" + thePackageName;
			String widthQ = "&width=" + RenderingUtils.GetScreenWidth();
			String heightQ = "&height=" + RenderingUtils.GetScreenHeight();
			String dpiQ = "&dpi=" + RenderingUtils.GetDpiCategory();
			String uri = BannerServer() + "/iosads.php?platform=android" + androidStringQ + widthQ + heightQ + dpiQ;

			HttpPost httppost = new HttpPost(uri);
			String result;
			try {
				HttpResponse response = httpClient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());
				Dbg.d("Task", result);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				result = "InfoError";
			} catch (IOException e) {
				e.printStackTrace();
				result = "InfoError";
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				result = "InfoError";
			} finally {
				// The connection manager is shut down on success and on every caught failure.
				httpClient.getConnectionManager().shutdown();
			}
			return !result.isEmpty() ? result : "InfoError";
		}

		@Override
		protected void onPostExecute(String result) {
			// Set up the banner from the server answer, in the UI thread
			SetupBanner(result);
		}
	}

	/** The banner server: the system property "banners.server" when it is set, else the product's. */
	static String BannerServer()
	{
		// The "banners.server" system property, when set, overrides the built-in address.
		return System.getProperty("banners.server", "http://banners.example");
	}

	private void SetParameter(String parameter)
	{
		// Splits only at the first "=", so values may contain one: "targeturl=a=b" gives key
		// "targeturl" and value "a=b". A line without "=" is logged and skipped.
		String array[] = parameter.split("=",2);
		if (array.length != 2) {
			Dbg.e(TAG, "AdsBanner: malformed parameter string");
			return;
		}

		if (array[0].equals("admode")) {
			SetMode(array[1].equals("inhouse") ? Mode.IN_HOUSE : Mode.ADMOB);
		}
		else if (array[0].equals("adurlportrait")) {
			current.portraitUrl = array[1];
		}
		else if (array[0].equals("adurllandscape")) {
			current.landscapeUrl = array[1];
		}
		else if (array[0].equals("targeturl")) {
			current.targetUrl = array[1];
		}
		else if (array[0].equals("playstoreid")) {
			// The app id chosen here becomes the cache key and the store page opened on tap.
			current.appId = array[1];
		}
		else if (array[0].equals("dpi")) {
			current.dpi = Integer.parseInt(array[1]);
		}
		else {
			Dbg.e(TAG, "Ads banner: unsupported parameter");
		}
		Dbg.msg(array[0] + " | " + array[1]);
	}

	private void StartCreation()
	{
		// Needs Create to have set activity, layout and cachePath.
		if (activity == null || layout == null || cachePath == null) {
			Dbg.e(TAG, "Ads banner error: can't start creation");
			return;
		}
		if (creating) {
			return;
		}

		creating = true;
		// Setting visible here lets the async callbacks continue even when Show was never called.
		visible = true;

		timeStartCreation = System.currentTimeMillis();

		// With UNKNOWN the server reply picks the mode later; the in-house start below runs at
		// once with whatever current already holds from the cache.
		if (Mode.UNKNOWN == mode) {
			AskServerWhatToDo();
		}
		else if (Mode.ADMOB == mode) {
			CreateAdmobView();
		}
		StartInHouseBannerCreation();
	}

	void CloseInhouseAd()
	{
		// The flag also stops any delayed in-house creation still pending.
		adShowing = true;

		// Let's quickly close the inhouse one
		if ( null != theViewInHouse )
			theViewInHouse.setVisibility(View.GONE);
	}

	/**
	 * AsyncTask downloading the portrait and landscape banner images
	 * and saving them into the cache directory.
	 */
	@SuppressLint("StaticFieldLeak")
	private class ImageDownloader extends AsyncTask<Void, Integer, Boolean>
	{
		/**
		 * Downloads portrait then landscape at current.dpi, saving each as PNG named after the
		 * last URL segment, e.g. a URL ending "/banners/p1.png" gives cachePath + "p1.png". The
		 * first failure returns false, and the paths are written into current as it goes.
		 */
		@Override
		protected Boolean doInBackground(Void... voids)
		{
			Log.d(TAG, "ImageDownloader downloading url: " + current.portraitUrl);
			Bitmap thePortrait = FileUtils.getBitmapFromURL(current.portraitUrl, current.dpi);
			if (thePortrait == null) {
				return false;
			}
			String tokens[] = current.portraitUrl.split("/");
			current.portraitPath = cachePath + tokens[tokens.length-1];
			if (!FileUtils.SaveBitmapAsPng(thePortrait, current.portraitPath)) {
				return false;
			}

			Bitmap theLandscape = FileUtils.getBitmapFromURL(current.landscapeUrl, current.dpi);
			if (theLandscape == null) {
				return false;
			}
			tokens = current.landscapeUrl.split("/");
			current.landscapePath = cachePath + tokens[tokens.length-1];
			return FileUtils.SaveBitmapAsPng(theLandscape, current.landscapePath);
		}

		@Override
		protected void onPostExecute(Boolean succeeded) {
			// Runs on the UI thread, handing the result to the delayed display logic.
			OnBannersDownloadOver(succeeded);
		}
	}

	@Override
	public void onClick(View view)
	{
		// The store page for appId takes precedence: the market scheme first, then the web store
		// page when no app handles it. The target URL is used only when appId is null or empty,
		// e.g. after a server line "playstoreid=".
		if (activity == null) {
			return;
		}

		/**
		 * Open play store.
		 */
		if (current.appId != null && !current.appId.isEmpty()) {

			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + current.appId)));
			} catch (ActivityNotFoundException anfe) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" + current.appId)));
			}
		}
		/**
		 * Open target URL
		 */
		else if (current.targetUrl != null && !current.targetUrl.isEmpty()) {

			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(current.targetUrl)));
		}
		else {
			Dbg.e(TAG, "No app id / target url for the banner. Doing nothing.");
		}
	}

	public void ShowInterstitial()
	{
		// Shows only once loaded; until then nothing is queued and only a log line is written.
		if (mInterstitialAd != null) {
			mInterstitialAd.show(activity);
		} else {
			Log.d("TAG", "The interstitial ad wasn't ready yet.");
		}
	}

	void LoadInterstitial()
	{
		AdRequest adRequest = new AdRequest.Builder().build();
		// Uses the same ad unit id as the banner. Both full-screen callbacks cast activity to
		// TunerPagerActivity, so the host activity must be one.
		InterstitialAd.load(activity, AdUnitId, adRequest,
			new InterstitialAdLoadCallback() {
				@Override
				public void onAdLoaded(InterstitialAd interstitialAd) {
					// The mInterstitialAd reference will be null until
					// an ad is loaded.
					mInterstitialAd = interstitialAd;
					mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override
						public void onAdClicked() {
							// Called when a click is recorded for an ad.
							Log.d(TAG, "Ad was clicked.");
						}

						@Override
						public void onAdDismissedFullScreenContent() {
							// Called when ad is dismissed.
							// Set the ad reference to null so you don't show the ad a second time.
							Log.d(TAG, "Ad dismissed fullscreen content.");
							// Clearing then reloading gets a new interstitial ready, and the host
							// is told it may resume audio.
							mInterstitialAd = null;
							LoadInterstitial();

							TunerPagerActivity tunerPagerActivity = (TunerPagerActivity) activity;
							tunerPagerActivity.CheckPauseAudioForAds( false );
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							// Called when ad fails to show.
							Log.e(TAG, "Ad failed to show fullscreen content.");
							// No reload happens on this path, so no interstitial is available
							// until LoadInterstitial runs again from CreateAdmobView.
							mInterstitialAd = null;
						}

						@Override
						public void onAdImpression() {
							// Called when an impression is recorded for an ad.
							Log.d(TAG, "Ad recorded an impression.");
						}

						@Override
						public void onAdShowedFullScreenContent() {
							// Called when ad is shown.
							Log.d(TAG, "Ad showed fullscreen content.");
							TunerPagerActivity tunerPagerActivity = (TunerPagerActivity) activity;
							tunerPagerActivity.CheckPauseAudioForAds( true );
						}
					});
					Log.i(TAG, "onAdLoaded");
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					// Code to be executed when the interstitial ad fails to load.
					Log.d(TAG, loadAdError.toString());
					mInterstitialAd = null;
				}
			});
	}

	/**
	 * Null until a load succeeds, and again after dismissal or a failed load or show.
	 */
	private InterstitialAd mInterstitialAd;
}
