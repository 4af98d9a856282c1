package com.taltabex.tuner;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.taltabex.studio.R;

/**
 * The frequency picker of the fork and the tuner (layout frequency_picker, included in theirs):
 * a note and a frequency to a tenth of a hertz. Turning the frequency tells the listener the new
 * value, Calibrate hands it the frequency and the note index (semitones above A) to calibrate
 * at, and closing tells it the picker is gone.
 */
public class FrequencyCalibrator {
	public interface Listener {
		void onClosing();
		void doCalibrate(double frequency, int idxNote);
		void onCalibrationChanged(double frequency);
	}

	static final String[] NOTES = {"A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#"};

	public Listener listener;
	private View panel;
	private NumberPicker pickerNote;
	private NumberPicker pickerHz;
	private NumberPicker pickerTenths;

	public void SetupPickers(View root, Activity activity) {
		panel = root.findViewById(R.id.frequency_picker);
		pickerNote = (NumberPicker) root.findViewById(R.id.picker_note);
		pickerNote.setMinValue(0);
		pickerNote.setMaxValue(NOTES.length - 1);
		pickerNote.setDisplayedValues(NOTES);
		pickerHz = (NumberPicker) root.findViewById(R.id.picker_frequency);
		pickerHz.setMinValue(20);
		pickerHz.setMaxValue(20000);
		pickerHz.setWrapSelectorWheel(false);
		pickerTenths = (NumberPicker) root.findViewById(R.id.picker_frequency_tenths);
		pickerTenths.setMinValue(0);
		pickerTenths.setMaxValue(9);

		NumberPicker.OnValueChangeListener changed = (picker, oldValue, newValue) -> {
			if (listener != null)
				listener.onCalibrationChanged(GetFrequency());
		};
		pickerHz.setOnValueChangedListener(changed);
		pickerTenths.setOnValueChangedListener(changed);

		root.findViewById(R.id.button_picker_calibrate).setOnClickListener(v -> {
			if (listener != null)
				listener.doCalibrate(GetFrequency(), pickerNote.getValue());
		});
		root.findViewById(R.id.button_picker_close).setOnClickListener(v -> hide());
	}

	double GetFrequency() {
		return pickerHz.getValue() + pickerTenths.getValue() / 10.0;
	}

	public void updatePickers(double frequency) {
		long tenths = Math.round(frequency * 10);
		pickerHz.setValue((int) (tenths / 10));
		pickerTenths.setValue((int) (tenths % 10));
	}

	public void togglePicker(double frequency) {
		if (panel.getVisibility() == View.VISIBLE) {
			hide();
			return;
		}
		updatePickers(frequency);
		panel.setVisibility(View.VISIBLE);
		panel.bringToFront();
	}

	public void hide() {
		if (panel.getVisibility() != View.VISIBLE)
			return;
		panel.setVisibility(View.GONE);
		if (listener != null)
			listener.onClosing();
	}
}
