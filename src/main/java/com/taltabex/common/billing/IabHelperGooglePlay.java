package com.taltabex.common.billing;

import android.app.Activity;

/** The Google Play store (stand-in, see IabHelper). */
public class IabHelperGooglePlay extends IabHelper
{
	public IabHelperGooglePlay(Activity activity, String publicKey) { super(activity, publicKey); }

	@Override
	public boolean IsAmazon() { return false; }
}
