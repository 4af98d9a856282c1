package com.taltabex.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;

/**
 * Display metrics of the last context given to SetAllMetrics (the system's until then). Sizes are
 * in pixels; "dip" is the density factor (1.0 at 160 dpi).
 */
public class RenderingUtils
{
	private static DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

	public static void SetAllMetrics(Context context)
	{
		metrics = context.getResources().getDisplayMetrics();
	}

	public static float GetDip() { return metrics.density; }
	public static float GetActualDip() { return metrics.density; }

	public static int DipToPix(int dp) { return Math.round(dp * metrics.density); }

	public static int GetScreenWidth() { return metrics.widthPixels; }
	public static int GetScreenHeight() { return metrics.heightPixels; }

	/** dp converted to pixels, but never wider than the screen. */
	public static int GetDialogWidth(int dp) { return Math.min(DipToPix(dp), GetScreenWidth()); }

	/** The density in dots per inch, e.g. 160, 320, 480. */
	public static int GetDpiCategory() { return metrics.densityDpi; }

	public static int GetPixelFormat() { return PixelFormat.RGBA_8888; }

	public static boolean IsPortrait(Context context)
	{
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/** A tablet-sized screen: its short side is at least 600 dp. */
	public static boolean IsScreenLarge()
	{
		return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density >= 600;
	}
}
