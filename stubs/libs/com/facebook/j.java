// Stand-in for the Facebook SDK's app-events activation under its short name j:
// a(context) = activateApp, which only sets the SDK up here (no events are sent).
package com.facebook;

import android.content.Context;

public final class j {
    public static void a(Context context) {
        FacebookSdk.D(context);
    }
}
