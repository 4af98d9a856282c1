/*
 * Keeps a latency compensation value, in samples, in native code and stores it together with the
 * audio device settings that were active when it was set. Set pushes the value to native code and
 * saves it with the sample rate, buffer count, buffer size and performance mode. Load copies the
 * stored value back into native code. IsDirty compares the saved settings with the current device,
 * so a caller can tell when the stored value no longer fits.
 */
package com.taltabex.common;

import android.util.Log;

public class LatencyCompensation {
    private static final String PREF_COMPENSATION = "latency_compensation";
    private static final String PREF_SAMPRATE = "latency_compensation_samplerate";
    private static final String PREF_NUMBUFF = "latency_compensation_numbuffers";
    private static final String PREF_BUFFSIZE = "latency_compensation_buffersize";
    private static final String LAST_PREF_PERF_MODE = "last_perf_mode";

    public static int Get() {
        return NativeGetCompensation();
    }

    public static void Ignore() {
        NativeSetCompensation(0);
    }

    /**
     * Returns false only when the stored value is nonzero and every saved setting matches the
     * device. The checks run in order and only the first mismatch is logged. For example, a saved
     * rate of 48000 against an actual 44100 logs "GetSampleRate mismatch: 48000 != 44100" and
     * returns true.
     */
    public static boolean IsDirty() {
        String debugmessage;

        if (PrefManager.LoadInt(PREF_COMPENSATION, 0) == 0) {
            debugmessage = "Latency compensation is 0";
        }
        else if (PrefManager.LoadInt(PREF_BUFFSIZE, 0) != AudioDevice.GetFramesPerBuffer(true)) {
            debugmessage = "GetFramesPerBuffer mismatch";
        }
        else if (PrefManager.LoadInt(PREF_NUMBUFF, 0) != AudioDevice.GetNumberOfBuffers(true)) {
            debugmessage = "GetNumberOfBuffers mismatch";
        } else {

            // A value of -1 means no mode was ever saved, so the mode check is skipped. Otherwise
            // a saved 1 must match an enabled low-latency mode and a saved 0 a disabled one.
            int lastPerfMode = PrefManager.LoadInt(LAST_PREF_PERF_MODE, -1);
            if (lastPerfMode != -1 && (lastPerfMode != 0) != AudioDevice.GetLowLatencyPerformanceModeEnabled()) {
                debugmessage = "Perf mode mismatch";
            } else {
                int actualRate = AudioDevice.GetSampleRate(true);
                int savedRate = PrefManager.LoadInt(PREF_SAMPRATE, 0);
                if (savedRate == actualRate) return false;
                debugmessage = "GetSampleRate mismatch: " + String.valueOf(savedRate) + " != " + String.valueOf(actualRate);
            }
        }

        Log.d("LATENCY_TRIGGER", debugmessage);

        return true;
    }

    public static void Load()  {
        NativeSetCompensation(PrefManager.LoadInt("latency_compensation", 0));
    }

    private static native int NativeGetCompensation();


    private static native void NativeSetCompensation(int samples);


    /**
     * Stores the current device settings along with the value, so later IsDirty calls return false
     * until the device configuration changes.
     */
    public static void Set(int samples)  {
        NativeSetCompensation(samples);

        // save latency compensation related settings
        PrefManager.SaveInt(PREF_SAMPRATE, AudioDevice.GetSampleRate(true));
        PrefManager.SaveInt(PREF_NUMBUFF, AudioDevice.GetNumberOfBuffers(true));
        PrefManager.SaveInt(PREF_BUFFSIZE, AudioDevice.GetFramesPerBuffer(true));
        PrefManager.SaveInt(PREF_COMPENSATION, samples);
        PrefManager.SaveInt(LAST_PREF_PERF_MODE,
                AudioDevice.GetLowLatencyPerformanceModeEnabled() ? 1 : 0);
    }
}
