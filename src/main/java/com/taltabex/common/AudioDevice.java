/*
 * Wraps a native audio engine behind static methods and keeps its settings in preferences through
 * PrefManager. Settings are staged with the native setters, usually after InitializeNextSettings,
 * and take effect through ApplyAudioSettingsChanges. That method first pushes the saved
 * input/output device ids, then claims or drops audio focus depending on whether the USB path or
 * the default path is active. Init must run before any method that touches audioMan or the focus
 * listener; on API 23 and later it also keeps inputDeviceList and outputDeviceList in step with
 * plug and unplug events. Start and Stop wrap the native driver calls with focus handling, and
 * SaveAudioSettings stores the values that LoadAudioSettings and AutomaticallyActivateDevice later
 * read back.
 */
package com.taltabex.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AudioDevice {
	/**
	 * Result codes of ApplyAudioSettingsChanges and ApplyFastPathSettingsNow: zero means success
	 * and every error is negative, so callers can test with res < 0 as ApplyAudioSettingsChanges
	 * does.
	 */
	public static final int AUDIOSETTINGS_OK = 0;
	public static final int AUDIOSETTINGS_ERROR_DEVICES = -1;
	public static final int AUDIOSETTINGS_ERROR_SR = -2;
	public static final int AUDIOSETTINGS_ERROR_FPB = -3;
	public static final int AUDIOSETTINGS_ERROR_CHANNELS = -4;
	public static final int AUDIOSETTINGS_ERROR_AUDIOFOCUS = -5;
	
	/**
	 * Allowed values run from 0 to 2, the range SetCompositeDeviceMode clamps to;
	 * CompositeDeviceAudioAllowed and CompositeDeviceMidiAllowed both treat AUDIO_AND_MIDI as
	 * allowing their kind.
	 */
	public static final int COMPOSITE_DEVICE_AUDIO_AND_MIDI = 0;
	public static final int COMPOSITE_DEVICE_MIDI_ONLY = 1;
	public static final int COMPOSITE_DEVICE_AUDIO_ONLY = 2;
	public static final int COMPOSITE_DEVICE_MODE_DEFAULT = COMPOSITE_DEVICE_AUDIO_AND_MIDI;
	
	public static final int NO_SUCH_DEVICE = -1;
	
	public static final int DefaultDeviceId = -999;  // Returned by Java GetCurrentXXXDeviceId if device is default
	public static final int OPENSL = 0;
	public static final int LIBUSB = 1;
	
	public static final int REC_PRESET_GENERIC = 1;
	public static final int REC_PRESET_CAMCORDER = 2;
	public static final int REC_PRESET_VOICE_RECOGNITION = 3;
	public static final int REC_PRESET_VOICE_COMMUNICATION = 4; // Enables echo cancel. 
	public static final int REC_PRESET_UNPROCESSED = 5; // No processing
	public static final int REC_PRESET_VOICE_PERFORMANCE = 6; // Raw audio with minimum latency.
	
	public static final int DEFAULT_BUFFSIZE = 1024;
	public static final int DEFAULT_SAMPRATE = 44100;
	public static final int DEFAULT_MAXDRIFT = 2;
	public static final int DEFAULT_NUMBUFF = 2;
	
	/**
	 * Route values compared with the result of GetOutputRoute and passed to SetOutputRoute.
	 */
	public static final int DEFAULT_OUTROUTE = 0; // SPEAKER
	public static final int OUTPUT_ROUTE_SPEAKER = 0;
	public static final int OUTPUT_ROUTE_EARPIECE = 1;
	
	public static final String PREF_AUDIO_LOADED_DEFAULTS = "audiosettings_defaults";
	public static final String PREF_AUDIO_COMPOSITEDEVICEMODE = "audiosettings_compositedevicemode";
	public static final String PREF_AUDIO_SAMPRATE = "audiosettings_samplerate";
	public static final String PREF_AUDIO_BUFFSIZE = "audiosettings_buffersize";
	public static final String PREF_AUDIO_NUMBUFF = "audiosettings_numbuffers";
	public static final String PREF_AUDIO_TUNEBUFFERS = "audiosettings_tunebuffers";
	public static final String PREF_AUDIO_MAXCPU = "audiosettings_maxcpu";
	public static final String PREF_AUDIO_INPUT_DEVICE_ID = "audiosettings_input_deviceid";
	public static final String PREF_AUDIO_OUTPUT_DEVICE_ID = "audiosettings_output_deviceid";
	public static final String PREF_AUDIO_MAXDRIFT = "audiosettings_maxdrift";
	public static final String PREF_AUDIO_RECPRES = "audiosettings_recordingpreset";
	public static final String PREF_AUDIO_OUTROUTE = "audiosettings_outputroute";
	public static final String PREF_AUDIO_REVERB = "audiosettings_reverb";
	public static final String PREF_AUDIO_SETAFFINITY = "audiosettings_setaffinity";

	public static final String PREF_AUDIO_LOW_LATENCY_PERFORMANCE_MODE = "audiosettings_lowlatency_perf_mode";
	
	/**
	 * Keys written by SaveAudioSettings only while a USB device is active, and read back by
	 * AutomaticallyActivateDevice to reopen that device with the same interfaces, channel counts,
	 * rate and buffers.
	 */
	public static final String PREF_AUDIO_USB_DEVICE_ID = "ntrack_audiosettings_USB_device_id"; // USB audio device that was last used
	public static final String PREF_AUDIO_USB_BUFFSIZE = "ntrack_audiosettings_USB_buffersize";
	public static final String PREF_AUDIO_USB_NUMBUFF = "ntrack_audiosettings_USB_numbuffers";
	public static final String PREF_AUDIO_USB_SAMPRATE = "ntrack_audiosettings_USB_samplerate";
	public static final String PREF_AUDIO_USB_NUM_INS = "ntrack_audiosettings_USB_num_active_inputs";
	public static final String PREF_AUDIO_USB_NUM_OUTS = "ntrack_audiosettings_USB_num_active_outputs";
	public static final String PREF_AUDIO_USB_IN_INTERFACE = "ntrack_audiosettings_USB_input_interface";
	public static final String PREF_AUDIO_USB_OUT_INTERFACE = "ntrack_audiosettings_USB_output_interface";
	
	public static final int NON_COMPATIBLE = 0;
	public static final int COMPATIBLE = 1;
	
	private static final String TAG = "AudioDevice (Java)";

	public static native void EnumerateAudioDevices();
	public static native String FindCompatibleInDevice(String inNameText, boolean withBitsInfo);
	public static native String FindCompatibleOutDevice(String outNameText, boolean withBitsInfo);
	
	public static native String [] ListAvailableInputDevices();
	public static native String [] ListAvailableOutputDevices();
	public static native boolean Set64bitMixing(boolean enable);
	public static native boolean Get64bitMixing();
	public static native void SetBitDepthStreaming(int bits);
	public static native int GetBitDepthStreaming();
	public static native int GetBitDepthRecording();
	public static native int GetSampleRate(boolean input);
	public static native int GetNumInputsIdeal(boolean input);
	public static native int GetMaxNumInputs(boolean input);
	public static native int GetMaxNumOutputs(boolean input);
	public static native int GetNumAvailableInputs(boolean input);
	public static native int GetNumAvailableOutputs(boolean input);
	public static native int GetNumberOfBuffers(boolean input);
	public static native int GetFramesPerBuffer(boolean input);
	public static native  int GetMaxDriftInBuffers(boolean input);
	public static native  String GetActiveAudioDevice(boolean output); 
	public static native  int[] GetAllowedBufferSizes(boolean input);
	public static native  long[] GetAllowedSampleRates(boolean input);
	public static native  int GetNumChannels();
	public static native  int GetUsingMMAP();

	// OPENSL (default) or LIBUSB when a USB device is active
	public static int GetMode()
	{
		return IsUsbDeviceActive() ? LIBUSB : OPENSL;
	}
		
	public static native void SetNumberOfBuffers(int n);
	public static native void SetMaxDriftInBuffers(int n);
	public static native void SetMaxNumInputs(int n);
	public static native void SetMaxNumOutputs(int n);
	private static native void SetInputOutputDeviceIds(int d1, int d2);
	public static native void SetRecFormat(int bitdepth); 	
	public static native void SetFramesPerBuffer(int fpb);
	public static native int NativeApplyAudioSettingsChanges();
	public static native boolean IsLastAudioOpenOk();
	public static native boolean SetSampleRate(int SRate); 
	public static native void SetEffectTailLength(double tailLength);
	public static native void SetCpuExclusiveCores(int[] cpuExclusiveCores, boolean applyAffinity, boolean tuneBuffers, boolean maximizeCpu, boolean reverb);
	public static native int GetNumUnderruns();

	public static native  void SetLowLatencyPerformanceModeEnabled(boolean enabled);
	public static native  boolean GetLowLatencyPerformanceModeEnabled();
	public static native  String GetActiveUsbDeviceId();
	public static native  boolean IsUsbDeviceActive();
	public static native  boolean IsUsbDevicePresent();
	public static native  boolean IsUsbDeviceSelectedForActivation();
	public static native  int SelectDeviceForActivation(boolean forOutput, String path, boolean force);
	public static native  String DumpUsbDeviceInfo();
	public static native  String GetAudioDeviceSelectedForActivation(boolean input);
	public static native  int GetAAudioDefaultDeviceId(int direction);
	public static native  double GetEffectTailLength();
	public static native  void InitializeNextSettings();
	public static native  boolean IsAAudioDeviceActive();
	public native static int QuickOpenSLSetup(int FPB, int SR, int bitDepthRecord, int bitDepthStream);
	public native static boolean IsAudiorouteAudioDevice();
	
	public static int GetCurrentOutputDeviceId()
	{
		// Falls back to DefaultDeviceId when nothing has been saved yet, and also after
		// SetSafeSettingsAfterOpeningError has written that value.
		return PrefManager.LoadInt(PREF_AUDIO_OUTPUT_DEVICE_ID, DefaultDeviceId);  
	}
	public static int GetCurrentInputDeviceId()
	{
		return PrefManager.LoadInt(PREF_AUDIO_INPUT_DEVICE_ID, DefaultDeviceId);  
	}		
	public static void SetCurrentInputDeviceId(int id)
	{
		// The id is saved first and the pair is then read back from preferences, so the native
		// side always receives both ids together and the other direction keeps its stored value.
		PrefManager.SaveInt(PREF_AUDIO_INPUT_DEVICE_ID, id);       	
		SetInputOutputDeviceIds(GetCurrentInputDeviceId(), GetCurrentOutputDeviceId());
	}
	public static void SetCurrentOutputDeviceId(int id)
	{
		PrefManager.SaveInt(PREF_AUDIO_OUTPUT_DEVICE_ID, id);       	
		SetInputOutputDeviceIds(GetCurrentInputDeviceId(), GetCurrentOutputDeviceId());
	}
	public static int GetCompositeDeviceMode()
	{
		return PrefManager.LoadInt(PREF_AUDIO_COMPOSITEDEVICEMODE, COMPOSITE_DEVICE_MODE_DEFAULT);
	}
	public static void SetCompositeDeviceMode(int val)
	{
		// Clamps out-of-range input into 0..2 before saving, e.g. -3 is stored as 0 and 7 as
		// COMPOSITE_DEVICE_AUDIO_ONLY.
		if(val < 0) val = 0;
		if(val > COMPOSITE_DEVICE_AUDIO_ONLY) val = COMPOSITE_DEVICE_AUDIO_ONLY;
		PrefManager.SaveInt(PREF_AUDIO_COMPOSITEDEVICEMODE, val);
	}
	public static boolean CompositeDeviceAudioAllowed()
	{
		int mode = GetCompositeDeviceMode();
		return mode == COMPOSITE_DEVICE_AUDIO_AND_MIDI || 
				mode == COMPOSITE_DEVICE_AUDIO_ONLY;
	}	
	public static boolean CompositeDeviceMidiAllowed()
	{
		int mode = GetCompositeDeviceMode();
		return mode == COMPOSITE_DEVICE_AUDIO_AND_MIDI ||
				mode == COMPOSITE_DEVICE_MIDI_ONLY;
	}
	
	public static void Reset() 
	{
		// Only these three fields are cleared; device lists, the SCO receiver and the pro-audio
		// flag keep their values. Init must run again before any call that dereferences audioMan.
		audioMan = null;
		audioFocusListener = null;
		deviceHasLowLatencyFeature = false;
	}
	
	public static void SetWantReverb(boolean val) {
		// After saving, all five flags are read back and passed to native together, so one changed
		// flag never leaves the others stale on the native side.
		PrefManager.SaveInt(PREF_AUDIO_REVERB, val ? 1 : 0 );
		SetCpuExclusiveCores(getExclusiveCores(), GetWantSetThreadAffinity(), GetWantTuneBuffers(), GetWantMaximizeCpu(), GetWantReverb());
	}
	public static boolean GetWantReverb() {
		return (PrefManager.LoadInt(PREF_AUDIO_REVERB, 0) == 1);
	}
	public static void SetWantSetAffinity(boolean val) {
		PrefManager.SaveInt(PREF_AUDIO_SETAFFINITY, val ? 1 : 0 );
	}
	public static boolean GetWantSetThreadAffinity() {
		// An unset preference reads as 1, so thread affinity is wanted by default, while reverb
		// defaults to off.
		return (PrefManager.LoadInt(PREF_AUDIO_SETAFFINITY, 1) == 1);
	}
	public static void SetWantTuneBuffers(boolean val) {
		PrefManager.SaveInt(PREF_AUDIO_TUNEBUFFERS, val ? 1 : 0 );
		SetCpuExclusiveCores(getExclusiveCores(), GetWantSetThreadAffinity(), GetWantTuneBuffers(), GetWantMaximizeCpu(), GetWantReverb());
	}	
	public static boolean GetWantTuneBuffers() {
		return (PrefManager.LoadInt(PREF_AUDIO_TUNEBUFFERS, 1) == 1);
	}
	public static void SetWantMaximizeCpu(boolean val) {
		PrefManager.SaveInt(PREF_AUDIO_MAXCPU, val ? 1 : 0 );
	}
	public static boolean GetWantMaximizeCpu() {
		// Maximize CPU is disabled
		return false;
	}

	private static class ScoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           // Handles only SCO state updates; other actions and any other SCO states fall through
           // without effect.
           String action = intent.getAction();

           if(action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
              int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
              int previousState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);

        	   Log.e(TAG, "ACTION_SCO_AUDIO_STATE_UPDATED, state: " + state + " prev state: " + previousState);
              switch(state) {
                 case AudioManager.SCO_AUDIO_STATE_CONNECTED:  
                	 // Audio is stopped and started again so the engine reopens on the new
                	 // Bluetooth route.
                	 QuickAlert.Toast("SCO AUDIO STATE CONNECTED");
                	 // Restart the audio now
                     AudioDevice.Stop();                     
                     AudioDevice.Start();
                     break;    
                 case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                	 QuickAlert.Toast("SCO AUDIO STATE DISCONNECTED");
                     // On disconnect, SCO is also switched off through audioMan before the
                     // restart, so playback returns to the regular route.
                     audioMan.stopBluetoothSco();
                     AudioDevice.Stop();                     
                     AudioDevice.Start();
                     break;
              }
           }
        }
    }
  
	/**
	 * Created and registered at most once by ActivateBluetoothAudio, so repeated activations reuse
	 * the same receiver.
	 */
	private static ScoBroadcastReceiver scoReceiver = null;

	public static void ActivateBluetoothAudio(Context context)
	{
		// Requires Init to have set audioMan. The connection result arrives later through
		// scoReceiver, which restarts audio once SCO connects.
		audioMan.setBluetoothScoOn(true);
		if(scoReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
		    // A single receiver, registered on the application context, serves every call.
		    scoReceiver = new ScoBroadcastReceiver();
		    context.getApplicationContext().registerReceiver(scoReceiver, intentFilter);
		}
	    audioMan.startBluetoothSco();
	}

	private static boolean audioDriverStarted = false;
	/**
	 * Set by DoStartAudioDrivers and cleared by DoStopAudioDrivers.
	 */
	private static boolean started = true; // Until proven otherwise
	private static boolean allowBackgroundAudio = false;
	private static boolean ignoreFocus = false;
    private static int currentMode = AudioDevice.OPENSL;
    /**
     * A HashSet, so adding the same listener twice returns false and it is notified once.
     */
    private static Set<AudioDeviceListener> listeners = new HashSet<AudioDeviceListener>();
	
	public static void SetBackgroundAudio(boolean val)
	{
		allowBackgroundAudio = val;
	}
	public static boolean AllowBackgroundAudio()
	{
		// Background audio is allowed if any one of three sources says so: the runtime flag, the
		// native route check, or the stored BACKGROUND_AUDIO preference.
		return allowBackgroundAudio || IsAudiorouteAudioDevice() || PrefManager.LoadBool("BACKGROUND_AUDIO", false);
	}
	public static void ClearListeners()
	{
		listeners.clear();
	}
	public static boolean AddListener(AudioDeviceListener l)
	{
		return listeners.add(l);
	}
	public static boolean RemoveListener(AudioDeviceListener l)
	{
		return listeners.remove(l);
	}
	private static void CallListeners(int settingsChanged)
	{
		// Notifies every registered listener with the same value, in HashSet order, which is not
		// guaranteed.
		for(AudioDeviceListener l : listeners)
		{
			l.OnDeviceChanged(settingsChanged);
		}
	}
	
	public interface AudioDeviceListener
	{
		void OnDeviceChanged(int settingsChanged); 
	}
    
    private static nTrackAudioFocusListener audioFocusListener;
    
    private static AudioManager audioMan = null;
    
	private static boolean deviceHasLowLatencyFeature = false;
	private static boolean deviceHasLowLatencyFeaturePro = false;
	
	/**
	 * Filled only by the device callback registered in Init on API 23 and later; the getters
	 * return these live lists, not copies.
	 */
	static List<AudioDeviceListEntry> inputDeviceList = new ArrayList<AudioDeviceListEntry>();
	static List<AudioDeviceListEntry> outputDeviceList = new ArrayList<AudioDeviceListEntry>();

	public static List<AudioDeviceListEntry> GetInputDevices()
	{
		return inputDeviceList;
	}
	public static List<AudioDeviceListEntry> GetOutputDevices()
	{
		return outputDeviceList;
	}
	
    public static void Init(Context context) {
		PackageManager pm = context.getPackageManager();
		// Both feature flags gate fast-path logic later: IsFastPathAvailable reads this one, and
		// the pro flag is only queried where FEATURE_AUDIO_PRO exists (API 23+).
		deviceHasLowLatencyFeature = pm
							.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);

		deviceHasLowLatencyFeaturePro = false;
		if(Build.VERSION.SDK_INT >= 23) 
		{
			deviceHasLowLatencyFeaturePro = pm
							.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);            		
		}
        
		audioMan = (AudioManager) context
		.getSystemService(Context.AUDIO_SERVICE);
    	
		if(Build.VERSION.SDK_INT >= 23) 
		{
			class cb extends AudioDeviceCallback
			{
				/**
				 * Builds entries from the reported devices using the given direction mask, removes
				 * any equal entry already present, then appends the new ones, so a device that
				 * reappears moves to the end instead of being listed twice.
				 */
				void ProcessList(AudioDeviceInfo [] list, List<AudioDeviceListEntry> currentList, int mask)
				{
					List<AudioDeviceListEntry> newList = AudioDeviceListEntry.createListFrom(list, mask);
					if(currentList.size() > 0)
					{
						for(AudioDeviceListEntry e : newList)
						{
							currentList.remove(e);  // Remove it if it already exists
						}
					}
					// And add it to the end
					currentList.addAll(newList);
				}
				/**
				 * Same matching as ProcessList but without re-adding, so a removed device
				 * disappears from the list.
				 */
				void ProcessListRemove(AudioDeviceInfo [] list, List<AudioDeviceListEntry> currentList, int mask)
				{
					List<AudioDeviceListEntry> newList = AudioDeviceListEntry.createListFrom(list, mask);
					if(currentList.size() > 0)
					{
						for(AudioDeviceListEntry e : newList)
						{
							currentList.remove(e);  // Remove it if it exists
						}
					}
				}				

				/**
				 * One added-devices event can contain both directions, so each list is updated
				 * with its own mask.
				 */
				@Override
				public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
					ProcessList(addedDevices, outputDeviceList, AudioManager.GET_DEVICES_OUTPUTS);
					ProcessList(addedDevices, inputDeviceList, AudioManager.GET_DEVICES_INPUTS);
				}

				@Override
				public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
					ProcessListRemove(removedDevices, outputDeviceList,  AudioManager.GET_DEVICES_OUTPUTS);
					ProcessListRemove(removedDevices, inputDeviceList, AudioManager.GET_DEVICES_INPUTS);
				}
			};
			// The callback is registered with a null handler, so events arrive on the main
			// thread's looper.
			final cb audioDeviceCallback = new cb();
			
			audioMan.registerAudioDeviceCallback(audioDeviceCallback, null);
			
		}
		// Created last, after audioMan, because RequestAudioFocus and AbandonAudioFocus pass this
		// listener to audioMan.
		audioFocusListener = new nTrackAudioFocusListener();
	}

	private native static boolean IsFirstTimeLoadingAfterAppUpdate();
	public static void LoadAudioSettings()
	{
		// The overloads without a mode pass currentMode, which is OPENSL in this class.
		LoadAudioSettings(currentMode, true);
	}
	
	public static boolean LoadAudioSettings(boolean setFpbAndRecPres)
	{
		return LoadAudioSettings(currentMode, setFpbAndRecPres);
	}
	
	public static boolean LoadAudioSettings(int mode, boolean setFpbAndRecPres)
	{
		// If the low-latency preference was never saved, its default comes from the native
		// first-load-after-update check.
		SetLowLatencyPerformanceModeEnabled(PrefManager.LoadBool(PREF_AUDIO_LOW_LATENCY_PERFORMANCE_MODE, IsFirstTimeLoadingAfterAppUpdate()));
		
		SetCpuExclusiveCores(getExclusiveCores(), 
							GetWantSetThreadAffinity(), 
							GetWantTuneBuffers(), GetWantMaximizeCpu(), GetWantReverb());

		boolean defaultsLoaded = false;
		
		if(mode == AudioDevice.OPENSL)
		{
			// A stored preset of -1, the value used when none is saved, means defaults were never
			// loaded. In that case the default preset is used and the method returns false.
			int recordingPreset = PrefManager.LoadInt(PREF_AUDIO_RECPRES, -1);
			defaultsLoaded = recordingPreset != -1; 
			
			SetRecordingPreset(defaultsLoaded ? recordingPreset : AudioDevice.DEFAULT_RECPRES());
			SetOutputRoute(PrefManager.LoadInt(PREF_AUDIO_OUTROUTE, AudioDevice.DEFAULT_OUTROUTE));
			SetMaxDriftInBuffers(PrefManager.LoadInt(PREF_AUDIO_MAXDRIFT, AudioDevice.DEFAULT_MAXDRIFT));
		
			if(setFpbAndRecPres)
			{
				// Skipped when setFpbAndRecPres is false, so the frames-per-buffer and sample-rate
				// values already staged in native are left untouched.
				PrefManager.LoadNativePreferences();  // set create buffers, sample rate, etc, per former values
			}

			if(!defaultsLoaded)
			{
				IsFastPathAvailable();
			}
		}
		return defaultsLoaded;
	}
	
	public static void SaveAudioSettings()
	{
		// Drift and the USB values are read back from native with input set to true, so the
		// input-side values are what gets stored.
		PrefManager.SaveNativePreferences();
		PrefManager.SaveInt(AudioDevice.PREF_AUDIO_MAXDRIFT, AudioDevice.GetMaxDriftInBuffers(true));
		PrefManager.SaveInt(AudioDevice.PREF_AUDIO_RECPRES, AudioDevice.GetRecordingPreset());
		PrefManager.SaveInt(AudioDevice.PREF_AUDIO_OUTROUTE, AudioDevice.GetOutputRoute());
		PrefManager.SaveBool(PREF_AUDIO_LOW_LATENCY_PERFORMANCE_MODE, AudioDevice.GetLowLatencyPerformanceModeEnabled());
		
		// USB details are saved only while a USB device is active, so the last USB setup survives
		// sessions on the default path.
		if(AudioDevice.IsUsbDeviceActive())
		{
			PrefManager.SaveString(PREF_AUDIO_USB_DEVICE_ID, AudioDevice.GetActiveUsbDeviceId());	// USB audio device that was last used
			PrefManager.SaveInt(PREF_AUDIO_USB_BUFFSIZE, AudioDevice.GetFramesPerBuffer(true));
			PrefManager.SaveInt(PREF_AUDIO_USB_NUMBUFF, AudioDevice.GetNumberOfBuffers(true));
			PrefManager.SaveInt(PREF_AUDIO_USB_SAMPRATE, AudioDevice.GetSampleRate(true));
			PrefManager.SaveInt(PREF_AUDIO_USB_NUM_INS, AudioDevice.GetMaxNumInputs(true));
			PrefManager.SaveInt(PREF_AUDIO_USB_NUM_OUTS, AudioDevice.GetMaxNumOutputs(true));
			PrefManager.SaveString(PREF_AUDIO_USB_IN_INTERFACE, AudioDevice.GetActiveAudioDevice(false));
			PrefManager.SaveString(PREF_AUDIO_USB_OUT_INTERFACE, AudioDevice.GetActiveAudioDevice(true));
		}
	}

	public static boolean IsLastUsedUsbDevice(String usbId)
	{
		String lastId = PrefManager.LoadString(PREF_AUDIO_USB_DEVICE_ID);
		// With no stored id, or an empty one, no device counts as last used.
		if(lastId != null && !lastId.isEmpty())
		{
			return usbId.equals(lastId);
		}
		return false;		
	}
	
	public static boolean AutomaticallyActivateDevice(int vendorId, int productId)
	{
		// The id format must match what SaveAudioSettings stored from GetActiveUsbDeviceId; e.g.
		// vendorId 1234 and productId 5 give "1234:5".
		String deviceId = vendorId + ":" + productId;

		if(!AudioDevice.IsLastUsedUsbDevice(deviceId))
			return false;		
		
		// Clears the staged settings before selecting interfaces and values. Any failed check
		// below returns false before ApplyAudioSettingsChanges, so nothing is applied.
		InitializeNextSettings();
		
		int numIns = 0, numOuts = 0, sampRate = 0, bufferSize = 0, numBuffers = 0;
		String inIf = "", outIf = "";
		
		boolean where = false, force = false;
		int res;
		inIf = PrefManager.LoadString(PREF_AUDIO_USB_IN_INTERFACE);
		// Each direction is restored only if an interface was saved for it. A saved interface with
		// a stored channel count of 0 aborts, and so does a rejected selection, which
		// SelectDeviceForActivation reports as -1.
		if(!inIf.isEmpty())
		{
			where = false;
			force = false;
			res = AudioDevice.SelectDeviceForActivation(where, inIf, force);
			if(res == -1)
				return false;
			
			numIns = PrefManager.LoadInt(PREF_AUDIO_USB_NUM_INS, 0);
			if(numIns == 0) return false;
			AudioDevice.SetMaxNumInputs(numIns );
		}
	
		outIf = PrefManager.LoadString(PREF_AUDIO_USB_OUT_INTERFACE);
		if(!outIf.isEmpty())
		{
			where = true;
			force = false;
			res = AudioDevice.SelectDeviceForActivation(where, outIf, force);
			if(res == -1)
				return false;

			numOuts = PrefManager.LoadInt(PREF_AUDIO_USB_NUM_OUTS, 0);
			if(numOuts == 0) return false;
			AudioDevice.SetMaxNumOutputs(numOuts);
		}
		// At least one direction must have been saved, otherwise there is no device to reopen.
		if(inIf.isEmpty() && outIf.isEmpty())
			return false;

		// Rate, buffer size and buffer count are all required; a stored 0 means the value was
		// never saved, and activation stops there.
		sampRate = PrefManager.LoadInt(PREF_AUDIO_USB_SAMPRATE, 0);
		if(sampRate == 0) return false;
		AudioDevice.SetSampleRate(sampRate);
		
		bufferSize = PrefManager.LoadInt(PREF_AUDIO_USB_BUFFSIZE, 0);
		if(bufferSize == 0) return false;
		AudioDevice.SetFramesPerBuffer(bufferSize);
	
		numBuffers = PrefManager.LoadInt(PREF_AUDIO_USB_NUMBUFF, 0);
		if(numBuffers == 0) return false;
		AudioDevice.SetNumberOfBuffers(numBuffers);
		
		int ok = AudioDevice.ApplyAudioSettingsChanges();
		return ok == AUDIOSETTINGS_OK;	
	}
	
	public static int GetOutputRoute()
	{
		// Derived from the live AudioManager state rather than from preferences: earpiece only
		// when the mode is in-communication and the speakerphone is off, otherwise speaker.
		return (audioMan.getMode() == AudioManager.MODE_IN_COMMUNICATION && !audioMan.isSpeakerphoneOn()) ? OUTPUT_ROUTE_EARPIECE : OUTPUT_ROUTE_SPEAKER;
	}
	
	public static void SetSafeSettingsAfterOpeningError()
	{
		// Resets both directions to DefaultDeviceId, so the next start uses the system default
		// devices.
		PrefManager.SaveInt(AudioDevice.PREF_AUDIO_INPUT_DEVICE_ID, AudioDevice.DefaultDeviceId);       	
		PrefManager.SaveInt(AudioDevice.PREF_AUDIO_OUTPUT_DEVICE_ID, AudioDevice.DefaultDeviceId);       	
	}
	
	public static void SetOutputRoute(int where)
	{
		ForceAudioToEarpiece(where == OUTPUT_ROUTE_EARPIECE);
	}
	
	public static void ForceAudioToEarpiece(boolean force) {
    
    	try {
    		if(force)
    		{
				// In-communication mode with the speakerphone off sends output to the earpiece.
				// Passing false only restores normal mode and leaves the speakerphone setting as
				// it is.
				audioMan.setMode(AudioManager.MODE_IN_COMMUNICATION);
				audioMan.setSpeakerphoneOn(false);
    		}
    		else 
    		{
    			audioMan.setMode(AudioManager.MODE_NORMAL);
    		}
    	}
    	catch(SecurityException e)
    	{
    		// A SecurityException is only logged. The readback below logs if the mode or
    		// speakerphone state did not take effect, and is done only when forcing.
    		Log.e("nTrackAudio", "Error setting audio to earpiece-" + (force ? "force=1" : "force=0"));
    	}
    	
    	// Check the settings!!
    	if(force)
    	{
    		if(!(audioMan.getMode() == AudioManager.MODE_IN_COMMUNICATION))
    			Log.e("nTrackAudio", "Error setting audio mode to in_communicatoin");
    		if(audioMan.isSpeakerphoneOn())
    			Log.e("nTrackAudio", "Error turning off speakerphone");
    	}
	}
	
	// This is the code to call the hidden function setForceUse on AudioSystem.
	// FORCE_USE = 0       No forced routing
	// FORCE_USE = 2       Force headphones
	public static void ForceAudioToHeadphones(boolean forceHeadPhones) {
		try
		{
            // AudioSystem is looked up by reflection and setForceUse(int, int) is static, so
            // invoke gets a null receiver. Any failure is caught and logged, and routing stays
            // unchanged.
            Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
            Class<?>[] setForceUseArgs = new Class[2];
            setForceUseArgs[0] = int.class;
            setForceUseArgs[1] = int.class;
            Method setForceUse = audioSystemClass.getMethod("setForceUse", setForceUseArgs); 
            int FORCE_USE = forceHeadPhones ? 2 : 0;
            setForceUse.invoke(null, 1, FORCE_USE);
		}
		catch(Exception e) { Dbg.msg("Exception setting stream routing"); Dbg.e("AudioDevice (Java)", "Exception setting stream routing"); }
	}
	
	private static native int GetOpenSLRecordingPreset();
	private static native void SetOpenSLRecordingPreset(int val);
	/**
	 * Recording preset and stream mode are kept only on the native side; these wrappers add no
	 * Java-side state.
	 */
	public static int GetRecordingPreset()
	{
		return GetOpenSLRecordingPreset();
	}
	public static void SetRecordingPreset(int val)
	{
		SetOpenSLRecordingPreset(val);
	}
	private static native void SetOpenSLStreamMode(int stream);
	public static void SetStreamMode(int stream)
	{
		SetOpenSLStreamMode(stream);
	}
	private static native int GetOpenSLStreamMode();
	public static int GetStreamMode()
	{
		return GetOpenSLStreamMode();
	}
		
	@SuppressLint("NewApi")
	public static int GetOptimalFramesPerBuffer() {
		// When the property is missing, Integer.parseInt(null) throws NumberFormatException. The
		// fallback is then the frames per buffer currently set in native.
		String sampleRate = audioMan
			    .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		try
		{
			return ComputeOptimalFramesPerBuffer(Integer.parseInt(sampleRate));
		}
		catch(NumberFormatException e) { 
			return GetFramesPerBuffer(true);
		}
	}
	
	// Optimal can be based on 20 ms latency
	public static int ComputeOptimalFramesPerBuffer(int sampleRate)
	{
		String framesPerBuffer = audioMan
				.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
		// Without the native buffer-size property, DEFAULT_BUFFSIZE is returned. With the
		// low-latency feature the native size is used unchanged.
		if(framesPerBuffer == null) return DEFAULT_BUFFSIZE;
		int buff = Integer.parseInt(framesPerBuffer);
		
		if(IsFastPathAvailable()) return buff;

		int optimalLatency = 20;
		// Frames for 20 ms, rounded up to a multiple of the native buffer size
		return (sampleRate * optimalLatency / 1000 + buff - 1) / buff * buff;
	}
	
	@SuppressLint("NewApi")
	public static int GetOptimalSampleRate() {
		int sampleRate = DEFAULT_SAMPRATE;
		// Without the low-latency feature the result is always DEFAULT_SAMPRATE; with it, the
		// device's native output rate is used when reported.
		if(!IsFastPathAvailable()) return sampleRate;
		String sampleRateString = audioMan
		    .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
		if(sampleRateString == null) return sampleRate;
		return Integer.parseInt(sampleRateString);
	}
	
	public static void EnableFastPath() 
	{
		// Only stages the values on the native side. They take effect when a caller such as
		// ApplyFastPathSettingsNow calls ApplyAudioSettingsChanges.
		SetFramesPerBuffer(GetOptimalFramesPerBuffer());
		SetSampleRate(GetOptimalSampleRate());
		if(!DiapasonApp.IsTunerStatic() && Build.VERSION.SDK_INT < 29)
		{
			// Only for API 28 and older
			SetRecordingPreset(AudioDevice.REC_PRESET_VOICE_RECOGNITION);
		}
	}
	
	public static void CheckApplyFastPathSettingsNow()
	{
		// The flag is saved before applying, so this runs at most once even if applying the
		// settings fails.
		if(!PrefManager.LoadBool(PREF_AUDIO_LOADED_DEFAULTS, false))
		{
			PrefManager.SaveBool(PREF_AUDIO_LOADED_DEFAULTS, true);
			ApplyFastPathSettingsNow();
		}	
	}
	
	public static int ApplyFastPathSettingsNow() 
	{
		// First change setting for next start-up time then apply
		if(IsUsbDeviceActive())
			return AUDIOSETTINGS_ERROR_SR;
		
		if(!IsFastPathEnabled(true))
		{
			InitializeNextSettings();
			EnableFastPath();
			return ApplyAudioSettingsChanges();
		}
		return AUDIOSETTINGS_ERROR_DEVICES;
	}

	public static int ApplyAudioSettingsChanges()
	{
		// Device ids are pushed before the native apply so the reopened engine uses the stored
		// devices. A negative native result returns early, before any focus handling.
		SetInputOutputDeviceIds(GetCurrentInputDeviceId(), GetCurrentOutputDeviceId());
		int res = NativeApplyAudioSettingsChanges();
		if(res < 0)
		{
			Log.e(TAG, "Error applying audio settings");
			return res;
		}
		if(GetMode() == LIBUSB)
		{
			// The USB path runs without audio focus and skips latency compensation. The default
			// path loads compensation and needs focus, and stops the drivers when focus is
			// refused.
			AbandonAudioFocus();
			LatencyCompensation.Ignore();
		}
		else if(GetMode() == OPENSL)
		{
			LatencyCompensation.Load();
			if(!RequestAudioFocus())
			{
				DoStopAudioDrivers();
				res = AUDIOSETTINGS_ERROR_AUDIOFOCUS;
			}
		}
		return res;
	}

	public static void RestartAudioEngine()
	{
		InitializeNextSettings();
		ApplyAudioSettingsChanges();
	}
	
	public static boolean IsFastPathAvailable()
	{
		return deviceHasLowLatencyFeature;
	}
	
	public static boolean IsFastPathAvailablePro()
	{
		return deviceHasLowLatencyFeaturePro;
	}

	public static boolean IsFastPathEnabled(boolean input)
	{
		if(!IsFastPathAvailable()) return false;
		// All three must hold. For example, with an optimal setup of 48000 Hz and 192 frames, a
		// current rate of 48000, a buffer of 192 and the VOICE_PERFORMANCE preset count as
		// enabled, while a buffer of 384 does not.
		return 	GetSampleRate(input) == GetOptimalSampleRate() && 
					GetFramesPerBuffer(input) == GetOptimalFramesPerBuffer() &&
					(GetRecordingPreset() == REC_PRESET_VOICE_RECOGNITION || GetRecordingPreset() == REC_PRESET_VOICE_PERFORMANCE);  
	}
	
    
	public static boolean AudioFocusOk() {
		// Checks run in order and stop at the first true; a new focus request is only made when
		// USB is inactive, focus is not ignored and focus is not already held.
		return IsUsbDeviceActive() || ShouldIgnoreFocus() || DoesHaveAudioFocus() || RequestAudioFocus();
	}
	
	private static void SetIgnoreFocus(boolean val)
	{
		ignoreFocus = val;
	}
	
	public static boolean ShouldIgnoreFocus()
	{
		// Only SetIgnoreFocus changes this flag, and the dialog's ignore button is the only
		// caller, so once set it stays true.
		return ignoreFocus;
	}
	
	static void Retry(boolean tryAgain)
	{
		if(tryAgain)
		{
			DoStartAudioDrivers();
		}
	}
	
	public static void AudioFocusErrorDialog(final boolean tryAgain) 
	{
		AnalyticsTracker.SendScreenView("AudioFocusErrorDialog");
		// With no context available the dialog is skipped and nothing is retried.
		if(QuickAlert.GetQuickAlertContext() == null)
		{
			return;
		}
		AlertDialog.Builder dlg = new AlertDialog.Builder( QuickAlert.GetQuickAlertContext() );
		dlg.setTitle(R.string.audio_focus_error_title);
		dlg.setMessage(R.string.audio_focus_error_message);
		dlg.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Retry(tryAgain);
				dialog.dismiss();
			}
		});
    	dlg.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ignoring sets the flag before retrying, so Start and Stop skip focus handling
				// from then on.
				SetIgnoreFocus(true);
				Retry(tryAgain);
				dialog.dismiss();
			}
		});
        dlg.create().show();
	}
	
	public static boolean Start()
	{
		nTrackLog.i("AUDIOSTART", "Audiodevice.Start");
		if( GetMode() == OPENSL )
		{
    		
			// Only the default path needs focus. After a refusal the calling thread sleeps 300 ms
			// before one more request; if that also fails, the error dialog is shown and the
			// drivers are not started.
			if(!ShouldIgnoreFocus() && !RequestAudioFocus()) // check if we have audio focus
	    	{
				SystemClock.sleep(300); // no audio focus, quick retry after 300 ms
				QuickAlert.Toast("Retrying getting audio focus");
				if(RequestAudioFocus())
	    		{
					DoStartAudioDrivers();
	    			return true;
	    		}
				AudioFocusErrorDialog(/*tryAgain*/ true);
	        	return false;
	        }
		}
		DoStartAudioDrivers();
		return true;
	}
	public static boolean Stop()
	{
		if( GetMode() == OPENSL )
		{
			// When focus is being ignored it was never requested, so abandoning it is skipped.
			if(!ShouldIgnoreFocus()) // If we are ignoring focus, do not release focus
			{
			    AbandonAudioFocus(); 
			}
		}
		
	    DoStopAudioDrivers();
		return true;
	}
	
	static private native void NativeStartAudioDrivers();
	static private native void NativeStopAudioDrivers();
	
	public static void DoStartAudioDrivers()
	{
		// Both start and stop are no-ops when the native library failed to load, which leaves the
		// started flag unchanged.
		if(DiapasonApp.libraryLoadingError) return;
		// Device ids are pushed again right before starting, so the drivers open the devices
		// currently saved in preferences.
		SetInputOutputDeviceIds(GetCurrentInputDeviceId(), GetCurrentOutputDeviceId());
		NativeStartAudioDrivers();
		started = true;
	}
	public static void DoStopAudioDrivers()
	{
		if(DiapasonApp.libraryLoadingError) return;
		NativeStopAudioDrivers();		
		started = false;
		nTrackLog.i("AUDIOSTART", "DoStopAudioDrivers");
	}
	
	public static boolean DoesHaveAudioFocus()
	{
		return audioFocusListener != null && audioFocusListener.DoesHaveAudioFocus();
	}
	public static boolean RequestAudioFocus() // do this before actual start!
	{
		// Requires Init to have created audioMan and audioFocusListener. The listener's flag is
		// updated on both outcomes so DoesHaveAudioFocus mirrors the last request.
		if (audioMan.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ==  AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
		{
			audioFocusListener.SetHasAudioFocus(true);
			return true;
		}
		audioFocusListener.SetHasAudioFocus(false);
		return false;
	}

	public static boolean AbandonAudioFocus()
	{
		// The listener's flag is cleared only when the release is granted; otherwise a toast is
		// shown and false is returned.
		if (audioMan.abandonAudioFocus(audioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) 
		{
				audioFocusListener.SetHasAudioFocus(false);
				return true;
		}
		else 
		{
			Dbg.Toast("Could not release audio focus! If this causes problems, please report us.");
			return false;
		}
	}

    static private int[] getExclusiveCores()
    {
    	int [] ret = new int[0];
    	
    	// The result is an empty array when affinity is not wanted, on API levels below 24, or
    	// when the platform call throws.
    	if(!GetWantSetThreadAffinity()) return ret;
    	
    	if(Build.VERSION.SDK_INT >= 24) {
    		try {
    			 ret = android.os.Process.getExclusiveCores();
    		}
    		catch(RuntimeException r)
    		{
    			Log.d("RuntimeException","Error invoking getExclusiveCores");
    		}
    	}
    	return ret;
    }

    // Assumes currently opened values in audio driver; falls back to 16-bit stereo at 44.1 kHz
    public static long CalculateMinSpace(long recordingDuration) {
		// Bytes needed for the given duration: e.g. 24-bit, 48000 Hz, 2 channels and 10 give 3 x
		// 48000 x 2 x 10 = 2,880,000. The first three factors multiply as int before
		// recordingDuration widens the product to long, and a zero or negative result falls back
		// to 176400 per unit of duration.
		long minSpace = GetBitDepthRecording() / 8 * GetSampleRate(true) * GetNumChannels() * recordingDuration;
		return minSpace <= 0L ? 176400L * recordingDuration : minSpace;
	} 

    // VOICE_RECOGNITION by default, GENERIC for the tuner
    public final static int DEFAULT_RECPRES()
    {
    	return DiapasonApp.IsTunerStatic() ? REC_PRESET_GENERIC : REC_PRESET_VOICE_RECOGNITION;
    }
	
}
