/*
 * Abstract popup list menu whose items are the integers 0 to GetNumItems()-1; subclasses give
 * names, states and selection handling. Show closes any other open menu and records this one in
 * the static openMenus set. It then builds a ListView from CookActionsAdapter and sizes the popup
 * with MeasureListContent. Next it places the popup, and it can report where a highlighted item
 * appears on screen to native code. A click on an enabled item calls SelectItem and dismisses the
 * popup. Every dismissal then calls SelectItem(-1) and removes the menu from openMenus.
 */
package com.taltabex.studio;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;

import androidx.core.view.OneShotPreDrawListener;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class nTrackPopupMenu implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener{

	/**
	 * Show adds to this set, onDismiss removes from it, and DismissExistingMenus empties it.
	 */
	public static HashSet<nTrackPopupMenu> openMenus=new HashSet<>();
	public PopupWindow popup;
	public View anchorView;
	/**
	 * When true, clicks on some items rewrite the anchor's text, which requires anchorView to be a
	 * Button.
	 */
	public boolean setMenuResultOnButton;

	protected native void OnHighlightedItemVisible(int order,int x,int y,int width,int height);
	
	
	public String TAG="Actions menu";
	public Context context;
	public ArrayList<Integer> menuItems = new ArrayList<>();
	private int TEXT_SIZE = 16;
	private Typeface font = null;
	boolean itemsCheckable=true;
	/**
	 * An index that Show scrolls to with setSelection; -1 means none.
	 */
	int firstCheckedItem=-1;

	/**
	 * Placement flags read by Show; showAsDropdownBottom takes precedence over showAsDropdown.
	 */
	private boolean showAsDropdown=true;
	private boolean showAsDropdownBottom=false;
	int xOffset=0,yOffset=0; 

	public nTrackPopupMenu(View anchorView) {
		this.anchorView=anchorView;

		context = anchorView.getContext();
		
		SetupPopupWindow();
	}

	@SuppressWarnings("unchecked")
	public static void DismissExistingMenus() {
		for(nTrackPopupMenu menu:(HashSet<nTrackPopupMenu>)openMenus.clone()) //copied, because Dismiss modifies openMenus
			menu.Dismiss();
		// Also drops any entry that onDismiss did not remove, such as a menu added by Show that
		// was never displayed.
		openMenus.clear();		
	}
	
	public static void DismissInstanceOnPause() {
		DismissExistingMenus();
	}
	
	protected void RefreshAdapter() {
		// Only valid after Show has set a ListView as the content view.
		ListView listView=(ListView)popup.getContentView();
		
		listView.setAdapter(CookActionsAdapter(context));

	    Rect bckgPadding=new Rect();
	    popup.getBackground().getPadding(bckgPadding);

	    Pair<Integer,Integer> dim=MeasureListContent(listView,bckgPadding);

	    popup.update(dim.first,dim.second);

	}

	public ArrayAdapter<Integer> CookActionsAdapter(Context context) {
        // Rebuilt on every call, so item ids always equal list positions.
        this.menuItems.clear();
        for (int i = 0; i < GetNumItems(); i++)
            this.menuItems.add(i);

		return new ArrayAdapter<Integer>(context, R.layout.popupmenu_list, this.menuItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Integer itemId = getItem(position);

                boolean isSeparator=IsItemSeparator(itemId);
                
                // Separators get no padding, and text rows get 4 dip horizontally and 8 dip
                // vertically.
                int padding = (isSeparator?0:(int) (4 * RenderingUtils.GetDip()));

                boolean isChecked = IsItemChecked(itemId);
                // Both grayed kinds look the same, but click handling looks only at
                // IsItemDisabled, so an item can appear gray and still respond.
                boolean isDisabled = IsItemGrayed(itemId) || IsItemGrayedClickable(itemId);

                if (convertView == null) {
                    convertView = LayoutInflater.from(nTrackPopupMenu.this.context).inflate(R.layout.popupmenu_list, parent, false);
                }

                final TextView textView = (TextView) convertView.findViewById(R.id.menu_text);
                View separatorLine = convertView.findViewById(R.id.menu_separator);
                
                if(isSeparator) {
                	textView.setVisibility(View.GONE);
                	separatorLine.setVisibility(View.VISIBLE);
                }
                else {
                	textView.setVisibility(View.VISIBLE);
                	separatorLine.setVisibility(View.GONE);
                }
                textView.setPadding(padding,2*padding,padding,2*padding);

                // When checkable, each name gets a check mark or four spaces in front so that the
                // text lines up.
                String strItemName = (itemsCheckable) ? (((isChecked) ? "\u2713" : "    ") + GetItemName(itemId)) : GetItemName(itemId);
                    
                if(IsItemSubmenu(itemId))
                	strItemName+=" \uFFEB";

                textView.setText(strItemName);
                textView.setTag(itemId);

                textView.setTextSize(TEXT_SIZE);
                if (font != null)
                    textView.setTypeface(font);
                textView.setTextColor(isDisabled ? 0x99999999 : 0xFFFFFFFF);

                return convertView;
            }
        };
    }
	
	protected abstract int GetNumItems();

	protected abstract boolean IsItemGrayedClickable(int itemId);

    protected abstract boolean IsItemSubmenu(int itemId);

	protected abstract int GetIntervalsNumber();

    protected abstract boolean IsItemDisabled(int itemId);

	protected abstract boolean IsItemSeparator(int itemId);
    
    protected abstract boolean IsItemGrayed(int itemId);
    
	/**
	 * Offsets are relative to the anchor's position in its window; e.g. anchor at (100, 200) plus
	 * (10, 5) gives (110, 205), used by Show with TOP|LEFT gravity.
	 */
	public void SetPositionInsideAnchor(int xOffset,int yOffset) {
		this.showAsDropdown=false;
		
		int loc[]=new int[2];
		anchorView.getLocationInWindow(loc);
		
		this.xOffset=loc[0]+xOffset;
		this.yOffset=loc[1]+yOffset;
    }

    public void SetFont(Typeface font) {
        this.font = font;
    }

    public void SetItemsCheckable(boolean checkable) {
        this.itemsCheckable = checkable;
    }

	public void SetSelectedItem(int item) {
    	this.firstCheckedItem=item;
    }

	/**
	 * Each row is measured with no size limit. Width is the widest row, at least 100 dip, plus
	 * list and background padding. Height sums every row plus one divider per row, plus both
	 * paddings. E.g. three 40 px rows, divider 0 and background top and bottom 4 px each give 128
	 * px.
	 */
	public static Pair<Integer,Integer> MeasureListContent(ListView list,Rect bckgPadding) {
		ListAdapter adapter=list.getAdapter();
		
		int maxWidth=RenderingUtils.DipToPix(100);
	    int totalHeight = 0;
	    
	    int devH=list.getDividerHeight();

	    int cnt=list.getCount();
	    for (int i = 0; i < cnt; i++) {
	        View listItem = adapter.getView(i, null, list);
	        listItem.measure(UNBOUNDED, UNBOUNDED);
	        
	        int w=listItem.getMeasuredWidth();
	        int h=listItem.getMeasuredHeight();
	        
	        if(maxWidth<w)
	        	maxWidth=w;
	        totalHeight+=h+devH;
	    }
	    totalHeight+=list.getPaddingBottom()+list.getPaddingTop();
	    
    	totalHeight+=bckgPadding.top+bckgPadding.bottom;
    	
	    maxWidth+=list.getPaddingLeft()+list.getPaddingRight();
	    maxWidth+=bckgPadding.left+bckgPadding.right;

	    return new Pair<Integer,Integer>(maxWidth,totalHeight);
	}

	@SuppressWarnings("unused")
	void ShowSubmenu(int item)
	{}

	@Override
    public void onDismiss() {
		// Runs after every dismissal, so a click calls SelectItem(item) and then SelectItem(-1).
		SelectItem(-1);

		if(openMenus.contains(this)) {
			openMenus.remove(this);
		}
    	
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TextView itemView=(TextView) view.findViewById(R.id.menu_text);

        if(itemView==null)
        	return;
		
		// The tag set in getView is the item id.
		Integer item=(Integer)itemView.getTag();
		
		if(!IsItemDisabled(item) && !IsItemSeparator(item)) {
			if(IsItemSubmenu(item))
				ShowSubmenu(item);
			else {
				SelectItem(item);
				
				if(setMenuResultOnButton) {
					// The button text changes only for ids below GetIntervalsNumber().
					if(item<GetIntervalsNumber()) {
						Button btn=(Button)anchorView;
						btn.setText(GetItemName(item));
					}
				}
				
				Dismiss();
			}
		}
	}

	void SetupPopupWindow() {
		// Focusable so the popup receives touches and keys. This object is the dismiss listener,
		// so onDismiss runs for both user and code dismissals.
		popup = new PopupWindow(this.context);

		popup.setFocusable(true);

		popup.setOnDismissListener(this);
	}

	public void SetTextSize(int textSize) {
		this.TEXT_SIZE=textSize;
	}

	
	/**
	 * An UNSPECIFIED spec, letting each row report its natural size in MeasureListContent.
	 */
	static private final int UNBOUNDED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

	protected abstract String GetItemName(int id);

    public void Show(boolean isAnchorViewCentered) {
		DismissExistingMenus();
		Log.d("ContextMenu","Show()");
		// Added even when context is null and nothing is shown; the next DismissExistingMenus
		// clears such entries.
		openMenus.add(this);
		
        if (null == this.context) {
            Log.d("ContextMenu", "Missing context");
        } else {
        
	        final ListView lv1 = new ListView(this.context);
	        lv1.setDivider(new ColorDrawable(this.context.getResources().getColor(R.color.bottom_panel_bg_down)));
	        // With zero divider height, MeasureListContent adds nothing per row for dividers.
	        lv1.setDividerHeight(0);
	        
	        lv1.setOnItemClickListener(this);
	        
	        lv1.setAdapter(CookActionsAdapter(this.context));

	        if(firstCheckedItem!=-1)
	        	lv1.setSelection(firstCheckedItem);

	        // The height mode -2 is WRAP_CONTENT, while width mode 0 uses the explicit width set
	        // below.
	        popup.setWindowLayoutMode(0,-2);
			
		    Rect bckgPadding=new Rect();
		    Drawable bckg=this.context.getDrawable(R.drawable.graywithborder_background);
		    // The background must be set before its padding is read for measuring.
		    popup.setBackgroundDrawable(bckg);
		    
		    popup.getBackground().getPadding(bckgPadding);

		    Pair<Integer,Integer> dim=MeasureListContent(lv1,bckgPadding);
		    
	        popup.setContentView(lv1);
	        popup.setWidth(dim.first);
	        popup.setHeight(dim.second);
		    
	        Log.d("ContextMenu", "Dim: " + Integer.toString(dim.first) + ":" + Integer.toString(dim.second));
	
	        // Centered wins, then bottom-right when showAsDropdownBottom is set, else a dropdown
	        // or the stored offsets.
	        if(isAnchorViewCentered) {
	        	popup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	        } else if(!showAsDropdownBottom) {
		        if(showAsDropdown)
		        	popup.showAsDropDown(anchorView);
		        else
		        	popup.showAtLocation(anchorView,Gravity.TOP|Gravity.LEFT, xOffset, yOffset);
	        }
	        else {
	            popup.showAtLocation(anchorView,Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
	        }
	        
	        if(highlightItemOrder!=-1) {
	        	// Posted so the list has been laid out before its visible range is read.
	        	lv1.post(()->{
	        		
	        	int lvIt=getLastFullyVisibleItem(lv1);
	        	
	    		// A target past the last fully visible row is scrolled to first and reported once
	    		// scrolling stops; otherwise it is reported on the next pre-draw.
	    		if(highlightItemOrder>lvIt ) {
	    			// report the highlighted item once the scroll to it has finished
		        	lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView absListView, int i) {
							if (i != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
								return;

							OneShotPreDrawListener.add(lv1,()-> {
							// The child index is the position minus the first visible position;
							// e.g. target 12 with first visible 8 gives child 4.
							View tgItemView=lv1.getChildAt(highlightItemOrder - lv1.getFirstVisiblePosition());
							if(tgItemView!=null) {
								int pos[] = new int[2];
								tgItemView.getLocationOnScreen(pos);

							OnHighlightedItemVisible(highlightItemOrder, pos[0], pos[1], tgItemView.getWidth(), tgItemView.getHeight());
							}
							});

							// Forces a redraw so the one-shot pre-draw listener fires.
							lv1.invalidate();
						}

						@Override
						public void onScroll(AbsListView absListView, int i, int i1, int i2) {
						}
					});
		        	
		        	lv1.smoothScrollToPosition(highlightItemOrder);	        	
	        	}
	        	else
		        	OneShotPreDrawListener.add(lv1, ()-> {
		        	View tgItemView=lv1.getChildAt(highlightItemOrder - lv1.getFirstVisiblePosition());
		        	if(tgItemView!=null) {
			        	int pos[]=new int[2];
			        	tgItemView.getLocationOnScreen(pos);
			        	
			        	OnHighlightedItemVisible(highlightItemOrder, pos[0], pos[1], tgItemView.getWidth(), tgItemView.getHeight());
		        		}
	        		});
	        	});
		        
	        }
      	}
	}

	public int highlightItemOrder=-1;
	
	/**
	 * A last row whose bottom goes past the list height is clipped, so the row before it is
	 * returned; e.g. height 500 and bottom 520 give the position minus 1.
	 */
	int getLastFullyVisibleItem(ListView listView) {
		int lastItemPosition = listView.getLastVisiblePosition();
		final View lastItemView = listView.getChildAt(lastItemPosition - listView.getFirstVisiblePosition());
	
		if(lastItemView != null && lastItemView.getVisibility() == View.VISIBLE){
		    final int lvHeight = listView.getHeight();
		    final int emptySpace = lvHeight - lastItemView.getBottom();
		    if (emptySpace >= 0) {
		        return lastItemPosition;
		    }
		    else
		    	return lastItemPosition-1;
		}
		return lastItemPosition;		
	}
	
	public void Dismiss() {
		// Goes through the popup so onDismiss runs and cleans up openMenus.
		if(popup!=null)
			popup.dismiss();
	}

	protected abstract boolean IsItemChecked(int id);

	protected abstract void SelectItem(int itemId);

	void SetShowAsDropdown() {
		SetShowAsDropdown(true);
	}

	void SetAbsolutePosition( int xOffset,int yOffset) {
		showAsDropdown=false;
		
		this.xOffset=xOffset;
		this.yOffset=yOffset;
    }
	
	void SetShowAsDropdown(boolean showAsDropdown) {
		this.showAsDropdown=showAsDropdown;
		
		// Turning off dropdown placement means bottom-right placement, whereas SetAbsolutePosition
		// clears only showAsDropdown.
		this.showAsDropdownBottom=!showAsDropdown;
	}
	
	int getFirstCheckedItem() {
		// Returns the lowest checked index, or -1 when none is checked or there are no items.
		for(int i=0;i<GetNumItems();i++) {
			if(IsItemChecked(i))
				return i;
		}
		return -1;
	}
}
