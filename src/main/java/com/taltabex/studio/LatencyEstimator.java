/*
 * Runs a guided latency measurement. The start dialog picks how many measurements to take. Go
 * copies a reference sweep from assets into the cache, closes the current song and starts a native
 * task. Results passed to ShowResultDialog are collected until the requested count is reached,
 * then averaged and stored through LatencyCompensation, and the native task is shut down.
 * OnShutdownComplete then shows a result dialog that offers a repeat when the run was
 * unacceptable. The nativeEstimator handle is shared state: nonzero means a task is running, and
 * dismissing the progress dialog while it is nonzero cancels that task.
 */
package com.taltabex.studio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.Dbg;
import com.taltabex.common.LatencyCompensation;
import com.taltabex.common.PrefManager;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nString;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.diapason.DiapasonApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LatencyEstimator
{
	/**
	 * Handle returned by StartNativeTask, where 0 means no task is running. It is zeroed before
	 * the progress dialog is dismissed on completion or in Dismiss, so the dismiss listener does
	 * not take that as a user cancel.
	 */
	private long nativeEstimator = 0;
	private Dialog startDialog = null;
	private AlertDialog manualSettingDialog = null;
	private AlertDialog resultDialog = null;
	private ProgressDialog progressDialog = null;
	
	Context callingContext;
	/**
	 * currentMeasurement counts the results stored so far and is the index of the next free slot
	 * in measurements. measurementsToMake is read from the seek bar when Go is pressed.
	 */
	int currentMeasurement = 0, measurementsToMake = 1;
	final int MaxMeasurements = 31;
	/**
	 * The seek bar maximum is set to MaxMeasurements-1, so a run asks for at most 30 measurements
	 * and always fits in this array.
	 */
	int measurements[] = new int[MaxMeasurements];
	
	/**
	 * Filled by AverageMeasurements in the same units as the native results. The error fields are
	 * absolute deviations from the integer average.
	 */
	public class Measurement
	{
		public int worstError;
		public int averageError;
		public int average;
	}
	
	/**
	 * Static, so the attempt count sent with analytics is shared by all instances. It grows each
	 * time the user chooses to repeat.
	 */
	static int numAttempts;
	
	Measurement measurementResult = new Measurement();
	
	/**
	 * Starts true and is cleared only when a LOUSY or GOOD run completes, so every other outcome
	 * makes OnShutdownComplete offer a repeat.
	 */
	boolean unacceptableResult = true;
	String msgResult = null;
	String reference; 
	
	/**
	 * Quality codes passed to ShowResultDialog as trustworthy. CANCELLED through BAD end the run
	 * at once. LOUSY, GOOD and NOISY keep measuring until the requested count is reached.
	 */
	public static final int LATENCY_MEASUREMENT_CANCELLED = -2;
	public static final int LATENCY_MEASUREMENT_ERROR = -1;
	public static final int LATENCY_MEASUREMENT_INVALID = 0; 
	public static final int LATENCY_MEASUREMENT_BAD = 1; 
	public static final int LATENCY_MEASUREMENT_LOUSY = 2; 
	public static final int LATENCY_MEASUREMENT_GOOD = 3; 
	public static final int LATENCY_MEASUREMENT_NOISY = 4; 	
	
	/**
	 * Private, so instances come only from Show, which also builds the start dialog.
	 */
	private LatencyEstimator()
	{

	}
	
	/**
	 * Uses the 48 kHz sweep when the device reports 48000 Hz and the generic one otherwise, copies
	 * it from assets to the app cache path and returns the absolute path of the copy. On any
	 * exception it only logs, and the path is still returned.
	 */
	public static String CopyReferenceSoundToCache(Context context) 
	{
		String candidateWave48K="microsweep_48k.wav";
		String candidateWave = "microsweep.wav";
		String finalFile = null;
		
		if (AudioDevice.GetSampleRate(true) == 48000)
			finalFile = candidateWave48K;
		else finalFile = candidateWave;
		    			
		AssetManager assetManager = context.getAssets();
 
		String cachePath = ((DiapasonApp)context.getApplicationContext()).GetCachePath();
	    File cached = new File(cachePath, finalFile);
	    
		try (InputStream is = assetManager.open(finalFile);
	         FileOutputStream os = new FileOutputStream(cached)) {
	        copyFile(is, os);
	        is.close();
            os.flush();
	        os.close();
	    } catch (Exception e) {
	    	Dbg.msg("Exception trying to copy reference file for latency estimation.");
	    	Log.e("errore", e.getMessage());
	    }        
		
		return cached.getAbsolutePath();
	}

	/**
	 * Builds the start dialog and keeps the context for analytics and activity callbacks. With
	 * onstart false, the current value (negated from LatencyCompensation.Get, and marked when
	 * dirty) is shown and the extra button opens manual entry. With onstart true, the extra button
	 * declines estimation.
	 */
	private void CreateMainDialog(final Context ctx, boolean onstart)
	{
		AnalyticsTracker.SendScreenView("LatencyEstimator");
		
		callingContext = ctx;
	
		final Dialog dialog = new Dialog(ctx);
		dialog.setContentView(R.layout.latency_estimator);
		dialog.setTitle(R.string.latency_compensation_title);
		
		dialog.getWindow().setLayout(RenderingUtils.GetDialogWidth(450), LayoutParams.WRAP_CONTENT);
		startDialog = dialog;
		
		if (!onstart)
		{
			String message=null;
			String strLat=Integer.toString(-LatencyCompensation.Get()) + " " + nString.get(321);
			message = "Current: " + strLat;
			
			if (LatencyCompensation.IsDirty())
				message += " (NOT up-to-date)";
			
			TextView t = (TextView)dialog.findViewById(R.id.current_latency);
			t.setText(message);
		}
				
		Button go = (Button)dialog.findViewById(R.id.latency_go);
		go.setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Settings are saved, the reference is copied and the counter is reset before
				// ShowProgress, so the first progress text reads 1 of the chosen count. The start
				// dialog is dismissed but kept, so a repeat can show it again.
				CheckBox shareResult = (CheckBox)dialog.findViewById(R.id.share_result);
				PrefManager.SaveBool("ShareLatencyResult", shareResult.isChecked());
				reference = CopyReferenceSoundToCache(startDialog.getContext());
				Transport.SetCountin(false);
				currentMeasurement = 0;
				SeekBar mBar = (SeekBar)startDialog.findViewById(R.id.measurements_seekbar);
				// A value of 0 still yields one measurement, because ShowResultDialog compares the
				// count only after storing the first result.
				measurementsToMake = mBar.getProgress();
				ShowProgress();
				StartMeasurement();				
				startDialog.dismiss();				
			}
		});
					
		Button button = (Button)dialog.findViewById(R.id.latency_extrabutton);
		if (!onstart)
		{
			button.setText(R.string.set_manually);
			button.setOnClickListener(new android.view.View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					manualSettingDialog = ShowManualLatencySettingDialog(ctx);
					startDialog.dismiss();				
				}
			});
		} else 
		{
			button.setText(R.string.not_now);
			button.setOnClickListener(new android.view.View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					((nTrackBaseActivity)callingContext).OnLatencyEstimationRefused();
					startDialog.dismiss();				
				}
			});
		}
					
		((SeekBar)startDialog.findViewById(R.id.measurements_seekbar)).setMax(MaxMeasurements-1);
		((SeekBar)startDialog.findViewById(R.id.measurements_seekbar)).setProgress(3);
		// The measurement-count controls start hidden below and appear only after the message text
		// is tapped.
		startDialog.findViewById(R.id.latency_message).setOnClickListener(new android.view.View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				startDialog.findViewById(R.id.measurements_layout).setVisibility(View.VISIBLE);						
			}
		});
		
		startDialog.findViewById(R.id.measurements_layout).setVisibility(View.GONE);
		((SeekBar)startDialog.findViewById(R.id.measurements_seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{			
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}			
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				UpdateMeasurementsLabel();
			}
		});
		
		// Defaults to sharing when the preference was never saved; SendStats reads the same key.
		boolean shareResultLoad = PrefManager.LoadBool("ShareLatencyResult", true);
		((CheckBox)dialog.findViewById(R.id.share_result)).setChecked(shareResultLoad);		
		SetLocalizedStrings(dialog, onstart);		
		UpdateMeasurementsLabel();
		dialog.show();		
	}
	
	/**
	 * Creates an estimator, builds and shows its start dialog, and returns it so the caller can
	 * later call Dismiss.
	 */
	public static LatencyEstimator Show(final Context ctx, boolean onstart)
	{
		LatencyEstimator e = new LatencyEstimator();
		e.CreateMainDialog(ctx, onstart);
		e.startDialog.show();		
		return e;
	}
	
	/**
	 * The user types the displayed sample count and it is stored negated, matching the -Get()
	 * shown in the start and result dialogs; entering 250 stores -250. Empty, non-numeric or
	 * out-of-range text only shows a toast and leaves the value unchanged.
	 */
	static AlertDialog ShowManualLatencySettingDialog(final Context ctx)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
	    builder.setTitle("Latency Compensation");
	    builder.setMessage("Insert a value in samples");
	    final EditText input = new EditText(ctx);
	    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
	    input.setText("0");
	    builder.setView(input);
	    builder.setPositiveButton("Set", new android.content.DialogInterface.OnClickListener() 
	    {	    	
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				try
				{
					int newval = Integer.parseInt(input.getText().toString());
					LatencyCompensation.Set(newval*-1);
					QuickAlert.Toast("New latency compensation value: " + newval + " samples");
				} 
				catch (NumberFormatException e)
				{
					QuickAlert.Toast("Invalid number");
				}
			}
		});
	    builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() 
	    {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{				
			}
	    });
	    AlertDialog d = builder.show();
		
		return d;
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read so
	 * the last partial chunk is not padded. Neither stream is closed here.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException 
	{
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	  }    

	/**
	 * Averages the first currentMeasurement results with integer division, then finds the mean and
	 * the largest absolute deviation from that average. For 100, 104 and 105: the sum is 309, the
	 * average 103, the deviations 3, 1 and 2, so averageError is 2 and worstError is 3.
	 */
	void AverageMeasurements()
	{
		int avg=0;
		
		for (int i=0; i<currentMeasurement; i++)
		{
			avg += measurements[i];
		}
		
		avg = avg / currentMeasurement;
		measurementResult.average = avg;
		
		int avgErr=0;
		measurementResult.worstError = 0;
		for (int i=0; i<currentMeasurement; i++)
		{
			int err = Math.abs(measurements[i]-avg);
			avgErr += err;
			measurementResult.worstError = Math.max(measurementResult.worstError, err);
		}
		avgErr = avgErr / currentMeasurement;
		
		measurementResult.averageError = avgErr; 
	}
	
	/**
	 * Each call takes the handle returned by StartNativeTask.
	 */
	public native void CancelNativeTask(long nativeInstance);
	public native long StartNativeTask(String reference);
	public native void RepeatMeasurement(long nativeInstance);
	public native void Shutdown(long nativeInstance);
	
	/**
	 * Cancels a running native task, then closes every dialog this estimator opened. The handle is
	 * zeroed before DismissProgress, so the progress dialog's listener does not cancel again or
	 * show its toast.
	 */
	public void Dismiss()
	{
		if (nativeEstimator!=0)
			CancelNativeTask(nativeEstimator);
		nativeEstimator = 0;
		
		if (startDialog != null)
			startDialog.dismiss();
		if (manualSettingDialog!=null)
			manualSettingDialog.dismiss();
			
		if (resultDialog!= null)
			resultDialog.dismiss();		
		DismissProgress();
	}
	
	/**
	 * Clearing the field lets Dismiss and OnShutdownComplete both call this without dismissing the
	 * dialog twice.
	 */
	void DismissProgress()
	{
		if (progressDialog==null)
			return;
		
		progressDialog.dismiss();
		progressDialog = null;
	}
	
	/**
	 * Builds the summary from the stored compensation (negated for display) and the two error
	 * figures, each with its unit string and its value in milliseconds from GetTimeInMs.
	 */
	String GetResultMessage()
	{
		int latency = LatencyCompensation.Get()*-1;		
		String msg =
			nString.get(57751) + ":" + " " + Integer.toString(latency) + " " + nString.get(321).toLowerCase() + " (" + GetTimeInMs(latency) + " ms) \n\n" +			
			nString.get(65351) + ": " + Integer.toString(measurementResult.averageError) + " " + nString.get(321).toLowerCase() + " (" + GetTimeInMs(measurementResult.averageError) + " ms)\n" +											 
			nString.get(65352) + ": " + Integer.toString(measurementResult.worstError) + " " + nString.get(321).toLowerCase() +  " (" + GetTimeInMs(measurementResult.worstError) + " ms)"		
			;		
		
		return msg;				
	}
	
	/**
	 * Converts a sample count to milliseconds at the current rate. Below 1 ms one decimal is kept;
	 * otherwise the value is truncated. At 48000 Hz, 24 gives 0.5 and 500 gives 10.41, shown as
	 * 10.
	 */
	String GetTimeInMs(int latency)
	{
		float ms = ((float)latency*1000.0f) / (float)AudioDevice.GetSampleRate(true);		

		if (ms<1.0f)
			return String.format("%.1f", ms);
		else return Integer.toString((int)ms);
	}
	
	/**
	 * Clears the handle first so closing the progress dialog is not taken as a cancel, then shows
	 * msgResult. When unacceptableResult is set, a repeat button reopens the kept start dialog and
	 * the other button declines; otherwise only an Ok button closes it.
	 */
	void OnShutdownComplete()
	{
		nativeEstimator = 0;
		DismissProgress();
		
		final Context ctx = startDialog.getContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(msgResult);
		// Captured as a final value so the negative button reports the action that matches the
		// dialog actually shown.
		final boolean askingrepeat = unacceptableResult;
		String reject=null;
		if (unacceptableResult)
		{
			builder.setPositiveButton(
					nString.get(57755), 
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// The post-increment sends the attempt count from before this repeat.
					SendStats("LatencyEstimatorAction", "RepeatTest", numAttempts++);
					startDialog.show();
					dialog.dismiss();
				}
			});			
			reject = nString.get(57756);
		}
		else reject = "Ok";
		builder.setNegativeButton(reject, 
				new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {									
				SendStats("LatencyEstimatorAction", askingrepeat ? "DontRepeatFail" : "Accepted", numAttempts);
				AnalyticsTracker.SendScreenView("Timeline");
			}
		});		
		
		resultDialog = builder.create();
		resultDialog.show();  
	}

	/**
	 * The analytics event is always sent. The beta stats copy goes out only when the share
	 * preference allows it.
	 */
	void SendStats(String category, String action, int fallback_value)
	{
		String dm = getCondensedDeviceModel();		
		AnalyticsTracker.SendEvent(category, action, dm, fallback_value);
		boolean share = PrefManager.LoadBool("ShareLatencyResult", true);
		
		if (!share)
			return;
		
		BetaUtils.sendStats(callingContext, category, action, fallback_value);
	}

	/**
	 * The extra button label follows onstart, matching the decline or manual-entry action set up
	 * in CreateMainDialog.
	 */
	void SetLocalizedStrings(Dialog dialog, boolean startSong)
	{
		// Localization		
		nString.Text(dialog, R.id.latency_message, 57965);
		nString.Text(dialog, R.id.share_result, 65271);
		nString.Text(dialog, R.id.latency_extrabutton, startSong? 707 : 57969);
		nString.Text(dialog, R.id.latency_go, 303);		
	}

	/**
	 * The dismiss listener is how a user cancel is detected: a dismiss while the handle is nonzero
	 * cancels the native task. Touching outside does not dismiss the dialog.
	 */
	void ShowProgress()
	{
		progressDialog = new ProgressDialog(startDialog.getContext());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		progressDialog.setMessage(getProgressMessage());

		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		progressDialog.show();		
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{		
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				if (nativeEstimator != 0)
				{
					QuickAlert.Toast("Latency calculation canceled");
					LatencyEstimator.this.CancelNativeTask(nativeEstimator);
					nativeEstimator = 0;
				}				
			}
		});
	}

	/**
	 * Stores every result before checking its code, so currentMeasurement counts each pass.
	 * Terminal codes set msgResult and shut the task down, leaving unacceptableResult as it is.
	 * LOUSY, GOOD and NOISY repeat until measurementsToMake results exist, then average them and
	 * store the compensation. With 3 requested, GOOD on passes one and two repeats, and pass three
	 * averages all three results.
	 */
	void ShowResultDialog(int latency, int trustworthy)
	{
		String msg="";
		measurements[currentMeasurement] = latency;
		currentMeasurement++;
		
		Log.d("LATENCY", "Measured: " + Integer.toString(latency) + " Trust: " + Integer.toString(trustworthy));	
		
		switch (trustworthy)
		{
			case LATENCY_MEASUREMENT_CANCELLED:
				SendStats("LatencyEstimatorResult", "LATENCY_MEASUREMENT_CANCELLED", latency);
				msg = "Latency estimation procedure cancelled. Please repeat the test.\n\n";
				msgResult=msg;
				Shutdown(nativeEstimator);
				return;
				
			case LATENCY_MEASUREMENT_ERROR:
				SendStats("LatencyEstimatorResult", "LATENCY_MEASUREMENT_ERROR", latency);
				msg = nString.get(57746) + ". " + nString.get(57747)
				+ "\n" + 
				nString.get(741) + "\n\n";
				msgResult=msg;
				Shutdown(nativeEstimator);
				return;
				
			case LATENCY_MEASUREMENT_INVALID:
				SendStats("LatencyEstimatorResult", "LATENCY_MEASUREMENT_INVALID", latency);
				msg = nString.get(57748) + ". " + nString.get(57747)
				+ "\n" + 
				nString.get(741) + "\n\n";			
				msgResult=msg;
				Shutdown(nativeEstimator);
				return;
				
			case LATENCY_MEASUREMENT_BAD:
				msg = nString.get(57749) + ". " + nString.get(57750) + "\n\n" + nString.get(65272);
				msgResult=msg;				
				SendStats("LatencyEstimatorResult", "LATENCY_MEASUREMENT_BAD", latency);
				
				if (DiapasonApp.IsSongtree())
					msg += " (Pro recorder -> Gear icon)";
				msgResult=msg;
				Shutdown(nativeEstimator);
				return;
				
			case LATENCY_MEASUREMENT_LOUSY:
			case LATENCY_MEASUREMENT_GOOD:
				SendStats("LatencyEstimatorResult", trustworthy == LATENCY_MEASUREMENT_GOOD ? "LATENCY_MEASUREMENT_GOOD" : "LATENCY_MEASUREMENT_LOUSY", latency);
				if (currentMeasurement < measurementsToMake)
				{
					progressDialog.setMessage(getProgressMessage());
					RepeatMeasurement(nativeEstimator);
					// nativeEstimator will be valid then ok to cancel
					return;
				}
				AverageMeasurements();
				LatencyCompensation.Set(measurementResult.average);				
				
				unacceptableResult = false;
				msgResult = GetResultMessage();
				Shutdown(nativeEstimator);
				return;
				
			// Completes like GOOD but leaves unacceptableResult set, so the result dialog still
			// offers a repeat.
			case LATENCY_MEASUREMENT_NOISY:
				SendStats("LatencyEstimatorResult", "LATENCY_MEASUREMENT_NOISY", latency);
				if (currentMeasurement < measurementsToMake)
				{
					progressDialog.setMessage(getProgressMessage());
					RepeatMeasurement(nativeEstimator);
					// nativeEstimator will be valid then ok to cancel
					return;
				}
				AverageMeasurements();
				LatencyCompensation.Set(measurementResult.average);				
				msgResult = GetResultMessage();
				Shutdown(nativeEstimator);
				return;
			
			// Any other code just shuts down, with whatever msgResult already holds.
			default:				
				Shutdown(nativeEstimator);
		}
	}

	void StartMeasurement()
	{
		// Close the current song before starting the native measurement
		((nTrackBaseActivity)callingContext).OnSongBeforeClose();
		nativeEstimator = StartNativeTask(reference);
	}

	/**
	 * Shows the raw seek bar value, so 0 is displayed as 0 even though a run still takes one
	 * measurement.
	 */
	void UpdateMeasurementsLabel()
	{
		SeekBar mBar = (SeekBar)startDialog.findViewById(R.id.measurements_seekbar);
		int rep = mBar.getProgress();
		TextView label = (TextView)startDialog.findViewById(R.id.measurements_label);
		label.setText(nString.get(65350) + ": " + Integer.toString(rep));		
	}

	String getCondensedDeviceModel() {
		return "latency";
	}

	/**
	 * On the second pass of three this reads 2/3.
	 */
	String getProgressMessage() {
		String msg =
			nString.get(756) + ": " + Integer.toString(currentMeasurement + 1) 
			+ "/" + Integer.toString(measurementsToMake) 
			+ "\n" + 
			nString.get(58089);
		return msg;
	}

}
