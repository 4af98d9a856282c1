/*
 * Popup menu whose items come from a native menu object reached through the nativeContext handle.
 * Show creates that object for a menu type, and Dismiss destroys it and resets the handle to 0.
 * Every item query forwards to native code with the handle, so item queries depend on a Show
 * having come first. The disabled, grayed, separator and submenu flags always return false, which
 * makes a flat list of plain items.
 */
package com.taltabex.studio;

import android.view.View;

public class NativeMenu extends nTrackPopupMenu
{
	/**
	 * Native menu handle; 0 outside a Show/Dismiss pair.
	 */
	private long nativeContext=0;

	public NativeMenu(View v)
	{
		super(v);
	}

	private native long NativeCreateMenu(int menuType);
	private native void NativeDestroyMenu(long nativeContext);
	private native int GetItemsNumber(long nativeContext);
	private native int GetIntervalsNumber(long nativeContext);
	private native String GetItemName(long nativeContext, int i);
	private native boolean IsItemChecked(long nativeContext, int i);
	private native void SelectItem(long nativeContext, int i);

	public static native String GetCurrentIntervalName();

	public static NativeMenu CreateAndShow(View anchor,int menuType)
	{
		NativeMenu menu=new NativeMenu(anchor);
		menu.Show(menuType);
		return menu;
	}

	/**
	 * Shows the menu when the popup is hidden and dismisses it otherwise.
	 */
	public void Toggle(int menuType)
	{
		if(!popup.isShowing())
		{
			Show(menuType);
		}
		else  Dismiss();

	}

	public void Show(int menuType)
	{
		nativeContext=NativeCreateMenu(menuType);
		// Only menu type 0 sets the base class's setMenuResultOnButton flag.
		setMenuResultOnButton =(menuType==0);
		super.Show(false);
	}

	@Override
	public void Dismiss()
	{
		// The native menu is freed before the base class closes the popup.
		NativeDestroyMenu(nativeContext);
		nativeContext=0;
		super.Dismiss();
	}


	@Override
	protected int GetIntervalsNumber()
	{
		return GetIntervalsNumber(nativeContext);

	}

	@Override
	protected String GetItemName(int i)
	{
		return GetItemName(nativeContext,i);
	}

	@Override
	protected int GetNumItems()
	{
		return GetItemsNumber(nativeContext);
	}

	@Override
	protected boolean IsItemChecked(int i)
	{
		return IsItemChecked(nativeContext,i);
	}

	/**
	 * The overrides from here on return false for every item.
	 */
	@Override
	protected boolean IsItemDisabled(int i)
	{
		return false;
	}

	@Override
	protected boolean IsItemGrayed(int i)
	{
		return false;
	}

	@Override
	protected boolean IsItemGrayedClickable(int i)
	{
		return false;
	}

	@Override
	protected boolean IsItemSeparator(int i)
	{
		return false;
	}

	@Override
	protected boolean IsItemSubmenu(int i)
	{
		return false;
	}

	@Override
	protected void SelectItem(int n)
	{
		SelectItem(nativeContext,n);
	}
}
