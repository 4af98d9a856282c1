/*
 * Decides when to ask the user to rate the app and runs a two-page prompt. appLaunched counts
 * launches in shared preferences and resets the counters when the version code changes. Once
 * enough launches and days have passed, it calls showRateDialog, unless the user has already rated
 * or opted out. The dialog first asks whether the user likes the app (rateStep 0). A yes moves it
 * to rateStep 1, and UpdateButtons relabels the same views to offer rate, remind later or never.
 * The static dialog and rateStep fields are shared across these methods.
 */
package com.taltabex.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.PrefManager;
import com.taltabex.common.nString;
import com.taltabex.studio.BetaUtils;
import com.taltabex.studio.R;

public class RateApp {
	/**
	 * Set by showRateDialog, cleared by its dismiss listener, and used by dismiss().
	 */
	static Dialog dialog = null;

	/**
	 * Thresholds read by appLaunched. testMode skips all counting and shows the dialog on every
	 * launch that has not already been opted out.
	 */
	static class Configuration {
		public static boolean testMode = false;
		static int launchesUntilPrompt = 10;
		static int appirator_days_until_prompt = 10;
		static int appirator_untimed_events_until_prompt = 0;
		static int appirator_timed_events_until_prompt = 0;
		static int appirator_days_before_reminding = 3;
	}

	/**
	 * 0 means the like/dislike page and 1 the rate/remind/never page; UpdateButtons and the click
	 * handlers branch on it.
	 */
	static int rateStep = 0;
	static final String PREF_LAUNCH_COUNT = "apprate_launch_count";
	static final String PREF_DATE_FIRST_LAUNCHED = "apprate_firstlaunched";
	static final String PREF_DATE_REMINDER_PRESSED = "apprate_reminder_pressed";
	static final String PREF_APP_VERSION_CODE = "apprate_versioncode";
	static final String PREF_DONT_SHOW = "apprate_reminder_dontshow";
	static final String PREF_EVENT_COUNT = "apprate_eventcount";
	static final String PREF_RATE_CLICKED = "apprate_rate_clicked";

	/**
	 * Relabels the dialog for the current rateStep and sends a screen view named RateApp0 or
	 * RateApp1. On page 0 the cancel row is hidden and the second button shows a thumbs-down
	 * symbol. On page 1 the cancel row appears and that button has no symbol. It must run after
	 * setContentView, because it looks the views up in the dialog.
	 */
	static void UpdateButtons(Activity ctx, Dialog dialog)
	{
		if (dialog == null)
			return;

		AnalyticsTracker.SendScreenView("RateApp" + Integer.toString(rateStep));

		String appName = GetAppName(ctx);

		{
			TextView title = (TextView) dialog.findViewById(R.id.apprate_message);
			title.setText(String.format(nString.get(rateStep == 0 ? 65295: 65298), appName));
			title.setTypeface(Font.Montserrat(ctx), Typeface.NORMAL);
		}

		SetupButton(ctx, dialog, R.id.apprate_rate_text, R.id.apprate_rate_symbol,
			String.format(rateStep == 0 ? nString.get(65296) : ctx.getString(R.string.apprate_button_rate_string), appName),
			R.string.fa_thumbs_up, ctx.getResources().getColor(R.color.col_rate_box_button_text));

		SetupButton(ctx, dialog, R.id.apprate_rateLater_text, R.id.apprate_rateLater_symbol,
			nString.get(rateStep == 0 ? 65297 : 58091),
			rateStep == 0 ? R.string.fa_thumbs_down : 0, ctx.getResources().getColor(R.color.col_rate_box_button_text));

		dialog.findViewById(R.id.apprate_cancel).setVisibility(rateStep == 0 ? View.GONE : View.VISIBLE);

		{
			TextView title = (TextView) dialog.findViewById(R.id.apprate_cancelText);
			title.setText(ctx.getString(R.string.apprate_button_rate_cancel));
			title.setTypeface(Font.Montserrat(ctx), Typeface.NORMAL);
		}
	}

	static String GetAppName(Activity ctx) {
		ApplicationInfo applicationInfo = ctx.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		// Uses the label resource when the manifest gives one (labelRes non-zero), otherwise the
		// plain label text.
		String appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : ctx.getString(stringId);
		return appName;
	}

