/*
 * Horizontal scroll view whose measured height is capped at 80 dp.
 */
package com.taltabex.songtree;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MaxedHorizontalScrollView extends HorizontalScrollView
{
	public MaxedHorizontalScrollView(Context context) {
		super(context);
	}
	public MaxedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MaxedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MaxedHorizontalScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        int modeSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // At density 2 the cap is 160 px: a parent offering 300 px becomes AT_MOST 160, even if
        // its mode was EXACTLY, while sizes at or below the cap pass through unchanged.
        int maxHeight = (int)(80 * getResources().getDisplayMetrics().density); 
        if (modeSpecSize > maxHeight) 
        	heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
