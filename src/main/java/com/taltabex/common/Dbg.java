/*
 * Static logging helpers. d, i, e and msg write only to Logcat. Toast also logs at warning level
 * and, once SetAppContext has run, shows a long toast.
 */
package com.taltabex.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Debug messages: to the log, and for Toast also on screen. */
public class Dbg
{
	private static Context appContext;

	/**
	 * Only the application context is stored, so this static field never keeps an Activity alive.
	 */
	public static void SetAppContext(Context context) { appContext = context.getApplicationContext(); }

	public static void d(String tag, String msg) { Log.d(tag, msg); }
	public static void i(String tag, String msg) { Log.i(tag, msg); }
	public static void e(String tag, String msg) { Log.e(tag, msg); }
	public static void msg(String msg) { Log.d("nTrack", msg); }

	public static void Toast(final String msg)
	{
		Log.w("nTrack", msg);
		if (appContext == null)
			return;
		// Posting to the main looper lets Toast be called from any thread. Before SetAppContext
		// runs, the message is only logged.
		new Handler(Looper.getMainLooper()).post(() -> android.widget.Toast.makeText(appContext, msg, android.widget.Toast.LENGTH_LONG).show());
	}
}
