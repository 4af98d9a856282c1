// Stand-in for the Facebook SDK's AppEventsLogger: activateApp only sets the SDK up here (no
// events are sent).
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookSdk;

public final class AppEventsLogger {
    public static void activateApp(Context context) {
        FacebookSdk.sdkInitialize(context);
    }
}
