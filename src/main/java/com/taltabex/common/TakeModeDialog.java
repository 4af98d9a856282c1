package com.taltabex.common;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

	ListView list;

	public static TakeModeDialog newInstance() { return new TakeModeDialog(); }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getDialog().setTitle(nString.get(106));
		String[] names = new String[MODE_NAMES.length];
		for (int i = 0; i < names.length; i++)
			names[i] = nString.get(MODE_NAMES[i]);
		list = new ListView(getActivity());
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
		list.setOnItemClickListener((parent, view, which, id) -> SetTakeMode(which));
		Update(true);
		return list;
	}

	/** Shows the engine's current mode again (refresh: it may have changed there). */
	public void Update(boolean refresh)
	{
		if (list == null || !refresh)
			return;
		int mode = GetTakeMode();
		if (mode >= 0 && mode < MODE_NAMES.length)
			list.setItemChecked(mode, true);
		else
			list.clearChoices();
	}
}
