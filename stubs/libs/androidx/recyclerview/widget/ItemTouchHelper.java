// Stand-in for androidx ItemTouchHelper: horizontal swipe of a RecyclerView row. While a row is
// dragged the callback's onChildDraw/onChildDrawOver run; a release past half the row's width
// reports onSwiped with the direction, otherwise the row goes back. Drag-to-move is not handled.
package androidx.recyclerview.widget;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ItemTouchHelper {
    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int START = LEFT << 2;
    public static final int END = RIGHT << 2;

    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_SWIPE = 1;

    private final Callback mCallback;
    private RecyclerView mRecyclerView;
    private RecyclerView.ViewHolder mCandidate;
    private RecyclerView.ViewHolder mSelected;
    private int mSwipeFlags;
    private float mDownX, mDownY, mDx;

    public ItemTouchHelper(Callback callback) {
        mCallback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (mRecyclerView != null)
            mRecyclerView.mTouchHelper = null;
        mRecyclerView = recyclerView;
        if (recyclerView != null)
            recyclerView.mTouchHelper = this;
    }

    boolean isSwiping() {
        return mSelected != null;
    }

    /** The direction to report for a swipe towards LEFT or RIGHT, or 0 if the row may not go there. */
    private int allowed(int dir, RecyclerView rv) {
        if ((mSwipeFlags & dir) != 0)
            return dir;
        boolean rtl = rv.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int relative = (dir == LEFT) != rtl ? START : END;
        return (mSwipeFlags & relative) != 0 ? relative : 0;
    }

    boolean onInterceptTouchEvent(MotionEvent ev, RecyclerView rv) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mCandidate = rv.findHolderAt(ev.getX(), ev.getY());
                mSelected = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSelected == null && mCandidate != null && mCandidate.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
                    int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                    if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
                        // isItemViewSwipeEnabled is not consulted; androidx starts a swipe only
                        // when it returns true.
                        mSwipeFlags = (mCallback.getMovementFlags(rv, mCandidate) >> 8) & 0xff;
                        if (allowed(dx < 0 ? LEFT : RIGHT, rv) != 0) {
                            mSelected = mCandidate;
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCandidate = null;
                break;
        }
        return mSelected != null;
    }

    void onTouchEvent(MotionEvent ev, RecyclerView rv) {
        RecyclerView.ViewHolder holder = mSelected;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (dx < 0 && allowed(LEFT, rv) == 0 || dx > 0 && allowed(RIGHT, rv) == 0)
                    dx = 0;
                mDx = dx;
                rv.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSelected = null;
                mCandidate = null;
                int width = holder.itemView.getWidth();
                // Only distance counts: androidx also swipes on a fling faster than the escape
                // velocity, and takes its threshold from getSwipeThreshold.
                boolean swiped = ev.getActionMasked() == MotionEvent.ACTION_UP && width > 0 && Math.abs(mDx) > width / 2f;
                int direction = allowed(mDx < 0 ? LEFT : RIGHT, rv);
                // The row jumps straight to its end place; androidx animates it there.
                holder.itemView.setTranslationX(swiped ? Math.signum(mDx) * width : 0);
                holder.itemView.setTranslationY(0);
                mDx = 0;
                rv.invalidate();
                if (swiped && direction != 0)
                    mCallback.onSwiped(holder, direction);
                break;
        }
    }

    void onDraw(Canvas c, RecyclerView rv) {
        if (mSelected != null)
            mCallback.onChildDraw(c, rv, mSelected, mDx, 0, ACTION_STATE_SWIPE, true);
    }

    void onDrawOver(Canvas c, RecyclerView rv) {
        if (mSelected != null)
            mCallback.onChildDrawOver(c, rv, mSelected, mDx, 0, ACTION_STATE_SWIPE, true);
    }

    public abstract static class Callback {

        /** Swipe directions in bits 8-15, drag directions in bits 16-23, both in bits 0-7. */
        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return (dragFlags | swipeFlags) | (swipeFlags << 8) | (dragFlags << 16);
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            viewHolder.itemView.setTranslationX(dX);
            viewHolder.itemView.setTranslationY(dY);
        }

        public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                    float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }
    }

    public abstract static class SimpleCallback extends Callback {
        private final int mDragDirs;
        private final int mSwipeDirs;

        public SimpleCallback(int dragDirs, int swipeDirs) {
            mDragDirs = dragDirs;
            mSwipeDirs = swipeDirs;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Fixed directions; androidx reads them through getDragDirs and getSwipeDirs, which
            // subclasses may override.
            return makeMovementFlags(mDragDirs, mSwipeDirs);
        }
    }
}
