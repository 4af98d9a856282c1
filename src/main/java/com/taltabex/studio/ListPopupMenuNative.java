/*
 * Mirrors a menu held in native code. commandIds holds each item's command ID, or a native submenu
 * handle for submenu items. Opening a submenu reads its entries through the static natives, frees
 * the current level's submenus and swaps the list in place. Selecting an item sends its ID to
 * native code and frees the remaining submenus.
 */
package com.taltabex.studio;

import android.view.View;

import java.util.ArrayList;

public class ListPopupMenuNative extends ListPopupMenuBase
{
	public ListPopupMenuNative(View view)
	{
		super(view);
	}

	private native int SelectItemNative(long id);
	
	private static native long GetSubmenuItemCommandID(long submenu, int index);
	private static native void DestroySubmenu(long submenu);
	private static native int GetSubmenuItemFlag(long submenu, int index);
	private static native String GetSubmenuItemText(long submenu, int index);
	private static native int GetSubmenuSize(long submenu);
	
	/**
	 * Zeroing each handle after destroying it keeps a later call from destroying it a second time.
	 */
	void DestroyAllSubmenus()
	{
		for (int i=0; i<commandIds.size(); i++)
		{
			if (IsItemSubmenu(i))
			{
				if (0 != commandIds.get(i))
					DestroySubmenu(commandIds.get(i));
				commandIds.set(i, new Long(0));	
			}
		}
	}
		
	@Override
	protected void SelectItem(int index) 
	{
		// A negative index sends ID 0.
		SelectItemNative(index<0 ? 0 : commandIds.get(index));
		DestroyAllSubmenus();
	}

	@Override
	void ShowSubmenu(int index) 
	{
		long submenu = commandIds.get(index);
		int submenuSize = GetSubmenuSize(submenu);
		
		ArrayList<String> names = new ArrayList<String>();		
		ArrayList<Integer> flags = new ArrayList<Integer>();
		ArrayList<Long> ids = new ArrayList<Long>();
		
		for(int i=0; i<submenuSize; i++)
		{			
			flags.add(GetSubmenuItemFlag(submenu, i));
			names.add(GetSubmenuItemText(submenu, i));
			ids.add(GetSubmenuItemCommandID(submenu, i));
		}
		
		// Runs only after the entries are read, because the submenu being opened is freed here as
		// well.
		DestroyAllSubmenus();
		
		SetItems(names, flags, ids);
		RefreshAdapter();
	}
}
