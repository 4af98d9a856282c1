package com.taltabex;

import android.app.Activity;

public class nTrackUtility
{
	/** The activity exists and is neither finishing nor destroyed, so it can show UI. */
	public static boolean ActivityIsValid(Activity activity)
	{
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}
}