	public static void appLaunched(Activity mContext, rateAppDelegate theRateAppDelegate) {
		final boolean isTestMode = Configuration.testMode;

		SharedPreferences prefs = PrefManager.GetCommonPreferences();
		if (prefs == null)
			return;

		// After the user has rated, disliked or chosen never, nothing is counted or shown again.
		if (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false))
			return;

		SharedPreferences.Editor editor = prefs.edit();

		// If test mode is on...
		if (isTestMode) {
			showRateDialog(mContext, theRateAppDelegate);
			return; // Return here. Do not save any data.

		}

		long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
		long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);    // Get date of first launch
		long date_reminderPressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);    // Get date the reminder was pressed
		long event_count = prefs.getLong(PREF_EVENT_COUNT, 0);
		int appVersionCode = 0;
		// If the package lookup throws, the version check is skipped and counting continues
		// unchanged.
		try {
			// Get the app's version code
			appVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;

			// Get saved version code
			int savedVersionCode = prefs.getInt(PREF_APP_VERSION_CODE, 0);
			// Check whether this is a new version or not.
			if (savedVersionCode != appVersionCode) {
				// A new version code clears the event count and restarts the launch count, while
				// the first-launch date is kept. Each update therefore needs another
				// launchesUntilPrompt launches before a prompt.
				editor.putLong(PREF_EVENT_COUNT, event_count = 0);
				launch_count = 0;
				editor.putInt(PREF_APP_VERSION_CODE, appVersionCode);
			}

		} catch (Exception e) {

		}

		// With the defaults, the 10th launch since install or update is the first one that can
		// prompt.
		launch_count++;
		editor.putLong(PREF_LAUNCH_COUNT, launch_count);

		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= Configuration.launchesUntilPrompt) {
			// 10 * 24 * 60 * 60 is 864,000 as an int; the 1000L factor makes the product long
			// before it is added. With the defaults, this means at least 10 days since the first
			// launch.
			boolean nDaysPassed = (System.currentTimeMillis() >= date_firstLaunch + Configuration.appirator_days_until_prompt * 24 * 60 * 60 * 1000L);
			// With the default thresholds of 0, nEventsPassed is always false and timeEventsPassed
			// always true, so the day rule alone decides.
			boolean nEventsPassed = Configuration.appirator_untimed_events_until_prompt > 0 && event_count >= Configuration.appirator_untimed_events_until_prompt;
			boolean timeEventsPassed = Configuration.appirator_timed_events_until_prompt == 0 || event_count >= Configuration.appirator_timed_events_until_prompt;
			if (nDaysPassed || nEventsPassed) {
				if (timeEventsPassed) {
					// After a remind-later press, the wait is counted from that press. With the
					// default of 3 days, a press on day 12 allows the dialog again at the first
					// launch from day 15 on.
					if (date_reminderPressed != 0) {
						// Check wait until days to show a reminder again.
						long neededTime = date_reminderPressed + (Configuration.appirator_days_before_reminding * 24 * 60 * 60 * 1000L);
						if (System.currentTimeMillis() >= neededTime) {
							showRateDialog(mContext, theRateAppDelegate);
						}
					} else {
						showRateDialog(mContext, theRateAppDelegate);
					}
				}
			}
		}

		// The editor is applied on every path outside test mode, so the new launch count is saved
		// even when the dialog opens.
		editor.apply();
	}

	public static void dismiss()
	{
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Asks the Google Play in-app review API for a ReviewInfo and, only if that succeeds, starts
	 * the review flow. A failed request does nothing further.
	 */
	static void LaunchPlayStoreRate(Activity ctx, rateAppDelegate theRateAppDelegate)
	{
		ReviewManager manager = ReviewManagerFactory.create(ctx);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			// We can get the ReviewInfo object
			if (task.isSuccessful()) {
				ReviewInfo reviewInfo = task.getResult();
				Task<Void> flow = manager.launchReviewFlow(ctx, reviewInfo);
				flow.addOnCompleteListener(flowTask -> {
					// The flow has finished.
					Log.d("Review", "Review flow finised");
				});
			}
		});
	}

	/**
	 * A symbol_id of 0 hides the symbol view. Any other value shows it in the icon font without
	 * changing its text.
	 */
	static void SetupButton(Activity ctx, Dialog dialog, int button_text, int button_symbol, String text, int symbol_id, int color)
	{
		TextView symbol = (TextView) dialog.findViewById(button_symbol);
		symbol.setVisibility(symbol_id != 0 ? View.VISIBLE : View.GONE);
		if (symbol_id != 0) {
			symbol.setTypeface(Font.Awesome(ctx));
		}

		TextView text_button = (TextView) dialog.findViewById(button_text);
		text_button.setText(text);
		text_button.setTypeface(Font.Montserrat(ctx), Typeface.NORMAL);
	}

	/**
	 * Returns without showing anything when the activity is null or finishing. Each call builds a
	 * new dialog and stores it in the static field.
	 */
	protected static void showRateDialog(final Activity mContext, final rateAppDelegate theRateAppDelegate) {
		if (mContext == null)
			return;

		if (mContext.isFinishing())
			return;

		String appName = GetAppName(mContext);
		dialog = new Dialog(mContext);
		// every prompt starts on the like/dislike page
		rateStep = 0;
		final View view = LayoutInflater.from(mContext).inflate(R.layout.rate_dialog, null);

		String title = String.format(mContext.getString(R.string.apprate_rate_title), appName);
		dialog.setTitle(title);

		// One editor is shared by all three click handlers, and each handler applies its own
		// change.
		final SharedPreferences.Editor editor = PrefManager.GetCommonPreferences().edit();

		view.findViewById(R.id.apprate_rate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On page 1 this button rates: it starts the review flow, records
				// PREF_RATE_CLICKED so appLaunched stops prompting, and closes the dialog. On page
				// 0 it is the like answer and only advances to page 1.
				if (rateStep == 1) {
					if (mContext == null)
						return;

					LaunchPlayStoreRate(mContext, theRateAppDelegate);

					if (editor != null) {
						editor.putBoolean(PREF_RATE_CLICKED, true);
						editor.apply();
					}

					if (dialog != null) {
						dialog.dismiss();
					}

					AnalyticsTracker.SendEvent("Rated", "RateAppButton");
				} else {
					rateStep = 1;
					AnalyticsTracker.SendEvent("ILike_goto_page_2", "RateAppButton");
					UpdateButtons(mContext, dialog);
				}
			}
		});

		view.findViewById(R.id.apprate_rateLater).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On page 1 this is remind later: storing the press time makes appLaunched wait
				// appirator_days_before_reminding days. On page 0 it is the dislike answer, which
				// opens an issue report and sets PREF_DONT_SHOW so the prompt never returns.
				if (rateStep == 1) {
					if (editor != null) {
						editor.putLong(PREF_DATE_REMINDER_PRESSED, System.currentTimeMillis());
						editor.apply();
					}

					if (dialog != null) {
						dialog.dismiss();
					}

					AnalyticsTracker.SendEvent("Remind_me_later", "RateAppButton");
				} else {
					AnalyticsTracker.SendEvent("I_dont_like", "RateAppButton");
					BetaUtils.ReportIssue(mContext, "User comments dont like", "", true);

					editor.putBoolean(PREF_DONT_SHOW, true);
					if (dialog != null) {
						dialog.dismiss();
					}
					editor.apply();
				}
			}
		});

		// Cancel is visible only on page 1 and turns prompting off for good.
		view.findViewById(R.id.apprate_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean(PREF_DONT_SHOW, true);
					editor.apply();
				}

				AnalyticsTracker.SendEvent("CancelNeverAgain", "RateAppButton");
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		dialog.setContentView(view);
		// Runs after setContentView so that UpdateButtons finds the inflated views inside the
		// dialog.
		UpdateButtons(mContext, dialog);
		dialog.show();
		// Clearing the static field here lets dismiss() skip a dialog that is already closed.
		dialog.setOnDismissListener(di -> {
			dialog = null;
		});
	}

	public interface rateAppDelegate {
		public void onShowingRatePage();
	}
}
