// Stand-in for the Facebook SDK's AccessTokenTracker: the current token never changes here (it
// is always null), so onCurrentAccessTokenChanged is never called.
package com.facebook;

public abstract class AccessTokenTracker {
    private boolean mTracking = true;

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        mTracking = false;
    }
}
