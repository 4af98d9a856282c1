package com.taltabex.common.billing;

import android.app.Activity;

/** The Amazon Appstore (stand-in, see IabHelper); no Amazon user is signed in. */
public class IabHelperAmazon extends IabHelper
{
	public IabHelperAmazon(Activity activity, String publicKey) { super(activity, publicKey); }

	@Override
	public boolean IsAmazon() { return true; }
}
