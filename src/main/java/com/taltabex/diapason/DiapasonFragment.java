/*
 * Plays a tuning tone from a native sound engine and lets the user pick it either as a key (A to
 * G, altered by flat or sharp, in octaves 0 to 9) or as a free frequency on a logarithmic slider
 * or calibration picker. Key choices go through NativeSetFrequencyWithKey, which returns the
 * resulting Hz; slider and picker choices go straight to SetFrequency. The field frequency is kept
 * in step with the slider, the text view and the picker. Temperament and note-naming spinners are
 * live only when a purchase is present. State is saved to shared preferences in onPause and
 * restored in onResume, which also depends on the views built in onCreateView.
 */
package com.taltabex.diapason;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.taltabex.common.PrefManager;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RadialButtonLayout;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.SpinnerData;
import com.taltabex.studio.R;
import com.taltabex.tuner.FrequencyCalibrator;
import com.taltabex.tuner.TunerPagerActivity;
import com.taltabex.tuner.TunerProManager;

import java.util.Arrays;
import java.util.List;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Acts as the click, spinner and sensor listener for its own views; shared playback state
 * (isPlaying, the toggle button, the base frequency) lives in DiapasonApp.
 */
public class DiapasonFragment extends Fragment implements SensorEventListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

	private static double BASEFREQ = 440.0;	// The default calibration A4 frequency for the middle octave (in Hz)
	private static final int OCTAVE_MIN = 0;
	private static final int OCTAVE_MAX = 9;
	private static final int BASE_OCTAVE = 4;
    private static final float INITIAL_VOLUME = 0.707F;

	public static final String diapasonPrefsName = "diapasonPreferencesString";

	// resource id of the first key radio button; the key buttons have consecutive ids
	private static final int FIRST_KEY_ID = 2131297143;

	// Semitone offsets from A of the keys A B C D E F G: unaltered, flat and sharp rows
	private static final int[][] keyIntervals = {
		{0, 2, 3, 5, 7, 8, 10},
		{-1, 1, 3, 4, 6, 8, 9},
		{1, 2, 4, 6, 7, 9, 11}
	};

	/**
	 * These are static, so every instance shares them; keyLabels is indexed [alteration][key] like
	 * keyIntervals, and octaveLabels is indexed by octave 0..9.
	 */
	private static String[] octaveLabels;
	private static String[][] keyLabels;
	private static int[] alterationIcons;
	/**
	 * Row index into keyIntervals, keyLabels and alterationIcons: 0 unaltered, 1 flat, 2 sharp.
	 */
	private int alteration = 0;
	/**
	 * Kept within OCTAVE_MIN..OCTAVE_MAX; the native call receives it relative to BASE_OCTAVE, so
	 * octave 5 is passed as 1.
	 */
	private int octave = BASE_OCTAVE;
	/**
	 * Last frequency in Hz sent to the native engine, mirrored by the slider, the text view and
	 * the picker.
	 */
	private double frequency = BASEFREQ;
	/**
	 * Normalised gain in 0..1; the volume bar maps progress 0..100 onto it.
	 */
	private float volume = INITIAL_VOLUME;
	private RadioGroup radioGroupKeys;
	private ImageButton buttonAlteration;
	private SeekBar seekBarFrequency;
	private TextView textViewFrequency;
	private TextView[] textViewKeyLabels;
	private EditText freqEditText;
	private SeekBar seekBarVolume;
	private ToggleButton toggleSound;
	private AlertDialog frequencyAlert;
	private AlertDialog.Builder frequencyAlertBuilder;
	private LinearLayout optionsView;

    /**
     * End points of the logarithmic frequency slider; FrequencyToSlider and SliderToFrequency are
     * built on their log10 values.
     */
    private static final double MIN_FREQUENCY = 20.0;
    private static final double MAX_FREQUENCY = 20000.0;
	// Standard Hearing Range: 20Hz to 20kHz

	private static final int FREQ_BAR_STEPS = 1000;
	private static final int VOL_BAR_STEPS = 100;

	public static final int ENGLISH = 0;            // In English, notes are named C D E F G A B
    public static final int LATIN = 1;              // In Latin, notes are called do re mi fa sol la si
    public static final int GERMAN = 2;             // In German, the letter B is renamed into H

	private View theView = null;

	/**
	 * Installed on the spinners when nothing is purchased: it reverts any change the user makes
	 * and asks the activity to run its pro-feature check, so the spinner never holds a non-default
	 * choice.
	 */
	private AdapterView.OnItemSelectedListener dummySpinnerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			// first pro feature clicked
			SpinnerData sp = null;
			// Finds the SpinnerData for the spinner that fired; a spinner not in spinsList ends
			// with sp null and is ignored.
			for(SpinnerData spData : spinsList) {
				if(spData.id != parent.getId()) continue;

				// A previous value of -1 means the next callback is not a user choice: either the
				// initial selection or the setSelection below, so the position is recorded as the
				// value to return to.
				if(spData.GetPreviousValue() == -1) {
					// first time this spinner is clicked, selection() has not been set by user yet
					spData.SetPreviousValue(pos);
					return;
				}
				else {
					sp = spData;
					break;
				}
			}
			if(sp == null) return;

			// Selecting the default item is allowed and is not reverted.
			if(parent.getSelectedItemPosition() == sp.defaultValue) return;

			// user clicked on this spinner more than once
			int prevVal = sp.GetPreviousValue();
			// Setting -1 first makes the callback raised by setSelection land in the first branch
			// above, which stores prevVal again instead of triggering another check.
			sp.SetPreviousValue(-1);
			parent.setSelection(prevVal);

			((TunerPagerActivity) getActivity()).CheckProFeature();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
	};

    /**
     * Asks the radial menu to redraw its purchased state; does nothing if the fragment has no view
     * or the layout lacks the menu.
     */
    public void RefreshVisualizationOnPurchase() {
        if(getView() == null) return;

        View t = getView().findViewById(R.id.button_menu_layout);
        if(t == null) return;
        RadialButtonLayout layout = (RadialButtonLayout) t;
        layout.UpdatePurchased(getActivity(), false);
    }

	/**
	 * Rebinds the spinners and shows or hides the remove-ads row depending on whether ads removal
	 * is purchased or the app is pro; calling it before onCreateView would fail because spinsList
	 * and theView are not yet set.
	 */
	public void SetupProVersionDiapasonItems() {
		if(((TunerProManager)getActivity()).IsAdsRemovalPurchased() || DiapasonApp.IsPro()) {
			// make all diapason items functional
			for(SpinnerData spData : spinsList) {
                spData.SetListener(this);
			}
			findViewById(R.id.remove_ads).setVisibility(View.GONE);
            findViewById(R.id.ads_separator_line).setVisibility(View.GONE);
		}
		else {
			// Diapason is not purchased: the spinners only trigger the pro feature check
			for(SpinnerData spData : spinsList) {
				spData.SetListener(dummySpinnerListener);
			}
			View ui = findViewById(R.id.remove_ads);
            ui.setVisibility(View.VISIBLE);
            findViewById(R.id.ads_separator_line).setVisibility(View.VISIBLE);
		}
	}

	private void SetupProAlertBox() {
	}

	/**
	 * Built in InstantiateActivityViews; code calling updatePickers or togglePicker expects the
	 * views to exist.
	 */
	FrequencyCalibrator calibrator;

	/**
	 * Filled by InitSpinnersList during onCreateView; onPause and onResume iterate it to save and
	 * load spinner values.
	 */
	private List<SpinnerData> spinsList;

	public static native void SetupnTrackAndroid();

	/**
	 * Static so it can be used without a fragment instance; clears the shared playing flag before
	 * stopping the native sound.
	 */
	public static void StopDiapason(DiapasonApp app)
	{
		app.isPlaying = false;
		StopSound();
	}

	/**
	 * Makes the current frequency the new base in DiapasonApp; with resetKeys the octave and
	 * alteration go back to their defaults and A is selected.
	 */
	private void CalibrateBaseFrequency(boolean resetKeys) {
		app.CalibrateBaseFreq((float) frequency);
		if(!resetKeys) return;

		// select A in the base octave, which now plays the calibrated frequency
		octave = BASE_OCTAVE;
		alteration = 0;
		UpdateKeyLabels();
		buttonAlteration.setImageResource(alterationIcons[alteration]);
		// Checking A fires the radio group listener, which recomputes frequency through the native
		// key call against the new base.
		radioGroupKeys.check(R.id.radioA);
		QuickAlert.ShortToast(getString(R.string.calibrated_at) + " " + app.GetBaseFreq() + " Hz");
	}

	/**
	 * The two spinners are tied to the common preferences; temperament defaults to item 0 and note
	 * naming to the app's current convention.
	 */
	private void InitSpinnersList() {
		spinsList = Arrays.asList(
				new SpinnerData(R.id.spin_temperament, "temperament", optionsView, 0, PrefManager.GetCommonPreferences()),
				new SpinnerData(R.id.spin_note_naming, "note_naming", optionsView, app.noteNamingConvention, PrefManager.GetCommonPreferences())
		);
	}

	/**
	 * Selects the stored item and calls onItemSelected directly, so the value takes effect right
	 * away instead of waiting for a listener callback.
	 */
	private void SetupSpinnerAndLoadCommonPreference(int spinnerId, String prefKey, int defaultValue) {
		Spinner spinner = (Spinner) findViewById(spinnerId);
		spinner.setOnItemSelectedListener(this);
		int value = PrefManager.GetCommonPreferences().getInt(prefKey, defaultValue);
		spinner.setSelection(value);
		onItemSelected(spinner, null, value, 0L);
	}

	/**
	 * Wires every control in the inflated layout to this fragment; it uses theView through
	 * findViewById, so it must run after inflation in onCreateView.
	 */
	private void InstantiateActivityViews() {
        findViewById(R.id.button_options_done).setOnClickListener(this);

        findViewById(R.id.button_calibrate_base_freq).setOnClickListener(this);

        findViewById(R.id.remove_ads).setOnClickListener(this);
        if(((TunerProManager) getActivity()).IsAdsRemovalPurchased() || DiapasonApp.IsPro()) {
            findViewById(R.id.remove_ads).setVisibility(View.GONE);
            findViewById(R.id.ads_separator_line).setVisibility(View.GONE);
        }

		findViewById(R.id.buttonSettings).setOnClickListener(this);

		findViewById(R.id.buttonPlus).setOnClickListener(this);
		findViewById(R.id.buttonMinus).setOnClickListener(this);
		findViewById(R.id.buttonShowTuner).setOnClickListener(this);

		toggleSound = ((ToggleButton) findViewById(R.id.toggleSound));
		toggleSound.setOnClickListener(this);
		// The app keeps this toggle so the stop handler can uncheck it without holding the
		// fragment.
		app.globalToggleSound = toggleSound;

		buttonAlteration = (ImageButton)findViewById(R.id.buttonAlteration);
		buttonAlteration.setOnClickListener(this);

		radioGroupKeys = (RadioGroup) findViewById(R.id.radioGroupKeys);
		radioGroupKeys.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A check change raised by UncheckRadioGroup is swallowed once here; without this,
				// clearing the group would be handled as a key choice.
				if(true == justClearedRadioGroup) {
					justClearedRadioGroup = false;
					return;
				}

				if(checkedId != -1) { // not unselected
					SetFrequencyWithKey(checkedId);
				}
			}
		});

		// frequency setting
		seekBarFrequency = (SeekBar) findViewById(R.id.seekBarFrequency);
		// Only user drags change the frequency; programmatic setProgress calls from
		// UpdateFrequencySeekBar have fromUser false, so they do not feed back into SetFrequency.
		seekBarFrequency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 	{
				if(fromUser) {
					// the user sets the frequency with the seek bar
					frequency = SliderToFrequency(progress);
					SetFrequency(frequency);
					UpdateTextViewFrequency();
					calibrator.updatePickers(frequency);
				}
				else
					Log.w("Diapason", "Frequency seekbar: value set, not by user");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// uncheck what radio button might be checked
				UncheckRadioGroup();
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}
		});

        // The calibrator shares the frequency field with the slider: picker changes update the
        // slider and clear the key selection, and a confirmed calibration makes that frequency the
        // new base.
        calibrator = new FrequencyCalibrator();
        calibrator.listener = new FrequencyCalibrator.Listener() {
            @Override
            public void onClosing() {

            }

            // calibratedFrequency is not read; the base is taken from the frequency field, which
            // onCalibrationChanged has already updated.
            @Override
            public void doCalibrate(double calibratedFrequency, int mode) {
                CalibrateBaseFrequency(true);
            }

            @Override
            public void onCalibrationChanged(double newFrequency) {
                frequency = newFrequency;
                SetFrequency(frequency);
                UpdateFrequencySeekBar();
                UncheckRadioGroup();
            }
        };

        calibrator.SetupPickers(theView, getActivity());


		// tapping the frequency text toggles the calibration picker
		textViewFrequency = ((TextView) findViewById(R.id.textViewFrequency));
		textViewFrequency.setOnClickListener(this);

		seekBarVolume = ((SeekBar) findViewById(R.id.seekBarVolume));
		seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser) {
					// Progress runs 0..100, so 70 becomes 0.70.
					float volume = progress / 100.f;
					Log.d("Diapason", "normalized volume:" + volume);
					DiapasonFragment.this.volume = volume;
					SetVolume(DiapasonFragment.this.volume);
				}
				else
					Log.w("Diapason", "Volume seekbar: value changed, not by user");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		InitSpinnersList();

		boolean isPurchased = ((TunerProManager)getActivity()).IsAdsRemovalPurchased();

        // setup spinners to call dummy listeners if item not purchased (to catch user clicks)
        // if purchased, set them to this, and in this.onItemSelected() do the action.
        // this removes the need to write two different versions of onItemSelected for the two cases
		for(SpinnerData spData : spinsList) {
			// The purchase check here is on ads removal only; SetupProVersionDiapasonItems can
			// rebind these listeners later.
			if(isPurchased)
				spData.SetListener(this);
			else
				spData.SetListener(dummySpinnerListener);
		}

		// Tints both bars and both thumbs with the same opaque green.
		int c = Color.argb(255, 125, 255, 153);
		seekBarFrequency.getProgressDrawable().setColorFilter(c, PorterDuff.Mode.SRC_IN);
		seekBarFrequency.getThumb().setColorFilter(c, PorterDuff.Mode.SRC_IN);
		seekBarVolume.getProgressDrawable().setColorFilter(c, PorterDuff.Mode.SRC_IN);
		seekBarVolume.getThumb().setColorFilter(c, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Looks up ids in the inflated fragment layout, not in the activity, so it returns null for
	 * ids outside this layout and fails before onCreateView.
	 */
	private View findViewById(int id) {
		return theView.findViewById(id);
	}

	public static native void StopSound();

	private native void StartSound();

	private native void SetFrequency(double frequency);

	/**
	 * Takes a semitone offset from A and an octave offset from BASE_OCTAVE, sets the tone and
	 * returns the Hz it chose.
	 */
	private native double NativeSetFrequencyWithKey(int interval, int octave);

	private native void SetVolume(float volume);

	private native void NativeSetTemperament(int temperamentIndex);
	public static native void NativeSetNoteNaming(int noteNamingIndex); // 0: ENGLISH, 1: LATIN, 2: GERMAN

	/**
	 * keyId is a radio button id; -1 means no key is checked and leaves the frequency as it is.
	 */
	private void SetFrequencyWithKey(int keyId) {
		if(keyId != -1) {
			// The button index is keyId - FIRST_KEY_ID: with alteration 2 and the third button
			// (index 2), the offset is keyIntervals[2][2] = 4 semitones.
			frequency = NativeSetFrequencyWithKey(keyIntervals[alteration][keyId - FIRST_KEY_ID], octave - BASE_OCTAVE);
			UpdateFrequencySeekBar();
			calibrator.updatePickers(frequency);
		}
	}

	private void OctaveChange(int height)
	{
		// Clamps to 0..9, so pressing plus at octave 9 gives min(10, 9) = 9 and leaves the note
		// unchanged.
		octave = Math.max(Math.min(octave + height, OCTAVE_MAX), OCTAVE_MIN);
		Log.d("Diapason", "Octave: " + octave);
		SetFrequencyWithKey(radioGroupKeys.getCheckedRadioButtonId());
		UpdateKeyLabels();
	}

	// Set the relationship between slider positions and frequency values
	private int FrequencyToSlider(double freq) {
		// Maps log10 of the frequency linearly onto 0..1000: the span 4.30103 - 1.30103 = 3 gives
		// a step of 0.003, so 440 Hz gives (2.64345 - 1.30103) / 0.003 = 447.47, truncated to 447.
		double logFreqMin = java.lang.Math.log10(MIN_FREQUENCY);
		double logFreqMax = java.lang.Math.log10(MAX_FREQUENCY);
		double logFreqStep = (logFreqMax - logFreqMin) / FREQ_BAR_STEPS;
		double logFreq = java.lang.Math.log10(freq);
		return (int)( (logFreq - logFreqMin) / logFreqStep );
	}

	/**
	 * Inverse of FrequencyToSlider: 447 gives 10^(1.30103 + 447 * 0.003) ≈ 438.6 Hz, so a round
	 * trip can drift by part of a step.
	 */
	private double SliderToFrequency(int x) {
		double logFreqMin = java.lang.Math.log10(MIN_FREQUENCY);
		double logFreqMax = java.lang.Math.log10(MAX_FREQUENCY);
		double logFreqStep = (logFreqMax - logFreqMin) / FREQ_BAR_STEPS;
		double logFreq = logFreqMin + logFreqStep * x;
		return Math.pow(10.0, logFreq);
	}

	/**
	 * Picks the label table for ENGLISH, LATIN or GERMAN, with any other value treated as ENGLISH,
	 * and then relabels the key buttons.
	 */
	private void SetNoteLabels(int noteNamingConvention) {
		switch (noteNamingConvention) {
			case LATIN:
				keyLabels = new String[][] {
						{"La", "Si", "Do", "Re", "Mi", "Fa", "Sol"},
						{"Lab", "Sib", "Do", "Reb", "Mib", "Fa", "Solb"},
						{"La#", "Si", "Do#", "Re#", "Mi", "Fa#", "Sol#"}
				};
				break;
			case GERMAN:
				keyLabels = new String[][]{
						{"A", "H", "C", "D", "E", "F", "G"},
						{"Ab", "B", "C", "Db", "Eb", "F", "Gb"},
						{"A#", "H", "C#", "D#", "E", "F#", "G#"}
				};
				break;
			default:
				keyLabels = new String[][] {
						{"A", "B", "C", "D", "E", "F", "G"},
						{"Ab", "Bb", "C", "Db", "Eb", "F", "Gb"},
						{"A#", "B", "C#", "D#", "E", "F#", "G#"}
				};
				break;
		}
		UpdateKeyLabels();
	}

	/**
	 * The slider position comes from frequency, not the other way round, so the slider may show a
	 * slightly lower value than the one played.
	 */
	private void UpdateFrequencySeekBar() {
		int sliderPos = FrequencyToSlider(frequency);
		Log.d("Diapason", "Updating frequency slider. new slider value: " + sliderPos);
		seekBarFrequency.setProgress(sliderPos);
		UpdateTextViewFrequency();
	}

	// set when the radio group is cleared programmatically, so the next check change is ignored
	boolean justClearedRadioGroup = false;

	private void SwitchBetweenAlterationModes() {
		// Cycles 0 → 1 → 2 → 0 and re-applies the checked key, so the tone follows the new row of
		// keyIntervals.
		alteration = (alteration + 1) % 3; // cycle through the 3 alteration modes
		Log.d("Diapason", "Alteration mode: " + alteration);
		SetFrequencyWithKey(radioGroupKeys.getCheckedRadioButtonId());
		UpdateKeyLabels();
		buttonAlteration.setImageResource(alterationIcons[alteration]);
	}

	// unchecks all key radio buttons, e.g. when the user touches the frequency seek bar
	private void UncheckRadioGroup() {
		// The flag must be set before check(-1), because the listener runs during that call.
		justClearedRadioGroup = true;
		radioGroupKeys.check(-1);
	}

	/**
	 * Relabels the seven key buttons in child order with the note name for the current alteration
	 * plus the octave label; it does nothing before the radio group exists.
	 */
	private void UpdateKeyLabels() {
		if(radioGroupKeys == null) return;

		for(int i = 0; i < 7; i++) {
			((RadioButton) radioGroupKeys.getChildAt(i)).setText(keyLabels[alteration][i] + octaveLabels[octave]);
		}
	}

	/**
	 * Updates the frequency text view with the frequency that is currently being played,
	 * truncated to one decimal.
	 */
	private void UpdateTextViewFrequency() {
		// Truncates rather than rounds: 440.27 Hz → 4402 → "440.2".
		int freq = (int) (frequency * 10);
		textViewFrequency.setText(Double.toString(freq / 10.0));
	}

	/**
	 * Dispatches on view id; some branches cast getActivity() to TunerPagerActivity or
	 * TunerProManager.
	 */
	@Override
	public void onClick(View v) {
		// Diapason
        if (v.getId() == R.id.buttonSettings) {
            Button b = (Button) findViewById(R.id.button_calibrate_base_freq);
            b.setText(getString(R.string.calibrate_base_freq_diapason) + " (" + app.GetBaseFreq() + " Hz)");
            // Each press flips the options panel, and the calibration picker is hidden in both
            // cases so the two never show together.
            optionsView.setVisibility((optionsView.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE));
            calibrator.hide();
        } else if (v.getId() == R.id.button_options_done)
            optionsView.setVisibility(View.GONE);
        else if (v.getId() == R.id.buttonPlus)
            OctaveChange(1);
        else if (v.getId() == R.id.buttonMinus)
            OctaveChange(-1);
        else if (v.getId() == R.id.buttonShowTuner)
            ((TunerPagerActivity) getActivity()).ShowTab(((TunerPagerActivity) getActivity()).GetSelectedTab());
        else if (v.getId() == R.id.buttonAlteration)
            SwitchBetweenAlterationModes();
		else if (v.getId() == R.id.toggleSound) {
			ToggleButton b = (ToggleButton) v;
			// The toggle's new checked state decides the action; the pulsator animation follows
			// the shared isPlaying state.
			if (b.isChecked()) {
				app.isPlaying = true;
				((PulsatorLayout) findViewById(R.id.pulsator)).start();
				StartSound();
			} else {
				View pulsator = findViewById(R.id.pulsator);
				if(pulsator != null) {
					((PulsatorLayout) pulsator).stop();
				}
				StopDiapason(app);
			}
		} else if (v.getId() == R.id.button_calibrate_base_freq || v.getId() == R.id.textViewFrequency) {
			optionsView.setVisibility(View.GONE);
			// Hides the options panel and opens or closes the picker, starting from the current
			// frequency.
			calibrator.togglePicker(frequency);
		}
		else if(v.getId() == R.id.remove_ads) {
            TunerProManager activity = (TunerProManager)getActivity();
            ((TunerPagerActivity)getActivity()).CheckProFeature();
        }
		else {
			Log.w("Diapason", "Clicked a button which is not handled...");
		}

	}

	/**
	 * Note that alteration icons and note letter labels need to be initialized before UI identities.
	 */
	private void InitLabelsAndIcons() {
		Log.i("Diapason", "Java Activity Data Initialization.");
		octaveLabels = new String[]{"0", "1", "2", "3", "", "5", "6", "7", "8", "9"};
		alterationIcons = new int[]{R.drawable.noteunaltered, R.drawable.notebemolle, R.drawable.notediesis};
		// SetNoteLabels calls UpdateKeyLabels, which returns early here because the radio group is
		// not found yet; the labels reach the buttons in onResume.
		SetNoteLabels(app.noteNamingConvention);
	}

	private DiapasonApp app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("Diapason", "Diapason ON CREATE");

		// The application object holds state shared across screens and is cast to DiapasonApp,
		// which the rest of the fragment relies on.
		app = (DiapasonApp)getActivity().getApplication();

		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: the label tables must exist before InstantiateActivityViews, and both
		// need theView.
		theView = inflater.inflate(R.layout.diapason, container, false);

		optionsView = (LinearLayout) findViewById(R.id.diap_options_sub_layout);


		InitLabelsAndIcons();
		InstantiateActivityViews();

		SetupProAlertBox();

		((TunerPagerActivity)getActivity()).SetupRadialButton(theView.findViewById(R.id.button_menu_layout), R.id.btn_menu_fork);
		// The radial menu is shown only in portrait or on large screens.
		theView.findViewById(R.id.button_menu_layout).setVisibility(RenderingUtils.IsPortrait(getActivity()) || RenderingUtils.IsScreenLarge() ? View.VISIBLE : View.GONE);

		return theView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		// After a temperament change the checked key is recomputed so the tone uses the new
		// tuning; with no key checked the -1 guard keeps the free frequency.
		if(parent.getId() == R.id.spin_temperament) {
			NativeSetTemperament(pos);
			SetFrequencyWithKey(radioGroupKeys.getCheckedRadioButtonId());
		}
		else if(parent.getId() == R.id.spin_note_naming) {
			NativeSetNoteNaming(pos);
			SetNoteLabels(pos);
		}
		else {
			Log.w("Diapason", "Selected item on a spinner which is not handled...");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	//-----------------------------------------------------------------------------------------
	private static final float THRESHOLD = 140;

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	// accelerometer state

	private float x;
	private float y;
	private float z;

	private float lastX;
	private float lastY;
	private float lastZ;

	private float deltaX;
	private float deltaY;
	private float deltaZ;

	private float squareModule;

	private boolean accelerometerInitialized = false;

	private SensorManager sensorManager;
	private Sensor accelerometer;


	// used for stopping the diapason when device is shaken
	private long SOUND_LENGTH = 4000;
	private boolean engineInitialized;
	private boolean firstRunSinceInstalled;

	/**
	 * On any message it stops the native sound if it is playing, clears the flag and unchecks the
	 * shared toggle; the message contents are not read.
	 */
	private Handler hackerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (app.isPlaying) {
				StopSound();
				app.isPlaying = false;

				// refresh the status of the toggle sound button
				app.globalToggleSound.setChecked(false);
				Log.d("Diapason", "turning off diapason after " + SOUND_LENGTH + " ms. Toggle: " + toggleSound + " Id: " + R.id.toggleSound);
			}
		}
	};

	// persist the diapason state
	@Override
	public void onPause() {
		super.onPause();

		Log.d("Diapason Lifecyle", "Diapason ON PAUSE callback");

		// unregister all registered input device listeners
		sensorManager.unregisterListener(this);


        // Saves the tone state to the diapason preferences and the base frequency to the common
        // ones; frequency is narrowed to float for storage.
        SharedPreferences settings2 = getActivity().getSharedPreferences(diapasonPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = settings2.edit();

        editor2.putFloat("volume", volume);
        editor2.putFloat("frequency", (float)frequency);
        editor2.putInt("alteration", alteration);
        editor2.putInt("octave", octave);

        // Stores the key as an index 0..6 relative to FIRST_KEY_ID, or -1 when no key is checked.
        if(-1 == radioGroupKeys.getCheckedRadioButtonId())
            editor2.putInt("lastCheckedRadioButton", -1);
        else
            editor2.putInt("lastCheckedRadioButton", radioGroupKeys.getCheckedRadioButtonId() - FIRST_KEY_ID);

        editor2.apply();

		SharedPreferences.Editor editor = PrefManager.GetCommonPreferences().edit();
		editor.putFloat("baseFrequency", (float)app.GetBaseFreq());
        editor.apply();

		for(SpinnerData spData : spinsList)
			spData.SaveValue();
	}

	/**
	 * Restores what onPause saved. The base frequency is loaded first because it is the fallback
	 * for the stored frequency and the reference for key frequencies.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Log.d("Diapason Lifecyle", "Diapason ON RESUME");

		((TunerProManager)getActivity()).ShowAds(!((TunerProManager)getActivity()).IsAdsRemovalPurchased() && !DiapasonApp.IsPro());

		// sensor for shaking detection
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		accelerometerInitialized = false;

		SharedPreferences cmPrefs = PrefManager.GetCommonPreferences();
		app.CalibrateBaseFreq(cmPrefs.getFloat("baseFrequency", (float)app.GetBaseFreq()));

		for(SpinnerData spData : spinsList)
			spData.LoadValue();

		// Load the values from the preferences, from the last time the app was used
		SharedPreferences settings2 = getActivity().getSharedPreferences(diapasonPrefsName, Context.MODE_PRIVATE);

		volume = settings2.getFloat("volume", 0.707f);
		// Without a stored value the tone starts at the calibrated base frequency.
		frequency = settings2.getFloat("frequency", (float)app.GetBaseFreq());
		alteration = settings2.getInt("alteration", 0);
		octave = settings2.getInt("octave", 4);
        // Defaults to index 0, so a first run selects A.
        int prevCheckedRadioButton = settings2.getInt("lastCheckedRadioButton", 0);

        // A stored key takes priority: the frequency is recomputed from the key, octave and
        // alteration, and the stored frequency is used only when no key was checked.
        if(prevCheckedRadioButton != -1) {
            radioGroupKeys.check(prevCheckedRadioButton + FIRST_KEY_ID);
            SetFrequencyWithKey(radioGroupKeys.getCheckedRadioButtonId());
        }
        else {
            // no key was selected: play and show the stored frequency
            radioGroupKeys.check(-1);
            SetFrequency(frequency);
            UpdateFrequencySeekBar();
        }
		// The bar is set from volume here only; the native volume changes when the user moves the
		// bar.
		seekBarVolume.setProgress((int) (volume * 100));

		UpdateKeyLabels();
		buttonAlteration.setImageResource(alterationIcons[alteration]);

		// The button and the pulsator are synced with playback that may have changed while the
		// fragment was paused.
		toggleSound.setChecked(app.isPlaying);
		if(app.isPlaying) {
			((PulsatorLayout) findViewById(R.id.pulsator)).start();
		} else {
			((PulsatorLayout) findViewById(R.id.pulsator)).stop();
		}

	}

}
