// Stand-in for androidx.core OneShotPreDrawListener: runs the action once, just before the
// view's next draw, then removes itself.
package androidx.core.view;

import android.view.View;
import android.view.ViewTreeObserver;

public final class OneShotPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final View mView;
    private final Runnable mRunnable;

    private OneShotPreDrawListener(View view, Runnable runnable) {
        mView = view;
        mRunnable = runnable;
    }

    public static OneShotPreDrawListener add(View view, Runnable runnable) {
        OneShotPreDrawListener listener = new OneShotPreDrawListener(view, runnable);
        view.getViewTreeObserver().addOnPreDrawListener(listener);
        return listener;
    }

    @Override
    public boolean onPreDraw() {
        mView.getViewTreeObserver().removeOnPreDrawListener(this);
        mRunnable.run();
        return true;
    }
}
