/*
 * Shows audio-engine and app settings in a dialog fragment and applies them. Spinners and
 * checkboxes are filled from AudioDevice, DiapasonApp native settings and PrefManager, and user
 * edits are written back to those sources. Each listener-driven spinner is built by SetupSpinner
 * from an ordered label-to-value map that is also kept in the spinners field, so selection
 * handlers and DoSetSpinnerSelectionFromValue translate between labels and integers through it.
 * Two view tags drop the selection callbacks Android fires after setAdapter or a programmatic
 * setSelection. onCreate prepares pending settings, onCreateView registers the AudioDevice
 * listener and runs InitViews then RefreshViews(true), and OK applies the pending settings on a
 * worker thread before DoRestartEngine reports the result.
 */
package com.taltabex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taltabex.diapason.DiapasonApp;
import com.taltabex.songtree.SongtreeApi;
import com.taltabex.songtree.SongtreeLoginDialog;
import com.taltabex.studio.BetaUtils;
import com.taltabex.studio.R;
import com.taltabex.studio.StudioActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The dialog is itself the click, spinner-selection, checkbox and AudioDevice listener for most
 * controls; onClick, onItemSelected and onCheckedChanged pick the action by view id.
 */
public class AudioSettingsDialog extends DialogFragment implements View.OnClickListener,
		                                                          AdapterView.OnItemSelectedListener,
                                                                  CheckBox.OnCheckedChangeListener,
                                                                  AudioDevice.AudioDeviceListener
{
	/**
	 * View-tag key that SetupSpinner sets to true just before setAdapter. onItemSelected reads it,
	 * resets it to false and drops that one callback, because setting an adapter makes the spinner
	 * report a selection the user never made. A resource id serves as the key because
	 * View.setTag(int, Object) requires an application resource id.
	 */
	private final static int IGNORE_FAKE_SELECTION = R.id.button_add; // just avoiding some tag collision
    /**
     * View-tag key set by DoSetSpinnerSelectionFromValue when a programmatic setSelection must not
     * be treated as a user choice; onItemSelected reads it, resets it and skips one callback when
     * it was true.
     */
    private final static int IGNORE_NEXT_SELECTION = R.id.button_close; // just avoiding some tag collision

    /**
     * Set by newInstance and read by DoRestartEngine, which attaches its device dump to error
     * alerts; it may be null, in which case the dump is empty.
     */
    private UsbHandler usbHandler = null;
    /**
     * When true, RefreshViews hides the advanced rows: drift, polyphony, composite mode, back
     * button, effect tail, 64-bit mixing, record format, low latency and earpiece. It is set by
     * newInstance and Update.
     */
    boolean simplified = false;

    /**
     * Positions in spinner_temperament compared with selectedTemperamentIndex; they decide when
     * the edit button shows and which entry is reselected after CustomTemperamentDialog completes.
     */
    final int customTemperamentIndex = 17;
    final int customTuningIndex = 18;
    /**
     * Position last chosen in the temperament spinner; it is also the index passed to
     * SetTemperament.
     */
    private int selectedTemperamentIndex = 0;
    Button editCustomTemperamentTuning;
    private View theView = null;
    /**
     * Set by Toggle, which stops the engine before showing the dialog, so that onDismiss restarts
     * it. OK and the restart-engine button clear it because they run their own engine work, and a
     * second restart from onDismiss would follow otherwise.
     */
    boolean restartAudioOnDismiss = false;
    /**
     * Graphics-acceleration state as loaded by RefreshViews before OK; OnOkButtonClicked compares
     * the checkbox with it to decide whether to ask for an app restart.
     */
    boolean useGpu = false;
    /**
     * Raised while RefreshLowLatencyState sets the low-latency checkbox, so onCheckedChanged
     * ignores that change instead of enabling the fast path and refreshing all views again.
     */
    boolean settingButtonCheck = false;

    /**
     * Maps each spinner view id to the label-to-value map its adapter was built from. SetupSpinner
     * fills it; onItemSelected and DoSetSpinnerSelectionFromValue read it, so a spinner must be
     * registered here before either runs for it.
     */
    private Map<Integer, Map<String, Integer>> spinners = new HashMap<>();
    
    /**
     * dismissAllowingStateLoss lets the dialog close even after the activity has saved its state,
     * for example from a completion callback that runs late.
     */
    private void Dismiss()
    {
        dismissAllowingStateLoss();
    }
    
    /**
     * Returns null until onCreateView has inflated theView; callers dereference the result
     * directly, so they must run after inflation.
     */
    private View FindView(int id)
    {
		return (theView != null)
                ? theView.findViewById(id)
                : (null);
    }
    
    /**
     * Recording preset chosen when low latency is switched on: 6 when an AAudio interface is
     * selected on API 29 or later, otherwise 3. Both values come from GetRecordingPresets, where 6
     * exists from API 29 on.
     */
    private int GetFastRecPreset()
    {
        if(IsCurrentDeviceAAudio() && android.os.Build.VERSION.SDK_INT >= 29)
        {
            return 6;
        }
		return 3;
    }

    /**
     * Returns the label text of the current selection, not the integer it maps to.
     */
    private String GetFromSpinnerMenu(Spinner spinner)
    {
	    return spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
    }

    /**
     * LinkedHashMap keeps insertion order, so spinner positions follow preset values 1 to 6.
     * Preset 5 is added on API 25 and later and preset 6 on API 29 and later, so an API 24 device
     * gets four entries.
     */
    public static Map<String, Integer> GetRecordingPresets()
    {
	    Map<String, Integer> map = new LinkedHashMap<>();
	    map.put(nString.get(40445), 1);
	    map.put(nString.get(57727), 2);
	    map.put(nString.get(1786), 3);
	    map.put(nString.get(57729), 4);

	    if (android.os.Build.VERSION.SDK_INT >= 25)
		    map.put(nString.get(57728), 5);
	    if (android.os.Build.VERSION.SDK_INT >= 29)
		    map.put(nString.get(65418), 6);

	    return map;
    }

	/**
	 * Delegates to the host activity, which must be an nTrackBaseActivity or the cast throws.
	 */
	private boolean HasLevelOne(boolean showBox, String title)
	{
		return ((nTrackBaseActivity)getActivity()).HasLevelOne(showBox, title);
	}


	/**
	 * Same delegation as HasLevelOne; the calls in this class pass showBox false for silent
	 * checks, except the 64-bit mixing checkbox handler.
	 */
	private boolean HasLevelTwo(boolean showBox, String title)
	{
		return ((nTrackBaseActivity)getActivity()).HasLevelTwo(showBox, title);
	}

    /**
     * One-time wiring run from onCreateView before RefreshViews: click and check listeners, then
     * the spinners whose options do not depend on the selected device.
     */
    private void InitViews()
    {
    	// Reveals a notice row when the platform has no USB audio support; otherwise the row keeps
    	// its layout visibility.
    	if (!UsbHandler.IsUsbSupported())
    	{ FindView(R.id.text_usb_not_supported).setVisibility(View.VISIBLE); }
	    
		FindView(R.id.btn_close).setOnClickListener(this);
		FindView(R.id.btn_ok).setOnClickListener(this);
		((CheckBox) FindView(R.id.checkbox_earpiece_out)).setOnCheckedChangeListener(this);
		((CheckBox) FindView(R.id.checkbox_64bit_mixing)).setOnCheckedChangeListener(this);
		FindView(R.id.button_latencycompensation).setOnClickListener(this);
		((CheckBox) FindView(R.id.checkbox_lowlatency)).setOnCheckedChangeListener(this);
        ((CheckBox) FindView(R.id.checkbox_performance_mode)).setOnCheckedChangeListener(this);
	    
        SetupSpinners();
        
        TextView v = (TextView) FindView(R.id.app_version);
        // Version text joins a fixed number, the CPU architecture parameter and a "-pro" suffix
        // for the pro build.
        v.setText(Integer.toString(900706448) + "-"
                + Configuration.GetAppParameter("CPUARCHITECTURE")
                + (DiapasonApp.IsStudioProStatic() ? "-pro" : ""));
    }
    
    private void OnCancelClicked()
    {
        Dismiss();
    }

    /**
     * Result code of the last ApplyAudioSettingsChanges call. The worker writes it and the
     * completion lambda reads it, because the completion receives only the boolean that the worker
     * returns. Being static, it is shared by all instances.
     */
    static int lastRet;

    /**
     * Copies checkbox and text values into AudioDevice, native settings and preferences, then
     * applies the pending audio settings through PerformActionOnThread; DoRestartEngine then saves
     * and dismisses on success or shows the error. okClicked keeps later refreshes from reloading
     * the graphics checkbox.
     */
    private void OnOkButtonClicked()
    {
	    restartAudioOnDismiss = false;
	    okClicked = true;

        // Store value of the effect tail length; a field with no number in it (".", "-") counts as empty.
        try {
            // Empty text maps to 0.0 without parsing; "1.5" is stored as 1.5.
            AudioDevice.SetEffectTailLength((((EditText) FindView(R.id.text_effect_tail)).getText().length() == 0) ? 0.0
                    : Double.parseDouble(((EditText) FindView(R.id.text_effect_tail)).getText().toString()));
        } catch (NumberFormatException e) {
            AudioDevice.SetEffectTailLength(0.0);
        }

	    // Without level two, 64-bit mixing is forced off whatever the checkbox shows, and a USB
	    // selection only draws a warning toast; the USB device stays selected.
	    if (!HasLevelTwo(false, null))
	    {
		    AudioDevice.Set64bitMixing(false);
		    if (AudioDevice.IsUsbDeviceSelectedForActivation())
		    {
			    Toast.makeText(getActivity(), "USB requires PRO subscription. Record time will be limited", Toast.LENGTH_SHORT).show();
		    }
	    }
        AudioDevice.SetWantSetAffinity(((CheckBox) FindView(R.id.checkbox_affinity)).isChecked());
        AudioDevice.SetWantMaximizeCpu(((CheckBox) FindView(R.id.checkbox_hogcpu)).isChecked());
		DiapasonApp.SetNativeSetting("doubletap_zoomall", ((CheckBox)FindView(R.id.checkbox_doubletap_zoom)).isChecked() ? "yes": "no");
		DiapasonApp.SetNativeSetting("softclipping", ((CheckBox) FindView(R.id.checkbox_softclipping)).isChecked() ? "yes": "no");
	    CheckBox graphicsAcceleration = (CheckBox)FindView(R.id.checkbox_graphicsaccel);
		PrefManager.SaveBool("UseGraphicsAcceleration", graphicsAcceleration.isChecked());

        if(graphicsAcceleration.isChecked()) // clear the degrade flag when acceleration is enabled
        {
            DiapasonApp.SetWantDegradeVulkan(false);
        }
	    // A changed acceleration choice takes effect after an app restart, so the user is told;
	    // useGpu holds the state shown when the dialog loaded, after any degrade override.
	    if (graphicsAcceleration.isChecked() != useGpu)
	    { QuickAlert.Simple(getResources().getString(R.string.restartapp)); }
	    // The native key holds the inverse: a checked inertia box stores "0", and RefreshViews
	    // treats "1" as unchecked.
	    DiapasonApp.SetNativeSetting("TIMELINE_INERTIA_NO", (((CheckBox)FindView(R.id.checkbox_inertia)).isChecked() ? "0" : "1"));
		PrefManager.SaveBool("BACKGROUND_AUDIO", ((CheckBox)FindView(R.id.checkbox_backgroundaudio)).isChecked());
        AudioDevice.SetWantTuneBuffers(((CheckBox)FindView(R.id.checkbox_allowsetbuf)).isChecked());

	    // The third argument is the progress text; the second runs afterwards and passes lastRet,
	    // not its own boolean argument, to DoRestartEngine so the exact error code is shown.
	    PerformActionOnThread.Perform(
			    () ->
			    {
				    lastRet = AudioDevice.ApplyAudioSettingsChanges();
				    return lastRet == 0;
			    },
			    (ret) -> DoRestartEngine(lastRet),
			    nString.get(65518)
	    );
    }

    /**
     * Updates the low-latency checkbox and the performance text. report true reads the running
     * engine, false the settings pending activation. The box is checked when the fast path is
     * available and enabled, or when sample rate and buffer size both equal the optimal ones; for
     * example optimal 48000 Hz and 192 frames with current 48000 and 192 checks it even without
     * the fast path.
     */
    private void RefreshLowLatencyState(boolean report, boolean isUsb)
    {
	    String performStatus;
	    // USB hides the row here, and RefreshViews also hides it for USB.
	    if (isUsb)
	    {
	    	// hide it if USB is selected
	    	((View)FindView(R.id.line_lowlatency)).setVisibility(View.GONE);
	    }
	    else
	    {
		    boolean lowLatencyActive = AudioDevice.IsFastPathAvailable() && AudioDevice.IsFastPathEnabled(report);
		    boolean normalLatencyActive = (AudioDevice.GetOptimalSampleRate() == AudioDevice.GetSampleRate(report))
				    && (AudioDevice.GetOptimalFramesPerBuffer() == AudioDevice.GetFramesPerBuffer(report));
		    // The flag brackets setChecked so the listener this triggers does not call
		    // OnLowLatencyChecked.
		    settingButtonCheck = true;
		    ((CheckBox)FindView(R.id.checkbox_lowlatency)).setChecked(lowLatencyActive || normalLatencyActive);
		    settingButtonCheck = false;
	    }

	    // The pro fast path is reported with a 20 ms bound, the ordinary fast path with a 40 ms
	    // bound, and no fast path with its own message.
	    if (AudioDevice.IsFastPathAvailablePro())
	    {
		    performStatus = nString.get(65401) + " (<=20 ms)";
	    }
	    else if(!AudioDevice.IsFastPathAvailable())
	    {
	    	performStatus = nString.get(65402);

	    }
	    else
	    {
		    performStatus = nString.get(65401) + " (<=40 ms)";
	    }

	    String mmapMode = "";
	    // The value reads as flags: 1 playback, 2 recording, 3 both; 0 or any other value adds no
	    // mmap line.
	    switch (AudioDevice.GetUsingMMAP())
	    {
	    	case 1:
	    		mmapMode = " playback";
	    		break;
	    	case 2:
	    		mmapMode = " recording";
	    		break;
	    	case 3:
	    		mmapMode = " recording & playback";
	    		break;
	    }
	    if (mmapMode.length() > 0)
	    {
	    	performStatus += "\nAAudio mmap modes: " + mmapMode;
	    }
	    // The underrun count is shown on API 26 and later; a count of -1 leaves the line out.
	    if (android.os.Build.VERSION.SDK_INT >= 26)
		{
		    final int numUnderruns = AudioDevice.GetNumUnderruns();
		    if (numUnderruns != -1)
		        performStatus += "\nUnderruns: " + Integer.toString(numUnderruns);
		}
	    ((TextView)FindView(R.id.audioPerformanceText)).setText(performStatus);
    }

    /**
     * Re-reads all state into the controls and rebuilds the device-dependent spinners. report true
     * shows the running engine, used on creation and on device change; false shows the pending
     * selection after user edits. Buttons get their listeners again on each call, and
     * setOnClickListener replaces any earlier one rather than adding to it.
     */
    private void RefreshViews(boolean report)
    {
	    // Device-change callbacks and thread completions can arrive after detach, when getActivity
	    // returns null.
	    if (getActivity() == null) // defensive, the dialog may no longer be attached
			return;

		// The running engine answers for report true; otherwise the device chosen but not yet
		// activated.
		boolean isUsb = report ? AudioDevice.IsUsbDeviceActive()
                               : AudioDevice.IsUsbDeviceSelectedForActivation();
	    
	    // Reused below for a second set of rows that also depend on USB.
	    int ss = simplified ? View.GONE : View.VISIBLE;
	    FindView(R.id.line_max_drift).setVisibility(ss);
	    FindView(R.id.line_midi_polyphony).setVisibility(ss);
	    FindView(R.id.line_composite_device_mode).setVisibility(ss);
	    FindView(R.id.line_back_button_behaviour).setVisibility(ss);
        FindView(R.id.line_effect_tail).setVisibility(ss);
        FindView(R.id.line_64bit_mixing).setVisibility(ss);
	    FindView(R.id.line_rec_format).setVisibility(ss);
	    
	    ss = (simplified || isUsb) ? View.GONE : View.VISIBLE;
	    FindView(R.id.line_latencycompensation).setVisibility(View.VISIBLE);

	    // Recording presets are hidden for USB devices.
	    FindView(R.id.line_recording_preset).setVisibility(isUsb ? View.GONE : View.VISIBLE);
	    FindView(R.id.line_lowlatency).setVisibility(ss);
	    
	    // The interface spinners are rebuilt before RefreshLowLatencyState and the AAudio checks
	    // below, because IsCurrentDeviceAAudio reads the labels selected in spinner_in_interface
	    // and spinner_out_interface.
	    SetupInInterfacesSpinner(report);
	    SetupOutInterfacesSpinner(report);
	    SetupMaxInputSpinner(report);
	    SetupMaxOutputSpinner(report);
	    SetupSampleRateSpinner(report);
	    SetupNumberOfBuffersSpinner(report, isUsb);
	    SetupMaxDriftSpinner(report);
	    SetupFramesPerBufferSpinner(report);
	    SetupSubDevicesSpinner();
	    

	    RefreshLowLatencyState(report, isUsb);
	    
	    // Configure special controls for AAudio; earpiece output is disabled.
	    
	    boolean isAaudio = IsCurrentDeviceAAudio();
	    // The earpiece row shows in full mode with neither USB nor an AAudio interface selected;
	    // device-format and buffer-tuning rows show for AAudio.
	    int ss2 = !simplified && !isUsb && !isAaudio ? View.VISIBLE : View.GONE;
	    int ss3 = isAaudio ? View.VISIBLE : View.GONE;
	    FindView(R.id.line_earpiece_out).setVisibility(ss2);
	    // The sub-device rows are tied to the AAudio check of each direction: 1 for input, 0 for
	    // output.
	    FindView(R.id.line_input_device).setVisibility(IsCurrentDeviceAAudio(1) ? View.VISIBLE : View.GONE);
	    FindView(R.id.line_out_device).setVisibility(IsCurrentDeviceAAudio(0) ? View.VISIBLE : View.GONE);
	    
	    FindView(R.id.line_device_format).setVisibility(ss3);
	    FindView(R.id.line_allowset).setVisibility(ss3);
	    // Bluetooth MIDI device management is offered on API 26 and later.
	    FindView(R.id.line_midi_devices).setVisibility(android.os.Build.VERSION.SDK_INT >= 26 ? View.VISIBLE : View.GONE);

	    // With AAudio the earpiece route is switched off; the setChecked call fires
	    // onCheckedChanged, which forwards the same false value.
	    if(isAaudio)
	    {
	        AudioDevice.ForceAudioToEarpiece(false);
	        ((CheckBox) FindView(R.id.checkbox_earpiece_out)).setChecked(false);
	    }
	    
	    // Red text (ARGB ff ff33 33) marks a latency compensation that LatencyCompensation reports
	    // as dirty; white otherwise.
	    boolean stale = LatencyCompensation.IsDirty();
	    ((Button)FindView(R.id.button_latencycompensation)).setTextColor(stale ? 0xffff3333 : 0xffffffff);
	    
	    Log.i("Audio Settings", "   LAGZ - refreshview OVER");
	    
	    // Route 1 counts as earpiece; setting the box fires onCheckedChanged, which passes the
	    // same value to ForceAudioToEarpiece.
	    boolean outputEarPiece = AudioDevice.GetOutputRoute() == 1;
	    ((CheckBox) FindView(R.id.checkbox_earpiece_out)).setChecked(outputEarPiece);

        // "Request 64bit Mixing"

	    CheckBox checkBox = (CheckBox) FindView(R.id.checkbox_64bit_mixing);
        // detach the listener while the state is set programmatically
	    checkBox.setOnCheckedChangeListener(null);
        // Shown on only when level two is held and the engine has 64-bit mixing on. The listener
        // is detached around setChecked so this programmatic change does not run the handler's
        // level check with showBox true.
        final boolean wantsToUse64bit = HasLevelTwo(false, null) && AudioDevice.Get64bitMixing();
        checkBox.setChecked(wantsToUse64bit);
	    checkBox.setOnCheckedChangeListener(this);

	    ((CheckBox) FindView(R.id.checkbox_hogcpu)).setChecked(AudioDevice.GetWantMaximizeCpu());

        CheckBox zoom = (CheckBox) FindView(R.id.checkbox_doubletap_zoom);
        String doubletapZoom = DiapasonApp.GetNativeSetting("doubletap_zoomall");
		// Any stored value other than "no" counts as enabled; the softclipping box below follows
		// the same rule.
		zoom.setChecked(!doubletapZoom.equals("no"));

        CheckBox softclipping = (CheckBox) FindView(R.id.checkbox_softclipping);
        String clipping = DiapasonApp.GetNativeSetting("softclipping");
		softclipping.setChecked(!clipping.equals("no"));

	    // Skipped once OK was pressed, so a later refresh does not overwrite the choice the user
	    // just saved or the useGpu baseline it is compared with.
	    if (!okClicked)
	    {
		    CheckBox graphicsAcceleration = (CheckBox) FindView(R.id.checkbox_graphicsaccel);
		    useGpu = PrefManager.LoadBool("UseGraphicsAcceleration", PrefManager.DefaultGraphicsAccelleration());
            // A degrade request from the app overrides the stored preference and shows
            // acceleration as off.
            if (DiapasonApp.WantDegradeVulkan())
            {
                useGpu = false;
            }
		    graphicsAcceleration.setChecked(useGpu);
	    }

	    ((CheckBox)FindView(R.id.checkbox_inertia)).setChecked(!DiapasonApp.GetNativeSetting("TIMELINE_INERTIA_NO").equals("1"));
	    ((CheckBox)FindView(R.id.checkbox_backgroundaudio)).setChecked(PrefManager.LoadBool("BACKGROUND_AUDIO", false));
	    ((CheckBox)FindView(R.id.checkbox_affinity)).setChecked(AudioDevice.GetWantSetThreadAffinity());
	    ((CheckBox)FindView(R.id.checkbox_allowsetbuf)).setChecked(AudioDevice.GetWantTuneBuffers());
        ((CheckBox)FindView(R.id.checkbox_performance_mode)).setChecked(AudioDevice.GetLowLatencyPerformanceModeEnabled());

        ((EditText)FindView(R.id.text_effect_tail)).setText("" + AudioDevice.GetEffectTailLength());

        ((Button)FindView(R.id.button_latencycompensation)).setText(-LatencyCompensation.Get() + " " + nString.get(321));

	    // Button and label texts come from nString by numeric id; the logout button text depends
	    // on whether a user token is held.
	    nString.Button(theView, R.id.report_issue, 526);
	    nString.Button(theView, R.id.btn_close, 304);
	    nString.Button(theView, R.id.btn_ok, 318);
	    nString.Button(theView, R.id.restart_engine, 65398);
		nString.Button(theView, R.id.logout, SongtreeApi.HaveUserToken() ? 58086 : 58035);
		nString.Button(theView, R.id.addon_manager, 58151);
        nString.Text(theView, R.id.label_backgroundaudio, 65399);
        nString.Text(theView, R.id.label_lowlatency, 65400);
        nString.Text(theView, R.id.label_usb_in, 65403);
        nString.Text(theView, R.id.label_usb_out, 65404);
        nString.Text(theView, R.id.label_usb_max_in, 65405);
        nString.Text(theView, R.id.label_usb_max_out, 65406);
        nString.Text(theView, R.id.label_samplerate, 749);
        nString.Text(theView, R.id.label_framesperbuffer, 750);
        nString.Text(theView, R.id.label_numbuffers, 751);
        nString.Text(theView, R.id.label_allowsetbuf, 65407);
        nString.Text(theView, R.id.label_performance_mode, 753);
        nString.Text(theView, R.id.label_rec_format, 65408);
        nString.Text(theView, R.id.label_device_format, 65467);
        nString.Text(theView, R.id.label_latencycompensation, 65409);
        nString.Text(theView, R.id.label_input_device, 65410);
        nString.Text(theView, R.id.label_out_device, 65411);
        nString.Text(theView, R.id.label_rec_preset, 65412);
        nString.Text(theView, R.id.label_effect_tail, 65413);
        nString.Text(theView, R.id.label_64bit_mixing, 65414);
        nString.Text(theView, R.id.label_earpiece, 755);
        nString.Text(theView, R.id.label_midi_polyphony, 758);
        nString.Text(theView, R.id.label_midi_learn, 58209);
        nString.Text(theView, R.id.button_midi_learn_unlearn, 911);
        nString.Text(theView, R.id.button_midi_learn_reset, 910);
        nString.Text(theView, R.id.label_midi_devices, 58206);
        nString.Button(theView, R.id.button_midi_devices, 58207);
        nString.Text(theView, R.id.label_composite_device_mode, 759);
        nString.Text(theView, R.id.label_affinity, 65415);
        nString.Text(theView, R.id.label_back_button_behaviour, 760);
        nString.Text(theView, R.id.label_graphicsaccel, 65416);
        nString.Text(theView, R.id.label_inertia, 65417);
        nString.Text(theView, R.id.label_softclipping, 217);
        nString.Text(theView, R.id.label_doubletap_button_behaviour, 65468);
        nString.Text(theView, R.id.label_language, 714);
        nString.Text(theView, R.id.label_temperament, 571);

        // The licenses link is optional in the layout; when present, its text is underlined and a
        // click opens it in a browser through an ACTION_VIEW intent, if the dialog still has an
        // activity.
        TextView opensourcelicenses = (TextView)FindView(R.id.opensourcelicenses);
        if (opensourcelicenses != null)
        {
            SpannableString content = new SpannableString(nString.get(58199));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            opensourcelicenses.setText(content);
            opensourcelicenses.setOnClickListener(v ->
            {
                Activity activity = getActivity();
                if (activity != null)
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://licenses.example/open_source_licenses.php?appid=com.taltabex.studio.eight.pro"));
                    activity.startActivity(browserIntent);
                }
            });
        }

	    // Populate the buttons and attach listeners.
	    ((Button)FindView(R.id.report_issue)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Casts the host to StudioActivity, so this button assumes that activity type.
                BetaUtils.ReportIssue((StudioActivity) getActivity(), "User feedback", "", false);
            }
        });

        ((Button)FindView(R.id.button_midi_devices)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BluetoothMIDI.ManageDevices(getActivity());
            }
        });

        ((Button)FindView(R.id.restart_engine)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Cleared before Dismiss so onDismiss does not start a second restart after the
                // one queued here.
                restartAudioOnDismiss = false;
	            PerformActionOnThread.Perform(
					    () -> {AudioDevice.RestartAudioEngine(); return true;},
					    (ret) -> {},
					    nString.get(65518)
			    );
                // Dismiss runs right after queuing the restart; the restart does not wait for the
                // dialog.
                Dismiss();
            }
        });
	    ((Button)FindView(R.id.addon_manager)).setOnClickListener(new View.OnClickListener()
	    {
		    @Override
		    public void onClick(View view)
		    {
			    ((StudioActivity)getActivity()).ShowAddonManagerCheckLogin();
			    // The addon manager is opened first and then this dialog is closed.
			    Dismiss();
		    }
	    });
		((Button)FindView(R.id.logout)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
	            // With a stored token the button logs out; otherwise it opens the login dialog,
	            // whose completion rechecks the subscription when the host is a StudioActivity.
	            if (SongtreeApi.HaveUserToken())
			    { DiapasonApp.Logout(getActivity()); }
	            else
	            {
		            // Captured in a local because the login callback can run after Dismiss below,
		            // when getActivity would return null.
		            Activity act = getActivity();
		            SongtreeLoginDialog.CreateAndShow(act, () ->
		            {
			            if (act instanceof StudioActivity)
			            {
				            StudioActivity studioActivity = (StudioActivity)act;
				            studioActivity.GetPurchaseManager().CheckSubscription(studioActivity);
			            }
		            }, false);
	            }
	            Dismiss();
            }
        });

		Button migrate = (Button)FindView(R.id.migrate_folder);
		boolean legacyPathExists = DiapasonApp.legacyPathExists();
		// Migration is offered when a legacy folder exists and the device runs API 30 or later.
		if (!legacyPathExists || android.os.Build.VERSION.SDK_INT <= 29) {
			migrate.setVisibility(View.GONE);
		}
		migrate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DiapasonApp app = (DiapasonApp) getActivity().getApplication();
				app.promptMigration(getActivity());
			}
		});

	    Button restart_tutorial = (Button)FindView(R.id.start_tutorial);
	    restart_tutorial.setOnClickListener((v) ->
	    {
		    // Dismiss comes before StartTutorial in the lambda, so the tutorial does not open
		    // under the settings dialog.
		    Dismiss();
		    ((StudioActivity)getActivity()).StartTutorial();
	    });
        // The tutorial button is hidden when IsTutorialEnabled returns false.
        if (!IsTutorialEnabled())
        {
	        restart_tutorial.setVisibility(View.GONE);
        }

		Button manageSubscriptions = (Button) FindView(R.id.manage_subscriptions);
		// The pro build has no subscription button; others get a label and analytics event that
		// depend on whether level one is held.
		if (DiapasonApp.IsStudioProStatic())
		{ manageSubscriptions.setVisibility(View.GONE); }
		else
		{
			manageSubscriptions.setText(nString.get(
					HasLevelOne(false, "") ? 65234
											   : 65229) );
			manageSubscriptions.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AnalyticsTracker.SendEvent("Purchase",
									   HasLevelOne(false, "")
									   ? "ManageSubsSettings"
									   : "PurchaseFromSettings"
					                          );
					((nTrackBaseActivity)getActivity()).ShowSubscriptionInvite(2,"");
					dismiss();
				}
			});
		}

        // The temperament spinner keeps its own listener instead of this class, so it is not in
        // spinners and skips the ignore tags.
        Spinner spinner = (Spinner) FindView(R.id.spinner_temperament);
		editCustomTemperamentTuning = ((Button)FindView(R.id.edit_custom_temperament));
		// Opens the custom editor for tuning or temperament, matching the current entry; on
		// completion it reselects that entry and calls SetTemperament again so the edited values
		// apply.
		editCustomTemperamentTuning.setOnClickListener(v ->
		{
			boolean isCustomTuning = selectedTemperamentIndex == customTuningIndex;
			CustomTemperamentDialog.CreateDialog(getContext(), isCustomTuning, () ->
			{
				int index = isCustomTuning ? customTuningIndex : customTemperamentIndex;
				((Spinner)FindView(R.id.spinner_temperament)).setSelection(index);
				SetTemperament(index);
			});
		});
		// Run once before the selection is restored, using the default index 0, and again from
		// onItemSelected.
		UpdateCustomTemperamentAndTuningButtons();
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // SetTemperament runs before the field update, and the button update after, since
                // it reads selectedTemperamentIndex.
                SetTemperament(i);
                selectedTemperamentIndex = i;
                UpdateCustomTemperamentAndTuningButtons();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        // The native temperament index doubles as the spinner position; a callback for this
        // selection calls SetTemperament with the same index.
        selectedTemperamentIndex = GetTemperament();
        spinner.setSelection(selectedTemperamentIndex);

        ((Button) FindView(R.id.button_midi_learn_unlearn)).setOnClickListener((v) ->
		{
			// The dialog closes before unlearn starts.
			Dismiss();
		    MidiSettings.MidiLearnUnlearn();
		});

        ((Button) FindView(R.id.button_midi_learn_reset)).setOnClickListener((v) ->
        {
            // Reset asks for confirmation; the negative button does nothing and the positive one
            // clears all learned events.
            new AlertDialog.Builder(getActivity())
                    .setTitle(nString.get(58209))
                    .setMessage(nString.get(912))
                    .setCancelable(true)
                    .setNegativeButton(nString.get(304),
                                       new DialogInterface.OnClickListener()
                                       {
                                           public void onClick(DialogInterface dialog, int id) {}
                                       })

                    .setPositiveButton(nString.get(632),
                                       new DialogInterface.OnClickListener()
                                       {
                                           public void onClick(DialogInterface dialog, int id)
                                           {
                                               MidiSettings.MidiLearnResetAll();
                                               // After a reset there is nothing left to list, so
                                               // the row is hidden without a full refresh.
                                               FindView(R.id.line_midi_learn).setVisibility(View.GONE);
                                           }
                                       })
                    .show();
        });
	    // The MIDI learn row shows when any learn event exists.
	    FindView(R.id.line_midi_learn).setVisibility(MidiSettings.AnyMidiLearnEvent() ? View.VISIBLE : View.GONE);
    }

    /**
     * Wrapper that passes the inflated root view to DoSetSpinnerSelectionFromValue.
     */
    private void SetSpinnerSelectionFromValue(int spinnerId, int value, boolean isFakeSelectionEvent)
    {
    	DoSetSpinnerSelectionFromValue(spinnerId, value, isFakeSelectionEvent, theView);
    }

    public static native void SetTemperament(int index);

    /** The edit button shows only for the custom temperament and custom tuning entries. */
    void UpdateCustomTemperamentAndTuningButtons()
    {
        // The button reads one label for custom tuning and another for custom temperament, and is
        // hidden for every other position.
        boolean isCustomTuning = selectedTemperamentIndex == customTuningIndex;
        editCustomTemperamentTuning.setText(nString.get(isCustomTuning ? 58203 : 58202));
        editCustomTemperamentTuning.setVisibility(isCustomTuning || selectedTemperamentIndex == customTemperamentIndex ? View.VISIBLE : View.GONE);
    }

    /**
     * Four behaviours mapped to values 0 to 3; the current value is read from preferences with 0
     * as default, and onItemSelected saves it under the same key.
     */
    private void SetupBackButtonBehaviourSpinner()
    {
        Map<String, Integer> options = new LinkedHashMap<>();
        options.put(nString.get(786), 0);
	    options.put(nString.get(787), 1);
        options.put(nString.get(40091), 2);
		options.put(nString.get(788), 3);

	    int value = PrefManager.LoadInt("ntrack_studio_back_button_behaviour", 0);
        SetupSpinner(R.id.spinner_back_button_behaviour, options, value);
    }

    /**
     * Offers 16 and 32 with labels "16 bit" and "32 bit float"; the selected value is the
     * streaming bit depth.
     */
    private void SetupBitDepthSpinner()
    {
        Map<String, Integer> options = new LinkedHashMap<>();
        int[] bitdepths = {16, 32};
        for(int i=0; i < bitdepths.length; i++)
        {
            String key = bitdepths[i] + " bit";
            if(bitdepths[i] == 32)
            {
            	key += " float";
            }
            options.put(key, bitdepths[i]);
        }
        SetupSpinner(R.id.spinner_device_format, options, AudioDevice.GetBitDepthStreaming());
    }

    /**
     * Three fixed modes with values 0, 1 and 2; the selection reflects AudioDevice's current
     * composite mode.
     */
    private void SetupCompositeDeviceModeSpinner()
    {
    	Map<String, Integer> options = new LinkedHashMap<>();
    	options.put("Audio + MIDI", 0);
    	options.put("MIDI", 1);
        options.put("Audio", 2);
    	SetupSpinner(R.id.spinner_composite_device_mode, options, AudioDevice.GetCompositeDeviceMode());
    }

    /**
     * The list starts with the current size, then for non-USB the size computed as fastest for the
     * pending rate, then the allowed sizes. Keys are decimal strings, so repeats keep their first
     * position: current 256, fastest 192 and allowed {128, 256, 512} give 256, 192, 128, 512.
     */
    private void SetupFramesPerBufferSpinner(boolean report)
    {
        Map<String, Integer> map = new LinkedHashMap<>();
        
        int[] sizes = AudioDevice.GetAllowedBufferSizes(report);
        int current = AudioDevice.GetFramesPerBuffer(report);
        
        // This value uses the pending selection regardless of report; it is recomputed below by
        // report for the fast-path entry.
        boolean isUsb = AudioDevice.IsUsbDeviceSelectedForActivation();
        
        // Make the current selected buffer size, as well as a "fastest" value (when not USB),
        // always present on top of the list.
        int[] framesArrayLValues = new int[sizes.length + (isUsb ? 1 : 2)];
        framesArrayLValues[0] = /* Always present, even in fast mode. */ current;
        if(isUsb == false)
        {
        	// Computed at the pending sample rate, not the running one.
        	int fastest = AudioDevice.ComputeOptimalFramesPerBuffer( AudioDevice.GetSampleRate(false) );
            framesArrayLValues[1] = fastest;
        }
        
        for(int i=0; i < sizes.length; i++)
        {
        	// The offset skips the one or two leading slots filled above.
        	framesArrayLValues[i + (isUsb ? 1 : 2)] = sizes[i];
        }
                
        for(int i=0; i < framesArrayLValues.length; i++)
        {
            map.put(String.valueOf(framesArrayLValues[i]), framesArrayLValues[i]);
        }
        
        isUsb = report
            ? AudioDevice.IsUsbDeviceActive()
            : AudioDevice.IsUsbDeviceSelectedForActivation();
            
	    // Add the "optimal" buffer size for the fast path
	    if(AudioDevice.IsFastPathAvailable() && !isUsb)
	    {
		    int optimalBuffSize = AudioDevice.GetOptimalFramesPerBuffer();
		    if(map.containsKey(optimalBuffSize) == false)
		    {
			    map.put(String.valueOf(optimalBuffSize), optimalBuffSize);
		    }
	    }

        // If the value is not in the map, DoSetSpinnerSelectionFromValue logs it and the spinner
        // keeps the first entry selected by setAdapter.
        SetupSpinner(R.id.spinner_framesperbuffer, map, AudioDevice.GetFramesPerBuffer(report));
    }

    /**
     * Labels map to list positions, so the selected device is found by name; a name missing from
     * the list gives -1, which matches no entry. With duplicate names, such as A, B, A, the first
     * A keeps its slot but holds value 2.
     */
    private void SetupInInterfacesSpinner(boolean report)
    {
	    String[] items = AudioDevice.ListAvailableInputDevices();
	    int numInterfaces = items.length;
	    Map<String, Integer> map = new LinkedHashMap<>();
	    for (int i = 0; i < numInterfaces; i++)
	    { map.put(items[i], i); }

	    Integer selected = map.get(
			    report ? AudioDevice.GetActiveAudioDevice(false)
					    : AudioDevice.GetAudioDeviceSelectedForActivation(false));

        SetupSpinner(R.id.spinner_in_interface, map, selected != null ? selected : -1);
    }

    /**
     * mapIso maps each stored language code to an index and mapNames maps the display name to the
     * same index; onItemSelected converts a chosen index back to its code through mapIso.
     */
    Map<String, Integer> mapIso = new LinkedHashMap<>();
    Map<String, Integer> mapNames = new LinkedHashMap<>();

    /**
     * Both maps are rebuilt on each call; index 0 is the system default, and the stored override
     * is turned back into its index for the selection.
     */
    private void SetupLanguage()
    {
	    mapIso = new LinkedHashMap<>();
	    mapNames = new LinkedHashMap<>();

        // setup system default language so user can check what it is and select it if he wants.
        mapIso.put("default", 0);
	    mapNames.put(nString.get(40445), 0);

	    mapIso.put("eng", 1);
        mapIso.put("spa", 2);
        mapIso.put("fra", 3);
        mapIso.put("deu", 4);
        mapIso.put("por", 5);
        mapIso.put("ita", 6);
        mapIso.put("jpn", 7);
        mapIso.put("rus", 8);
        mapIso.put("ind", 9);

	    for (Map.Entry<String, Integer> entry : mapIso.entrySet())
	    {
	    	// Index 0 already has its label in mapNames, added above.
	    	if (entry.getValue() == 0) { continue; }
		    // The display name is rendered in the language itself, using the same Locale as both
		    // subject and display locale.
		    mapNames.put(getLanguageName(entry.getKey()), entry.getValue());
	    }

	    String languageOverride = PrefManager.LoadString("LanguageOverride");

	    int index = 0; // system
	    // An empty override means system default; a code not found in mapIso also leaves index 0.
	    if (languageOverride.length() > 0)
	    {
			for (Map.Entry<String, Integer> entry : mapIso.entrySet())
			{
				if (entry.getKey().equals(languageOverride))
				{
					index = entry.getValue();
					break;
				}
			}
	    }

        SetupSpinner(R.id.spinner_language, mapNames, index);
    }
    /**
     * Offers 2, 4, 6, 8 and 10 buffers: i from 1 to 5, doubled.
     */
    private void SetupMaxDriftSpinner(boolean report)
    {
    	Map map = new LinkedHashMap<>();
		
		for(int i=1; i < 6; i++)
		{
			map.put(String.valueOf(i*2) + " buffers", (i*2));
		}
		
        SetupSpinner(R.id.spinner_max_drift, map, AudioDevice.GetMaxDriftInBuffers(report));
    }

    /**
     * Offers "1" and then even counts up to the available number: 5 inputs give 1, 2 and 4. The
     * spinner is disabled when one input or fewer is available.
     */
    private void SetupMaxInputSpinner(boolean report)
    {
        int num = AudioDevice.GetNumAvailableInputs(report);
        Map<String, Integer> map = new LinkedHashMap<>();
        	
		FindView(R.id.spinner_usb_max_in).setEnabled(num > 1);
		
		map.put("1", 1);
		for(int i=2; i <= num; i+=2)
		{
			map.put(String.valueOf(i), i);
		}
		
        SetupSpinner(R.id.spinner_usb_max_in, map, AudioDevice.GetMaxNumInputs(report));
    }

    /**
     * Even counts from 2 up to the available outputs: 6 outputs give 2, 4 and 6, and 1 output
     * gives an empty list. The spinner is disabled unless more than 2 outputs exist.
     */
    private void SetupMaxOutputSpinner(boolean report)
    {
		Log.i("audio settings", "MAXCHAN - setup max out spinner. active: " + report);

	    int max = AudioDevice.GetNumAvailableOutputs(report);
        FindView(R.id.spinner_usb_max_out).setEnabled(max > 2);
        
        Map<String, Integer> options = new LinkedHashMap<>();
        
        for(int i=2; i <= max; i+=2)
        {
        	options.put(String.valueOf(i), i);
        }
        
        SetupSpinner(R.id.spinner_usb_max_out, options, AudioDevice.GetMaxNumOutputs(report));
    }

    /**
     * Doubling from 1 yields 1, 2, 4, 8, 16 and 32 voices.
     */
    private void SetupMidiPolyphonySpinner()
    {
        Map<String, Integer> options = new LinkedHashMap<>();

        for (int i = 1; i <= 32; i *= 2)
        {
            options.put(String.valueOf(i), i);
        }
        SetupSpinner(R.id.spinner_midi_polyphony, options, Configuration.GetMidiPolyphonyVoices());
    }

    /**
     * Offers 2 through 16; USB adds 10, 20 and 30, but "10" is already a key, so only 20 and 30
     * are appended at the end.
     */
    private void SetupNumberOfBuffersSpinner(boolean report, boolean isUsb)
    {
        Map<String, Integer> options = new LinkedHashMap<>();

        int maxNumber = 16;
        for(int i=2; i <= maxNumber; i++)
        {
			options.put(String.valueOf(i), i);
        }

        if(isUsb)
		{
			for (int i=1; i < 4; i++)
			{
				// larger values are offered for USB devices
				options.put(String.valueOf(i *10), i*10);
			}
		}
        int numBuffers = AudioDevice.GetNumberOfBuffers(report);
	    // Values above 16 are clamped, so a stored 20 or 30 for USB shows as 16.
	    if (numBuffers > maxNumber) numBuffers = maxNumber;
        SetupSpinner(R.id.spinner_numbuffers, options, numBuffers);
    }

    /**
     * isActive plays the role of report in the input version: true reads the running device, false
     * the pending one.
     */
    private void SetupOutInterfacesSpinner(boolean isActive)
    {
	    String[] items = AudioDevice.ListAvailableOutputDevices();
	    int numInterfaces = items.length;
	    Map<String, Integer> map = new LinkedHashMap<>();
	    for (int i=0; i < numInterfaces; i++)
	    { map.put(items[i], i); }

	    Integer selected = map.get(
			    isActive ? AudioDevice.GetActiveAudioDevice(true)
					    : AudioDevice.GetAudioDeviceSelectedForActivation(true));

        SetupSpinner(R.id.spinner_out_interface, map, selected != null ? selected : -1);
    }
    
    /**
     * Recording formats 16 and 24 bit, labelled "16 bit" and "24 bit".
     */
    private void SetupRecFormatSpinner()
    {
    	Map map = new LinkedHashMap<>();
    	int[] bitdepths = {16, 24};
    	for(int i=0; i < bitdepths.length; i++)
    	{
			map.put(bitdepths[i] + " bit", bitdepths[i]);
    	}
    	
    	SetupSpinner(R.id.spinner_rec_format, map, AudioDevice.GetBitDepthRecording());
    }

    /**
     * Presets from GetRecordingPresets; the selection reflects the preset AudioDevice currently
     * holds.
     */
    private void SetupRecordingPresetSpinner()
    {
	    SetupSpinner(R.id.spinner_rec_preset, GetRecordingPresets(), AudioDevice.GetRecordingPreset());
    }
    
    /**
     * Allowed rates become "<rate> Hz" labels with int values; for non-USB with a fast path, the
     * optimal rate is added when missing.
     */
    private void SetupSampleRateSpinner(boolean report)
    {
        Map map = new LinkedHashMap<>();
        
        long[] sampleRates = AudioDevice.GetAllowedSampleRates(report);
        
        for(int i=0; i < sampleRates.length; i++)
        {
        	// Rates arrive as long and are narrowed to int for the map and the selection lookup.
        	map.put(sampleRates[i] + " Hz", (int)sampleRates[i]);
        }
        
        boolean isUsb = report
        				    ? AudioDevice.IsUsbDeviceActive()
        				    : AudioDevice.IsUsbDeviceSelectedForActivation();
        				
        // Add the "optimal" sample rate for the fast path
        if(AudioDevice.IsFastPathAvailable() && !isUsb)
        {
        	int optimalSP = AudioDevice.GetOptimalSampleRate();
            if(map.containsKey(optimalSP) == false)
            {
            	map.put(optimalSP + " Hz", optimalSP);
            }
        }

        SetupSpinner(R.id.spinner_samplerate, map, AudioDevice.GetSampleRate(report));
    }
    
    /**
     * Uses the platform's plain spinner item layout; DoSetupDevicesSpinner passes its own layout
     * instead.
     */
    private void SetupSpinner(int viewId, Map<String, Integer> map, int selectedValue)
    {
	    SetupSpinner(viewId, map, selectedValue, android.R.layout.simple_spinner_item);
    }

    /**
     * Order matters: the map is registered first because the selection step reads it back by view
     * id, the fake-selection tag is set before setAdapter so the adapter callback is dropped, and
     * this listener is attached last.
     */
    private void SetupSpinner(int viewId, Map<String, Integer> map, int selectedValue, int itemLayout)
    {
		if (getActivity() == null) // defensive, the dialog may no longer be attached
			return;

        Spinner spinner = (Spinner) FindView(viewId);

        spinners.put(viewId, map);
        // The label order of the LinkedHashMap becomes the adapter's position order.
        ArrayList<String> keysList = new ArrayList(map.keySet());
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), itemLayout, keysList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setTag(IGNORE_FAKE_SELECTION, Boolean.valueOf(true));
        spinner.setAdapter(adapter);
        // false here, since the adapter callback is already covered by the fake-selection tag set
        // above.
        SetSpinnerSelectionFromValue(viewId, selectedValue, false);
        spinner.setOnItemSelectedListener(this);
    }
    
    /**
     * Builds the spinners whose options do not depend on the selected device; the device-dependent
     * ones are rebuilt by RefreshViews.
     */
    private void SetupSpinners()
    {
		SetupRecordingPresetSpinner();
		SetupMidiPolyphonySpinner();
		SetupCompositeDeviceModeSpinner();
		SetupBackButtonBehaviourSpinner();
		SetupRecFormatSpinner();
		SetupBitDepthSpinner();
        SetupLanguage();
    }
    
    /**
     * Fields are set directly, not through arguments, so a fragment the system recreates with the
     * no-arg constructor gets the defaults: not simplified and no USB handler.
     */
    public static AudioSettingsDialog newInstance(UsbHandler usbHandler, boolean simplified)
    {
        AudioSettingsDialog f = new AudioSettingsDialog();
        f.simplified = simplified;
        f.usbHandler = usbHandler;
        
        return f;
    }

    /**
     * Set by OK and never reset in this class; RefreshViews reads it to leave the graphics
     * checkbox as the user set it.
     */
    boolean okClicked = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    AnalyticsTracker.SendScreenView("AudioSettings");
        // Style 0 and theme 0 select the normal dialog style with the default theme.
        setStyle(0, 0);

        // Called before any view reads pending settings with report false; OnDeviceChanged calls
        // it again when the device changes.
        AudioDevice.InitializeNextSettings();
    }

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState)
	{
		getDialog().setTitle(nString.get(40541));
		
		// The view is stored before InitViews and RefreshViews, which both look up controls
		// through FindView.
		theView = inflater.inflate(R.layout.audio_settings, container, false);
		
		// Registered here and removed in onDismiss, so device changes refresh the dialog while it
		// is shown.
		AudioDevice.AddListener(this);
		
		InitViews();
		// The first fill shows what the engine is running, not pending edits.
		RefreshViews(true);
		return theView;
	}
	
	/**
	 * Unregisters the listener and saves configuration on every dismiss; the engine restart runs
	 * when Toggle stopped it and neither OK nor the restart button cleared the flag.
	 */
	@Override public void onDismiss(DialogInterface dialog)
	{
		AudioDevice.RemoveListener(this);
		Configuration.Save();
        if (restartAudioOnDismiss)
        {
	        PerformActionOnThread.Perform(
			        () -> {AudioDevice.RestartAudioEngine(); return true;},
			        (success) -> {},
			        nString.get(65518)
			);
        }
		super.onDismiss(dialog);
	}
	
	/**
	 * Rotation or resize changes screen width, so the dialog width is recalculated.
	 */
	@Override public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
		SetSize();
	}
	
	/**
	 * Result 0 saves the audio settings and closes the dialog; -5 leaves it open with no message;
	 * -1 to -4 get specific texts; any other value gets the generic text. For -3 the alert reads
	 * "Invalid buffer size: try with different settings, ...".
	 */
	void DoRestartEngine( int ret )
	{
		if (ret == 0)
		{
            AudioDevice.SaveAudioSettings();
			Dismiss();
		}
		else if (ret == -5)
		{	// nothing to do here
		}
		else
		{
			String errorMessage = "Audio setup error.";
			     if (ret == -1) errorMessage = "Invalid input or output interface";
			else if (ret == -2) errorMessage = nString.get(780);
			else if (ret == -3) errorMessage = "Invalid buffer size";
			else if (ret == -4) errorMessage = "Invalid number of channels value";

			String deviceInfoDump = "";
			// Without a USB handler the alert carries an empty dump.
			if (usbHandler != null)
			{ deviceInfoDump = usbHandler.DumpDevicesInfo(); }

			QuickAlert.Error("Audio settings",
					errorMessage + ": try with different settings, if the issue persists please contact us.",
					deviceInfoDump);
		}
	}

	/**
	 * Earpiece and performance mode are passed straight to AudioDevice; low latency goes through
	 * OnLowLatencyChecked unless RefreshLowLatencyState is setting the box.
	 */
	@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
	    switch(buttonView.getId())
	    {
	    	case R.id.checkbox_earpiece_out:
	    		AudioDevice.ForceAudioToEarpiece(isChecked);
	    		break;
			case R.id.checkbox_lowlatency:
				if (!settingButtonCheck) // Avoid reentrancy on onCheckedChanged().
			          OnLowLatencyChecked(isChecked);
			    break;
            case R.id.checkbox_performance_mode:
                AudioDevice.SetLowLatencyPerformanceModeEnabled(isChecked);
                break;
			case R.id.checkbox_64bit_mixing:
			{
				// The level check here may show its message box; without level two, mixing is
				// turned off and the box is unchecked again.
				if (HasLevelTwo(true, "64 bit audio engine is not available."))
				{
					AudioDevice.Set64bitMixing(isChecked);
				}
				else
				{
                    AudioDevice.Set64bitMixing(false);
					buttonView.setChecked(false);
				}
			}
				break;
	    }
	}
	/**
	 * Handles Close, OK and the latency-compensation button; all other buttons have their own
	 * listeners set in RefreshViews.
	 */
	@Override public void onClick(View v)
	{
	    switch(v.getId() )
        {
	    case R.id.btn_close:
	        OnCancelClicked();
	        break;
	    case R.id.btn_ok:
	        OnOkButtonClicked();
	        break;
		// The latency dialog is opened first and then this dialog closes.
		case R.id.button_latencycompensation:
			((nTrackBaseActivity)getActivity()).ShowLatencyEstimationDialog(false);
			Dismiss();
			break;
	    default:
	        break;
	    }
	}
	
	/**
	 * Each tag is read and reset to false before acting, so one true value swallows exactly one
	 * callback. Otherwise the chosen label is mapped to its integer through spinners and
	 * dispatched by spinner id.
	 */
	@Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		Log.i("Audio Settings", "LAGZ - onItemSelected");
		
		Boolean addTag = (Boolean)parent.getTag(IGNORE_FAKE_SELECTION);
		parent.setTag(IGNORE_FAKE_SELECTION, Boolean.valueOf(false));
	    // Adapter-setting callback from SetupSpinner.
	    if (addTag != null && addTag.booleanValue())
	    {
			return;
	    }
	    Boolean ignoreTag = (Boolean)parent.getTag(IGNORE_NEXT_SELECTION);
		parent.setTag(IGNORE_NEXT_SELECTION, Boolean.valueOf(false));
	    // Programmatic selection marked as fake by DoSetSpinnerSelectionFromValue.
	    if (ignoreTag != null && ignoreTag.booleanValue())
	    {
			return;
	    }


	    String language = ((String)parent.getSelectedItem());
		int selectedId = parent.getId();
        String key = (String)parent.getAdapter().getItem(pos);
        // The label comes from the same adapter built from this map, so the lookup finds a value
        // for any registered spinner.
        int value = spinners.get(selectedId).get(key);


		switch( parent.getId() )
		{
            // Sub-device spinners pass 1 for input and 0 for output to OnDeviceIdChanged.
            case R.id.spinner_input_device:
                OnDeviceIdChanged(1, value);
                break;
            case R.id.spinner_put_device:
                OnDeviceIdChanged(0, value);
                break;
			case R.id.spinner_device_format:
				OnDeviceFormatSelected(value);
				break;
			case R.id.spinner_composite_device_mode:
				AudioDevice.SetCompositeDeviceMode(value);
				break;
			case R.id.spinner_framesperbuffer:
				OnFramesPerBufferSelected(value);
				break;
			case R.id.spinner_numbuffers:
                OnNumBuffersSelected(value);
                break;
            case R.id.spinner_samplerate:
                OnSampleRateSelected(value, false);
                break;
            case R.id.spinner_rec_preset:
				OnRecPresetSelected(value);
				break;
            case R.id.spinner_rec_format:
				OnRecFormatSelected(value);
				break;
            // Interface spinners pass the label, not the index, because devices are selected by
            // name.
            case R.id.spinner_out_interface:
				OnOutputInterfaceSelected(key);
				break;
			case R.id.spinner_in_interface:
				OnInputInterfaceSelected(key);
				break;
			case R.id.spinner_usb_max_in:
			{
				AudioDevice.SetMaxNumInputs(value);
			}
			break;
			case R.id.spinner_usb_max_out:
			{
				AudioDevice.SetMaxNumOutputs(value);
			}
			break;
            case R.id.spinner_max_drift:
                AudioDevice.SetMaxDriftInBuffers(value);
		        break;
	        case R.id.spinner_midi_polyphony:
		        Configuration.SetMidiPolyphonyVoices(value, 0);
		        break;
            case R.id.spinner_back_button_behaviour:
            	PrefManager.SaveInt("ntrack_studio_back_button_behaviour", value);
	            break;
            // Compares the override before and after saving, and reloads the language and
            // recreates the activity when it changed.
            case R.id.spinner_language:
                String prev = PrefManager.LoadString("LanguageOverride");
                // Value 0 is the system-default entry and is stored as an empty override.
                if(value == 0)
                {
					PrefManager.SaveString("LanguageOverride", "");
                }
                else
                {
                    // value is the index in mapIso; store the iso code of its key.
	                for (Map.Entry<String, Integer> entry : mapIso.entrySet())
	                {
		                if (entry.getValue() == value)
		                {
			                PrefManager.SaveString("LanguageOverride", entry.getKey());
		                }
	                }
                }
				if(!prev.equals(PrefManager.LoadString("LanguageOverride")))
				{
					DiapasonApp.ReloadLanguage();
					getActivity().recreate();
				}
				break;
            default:
				Log.e("Audio Settings", "Invalid spinner selection");
		}
		Log.i("Audio Settings", "   LAGZ - onItemSelected OVER");
	}
	@Override public void onNothingSelected(AdapterView<?> parent)
	{
	    
	}

    /**
     * Returns early when the dialog or its owner activity is gone; otherwise reinitializes pending
     * settings and refreshes on the UI thread, since the callback may arrive on another thread.
     */
    @Override public void OnDeviceChanged(int cause)
    {
        if (this.getDialog() == null) return;
        if (this.getDialog().getOwnerActivity() == null) return;
        
        this.getDialog().getOwnerActivity().runOnUiThread(new Runnable()
	        {
	            public void run()
	            {
	                // Pending settings are rebuilt from the new device before the views read them.
	                AudioDevice.InitializeNextSettings();

	            	// The activity is checked again inside the runnable, because the dialog can
	            	// detach between posting and running.
	            	if(getActivity() == null) return;
	            	RefreshViews(true);
	            }
	        }
        );
    }

    void OnDeviceFormatSelected(int bitdepth)
    {
    	AudioDevice.SetBitDepthStreaming(bitdepth);
    }

    /**
     * isOut equal to 1 sets the input sub-device and any other value the output; callers pass 1
     * from spinner_input_device and 0 from spinner_put_device.
     */
    void OnDeviceIdChanged(int isOut, int id)
    {
    	if(isOut == 1)
        {
            AudioDevice.SetCurrentInputDeviceId(id);
		}
        else
        { AudioDevice.SetCurrentOutputDeviceId(id); }

		// A new sub-device can change the rates and channels on offer, so they are checked again.
		AdjustSettingsAfterDeviceSelection();
    }

    void OnFramesPerBufferSelected(int value)
    {
	    AudioDevice.SetFramesPerBuffer(value);
    	// Frames per buffer is one of the low-latency conditions, so the checkbox and status text
    	// are refreshed for the pending selection.
    	RefreshLowLatencyState(false, AudioDevice.IsUsbDeviceSelectedForActivation());
    }

    /**
     * Sets default buffering, then tries the input with a compatibility check. If that fails, it
     * looks for a compatible output, first with true and then with false, and selects it. When
     * none exists, it shows a toast, refreshes and returns without adjusting settings.
     */
    void OnInputInterfaceSelected(String value)
    {
	    boolean wantsACheck = true;
        Log.d("Aset", "Input interface selected! " + value);

		// The buffer count is reset before selection: 3 when the label contains "AAudio"
		// (case-sensitive), 2 otherwise.
		SetDefaultBuffering(value.indexOf("AAudio") != -1);

	    // SelectDeviceForActivation returning 1 counts as success; any other result starts the
	    // fallback search.
	    boolean setInputOk = AudioDevice.SelectDeviceForActivation(false, value, wantsACheck) == 1;

        if(setInputOk)
        {
        }
        else
        {
        	// Try an out device compatible with the selected input.
        	String newOutDevice = AudioDevice.FindCompatibleOutDevice(value, true);
        	if(newOutDevice.isEmpty())
        	{
		        newOutDevice = AudioDevice.FindCompatibleOutDevice(value, false);
		    }

		    if(newOutDevice.isEmpty())
		    {
                QuickAlert.Toast("Cannot find compatible OUT device for selected input!");
                RefreshViews(false);
		    	return;
		    }
		    else
		    {
                AudioDevice.SelectDeviceForActivation(true, newOutDevice, false);
                Log.d("Aset", "Found compatible out device: " + newOutDevice );
            }
        }
        AdjustSettingsAfterDeviceSelection();
    }

    /**
     * Checking enables the fast path and moves rate, buffer size, buffer count and preset to their
     * fast values; unchecking only refreshes. The spinner moves are marked fake so their callbacks
     * do not feed the values back.
     */
    void OnLowLatencyChecked(boolean checked)
    {
    	if(checked)
    	{
    		AudioDevice.EnableFastPath();
            SetSpinnerSelectionFromValue(R.id.spinner_samplerate,        AudioDevice.GetOptimalSampleRate(), true);
            SetSpinnerSelectionFromValue(R.id.spinner_framesperbuffer,   AudioDevice.GetOptimalFramesPerBuffer(), true);
            // The buffer count is taken from the running engine, not the pending settings.
            SetSpinnerSelectionFromValue(R.id.spinner_numbuffers,        AudioDevice.GetNumberOfBuffers(true), true);
            
            int preset = GetFastRecPreset();
            SetSpinnerSelectionFromValue(R.id.spinner_rec_preset,        preset, true);
            // The preset is set directly because its spinner callback is ignored.
            AudioDevice.SetRecordingPreset(preset);
        }
        // false refreshes from the pending settings the steps above just changed.
        RefreshViews(false);
    }

    void OnNumBuffersSelected(int value)
    {
	    AudioDevice.SetNumberOfBuffers(value);
    }

    /**
     * Unlike input, the output is first selected without a compatibility check; default buffering
     * is set after the attempt. A failure looks for a compatible input and gives up with a toast
     * when none exists.
     */
    void OnOutputInterfaceSelected(String value)
    {
        boolean wantsInCheck = false;
	    boolean setOutputOk = AudioDevice.SelectDeviceForActivation(true, value, wantsInCheck) == 1;
        SetDefaultBuffering(value.indexOf("AAudio") != -1);
        if(setOutputOk)
        {
        }
        else
        {
        	// Try an in device compatible with the selected output.
            String newInFormat = AudioDevice.FindCompatibleInDevice(value, false);
            if(newInFormat.isEmpty())
            {
                QuickAlert.Toast("Cannot find a compatible IN device for selected output");
                RefreshViews(false);
                return;
            }
            else
            {
                AudioDevice.SelectDeviceForActivation(false, newInFormat,false);
            }
        }
        AdjustSettingsAfterDeviceSelection();
    }

    void OnRecFormatSelected(int value)
    {
	    AudioDevice.SetRecFormat(value);
    }

	/**
	 * The preset is one of the inputs to the low-latency state, so that state is refreshed for the
	 * pending selection.
	 */
	void OnRecPresetSelected(int value)
	{
		AudioDevice.SetRecordingPreset(value);
		RefreshLowLatencyState(false /* about selected, not report */, AudioDevice.IsUsbDeviceSelectedForActivation());
	}

    /**
     * Proceeds when SetSampleRate reports a change, or when forced by
     * AdjustSettingsAfterDeviceSelection. For USB the current buffer size is kept if still
     * allowed, otherwise the last allowed entry is used: allowed {128, 256, 512} with current 1024
     * gives 512. For non-USB the size is computed for the new rate.
     */
    void OnSampleRateSelected(int value, boolean ignoreSamplerateEqualCheck)
    {
	    if(AudioDevice.SetSampleRate(value) || ignoreSamplerateEqualCheck)
	    {
            String logMessage;
	        boolean isUsb = AudioDevice.IsUsbDeviceSelectedForActivation();
	        if(isUsb)
            {
				int currentFrames = AudioDevice.GetFramesPerBuffer(false);
				int[] allowedFramesPerBuffer = AudioDevice.GetAllowedBufferSizes(false);

				// An empty list leaves the buffer size unchanged, shows a toast and refreshes.
				if (allowedFramesPerBuffer.length == 0)
                {
	                QuickAlert.Toast("No valid buffer size for selected in/out combination!");
                    RefreshViews(false);
                    return;
	            }
	            
				boolean currentFrameSizeIsAllowed = false;
				
				// sample rate changed - update buffer size spinner!
				for(int i=0; i < allowedFramesPerBuffer.length; i++)
				{
					if(allowedFramesPerBuffer[i] == currentFrames)
					{
						currentFrameSizeIsAllowed = true;
						break;
					}
				}
				
				
				if(currentFrameSizeIsAllowed)
				{
					AudioDevice.SetFramesPerBuffer(currentFrames);
					logMessage = "Selected frames per buffer value: " + currentFrames;
				}
				else
				{
					int largestAllowedFrameSize = allowedFramesPerBuffer[ allowedFramesPerBuffer.length - 1];
					AudioDevice.SetFramesPerBuffer(largestAllowedFrameSize);
					logMessage = "Selected frames per buffer value: " + largestAllowedFrameSize;
				}
			}
            else
            {
                int optimalBufferSize = AudioDevice.ComputeOptimalFramesPerBuffer( AudioDevice.GetSampleRate(false) );
                
				AudioDevice.SetFramesPerBuffer( optimalBufferSize );
				logMessage = "Selected frames per buffer value: " + optimalBufferSize;
            }
            Log.d("Aset", logMessage);
			RefreshViews(false);
		}
    }

	/**
	 * Two buffers for non-AAudio devices, three for AAudio.
	 */
	void SetDefaultBuffering(boolean isAAudio)
	{
		AudioDevice.SetNumberOfBuffers((!isAAudio) ? 2 : 3);
	}

    /**
     * The width is 90 percent of the screen, so 1080 pixels give 972; the height wraps content and
     * the window is marked fullscreen.
     */
    void SetSize()
    {
    	// No dialog window exists before onStart or after dismissal.
    	if(this.getDialog() == null) return;
    	double desiredProportionRelToScreenWidth = 0.9;
	    int desiredWidth = (int)(RenderingUtils.GetScreenWidth() * desiredProportionRelToScreenWidth);
		this.getDialog().getWindow().setLayout(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    /**
     * Each list gets a default entry plus the listed devices; 1 marks recording and 0 playback.
     */
    void SetupSubDevicesSpinner()
    {
    	DoSetupDevicesSpinner(AudioDevice.GetInputDevices(), R.id.spinner_input_device, AudioDevice.GetCurrentInputDeviceId(), 1);
    	DoSetupDevicesSpinner(AudioDevice.GetOutputDevices(), R.id.spinner_put_device, AudioDevice.GetCurrentOutputDeviceId(), 0);
    }

    /**
     * Sized here because the dialog window exists by onStart.
     */
    @Override
    public void onStart() {
        super.onStart();
		SetSize();
    }

    /**
     * Stops the engine on a worker thread, then adds this dialog through a fragment transaction if
     * it is not already added. The flag makes onDismiss restart the engine unless OK or the
     * restart button clears it.
     */
    public void Toggle( Activity activity )
    {
    	restartAudioOnDismiss = true;

	    PerformActionOnThread.Perform(
			    () ->
			    {
				    AudioDevice.Stop();
				    return true;
			    },
			    (success) ->
			    {
				    if (!isAdded())
				    {
					    restartAudioOnDismiss = true;
					    Log.i("AudioSettingsDialog", "AUDIOSET - Dialog not added, add");
					    FragmentManager fragmentManager = activity.getFragmentManager();
					    FragmentTransaction ft = fragmentManager.beginTransaction();
					    ft.add(this, "audio_settings_dialog");
					    // commitAllowingStateLoss lets the add go through even if the activity
					    // saved its state while the engine was stopping.
					    ft.commitAllowingStateLoss();
				    }
				    else
				    {
					    Log.e("AudioSettingsDialog", "AUDIOSET - dialog already added but not visible yet");
				    }
			    },
			    nString.get(58089)
	    );
    }
    
    /**
     * Switches between simplified and full layouts and refreshes from the pending settings.
     */
    public void Update(boolean _simplified)
    {
    	simplified = _simplified;
    	RefreshViews(false);
    }

    /**
     * Keeps the running sample rate if the new pairing allows it, otherwise takes the first
     * allowed rate. For example, running 44100 with allowed {48000, 96000} selects 48000. It then
     * resets channel counts and refreshes; with no rate in common it only shows a toast before
     * refreshing.
     */
    void AdjustSettingsAfterDeviceSelection()
    {
		// Keep the current sample rate if it is allowed, otherwise use the first allowed one.
        long[] outSampleRates = AudioDevice.GetAllowedSampleRates(false);

        if (outSampleRates.length == 0)
        {
            QuickAlert.Toast("Input and output have no sample rate value in common!");
        }
        else
        {
            int outCurrent = AudioDevice.GetSampleRate(true);

            boolean outIsSupported = false;
            for(int i=0; i < outSampleRates.length; i++)
            { if(outSampleRates[i] == outCurrent) { outIsSupported = true; break; } }

            outCurrent = outIsSupported ? outCurrent : (int)outSampleRates[0];
            // Forced with true so the buffer size is recomputed even when the rate itself did not
            // change.
            OnSampleRateSelected(outCurrent, true);

            // Set max channels at 'ideal', like stereo when possible.
            AudioDevice.SetMaxNumInputs(AudioDevice.GetNumInputsIdeal(false));
            // The output maximum is set to its current value read from the pending settings.
            AudioDevice.SetMaxNumOutputs(AudioDevice.GetMaxNumOutputs(false));
        }
        RefreshViews(false);
    }


    public static native int GetTemperament();
    
    /**
     * Builds a Locale from the stored code and names the language in itself.
     */
    String getLanguageName(String isoCode)
    {
        Locale locale = new Locale(isoCode);
        return locale.getDisplayLanguage(locale);
    }

    /**
     * Linear search for the first label whose mapped value equals value. If that entry is already
     * selected, the ignore tag is cleared, since no callback will follow; otherwise the tag
     * carries isFakeSelectionEvent and the entry is selected. With no match, the miss is logged
     * and the selection is left as it was.
     */
    public void DoSetSpinnerSelectionFromValue(int spinnerId, int value, boolean isFakeSelectionEvent, View theView)
	{
		Spinner spinner = ((Spinner) theView.findViewById(spinnerId));

		boolean found = false;
		for (int i=0; i < spinner.getAdapter().getCount(); i++)
		{
			String key = (String)spinner.getAdapter().getItem(i);
			int val = spinners.get(spinnerId).get(key);
			if (val == value)
			{
				found = true;

				// Compared by label, since the same integer cannot be read back from the selection
				// directly.
				String spinnerValue = (String)spinner.getSelectedItem();
				if (spinnerValue.equals(key))
				{
					spinner.setTag(IGNORE_NEXT_SELECTION, Boolean.valueOf(false));
				}
				else
				{
					spinner.setTag(IGNORE_NEXT_SELECTION, Boolean.valueOf(isFakeSelectionEvent));
					spinner.setSelection(i);
				}

				break;
			}
		}

		if (!found)
		{
			Dbg.e("AudioSettings", "No matching value \"" + value + "\" on the spinner to be set");
		}
	}

	/**
	 * Puts a default entry with id -999 first, then each device by name and id; the default label
	 * gets the reported default device's name in parentheses when the id is not -999. Devices with
	 * the same name share one entry, holding the last id.
	 */
	void DoSetupDevicesSpinner(List<AudioDeviceListEntry> devicesList, int spinnerId, int defaultDeviceId, int playbackRecording)
	{
		Map map = new LinkedHashMap<>();

		String defaultString = nString.get(40445);
		int defaultDeviceIdReported = AudioDevice.GetAAudioDefaultDeviceId(playbackRecording);
		defaultString = defaultDeviceIdReported != -999
		                ? (defaultString + " (" + GetDeviceNameFromId(defaultDeviceIdReported, devicesList) + ")")
		                : defaultString;
		// -999 is outside the device id range, so the default entry cannot collide with a real
		// device.
		map.put(defaultString, -999);	// out of range id marking the default device
		for(int i=0; i < devicesList.size(); i++)
		{ map.put(devicesList.get(i).getName(), devicesList.get(i).getId()); }

		SetupSpinner(spinnerId, map, defaultDeviceId, R.layout.spinner_layout_align_right);
	}

	/**
	 * Matches on the platform device info id and returns the first matching entry's name, or an
	 * empty string when none matches.
	 */
	String GetDeviceNameFromId(int deviceId, List<AudioDeviceListEntry> devicesList )
	{
		for (int i=0; i < devicesList.size(); i++)
		{
			AudioDeviceListEntry element = devicesList.get(i);
			if (element.deviceInfo.getId() == deviceId)
			{ return element.getName(); }
		}

		return "";
	}

	/**
	 * True when either the output or the input interface label marks AAudio.
	 */
	boolean IsCurrentDeviceAAudio()
	{	return IsCurrentDeviceAAudio(0) || IsCurrentDeviceAAudio(1); }

	/**
	 * Looks for "[aaudio]" in the selected label, ignoring case; 1 checks the input spinner and
	 * any other value the output spinner. With nothing selected, the result is false.
	 */
	boolean IsCurrentDeviceAAudio(int playbackRecording)
	{
		Spinner inInterfaces = (Spinner) FindView( (playbackRecording == 1) ? R.id.spinner_in_interface : R.id.spinner_out_interface);

		Object devName = inInterfaces.getSelectedItem();
		if(devName == null)
		{
			return false;
		}

		String toLowerCase = devName.toString();
		return (toLowerCase != null) && (toLowerCase.toLowerCase().indexOf("[aaudio]") != -1);
	}

    boolean IsTutorialEnabled()
    {
        // tutorial requires API 26+ and a 64-bit process
        return android.os.Build.VERSION.SDK_INT >= 26 && android.os.Process.is64Bit();
    }
}
