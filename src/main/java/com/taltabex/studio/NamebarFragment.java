/*
 * Fragment hosting a natively drawn name bar surface above a row of buttons: grid toggle, grid
 * interval menu, stripe type menu and a shrink toggle. The shrink state is kept in preferences and
 * applied by UpdateNamebarSize, which sets the panel width and hides the other buttons when
 * shrunk. Grid visibility lives in native code and is mirrored as a Boolean in showGridButton's
 * tag, which both UpdateNamebarSize and onClick read. Each handled click sends an analytics event.
 */
package com.taltabex.studio;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.NativeView;
import com.taltabex.common.PrefManager;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.utils.Font;

public class NamebarFragment extends nTrackFragment implements View.OnClickListener
{
	/**
	 * Widths are in dp and are converted with DipToPix before use.
	 */
	public static final int NamebarWidth=210;

	public static final int NamebarWidthShrunk=27;

	/**
	 * Animates the view's width from its current width to the targetHeight value. For example,
	 * going from 210 to 27 at time 0.5 gives (int)(210 - 91.5) = 118.
	 */
	public class ShrinkAnim extends Animation
	{
		int startWidth;
		int targetHeight;
		View view;

		public ShrinkAnim(View view,int targetDb)
		{
			this.view=view;
			startWidth=view.getWidth();
			this.targetHeight=targetDb;
			this.setDuration(100);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			ViewGroup.LayoutParams lp=view.getLayoutParams();
			lp.width=(int)(startWidth+(targetHeight-startWidth)*interpolatedTime);
			// Without requestLayout the changed width would not be applied on each frame.
			view.requestLayout();
		}

		@Override
		public boolean willChangeBounds()
		{
			// Tells the animation framework that this animation changes the view's bounds.
			return true;
		}
	}


	public static final String TAG="Namebar";

	private static final String NAMEBAR_SHRINK_PREF = "namebar_panel_shrink_state";

	ImageButton showGridButton=null;
	Button shrinkButton=null;
	Button selectStripeTypesButton=null;
	Button intervalButton=null;
	RelativeLayout mainLayout=null;
	NamebarView namebarView;

	@Override
	public View CreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is not attached here; the fragment framework adds the returned view to
		// container.
		mainLayout=(RelativeLayout)inflater.inflate(R.layout.namebar,container,false);

