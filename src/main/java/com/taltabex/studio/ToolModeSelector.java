package com.taltabex.studio;

import android.app.Activity;
import android.view.View;

/**
 * Popup choosing the timeline's edit tool (the engine names the tools and keeps the current one).
 */
public class ToolModeSelector extends nTrackPopupMenu
{
	private static native int GetToolModesNumber();
	private static native String GetToolModeName(int i);
	private static native int GetToolMode();
	private static native void SetToolMode(int i);

	public ToolModeSelector(Activity activity, View anchor)
	{
		super(anchor);
	}

	/** At x, y in the window, or centred on the anchor. */
	public void Show(boolean centered, int x, int y)
	{
		SetAbsolutePosition(x, y);
		SetSelectedItem(GetToolMode());
		Show(centered);
	}

	@Override protected int GetNumItems() { return GetToolModesNumber(); }
	@Override protected int GetIntervalsNumber() { return GetToolModesNumber(); }
	@Override protected String GetItemName(int i) { return GetToolModeName(i); }
	@Override protected boolean IsItemChecked(int i) { return i == GetToolMode(); }
	@Override protected boolean IsItemGrayedClickable(int i) { return false; }
	@Override protected boolean IsItemSubmenu(int i) { return false; }
	@Override protected boolean IsItemDisabled(int i) { return false; }
	@Override protected boolean IsItemSeparator(int i) { return false; }
	@Override protected boolean IsItemGrayed(int i) { return false; }

	// -1 comes with every dismiss: no pick
	@Override
	protected void SelectItem(int i)
	{
		if (i >= 0)
			SetToolMode(i);
	}
}
