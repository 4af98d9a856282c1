package engine;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.UsbHandler;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in for the USB driver: opening a device reads its interfaces (audio streaming,
 * MIDI streaming) from the system's device list; a device with audio streaming, when the
 * composite mode allows audio, becomes an input and an output interface of ShadowAudioDevice
 * until it is closed. No data is streamed.
 */
@Implements(UsbHandler.class)
public class ShadowUsbHandler {
    static class Opened {
        UsbDevice device;
        boolean streaming, midi;
        String in, out;
    }

    static final Map<Long, Opened> opened = new HashMap<>();
    static long lastHandle;

    @Resetter
    public static void reset() {
        opened.clear();
        lastHandle = 0;
    }

    static boolean HasSubclass(UsbDevice device, int subclass) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface itf = device.getInterface(i);
            if ((itf.getInterfaceClass() == 1 || itf.getInterfaceClass() == 255) && itf.getInterfaceSubclass() == subclass)
                return true;
        }
        return false;
    }

    /** The handle of the opened device, 0 when the system lists no such device. */
    @Implementation
    protected long NativeOpenDevice(int fd, int vid, int pid, int compositeMode) {
        UsbManager manager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() != vid || device.getProductId() != pid)
                continue;
            Opened o = new Opened();
            o.device = device;
            o.streaming = HasSubclass(device, UsbHandler.ITF_SUBCLASS_AUDIOSTREAMING)
                    && compositeMode != AudioDevice.COMPOSITE_DEVICE_MIDI_ONLY;
            o.midi = HasSubclass(device, UsbHandler.ITF_SUBCLASS_MIDISTREAMING)
                    && compositeMode != AudioDevice.COMPOSITE_DEVICE_AUDIO_ONLY;
            if (o.streaming) {
                String name = device.getProductName() != null ? device.getProductName() : device.getDeviceName();
                o.in = name + " in [USB]";
                o.out = name + " out [USB]";
                ShadowAudioDevice.usbInterfaces.put(o.in, vid + ":" + pid);
                ShadowAudioDevice.usbInterfaces.put(o.out, vid + ":" + pid);
            }
            opened.put(++lastHandle, o);
            return lastHandle;
        }
        return 0;
    }

    @Implementation
    protected void NativeCloseDevice(long handle) {
        Opened o = opened.remove(handle);
        if (o != null && o.streaming) {
            ShadowAudioDevice.usbInterfaces.remove(o.in);
            ShadowAudioDevice.usbInterfaces.remove(o.out);
        }
    }

    @Implementation
    protected static boolean HasAudioStreaming(long handle) {
        Opened o = opened.get(handle);
        return o != null && o.streaming;
    }

    /** Every streaming interface the stand-in reads is one it can play. */
    @Implementation
    protected static boolean IsAudioSupported(long handle) {
        return HasAudioStreaming(handle);
    }

    @Implementation
    protected static boolean HasMidi(long handle) {
        Opened o = opened.get(handle);
        return o != null && o.midi;
    }

    /** The most current (mA) that the device's first configuration asks for. */
    @Implementation
    protected int GetDeviceMaxCurrent(long handle) {
        Opened o = opened.get(handle);
        return o != null && o.device.getConfigurationCount() > 0 ? o.device.getConfiguration(0).getMaxPower() : 0;
    }

    @Implementation
    protected String DumpDeviceInfo(long handle) {
        Opened o = opened.get(handle);
        return o == null ? "" : o.device.getVendorId() + ":" + o.device.getProductId() + " " + o.device.getDeviceName()
                + " interfaces: " + o.device.getInterfaceCount();
    }
}
