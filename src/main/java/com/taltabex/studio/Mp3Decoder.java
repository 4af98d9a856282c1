/*
 * Converts an MP3 file to wave through native calls on a worker thread, while a handler on the
 * main looper does all dialog and listener work. DecodeAsync builds the decoder, sets the file
 * name and starts a thread that runs run(). run() creates a native context, shows a progress
 * dialog, polls progress from a Timer while the blocking native decode runs, then posts dismiss,
 * result and context destruction in that order. Because the handler queue is first-in first-out,
 * the listener is called and the context is destroyed only after every queued progress update has
 * run. If the owning activity is destroyed, the dismissed flag stops later messages from touching
 * the dialog.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taltabex.common.nTrackBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Mp3Decoder implements Runnable, nTrackBaseActivity.ActivityDestroyListener
{
	/**
	 * Both callbacks are called from DecoderHandler, so they run on the main thread.
	 */
	public static abstract class OnDecodeFinishedListener
	{
		public abstract void OnDecodeCompleted(String converted_filename);
		public abstract void OnDecodeFailed();
	}

	/**
	 * Message codes for DecoderHandler, carried in Message.what.
	 */
	private final static int DECODE_FAILED = 0;
	private final static int DECODE_COMPLETED = 1;
	private final static int SHOW_PDIALOG = 2;
	private final static int DISMISS_PDIALOG = 3;
	private final static int UPDATE_PROGRESS = 4;
	private final static int DESTROY_NATIVE_CTX = 5;

	private OnDecodeFinishedListener listener;
	private ProgressDialog pdial = null;
	private DecoderHandler decoderHandler= null;
	private String filename = null;
	private String decodedFilename =null;
	/**
	 * Set once the owning activity is destroyed; the DISMISS_PDIALOG and UPDATE_PROGRESS cases
	 * check it and then leave the dialog alone.
	 */
	private boolean dismissed = false;
	/**
	 * Handle to the native decode state, where 0 means none. It is created on the worker thread
	 * and replaced on the main thread by the DESTROY_NATIVE_CTX case.
	 */
	private long nativeCtx =0l;
	Context dialogActivity;

	private class DecoderHandler extends Handler
	{
		public DecoderHandler(Looper l)
		{
			super(l);
		}

		/**
		 * Runs on the main looper, whichever thread posted the message.
		 */
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case DECODE_COMPLETED:
					CallCompletedListener(decodedFilename);
					break;
				case DECODE_FAILED:
					CallFailListener();
					break;
				case SHOW_PDIALOG:
					Activity activity = null;

					// Only an Activity exposes isFinishing, so with any other context the dialog
					// is never shown.
					if (dialogActivity != null && dialogActivity instanceof Activity)
						activity = (Activity) dialogActivity;

					if (activity != null && activity.isFinishing() == false)
						pdial.show();
					break;
				case DISMISS_PDIALOG:
					if(dismissed==false)
					{
						// Looks for the owning activity first as the owner and then as the
						// dialog's context. The dialog is skipped only when an Activity is found
						// and is destroyed.
						activity = pdial.getOwnerActivity();
						if(activity==null)
							if((pdial.getContext() instanceof Activity))
								activity=(Activity)pdial.getContext();
						if(activity==null || (activity.isDestroyed()==false))
							pdial.dismiss();
					}
					break;
				case UPDATE_PROGRESS:
					if(dismissed==false && pdial.isShowing() && nativeCtx!=0)
						pdial.setProgress((int)(GetProgress(nativeCtx)*100));
					break;
				case DESTROY_NATIVE_CTX:
					nativeCtx=DestroyNativeContext(nativeCtx);
					break;
			}
		}
	}


	private void CallFailListener()
	{
		if(listener!=null)
			listener.OnDecodeFailed();
	}

	private void CallCompletedListener(String converted_filename)
	{
		if(listener!=null)
			listener.OnDecodeCompleted(converted_filename);
	}

	/**
	 * ctx is cast to nTrackBaseActivity and must be one. The decoder registers for its destroy
	 * event, and dismissing the dialog unregisters it.
	 */
	Mp3Decoder(Context ctx,OnDecodeFinishedListener listener)
	{
		super();
		// Inside the anonymous listener, this refers to the listener, so the decoder is captured
		// here.
		final Mp3Decoder pthis=this;
		this.listener=listener;
		this.dialogActivity = ctx;

		pdial = new ProgressDialog(ctx);
		pdial.setMessage("Converting to wave");
		pdial.setProgressStyle(pdial.STYLE_HORIZONTAL);
		pdial.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				((nTrackBaseActivity)ctx).RemoveActivityDestroyListener(pthis);
			}
		});

		decoderHandler=new DecoderHandler(Looper.getMainLooper());
		((nTrackBaseActivity)ctx).AddActivityDestroyListener(this);
	}

	@Override
	public void OnActivityDestroyed(Activity activity)
	{
		// Set before dismissing so that messages still in the queue skip the dialog.
		dismissed =true;
		if(pdial!=null)
			pdial.dismiss();
	}

	public void SetFilenameToConvert(String filename)
	{
		this.filename=filename;
	}

	public void run()
	{
		// With no file name the failure is reported at once, with no native context and no dialog.
		if(filename==null)
		{
			decoderHandler.sendEmptyMessage(DECODE_FAILED);
		}
		else
		{
			nativeCtx=CreateNativeContext();
			decoderHandler.sendEmptyMessage(SHOW_PDIALOG);
			final Timer timer=new Timer();
			// The first poll runs after 100 ms and the rest every 250 ms while NativeMp3Decode
			// blocks this thread.
			timer.scheduleAtFixedRate(new TimerTask() { @Override public void run() { decoderHandler.sendEmptyMessage(UPDATE_PROGRESS); } },100,250);
			decodedFilename =NativeMp3Decode(filename,nativeCtx);
			// cancel stops new posts only; updates already queued still run before the messages
			// below.
			timer.cancel();
			decoderHandler.sendEmptyMessage(DISMISS_PDIALOG);
			// The native call returns the literal "decode_failure" on error; any other string is
			// passed to the listener as the converted file name.
			decoderHandler.sendEmptyMessage(decodedFilename.equals("decode_failure") ? DECODE_FAILED : DECODE_COMPLETED);
			// Posted last so that every earlier message that reads nativeCtx runs first.
			decoderHandler.sendEmptyMessage(DESTROY_NATIVE_CTX);
		}
	}

	/**
	 * Returns at once; the outcome arrives later through the listener on the main thread.
	 */
	static public void DecodeAsync(String filename, OnDecodeFinishedListener listener, Context ctx)
	{
		Mp3Decoder decoder=new Mp3Decoder(ctx,listener);
		decoder.SetFilenameToConvert(filename);
		new Thread(decoder).start();
	}

	private native String NativeMp3Decode(String filename,long nativeCtx);
	private native long CreateNativeContext();
	private native long DestroyNativeContext(long nativeCtx);
	private native float GetProgress(long nativeCtx);
}
