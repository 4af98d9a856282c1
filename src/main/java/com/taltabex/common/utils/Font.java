/*
 * Loads three bundled font files from the app's assets on first request and caches each Typeface
 * in a static field. Later calls with any Context return the same object without reading the asset
 * again.
 */
package com.taltabex.common.utils;

import android.content.Context;
import android.graphics.Typeface;

public class Font {
	private static Typeface fontAwesome;
	private static Typeface songtreeIcons;
	private static Typeface montserrat;

	/**
	 * The Context is used only on the first call, to reach the assets.
	 */
	public static Typeface Awesome(Context ctx) {
		if (fontAwesome == null) {
			fontAwesome = Typeface.createFromAsset(ctx.getAssets(), "fontawesome4.ttf");
		}
		return fontAwesome;
	}

	public static Typeface Montserrat(Context ctx) {
		if (montserrat == null) {
			montserrat = Typeface.createFromAsset(ctx.getAssets(), "MontserratOld.ttf");
		}
		return montserrat;
	}

	public static Typeface Songtree(Context ctx) {
		if (songtreeIcons == null) {
			songtreeIcons = Typeface.createFromAsset(ctx.getAssets(), "songtree_icons.ttf");
		}
		return songtreeIcons;
	}
}
