// Stand-in for androidx.core OneShotPreDrawListener (short name e0.s_2): runs the action once,
// just before the view's next draw, then removes itself.
package e0;

import android.view.View;
import android.view.ViewTreeObserver;

public final class s_2 implements ViewTreeObserver.OnPreDrawListener {
    private final View mView;
    private final Runnable mRunnable;

    private s_2(View view, Runnable runnable) {
        mView = view;
        mRunnable = runnable;
    }

    /** add(View, Runnable) */
    public static s_2 a(View view, Runnable runnable) {
        s_2 listener = new s_2(view, runnable);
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
