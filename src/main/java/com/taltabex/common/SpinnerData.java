package com.taltabex.common;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.taltabex.studio.R;

/**
 * A spinner of an options panel bound to an int preference (its selected position). The parent
 * may be null while the panel is not built yet: then only the preference side works. The
 * previous value, -1 until a listener records one, is kept on the spinner view itself, so a
 * SpinnerData built again for the same spinner sees it.
 */
public class SpinnerData
{
	public final int id;
	public final String name;
	public final int defaultValue;
	private final View parent;
	private final SharedPreferences prefs;

	public SpinnerData(int spinnerId, String prefKey, View parent, int defaultValue, SharedPreferences prefs)
	{
		this.id = spinnerId;
		this.name = prefKey;
		this.parent = parent;
		this.defaultValue = defaultValue;
		this.prefs = prefs;
	}

	/** null while the parent is not there. */
	public Spinner GetSpinner()
	{
		return parent != null ? (Spinner) parent.findViewById(id) : null;
	}

	public int GetSpinnerId() { return id; }

	public int GetPreviousValue()
	{
		Spinner spinner = GetSpinner();
		Object value = spinner != null ? spinner.getTag(R.id.spinner_previous_value) : null;
		return value != null ? (Integer) value : -1;
	}

	public void SetPreviousValue(int value)
	{
		Spinner spinner = GetSpinner();
		if (spinner != null)
			spinner.setTag(R.id.spinner_previous_value, value);
	}

	public void SetListener(AdapterView.OnItemSelectedListener listener)
	{
		Spinner spinner = GetSpinner();
		if (spinner != null)
			spinner.setOnItemSelectedListener(listener);
	}

	/** The stored position, or the default when none is stored. */
	public int GetPreferencesValue() { return prefs.getInt(name, defaultValue); }

	/** The spinner's position, or the stored one while there is no spinner. */
	public int GetSelection()
	{
		Spinner spinner = GetSpinner();
		return spinner != null ? spinner.getSelectedItemPosition() : GetPreferencesValue();
	}

	public void LoadValue()
	{
		Spinner spinner = GetSpinner();
		if (spinner != null)
			spinner.setSelection(GetPreferencesValue());
	}

	public void SaveValue()
	{
		Spinner spinner = GetSpinner();
		if (spinner != null)
			prefs.edit().putInt(name, spinner.getSelectedItemPosition()).apply();
	}
}
