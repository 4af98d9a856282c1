// Stand-in for the Facebook SDK's FacebookSdk: only keeps the set-up state, as there is no
// Facebook service here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static volatile boolean sAutoInitEnabled;
    private static volatile boolean sFullyInitialized;
    private static volatile Context sApplicationContext;

    public static void setAutoInitEnabled(boolean enabled) {
        sAutoInitEnabled = enabled;
    }

    public static void fullyInitialize() {
        sFullyInitialized = true;
    }

    public static void sdkInitialize(Context context) {
        sApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
