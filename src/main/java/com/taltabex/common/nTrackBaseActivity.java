/*
 * Hosts the setup and teardown shared by the app's activities: window flags, USB audio device
 * events, back-button handling, permission requests, background audio, and dialogs that the native
 * engine opens through callback handles. onCreate runs the native setup, registers as a song
 * listener and opens USB unless the native library failed to load; createOk records that outcome,
 * and onResume, onPause and onDestroy skip their native work when it is false. onResume starts
 * audio after permissions are granted, stops the background service and registers a headphone
 * receiver. onPause either stops audio or hands it to a background service, then saves a temporary
 * song. Results go back to the engine by passing the caller's long callback into native methods.
 */
package com.taltabex.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.RoundedCorner;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.taltabex.common.billing.IabHelper;
import com.taltabex.common.billing.IabHelperAmazon;
import com.taltabex.common.billing.IabHelperGooglePlay;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.songtree.SongtreeLoginDialog;
import com.taltabex.songtree.notifications.SongtreeRegistrationIntentService;
import com.taltabex.studio.AddInstrumentDialog;
import com.taltabex.studio.BackgroundService;
import com.taltabex.studio.EffectBox;
import com.taltabex.studio.R;
import com.taltabex.studio.Song;
import com.taltabex.studio.nTrackPopupMenu;
import com.taltabex.tuner.TunerOnboarding;

import colorpicker.SwatchPicker;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Base class for all of our activities.
 * 
 * You can refer to this class for a few things that are useful for all of our activities:
 * 1. Usb Host and/or Usb Accessory events handling
 * 2. Back button functionality
 * 3. Filebrowser management
 * 4. Android in-app billing helper creation
 * 5. ...And more
 * 
 */

public abstract class nTrackBaseActivity extends Activity implements Song.SongEventListener, UsbHandler.UsbListener
{
	/**
	 * onResume stores 0 under this key the first time it finds no value, using -1 to mean absent;
	 * nothing in this class reads it afterwards.
	 */
	public static final String PreferenceShowStartAudio = "showstartaudio";

	private static final String TAG = "Harmonia Base Activity";
    /**
     * Values stored under BACK_BUTTON_PREF and read by onBackPressed; any stored value other than
     * 1, 2 or 3 behaves like BACK_BUTTON_EXIT.
     */
    public static final int BACK_BUTTON_EXIT = 0;
    public static final int BACK_BUTTON_ASK = 1;
    public static final int BACK_BUTTON_UNDO = 2;
    public static final int BACK_BUTTON_NOTHING = 3;
    public static final String BACK_BUTTON_PREF = "ntrack_studio_back_button_behaviour";
	/**
	 * Tag that ShowLastEffectControls looks up to decide whether an effect box is already on
	 * screen.
	 */
	public static final String FX_BOX_TAG = "the_effect_box";
	/**
	 * onDestroy notifies these in insertion order and then clears the list; a listener added twice
	 * is notified twice, and RemoveActivityDestroyListener removes only one occurrence.
	 */
	ArrayList<ActivityDestroyListener> activityDestroyListeners = new ArrayList<ActivityDestroyListener>();
	/**
	 * Static so the value survives recreate(): RecreateActivity sets it in the old instance, and
	 * onResume of the new instance reads it and clears it.
	 */
	static boolean activityRestartedForVulkanFailure;
    public static boolean restartTutorialOnResume;
	/**
	 * -1 means no top-right rounded corner has been reported yet; ComputeScreenMargin overwrites
	 * it with half the corner radius.
	 */
	float roundedCornerVerticalMargin_TopRight = -1.0f;
	public void AddActivityDestroyListener(ActivityDestroyListener listener)
	{
		activityDestroyListeners.add(listener);
	}
	public void AskToAddAudioTrack() {}
	public void AskToAddInstrument() {}
	public void AskToAddMIDITrack(int mode){}
	public void AskToAddStepSequencerTrack(boolean allow_midi_stepsequencer) {}
	public void BrowseSoundfont()
	{
		AddInstrumentDialog.CreateAndShow(this);
	}
	public native void CheckDeleteSuiteSounds();
	/**
	 * The array order is the fade mode index: in ShowFadeOptions, the spinner position is both the
	 * value read from Song.GetFadeMode and the value written back with Song.SetFadeMode.
	 */
	private static final int[] modeIDs = { R.string.fade_linear, R.string.fade_log, R.string.fade_smoothstartend, R.string.fade_smoothstart, R.string.fade_smoothend };
	/**
	 * Cleared only by setCreateFailed, which onCreate calls on a library loading error.
	 */
	boolean createOk = true;

