// Stand-in for pulsator4droid PulsatorLayout: a RelativeLayout whose pulse animation is only a
// started/stopped state.
package pl.bclogic.pulsator4droid.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PulsatorLayout extends RelativeLayout {
    private boolean mStarted;

    public PulsatorLayout(Context context) {
        super(context);
    }

    /**
     * Pulse attributes such as count, duration and color are ignored here, unlike the library.
     */
    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PulsatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public synchronized void start() {
        mStarted = true;
    }

    public synchronized void stop() {
        mStarted = false;
    }

    public synchronized boolean isStarted() {
        return mStarted;
    }
}
