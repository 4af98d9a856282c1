// Stand-in for Firebase Crashlytics: log lines go to android.util.Log, nothing is reported.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();
    private boolean mCollectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public void log(String message) {
        Log.d("Crashlytics", message);
    }
}
