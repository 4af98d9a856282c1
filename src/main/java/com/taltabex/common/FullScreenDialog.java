package com.taltabex.common;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * A Dialog that keeps the app's immersive full screen: the window is shown unfocusable, so the
 * system bars do not come back, and gets the immersive flags before it takes focus.
 */
public class FullScreenDialog extends Dialog
{
	public FullScreenDialog(Context context) { super(context); }

	public FullScreenDialog(Context context, int themeResId) { super(context, themeResId); }

	@Override
	public void show()
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		WindowHelper.ActivateImmersiveMode(getWindow());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
}
