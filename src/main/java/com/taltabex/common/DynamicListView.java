/*
 * Each constructor calls Init, which installs a long-click handler that records the pressed row in
 * draggedPosition. While that field is set, onTouchEvent takes over from the ListView. It does not
 * move rows itself: it only reports pairs to the swap listener, which must reorder the data, then
 * tells the adapter to redraw and follows the finger.
 */
package com.taltabex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows are reordered by dragging: a long press picks a row up, and each time the
 * finger passes over another row the two are swapped by the SwapElementsListener and the list is
 * redrawn in its new order. Lifting the finger drops the row.
 */
public class DynamicListView extends ListView {

    public interface SwapElementsListener {
        /**
         * childIndex1 is the dragged row's current adapter position and childIndex2 is the row
         * under the finger. The listener is expected to swap them in the backing data.
         */
        void onSwapElements(int childIndex1, int childIndex2);
    }

    private SwapElementsListener swapListener;
    /**
     * Holds INVALID_POSITION whenever no row is being dragged.
     */
    private int draggedPosition = INVALID_POSITION;

    public DynamicListView(Context context) {
        super(context);
        Init();
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    private void Init() {
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                draggedPosition = position;
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    public void setSwapListener(SwapElementsListener listener) {
        swapListener = listener;
    }

    public boolean IsDragging() {
        return draggedPosition != INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When no row is being dragged, ordinary scrolling and clicks work as usual.
        if (draggedPosition == INVALID_POSITION)
            return super.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // For example, dragging row 2 down over row 3 swaps (2, 3) and then tracks row 3,
                // so passing over row 4 swaps (3, 4). Over gaps or outside the rows the position
                // is INVALID_POSITION and nothing changes.
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION && target != draggedPosition) {
                    if (swapListener != null)
                        swapListener.onSwapElements(draggedPosition, target);
                    // Only a BaseAdapter can be told to redraw here. With any other adapter, the
                    // swap still happens but no refresh is requested from this view.
                    if (getAdapter() instanceof BaseAdapter)
                        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                    draggedPosition = target;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedPosition = INVALID_POSITION;
                // The up or cancel event is also passed to the ListView so it can finish its own
                // touch state.
                super.onTouchEvent(event);
                return true;
        }
        // Any other action during a drag is consumed, so the list does not scroll underneath the
        // dragged row.
        return true;
    }
}
