/*
 * Full-width, untitled dialog that lets the user choose the USB audio driver, logging each choice
 * to analytics. Choosing the custom driver calls the listener and then dismisses. Choosing the
 * Android driver only dismisses. The link text opens the manual section on external sound cards.
 */
package com.taltabex.studio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.taltabex.common.AnalyticsTracker;

public class UsbConnectedDialog extends Dialog {
	/**
	 * Context passed to the constructor, kept for starting the manual's view intent.
	 */
	public Context theActivity;
	Listener listener;

	/**
	 * Receives the driver choice made in this dialog.
	 */
	public interface Listener {

		/**
		 * Called when the custom driver is chosen.
		 */
		public void onUseCustomDriverClicked();
	}

	public UsbConnectedDialog(Context activity, Listener listener) {
		super(activity);
		this.theActivity = activity;

		//Store listener to be called when the custom driver is chosen
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		AnalyticsTracker.SendScreenView("USB driver selection");

		setContentView(R.layout.usbconnecteddialog);

		// The window attributes are copied and then changed, so the dialog spans the screen width
		// while its height follows the content.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(layoutParams);
		// With a transparent window background, only the layout's own content is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0)); //Outside the popup will be transparent
		Button button = findViewById(R.id.btn_usentrack);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.SendEvent("USB", "Use ntrack driver");
				// The listener must be non-null when this button is pressed. It is called before
				// the dialog is dismissed.
				listener.onUseCustomDriverClicked();
				UsbConnectedDialog.this.dismiss();
			}
		});
		button = findViewById(R.id.btn_useandroid);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.SendEvent("USB", "Use Android driver");
				UsbConnectedDialog.this.dismiss();
			}
		});
		((TextView) findViewById(R.id.tvLink)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://docs.example/manual.php#connecting-your-external-sound-card-usb-audio"));
				// Hands the URI to whichever app handles ACTION_VIEW.
				theActivity.startActivity(intent);
			}
		});
	}

}
