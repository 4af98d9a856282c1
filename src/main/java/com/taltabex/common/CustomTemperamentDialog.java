/*
 * Builds a dialog with one labelled number field per note, filled from the stored setting through
 * ParseOffsets and formatted by FormatCents. On OK, the twelve fields are joined back into a comma
 * string and written with SetNativeSetting, after which onSaved runs. CreateDialog both shows the
 * dialog and returns it.
 */
package com.taltabex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltabex.diapason.DiapasonApp;

/**
 * Edits the custom temperament (or the custom tuning): for each of the 12 notes its offset from
 * equal temperament in cents. The offsets are the engine's settings "custom_temperament" /
 * "custom_tuning", 12 numbers separated by commas; onSaved runs after OK stored them.
 */
public class CustomTemperamentDialog
{
	static final String[] NOTES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

	public static String SettingKey(boolean isCustomTuning) { return isCustomTuning ? "custom_tuning" : "custom_temperament"; }

	public static AlertDialog CreateDialog(Context context, boolean isCustomTuning, final Runnable onSaved)
	{
		final String key = SettingKey(isCustomTuning);
		// The loaded values are kept for the OK handler, which falls back to them for any field it
		// cannot read.
		final double[] cents = ParseOffsets(DiapasonApp.GetNativeSetting(key));

		LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		int pad = RenderingUtils.DipToPix(16);
		rows.setPadding(pad, 0, pad, 0);
		final EditText[] edits = new EditText[NOTES.length];
		for (int i = 0; i < NOTES.length; i++)
		{
			LinearLayout row = new LinearLayout(context);
			TextView name = new TextView(context);
			name.setText(NOTES[i]);
			row.addView(name, new LinearLayout.LayoutParams(RenderingUtils.DipToPix(48), LinearLayout.LayoutParams.WRAP_CONTENT));
			edits[i] = new EditText(context);
			// The keyboard allows a sign and a decimal point because offsets can be negative or
			// fractional, for example -13.7.
			edits[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			edits[i].setText(FormatCents(cents[i]));
			// Zero width with weight 1 lets the field fill the rest of the row after the 48dp note
			// name.
			row.addView(edits[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			rows.addView(row);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(rows);

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(nString.get(isCustomTuning ? 58203 : 58202))
				.setMessage(nString.get(58201))
				.setView(scroll)
				.setPositiveButton(nString.get(318), (d, which) -> {
					StringBuilder value = new StringBuilder();
					for (int i = 0; i < edits.length; i++)
					{
						double c;
						// An empty field also fails to parse. For example, if the fields read "5",
						// "" and "-2.5" and the second was loaded as 3, the stored string starts
						// "5,3,-2.5".
						try { c = Double.parseDouble(edits[i].getText().toString().trim()); }
						catch (NumberFormatException e) { c = cents[i]; }	// unreadable entry: the value it had
						// A comma goes only before every entry after the first, so the result
						// always has exactly 12 values and no trailing comma.
						value.append(i > 0 ? "," : "").append(FormatCents(c));
					}
					DiapasonApp.SetNativeSetting(key, value.toString());
					if (onSaved != null)
						onSaved.run();
				})
				.setNegativeButton(nString.get(304), null)
				.create();
		dialog.show();
		return dialog;
	}

	/** 12 offsets from "a,b,..."; missing or unreadable ones are 0. */
	static double[] ParseOffsets(String value)
	{
		double[] cents = new double[NOTES.length];
		if (value == null)
			return cents;
		// "1,2" gives 1, 2 and then ten zeros, and any parts after the twelfth are ignored. An
		// empty string splits into one empty part, which fails to parse and stays 0.
		String[] parts = value.split(",");
		for (int i = 0; i < cents.length && i < parts.length; i++)
		{
			try { cents[i] = Double.parseDouble(parts[i].trim()); }
			catch (NumberFormatException e) { cents[i] = 0; }
		}
		return cents;
	}

	static String FormatCents(double c)
	{
		// Whole numbers are written without ".0": 4.0 gives "4", while 4.5 gives "4.5".
		return c == Math.rint(c) ? Long.toString((long) c) : Double.toString(c);
	}
}
