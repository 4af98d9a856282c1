// Stand-in for Firebase Analytics: events are accepted and written to the log, nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;
    private boolean mEnabled = true;

    public static final class Event {
        public static final String APP_OPEN = "app_open";
    }

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    /**
     * Kept only in memory here, while the real setting persists across app restarts.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setSessionTimeoutDuration(long milliseconds) {
    }

    public void logEvent(String name, Bundle params) {
        if (mEnabled)
            Log.d("FirebaseAnalytics", name + " " + params);
    }
}
