/*
 * Keeps the device state in static fields that the reset method restores. The Set methods for the
 * Settings fields, and SelectDeviceForActivation, write only next. NativeApplyAudioSettingsChanges
 * or NativeStartAudioDrivers then copy next into active. The interface lists are the fixed
 * built-in names plus the keys of usbInterfaces, so a USB interface is accepted only once it is in
 * that map.
 */
package engine;

import com.taltabex.common.AudioDevice;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the audio device: the built-in interfaces (plus the USB interfaces that
 * ShadowUsbHandler opened) with the rates and buffer sizes they take, the settings chosen for the
 * next opening and those of the open device, and whether the drivers run. Nothing is played.
 * The boolean of the getters tells which settings: true those of the open device, false the next.
 */
@Implements(AudioDevice.class)
public class ShadowAudioDevice {
    static final String[] BUILT_IN_INPUTS = {"Built-in microphone [OpenSL]", "Built-in microphone [AAudio]"};
    static final String[] BUILT_IN_OUTPUTS = {"Built-in speaker [OpenSL]", "Built-in speaker [AAudio]"};
    static final long[] RATES = {44100, 48000};
    static final int[] BUFFER_SIZES = {128, 256, 512, 1024, 2048, 4096};

    /** One set of settings of the device. */
    public static class Settings implements Cloneable {
        public String in = BUILT_IN_INPUTS[0], out = BUILT_IN_OUTPUTS[0];
        public int sampleRate = AudioDevice.DEFAULT_SAMPRATE, framesPerBuffer = AudioDevice.DEFAULT_BUFFSIZE;
        public int numBuffers = AudioDevice.DEFAULT_NUMBUFF, maxDrift = AudioDevice.DEFAULT_MAXDRIFT;
        public int maxIns = 1, maxOuts = 2;