	public void CloseMixerStripeIfVisible() {}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		CheckScreenChanged();
	}
    /**
     * Re-reads display metrics and recreates the activity when the density differs from lastDip,
     * so views sized from the old density are rebuilt. After a library loading error, lastDip is
     * still updated but recreate is skipped, because onCreate would bail out again. Example:
     * lastDip is 2.0 after onCreate; moving to a 3.0 display causes one recreate, and a later call
     * at 3.0 does nothing.
     */
    void CheckScreenChanged()
	{
		RenderingUtils.SetAllMetrics(this);
    	if(this.lastDip != RenderingUtils.GetDip())
    	{
    		lastDip = RenderingUtils.GetDip();
    		if(!DiapasonApp.libraryLoadingError)
				recreate();
    	}
	}
	/**
	 * Starts at 0 and is set near the end of onCreate; if onCreate returns early on a library
	 * error, it stays 0 until CheckScreenChanged updates it.
	 */
	float lastDip;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		nTrackLog.d("DisplayMetrics", "onConfigurationChanged");
		CheckScreenChanged();
	}
	@Override public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) 
        {
            //We reset the ui when the focus is regained.
    		SetupWindow(true);
        }
    }
	
	private boolean ActivateImmersiveMode()
	{
        return WindowHelper.ActivateImmersiveMode(getWindow());
	}
	public void CreateAndroidHostWindow(int windowType, long callback) {}
	boolean latencyEstimationDialogShown = false;
	/**
	 * Set only by CreateHelper, and never reset to false.
	 */
	protected boolean isAmazonAppstore = false;

	/**
	 * Creates an IAB helper depending on the installer. This is because if an app is installed
	 * from the Amazon Store we must use their API not Play Services.
	 * 
	 * @param publicKey 
	 * 		Passed to the created helper.
	 * @param testingLock
     *      Object synchronized on while the helper is being created.
	 * @return
	 * 		The instance of the IabHelper to use.
	 */
    public IabHelper CreateHelper(String publicKey, Object testingLock)
	{
		synchronized (testingLock)
		{
			// The installer name is null for an app installed outside a store, and that case falls
			// through to the Google Play helper just as any other installer does.
			String installer = getPackageManager().getInstallerPackageName(getPackageName());
			if (installer != null && installer.startsWith("com.amazon"))
			{
				isAmazonAppstore = true;
				return new IabHelperAmazon(this, publicKey);
			}

			return new IabHelperGooglePlay(this, publicKey);
		}
	}

	protected boolean CreateOk()
	{
		if (!createOk)
			nTrackLog.i(TAG, "Something went wrong with activity creation.");
		return createOk;
	}

	protected void DismissAudioSettingsDialog()
	{
		// Once instance state is saved, the dialog is left in place rather than dismissed.
		if(IsStateSaved()) return;
		AudioSettingsDialog audioSettingsDialog = (AudioSettingsDialog) Find("audio_settings_dialog");
		if (audioSettingsDialog != null && audioSettingsDialog.isVisible())
		{
			audioSettingsDialog.dismissAllowingStateLoss();
		}
	}
	protected Fragment Find(String tag)
	{
		return getFragmentManager().findFragmentByTag(tag);
	}
	public void DismissLatencyEstimationDialog() {}
	private native void NativeDeleteWavefiles(long callback, boolean approved);
	/**
	 * With wantAudio false the result is an empty array. RequestPermissions passes
	 * DiapasonApp.IsTunerStatic(), so audio permissions are requested there only in that mode.
	 */
	public String[] GetWantedPermissions(boolean wantAudio)
	{
		ArrayList<String> wantedPermissions = new ArrayList<String>();
		if(wantAudio)
		{
			wantedPermissions.add(Manifest.permission.RECORD_AUDIO);
			wantedPermissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
		}
		return wantedPermissions.toArray(new String[wantedPermissions.size()]);
	}
	
	public DiapasonApp GetApplication() 
	{
		return (DiapasonApp)getApplication();
	}
	
	protected float GetBatteryLevel() 
	{
		// Registering a null receiver only returns the current sticky battery intent. Example:
		// level 90 with scale 200 gives 45.0; if either extra is missing, the method returns 50.0.
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int rawlevel = batteryIntent.getIntExtra("level", -1);
		int scale = batteryIntent.getIntExtra("scale", -1);
		if (rawlevel != -1 && scale != -1) 
		{
			return (float) rawlevel / scale * 100.0f;
		}
		return 50.0f;
	}

	public float GetRoundedCornerVerticalMargin()
	{
		return roundedCornerVerticalMargin_TopRight;
	}

	protected boolean GotLibraryError()
	{
		if (DiapasonApp.libraryLoadingError)
		{
			return true;
		}
		return false;
	}
	/**
	 * Returns true for every level and reason, so HasLevelOne and HasLevelTwo always grant access
	 * unless a subclass overrides HasLevel.
	 */
	public boolean HasLevel(int level, boolean inAppPurchaseMode, String reason)
	{
		return true;
	}
	public boolean HasLevelOne(boolean inAppPurchaseMode, String reason)
	{
		return HasLevel(1, inAppPurchaseMode, reason);
	}
	public boolean HasLevelTwo(boolean inAppPurchaseMode, String reason)
	{
		return HasLevel(2, inAppPurchaseMode, reason);
	}

	public int IsEqualizerVisible()
	{
		return 0;
	}
	boolean IsStateSaved()
	{
		// From API 26 the fragment manager answers directly. Below API 26 only mStateSaved is
		// checked; onSaveInstanceState sets it and onResume clears it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getFragmentManager().isStateSaved())
			return true;
		if(mStateSaved)
			return true;
		return false;
	}
	protected native void LoginResultCallback(long callback);
	public boolean MustShowPrivacyConsent(boolean gdpr) {return false;}

	protected native void NativeGetAvailableEffectsAndShowSelectionDialog(int trackUid);
	private native void NativeOnCreate();

	private native void NativeOnDestroy();
	public void OLoopBrowserClicked() {}
	public void OnBounceRequested(int callback) {}
	public void OnExportSongRequested() {}
	public void OnLatencyEstimationRefused() {}
	public void OnMIDIKeyboardButtonClicked() {}
	public void OnMainMixerButtonClicked() {}
	/**
	 * Starts true, is cleared in onResume and set in onPause; the delayed startup task queued in
	 * onResume checks it before registering the headphone receiver.
	 */
	boolean paused = true;

	protected native void OnPermissionCallback(long callback, int result);
	public native void OnPurchaseRefreshStore(String type);

	protected void OnResumeAsyncStuffFinished()	{}

	public void OnScreenDrumsClicked() {}
	
	protected void OnScreenMarginComputed(float margin) {}

	@Override
	public void OnSongBeforeClose() {}
	@Override
	public void OnSongBeforeOpen() {}

	/**
	 * Cached by ShowExitConfirmationDialog; the "No" button sets it back to null, so the next
	 * request builds a fresh dialog.
	 */
	AlertDialog exitDialog = null;	
	@Override
	public void OnUsbEvent(UsbHandler.UsbDeviceBundle bundle, int usb_event)
	{
		// Event codes, as the messages show: 0 and 2 mean an audio device connected, 1 a MIDI
		// device, -1 an unsupported device, -2 a disconnect, -3 a streaming error and -4 an open
		// error.
		switch (usb_event)
		{
			case 0:
			case 2:
			{
				Log.i(TAG, "AUDIOSET - usb event, audio or audio/midi device connected");
				int vid = bundle.device.getVendorId();
				int pid = bundle.device.getProductId();

				// Activation runs through PerformActionOnThread, and its boolean reaches the
				// second lambda. If the device was activated, the toast appears only when the
				// current and charge check passes. Otherwise the audio settings dialog opens so a
				// device can be chosen, and the check runs only for its warnings.
				PerformActionOnThread.Perform(() -> AudioDevice.AutomaticallyActivateDevice(vid, pid),
						(activated)-> {
					if(activated)
					{
						if(UsbCurrentAndChargeCheck(bundle, true))
							QuickAlert.ShortToast("Using USB audio device!");
					}
					else
					{
						QuickAlert.ShortToast("Audio device connected");
						ShowAudioSettingsDialog(true);
						UsbCurrentAndChargeCheck(bundle, false);
					}
				}, nString.get(65518));
			
				return;
			}
			case 1:
			{
				// The toast and the current check are posted to the main looper, so they run on
				// the UI thread whichever thread delivers the event.
				Handler handler = new Handler(Looper.getMainLooper()); 
				handler.post(() ->
				{
					QuickAlert.ShortToast("Midi device connected");
					UsbCurrentAndChargeCheck(bundle, false);
				});
				return;
			}
			case -1:
			{
				Handler handler = new Handler(Looper.getMainLooper()); 
				handler.post(() ->
				{
					DismissAudioSettingsDialog();
					UsbHandler.ErrorAlert.Show(this, "Device not supported", usbHandler);
				});
				return;
				
			}
			case -2:
			{
				Handler handler = new Handler(Looper.getMainLooper()); 
				handler.post(() -> 
				{
					DismissAudioSettingsDialog();
					QuickAlert.ShortToast("Usb device disconnected");
					
				});
				return;
			}
			case -4:
			{
				// Here the dismissal and the current check run on the calling thread; only the
				// error alert is posted to the main looper.
				DismissAudioSettingsDialog();
				UsbCurrentAndChargeCheck(bundle, false);
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(() -> UsbHandler.ErrorAlert.Show(this, "Device open error", usbHandler));
				return;
				
			}
			case -3:
			{
				Handler handler = new Handler(Looper.getMainLooper()); 
				handler.post(() -> 
				{
					DismissAudioSettingsDialog();
					UsbCurrentAndChargeCheck(bundle, false);
					UsbHandler.ErrorAlert.Show(this, "Streaming error", usbHandler); });
					
				return;
				
			}
			default:
			{
				Log.e(TAG, "Unknown usb event!");
			}
		}
		
		
	}

	public void OpenTunerOnboarding(int positon)
	{
		Handler handler = new Handler(Looper.getMainLooper());
		// Posted to the main looper, so callers on any thread can open the onboarding dialog.
		handler.post(() -> TunerOnboarding.CreateDialog(this, positon));
	}
	/**
	 * The work is posted, so recreate() runs after the current message. The static flag is set
	 * first so the new instance shows the GPU notice, then the engine is told through
	 * OnActivityRecreated.
	 */
	public void RecreateActivity() {new Handler().post(new  Runnable() { @Override public void run()  {activityRestartedForVulkanFailure = true; recreate(); OnActivityRecreated();}});}

	private native void OnActivityRecreated();

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Log.d(TAG, " Harmonia Activity OnDestroy");
		// The alert context is cleared even when creation failed. The native teardown and listener
		// removal below run only when onCreate got past the library check, matching the setup it
		// skipped.
		QuickAlert.ClearContext(this);
		if(!CreateOk())
		{	
			return;
		}
		if (usbHandler != null)
			usbHandler.Dismiss(nTrackBaseActivity.this);
		NativeOnDestroy();
		Song.RemoveListener(this);
		// Listeners are notified after the native teardown, then dropped so they hold no reference
		// to this destroyed activity.
		for (ActivityDestroyListener listener: activityDestroyListeners)
			listener.OnActivityDestroyed(this);
		activityDestroyListeners.clear();
		
	}
	public void RemoveActivityDestroyListener(ActivityDestroyListener listener)
	{
		activityDestroyListeners.remove(listener);
	}
	/** The answer to a permission request goes on to the application, which asked for it. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		GetApplication().onRequestPermissionsResult(this, findViewById(android.R.id.content), requestCode, permissions, grantResults);
	}
	boolean mStateSaved = false;
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Set before super so IsStateSaved already reports true while fragments save their state.
		mStateSaved = true;
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// A USB attach intent delivered to the running activity gets the same handling SetupUsb
		// gives the launch intent; usbHandler stays null when USB is not supported.
		if (usbHandler!=null && UsbHandler.IsUsbSupported())
		{
			Log.d(TAG, "AUDIOSET - onNewIntent");
			usbHandler.RecognizeAndHandleUsbAttachIntent(intent);
		}
	}
	@Override
	public void onBackPressed()
	{
		Log.i(TAG, "On back pressed");

		// With no stored preference the default is BACK_BUTTON_EXIT, so the platform's back
		// handling runs.
		switch (PrefManager.LoadInt(BACK_BUTTON_PREF, BACK_BUTTON_EXIT))
		{
		case BACK_BUTTON_ASK:
			ShowExitConfirmationDialog();
			break;
		case BACK_BUTTON_UNDO:
			Song.Undo();
			break;
		case BACK_BUTTON_NOTHING:
			break;
		default:
			super.onBackPressed();
			break;
		}

	}

	protected void ShowExitConfirmationDialog()
	{
		// Builds the dialog once and reuses it; the isShowing check keeps repeated back presses
		// from stacking a second show.
		if (exitDialog == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to exit " + getApplicationName() + "?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// DoBack skips the preference switch. Calling onBackPressed here would, in
					// BACK_BUTTON_ASK mode, just show this dialog again.
					DoBack();
				}
			});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					exitDialog = null;
				}
			});
			exitDialog = builder.create();
		}
		if (!exitDialog.isShowing())
			exitDialog.show();
	}

	private void DoBack()
	{
		// Calls Activity's own onBackPressed directly, bypassing the override in this class.
		super.onBackPressed();
	}

	protected boolean RequireLandscapeOriantation()
	{
		// Landscape is required except when DiapasonApp reports tuner mode.
		return !DiapasonApp.IsTunerStatic();
	}

	protected void SetupNotificationSystem() 
	{
		Intent intent = new Intent(this, SongtreeRegistrationIntentService.class);
		try
		{
			// If the platform refuses to start the service with IllegalStateException, the
			// registration is silently skipped.
			startService(intent);
		}catch (IllegalStateException exc){}
	}
	/**
	 * There is a part of setup that must be done onCreate() and one
	 * that must be done onResume().
	 *
	 */
	protected void SetupWindow(boolean concernsResume)
	{
		if(!concernsResume)
		{
			// need requestWindowFeature
			// to be before we set content view.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// Only the landscape lock is requested; in tuner mode the orientation is left as it was.
		boolean expectedOri = RequireLandscapeOriantation();
		if (expectedOri)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);

		// Without a window, the flags and immersive mode below cannot be applied, so the method
		// stops after the orientation request.
		if(getWindow()==null)
			return;

		// These flags are added on every resume and focus gain; adding a flag that is already set
		// changes nothing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		ActivateImmersiveMode();
	}
	public void ShareSong() {}
	public void ShowAudioSettingsDialog(boolean refresh)
	{
		// In tuner mode the audio settings dialog is never shown.
		if(DiapasonApp.IsTunerStatic()) return;
		Log.i(TAG, "AUDIOSET - Show audio settings dialog");
        AudioSettingsDialog dialog = (AudioSettingsDialog) Find("audio_settings_dialog");

		if (dialog == null)
		{
			// Create a new one.
			Log.i(TAG, "AUDIOSET - dialog null, create");
			dialog = AudioSettingsDialog.newInstance(usbHandler, refresh);
		} 
		// A visible dialog is only refreshed. Otherwise Toggle shows either the found instance or
		// the new one, and the new one carries usbHandler and the refresh flag.
		if(dialog.isVisible())
		{
			Log.i(TAG, "AUDIOSET - dialog visible, just refresh");
			dialog.Update(refresh);
			return;
		}
		else
		{
			dialog.Toggle(this);
		}
		
	}

	String ColorFromHsv(float hue, float saturation, float value)
	{
		// Converts HSV to an opaque color and formats it as "#RRGGBB" with two uppercase hex
		// digits per channel; pure red becomes "#FF0000".
		int color = Color.HSVToColor(new float[]{hue, saturation, value});
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return String.format("#%02X%02X%02X", red, green, blue);
	}

	native void ColorPickerResult(long callback, int color);

	public void ShowColorPicker(final long callback, int color)
	{
		Color.red(color);
		Color.green(color);
		Color.blue(color);
		SwatchPicker picker = new SwatchPicker(this);
		ArrayList<String> colors = new ArrayList<String>();
		// Builds 20 hues spaced 18 degrees apart: i = 5 gives 5 / 20 * 360 = 90 degrees. Every hue
		// uses saturation 0.75 and full value.
		for (int i = 0; i < 20; i++)
			colors.add(ColorFromHsv(i / 20.0f * 360.0f, 0.75f, 1.0f));
		picker.setTitle("").setColors(colors).setRoundButtons().setColumns(9).setListener(new SwatchPicker.OnSwatchChosenListener()
		{
			@Override
			public void onCancel() {}

			@Override
			public void setOnFastChooseColorListener(int position, int chosen)
			{
				int red = Color.red(chosen);
				int green = Color.green(chosen);
				// Native side expects the color with red and blue swapped (ABGR)
				int abgr = (red & 0xff) | ((Color.blue(chosen) & 0xff) << 16 | (0xff << 24) | ((green & 0xff) << 8));
				ColorPickerResult(callback, abgr);
			}
		}).setDefaultColor(color).setColumns(5).show();
	}

	public abstract void ShowEffectBox(int trackUid);
	/** The engine lists the effects that fit the channel and has the selection shown. */
	public void ShowEffectSelectionDialog(int channelId) { NativeGetAvailableEffectsAndShowSelectionDialog(channelId); }
	/** After an effect was added: the channel's effect box, with its last effect selected. */
	public void ShowLastEffectControls(int channelId)
	{
		Fragment box = Find(FX_BOX_TAG);
		// A box that was found but is no longer added counts as absent, so a fresh one is shown
		// through ShowEffectBox.
		if (box instanceof EffectBox && box.isAdded())
			((EffectBox) box).SelectLastEffect(channelId);
		else
			ShowEffectBox(channelId);
	}
	public native void RemoveEffect(int channelId, long nativeEffectPtr);
	public void ShowFadeOptions(final int fade_type, int track_id, int fade_item_id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// fade_type 0 titles the dialog for a fade in; any other value titles it for a fade out.
		builder.setTitle(fade_type == 0 ? "Fade in mode" : "Fade out mode");
		final Spinner spin = new Spinner(this);
		spin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		String[] items = new String[modeIDs.length];
		for (int i = 0; i < items.length; i++)
			items[i] = getString(modeIDs[i]);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
		// The stored mode is used directly as a spinner position, for example 2 selects the
		// fade_smoothstartend label; Cancel leaves the stored mode unchanged.
		int fade_mode = Song.GetFadeMode(fade_type, track_id, fade_item_id);
		spin.setSelection(fade_mode);
		builder.setView(spin);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Song.SetFadeMode(spin.getSelectedItemPosition(), fade_type, track_id, fade_item_id);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});

		builder.show();

	}
    /**
     * Passing 0 for selectDirectoryStatic opens the browser in file selection mode.
     */
    public void ShowFileBrowser(final long callback, final int extensions) {ShowFileBrowser(callback, extensions, 0);}
	public void ShowFileBrowser(final long callback, final int extensions, int selectDirectoryStatic)
    {
		FragmentManager fm = getFragmentManager();
		FilebrowserFragment filebrowser = (FilebrowserFragment) fm.findFragmentByTag("the_soundfontbrowser");
		// At most one browser exists under the tag. An existing browser that is added is removed
		// and replaced by a new instance; one that exists but is not added is reused.
		if(filebrowser == null)
		{
			filebrowser = new FilebrowserFragment();
		}
		else if(filebrowser.isAdded())
		{
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(filebrowser);
			ft.commitAllowingStateLoss();
			filebrowser = new FilebrowserFragment();
		}
		// The mode comes first: leaving directory mode resets the filter to all files.
		filebrowser.SetDirectorySelectionMode(selectDirectoryStatic != 0);
		filebrowser.SetExtensionsFilter(FilebrowserFragment.NativePrendinomeToType(extensions));
		filebrowser.SetFilebrowserHandler(
				new FilebrowserFragment.FilebrowserListener(){
					@Override
					public void OnFilebrowserCancel(FilebrowserFragment browser)
					{
						browser.dismiss();
						// The engine gets 0 with an empty path on cancel, or 1 with the absolute
						// path on confirm; in both cases the browser is dismissed first.
						FileBrowserResult(callback, 0, "");
					}

					@Override
					public void OnFilebrowserConfirm(FilebrowserFragment browser, File choosenFile)
					{
						browser.dismiss();
						FileBrowserResult(callback, 1, choosenFile.getAbsolutePath());
					}
				});

		filebrowser.show(fm.beginTransaction(), "the_soundfontbrowser");
    }
	native void FileBrowserResult(long callback, int filebrowserReturnValue, String file);

	void ShowHeavyEffectWarning(String effectName)
	{
		// SkippableAlert receives the key "fxcpuwarning" and a listener that does nothing, so
		// closing the warning has no further effect.
		SkippableAlert.Show(this,
				effectName + " adds a some latency to the song. Convolverb is not recommended when recording, use it for mixing. For a no-latency reverb that doesn't use much CPU use the standard Reverb.",
				"Warning", "fxcpuwarning", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}, null);
	}

	public void ShowLatencyEstimationDialog(boolean moreThanOne) {}
	public void ShowMetronomeDialog() {}
	void ShowMicPermissionPrompt(final long callback)
	{
		final nTrackBaseActivity theContext = this;
		GetApplication().requestPermissions(this, new DiapasonApp.requestPermissionResultListener() {
			@Override
			public void onPermissionResult(int result) {
				// After the permission answer, the audio device is started off the calling thread.
				// The engine then receives the permission result whatever Start returned.
				PerformActionOnThread.Perform(() -> {
					AudioDevice.Start();
					return true;
				}, (started) -> OnPermissionCallback(callback, result), nString.get(65518));
			}

			@Override
			public Activity getActivity() {
				return theContext;
			}

			@Override
			public boolean wantRetry() {
				// No retry here, unlike RequestPermissions, which returns true.
				return false;
			}
		}, GetWantedPermissions(true), false, true);
	}
	public void ShowNewTrackNameDialog() {}

	public void ShowPrivacyConsent() {}
	public void ShowSubscriptionInvite(int level, String reason) {}
	public void ShowTakeMode()
	{
		TakeModeDialog dialog = (TakeModeDialog) Find("take_mode_selection");

		if (dialog == null)
		{
			// Create a new one.
			Log.i(TAG, "AUDIOSET - dialog null, create");
			dialog = TakeModeDialog.newInstance();
		} 
		// A visible dialog is refreshed. A new one is shown under the tag "take_mode_selection"
		// with a back stack entry. One that is added but not yet visible is left alone and only
		// logged.
		if(dialog.isVisible())
		{
			Log.i(TAG, "AUDIOSET - dialog visible, just refresh");
			dialog.Update(true);
		}
		else
		{
			if(!dialog.isAdded())
			{
				Log.i(TAG, "AUDIOSET - Dialog not added, add");
				FragmentManager manager = getFragmentManager();
				FragmentTransaction ft = manager.beginTransaction();
				ft.addToBackStack("audio_settings_dialog");
				dialog.show(ft, "take_mode_selection");
			}
			else
			{
				Log.e(TAG, "AUDIOSET - dialog already added but not visible yet");
			}
		}
		
	}
	public void ShowWavefilesDeletionDialog(final long callback, String[] wavefiles) 
	{ 
		boolean deleteAll = false;
		if(DiapasonApp.IsSongtree())
			deleteAll = true;

		// No dialog is shown. The engine is answered at once, with approval only when
		// DiapasonApp.IsSongtree() is true.
		NativeDeleteWavefiles(callback, deleteAll);
	}
	/**
	 * The engine is called back only on a successful login; this method gives it no other result.
	 */
	public void ShownTrackLogin(final long callback) { SongtreeLoginDialog.CreateAndShow(this, new SongtreeLoginDialog.SongActionContinuation() { @Override public void OnLoginSuccessful() {LoginResultCallback(callback);}}, false, true); }


	public void StartSongtreeCommunity() {}

	public void ToggleEqualizer() {}

	protected native void ToggleLoopBrowser();
	protected native void ToggleScreenDrums();


	public void UpdateMessagesFromAudio(int message) {}

	/**
	 * Stays null when USB is unsupported. It is created once in SetupUsb and is passed to the
	 * audio settings dialog and the USB error alerts.
	 */
	private UsbHandler usbHandler = null;

    private void SetupUsb()
    {
    	// Without USB support, usbHandler stays null, and onNewIntent and UsingUsb check for that.
    	if (!UsbHandler.IsUsbSupported())
    		return;
    	
    	usbHandler = new UsbHandler();
    	usbHandler.Setup(nTrackBaseActivity.this);
		usbHandler.AddListener(this);
		
        Log.d(TAG, "AUDIOSET - setup usb");
        //if the activity was started because of a usb attach intent, then handle it
        if (usbHandler.RecognizeAndHandleUsbAttachIntent(getIntent())) 
        {
        	// device found
        	Log.i(TAG, "AUDIOSET - Recorder started to handle usb attach event... and we did it!");
        }
        //otherwise see if an audio device is attached (and in this case if we have permission to use it)
        else
        {
        	Log.i(TAG, "AUDIOSET - setup usb, find audio device and try opening it...");
	        // When the launch intent was not a USB attach, this looks for an attached audio device
	        // and tries to open it. A false result covers both no device and missing permission.
	        if(!usbHandler.TryOpeningDevice(usbHandler.FindAudioDevice()))
	        {
	        	Log.i(TAG, "AUDIOSET - No device or no permission. In the second case you should see a dialog soon...");
	        	return; 
	        }
        }
    }
	
	public boolean UsingUsb()
	{
		// True only when USB is supported, a handler exists, an audio device is found, and
		// AudioDevice reports a USB device active.
		if (UsbHandler.IsUsbSupported())
		{
			if(usbHandler != null && usbHandler.FindAudioDevice() != null)
			{
				return AudioDevice.IsUsbDeviceActive();
			}
		}
		return false;
	}
	protected boolean UsbCurrentAndChargeCheck(UsbHandler.UsbDeviceBundle bundle, boolean canContinue)
	{
		// Example: 500 (above 100) with 20% battery shows one combined alert and returns false.
		// 500 with 80% shows only the power toast and returns false. 50 with 80% returns true.
		boolean result = true;
		int current = usbHandler.GetDeviceMaxCurrent(bundle);
		float level = GetBatteryLevel();
		if (current > 100 && level < 25)
		{
			QuickAlert.Simple(HICURRENT + "\n" + LOWCHARGE);
			return false;
		}
		
		if (current > 100)
		{
			QuickAlert.Toast(HICURRENT);
			result = false;
		}
		if (level < 25)
		{
			QuickAlert.Toast(LOWCHARGE);
			result = false;
		}
		return result;
	}
    /**
     * On failure, the library error alert is shown when the native library failed to load;
     * otherwise the generic startup error dialog is shown.
     */
    protected boolean checkCreateOk()
    {
		boolean ok = CreateOk();
		if (!ok)
		{
			if (GotLibraryError())
				LibraryErrorAlert.Show(this);
			else
				showCreateErrorMessage();
		}
		return ok;
    }
	/**
	 * Texts used by UsbCurrentAndChargeCheck, either alone as toasts or joined by a newline in one
	 * alert.
	 */
	private static String HICURRENT = "This USB device may need external power supply";
	private static String LOWCHARGE = "Low battery: this may cause malfunctions with the connected USB interface.";


	/**
	 * Created lazily by the startup task in onResume and set back to null in onPause, so each
	 * resume registers a fresh instance.
	 */
	HeadphonesBroadcastReceiver headphonesReceiver;
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	   	Log.d(TAG, "AUDIOSET - Harmonia Base Activity OnCreate");
		// SetupWindow(false) runs before any content view is set, because requestWindowFeature
		// must precede setContentView in subclasses.
		super.onCreate(savedInstanceState);
	   	QuickAlert.SetContext(this);
		SetupWindow(false);

		// A library loading error stops creation before any native call; createOk then makes the
		// later lifecycle methods skip their native work.
		if (GotLibraryError())
		{
			setCreateFailed();
			return;
		}

	   	NativeOnCreate();

		Song.AddListener(this);

		SetupUsb();
	   	// Recording the density here keeps the CheckScreenChanged call from onAttachedToWindow
	   	// from recreating the activity for the same density.
	   	lastDip = RenderingUtils.GetDip();
		ComputeScreenMargin();
	}

	@Override
	protected void onResume() {

		// Cleared before super so fragments resumed by super already see the state as unsaved.
		mStateSaved = false; //by default it gets set to true when state is saved
		paused = false;
	   	super.onResume();

		SetupWindow(true);

		Log.d(TAG, " Harmonia Activity OnResume");
		if (!CreateOk())
		{
			return;
		}
	   	if(PrefManager.LoadInt(PreferenceShowStartAudio, -1)== -1)
	   	{
	   		PrefManager.SaveInt(PreferenceShowStartAudio, 0);
	   	}

	   	// In tuner mode without audio permission, and with no onboarding already in progress,
	   	// onboarding opens instead of the permission request.
	   	if (DiapasonApp.IsTunerStatic() && !DiapasonApp.isAudioPermissionGranted(this) && !TunerOnboarding.isOgoning) {
			OpenTunerOnboarding(0);
		} else {
			RequestPermissions();
			TunerOnboarding.SetTunerOnboardingCheckDone();
		}
		// While the activity is in the foreground, the background audio service is not needed.
		StopBackgroundService();
		// Runs once in the instance created by RecreateActivity. It turns off the graphics
		// acceleration preference and explains why.
		if (activityRestartedForVulkanFailure)
		{
			activityRestartedForVulkanFailure = false;
			PrefManager.SaveBool("UseGraphicsAcceleration", false);
			QuickAlert.Simple("Harmonia was restarted because of a problem reported by the GPU. GPU drawing is now disabled, you can reenable it with 'Use GPU for drawing' in the Settings");
		}

		// Serialize queues the native timer start with other work handled by
		// PerformActionOnThread.
		PerformActionOnThread.Serialize(()->StartNativeAudioTimers());

		NativeUtility.EnqueStartupTask(new Runnable() {
			@Override
			public void run()
			{
				// The task can run after the activity has paused again; registering then would
				// leave a receiver that onPause has already passed over.
				if (paused)
					return;

				IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
				if (headphonesReceiver == null)
					headphonesReceiver = new HeadphonesBroadcastReceiver();
				// ACTION_HEADSET_PLUG is a sticky broadcast, so registering can deliver the last
				// headset state straight away.
				registerReceiver(headphonesReceiver, filter);
			}
		}, -3000);
	}

	@Override
	protected void onPause()
	{
		// The receiver is unregistered only if the startup task registered it; clearing the field
		// makes the next resume build a new one.
		if (headphonesReceiver != null)
			unregisterReceiver(headphonesReceiver);

		headphonesReceiver = null;

		paused = true;

		super.onPause();
		Log.d(TAG, " Harmonia Activity OnPause");

		if (!CreateOk())
			return;


		// Without background audio, the device and timers are stopped off the calling thread, and
		// continuePausing runs after they finish.
		if (!AudioDevice.AllowBackgroundAudio())
		{
			PerformActionOnThread.Perform(() -> {
				AudioDevice.Stop();
				StopNativeAudioTimers();
				return true;
			}, (v) -> continuePausing(),
					nString.get(65518));
		}
		else {
			// With background audio allowed, the background service is started unless
			// AudioDevice.IsAudiorouteAudioDevice() reports true.
			if (!AudioDevice.IsAudiorouteAudioDevice())
				ShowBackgroundService();
			continuePausing();
		}

	}

	void continuePausing()
	{
		boolean permissionGranted = true;
		// With the legacy storage preference set to 1, the temporary song is saved only if storage
		// permission was granted.
		if(GetApplication().GetLegacyStoragePreference() == 1)
			permissionGranted = DiapasonApp.GetStoragePermissionGranted();

		if (!DiapasonApp.IsTunerStatic() && permissionGranted)
		{
			// The temporary song is saved through PerformActionOnThread; its result is ignored.
			PerformActionOnThread.Perform(new PerformActionOnThread.Action() {
				@Override
				public boolean Run()
				{
					Song.CheckSaveTempSong();
					return true;
				}
			}, new PerformActionOnThread.Result()
			{
				@Override
				public void Continue(boolean result)
				{

				}
			}, nString.get(57918));
		}

		// Runs in every case, even when the song save is skipped.
		nTrackPopupMenu.DismissInstanceOnPause();
	}
	private native void StartNativeAudioTimers();
	private native void StopNativeAudioTimers();
	public class HeadphonesBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The broadcast is ignored if the native library failed to load.
			if(DiapasonApp.libraryLoadingError)
			{
				return;
			}

			// Any headset broadcast restarts the audio engine, plugged or unplugged, because the
			// intent's extras are not read.
			PerformActionOnThread.Perform(()-> { AudioDevice.RestartAudioEngine(); return true;}, (v) -> {}, nString.get(65518));

			return;
		}

	}

	protected void setCreateFailed()
	{
		createOk = false;
	}
	protected void showStartAudioView()
	{


	}

	/**
	 * Static flag that StopBackgroundService sets before stopping the service; the onDisconnect
	 * listeners stop audio only while it is false.
	 */
	static boolean disconnectedService;

	void ShowBackgroundService()
	{
		// Cleared so that a later disconnect not caused by StopBackgroundService stops the audio
		// device.
		disconnectedService = false;
		try
		{
			BackgroundService service = BackgroundService.instance;
			if (service != null)
			{
				// A running service only gets another listener. Otherwise the service is started
				// with the same listener and the icon_studio_8 bitmap.
				service.addListener(new BackgroundService.OnServiceStartedListener()
				{
					@Override
					public void onDisconnect()
					{
						if (!disconnectedService)
							AudioDevice.Stop();
					}

					@Override
					public void serviceStarted() {}
				});
			}
			else
			{
				BackgroundService.startService(this, new BackgroundService.OnServiceStartedListener()
				{
					@Override
					public void onDisconnect()
					{
						if (!disconnectedService)
							AudioDevice.Stop();
					}

					@Override
					public void serviceStarted() {}
				}, ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_studio_8)).getBitmap());
			}
		}
		catch (IllegalStateException exc)
		{
			nTrackLog.i("Background audio", "Error starting background audio service" + exc.toString());
		}
	}

	void StopBackgroundService()
	{
		Service service = BackgroundService.instance;
		if (service != null)
		{
			// Set before stopping, so the listener's onDisconnect does not stop audio as well.
			disconnectedService = true;
			service.stopForeground(true);
			BackgroundService.instance.stopSelf();
		}
	}

	public String getApplicationName()
	{
		ApplicationInfo applicationInfo = getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		// With no label resource (labelRes 0), the non-localized label is used instead.
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId);
	}


	void showCreateErrorMessage()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("There was an error starting the application. Please contact us at support@vendor.example with the details of your device and Android version. Thanks.");
		// The dialog cannot be cancelled; its only button dismisses it and finishes the activity,
		// and an IllegalArgumentException from that is ignored.
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				if (dialog == null)
				{
					return;
				}
				try
				{
					dialog.dismiss();
					finish();
				}
				catch (IllegalArgumentException exc)
				{
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	public interface ActivityDestroyListener
	{
		public void OnActivityDestroyed(Activity activity);
	}

	public void RequestPermissions() {

		nTrackLog.i("AUDIOSTART", "Requesting mic permission");
		final nTrackBaseActivity theActivity = this;
		// For a device that is not locked, the audio device is started off the calling thread
		// before OnResumeAsyncStuffFinished runs. For a locked device, OnResumeAsyncStuffFinished
		// runs at once.
		GetApplication().requestPermissions(this, new DiapasonApp.requestPermissionResultListener() {
			@Override
			public Activity getActivity() {
				return theActivity;
			}

			@Override
			public void onPermissionResult(int result) {
				if(!DiapasonApp.isDeviceLocked(theActivity)) {
					PerformActionOnThread.Perform(() -> {
						AudioDevice.Start();
						return true;
					}, (v) -> OnResumeAsyncStuffFinished(), nString.get(65518));

				}
				else {
					OnResumeAsyncStuffFinished();
				}
			}

			@Override
			public boolean wantRetry() {
				return true;
			}
		}, GetWantedPermissions(DiapasonApp.IsTunerStatic()), true, true);
	}

	void ComputeScreenMargin()
	{
		// RoundedCorner needs API 31, so earlier versions never report a margin and the stored
		// margin stays -1.
		if(Build.VERSION.SDK_INT>=31)
		{
			if(getWindow() == null || getWindow().getDecorView() == null) {
				return;
			}
			getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
					// Can be null
					RoundedCorner rightHandside = windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
					int radius = RenderingUtils.DipToPix(20); // Fall back.
					if(rightHandside != null) {
						// Half the reported radius: a corner of 60 px gives a margin of 30, which
						// is both stored and passed to OnScreenMarginComputed.
						radius = rightHandside.getRadius() / 2;
						roundedCornerVerticalMargin_TopRight = radius;
					}
					OnScreenMarginComputed(radius);
					return windowInsets;
				}
			});
		}

	}
}
