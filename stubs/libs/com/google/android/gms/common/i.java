// Stand-in for Play services GooglePlayServicesUtil under its short name i:
// a(Context) = isGooglePlayServicesAvailable, a(int) = isUserRecoverableError,
// a(int, Activity, int) = getErrorDialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class i {

    public static int a(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }

    public static boolean a(int errorCode) {
        return GooglePlayServicesUtil.isUserRecoverableError(errorCode);
    }

    public static Dialog a(int errorCode, Activity activity, int requestCode) {
        return GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);
    }
}
