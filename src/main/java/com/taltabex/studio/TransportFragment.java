/*
 * Hosts the transport bar as a BottomPanelView whose content comes from a native child window, and
 * routes play, record and menu actions to the static Transport calls and to the hosting
 * nTrackBaseActivity. A native peer is created in onCreate and released in onDestroy, and its
 * handle is kept in transportNativePtr. Recording passes through a chain. OnRecClicked may first
 * resync devices on a worker thread, StartRecording requests permissions, and DoStartRecording
 * checks audio focus, latency, free disk space and the USB time limit before the headphones prompt
 * and Transport.StartRecord. The USB budget lives in static fields, so it is shared by every
 * instance of this fragment.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.LatencyCompensation;
import com.taltabex.common.PerformActionOnThread;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nString;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.common.utils.Font;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.songtree.CustomTypefaceSpan;

public class TransportFragment extends Fragment implements View.OnClickListener, MetronomeFragment.MetronomeListener, BottomPanelView.ParentFragment {

	private static final String TAG = "Transport";

	/**
	 * Appends the text to the Crashlytics log that is attached to crash reports. The record and
	 * stop paths use it to note which branch was taken.
	 */
	void CrashlyticsLog(String text) {
		FirebaseCrashlytics.getInstance().log(text);
	}

	/**
	 * Both menus are created lazily by ShowToolModeMenu and ShowActionMenu. onDestroyView clears
	 * them, so they are rebuilt against the next view.
	 */
	private ToolModeSelector toolModeSelector = null;
	private ActionMenu actionMenu = null;
	private View fragmentView = null;
	TextView displayedTimeView; // shows the displayed time

	@Override
	public void onDestroyView() {
		// Stops the metronome callbacks and drops every reference into the view hierarchy. An open
		// low-memory alert is dismissed so it does not outlive the view.
		MetronomeFragment.RemoveMetronomeListener(this);
		toolModeSelector = null;
		actionMenu = null;
		this.fragmentView = null;
		if (lowMemoryAlert != null && lowMemoryAlert.isShowing()) {
			lowMemoryAlert.dismiss();
			lowMemoryAlert = null;
		}
		super.onDestroyView();
	}

	/**
	 * Returns null before onCreateView and after onDestroyView, so callers must handle a null
	 * view.
	 */
	private View FindView(int id) {
		if (fragmentView == null)
			return null;
		return fragmentView.findViewById(id);
	}

	/**
	 * Handle of the native peer returned by NativeCreate. It is zero before onCreate and after
	 * onDestroy.
	 */
	private long transportNativePtr = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		transportNativePtr = NativeCreate();
	}

	@Override
	public void onDestroy() {
		// The native peer is released before the handle is zeroed. CancelDelayedStop then
		// subtracts the time already used from the shared USB budget.
		NativeDestroy(transportNativePtr);
		transportNativePtr = 0;

		CancelDelayedStop();

		super.onDestroy();
	}

	private native long NativeCreate();

	private native void NativeDestroy(long native_Id);

	native void DoUpdateButtonsForViews(int activeView, boolean disableImGui);

	native long CreateNativeChildWindow();

	private native void OnMainMenuOpen(int x, int y, int width, int height);

	public native void NativeUpdateDisplayedTime(long samples);


	private boolean firstMetronomeClick = true;

	/**
	 * Reads the checked state, which is stored as a Boolean tag on the button. A button with no
	 * tag counts as unchecked.
	 */
	boolean IsButtonChecked(int id) {
		ImageButton button = (ImageButton) FindView(id);

		Boolean b = (Boolean) button.getTag();
		if (b == null) {
			Log.d(TAG, "Checked tag is null");
			return false;
		}
		return b;
	}

	private void ShowActionMenu() {
		if (actionMenu == null) {
			actionMenu = new ActionMenu(this, fragmentView);
		}
		actionMenu.Show();

		// The tutorial rectangle is read in a posted runnable so that it runs after the menu has
		// been shown. The null check covers onDestroyView clearing the menu before the post runs.
		View view = getView();
		view.post(new Runnable() {
			@Override
			public void run() {
				if (TransportFragment.this.actionMenu == null)
					return;
				int[] r = TransportFragment.this.actionMenu.GetNewSongRectForTutorial();
				// r holds x, y, width and height, in the order OnMainMenuOpen takes them.
				OnMainMenuOpen(r[0], r[1], r[2], r[3]);
			}
		});
	}

	public void ClosePanel() {

	}

	private void OnMetronomeButtonClicked() {
		GetStudioActivity().ShowMetronomeDialog();
	}

	private void OnMetronomeButtonLongClick() {
		GetStudioActivity().ShowMetronomeDialog();
	}

	private void InitCheckButtons() {
	}

	private void ShowToolModeMenu(int x, int y) {
		if (toolModeSelector == null) {
			toolModeSelector = new ToolModeSelector(getActivity(), fragmentView);
		}
		toolModeSelector.Show(true, x, y);
	}

	private void ShowButtonsAccordingToScreenSize() {
		RenderingUtils.IsScreenLarge();
	}

	void SetButtonColorFilter(ImageButton button, boolean buttonOn) {
		if (button == null)
			return;
		// A pressed button is tinted with a nearly opaque dark gray (alpha 220 of 255). SRC_IN
		// keeps the icon's shape but replaces its colors.
		int buttonPressedColorFilter = Color.argb(220, 10, 10, 10);

		if (buttonOn) {
			button.setColorFilter(buttonPressedColorFilter, PorterDuff.Mode.SRC_IN);
		} else {
			button.clearColorFilter();
		}
	}

	public void SetMetronome(boolean isActive) {
		Transport.SetMetronome(isActive);
	}

	public void SetCountin(boolean isActive) {
		Transport.SetCountin(isActive);
	}

	private boolean secondMetronomeClick = false;

	@Override
	public void OnMetronomeStateChanged(boolean enabled) {
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Converts the active fragment into the view index that native code expects. The native flag
	 * is the inverse of enabled.
	 */
	public void UpdateButtonsForViews(Fragment activeFragment, boolean enabled) {
		int focusedView = -1;

		if (BottomPanelFragment.class.isInstance(activeFragment)) {
			int which = ((BottomPanelFragment) activeFragment).whichWindow;

			// whichWindow 0 gives 1, 2 gives 0, and any other value gives -1. A fragment that is
			// not a BottomPanelFragment also stays at -1.
			focusedView = which == 0 ? 1 : which == 2 ? 0 : -1;
		}
		DoUpdateButtonsForViews(focusedView, !enabled);
	}

	/**
	 * Returns the button's screen rectangle as x, y, width and height. b must be a valid
	 * TransportButton ordinal. If the view is not found, the array stays all zeros.
	 */
	public int[] GetButtonScreenRect(int b) {
		int[] rect = new int[4];
		TransportButton but = TransportButton.values()[b];
		int id;
		switch (but) {
			case TransportButtonLoop:
				id = R.id.loop_button;
				break;
			case TransportButtonRewind:
				id = R.id.rewind_button;
				break;
			case TransportButtonRec:
				id = R.id.rec_button;
				break;
			case TransportButtonPlay:
				id = R.id.play_button;
				break;
			case TransportButtonStop:
				id = R.id.play_button;
				break;
			default:
				id = -1;
		}
		View button = FindView(id);
		if (button != null) {
			int[] pos = new int[2];
			// Fills pos with the top-left corner in screen coordinates, not coordinates relative
			// to the fragment.
			button.getLocationOnScreen(pos);
			rect[0] = pos[0];
			rect[1] = pos[1];
			rect[2] = button.getWidth();
			rect[3] = button.getHeight();
		}
		return rect;
	}

	/**
	 * Any nonzero action opens the main menu. Zero dismisses the menu that is already created.
	 */
	public void OpenCloseMainMenu(int action) {
		if (action != 0) {
			ShowActionMenu();
		} else {
			this.actionMenu.Dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The panel's native child window is supplied on demand through CreateNativeChildWindow.
		fragmentView = new BottomPanelView(getActivity(), 997, this, 0);
		((BottomPanelView) fragmentView).creator = this::CreateNativeChildWindow;

		// Full parent width and a fixed height of 50 dp, converted to pixels.
		fragmentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RenderingUtils.DipToPix(50)));

		return fragmentView;
	}

	/**
	 * GetButtonScreenRect indexes values() with the number it receives, so reordering these
	 * constants changes which button each number means.
	 */
	enum TransportButton {
		TransportButtonRec, TransportButtonPlay, TransportButtonStop, TransportButtonRewind, TransportButtonLoop
	}


	public void AskToAddAudioTrack() {
		GetStudioActivity().AskToAddAudioTrack();
	}

	public void AskToAddMIDITrack() {
		GetStudioActivity().AskToAddMIDITrack(0);
	}

	public void AskToAddStepSequencerTrack() {
		GetStudioActivity().AskToAddStepSequencerTrack(false);
	}

	public void SetDisplayedTime(String timeStr, boolean isMusicalTime) {
		if (isMusicalTime) {

			// For musical time, the string starts with an icon glyph. The two spans cover only
			// index 0 to 1, that glyph, drawing it in the Awesome typeface at 80% size ahead of
			// the space and the time.
			SpannableStringBuilder s = new SpannableStringBuilder(getString(R.string.fa_arrows_h) + " " + timeStr);
			int length = 1;
			s.setSpan(new CustomTypefaceSpan("", Font.Awesome(getActivity())), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			s.setSpan(new RelativeSizeSpan(0.8f), 0, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			if (displayedTimeView == null) {
				return;
			}
			displayedTimeView.setText(s);
		} else {
			if (displayedTimeView == null) {
				return;
			}
			displayedTimeView.setText(timeStr);
		}

	}

	public void ShowMenuAtCenterToast(boolean atCenter) {
		// The toast is skipped when the fragment is not attached to an activity.
		String message = atCenter ? "Show menu in the center\n(long-touch to reset)" : "Toolbar's menus back to default position";
		if (getActivity() != null) {
			QuickAlert.ShortToast(message);
		}
	}

	public static final String REDO_LONGPRESS_MSG_SHOWED = "ntrack_showed_redo_longpress";
	/**
	 * USB recording budget for users without level two. It starts at 31000 ms, and each cancelled
	 * auto-stop subtracts the time that ran. Being static, it lasts across fragment instances for
	 * the life of the process.
	 */
	private static long recStartTime;
	/**
	 * At or below this many milliseconds the budget counts as spent, and a scheduled stop is never
	 * set shorter than this.
	 */
	private static final long LOW_TIME_THRESHOLD = 1000l;
	private static long remainingRecordTime = 31000l;
	private static final long DEMO_MAX_REC_TIME_MS = 31000l;
	RecStopDelayed recStop = null;
	Handler usbStopHandler = null;

	/**
	 * Runs when the budget runs out. It stops playback at once, offers the subscription and zeroes
	 * the budget so UsbRecTimeOver blocks further recording. Clearing both fields lets a later
	 * call schedule a new stop.
	 */
	private class RecStopDelayed implements Runnable {
		@Override
		public void run() {
			Log.d(TAG, "     AUTOSTOP - stopping playback!!!");

			Transport.StopPlaybackImmediately();
			ShowUsbLimitationMessage();
			remainingRecordTime = 0;
			usbStopHandler = null;
			recStop = null;
		}
	}

	/**
	 * Schedules an automatic stop when recording through USB audio without level two.
	 *
	 * @return always false
	 */
	boolean LimitUsbRecording() {
		if (!AudioDevice.IsUsbDeviceActive()) {
			return false;
		}
		if (GetStudioActivity().HasLevelTwo(false, null)) {
			return false;
		}
		// Only one auto-stop can be pending. A repeat call while one is scheduled changes nothing.
		if (usbStopHandler == null && recStop == null) {
			Log.d(TAG, " AUTOSTOP - actually scheduling auto-stop...");

			recStop = new RecStopDelayed();
			// new Handler() binds to the calling thread's looper, so this must run on a thread
			// with a looper, and the stop later runs on that thread.
			usbStopHandler = new Handler();
			recStartTime = System.currentTimeMillis();
			// For example, with 400 ms left the stop is still scheduled 1000 ms out.
			remainingRecordTime = Math.max(remainingRecordTime, LOW_TIME_THRESHOLD);
			usbStopHandler.postDelayed(recStop, remainingRecordTime);
			return false;
		}
		return false;
	}

	/**
	 * Cancels a scheduled automatic stop and keeps the remaining recording time.
	 */
	void CancelDelayedStop() {
		// Both the handler and the runnable must exist for a stop to be pending. Otherwise the
		// budget is left unchanged.
		if (usbStopHandler == null) {
			return;
		}
		if (recStop == null) {
			return;
		}
		// Example: with a 31000 ms budget cancelled 12000 ms after scheduling, 19000 ms remain for
		// the next recording.
		long now = System.currentTimeMillis();
		long elapsed = now - recStartTime;
		remainingRecordTime -= elapsed;

		Log.d(TAG, "AUTOSTOP - canceld delayed stop. remaining time: " + remainingRecordTime);
		usbStopHandler.removeCallbacks(recStop);
		usbStopHandler = null;
		recStop = null;
	}

	private void ShowUsbLimitationMessage() {
		GetStudioActivity().ShowSubscriptionInvite(2, "USB recording time is limited.");
	}

	private nTrackBaseActivity GetStudioActivity() {
		return (nTrackBaseActivity) getActivity();
	}

	/**
	 * True only on USB audio without level two when 1000 ms or less of budget is left. After the
	 * auto-stop fires, the budget is 0, so this is true.
	 */
	boolean UsbRecTimeOver() {
		if (!AudioDevice.IsUsbDeviceActive()) {
			return false;
		}
		if (GetStudioActivity().HasLevelTwo(false, null)) {
			return false;
		}
		return remainingRecordTime <= LOW_TIME_THRESHOLD;
	}

	private native boolean IsTutorialRunning();

	boolean NeedToShowLatencyEstimator() {
		// Latency estimation is offered only for non-USB audio, only when the stored compensation
		// is marked dirty, and never during the tutorial.
		return !AudioDevice.IsUsbDeviceActive() && LatencyCompensation.IsDirty() && !IsTutorialRunning();
	}

	private native void DisableRestoreKeyboardAfterLatencyEstimation();

	public void OnPlayClicked() {
		// A false result from TogglePlay is reported as an audio focus failure.
		if (!Transport.TogglePlay()) {
			AudioDevice.AudioFocusErrorDialog(false);
		}
	}

	/**
	 * When not recording, this starts a recording. When recording, it stops playback. It always
	 * returns true.
	 */
	public boolean OnRecClicked(boolean needToTestLatency) {
		if (!Transport.IsRecording()) {
			if (!Transport.IsPlaying()) {
				CrashlyticsLog("Record from Java Transport while NOT playing" + (needToTestLatency ? " with latency prompt" : ""));
				// If nothing is playing, the device resync runs through PerformActionOnThread with
				// a progress message. The second lambda then starts recording without checking the
				// result.
				PerformActionOnThread.Perform(() -> {
					Transport.CheckResyncDevices();
					return true;
				}, success -> {
					DisableRestoreKeyboardAfterLatencyEstimation();
					StartRecording(needToTestLatency);
				}, nString.get(65518));

			} else {
				CrashlyticsLog("Record from Java Transport while playing" + (needToTestLatency ? " with latency prompt" : ""));
				DisableRestoreKeyboardAfterLatencyEstimation();
				StartRecording(needToTestLatency);
			}
		} else {
			CrashlyticsLog("Stop (recording) from Java Transport" + (needToTestLatency ? " with latency prompt" : ""));
			Transport.StopPlayback();
		}
		return true;
	}

	/**
	 * The checks run in order: audio focus, latency estimation when requested, disk space, then
	 * the USB limit. Each failing check shows its own dialog and returns false. The method returns
	 * true once recording starts or is handed to the headphones prompt.
	 */
	boolean DoStartRecording(boolean needTestLatency) {
		if (!AudioDevice.AudioFocusOk()) {
			AudioDevice.AudioFocusErrorDialog(false);
			return false;
		}
		if (needTestLatency) {
			if (NeedToShowLatencyEstimator()) {
				if (GetStudioActivity() != null) {
					GetStudioActivity().ShowLatencyEstimationDialog(true);
				}
				return false;
			}
		}
		if (CheckShowAlertLowMemory()) {
			return false;
		}
		if (UsbRecTimeOver()) {
			ShowUsbLimitationMessage();
			return false;
		}
		// Outside the tutorial the headphones prompt comes first. Recording starts from its
		// OnFinished, at once if the prompt was already confirmed.
		if (!IsTutorialRunning()) {
			UseHeadphonesDialog.Show(getActivity(), new UseHeadphonesDialog.Listener() {
				@Override
				public void OnFinished() {
					Transport.StartRecord();
				}
			});
		} else {
			Transport.StartRecord();
		}

		return true;
	}

	/**
	 * Returns the free bytes on the song's folder, or on the app storage path when the song path
	 * is empty or the root. If StatFs rejects the path or the path is null, it returns
	 * Integer.MAX_VALUE, so the disk check passes.
	 */
	private long CalcAvailableSpace() {
		String errorMessage = "NullPointerException in CalcAvailableSpace";
		try {
			String abs = Song.GetAbsPath();
			if (abs.isEmpty() || abs.equals("/")) {

				DiapasonApp app = (DiapasonApp) GetStudioActivity().getApplication();
				abs = app.GetStoragePath();
			}
			StatFs stat = new StatFs(abs);
			return stat.getAvailableBytes();

		} catch (IllegalArgumentException e) {
			errorMessage = "Illegal argument in CalcAvailableSpace";
		} catch (NullPointerException e2) {
			// No abs. path for writing, return big number.
		}
		Log.i(TAG, errorMessage);
		return Integer.MAX_VALUE; // big enough num.
	}

	AlertDialog lowMemoryAlert = null;

	/**
	 * Returns false when free space exceeds AudioDevice.CalculateMinSpace for ten minutes.
	 * Otherwise it shows a dialog with the time that fits and returns true. Example: if
	 * CalculateMinSpace(1) is 100000 and 12500000 are free, seconds is 125, shown as 2 minutes and
	 * 5 seconds.
	 */
	public boolean CheckShowAlertLowMemory() {
		final long MIN_THRESHOLD_MINUTES = 10;
		if ((AudioDevice.CalculateMinSpace(MIN_THRESHOLD_MINUTES * 60)) < CalcAvailableSpace()) {
			return false;
		} else {
			int seconds = (int) (CalcAvailableSpace() / AudioDevice.CalculateMinSpace(1));
			int minutes = (seconds / 60);
			seconds = seconds % 60;

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			String appendedText = minutes > 0 ?
					"You cannot record more than " + minutes + " minutes and " + seconds + " seconds." + " Please free up some space on your device's memory. Record anyway?"
					: "You cannot record more than " + seconds + " seconds." + " Please free up some space on your device's memory. Record anyway?";
			alertDialogBuilder.setMessage(appendedText);
			{
				alertDialogBuilder.setTitle("Disk space running out");
				alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				// Yes calls Transport.StartRecord directly, which skips the USB check and the
				// headphones prompt.
				alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Transport.StartRecord();
					}
				});
			}

			alertDialogBuilder.setCancelable(true);
			// Kept in a field so onDestroyView can dismiss it.
			lowMemoryAlert = alertDialogBuilder.create();
			lowMemoryAlert.show();
			return true;
		}
	}

	/**
	 * Requests the permissions the activity wants, then runs DoStartRecording whatever the result
	 * code is. The rest of the record flow waits for that callback.
	 */
	public void StartRecording(final boolean needTestLatency) {
		nTrackBaseActivity activity = GetStudioActivity();
		activity.GetApplication().requestPermissions(GetStudioActivity(), new DiapasonApp.requestPermissionResultListener() {
			@Override
			public Activity getActivity() {
				return GetStudioActivity();
			}

			@Override
			public void onPermissionResult(int result) {
				DoStartRecording(needTestLatency);
			}

			@Override
			public boolean wantRetry() {
				return true;
			}
		}, GetStudioActivity().GetWantedPermissions(true), false, true);
	}

}
