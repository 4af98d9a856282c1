package com.taltabex.common;

import android.os.SystemClock;

/** When the app process started, in SystemClock.uptimeMillis() time. */
public class AppStartTime
{
	// Until SetStartTime, the moment this class was first used.
	private static long startTime = SystemClock.uptimeMillis();

	public static long Get() { return startTime; }

	public static void SetStartTime(long uptimeMillis) { startTime = uptimeMillis; }
}
