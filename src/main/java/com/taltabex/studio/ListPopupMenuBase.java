/*
 * Supplies a popup menu's items from three parallel lists set by SetItems: display text, flag bits
 * and command IDs. Each query checks the index against its own list and falls back to N/A or false
 * past the end, so the flags list may be shorter than the names.
 */
package com.taltabex.studio;

import android.view.View;

import java.util.ArrayList;

public abstract class ListPopupMenuBase extends nTrackPopupMenu
{
	protected ArrayList<String> menuItemsText = new ArrayList<String>();
	protected ArrayList<Integer> flags;
	protected ArrayList<Long> commandIds;

	/**
	 * Bit masks tested against each flags entry. An item can carry several of them; for example,
	 * 0x09 is both checked and grayed.
	 */
	final int MF_CHECKED = 0x08;
	final int MF_GRAYED = 0x01;
	final int MF_DISABLED = 0x02;	
	final int MF_SUBMENU = 0x10;
	final int MF_SEPARATOR = 0x800;
	
	@Override
	protected String GetItemName(int index) 
	{
		if (index >= menuItemsText.size())
			return "N/A";
		
		return menuItemsText.get(index);
	}
	
	@Override
	protected int GetNumItems()
	{
		return menuItemsText.size();		
	}
	
	@Override
	protected int GetIntervalsNumber()
	{
		return GetNumItems();
	}
	
	@Override protected boolean IsItemChecked(int index) 
	{
		if (index >= flags.size())
			return false;
		return (flags.get(index) & MF_CHECKED) == MF_CHECKED;
	}
	
	@Override
	protected boolean IsItemSubmenu(int index) 
	{
		if (index >= flags.size())
			return false;
		return (flags.get(index) & MF_SUBMENU) == MF_SUBMENU;
	}

	@Override
	protected boolean IsItemGrayed(int index) 
	{
		if (index >= flags.size())
			return false;
		
		return (flags.get(index) & MF_GRAYED) == MF_GRAYED;
	}
	
	/**
	 * Grayed but still selectable: true for 0x01 alone, false for 0x03 because MF_DISABLED is also
	 * set.
	 */
	@Override
	protected boolean IsItemGrayedClickable(int index)
	{
		if (index >= flags.size())
			return false;

		int currentFlags = flags.get(index);
		return (currentFlags & MF_GRAYED) == MF_GRAYED && 
				(currentFlags & MF_DISABLED) == 0;
	}

	@Override
	protected boolean IsItemDisabled(int index) 
	{
		if (index >= flags.size())
			return false;
		
		return (flags.get(index) & MF_DISABLED) != 0;
	}
	
	public ListPopupMenuBase(View view)
	{
		super(view);
	}
	
	@Override
	protected boolean IsItemSeparator(int index)
	{
		if (index >= flags.size())
			return false;
		
		return (flags.get(index)&MF_SEPARATOR) == MF_SEPARATOR;
	}
	
	/**
	 * Replaces all three lists by reference without copying them. flags and commandIds stay null
	 * until this is called, so flag queries need it first.
	 */
	public void SetItems(ArrayList<String> names, ArrayList<Integer> f, ArrayList<Long> cmdids)
	{
		menuItemsText = names;
		flags = f;
		commandIds = cmdids;
	}
}
