// Stand-in for androidx SlidingPaneLayout: the first child is the side pane, the second the
// content, laid over it. Opening slides the content right by the pane's width; a tap on the
// content while open closes it.
package androidx.slidingpanelayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hides the pane child when closed and shifts the content by the pane's width when open, and a
 * down tap on the content while open closes it and swallows that gesture. Unlike androidx, it
 * overlays the pane whatever the widths, moves without animation, and openPane returns true even
 * with one child.
 */
public class SlidingPaneLayout extends ViewGroup {
    private boolean mOpen;
    private boolean mClosingTap;

    public SlidingPaneLayout(Context context) {
        super(context);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Opens the pane at once; returns true as it is then open. */
    public boolean openPane() {
        setOpen(true);
        return true;
    }

    private void setOpen(boolean open) {
        mOpen = open;
        if (getChildCount() > 1)
            getChildAt(0).setVisibility(open ? VISIBLE : INVISIBLE);
        requestLayout();
        invalidate();
    }

    private int paneWidth() {
        return getChildCount() > 1 ? getChildAt(0).getMeasuredWidth() : 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOpen(mOpen);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int lw = child.getLayoutParams().width;
            int wSpec;
            if (i == 0 && getChildCount() > 1 && lw != LayoutParams.MATCH_PARENT)
                wSpec = lw >= 0 ? MeasureSpec.makeMeasureSpec(Math.min(lw, w), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
            else
                wSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            child.measure(wSpec, hSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i > 0 && mOpen ? paneWidth() : 0);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOpen && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() >= getPaddingLeft() + paneWidth()) {
            setOpen(false);
            mClosingTap = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The rest of the tap that closed the pane goes nowhere else.
        boolean consumed = mClosingTap;
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            mClosingTap = false;
        return consumed;
    }
}
