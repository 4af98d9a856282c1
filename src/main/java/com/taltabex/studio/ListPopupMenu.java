/*
 * Popup list that hands each selected index to a delegate; setDelegate must be called before any
 * selection, because SelectItem calls the delegate without a null check.
 */
package com.taltabex.studio;

import android.view.View;

public class ListPopupMenu extends ListPopupMenuBase
{
	public TransportFragment parent;
	Delegate delegate;

	public interface Delegate
	{
		void onItemSelected(int index);		
	}
	
	@Override
	protected void SelectItem(int index) 
	{
		delegate.onItemSelected(index);
	}

	public ListPopupMenu(View view) 
	{
		super(view);
	}
	
	public void setDelegate(Delegate d)
	{
		delegate = d;
	}
}
