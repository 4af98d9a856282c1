/*
 * Runs a callback once, on the first draw pass of a view after registration. It uses an
 * OnDrawListener on API 26 and later and an OnPreDrawListener before that. Each listener removes
 * itself through a post to the main looper instead of inside its own callback.
 */
package com.taltabex.common;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

public class NextDrawListener {
    /**
     * Shared by every registration made on the same instance, so after one callback fires, later
     * registrations on that instance never call theirs.
     */
    boolean invoked = false;
    public interface Callback { void callback(); };
    public void addNextDrawListener(final View theView, final Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            theView.getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    if (invoked) return;
                    invoked = true;
                    callback.callback();

                    final ViewTreeObserver.OnDrawListener callee = this;
                    // Removal is posted because Android throws if an OnDrawListener is removed
                    // during onDraw; isAlive skips removal on an observer that is no longer valid.
                    handler.post(() -> { if (theView.getViewTreeObserver().isAlive()) theView.getViewTreeObserver().removeOnDrawListener(callee); });
                }
            });
        } else {
            theView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (invoked) return true;
                            invoked = true;
                            callback.callback();

                            final ViewTreeObserver.OnPreDrawListener callee = this;
                            handler.post(() -> { if (theView.getViewTreeObserver().isAlive()) theView.getViewTreeObserver().removeOnPreDrawListener(callee); });
                            // Returning true lets the pending draw go ahead.
                            return true;
                        }
                    });
        }
    }
}
