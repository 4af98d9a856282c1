/*
 * Sends analytics through Firebase from static methods. Setup runs once, creating the tracker,
 * enabling collection with a 300-second session timeout, reading the app's versionCode and logging
 * an app-open event with SDK level, version, brand and model. Every send method does nothing until
 * Setup has run; each logs a Firebase event with spaces in names replaced by underscores and also
 * writes a line to the Crashlytics log.
 */
package com.taltabex.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AnalyticsTracker
{
    /**
     * Stays 0 when the package lookup fails or before Setup runs.
     */
    static int appVersion = 0;
    private static FirebaseAnalytics tracker = null;

    public static void Setup( Context context)
    {
        // Later calls are ignored, so the app-open event is logged once per process.
        if( tracker != null )
            return;

        tracker = FirebaseAnalytics.getInstance(context);
        tracker.setAnalyticsCollectionEnabled( true );
        // 300 * 1000L is 300000 ms, five minutes.
        tracker.setSessionTimeoutDuration(300 * 1000L);

        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Keep the default version
        }

        Bundle params = new Bundle();

        params.putString("AndroidSDK", Long.toString(Build.VERSION.SDK_INT)); // API Level
        params.putString("AppVersion", Long.toString( getVersion())); // App version
        params.putString("DeviceBrand", Build.BRAND); // Device manufacturer
        params.putString("DeviceModel", Build.MODEL); // Device model.

        tracker.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
    }

    public static int getVersion(){ return appVersion; }

    /*
        Send event : add event to analytics
    */
    static public void SendEvent( String category, String action )
    {
        // The label is sent as an empty string.
        SendEvent("", category, action);
    }

    /*
        Send event : add event to analytics
    */
    static public void SendEvent( String label, String category, String action )
    {
        if( tracker == null )
        {
            return;
        }
        // Param creation
        Bundle eventParams = new Bundle();

        eventParams.putString("Label", formatString(label));
        eventParams.putString("Category", formatString(category));
        // The action becomes the event name itself, e.g. "Tuner Start" is logged as "Tuner_Start".
        String act = formatAction(action);

        tracker.logEvent(act, eventParams);

        // Also generate log for crash report
        FirebaseCrashlytics.getInstance().log("Antcs - Event l:" + label + " c:" + category + " a:" + act);
    }
    /*
        Send event : add event to analytics
    */
    static public void SendEvent( String category, String action, String label, long value )
    {
        // Unlike the other overloads, every call is logged under the fixed name "Event", with the
        // action and value carried as parameters.
        if( tracker == null )
        {
            return;
        }
        // Param creation
        Bundle eventParams = new Bundle();

        eventParams.putString("Label", formatString(label));
        eventParams.putString("Category", formatString(category));
        eventParams.putString("Action", formatAction(action));
        // The value is sent as text, e.g. 42 becomes "42".
        eventParams.putString("value", Long.toString(value));

        // Sending of event
        tracker.logEvent("Event", eventParams);
        // Also generate log for crash report
        FirebaseCrashlytics.getInstance().log("Antcs - Event l:" + label + " c:" + category + " a:" + action + " v:" + Long.toString( value ));
    }

    /*
        Send event : add event to analytics
    */
    static public void SendScreenView( String screenName )
    {
        if( tracker == null )
        {
            return;
        }

        // Param creation
        Bundle eventParams = new Bundle();

        // The screen name is sent as given, without replacing spaces.
        eventParams.putString("Name", screenName );
        eventParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "view");

        // Sending of event
        tracker.logEvent("ScreenView", eventParams);
        // Also generate log for crash report
        FirebaseCrashlytics.getInstance().log("Antcs - View: " + screenName);
    }

    static String formatString( String input )
    {
        // Only spaces are replaced; other characters pass through unchanged.
        return input.replace(" ", "_");
    }

    static String formatAction( String input )
    {
        return input.replace(" ", "_");
    }
}
