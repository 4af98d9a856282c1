package com.taltabex.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.ListView;

/**
 * Choice of how the engine records over existing takes: merge in lanes, merge and hide, single
 * take, cycle. The engine holds the mode (0..3 in that order); a choice is handed on at once.
 */
public class TakeModeDialog extends DialogFragment
{
	static final int[] MODE_NAMES = {361, 362, 363, 365};

	public static native int GetTakeMode();
	public static native void SetTakeMode(int mode);

	public static TakeModeDialog newInstance() { return new TakeModeDialog(); }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		String[] names = new String[MODE_NAMES.length];
		for (int i = 0; i < names.length; i++)
			names[i] = nString.get(MODE_NAMES[i]);
		return new AlertDialog.Builder(getActivity())
				.setTitle(nString.get(106))
				.setSingleChoiceItems(names, CurrentMode(), (d, which) -> SetTakeMode(which))
				.setPositiveButton(nString.get(318), null)
				.create();
	}

	/** The engine's mode, or -1 when it is none of the four. */
	static int CurrentMode()
	{
		int mode = GetTakeMode();
		return mode >= 0 && mode < MODE_NAMES.length ? mode : -1;
	}

	/** Shows the engine's current mode again (refresh: it may have changed there). */
	public void Update(boolean refresh)
	{
		AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog == null || !refresh)
			return;
		ListView list = dialog.getListView();
		int mode = CurrentMode();
		if (mode >= 0)
			list.setItemChecked(mode, true);
		else
			list.clearChoices();
	}
}
