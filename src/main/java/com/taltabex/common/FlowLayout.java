/*
 * onMeasure and onLayout walk the visible children in the same order with the same wrap rule. This
 * lets the size computed in onMeasure match the positions set in onLayout. Children must carry
 * FlowLayout.LayoutParams; any other params, including those from XML, are replaced with
 * wrap-content params that have zero spacing.
 */
package com.taltabex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new row when one does not fit. Each child's
 * LayoutParams give the space after it (horizontal) and below its row (vertical).
 */
public class FlowLayout extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Both spacings are in pixels.
         */
        final int hSpacing, vSpacing;

        public LayoutParams(int hSpacing, int vSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.hSpacing = hSpacing;
            this.vSpacing = vSpacing;
        }
    }

    public FlowLayout(Context context) { super(context); }
    public FlowLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width left for children inside the horizontal padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an UNSPECIFIED width nothing wraps, and all children sit in one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Each child may be at most as wide as a row, while its height is unconstrained.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), bounded ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED), 0, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
            // The x > 0 test lets a child wider than the row sit alone on a row instead of
            // wrapping before anything has been placed.
            if (bounded && x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            // Spacing is added after every child, the last in a row included, so widest also
            // counts it. For example, with maxWidth 200, a 100-wide child with spacing 10 leaves x
            // at 110. An 80-wide child fits at 110, since 190 <= 200, and leaves x at 200. A third
            // child of width 50 then wraps.
            x += child.getMeasuredWidth() + lp.hSpacing;
            widest = Math.max(widest, x);
            // A row is as tall as its tallest child plus that child's vSpacing. The last row's
            // spacing is counted in the height too.
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.vSpacing);
        }
        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the real bounds. These give the same wraps as onMeasure when the laid-out width
        // matches the measured one.
        int maxX = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The same wrap rule as in onMeasure, counted from the left padding.
            if (x > getPaddingLeft() && x + w > maxX) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + lp.hSpacing;
            rowHeight = Math.max(rowHeight, h + lp.vSpacing);
        }
    }

    /**
     * Params of any other type fail this check, and ViewGroup then converts them through
     * generateLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() { return new LayoutParams(0, 0); }

    /**
     * The width and height of the given params are lost: the child becomes wrap-content with no
     * spacing.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) { return new LayoutParams(0, 0); }

    /**
     * Layout attributes from XML are ignored, so children inflated from XML get wrap-content and
     * zero spacing.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) { return new LayoutParams(0, 0); }
}
