// Stand-in for androidx RecyclerView: a vertical list that creates and binds one ViewHolder per
// adapter position (no recycling), scrolls vertically and rebinds on the next layout after the
// adapter reports a change.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Rebuilds one bound holder per adapter position in mHolders during the measure after setAdapter
 * or a notify call, then stacks their views top to bottom and scrolls by hand between 0 and
 * maxScroll. Unlike androidx, it never consults the layout manager, never recycles off-screen
 * holders, and offers touches and drawing to an attached ItemTouchHelper first.
 */
public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private boolean mDataChanged;
    private int mContentHeight;
    private final int mTouchSlop;
    private float mLastY;
    private float mDownY;
    private boolean mScrolling;
    ItemTouchHelper mTouchHelper;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null)
            mAdapter.mObservers.remove(this);
        removeAllViews();
        for (ViewHolder h : mHolders)
            h.mPosition = NO_POSITION;
        mHolders.clear();
        mAdapter = adapter;
        if (adapter != null)
            adapter.mObservers.add(this);
        onAdapterChanged();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        // Stored only; androidx RecyclerView hands measuring and layout to this manager and lays
        // out no children without one, while this stub always stacks them itself.
        mLayout = layout;
        requestLayout();
    }

    void onAdapterChanged() {
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    /** Brings the holders in line with the adapter: one per position, each bound to it. */
    @SuppressWarnings("unchecked")
    private void bindAll() {
        mDataChanged = false;
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        while (mHolders.size() > count) {
            ViewHolder h = mHolders.remove(mHolders.size() - 1);
            h.mPosition = NO_POSITION;
            removeViewInLayout(h.itemView);
        }
        for (int pos = 0; pos < count; pos++) {
            ViewHolder h;
            if (pos < mHolders.size()) {
                h = mHolders.get(pos);
            } else {
                // viewType is always 0 here, where androidx passes the adapter's getItemViewType
                // for the position.
                h = mAdapter.onCreateViewHolder(this, 0);
                mHolders.add(h);
                ViewGroup.LayoutParams lp = h.itemView.getLayoutParams();
                addViewInLayout(h.itemView, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
            }
            h.mPosition = pos;
            h.itemView.setTranslationX(0);
            h.itemView.setTranslationY(0);
            mAdapter.onBindViewHolder(h, pos);
        }
    }

    ViewHolder findHolderAt(float x, float y) {
        float cx = x + getScrollX(), cy = y + getScrollY();
        for (ViewHolder h : mHolders) {
            View v = h.itemView;
            if (cx >= v.getLeft() && cx < v.getRight() && cy >= v.getTop() && cy < v.getBottom())
                return h;
        }
        return null;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged)
            bindAll();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int content = getPaddingTop() + getPaddingBottom();
        int maxWidth = 0;
        for (ViewHolder h : mHolders) {
            View v = h.itemView;
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            int hSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec;
            v.measure(childWidthSpec, hSpec);
            content += v.getMeasuredHeight();
            maxWidth = Math.max(maxWidth, v.getMeasuredWidth());
        }
        mContentHeight = content;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            width = maxWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(content, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = getPaddingTop();
        for (ViewHolder h : mHolders) {
            View v = h.itemView;
            v.layout(getPaddingLeft(), y, getPaddingLeft() + v.getMeasuredWidth(), y + v.getMeasuredHeight());
            y += v.getMeasuredHeight();
        }
        scrollTo(0, Math.max(0, Math.min(getScrollY(), maxScroll())));
    }

    private int maxScroll() {
        return Math.max(0, mContentHeight - getHeight());
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mContentHeight;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mTouchHelper != null)
            mTouchHelper.onDraw(canvas, this);
        super.dispatchDraw(canvas);
        if (mTouchHelper != null)
            mTouchHelper.onDrawOver(canvas, this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mTouchHelper != null && mTouchHelper.onInterceptTouchEvent(ev, this))
            return true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling && Math.abs(ev.getY() - mDownY) > mTouchSlop && maxScroll() > 0) {
                    mScrolling = true;
                    mLastY = ev.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return mScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchHelper != null) {
            if (!mTouchHelper.isSwiping() && !mScrolling)
                mTouchHelper.onInterceptTouchEvent(ev, this);
            if (mTouchHelper.isSwiping()) {
                mTouchHelper.onTouchEvent(ev, this);
                return true;
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling && Math.abs(ev.getY() - mDownY) > mTouchSlop)
                    mScrolling = true;
                if (mScrolling) {
                    int target = (int) (getScrollY() + mLastY - ev.getY());
                    scrollTo(0, Math.max(0, Math.min(target, maxScroll())));
                    mLastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScrolling = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;

        public ViewHolder(View itemView) {
            if (itemView == null)
                throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        /**
         * Gives the position from the last bind, which stays stale after notifyDataSetChanged
         * until the next measure; androidx returns NO_POSITION while adapter updates are pending.
         */
        public final int getAdapterPosition() {
            return mPosition;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<RecyclerView> mObservers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (RecyclerView rv : new ArrayList<>(mObservers))
                rv.onAdapterChanged();
        }

        public final void notifyItemChanged(int position) {
            // Rebinds every holder on the next layout, where androidx rebinds only the item at
            // position.
            notifyDataSetChanged();
        }
    }

    public abstract static class LayoutManager {
    }
}
