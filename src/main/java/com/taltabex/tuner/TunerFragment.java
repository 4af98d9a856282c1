/*
 * Runs a tuner and spectrum screen whose drawing and analysis happen in native code reached
 * through the nested surface view, while this fragment owns the buttons, the settings panel and
 * the stored preferences. The surface's creation callback starts the native window, builds the
 * spinner descriptions, replays defaults and saved values, and then enters the starting
 * visualization mode. The settings panel is built only on the first ToggleOptionsMenu call, and
 * that call must run panel setup, spinner lists, preference loading, listeners and native replay
 * in that order. Every spinner change, whether from the user or replayed from preferences, goes
 * through onItemSelectedId, which turns a position into an option code of the form base plus
 * position and sends it to the native view. The fields currentMode, dontRedrawOnSpectrumOption and
 * the set-up flags are shared across these paths and decide what each later step does.
 */
package com.taltabex.tuner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.AudioSettingsDialog;
import com.taltabex.common.CustomTemperamentDialog;
import com.taltabex.common.NativeView;
import com.taltabex.common.PrefManager;
import com.taltabex.common.RadialButtonLayout;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.SpinnerData;
import com.taltabex.common.nString;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.common.nTrackLog;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.nTrackUtility;
import com.taltabex.studio.Channel;
import com.taltabex.studio.R;
import com.taltabex.studio.StudioActivity;
import com.taltabex.studio.Transport;
import com.taltabex.studio.nTrackFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for option spinners, option checkboxes and most buttons, so
 * onItemSelected, onCheckedChanged and onClick dispatch on the view id.
 */
