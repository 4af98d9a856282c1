package com.taltabex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

/**
 * An alert with a "Don't show again" box. Once it is ticked (when the alert is closed) the alert
 * with that key is no longer shown: onOk runs right away instead.
 */
public class SkippableAlert
{
	public static String PrefKey(String key) { return "skippable_alert_" + key; }

	public static void Show(Activity activity, String message, String title, String key,
	                        final DialogInterface.OnClickListener onOk, final DialogInterface.OnClickListener onCancel)
	{
		final String pref = PrefKey(key);
		if (PrefManager.LoadBool(pref, false))
		{
			if (onOk != null)
				onOk.onClick(null, DialogInterface.BUTTON_POSITIVE);
			return;
		}
		final CheckBox dontShow = new CheckBox(activity);
		dontShow.setText(nString.get(58093));
		int pad = RenderingUtils.DipToPix(16);
		dontShow.setPadding(pad, pad, pad, 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setView(dontShow)
				.setPositiveButton(nString.get(318), onOk);
		if (onCancel != null)
			builder.setNegativeButton(nString.get(304), onCancel);
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(d -> PrefManager.SaveBool(pref, dontShow.isChecked()));
		dialog.show();
	}
}
