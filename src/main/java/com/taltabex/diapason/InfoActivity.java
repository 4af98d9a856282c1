/*
 * Info screen that shows a static layout and opens web or app links in other apps through view
 * intents.
 */
package com.taltabex.diapason;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taltabex.studio.R;

public class InfoActivity extends Activity
{
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
	}

	public void BrowseURL(String url)
	{
		// prepend a scheme if the URL has none
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;

		// Open the URL inside an Intent
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void openFacebook()
	{
		// getPackageInfo throws when that app is not installed, so the catch opens the web page
		// instead; a failing startActivity lands there too.
		try {
			getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000")));
		} catch (Exception e) {
			BrowseURL("https://www.facebook.com/examplepage");
		}
	}
}
