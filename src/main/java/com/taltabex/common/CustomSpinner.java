package com.taltabex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that tells when the user opens its list and when the list closes again, so the owner
 * can tell the user's picks from selections made in code.
 */
public class CustomSpinner extends Spinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerOpened();

        void onSpinnerClosed();
    }

    private OnSpinnerEventsListener eventsListener;
    private boolean openInitiated = false;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener listener) {
        eventsListener = listener;
    }

    @Override
    public boolean performClick() {
        openInitiated = true;
        if (eventsListener != null)
            eventsListener.onSpinnerOpened();
        return super.performClick();
    }

    // The list has closed once the spinner's window has the focus back.
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (openInitiated && hasWindowFocus) {
            openInitiated = false;
            if (eventsListener != null)
                eventsListener.onSpinnerClosed();
        }
    }
}
