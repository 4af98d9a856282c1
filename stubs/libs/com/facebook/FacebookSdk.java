// Stand-in for the Facebook SDK's FacebookSdk: only keeps the set-up state, as there is no
// Facebook service here. F(b) = setAutoInitEnabled, d() = fullyInitialize,
// D(context) = sdkInitialize.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static volatile boolean sAutoInitEnabled;
    private static volatile boolean sFullyInitialized;
    private static volatile Context sApplicationContext;

    /** setAutoInitEnabled */
    public static void F(boolean enabled) {
        sAutoInitEnabled = enabled;
    }

    /** fullyInitialize */
    public static void d() {
        sFullyInitialized = true;
    }

    /** sdkInitialize */
    public static void D(Context context) {
        sApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
