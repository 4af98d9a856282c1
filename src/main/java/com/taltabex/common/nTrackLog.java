/*
 * Sends debug and info messages to the native logger at levels 0 and 1, unless DiapasonApp flagged
 * a library loading error. Once Crashlytics is loaded, each message is also added to its log with
 * a "[d]" or "[i]" prefix.
 */
package com.taltabex.common;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltabex.diapason.DiapasonApp;

public class nTrackLog {


    final boolean toNative = true;
    public static native void LogNative(int level, String tag, String message);

    public static void d(String tag, String message)
    {
        if (!DiapasonApp.libraryLoadingError)
            LogNative(0,tag,message);
        if (DiapasonApp.crashlyticsLoaded)
         FirebaseCrashlytics.getInstance().log("[d] " + tag +": "+ message);
    }
    public static void i(String tag, String message)
    {
        if (!DiapasonApp.libraryLoadingError)
        LogNative(1,tag,message);
            if (DiapasonApp.crashlyticsLoaded)
                FirebaseCrashlytics.getInstance().log("[i] " + tag +": "+ message);
    }
}
