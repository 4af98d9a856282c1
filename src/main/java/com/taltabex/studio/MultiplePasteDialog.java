/*
 * Shows a dialog that asks for a repeat count from 1 to 1000 and for a checkbox option, then asks
 * native code to paste that many times into the piano roll whose pointer it was given. The
 * constructor builds and shows the dialog right away. CreateAndShow only adds a null-context
 * guard. The positive button leads to onClick, which reads both controls and calls
 * PerformMultiplePaste.
 */
package com.taltabex.studio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nString;

public class MultiplePasteDialog implements DialogInterface.OnClickListener
{
	Spinner spinner;
	private CheckBox check;
	private AlertDialog dialog=null;
	private long nativePianorollPtr;

	public MultiplePasteDialog(Context context, long nativePianorollPtr)
	{
		this.nativePianorollPtr=nativePianorollPtr;

		AlertDialog.Builder builder = new AlertDialog.Builder(context );
		builder.setTitle(nString.get(767));
		builder.setPositiveButton(nString.get(40331),this);

		// Index i holds the text of i+1, so the list runs from "1" to "1000" and the first
		// selection is 1.
		String usign[]=new String[1000];
		for(int i=0;i<usign.length;i++)
			usign[i]=Integer.toString(i+1);

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item,usign);
		spinner=new Spinner(context);
		spinner.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		spinner.setAdapter(adapter);

		check=new CheckBox(context);
		check.setText(nString.get(835));

		LinearLayout content=new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// 10 dp of padding on all four sides, converted to pixels.
		int dipinc= RenderingUtils.DipToPix(10);
		content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		content.setPadding(dipinc,dipinc,dipinc,dipinc);
		content.addView(spinner);
		content.addView(check);
		builder.setView(content);
		dialog=builder.create();
		dialog.show();
	}

	public static void CreateAndShow(Context context, long nativePianoRollPtr)
	{
		// A null context is only logged, and no dialog is created.
		if(context==null)
		{
			Log.e("MultiplePaste","context null");
			return;
		}
		new MultiplePasteDialog(context,nativePianoRollPtr);
	}


	private static native void PerformMultiplePaste(long nativePianorollPtr, int multcnt, boolean spread);

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
			// Falls back to 1 if parsing fails. Every item is a numeric string, so picking "3"
			// normally gives 3.
			int cnt=1;
			try
			{
				cnt= Integer.valueOf((String)spinner.getSelectedItem());
			}
			catch(NumberFormatException ex)
			{
			}
			// The pointer saved at construction is passed on unchanged, together with the checkbox
			// state as the spread flag.
			PerformMultiplePaste(nativePianorollPtr, cnt,check.isChecked());
	}

}