		LinearLayout buttns=(LinearLayout)mainLayout.findViewById(R.id.namebar_buttons);
		namebarView=(NamebarView)mainLayout.findViewById(R.id.surface_namebar);
		namebarView.SetGesturesEnabled(true);
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)buttns.getLayoutParams();
		// The button row takes the native time axis height so that the buttons line up with it.
		lp.height=namebarView.GetTimeAxisHeight();
		buttns.setLayoutParams(lp);

		showGridButton =(ImageButton)mainLayout.findViewById(R.id.button_showgrid);
		showGridButton.setOnClickListener(this);
		final boolean gridVisible =NamebarView.IsGridVisible();
		// The tag holds the grid visibility that the other methods read.
		showGridButton.setTag(gridVisible);
		showGridButton.setImageResource(gridVisible ? R.drawable.grid_on : R.drawable.grid_off);

		intervalButton =(Button)mainLayout.findViewById(R.id.button_gridinterval);
		intervalButton.setOnClickListener(this);
		intervalButton.setText(NativeMenu.GetCurrentIntervalName());
		intervalButton.setVisibility(gridVisible ? View.VISIBLE : View.GONE);

		selectStripeTypesButton=(Button)mainLayout.findViewById(R.id.button_stripe_select);
		selectStripeTypesButton.setOnClickListener(this);
		selectStripeTypesButton.setTypeface(Font.Awesome(getActivity()));

		shrinkButton=(Button)mainLayout.findViewById(R.id.button_shrink);
		shrinkButton.setOnClickListener(this);
		shrinkButton.setTypeface(Font.Awesome(getActivity()));

		// Called last because it uses every button assigned above.
		UpdateNamebarSize();

		return mainLayout;
	}

	boolean IsShrunk()
	{
		// Defaults to false, so the bar starts expanded.
		return PrefManager.LoadBool(NAMEBAR_SHRINK_PREF,false);
	}

	// Fully expand the namebar
	public void MaximizeNamebar()
	{
		PrefManager.SaveBool(NAMEBAR_SHRINK_PREF,false);
		UpdateNamebarSize();
	}

	void ShrinkNamebar(boolean shrink)
	{
		PrefManager.SaveBool(NAMEBAR_SHRINK_PREF,shrink);
		UpdateNamebarSize();
	}

	void UpdateNamebarSize()
	{
		final boolean shrink= IsShrunk();

		// For example, a shrunk bar is 27 dp wide, and the interval button then stays hidden even
		// when the grid is on.
		int size=RenderingUtils.DipToPix(shrink ? NamebarWidthShrunk : NamebarWidth);
		ViewGroup.LayoutParams lp= mainLayout.getLayoutParams();
		lp.width=size;
		mainLayout.setLayoutParams(lp);

		shrinkButton.setText(  shrink ? R.string.fa_angle_right : R.string.fa_angle_left);
		showGridButton.setVisibility(shrink ? View.GONE : View.VISIBLE);
		selectStripeTypesButton.setVisibility( shrink ? View.GONE : View.VISIBLE);
		// A missing tag is treated as grid hidden.
		final boolean gridVisible=showGridButton.getTag()!=null && (Boolean)showGridButton.getTag();
		intervalButton.setVisibility(shrink ? View.GONE : (gridVisible ? View.VISIBLE : View.GONE));
		mainLayout.findViewById(R.id.namebar_btns_spacer).setVisibility(shrink ? View.GONE : View.VISIBLE );
	}

	@Override
	public void onClick(View v)
	{
		String cat, action;
		switch (v.getId())
		{
			case R.id.button_showgrid:
				Boolean b=((Boolean)showGridButton.getTag());
				// A missing tag counts as grid off.
				if(b==null)
					b=false;
				// The icon is picked from the old value before it flips: old true gives grid_off.
				showGridButton.setImageResource(b ? R.drawable.grid_off: R.drawable.grid_on);
				b=!b;
				showGridButton.setTag(b);
				NamebarView.ShowGrid(b);
				// This local shadows the field and finds the same view by id.
				View intervalButton =(View)mainLayout.findViewById(R.id.button_gridinterval);
				intervalButton.setVisibility(!b ? View.GONE : View.VISIBLE);
				// The label is refreshed on showing because the interval may have changed while
				// the button was hidden.
				if(intervalButton.getVisibility()==View.VISIBLE)
					((Button)intervalButton).setText(NativeMenu.GetCurrentIntervalName());
				cat = b ?"Enabled" : "Disabled" ;
				action ="ToggleGrid" ;
				break;
			case R.id.button_shrink:
				boolean shrink= !IsShrunk();
				// The shrink button sends its own event and returns, so the shared SendEvent at
				// the end is skipped.
				AnalyticsTracker.SendEvent(shrink ? "Shrink" : "Normal", "ShrinkNamebar");
				ShrinkNamebar(shrink);
				return;
			case R.id.button_gridinterval:
				// Menu type 0 is the interval menu; NativeMenu uses type 0 to set
				// setMenuResultOnButton. Type 1 is the stripe selection menu.
				NativeMenu.CreateAndShow(v,0);
				cat = "IntervalMenu";
				action = "Grid";
				break;
			case R.id.button_stripe_select:
				NativeMenu.CreateAndShow(v,1);
				cat = "Menu";
				action = "SelectStripe";
				break;
			default:
				Log.e(TAG, "Button not handled");
				return;
		}
		AnalyticsTracker.SendEvent(cat, action);
	}

	public static class NamebarView extends NativeView
	{
		public NamebarView(Context context)
		{
			super(context);
		}

		public NamebarView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		public NamebarView(Context context, AttributeSet attrs, int defStyleAttr)
		{
			super(context, attrs, defStyleAttr);
		}

		@Override
		protected native long OnSurfaceChanged(Surface surface, int format, int width, int height, long nativeCtx);
		@Override
		protected native long OnSurfaceCreated(Surface surface, int format, int width, int height);
		@Override
		protected native void OnSurfaceDestroyed(long nativeCtx);
		private native int GetTimeAxisHeight();

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			// Hides the surface while it has zero width or height.
			setVisibility((w==0 || h==0) ? INVISIBLE : VISIBLE) ;
		}

		private static native boolean IsGridVisible();
		private static native void ShowGrid(boolean show);
		private static native void SetGridInterval(int intrval);

	}

	@Override
	protected void DummyTest()
	{

	}


}