        Settings copy() {
            try {
                return (Settings) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Settings next = new Settings();
    public static Settings active = new Settings();
    public static boolean running;
    /** How often the drivers were started. */
    public static int starts;
    /** Settings of the recording that no opening changes. */
    public static int recBits = 16, streamBits = 16, recPreset = AudioDevice.REC_PRESET_GENERIC;
    public static boolean lowLatencyPerformanceMode, mixing64;
    public static double effectTail;
    public static int inputDeviceId, outputDeviceId;
    /** The last SetCpuExclusiveCores call: affinity, tune buffers, maximize CPU, reverb. */
    public static boolean[] cpuFlags = new boolean[4];
    /** USB interfaces opened by the USB driver: name to "vid:pid". */
    public static final Map<String, String> usbInterfaces = new LinkedHashMap<>();

    @Resetter
    public static void reset() {
        next = new Settings();
        active = new Settings();
        running = lowLatencyPerformanceMode = mixing64 = false;
        starts = 0;
        recBits = streamBits = 16;
        recPreset = AudioDevice.REC_PRESET_GENERIC;
        effectTail = 0;
        inputDeviceId = outputDeviceId = 0;
        cpuFlags = new boolean[4];
        usbInterfaces.clear();
    }

    static Settings of(boolean open) {
        return open ? active : next;
    }

    static List<String> Interfaces(String[] builtIn) {
        List<String> all = new ArrayList<>(Arrays.asList(builtIn));
        all.addAll(usbInterfaces.keySet());
        return all;
    }

    /**
     * Prefers the USB id of the chosen input over that of the output; gives null when neither
     * chosen interface is a USB one.
     */
    static String UsbId(Settings s) {
        String id = usbInterfaces.get(s.in);
        return id != null ? id : usbInterfaces.get(s.out);
    }

    @Implementation
    protected static String[] ListAvailableInputDevices() {
        return Interfaces(BUILT_IN_INPUTS).toArray(new String[0]);
    }

    @Implementation
    protected static String[] ListAvailableOutputDevices() {
        return Interfaces(BUILT_IN_OUTPUTS).toArray(new String[0]);
    }

    /** Every interface takes every rate and buffer size of the lists. */
    @Implementation
    protected static long[] GetAllowedSampleRates(boolean open) {
        return RATES.clone();
    }

    @Implementation
    protected static int[] GetAllowedBufferSizes(boolean open) {
        return BUFFER_SIZES.clone();
    }

    /** Any input goes with any output: a known name is accepted (1), an unknown one refused (-1). */
    @Implementation
    protected static int SelectDeviceForActivation(boolean forOutput, String name, boolean force) {
        if (!Interfaces(forOutput ? BUILT_IN_OUTPUTS : BUILT_IN_INPUTS).contains(name))
            return -1;
        if (forOutput)
            next.out = name;
        else
            next.in = name;
        return 1;
    }

    @Implementation
    protected static String FindCompatibleInDevice(String out, boolean withBits) {
        return Interfaces(BUILT_IN_OUTPUTS).contains(out) ? next.in : "";
    }

    @Implementation
    protected static String FindCompatibleOutDevice(String in, boolean withBits) {
        return Interfaces(BUILT_IN_INPUTS).contains(in) ? next.out : "";
    }

    @Implementation
    protected static String GetActiveAudioDevice(boolean output) {
        return output ? active.out : active.in;
    }

    @Implementation
    protected static String GetAudioDeviceSelectedForActivation(boolean output) {
        return output ? next.out : next.in;
    }

    @Implementation
    protected static void InitializeNextSettings() {
        next = active.copy();
    }

    /** Opens the device with the next settings: 0, or the error code of the first bad value. */
    @Implementation
    protected static int NativeApplyAudioSettingsChanges() {
        // Checks run in this order, so a rate of 22050 with a buffer of 100 reports
        // AUDIOSETTINGS_ERROR_SR, not the buffer error; on any error, active and running stay as
        // they were.
        if (!Interfaces(BUILT_IN_INPUTS).contains(next.in) || !Interfaces(BUILT_IN_OUTPUTS).contains(next.out))
            return AudioDevice.AUDIOSETTINGS_ERROR_DEVICES;
        if (Arrays.stream(RATES).noneMatch(r -> r == next.sampleRate))
            return AudioDevice.AUDIOSETTINGS_ERROR_SR;
        if (Arrays.stream(BUFFER_SIZES).noneMatch(b -> b == next.framesPerBuffer))
            return AudioDevice.AUDIOSETTINGS_ERROR_FPB;
        if (next.maxIns < 1 || next.maxOuts < 1)
            return AudioDevice.AUDIOSETTINGS_ERROR_CHANNELS;
        active = next.copy();
        running = true;
        return AudioDevice.AUDIOSETTINGS_OK;
    }

    /** Drivers that are stopped open with the settings chosen so far. */
    @Implementation
    protected static void NativeStartAudioDrivers() {
        // Next is taken only when stopped, so a second start while running keeps the active
        // settings but still adds one to starts.
        if (!running)
            active = next.copy();
        running = true;
        starts++;
    }

    @Implementation
    protected static void NativeStopAudioDrivers() {
        running = false;
    }

    @Implementation
    protected static boolean SetSampleRate(int rate) {
        boolean changed = next.sampleRate != rate;
        next.sampleRate = rate;
        return changed;
    }

    @Implementation
    protected static int GetSampleRate(boolean open) {
        return of(open).sampleRate;
    }

    @Implementation
    protected static void SetFramesPerBuffer(int frames) {
        next.framesPerBuffer = frames;
    }

    @Implementation
    protected static int GetFramesPerBuffer(boolean open) {
        return of(open).framesPerBuffer;
    }

    @Implementation
    protected static void SetNumberOfBuffers(int n) {
        next.numBuffers = n;
    }

    @Implementation
    protected static int GetNumberOfBuffers(boolean open) {
        return of(open).numBuffers;
    }

    @Implementation
    protected static void SetMaxDriftInBuffers(int n) {
        next.maxDrift = n;
    }

    @Implementation
    protected static int GetMaxDriftInBuffers(boolean open) {
        return of(open).maxDrift;
    }

    @Implementation
    protected static void SetMaxNumInputs(int n) {
        next.maxIns = n;
    }

    @Implementation
    protected static int GetMaxNumInputs(boolean open) {
        return of(open).maxIns;
    }

    @Implementation
    protected static void SetMaxNumOutputs(int n) {
        next.maxOuts = n;
    }

    @Implementation
    protected static int GetMaxNumOutputs(boolean open) {
        return of(open).maxOuts;
    }

    /** The built-in microphone is mono, the speaker stereo; a USB interface has 2 of each. */
    @Implementation
    protected static int GetNumAvailableInputs(boolean open) {
        // Depends only on whether the chosen input is a key of usbInterfaces, so a USB output with
        // the built-in microphone still gives 1.
        return usbInterfaces.containsKey(of(open).in) ? 2 : 1;
    }

    @Implementation
    protected static int GetNumAvailableOutputs(boolean open) {
        return 2;
    }

    @Implementation
    protected static int GetNumInputsIdeal(boolean open) {
        return GetNumAvailableInputs(open);
    }

    @Implementation
    protected static void SetRecFormat(int bits) {
        recBits = bits;
    }

    @Implementation
    protected static int GetBitDepthRecording() {
        return recBits;
    }

    @Implementation
    protected static void SetBitDepthStreaming(int bits) {
        streamBits = bits;
    }

    @Implementation
    protected static int GetBitDepthStreaming() {
        return streamBits;
    }

    @Implementation
    protected static void SetOpenSLRecordingPreset(int preset) {
        recPreset = preset;
    }

    @Implementation
    protected static int GetOpenSLRecordingPreset() {
        return recPreset;
    }

    @Implementation
    protected static void SetInputOutputDeviceIds(int in, int out) {
        inputDeviceId = in;
        outputDeviceId = out;
    }

    /** No Android device is the default one. */
    @Implementation
    protected static int GetAAudioDefaultDeviceId(int direction) {
        return AudioDevice.DefaultDeviceId;
    }

    @Implementation
    protected static void SetLowLatencyPerformanceModeEnabled(boolean enabled) {
        lowLatencyPerformanceMode = enabled;
    }

    @Implementation
    protected static boolean GetLowLatencyPerformanceModeEnabled() {
        return lowLatencyPerformanceMode;
    }

    @Implementation
    protected static boolean Set64bitMixing(boolean enable) {
        mixing64 = enable;
        return true;
    }

    @Implementation
    protected static boolean Get64bitMixing() {
        return mixing64;
    }

    @Implementation
    protected static void SetEffectTailLength(double seconds) {
        effectTail = seconds;
    }

    @Implementation
    protected static double GetEffectTailLength() {
        return effectTail;
    }

    @Implementation
    protected static void SetCpuExclusiveCores(int[] cores, boolean affinity, boolean tuneBuffers, boolean maximizeCpu, boolean reverb) {
        cpuFlags = new boolean[] {affinity, tuneBuffers, maximizeCpu, reverb};
    }

    @Implementation
    protected static boolean IsUsbDeviceActive() {
        return UsbId(active) != null;
    }

    @Implementation
    protected static boolean IsUsbDeviceSelectedForActivation() {
        return UsbId(next) != null;
    }

    @Implementation
    protected static String GetActiveUsbDeviceId() {
        return UsbId(active);
    }

    /** The USB interfaces opened, "name vid:pid" a line (an issue report carries it). */
    @Implementation
    protected static String DumpUsbDeviceInfo() {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : usbInterfaces.entrySet())
            b.append(e.getKey()).append(' ').append(e.getValue()).append('\n');
        return b.toString();
    }
}