public class TunerFragment extends nTrackFragment implements AdapterView.OnItemSelectedListener,
		CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {
	
	/**
	 * Visualization modes kept in currentMode and passed to the native view by
	 * SwitchVisualizationMode, except SPECTRUM3D, which is sent to native as 0.
	 */
	public static final int TUNER_SPECTRUM_VIEW = 0;
	public static final int TUNER_SONOGRAM_VIEW = 1;
	public static final int EQ_SPECTRUM_VIEW = 2;
	public static final int EQ_SONOGRAM_VIEW = 3;
	public static final int TUNER_NEEDLE_VIEW = 4; 
	public static final int TUNER_FORK_VIEW = -1;
	public static final int TUNER_3D_VIEW = -2;
	public static final int GONIOMETER = 5;
	public static final int SPECTRUM3D = 6;
	public static final int TUNER_INSTRUMENT = 7;
	
	/**
	 * Track live modes as read from and written to the native view; LIVE_UNKNOWN and LIVE_NO_ECHO
	 * are treated as LIVE_OFF when the monitor button is shown.
	 */
	public static final int LIVE_UNKNOWN= -1;
	public static final int LIVE_NO_ECHO= 0;
	public static final int LIVE_ON= 1;
	public static final int LIVE_OFF= 2;


	public static final String TAG = "Tuner Activity";

	/**
	 * Base option codes for SetSpectrumOptions; a spinner position is added to a base, so
	 * PEAK_BASE 1291 with position 2 is sent as 1293.
	 */
	public static class TunerOpts {

		public static final int ACTIVEUPDATE_BASE = 1282;
		public static final int TUNER_BASE = 1283;
		public static final int ONOFF_BASE = 1258;
		public static final int DISPLAY_MODE_BASE = 1284;
		public static final int PEAK_BASE = 1291;
		public static final int EVERY_FFT_BASE = 1262;
		public static final int WINDOW_DIM_BASE = 1220;
		public static final int FFT_DIM_BASE = 1200;
		public static final int WINDOW_TYPE_BASE = 1240;
		public static final int XSCALE_TYPE_BASE = 1250;
		public static final int YSCALE_TYPE_BASE = 1254;
		public static final int PEAK_DECAY_RESET = 1295;
		public static final int PEAK_DECAY_BASE = 1296;
		public static final int PLOT_DIM = 1307;
		public static final int ANTIALIAS = 1306;
		public static final int EQ_CURVED_LINES = 1312;
		public static final int SPECTRUM_SMOOTH_INTERPOLATION = 1314;
		public static final int TUNER_PRESET = 1352;
		public static final int TUNER_NOTE_NAMING = 1343;
		public static final int TUNER_TOTAL_TEMPERAMENTS = 19;
		public static final int TUNER_TEMPERAMENT = 1324;
		public static final int TUNER_TEMPERAMENT_CUSTOM = 1341;
		public static final int TUNER_TEMPERAMENT_CUSTOM_TUNING = 1342;
		public static final int PITCH_DETECTION_TECHNIQUE = 1317;
		public static final int SHOWN_DETUNING_UNIT = 1315;
		public static final int SHOW_DENOISED_SPECTRUM = 1322; 

		public static final int TUNER_PRESETS = 6;
		public static final int TUNER_QUANTUM_PRESET = 1346;
		public static final int TUNER_QUANTUM_PRESETS = 6;
	}

	/**
	 * Option codes for SetSonogramOptions; the gradient and color spinners add their position to
	 * these bases.
	 */
	public static class SonogramOpts {
		public static final int SHOW_SONOGRAM = 1358;
		public static final int SONOGRAM_HORIZ_GRADIENT = 1359;
		public static final int SONOGRAM_VERTICAL_GRADIENT = 1365;
		public static final int SONOGRAM_SENSIBILITY = 1381;
		public static final int SONOGRAM_COLORS = 1371;
		public static final int SONOGRAM_SCROLLING = 1392;
		public static final int SONOGRAM_GRID = 1391;
		public static final int SONOGRAM_DISABLE = 1393;
		public static final int SONOGRAM_ACTIVE_UPDATE = 1395;
		public static final int SONOGRAM_SPLIT = 1394;
		public static final int SONOGRAM_SCALE_TYPE = 1396;
	}

	/**
	 * Codes sent through SetFreqResponseOptions, each an offset from WM_USER, so IDC_RANGEEQ10 is
	 * 1024 + 71 = 1095.
	 */
	public static class FreqRespOpts {
		public static final int WM_USER = 1024;
		public static final int IDC_SWITCHLOG = WM_USER+19;
		public static final int IDC_SHOWEQRESPONSE = WM_USER+22;
		public static final int IDC_SHOWEQHANDLES = WM_USER+23;
		public static final int IDC_RANGE15 = WM_USER + 21;
		public static final int IDC_RANGE30 = WM_USER + 20;
		
		public static final int IDC_SHOWFULLSCREEN = WM_USER + 25;
		
		public static final int IDC_SHOWFULLSCREENOFF= WM_USER + 26;
		
		public static final int IDC_FULLSCREEN_LEAVEONKILLFOCUS = WM_USER + 55;
		public static final int IDC_SHOWTUNER = WM_USER + 54;
		
		public static final int IDC_RANGE90 = WM_USER + 56;
		public static final int IDC_RANGE45 = WM_USER + 52;
		public static final int IDC_RANGE10 = WM_USER + 53;
		
		public static final int IDC_FREQRANGE24 = WM_USER + 57;
		public static final int IDC_FREQRANGE48 = WM_USER + 58;
		public static final int IDC_FREQRANGE96 = WM_USER + 59;
		
		public static final int IDC_SHOWAXISX = WM_USER + 50;
		public static final int IDC_SHOWAXISY = WM_USER + 51;
		public static final int IDC_RANGEEQ90 = WM_USER + 66;
		
		public static final int IDC_RANGEEQ60 = WM_USER + 67;
		public static final int IDC_RANGEEQ30 = WM_USER + 69;
		public static final int IDC_RANGEEQ10 = WM_USER + 71;
		public static final int IDC_RANGEEQ15 = WM_USER + 70;
		public static final int IDC_RANGEEQ45 = WM_USER + 68;
		
		// order is important
		public static final int IDC_SCALE_LIN = WM_USER + 60;		
		/**
		 * With IDC_SCALE_LIN at 1084, LOG, MEL and BARK are 1085, 1086 and 1087, matching scale
		 * spinner positions 0 to 3.
		 */
		public static final int IDC_SCALE_LOG = IDC_SCALE_LIN + 1;
		public static final int IDC_SCALE_MEL = IDC_SCALE_LIN + 2;
		public static final int IDC_SCALE_BARK = IDC_SCALE_LIN + 3;

		public static final int IDC_LOCK_3D_VIEWS = WM_USER + 64;
		public static final int IDC_SHOWSPECTRUM = WM_USER + 100;		

		public static final int IDC_RANGE60 = WM_USER + 65;

		// order is important
		public static final int IDC_TILT_NONE = IDC_RANGEEQ10 + 1;
		/**
		 * With IDC_TILT_NONE at 1096, tilt spinner positions 0 to 7 map to 1096 through 1103, and
		 * IDC_SPLINE_SPECTRUM_SET is 1105.
		 */
		public static final int IDC_TILT_1 = IDC_RANGEEQ10 + 2;
		public static final int IDC_TILT_2 = IDC_RANGEEQ10 + 3;
		public static final int IDC_TILT_3 = IDC_RANGEEQ10 + 4;
		public static final int IDC_TILT_4 = IDC_RANGEEQ10 + 5;
		public static final int IDC_TILT_5 = IDC_RANGEEQ10 + 6;
		public static final int IDC_TILT_6 = IDC_RANGEEQ10 + 7;
		public static final int IDC_TILT_7 = IDC_RANGEEQ10 + 8;
		
		public static final int IDC_SPLINE_SPECTRUM_SET = IDC_RANGEEQ10 + 10;
	}


	/**
	 * Set in onCreate; InitSpinnersList, SetDefaultSettings and most option handlers read it, so
	 * they must not run before onCreate.
	 */
	private DiapasonApp app;

	/**
	 * Spinners whose changes are applied for every user; proSpinsList holds those that
	 * SetupSpinListeners may route to the purchase-gated listener instead. The scale spinner id is
	 * in both lists.
	 */
	private List<SpinnerData> spinsList;
	private List<SpinnerData> proSpinsList;
	
	/**
	 * Holds TUNER_TEMPERAMENT plus the temperament spinner position, so position 17 gives 1341
	 * (custom) and 18 gives 1342 (custom tuning); the initial 0 matches neither, which keeps the
	 * edit button hidden.
	 */
	private int selectedTemperamentIndex = TUNER_TEMPERAMENT_EQUAL;

	static final int TUNER_TEMPERAMENT_EQUAL = 0;

	/**
	 * Opened in onCreate under tunerPrefs; most spinner values and all four checkbox states are
	 * kept here, while temperament, note naming and base frequency use the common preferences.
	 */
	private SharedPreferences tunerPreferences;
	public static final String tunerPrefs = "nTrackTunerPreferences";
	/**
	 * Assigned in CreateView and set to null in onDestroyView, so callbacks arriving after the
	 * view is gone would find it null.
	 */
	TunerNativeView nativeView;

	/**
	 * Non-null only while the 3D view is in place; Close3D pauses it, removes its view and drops
	 * it.
	 */
	Tuner3DHandler tuner3DHandler;
	/**
	 * A pending request to open the 3D view once the surface exists; OnSurfaceCreated clears it
	 * after acting on it.
	 */
	public boolean show3d= false;
	
	public boolean wants3d= false;
	
	/**
	 * -1 means no mode has been chosen yet; once set, OnSurfaceCreated prefers it over the saved
	 * state and the fragment arguments.
	 */
	private int currentMode = -1;

	/**
	 * The host activity is expected to be an nTrackBaseActivity; the cast fails otherwise and
	 * yields null when detached.
	 */
	private nTrackBaseActivity GetActivity() {
		return (nTrackBaseActivity) getActivity();
	}

	/**
	 * Used only for log text; the fork, 3D and instrument modes and any other value give
	 * "UNKNOWN-MODE".
	 */
	public static String GetModeString( int mode )
	{
		String value = "UNKNOWN-MODE";
		switch ( mode )
		{
			case TUNER_SPECTRUM_VIEW:	value = "tuner-spectrum";	break;
			case TUNER_SONOGRAM_VIEW:	value = "tuner-sonogram";   break;
			case EQ_SPECTRUM_VIEW:		value = "eq-spectrum";   break;
			case EQ_SONOGRAM_VIEW:		value = "eq-sonogram";   break;
			case TUNER_NEEDLE_VIEW:		value = "tuner-needle";   break;
			case GONIOMETER:			value = "goniometer";   break;
			case SPECTRUM3D:			value = "spectrum3d";   break;
		}

		return value;
	}



	/**
	 * Each SpinnerData binds a spinner id, a preference key, the table that holds the spinner, a
	 * default position and the preferences store to read and write. The note naming default comes
	 * from app.noteNamingConvention, which onItemSelectedId updates. The option tables must
	 * already be inflated by SetupOptionsPanel for the spinners to be found there.
	 */
	private void InitSpinnersList() {
		spinsList = Arrays.asList(
				new SpinnerData( R.id.spin_mistuning_unit, "mistuning_unit", tunerOptions, 1, tunerPreferences),
				new SpinnerData( R.id.spin_denoised_spectrum, "show_denoised_spectrum", spectrumOptions, 0, tunerPreferences),
				new SpinnerData( R.id.spin_window_size, "window_size_v2", spectrumOptions, 1, tunerPreferences),
				new SpinnerData( R.id.spin_overlap, "fft_overlap", spectrumOptions, 2, tunerPreferences),
				new SpinnerData( R.id.spin_scale, "scale", spectrumOptions, 1, tunerPreferences),
				new SpinnerData(R.id.spin_plot_thickness, "plot_thickness", spectrumOptions, 1, tunerPreferences),
				new SpinnerData(R.id.spin_plot_mode, "plot_mode", spectrumOptions, 0, tunerPreferences),
				new SpinnerData(R.id.spin_display_type, "display_type", spectrumOptions, 0, tunerPreferences),
				new SpinnerData(R.id.spin_peak_decay, "peak_decay", spectrumOptions, 2, tunerPreferences),
				new SpinnerData(R.id.spin_ampl_range, "ampl_range", spectrumOptions, 3, tunerPreferences),
				new SpinnerData(R.id.spin_eq_range, "eq_range", spectrumOptions, 2, tunerPreferences),
				new SpinnerData(R.id.spin_tilt, "tilt", spectrumOptions, 2, tunerPreferences),
				new SpinnerData( R.id.spin_sonogram_colors, "sonogram_colors", sonogramOptions, 2, tunerPreferences),
				new SpinnerData( R.id.spin_sonogram_vertical_gradient, "sonogram_vertical_gradient", sonogramOptions, 1, tunerPreferences),
				new SpinnerData( R.id.spin_sonogram_horizontal_gradient, "sonogram_horizontal_gradient", sonogramOptions, 1, tunerPreferences),
				new SpinnerData( R.id.spin_sonogram_freq_scale, "sonogram_freq_scale", sonogramOptions, 3, tunerPreferences)
				);

		proSpinsList = Arrays.asList(
				new SpinnerData( R.id.spin_detection_technique, "detection_algorithm", tunerOptions, 1, tunerPreferences),
				new SpinnerData( R.id.spin_tuned_quantum, "tuned_quantum", tunerOptions, 3, tunerPreferences),
				new SpinnerData( R.id.spin_tuner_preset, "tuner_preset", tunerOptions, 0, tunerPreferences),
				new SpinnerData( R.id.spin_temperament, "temperament", tunerOptions, 0, PrefManager.GetCommonPreferences()),
				new SpinnerData( R.id.spin_note_naming, "note_naming", tunerOptions, app.noteNamingConvention, PrefManager.GetCommonPreferences()),
				new SpinnerData(R.id.spin_scale, "scale", spectrumOptions, 1, tunerPreferences),
				new SpinnerData(R.id.spin_flat_sharp, "flat_sharp", tunerOptions, 0, tunerPreferences)
		);
		
		// After the custom temperament dialog finishes, the temperament spinner is moved to 1341 -
		// 1324 = 17 or 1342 - 1324 = 18, which reverses the TUNER_TEMPERAMENT + position mapping
		// in onItemSelectedId.
		editCustomTemperamentTuning= (Button) findViewById(R.id.custom_temperament_btn);
		if(editCustomTemperamentTuning!=null)
			editCustomTemperamentTuning.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					final boolean isCustomTuning = (selectedTemperamentIndex == TunerOpts.TUNER_TEMPERAMENT_CUSTOM_TUNING);
					
					CustomTemperamentDialog.CreateDialog(getActivity(), isCustomTuning, () ->
						((Spinner)findViewById(R.id.spin_temperament)).setSelection( 
								( isCustomTuning ? TunerOpts.TUNER_TEMPERAMENT_CUSTOM_TUNING : TunerOpts.TUNER_TEMPERAMENT_CUSTOM ) 
								- 1324) );
				} 
			});

		// Brings the edit button's text and visibility in line with selectedTemperamentIndex as it
		// stands now.
		UpdateCustomTemperamentAndTuningButtons();
	}

	/**
	 * Modes that show the equalizer buttons bar and, on the static tuner, hide the VU meters;
	 * OnSurfaceCreated also uses it to decide whether the native window starts with VU meters.
	 */
	private boolean IsEqualizerMode( int mode )
	{
		return mode == EQ_SPECTRUM_VIEW
				|| mode == EQ_SONOGRAM_VIEW
				|| mode == GONIOMETER
				|| mode == SPECTRUM3D;
	}

	/**
	 * Decides whether UpdateOptions shows the sonogram table instead of the spectrum table and
	 * which icon the spectrum/sonogram button gets.
	 */
	private boolean IsSonogramMode( int mode ) {
		return mode == TUNER_SONOGRAM_VIEW
				|| mode == EQ_SONOGRAM_VIEW;
	}

	/**
	 * Returns false when the fragment is detached; otherwise the activity must implement
	 * TunerProManager.
	 */
	private boolean IsTunerProPurchased() {
		final TunerProManager activity = (TunerProManager)getActivity();
		if (activity == null)
			return false;
		return activity.IsAdsRemovalPurchased();
	}

	/**
	 * Restores every spinner position and the four checkboxes, defaulting rounded corners and poly
	 * to off and smooth rendering and spline to on, to match SavePreferences and
	 * SetDefaultSettings.
	 */
	private void LoadPreferences() {
		for( SpinnerData spin : spinsList )
			spin.LoadValue();

		for( SpinnerData spin : proSpinsList )
			spin.LoadValue();

		((CheckBox) spectrumOptions.findViewById(R.id.check_rounded_corners)).setChecked( tunerPreferences.getBoolean("rounded_corners", false));
		((CheckBox) spectrumOptions.findViewById(R.id.check_smooth_rendering)).setChecked(tunerPreferences.getBoolean("smooth_rendering", true));
		((CheckBox) tunerOptions.findViewById(R.id.check_poly)).setChecked(tunerPreferences.getBoolean("poly_mode", false));
		((CheckBox) spectrumOptions.findViewById(R.id.check_spectrum_spline)).setChecked(tunerPreferences.getBoolean("check_spectrum_spline", true));

		// Lets SetPreferencesOnNativeObjects skip a second load.
		preferencesHaveBeenLoaded = true;
	}

	/**
	 * Toggles between LIVE_ON and LIVE_OFF. LIVE_NO_ECHO and LIVE_UNKNOWN are logged and then fall
	 * into the LIVE_ON case, so they also end as LIVE_OFF, while LIVE_OFF and any other value
	 * become LIVE_ON.
	 */
	private void OnMonitorModeClick() {
		final int liveMode = nativeView.GetTrackLiveMode();
		int newMode = LIVE_OFF;  
		switch ( liveMode ) {
			case LIVE_NO_ECHO:
			case LIVE_UNKNOWN:		// can this really happen?
				Log.e("Tuner Activity", "Invalid Live Mode for equalizer view: " + liveMode); // view must always have an active liveMode
			case LIVE_ON:			newMode = LIVE_OFF; break;
			case LIVE_OFF:
			default:				newMode = LIVE_ON; break;  
		}
		CrashlyticsLog("ChannelEq OnMonitorModeClick mode=" + (newMode == LIVE_ON ? "ON" : "OFF"));
		SetTrackLiveMode(newMode);
	}

	/**
	 * Static, so the last value survives view re-creation; OnSurfaceCreated repositions the
	 * buttons with it before any new value arrives.
	 */
	static boolean lastShowingInfoboxes= true; 
	
	/**
	 * Bottom margins are in dp: landscape starts at 109, portrait at 144, minus 30 without
	 * infoboxes, plus 18 with infoboxes and two tuner lines. Example: landscape, infoboxes shown,
	 * two lines gives 127 dp for the info button and 125 dp for the settings button.
	 */
	private void PositionDiapasonButton(Context context, boolean showingInfoboxes) {
		if (context == null) return; // *** exit if we have been destroyed ***
		lastShowingInfoboxes= showingInfoboxes; 
		
		// Only the info button is checked; the settings button is assumed to exist in the same
		// layout.
		if ( findViewById(R.id.button_show_pro_info)  == null )
			return;

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.button_show_pro_info).getLayoutParams();
		final LinearLayout.LayoutParams sp = (LinearLayout.LayoutParams) findViewById(R.id.button_show_settings).getLayoutParams();

		int offsetStudio = 144;
		
		int leftStudio = 11;
		int rightStudio = 46;
		// Portrait uses an 11 dp right margin for the settings button; landscape keeps 46 dp.
		if ( RenderingUtils.IsPortrait(context)) {
			leftStudio = 11;
			rightStudio = 11;
		}
		else
			offsetStudio = 109;

		if( !showingInfoboxes ) 
			offsetStudio-= 30; 
		if( showingInfoboxes && app.GetNumberOfTunerLines()==2) 
			offsetStudio+= 18; 
		
		lp.setMargins( RenderingUtils.DipToPix(leftStudio), 0, 0, RenderingUtils.DipToPix(offsetStudio));
		sp.setMargins( 0, 0, RenderingUtils.DipToPix(rightStudio), RenderingUtils.DipToPix(offsetStudio - 2));
		findViewById(R.id.button_show_pro_info).setLayoutParams(lp);
		findViewById(R.id.button_show_settings).setLayoutParams(sp);

		// On screens that are not large both buttons are drawn at 80% of their size.
		if( !RenderingUtils.IsScreenLarge() ) { 
			findViewById(R.id.button_show_pro_info).setScaleX(0.8f); 
			findViewById(R.id.button_show_pro_info).setScaleY(0.8f); 
			findViewById(R.id.button_show_settings).setScaleX(0.8f); 
			findViewById(R.id.button_show_settings).setScaleY(0.8f); 
		}
		
	}

	/**
	 * Stores the app's current base frequency in the common preferences; SetDefaultSettings reads
	 * it back at the next start.
	 */
	public static void SaveBaseFreq(DiapasonApp app) {
		SharedPreferences.Editor common = PrefManager.GetCommonPreferences().edit();
		common.putFloat("baseFrequency", app.GetBaseFreq());
  		common.apply();
	}

	private static native void SetCalibrationNote(int idxNote);

	private native void SetInstrumentViewVisibility(boolean show);
	
	/**
	 * Replays each spinner and checkbox through the same handlers used for user input, so the
	 * native state matches the panel. dontRedrawOnSpectrumOption stays true during this pass so
	 * spectrum options are sent without an active update; SetDefaultSettings clears it before its
	 * own replay.
	 */
	private void SetPreferencesOnNativeObjects() {
		if (!preferencesHaveBeenLoaded)
			LoadPreferences();

		dontRedrawOnSpectrumOption = true;
		for( SpinnerData spin : spinsList )
			onItemSelected(spin.GetSpinner(), null, spin.GetSelection(), 0 );

		for( SpinnerData spin : proSpinsList )
			onItemSelected( spin.GetSpinner(), null, spin.GetSelection(), 0 );
		CheckBox roundedCorners = (CheckBox) spectrumOptions.findViewById(R.id.check_rounded_corners);
		CheckBox smoothRendering = (CheckBox) spectrumOptions.findViewById(R.id.check_smooth_rendering);
		CheckBox polyCheckBox = (CheckBox) tunerOptions.findViewById(R.id.check_poly);
		onCheckedChanged( roundedCorners, roundedCorners.isChecked() );
		onCheckedChanged( smoothRendering, smoothRendering.isChecked() );
		onCheckedChanged( polyCheckBox, polyCheckBox.isChecked() );
		
		final CheckBox showLineSpectrum= (CheckBox) spectrumOptions.findViewById( R.id.check_spectrum_spline );
		onCheckedChanged( showLineSpectrum, showLineSpectrum.isChecked() );
		
		SetDefaultSettings();
	}

	/**
	 * LIVE_ON and LIVE_OFF share one drawable and differ only by the color filter from
	 * setButtonActive; LIVE_NO_ECHO and unknown values set resource 0, which leaves the button
	 * without an image.
	 */
	private void SetTrackLiveMode(final int liveMode) {
		nativeView.NativeSetTrackLiveMode(liveMode);

		final int liveResId;
		switch (liveMode) {
			case LIVE_ON:
			case LIVE_OFF:		liveResId = R.drawable.eq_live_off; break;
			case LIVE_NO_ECHO:	liveResId = 0; break;
			default:	
				Log.e("Tuner Activity", "Non existent live mode"); // should never happen
				liveResId = 0;
				break;
		}

		final ImageButton buttonMonitorMode = (ImageButton) findViewById(R.id.button_monitor_mode);
		if( buttonMonitorMode != null )
			buttonMonitorMode.setImageResource( liveResId );

		setButtonActive( buttonMonitorMode, liveMode == LIVE_ON);
	}

	/**
	 * Needs the option tables from SetupOptionsPanel and the lists from InitSpinnersList. Only the
	 * free spinners get this fragment as listener here; SetupSpinListeners decides the listener
	 * for the pro spinners.
	 */
	private void SetupListeners() {
		buttonCalibrateBaseFreq = (Button) tunerOptions.findViewById(R.id.button_calibrate_base_freq);
		buttonCalibrateBaseFreq.setOnClickListener(this);
		spectrumOptions.findViewById(R.id.button_peak_reset).setOnClickListener(this);
		findViewById(R.id.remove_ads).setOnClickListener(this);

		for( SpinnerData spin : spinsList )
			spin.SetListener(this);

		((CheckBox) spectrumOptions.findViewById(R.id.check_rounded_corners)).setOnCheckedChangeListener(this);
		((CheckBox) spectrumOptions.findViewById(R.id.check_spectrum_spline)).setOnCheckedChangeListener(this);
		((CheckBox) spectrumOptions.findViewById(R.id.check_smooth_rendering)).setOnCheckedChangeListener(this);
		((CheckBox) tunerOptions.findViewById(R.id.check_poly)).setOnCheckedChangeListener(this);
		((TextView) spectrumOptions.findViewById(R.id.ads_consent_button)).setOnClickListener( new View.OnClickListener(){ public void onClick(View view){
			GetActivity().ShowPrivacyConsent();
		} });

		SetupSpinListeners();

		// Reset in onDestroyView so a rebuilt panel gets its listeners again.
		listenersAreSet= true;
	}

	/**
	 * While true, SetSpectrumOptions calls pass activeUpdateEnabled false; set during the
	 * preference replay and cleared in SetDefaultSettings.
	 */
	boolean dontRedrawOnSpectrumOption = false;

	boolean preferencesHaveBeenLoaded = false;
	boolean listenersAreSet = false;

	/**
	 * Inflated by SetupOptionsPanel; UpdateOptions attaches the tuner table plus either the
	 * sonogram or the spectrum table.
	 */
	TableLayout sonogramOptions;
	TableLayout spectrumOptions;
	TableLayout tunerOptions;

	/**
	 * Null until the settings are built; ToggleOptionsMenu uses that to run the one-time setup,
	 * and onDestroyView resets it so a new view builds the panel again.
	 */
	private LinearLayout optionsPanel;
	LinearLayout optionsComposer;
	private void SetupOptionsPanel() {
		optionsPanel = (LinearLayout) findViewById(R.id.options_panel);

		if( optionsPanel != null)
			optionsPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					areSpinnerInitialized = optionsPanel != null && optionsPanel.getVisibility() == View.VISIBLE;
				}
			});

		// The tables are inflated without a parent and placed in a vertical composer inside the
		// scroller; the sonogram table is added later by UpdateOptions.
		LayoutInflater infl = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final ScrollView optionsScroller = (ScrollView) optionsPanel.findViewById(R.id.options_area);
		sonogramOptions = (TableLayout) infl.inflate(R.layout.sonogramoptions, null);
		tunerOptions = (TableLayout) infl.inflate(R.layout.tuneroptions, null);
		spectrumOptions = (TableLayout) infl.inflate(R.layout.spectrumoptions, null);

		optionsComposer = new LinearLayout(getActivity());
		optionsComposer.setOrientation(LinearLayout.VERTICAL);
		optionsScroller.addView(optionsComposer);
		optionsComposer.addView(tunerOptions);
		optionsComposer.addView(spectrumOptions);

		findViewById(R.id.button_options_done).setOnClickListener(this);
		final View buttonProInfo = findViewById(R.id.button_show_pro_info);
		if( buttonProInfo != null )
			buttonProInfo.setOnClickListener(this);

		final View buttonSettings = findViewById(R.id.button_show_settings);
		if( buttonSettings != null )
			buttonSettings.setOnClickListener(this);

		final View buttonRemoveCross = findViewById(R.id.button_remove_ads_x);
		if( buttonRemoveCross != null )
			buttonRemoveCross.setOnClickListener(this);

		// The recording preset spinner is not a SpinnerData; it reads and writes the AudioDevice
		// preset directly.
		SetupSpinner(R.id.spin_tuner_recording_preset, AudioSettingsDialog.GetRecordingPresets(), AudioDevice.GetRecordingPreset(), tunerOptions);
	}

	private void SetupProAlertBox() {
	}

	/**
	 * Entries become items in the map's key order, and selectedValue is a 1-based preset number.
	 */
	private void SetupSpinner(int spinId, Map<String, Integer> entries, int selectedValue, View parentView) {
		final Spinner spin = (Spinner) parentView.findViewById(spinId);
		if( spin == null ) return;

		final ArrayList<String> values = new ArrayList<>(entries.keySet());
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.tuneroptions_spinner_item, values);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);

		// A saved preset 3 selects position 2, and 0 or a negative value selects position 0.
		final int[] actualSel = { Math.max(0, selectedValue - 1) }; // there's no preset #0
		spin.setSelection(actualSel[0]);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, final int pos, long id) {
				// actualSel follows the preset in use, so the selection event for it, including
				// the one fired when the adapter is first laid out, never restarts audio.
				if( pos == actualSel[0] ) return;
				actualSel[0] = pos;
				
				Log.d("Audio input",
						"recording preset selected item " + pos);
				// Audio is stopped first and the new preset is applied 500 ms later on this
				// thread; for an ArrayAdapter the id equals the position, so position 2 becomes
				// preset 3 in DoSetRecordingPreset.
				AudioDevice.Stop();
				new Handler().postDelayed( new Runnable(){@Override public void run(){ DoSetRecordingPreset( id );}}, 500 );
			}

			@Override	public void onNothingSelected(AdapterView<?> parentView) {}
		});
	}

	private void ShowButtonsBar(boolean show) {
		Log.i( "Tuner Activity", "Show buttons bar: " + show);
		final View equalizerButtonsContainer = findViewById(R.id.container_eq_buttons);
		if (equalizerButtonsContainer != null)
			equalizerButtonsContainer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called with false when the display type spinner is at position 0, which hides the peak decay
	 * and peak reset rows.
	 */
	private void ShowPeakRelatedOptions( boolean enable ) {
		if ( spectrumOptions == null )
			return;

		if ( spectrumOptions.findViewById(R.id.peak_decay_line) != null )
			spectrumOptions.findViewById(R.id.peak_decay_line).setVisibility( enable ? View.VISIBLE : View.GONE );

		if( spectrumOptions.findViewById(R.id.peak_reset_line) != null)
			spectrumOptions.findViewById(R.id.peak_reset_line).setVisibility( enable ? View.VISIBLE : View.GONE );
	}

	/**
	 * Processing methods 0 and 2 show the denoised spectrum and tuner preset rows; any other
	 * method hides both. Returns early until both tables exist.
	 */
	private void ShowTunerProcessingRelatedOptions( int processingMethod ) {
		if ( spectrumOptions == null || tunerOptions == null)
			return;

		if ( processingMethod == 0 || 2 == processingMethod ) {
			if ( spectrumOptions.findViewById(R.id.denoised_spectrum_line) != null )
				spectrumOptions.findViewById(R.id.denoised_spectrum_line).setVisibility( View.VISIBLE );

			if ( tunerOptions.findViewById(R.id.tuner_preset_line) != null )
				tunerOptions.findViewById(R.id.tuner_preset_line).setVisibility( View.VISIBLE );
		}
		else {
			if ( spectrumOptions.findViewById(R.id.denoised_spectrum_line) != null )
				spectrumOptions.findViewById(R.id.denoised_spectrum_line).setVisibility( View.GONE );

			if ( tunerOptions.findViewById(R.id.tuner_preset_line) != null )
				tunerOptions.findViewById(R.id.tuner_preset_line).setVisibility( View.GONE );
		}
	}

	/**
	 * Static tuner cycles spectrum to needle to sonogram and back to spectrum, with any other mode
	 * going to spectrum; the studio view goes from EQ spectrum to EQ sonogram and from anything
	 * else to EQ spectrum. Passing false makes the switch log a crash breadcrumb.
	 */
	private void SwitchBetweenSpectrumAndSonogram() {
		if( DiapasonApp.IsTunerStatic() )
			switch ( currentMode )
			{
				case TUNER_SPECTRUM_VIEW: currentMode = TUNER_NEEDLE_VIEW; break;
				case TUNER_NEEDLE_VIEW: currentMode = TUNER_SONOGRAM_VIEW; break;
				case TUNER_SONOGRAM_VIEW:
				default:
					currentMode = TUNER_SPECTRUM_VIEW;
			}
		else
		   switch ( currentMode )
			{
				case EQ_SPECTRUM_VIEW:
					currentMode = EQ_SONOGRAM_VIEW; break;
				case SPECTRUM3D:
				default:
					currentMode = EQ_SPECTRUM_VIEW; break;
			}
		SwitchVisualizationMode(currentMode, false);

		((ImageButton)findViewById(R.id.button_spectrum_sonogram)).
				setImageResource(IsSonogramMode(currentMode) ? R.drawable.eq_sonogram : R.drawable.eq_spectrum);
	}

	/**
	 * Root of the inflated layout; the private findViewById below returns null until CreateView
	 * has set it.
	 */
	private View theView = null;
	/**
	 * Read by OnSurfaceCreated to restore the mode saved by onSaveInstanceState.
	 */
	private Bundle savedState = null;

	private boolean preferencesHaveBeenSet = false;
	private View findViewById(int id)
	{
		View v = null;
		if ( theView != null )
			v = theView.findViewById(id);
		return v;
	}



	/**
	 * Requires the host to be a TunerPagerActivity.
	 */
	public boolean CheckProFeature()
	{
		return ((TunerPagerActivity)getActivity()).CheckProFeature();
	}

	boolean CheckSupportedOs()
	{
		return true;
	}


	/**
	 * Removes the 3D view from eq_parent and shows the native surface again; when no 3D handler
	 * exists only the surface visibility is restored.
	 */
	public void Close3D()
	{
		// cleanup
		if ( tuner3DHandler != null )
		{
			tuner3DHandler.onPause();
			tuner3DHandler.deleteView((ViewGroup) findViewById(R.id.eq_parent));
			tuner3DHandler = null;
		}
		if (findViewById(R.id.tunerSurfaceView) != null )
			findViewById(R.id.tunerSurfaceView).setVisibility(View.VISIBLE);
	}


	/**
	 * Adds a breadcrumb to Firebase Crashlytics crash reports.
	 */
	void CrashlyticsLog(String message) {
		FirebaseCrashlytics.getInstance().log( message );
	}




	/**
	 * The layout depends on whether the app is the static tuner. The surface view receives this
	 * fragment so its callbacks can reach preferences and modes. The mode from the arguments only
	 * sets the buttons bar here; the mode actually used is chosen when the surface is created.
	 */
	@Override
	public View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if( DiapasonApp.IsTunerStatic() )
			theView = inflater.inflate(R.layout.tuner_tuner, container, false);
		else
			theView = inflater.inflate(R.layout.tuner_studio, container, false);

		nativeView = (TunerNativeView) theView.findViewById(R.id.tunerSurfaceView);
		nativeView.SetFragment(this);

		final Bundle args= getArguments();
		final int liveTunerMode = args != null ? args.getInt("visualization_mode") : TUNER_SPECTRUM_VIEW;
		ShowButtonsBar( IsEqualizerMode(liveTunerMode) );

		savedState = savedInstanceState;


		final View tunerSpectrumButton = findViewById(R.id.button_spectrum_sonogram);
		if ( tunerSpectrumButton != null )
			tunerSpectrumButton.setOnClickListener(this);

		final View buttonGoniometer = findViewById(R.id.button_goniometer);
		if ( buttonGoniometer != null )
			buttonGoniometer.setOnClickListener(this);

		final View buttonCloseEq = findViewById(R.id.button_close_fragment);
		if( buttonCloseEq != null )
			buttonCloseEq.setOnClickListener(this);
		// The close button starts with the inactive color filter.
		setButtonActive( (ImageButton) theView.findViewById(R.id.button_close_fragment), false );

		final View buttonMonitorMode = findViewById(R.id.button_monitor_mode);
		if( buttonMonitorMode != null )
			buttonMonitorMode.setOnClickListener(this);

		final View buttonToggleTuner = findViewById(R.id.button_toggle_tuner);
		if( buttonToggleTuner != null )
			buttonToggleTuner.setOnClickListener(this);

		final View button3DSpectrum = findViewById(R.id.button_3d);
		if( button3DSpectrum != null )
			button3DSpectrum.setOnClickListener(this);

		// On the static tuner the radial menu is set up with the button for the current mode, and
		// in landscape the remove-ads cross gets a 15 dp right margin.
		if ( DiapasonApp.IsTunerStatic() )
		{
			((TunerPagerActivity) getActivity()).SetupRadialButton(findViewById(R.id.button_menu_layout), GetMenuIdToSelect() );
			SetRadialButtonsVisibility();
            if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)theView.findViewById(R.id.button_remove_ads_x).getLayoutParams();
			    int marginX=(int)(15* RenderingUtils.GetDip());
			    layoutParams.setMargins(0, 0, marginX, 0);
			    theView.findViewById(R.id.button_remove_ads_x).setLayoutParams(layoutParams);
            }
		}
		else {
			View menuLayout = theView.findViewById(R.id.button_menu_layout);
			if (menuLayout != null)
				menuLayout.setVisibility(View.GONE);
		}

		// In the studio view the surface is drawn on top, and a fragment whose mode is already
		// SPECTRUM3D (6) reopens the 3D view.
		if ( !DiapasonApp.IsTunerStatic())
		{
			nativeView.setZOrderOnTop(true);
			if ( currentMode == 6 )
				ShowTuner3D(true);
		}
		
		
		return theView;
	}
	
    public void DismissOnboarding() {
		TunerOnboarding.Close();
	}

	/**
	 * Saves the preset only after AudioDevice accepts it, then restarts the device and the audio
	 * engine that the spinner listener stopped.
	 */
	void DoSetRecordingPreset(long id) {
		// spinner positions are zero-based, recording presets start at 1
		AudioDevice.SetRecordingPreset( (int)id+1);
		PrefManager.SaveInt( "audiosettings_recordingpreset", AudioDevice.GetRecordingPreset() );
		AudioDevice.Start();
		Transport.StartAudioEngine();
	}

	/**
	 * Preferences are saved only when an open panel is being closed. In the studio view, with
	 * redrawCanvas false, the surface is shown when the panel hides and hidden when it shows; with
	 * true it is left as it is.
	 */
	void DoShowOptionsPanel(boolean show, boolean redrawCanvas) {
        if( optionsPanel != null) {
            boolean isOpen= optionsPanel.getVisibility()== View.VISIBLE;
            optionsPanel.setVisibility(show ? View.VISIBLE : View.GONE);
            if( !show && isOpen)
            	SavePreferences();
        }

		if( !DiapasonApp.IsTunerStatic() ) {
            if( nativeView != null && !redrawCanvas ) {
                nativeView.setVisibility( show ? View.GONE : View.VISIBLE );
                nativeView.bringToFront();
                nativeView.setZOrderOnTop( true );
            }
        }
	}

	/**
	 * Does nothing when the fragment is detached.
	 */
	public void DoTunerProPurchase(int purchaseTYpe ) {
		final TunerProManager activity = (TunerProManager)getActivity();
		if( activity != null )
			activity.StartPurchaseForAdsRemoval( purchaseTYpe );
	}

	/**
	 * Returns -1 for modes without a radial menu button, such as the equalizer modes, the
	 * goniometer and SPECTRUM3D.
	 */
	int GetMenuIdToSelect() { int menuIdToSelect = -1; if ( currentMode == TUNER_SONOGRAM_VIEW ) menuIdToSelect = R.id.btn_menu_sonogram;  else if ( currentMode == TUNER_NEEDLE_VIEW )
		menuIdToSelect = R.id.btn_menu_needle;  else if ( currentMode == TUNER_3D_VIEW )   menuIdToSelect = R.id.btn_menu_3d;
		else if ( currentMode == TUNER_INSTRUMENT ) menuIdToSelect = R.id.btn_menu_instrument;
		else if ( currentMode == TUNER_SPECTRUM_VIEW ) menuIdToSelect = R.id.btn_menu_spectrum;
		return menuIdToSelect; }

	/**
	 * Returns an empty string when detached.
	 */
	public String GetTunerProPurchasePrice( int purchaseType ) {
		final TunerProManager activity = (TunerProManager)getActivity();
		return activity != null ? activity.GetTunerProPurchasePrice( purchaseType ) : "";
	}

	/**
	 * Delegates to the activity's HasLevel check; OnSurfaceCreated uses the result when picking
	 * the start mode.
	 */
	public boolean IsAdsRemovalPurchased()
	{
		return ((nTrackBaseActivity) getActivity()).HasLevel(1,false,"");
	}

	public boolean IsTunerPro() {
		return DiapasonApp.IsPro();
	}

	/**
	 * Lets the radial menu refresh its purchased state; does nothing when the menu is absent.
	 */
	public void OnPurchaseStateChange(final Context c) {
		RadialButtonLayout menuLayout = (RadialButtonLayout) findViewById(R.id.button_menu_layout);
		if(menuLayout!=null) {
			menuLayout.UpdatePurchased(c, false);
		}
	}


	/**
	 * Ignored when the fragment is detached.
	 */
	public void OpenOnboardingPage(int page) {
		if ( getActivity() == null)
			return;

		((nTrackBaseActivity) getActivity()).OpenTunerOnboarding(page);
	}

	/**
	 * Page 1 of the onboarding is used as the purchase page.
	 */
	void OpenPurchasePage() {
		OpenOnboardingPage( 1 );
	}

	/**
	 * Toggling the options menu first builds the panel and the calibrator if needed; the picker
	 * starts at the current base frequency.
	 */
	public void OpenTunerCalibrationDialog() {
		ToggleOptionsMenu();
		calibrator.togglePicker( app.GetBaseFreq() );
	}

	/**
	 * performClick opens the temperament dropdown, which only exists after ToggleOptionsMenu has
	 * built the panel.
	 */
	public void OpenTunerTemperamentDialog() {
		ToggleOptionsMenu();
		final Spinner spinTemperament= (Spinner) findViewById(R.id.spin_temperament);
		spinTemperament.performClick(); 
	}

	/**
	 * Re-enters the current mode so ads and the pro panel follow the new purchase state, then
	 * reassigns the pro spinner listeners.
	 */
	public void RefreshVisualizationOnPurchase() {
		SwitchVisualizationMode( currentMode );
		SetupSpinListeners();
	}

	public void RequestMicPermission() {
		((nTrackBaseActivity)getActivity()).RequestPermissions();
	}

	public void RestartSpectrum() {
		TunerNativeView.RestartSpectrum();
	}

	/**
	 * The sonogram gradient spinners are first set from the native shade indices so the saved
	 * values match what native uses; the base frequency is saved as well.
	 */
	void SavePreferences() {
		((Spinner)sonogramOptions.findViewById(R.id.spin_sonogram_horizontal_gradient)).setSelection( nativeView.GetHorizontalShadeIndex() );
		((Spinner)sonogramOptions.findViewById(R.id.spin_sonogram_vertical_gradient)).setSelection( nativeView.GetVerticalShadeIndex() );

		for( SpinnerData spin : spinsList )
			spin.SaveValue();

		for( SpinnerData spin : proSpinsList )
			spin.SaveValue();

		final SharedPreferences.Editor tunerPreferenceEditor = tunerPreferences.edit();

		tunerPreferenceEditor.putBoolean("rounded_corners", ((CheckBox) spectrumOptions.findViewById(R.id.check_rounded_corners)).isChecked());
		tunerPreferenceEditor.putBoolean("smooth_rendering", ((CheckBox) spectrumOptions.findViewById(R.id.check_smooth_rendering)).isChecked());
		tunerPreferenceEditor.putBoolean("poly_mode", ((CheckBox) tunerOptions.findViewById(R.id.check_poly)).isChecked());
		tunerPreferenceEditor.putBoolean("check_spectrum_spline", ((CheckBox) spectrumOptions.findViewById(R.id.check_spectrum_spline)).isChecked());

		tunerPreferenceEditor.apply();

		SaveBaseFreq(app);
	}

	/**
	 * Sends a fixed baseline first: overlap 0, window type base + 2, peak decay base + 4 and
	 * frequency range 24. Clearing dontRedrawOnSpectrumOption here means the replay below sends
	 * options with an active update.
	 */
	void SetDefaultSettings() {
		// ************ DEFAULT PARAMETERS ***************
			
		nativeView.SetFftOverlap(0.00f);
		nativeView.SetSpectrumOptions(TunerOpts.WINDOW_TYPE_BASE + 2, false);
		nativeView.SetSpectrumOptions(TunerOpts.PEAK_DECAY_BASE + 4, false);
		nativeView.SetFreqResponseOptions(FreqRespOpts.IDC_FREQRANGE24, false, -1);
		dontRedrawOnSpectrumOption = false;
		
		final SharedPreferences prefCommon= PrefManager.GetCommonPreferences();	
		
		// Falls back to the app's current base frequency when none was saved.
		final float globalBaseFreq= prefCommon.getFloat("baseFrequency", app.GetBaseFreq());
		app.CalibrateBaseFreq( globalBaseFreq );
		
		nativeView.SetSpectrumOptions(TunerOpts.EQ_CURVED_LINES, tunerPreferences.getBoolean("rounded_corners", false));
		nativeView.SetSmoothRendering( tunerPreferences.getBoolean("smooth_rendering", true) );

		nativeView.SetFreqResponseOptions( FreqRespOpts.IDC_SPLINE_SPECTRUM_SET, false, tunerPreferences.getBoolean("check_spectrum_spline", true)?1:0 );

		// Uses the stored preference values rather than the spinner positions, so it also works
		// when the panel's spinners are not yet found.
		for( SpinnerData spin : spinsList )
			onItemSelectedId( spin.GetSpinnerId(), spin.GetPreferencesValue() );

		for( SpinnerData spin : proSpinsList )
			onItemSelectedId( spin.GetSpinnerId(), spin.GetPreferencesValue() );
	}

	/**
	 * Ends the onboarding and shows the privacy consent when the activity requires it.
	 */
	public void SetOnboardingFinished() {
		TunerOnboarding.isOgoning= false;
		if( GetActivity().MustShowPrivacyConsent(true) )
	  		GetActivity().ShowPrivacyConsent();
	}

	/**
	 * The menu is hidden only in landscape, and then only on screens that are not large or while
	 * the instrument view is on.
	 */
	public void SetRadialButtonsVisibility()
	{
		final boolean portrait = RenderingUtils.IsPortrait(getActivity());
		final boolean hide = !portrait && ( !RenderingUtils.IsScreenLarge() || TunerPagerActivity.isInstrumentView );
		if ( theView != null ) { final View btnLayout = theView.findViewById(R.id.button_menu_layout);
			if ( btnLayout != null ) btnLayout.setVisibility(hide ? View.GONE  : View.VISIBLE); }
	}

	/**
	 * Found in the tuner table by SetupListeners.
	 */
	private Button buttonCalibrateBaseFreq;

	/**
	 * Created in SetupSettings; the calibration button and OpenTunerCalibrationDialog expect it to
	 * exist.
	 */
	FrequencyCalibrator calibrator;
	Button editCustomTemperamentTuning;

	/**
	 * Frequency the native tuner was tracking when the calibration button was last set up; a
	 * negative value means none, and onClick relies on this snapshot.
	 */
	private float trackedFreq; 
	/**
	 * The label has three forms: reset when the base frequency is not standard, plain calibrate
	 * when no frequency is tracked, and calibrate to the tracked frequency otherwise. The base
	 * frequency is truncated to three decimals, so 440.12345 becomes (int)440123.45 = 440123 and
	 * then 440.123.
	 */
	void SetupBaseFrequencyCalibrationButton()
	{
		trackedFreq= nativeView.IsTunerTrackingFrequency();

		final float baseFreq= (float)((int)(1000*app.GetBaseFreq())/1000.0);

		if( app.IsBaseFreqNonStandard() ) {
			buttonCalibrateBaseFreq.setVisibility(View.VISIBLE);	
			buttonCalibrateBaseFreq.setText(new StringBuilder(getString(R.string.reset_base_freq)).append(" (").append(baseFreq).append(" Hz)").toString());
		}
		else if( trackedFreq < 0 ) {
			buttonCalibrateBaseFreq.setVisibility(View.VISIBLE);	
			buttonCalibrateBaseFreq.setText(new StringBuilder(getString(R.string.calibrate)).append(" (").append(baseFreq).append(" Hz)").toString());
		}
		else {
			buttonCalibrateBaseFreq.setVisibility(View.VISIBLE);	
			buttonCalibrateBaseFreq.setText(getString(R.string.calibrate_base_freq) + " " + trackedFreq + "Hz");
		}
	}
	
	/**
	 * The panel must exist before the calibrator pickers are set up and before setStrings, which
	 * reads labels in the spectrum table.
	 */
	void SetupSettings() {
		
		SetupOptionsPanel();
		SetupProAlertBox();	
		calibrator= new FrequencyCalibrator();
		calibrator.SetupPickers(theView, getActivity());
		calibrator.listener= new FrequencyCalibrator.Listener() {
			
			@Override
			public void onCalibrationChanged(double frequency) {
				
			}
			
			@Override
			public void doCalibrate(double freq, int idxNote) {
				app.CalibrateBaseFreq((float)freq);
				SetCalibrationNote( idxNote );
				SaveBaseFreq(app);
				calibrator.hide();
				TunerNativeView.OnCalibrationSet();
				SetupBaseFrequencyCalibrationButton();
				onClosing();
			}
			
			@Override
			public void onClosing() {  
				if( !DiapasonApp.IsTunerStatic() ) {
					nativeView.setZOrderOnTop(true);
					nativeView.bringToFront();
					nativeView.setVisibility(View.VISIBLE);					
				}					
			}
		};

		setStrings();
	}

	/**
	 * Returns early when detached, when app is not set, or before InitSpinnersList has run. A
	 * studio demo without level one gets the gated listener; studio, pro or ads-removed users get
	 * this fragment; all others get the gated listener.
	 */
	void SetupSpinListeners() {
		Activity activity = getActivity();
		if( activity== null ) return;
		boolean adsRemoved = ((TunerProManager)activity).IsAdsRemovalPurchased();
		if ( app == null )
			return;

		if ( proSpinsList == null ) // spinner lists not created yet
			return;

		if (app.IsStudioDemo() && !((nTrackBaseActivity) getActivity()).HasLevelOne(false,"")) 
			for (SpinnerData spin : proSpinsList ) spin.SetListener( proSpinnerListener );
		else if (app.IsStudio()|| DiapasonApp.IsPro()|| adsRemoved) 
			for(SpinnerData spin : proSpinsList) spin.SetListener(this);
		else for( SpinnerData spin : proSpinsList ) spin.SetListener( proSpinnerListener );
	}

	// reverts pro option changes and asks for the purchase
	private AdapterView.OnItemSelectedListener proSpinnerListener = new AdapterView.OnItemSelectedListener() {
		@Override	public void onNothingSelected(AdapterView<?> parentView) {}
		@Override
		public void onItemSelected(AdapterView<?> parentView, final View selectedItemView, int pos, final long id) {
			// The spinner is found by matching its view id; an unknown spinner ends the call.
			SpinnerData s= null;
			for(SpinnerData p : proSpinsList)
				if( p.id== parentView.getId()) {
					s= p;
					Log.i( "Tuner Activity", "Dummy listener, spinner " + p.name + " Prev value: " + s.GetPreviousValue() + " selected value: " + pos + " pointer: " + parentView );
					// The first event for a spinner, including the one fired when the spinner is
					// laid out, only records its position as the baseline.
					if( s.GetPreviousValue()== -1 ) {
						s.SetPreviousValue(pos);
						Log.i( "Tuner Activity", "   Now its previous value is" + s.GetPreviousValue() );
						return; // *** EXIT HERE
					}
					break; 
				}
						
			if( s== null ) {
				return;
			}

			int selected= parentView.getSelectedItemPosition(); 
			
			// Choosing the default position is allowed without a prompt; note that this listener
			// never sends the option to native.
			if( selected== s.defaultValue )
				return;

			if (app.IsStudioDemo()) ((nTrackBaseActivity) getActivity()).HasLevelOne( true, "Spectrum advanced options require purchase" );
			else OpenPurchasePage();

			// Setting the previous value to -1 before reverting makes the event fired by
			// setSelection(prev) be taken as the new baseline instead of prompting again. Example:
			// baseline 0, user picks 3 with default 1, the prompt opens and the spinner returns to
			// 0.
			int prev= s.GetPreviousValue();
			s.SetPreviousValue(-1);
			parentView.setSelection(prev);
		}
	};
	
	/**
	 * Only the static tuner shows ads; the remove-ads cross follows the same visibility.
	 */
	public void ShowAds( boolean show ) {
		if ( DiapasonApp.IsTunerStatic() == false )
			return;

		Log.i( "Tuner Activity", "Show ads (tuner fragment): " + show);
		final TunerProManager activity = (TunerProManager) getActivity();
		if ( activity != null ) {
			activity.ShowAds( show );
			findViewById( R.id.button_remove_ads_x ).setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	void ShowCircleMenu() {
	}

	/**
	 * The mode is reset to spectrum before the activity shows the pro panel.
	 */
	public void ShowGetProPanel() {
		currentMode = TUNER_SPECTRUM_VIEW;
		((TunerPagerActivity)getActivity()).ShowGetProPanel();
	}

	/**
	 * Leaves the 3D view before moving to the next spectrum or sonogram mode.
	 */
	public void ShowSpectrum() {
		Close3D();
		SwitchBetweenSpectrumAndSonogram();
	}






	/// ********************* SHOW 3D ***********************
	void ShowTuner3D( boolean displayEqAtLeastOnce ) {
		// The radial menu marks 3D even when the method later returns. Unless forced, an already
		// active 3D mode is left alone. Opening needs level one, which may prompt the user. The
		// native surface is hidden while the 3D handler draws into eq_parent, and an
		// IllegalStateException is only logged.
		final RadialButtonLayout menuLayout = (RadialButtonLayout) findViewById(R.id.button_menu_layout);
		if(menuLayout!=null) menuLayout.selectButton( R.id.btn_menu_3d );
		if ( !displayEqAtLeastOnce )
			if ( currentMode == SPECTRUM3D )
				return;
		if ( !CheckSupportedOs() )
			return;

		try
		{
			if ( nTrackUtility.ActivityIsValid( GetActivity() ) == false ) return;
			if ( !GetActivity().HasLevelOne(true, "3D spectrum view disabled in the Free edition") ) return;
			
			currentMode = SPECTRUM3D;
			UpdateModeButtons();
			
	
			tuner3DHandler = new Tuner3DHandler();
	
			findViewById(R.id.tunerSurfaceView).setVisibility(View.GONE);
			tuner3DHandler.myContext = getActivity();
			tuner3DHandler.onCreateView((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE), (ViewGroup) findViewById(R.id.eq_parent), null );
			tuner3DHandler.onResume();
		}
		catch( IllegalStateException e )
		{
			nTrackLog.d( "TunerFragment", "Illegal state exception on ShowTuner3D - should happen only on Android 4.x" );
		}
	}



	/**
	 * purchaseType is not used; the purchase page opens only when attached.
	 */
	public void StartTunerProPurchase(int purchaseType) {
		if( (TunerProManager)getActivity()!=null) OpenPurchasePage();
	}

	public void StopSpectrum() { TunerNativeView.StopSpectrum(); }

	/**
	 * Passes true, so no crash breadcrumb is logged and the native view is asked to reset its
	 * view.
	 */
	void SwitchVisualizationMode(int newVisualizationMode) {
		SwitchVisualizationMode(newVisualizationMode, true);
	}

	/**
	 * currentMode changes and the options panel closes at once, but the rest runs only after the
	 * native surface exists. Equalizer modes show the buttons bar and sync the monitor button from
	 * the native channel; other modes on the static tuner turn monitoring to LIVE_NO_ECHO and show
	 * VU meters. Users without the purchase get the pro panel for the sonogram, and ads show only
	 * in spectrum, needle and instrument modes when not purchased.
	 */
	public void SwitchVisualizationMode(int newVisualizationMode, boolean fromOnboarding) {
		if( !fromOnboarding)
			CrashlyticsLog("ChannelEq Switch to VisualizationMode = " + GetModeString(newVisualizationMode));
		Log.i("Tuner Activity", "Switch to visualizationmode: " + GetModeString(newVisualizationMode));

		currentMode = newVisualizationMode;

		DoShowOptionsPanel(false, false);

		if ( nativeView != null && nativeView.created) {
			Log.i("Tuner Activity", "Toggle sonogram:" + IsSonogramMode( currentMode ));
			nativeView.NativeToggleSonogram(currentMode == SPECTRUM3D ? 0 : currentMode, fromOnboarding);
			if (IsEqualizerMode(newVisualizationMode)) {
				if( DiapasonApp.IsTunerStatic() )
					nativeView.NativeShowVuMeters(false);
				ShowButtonsBar(true);

				UpdateView( nativeView.NativeGetChannel() );
			}
			else {
				if( DiapasonApp.IsTunerStatic() ) {
					SetTrackLiveMode( LIVE_NO_ECHO );
					nativeView.NativeShowVuMeters(true);
					ShowButtonsBar(false);
				}

			}

			UpdateModeButtons();

			// The host must implement TunerProManager.
			final boolean adsRemoved = ((TunerProManager)getActivity()).IsAdsRemovalPurchased();

			if ( adsRemoved == false )
			{
				if ( ( newVisualizationMode == TUNER_SONOGRAM_VIEW ) )
					ShowGetProPanel();
			}

			if ( ( newVisualizationMode != TUNER_SPECTRUM_VIEW ) && (  newVisualizationMode != TUNER_NEEDLE_VIEW ) && ( newVisualizationMode != TUNER_INSTRUMENT ) )
				ShowAds( false );
			else
			{
				if ( adsRemoved )
					ShowAds( false );
				else
					ShowAds( true );
			}

			final  View menuLayout = findViewById(R.id.button_menu_layout);
			if(menuLayout!=null) ((RadialButtonLayout) menuLayout).selectButton( GetMenuIdToSelect() );

			SetInstrumentViewVisibility( newVisualizationMode == TUNER_INSTRUMENT? true : false );
		}
	}

	/**
	 * The first call builds the settings once, in order: panel and calibrator, spinner lists,
	 * saved values, listeners, native replay and table layout. Later calls only close the panel,
	 * which saves preferences, or open it after refreshing rows that depend on the current state.
	 * On the static tuner the panel is brought above the surface by dropping the surface's top
	 * order; the studio view hides the surface.
	 */
	public void ToggleOptionsMenu() {
		if( optionsPanel==null ) {
			SetupSettings();
			InitSpinnersList();
			LoadPreferences();

			if( !listenersAreSet ) SetupListeners();
			SetPreferencesOnNativeObjects();
			UpdateOptions();
		}

		CrashlyticsLog("ChannelEq Open options menu");

		if (optionsPanel.getVisibility() == View.VISIBLE) // if options are open, close and save
			DoShowOptionsPanel(false, false);
		else { // if options are closed, open and set preferences
			final View ads= spectrumOptions.findViewById(R.id.ads_consent_row); 
			if( ads!=null )
				ads.setVisibility( GetActivity().MustShowPrivacyConsent(false)? View.VISIBLE : View.GONE);
			SetupBaseFrequencyCalibrationButton();

			final int seldisp= ((Spinner) spectrumOptions.findViewById(R.id.spin_display_type)).getSelectedItemPosition(); 
			ShowPeakRelatedOptions( seldisp != 0 );
			ShowTunerProcessingRelatedOptions( ((Spinner)tunerOptions.findViewById(R.id.spin_detection_technique)).getSelectedItemPosition() );
			((Spinner)sonogramOptions.findViewById(R.id.spin_sonogram_horizontal_gradient)).setSelection( nativeView.GetHorizontalShadeIndex());
			((Spinner)sonogramOptions.findViewById(R.id.spin_sonogram_vertical_gradient)).setSelection( nativeView.GetVerticalShadeIndex());
			if( DiapasonApp.IsTunerStatic() ) {
				final View menuLayout= findViewById(R.id.button_menu_layout);
				if( menuLayout!=null ) {
					final RadialButtonLayout rb_layout= (RadialButtonLayout) menuLayout;
					rb_layout.CloseMenu(true);
				}
			}
			optionsPanel.setVisibility(View.VISIBLE);
			if( !DiapasonApp.IsTunerStatic() ) 
				nativeView.setVisibility(View.GONE);
			else {
				nativeView.setZOrderOnTop(false);
				optionsPanel.bringToFront();
			}
		}
	}

	public void UpdateAndroidTunerButtons( boolean showingInfoboxes ) {
		PositionDiapasonButton( getActivity(), showingInfoboxes );
	}
	
	/**
	 * Returns whether the edit button should be visible: true for the custom temperament (1341) or
	 * the custom tuning (1342), with the text chosen between the two.
	 */
	boolean UpdateCustomTemperamentAndTuningButtons() {
		final boolean isCustomTuning = (selectedTemperamentIndex == TunerOpts.TUNER_TEMPERAMENT_CUSTOM_TUNING);
		final boolean isCustom = (selectedTemperamentIndex == TunerOpts.TUNER_TEMPERAMENT_CUSTOM) ;
		final int customDetailedString= isCustomTuning ? 58203 : 58202;
		if( editCustomTemperamentTuning!=null)
			editCustomTemperamentTuning.setText( nString.get( customDetailedString ) );
		boolean showing= isCustom || isCustomTuning;
		if( editCustomTemperamentTuning!=null) 
		   editCustomTemperamentTuning.setVisibility( showing ? View.VISIBLE : View.GONE );
		return showing;
	}

	/**
	 * Studio view only; exactly one of the goniometer, spectrum/sonogram and 3D buttons is active,
	 * with spectrum/sonogram active for every mode except goniometer and SPECTRUM3D.
	 */
	void UpdateModeButtons()
	{
		if( DiapasonApp.IsTunerStatic() ) return;
		if ( currentMode == GONIOMETER  )
		{
			setButtonActive((ImageButton) findViewById(R.id.button_goniometer), true);
			setButtonActive((ImageButton) findViewById(R.id.button_spectrum_sonogram), false);
			setButtonActive((ImageButton) findViewById(R.id.button_3d), false);
		}
		else if ( currentMode == SPECTRUM3D )
		{
			setButtonActive((ImageButton) findViewById(R.id.button_goniometer), false);
			setButtonActive((ImageButton) findViewById(R.id.button_spectrum_sonogram), false);
			setButtonActive((ImageButton) findViewById(R.id.button_3d), true);
		}
		else
		{
			setButtonActive((ImageButton) findViewById(R.id.button_goniometer), false);
			setButtonActive((ImageButton) findViewById(R.id.button_spectrum_sonogram), true);
			setButtonActive((ImageButton) findViewById(R.id.button_3d), false);
		}

		// The tuner toggle button mirrors the native tuner's visibility.
		if ( nativeView.IsTunerVisible() )
			setButtonActive((ImageButton) findViewById(R.id.button_toggle_tuner),true);
		else
			setButtonActive((ImageButton) findViewById(R.id.button_toggle_tuner),false);
	}

	/**
	 * Rebuilds the composer with the tuner table and the table matching the current mode. Ads rows
	 * hide for pro, studio or purchased users. The info and settings buttons show only for the
	 * tuner app outside poly mode, and poly mode also hides the spectrum table and the method and
	 * preset rows.
	 */
	void UpdateOptions()
	{
		if (optionsComposer != null)
			optionsComposer.removeAllViews();
		optionsComposer.addView(tunerOptions);
		if (IsSonogramMode(currentMode))
			optionsComposer.addView(sonogramOptions);
		else
			optionsComposer.addView(spectrumOptions);

		final boolean purchasedAdsRemoval = ((TunerProManager)getActivity()).IsAdsRemovalPurchased();
		final boolean hideAds = DiapasonApp.IsPro() || app.IsStudio() || purchasedAdsRemoval;
		View removeAds = findViewById(R.id.remove_ads);
		if (removeAds != null)
			removeAds.setVisibility(hideAds ? View.GONE : View.VISIBLE);

		View divider = findViewById(R.id.ads_separator_line);
		if (divider != null)
			divider.setVisibility(hideAds ? View.GONE : View.VISIBLE);

		View infoButton = findViewById(R.id.button_show_pro_info);
		if (infoButton != null)
			infoButton.setVisibility( !nativeView.NativeGetPoly() && app.IsTuner() ? View.VISIBLE : View.GONE) ;

		View settingsButton = findViewById(R.id.button_show_settings);
		if (settingsButton != null)
			settingsButton.setVisibility( !nativeView.NativeGetPoly() && app.IsTuner() ? View.VISIBLE : View.GONE);

		if( DiapasonApp.IsTunerStatic() ) {
			final View equalizerRangeRow= findViewById(R.id.eq_range_row);
			if( equalizerRangeRow!=null )
				equalizerRangeRow.setVisibility(View.GONE); // never display it on static tuner
		}

		if( !IsSonogramMode(currentMode) ) {
			spectrumOptions.setVisibility( nativeView.NativeGetPoly() ? View.GONE : View.VISIBLE);
			findViewById(R.id.tuner_method_line).setVisibility( nativeView.NativeGetPoly() ? View.GONE : View.VISIBLE);
			findViewById(R.id.tuner_preset_line).setVisibility( nativeView.NativeGetPoly() ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * Studio view only: channel mode 1 hides the monitor button; otherwise the button is shown and
	 * LIVE_NO_ECHO or LIVE_UNKNOWN is turned into LIVE_OFF before the live mode is applied.
	 */
	public void UpdateView( int channel )
	{
		final int valueMode = Channel.GetMode(channel);
		if( !DiapasonApp.IsTunerStatic() ) {
		   if( valueMode == 1 )
			  findViewById( R.id.button_monitor_mode).setVisibility( View.GONE );
		   else { 
			  findViewById( R.id.button_monitor_mode).setVisibility( View.VISIBLE );
			  int mode= nativeView.GetTrackLiveMode();
			  if(mode==LIVE_NO_ECHO || mode==LIVE_UNKNOWN) mode= LIVE_OFF;
			  SetTrackLiveMode(mode);
			 }
		 }
	}

	/**
	 * Surface view whose lifecycle callbacks create, resize and destroy the native window; it
	 * keeps a back-reference to the fragment, and created gates the native part of
	 * SwitchVisualizationMode.
	 */
	public static class TunerNativeView extends NativeView
	{
		boolean created = false;
		private TunerFragment fragment;

		public TunerNativeView( Context context, AttributeSet attrs)
		{
			super( context, attrs );
		}

		public TunerNativeView(Context context) {
			super(context);
		}
		public TunerNativeView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public native long InitializeTunerNativeWindow( Surface surface, int width, int height, int bpp, boolean showVu, TunerFragment fragment );
		private native long ResizeTunerNativeWindow( Surface surface, int width, int height, int bpp, long activeWindowPtr);
		private native long ResizeTunerNativeWindowNoSurface(int width, int height);

		public native boolean NativeGetPoly();
		public native void NativeSetPoly(boolean on);

		private native void StartTunerThreadDraw();

		private native void NativeToggleSonogram( int mode, boolean resetView );
		private native void NativeShowGoniometer();
		private native void ShowTuner(boolean on);
		private native boolean IsTunerVisible();
		private native void NativeAddBand();
		private native void NativeDeleteBand();
		private native float IsTunerTrackingFrequency();
		private native void NativeShowVuMeters( boolean on );

		public static native void SetUseFlatOrSharp( boolean useFlat );
		private native int NativeGetTrackLiveMode();

		private native void NativeSetTrackLiveMode( int mode );

		private native int NativeGetChannel();

		private native void SetSpectrumOptions( int option, boolean activeUpdateEnabled );
		private native void SetFreqResponseOptions( int option, boolean activeUpdateEnabled, int arg );

		private native void SetSonogramOptions(int option);
		private native void SetFftOverlap(float value);
		
		private native void SetSmoothRendering(boolean value );

		private native void ResetBaseFrequency();
		private native int GetVerticalShadeIndex();
		private native int GetHorizontalShadeIndex();
		public static native void Redraw();
		public static native void OnCalibrationSet();
		public static native void RestartSpectrum();
		public static native void StopSpectrum();
		private native boolean GetIfRoundedCorners();
		public native void NativeSurfaceDestroyed(long activeWindowPtr);
		private native int GetAnalysisWindowSize();
		private native int GetAnalysisHopSize();

		private int GetTrackLiveMode() {
			return NativeGetTrackLiveMode();
		}

		/**
		 * The surface is drawn on top only outside the static tuner.
		 */
		boolean GetZOrder() { return DiapasonApp.IsTunerStatic() == false; }

		@Override
		protected long OnSurfaceChanged( Surface holder, int format, int width, int height, long windowPtr)
		{
			// The pointer returned by native replaces nativeRootWindowPtr so later calls use the
			// resized window.
			nativeRootWindowPtr = ResizeTunerNativeWindow( holder, format, width, height, windowPtr );

			setZOrderOnTop( GetZOrder() );
			return nativeRootWindowPtr;
		}

		@Override
		protected long OnSurfaceCreated( Surface holder, int format, int width, int height )
		{
			// Set before anything else so SwitchVisualizationMode below does its native work.
			created = true;
			Bundle args= fragment.getArguments();
			// Start mode precedence is: the fragment's currentMode if set, then the saved state,
			// then the arguments, then TUNER_INSTRUMENT. Bundle.getInt returns 0 for a missing
			// key, so arguments without the key give TUNER_SPECTRUM_VIEW.
			int liveTunerMode = TUNER_INSTRUMENT;
			
			if( args != null)  // default for instruments!
				liveTunerMode= args.getInt("visualization_mode");
			if ( fragment.savedState != null )
				liveTunerMode = fragment.savedState.getInt("current_view_mode");

			if ( fragment.currentMode != -1 )
				liveTunerMode = fragment.currentMode;

			final boolean purchasedAdsRemoval= fragment.IsAdsRemovalPurchased(); 
			if( liveTunerMode== TUNER_SPECTRUM_VIEW && !purchasedAdsRemoval ) 
				liveTunerMode= TUNER_SPECTRUM_VIEW;

			// Equalizer modes start the native window without VU meters.
			boolean enableVu = !fragment.IsEqualizerMode(liveTunerMode);
			Log.d("Tuner Activity", "Tuner Mode: " + liveTunerMode + " SavedState: " + fragment.savedState + " ShowVu: " + enableVu );

			final long rootWindowPtr = InitializeTunerNativeWindow(holder, format, width, height, enableVu, fragment);

			// The spinner lists and defaults must be in place before the mode switch, because
			// defaults are replayed through onItemSelectedId into the new native window.
			fragment.InitSpinnersList();
			fragment.SetDefaultSettings();
			
			if ( fragment != null)
				fragment.SwitchVisualizationMode( liveTunerMode );

			// The tuner app repositions the info and settings buttons using the application as
			// context; other apps hide both buttons.
			if( fragment.app.IsTuner())
				fragment.PositionDiapasonButton( fragment.app, lastShowingInfoboxes );
			else { 
				final View btnProInfo= fragment.findViewById( R.id.button_show_pro_info );
				if ( btnProInfo !=null )
					btnProInfo.setVisibility( View.GONE );
				final View btnSettings= fragment.findViewById( R.id.button_show_settings );
				if (btnSettings != null )
					btnSettings.setVisibility( View.GONE );
			}

			SetGesturesEnabled( true );

			setZOrderOnTop( GetZOrder() );

			// Drawing starts only after options and mode have been applied.
			StartTunerThreadDraw();
			
         	// A pending 3D request from the fragment or the activity opens the 3D view once,
         	// forced even if the mode is already SPECTRUM3D.
         	if( ( fragment.show3d || TunerPagerActivity.wants3d) && fragment !=null) {
				fragment.show3d= false; 
				fragment.ShowTuner3D( true );
         	}

 			return rootWindowPtr;
		}

		@Override
		protected void OnSurfaceDestroyed( long windowPtr ) {
			NativeSurfaceDestroyed( windowPtr );
		}

		/**
		 * Set to null in onDestroyView, after which the surface callbacks must not reach the
		 * fragment.
		 */
		public void SetFragment( TunerFragment frag )	{
			this.fragment = frag;
		}
	}

	@Override
	public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
		// The rounded-corners option carries no on/off value, so it is sent only when the native
		// state differs from the checkbox.
		if (buttonView.getId() == R.id.check_rounded_corners) {
			if( nativeView.GetIfRoundedCorners()== isChecked)
				return;
			nativeView.SetSpectrumOptions(TunerOpts.EQ_CURVED_LINES, true); 
		} else if (buttonView.getId() == R.id.check_smooth_rendering) {
			nativeView.SetSmoothRendering(isChecked);
		}
		else if( buttonView.getId() == R.id.check_poly ) {
		}
		else if( buttonView.getId() == R.id.check_spectrum_spline ) {
			// The spline setting is passed as argument 1 or 0.
			nativeView.SetFreqResponseOptions(FreqRespOpts.IDC_SPLINE_SPECTRUM_SET, false, isChecked?1:0); 
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Goniometer requires level one, which may prompt; the 3D view is closed first.
			case R.id.button_goniometer:
				if ( CheckSupportedOs() == false )
					return;
				if ( !GetActivity().HasLevelOne(true, "Stereo Image view disabled in the Free edition") )
					return;
				Close3D();
				SwitchVisualizationMode(GONIOMETER, false);
				break;
			case R.id.button_spectrum_sonogram:
				if ( CheckSupportedOs() == false )
					return;
				ShowSpectrum();
				break;
			// Every purchase entry point opens the same onboarding purchase page.
			case R.id.get_pro_button:
			case R.id.remove_ads:
			case R.id.button_remove_ads_x:
				OpenPurchasePage();
				break;
			case R.id.button_3d:
				CrashlyticsLog("ChannelEq show tuner 3d");
				ShowTuner3D(false);
				break;
			case R.id.button_close_fragment:
				CrashlyticsLog("Closing ChannelEq");
				GetActivity().ToggleEqualizer();
				break;
			case R.id.button_monitor_mode:
				OnMonitorModeClick();
				break;
			// Closing the panel saves preferences; the static tuner then asks the activity for an
			// interstitial ad.
			case R.id.button_options_done:
				CrashlyticsLog("ChannelEq options done");
				DoShowOptionsPanel(false, false);
				if( DiapasonApp.IsTunerStatic() ) {
					((TunerPagerActivity) getActivity()).ShowInterstitialAd();
				}
				break;
			case R.id.button_show_pro_info:
				((TunerPagerActivity) getActivity()).ShowInfoFragment();
				break;
			case R.id.button_show_settings:
				ToggleOptionsMenu();
				break;
			case R.id.button_toggle_tuner:
				// Flips the native tuner's visibility and then updates the toggle button from the
				// new state.
				nativeView.ShowTuner(nativeView.IsTunerVisible() == false);
				CrashlyticsLog("ChannelEq tuner toggled to " + (nativeView.IsTunerVisible()?"visible" : "hidden"));
				UpdateModeButtons();
				break;
			case R.id.button_peak_reset:
				nativeView.SetSpectrumOptions(TunerOpts.PEAK_DECAY_RESET, true);
				break;
			// Follows the same three cases as the button label: a non-standard base frequency is
			// reset, a tracked frequency becomes the new base, and otherwise the picker opens.
			// pickerShown goes to DoShowOptionsPanel as redrawCanvas, so the studio surface is
			// shown again only when no picker appears.
			case R.id.button_calibrate_base_freq:
				// the native view stays hidden only while the calibration picker is shown
				boolean pickerShown = true;
				if( app.IsBaseFreqNonStandard() ) {
					app.ResetBaseFreq();
					TunerNativeView.OnCalibrationSet();
					TunerNativeView.Redraw();
					final Context theCxt = getActivity().getApplicationContext();
					String toast = getString(R.string.base_frequency_back_to_default );
					Toast.makeText( theCxt, toast, Toast.LENGTH_LONG ).show();	
					pickerShown = false;
				}
				else if( trackedFreq >=0 ) {
					app.CalibrateBaseFreq(trackedFreq);
					final Context theCxt = getActivity().getApplicationContext();
					String toast = getString(R.string.calibrated_at) + " " + app.GetBaseFreq() + " Hz";
					Toast.makeText( theCxt, toast, Toast.LENGTH_LONG ).show();	
					pickerShown = false;
				}
				else {
					calibrator.togglePicker( app.GetBaseFreq() );							
					if( !DiapasonApp.IsTunerStatic() ) nativeView.setZOrderOnTop(false);
				}
				DoShowOptionsPanel(false, pickerShown);
				break;
					
			default:
				Log.i( "Tuner Activity", "default. ID: " + v.getId());
				break;
		}
	}

	/**
	 * Static copies of the last codes sent for window size, tuner preset and detection technique;
	 * the initial values are the codes for position 0, such as 1220 + 6 + 0 = 1226.
	 */
	public static int size = 1226;
	public static int sensibility = 1352;
	public static int method = 1317;

	/**
	 * The application object and tuner preferences are set here, before any view or surface
	 * callback reads them. Outside the tuner app the mixer stripe is closed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i( "Tuner Activity", ">>> Creating Tuner FRAGMENT..." );

		app = (DiapasonApp)getActivity().getApplication();
		tunerPreferences = getActivity().getSharedPreferences(tunerPrefs, Context.MODE_PRIVATE);
		if ( !app.IsTuner() )
			GetActivity().CloseMixerStripeIfVisible();
	}

	@Override
	public void onDestroy() {
		Log.i( "Tuner Activity", ">>> Tuner FRAGMENT DESTROY." );
		super.onDestroy();
	}

	/**
	 * Detaches the surface from this fragment and clears the panel and listener flag, so the next
	 * view builds the settings again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("Tuner Activity", "Tuner OnDestroyView");
		listenersAreSet= false;
		nativeView.SetFragment(null);
		optionsPanel = null;
		nativeView = null;
	}

	/**
	 * Forwards only the spinner id and position; the same path serves the preference replay in
	 * SetDefaultSettings.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parentView, View selectedView, int pos, long id) {
		onItemSelectedId(parentView.getId(), pos);
	}

	/**
	 * Turns a spinner position into a native option code. Examples: window size position 2 sends
	 * 1220 + 6 + 2 = 1228, overlap position 2 sends 2 / 4 = 0.5, and plot mode adds one more to
	 * its base.
	 */
	public void onItemSelectedId(int viewId, int pos ) {
		if( viewId==R.id.spin_mistuning_unit ) 
			nativeView.SetSpectrumOptions( TunerOpts.SHOWN_DETUNING_UNIT+pos, !dontRedrawOnSpectrumOption);
		else if( viewId==R.id.spin_scale ) {
			int zoom= 0;
			switch( pos ) {
				case 0: zoom= FreqRespOpts.IDC_SCALE_LIN; break;
				case 1: zoom= FreqRespOpts.IDC_SCALE_LOG; break;
				case 2: zoom= FreqRespOpts.IDC_SCALE_MEL; break;
				case 3: zoom= FreqRespOpts.IDC_SCALE_BARK; break;
			}
			nativeView.SetFreqResponseOptions(zoom, false, -1);
			return; 
		}
		else if( viewId== R.id.spin_window_size ) {
			// Also recorded in the static size field.
			size = TunerOpts.WINDOW_DIM_BASE+6+pos; 
			nativeView.SetSpectrumOptions(TunerOpts.WINDOW_DIM_BASE+6+pos, !dontRedrawOnSpectrumOption);
		}
		else if(viewId==R.id.spin_overlap) nativeView.SetFftOverlap(pos/4.0f);
		else if( viewId==R.id.spin_plot_thickness) nativeView.SetSpectrumOptions(TunerOpts.PLOT_DIM+pos, !dontRedrawOnSpectrumOption);
		else if( viewId==R.id.spin_plot_mode) nativeView.SetSpectrumOptions(TunerOpts.DISPLAY_MODE_BASE+pos+1, !dontRedrawOnSpectrumOption);
		else if( viewId==R.id.spin_display_type ) {
			nativeView.SetSpectrumOptions(TunerOpts.PEAK_BASE + pos, !dontRedrawOnSpectrumOption);
			final boolean enable= pos != 0;
			ShowPeakRelatedOptions( enable );
		}
		else if( viewId== R.id.spin_peak_decay )
			nativeView.SetSpectrumOptions( TunerOpts.PEAK_DECAY_BASE + pos, !dontRedrawOnSpectrumOption );
		else if( viewId==R.id.spin_detection_technique ) {
			// Also recorded in the static method field, and the related option rows are shown or
			// hidden.
			method = TunerOpts.PITCH_DETECTION_TECHNIQUE + pos;
			nativeView.SetSpectrumOptions( TunerOpts.PITCH_DETECTION_TECHNIQUE + pos, !dontRedrawOnSpectrumOption );
			ShowTunerProcessingRelatedOptions(pos);
			return;
		}
		else if( viewId== R.id.spin_denoised_spectrum )
			nativeView.SetSpectrumOptions( TunerOpts.SHOW_DENOISED_SPECTRUM + pos, !dontRedrawOnSpectrumOption );
		else if( viewId== R.id.spin_temperament ) {
			// After recording the index, the edit button is updated, and its dialog opens only
			// when the panel has been laid out and the choice is custom.
			nativeView.SetSpectrumOptions( TunerOpts.TUNER_TEMPERAMENT + pos, !dontRedrawOnSpectrumOption );
			selectedTemperamentIndex= TunerOpts.TUNER_TEMPERAMENT + pos;
			boolean enable= UpdateCustomTemperamentAndTuningButtons(); 

			if( areSpinnerInitialized && enable && editCustomTemperamentTuning!=null ) 
				editCustomTemperamentTuning.callOnClick();

			return;
		}
		else if( viewId== R.id.spin_note_naming ) {
				nativeView.SetSpectrumOptions( TunerOpts.TUNER_NOTE_NAMING + pos, !dontRedrawOnSpectrumOption );
				// Stored in the app so InitSpinnersList uses it as the note naming default.
				app.noteNamingConvention= pos;
				return; 
		}
		else if( viewId== R.id.spin_tuned_quantum)  
				nativeView.SetSpectrumOptions( TunerOpts.TUNER_QUANTUM_PRESET + pos, !dontRedrawOnSpectrumOption );
		else if( viewId== R.id.spin_tuner_preset ) {
				// Also recorded in the static sensibility field.
				sensibility = TunerOpts.TUNER_PRESET + pos;
				nativeView.SetSpectrumOptions( TunerOpts.TUNER_PRESET + pos, !dontRedrawOnSpectrumOption );
		}
		else if( viewId== R.id.spin_ampl_range ) {
				int range = 0;
				switch( pos) {
					case 0: range= FreqRespOpts.IDC_RANGE10; break;
					case 1: range= FreqRespOpts.IDC_RANGE15; break;
					case 2: range= FreqRespOpts.IDC_RANGE30; break;
					case 3: range= FreqRespOpts.IDC_RANGE45; break;
					case 4: range= FreqRespOpts.IDC_RANGE60; break;
					case 5: range= FreqRespOpts.IDC_RANGE90; break;
				}
				nativeView.SetFreqResponseOptions( range, false, -1);
				return;
		}
		else if( viewId== R.id.spin_eq_range ) {
				int range = 0;
				switch( pos) {
					case 0: range= FreqRespOpts.IDC_RANGEEQ10; break;
					case 1: range= FreqRespOpts.IDC_RANGEEQ15; break;
					case 2: range= FreqRespOpts.IDC_RANGEEQ30; break;
					case 3: range= FreqRespOpts.IDC_RANGEEQ45; break;
					case 4: range= FreqRespOpts.IDC_RANGEEQ60; break;
					case 5: range= FreqRespOpts.IDC_RANGEEQ90; break;
				}
				nativeView.SetFreqResponseOptions( range, false, -1);
				return;
		}
		else if( viewId== R.id.spin_tilt ) {
				int zoom= 0;
				switch( pos ) {
					case 0: zoom= FreqRespOpts.IDC_TILT_NONE; break;
					case 1: zoom= FreqRespOpts.IDC_TILT_1; break;
					case 2: zoom= FreqRespOpts.IDC_TILT_2; break;
					case 3: zoom= FreqRespOpts.IDC_TILT_3; break;
					case 4: zoom= FreqRespOpts.IDC_TILT_4; break;
					case 5: zoom= FreqRespOpts.IDC_TILT_5; break;
					case 6: zoom= FreqRespOpts.IDC_TILT_6; break;
					case 7: zoom= FreqRespOpts.IDC_TILT_7; break;
				}
				nativeView.SetFreqResponseOptions( zoom, false, -1);
				return;
		}
		else if( viewId== R.id.spin_sonogram_colors) {
				nativeView.SetSonogramOptions( SonogramOpts.SONOGRAM_COLORS + pos);
				return;
		}
		else if( viewId== R.id.spin_sonogram_vertical_gradient){
			nativeView.SetSonogramOptions(SonogramOpts.SONOGRAM_VERTICAL_GRADIENT+pos);
			return;
		}
		else if( viewId== R.id.spin_sonogram_horizontal_gradient) {
				nativeView.SetSonogramOptions( SonogramOpts.SONOGRAM_HORIZ_GRADIENT+pos);
				return;
		}
		else if( viewId== R.id.spin_sonogram_freq_scale)  {
			int zoom = 0;
			switch( pos ) {
				case 0: zoom= FreqRespOpts.IDC_SCALE_LIN; break;
				case 1: zoom= FreqRespOpts.IDC_SCALE_LOG; break;
				case 2: zoom= FreqRespOpts.IDC_SCALE_MEL; break;
				case 3: zoom= FreqRespOpts.IDC_SCALE_BARK; break;
			}
			nativeView.SetSonogramOptions(zoom);
		} else if (viewId == R.id.spin_flat_sharp) {
			// Position 1 selects flats and any other position sharps.
			TunerNativeView.SetUseFlatOrSharp(pos == 1);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("Tuner", "Pausing tuner...");
	}

	/**
	 * One-shot flag: onResume opens the purchase page once and clears it.
	 */
	public boolean showPurchaseBaseOnShow= false;
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i("Tuner Activity", "Resuming tuner..." );
		
		if(showPurchaseBaseOnShow ) {
			showPurchaseBaseOnShow= false;
			OpenPurchasePage();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// OnSurfaceCreated reads this value back through savedState.
		outState.putInt("current_view_mode", currentMode);
	}


	// ------------------------------------------------------------------------------------------
	void setButtonActive( ImageButton button, boolean active) {
		// A null button is ignored; active clears any color filter and inactive applies
		// colorInActive.
		if(button==null) return;
		
		if( active )
			button.clearColorFilter();
		else
			button.setColorFilter(colorInActive);		
	}
	
	/**
	 * Written by the panel's global layout listener and read by the temperament handler.
	 */
	boolean areSpinnerInitialized = false;

	final int colorActive= Color.parseColor("#555555");
	final int colorInActive= Color.parseColor("#555555");

	/**
	 * Labels come from nString ids and need the spectrum table from SetupOptionsPanel.
	 */
	void setStrings() {
		((android.widget.TextView)spectrumOptions.findViewById(R.id.check_spectrum_spline_label)).setText(nString.get(58180));
		((android.widget.TextView)spectrumOptions.findViewById(R.id.ads_consent)).setText(nString.get(58205));
		((TextView)spectrumOptions.findViewById(R.id.ads_consent_button)).setText(nString.get(40541));
	}
}
