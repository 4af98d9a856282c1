package com.taltabex.common;

import android.util.Log;

public class Debug
{
	/** A failed assertion is logged with the stack that led to it; the program goes on. */
	public static void Assert(boolean condition)
	{
		if (!condition)
			Log.e("nTrack", "Assertion failed", new Throwable());
	}
}
