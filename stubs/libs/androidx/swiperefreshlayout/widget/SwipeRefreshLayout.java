// Stand-in for androidx SwipeRefreshLayout: wraps one child; pulling down while the child is
// scrolled to its top shows a spinner, and a pull past the rest offset starts a refresh
// (onRefresh). setRefreshing shows or hides the spinner.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Turns half of the finger's downward travel into mPull, which moves the spinner from
 * mSpinnerStart toward mSpinnerEnd in onLayout. A release with the spinner reaching mSpinnerEnd
 * calls setRefreshing(true) and then onRefresh. Unlike androidx, the spinner jumps into place with
 * no animation.
 */
public class SwipeRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar mProgress;
    private final int mSpinnerSize;
    private final int mTouchSlop;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private int mSpinnerStart;
    private int mSpinnerEnd;
    private float mDownY;
    private float mPull;
    private boolean mBeingDragged;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mSpinnerSize = (int) (40 * density);
        mSpinnerStart = -mSpinnerSize;
        mSpinnerEnd = (int) (64 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(GONE);
        addView(mProgress);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * scale is ignored here; androidx uses it to scale the spinner as it appears.
     */
    public void setProgressViewOffset(boolean scale, int start, int end) {
        mSpinnerStart = start;
        mSpinnerEnd = end;
        requestLayout();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setProgressBackgroundColorSchemeResource(int colorRes) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(getContext().getColor(colorRes));
        mProgress.setBackground(circle);
    }

    public void setColorSchemeResources(int... colorResIds) {
        // Only the first color is used, whereas androidx cycles the spinner through all the given
        // colors.
        if (colorResIds.length > 0)
            mProgress.setIndeterminateTintList(ColorStateList.valueOf(getContext().getColor(colorResIds[0])));
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mPull = 0;
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
        requestLayout();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) != mProgress)
                return getChildAt(i);
        return null;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The spinner is drawn (and touched) above the content.
        int spinner = indexOfChild(mProgress);
        if (i == childCount - 1)
            return spinner;
        return i >= spinner ? i + 1 : i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        View target = getTarget();
        if (target != null)
            target.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        int s = MeasureSpec.makeMeasureSpec(mSpinnerSize, MeasureSpec.EXACTLY);
        mProgress.measure(s, s);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target != null)
            target.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + target.getMeasuredWidth(),
                    getPaddingTop() + target.getMeasuredHeight());
        int top = mRefreshing ? mSpinnerEnd : (int) Math.min(mSpinnerEnd, mSpinnerStart + mPull);
        int left = (r - l - mSpinnerSize) / 2;
        mProgress.layout(left, top, left + mSpinnerSize, top + mSpinnerSize);
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || canChildScrollUp())
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - mDownY > mTouchSlop)
                    mBeingDragged = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mPull = Math.max(0, (ev.getY() - mDownY) / 2);
                mProgress.setVisibility(mPull > 0 ? VISIBLE : GONE);
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean start = ev.getActionMasked() == MotionEvent.ACTION_UP && mSpinnerStart + mPull >= mSpinnerEnd;
                mBeingDragged = false;
                setRefreshing(start);
                if (start && mListener != null)
                    mListener.onRefresh();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
