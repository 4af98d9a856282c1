/*
 * Bridges Android MIDI devices to native code. SetupMidi starts native MIDI support and registers
 * a callback that tells native code when devices come or go. getDevicesInfo flattens every device
 * port into a per-direction list, and the index-based getters and openDevice read those lists
 * afterwards. openDevice returns a MidiDeviceHandler at once, while the device opens
 * asynchronously. Incoming bytes reach native code through onMidiInputData, and outgoing bytes are
 * written through the handler's send methods.
 */
package com.taltabex.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltabex.diapason.DiapasonApp;

import java.io.IOException;
import java.util.ArrayList;

public class MidiHandler  {

    Context theContext;

    /**
     * Filled by getDevicesInfo, one entry per port. Each getter and openDevice needs the matching
     * list built first, because the lists stay null until then.
     */
    ArrayList<MidiDeviceFlat> devicesFlatIn;
    ArrayList<MidiDeviceFlat> devicesFlatOut;

    public native void SetupNativeMIDI();

    @TargetApi(Build.VERSION_CODES.M)
    public void SetupMidi(Context ctx)
    {
        theContext = ctx;

        // On ChromeOS below API level P this returns before native setup or callback registration,
        // so no device-change notices arrive.
        if (DiapasonApp.IsChromeOS() && Build.VERSION.SDK_INT<Build.VERSION_CODES.P)
            return;

        PackageManager pm = theContext.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_MIDI))
        {
            SetupNativeMIDI();

            final MidiManager m = (MidiManager) theContext.getSystemService(Context.MIDI_SERVICE);

            // is this saved properly after ui thread restarts?

            m.registerDeviceCallback(new MidiManager.DeviceCallback()
            {

                @Override
                public void onDeviceAdded (final MidiDeviceInfo device)
                {
                    // The callback is registered with a null handler, so its delivery thread is
                    // unspecified. Each notice is therefore posted to the main looper before the
                    // native refresh is started.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PerformActionOnThread.Perform (
                                    () -> {
                                        NativeMIDIDevicesChanged();
                                        return true;
                                    },

                                    b -> {},
                                    nString.get(58089)
                            );
                        }
                    });

                }

                @Override
                public void onDeviceRemoved (final MidiDeviceInfo device)
                {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PerformActionOnThread.Perform (
                                    () -> {
                                        NativeMIDIDevicesChanged();
                                        return true;
                                    },

                                    b -> {},
                                    nString.get(58089)
                            );
                        }
                    });
                }
            }, null);
        }
    }

    public native void NativeMIDIDevicesChanged();

    /**
     * Rebuilds the list for one direction from the current devices and returns its names in list
     * order. That position is the index later passed to the getters and openDevice. The result is
     * empty when there is no context or no MIDI feature.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public String[] getDevicesInfo(int isInput)
    {
        if (theContext!=null) {
            PackageManager pm = theContext.getPackageManager();
            if (pm.hasSystemFeature(PackageManager.FEATURE_MIDI)) {
                MidiManager m = (MidiManager) theContext.getSystemService(Context.MIDI_SERVICE);
                MidiDeviceInfo[] infos = m.getDevices();
                ArrayList<MidiDeviceFlat> aFlats;

                // The input list counts each device's output ports, because the app receives data
                // from a device's output port. The output list likewise counts input ports.
                if (isInput != 0) {
                    devicesFlatIn = new ArrayList<>();
                    aFlats = devicesFlatIn;

                    for (int i = 0; i < infos.length; i++) {
                        String name = (String) infos[i].getProperties().get(MidiDeviceInfo.PROPERTY_NAME);
                        // Falls back to the product name. If both are null, the name becomes
                        // "null" plus the device position.
                        if (name == null)
                            name = (String) infos[i].getProperties().get(MidiDeviceInfo.PROPERTY_PRODUCT);
                        for (int p = 0; p < infos[i].getOutputPortCount(); p++) {
                            MidiDeviceFlat flat = new MidiDeviceFlat();
                            // The device's position in getDevices is appended, and all ports of
                            // one device share it. For example, device 2 named "Keys" with two
                            // output ports gives two entries, "Keys 2" with port 0 and "Keys 2"
                            // with port 1.
                            flat.name = name + " " + Integer.toString(i);
                            flat.device = i;
                            flat.deviceId = infos[i].getId();
                            flat.port = p;
                            // Taken before the add, so it equals the entry's position in the list:
                            // 0, 1, 2 and so on.
                            flat.flatdeviceIndex = devicesFlatIn.size();
                            flat.isInput = 1;

                            devicesFlatIn.add(flat);
                        }
                    }
                } else {
                    devicesFlatOut = new ArrayList<>();
                    aFlats = devicesFlatOut;

                    for (int i = 0; i < infos.length; i++) {
                        String name = (String) infos[i].getProperties().get(MidiDeviceInfo.PROPERTY_NAME);
                        if (name == null)
                            name = (String) infos[i].getProperties().get(MidiDeviceInfo.PROPERTY_PRODUCT);
                        for (int p = 0; p < infos[i].getInputPortCount(); p++) {
                            MidiDeviceFlat flat = new MidiDeviceFlat();
                            flat.name = name + " " + Integer.toString(i);
                            flat.device = i;
                            flat.deviceId = infos[i].getId();
                            flat.port = p;
                            flat.flatdeviceIndex = devicesFlatOut.size();
                            flat.isInput = 0;

                            devicesFlatOut.add(flat);
                        }
                    }
                }

                ArrayList<String> aNames = new ArrayList<>();
                for (int i = 0; i < aFlats.size(); i++) {
                    aNames.add(aFlats.get(i).name);
                }

                return aNames.toArray(new String[0]);
            }
        }

        return new String[] {};
    }

    /**
     * Returns -1 when the index is past the end of the list built by the last getDevicesInfo call
     * for that direction.
     */
    public int getDevicesInfoDev(int deviceIndex, int isInput) {
        if (isInput!=0) {
            if (deviceIndex>=devicesFlatIn.size()) return -1;
            return devicesFlatIn.get(deviceIndex).device;
        }
        else {
            if (deviceIndex>=devicesFlatOut.size()) return -1;
            return devicesFlatOut.get(deviceIndex).device;
        }
    }


    public int getDevicesInfoDevUnique(int deviceIndex, int isInput) {
        if (isInput!=0) {
            if (deviceIndex>=devicesFlatIn.size()) return -1;
            return devicesFlatIn.get(deviceIndex).deviceId;
        }
        else {
            if (deviceIndex>=devicesFlatOut.size()) return -1;
            return devicesFlatOut.get(deviceIndex).deviceId;
        }
    }

    public int getDevicesInfoPort(int deviceIndex, int isInput) {
        if (isInput!=0) {
            if (deviceIndex>=devicesFlatIn.size()) return -1;
            return devicesFlatIn.get(deviceIndex).port;
        }
        else
        {
            if (deviceIndex>=devicesFlatOut.size()) return -1;
            return devicesFlatOut.get(deviceIndex).port;
        }
    }

    /**
     * Receives bytes from an opened input port. deviceIndex is the entry's position in the input
     * list.
     */
    native void onMidiInputData(int deviceIndex, byte[] msg, int offset, int count, long timestamp);

    /**
     * Tracks one open request. The device arrives later in onDeviceOpened on the main looper, and
     * its port is opened after that on a separate thread.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public class MidiDeviceHandler implements
            MidiManager.OnDeviceOpenedListener
    {
        MidiDevice theDevice = null;
        MidiInputPort inputPort = null;
        MidiOutputPort outputPort = null;

        /**
         * Set when closedevice is called before the device has arrived, so onDeviceOpened closes
         * it instead of opening a port.
         */
        boolean closeRequested = false;
        MidiDeviceFlat midiDeviceFlat;

        MidiDeviceHandler (MidiDeviceFlat deviceFlat)
        {
            midiDeviceFlat = deviceFlat;
        }

        public void closedevice() {
            if (theDevice==null)
                closeRequested = true;
            else {
                doClose();
            }
        }

        /**
         * Closes only the port that matches the direction, then the device. The output side nulls
         * inputPort, so later sends return false.
         */
        void doClose() {
            try {
                if (midiDeviceFlat.isInput!=0) {
                    if (outputPort!=null)
                        outputPort.close();
                }
                else {
                    if (inputPort!=null) {
                        inputPort.close();
                    }
                    inputPort = null;
                }

                if (theDevice!=null)
                    theDevice.close();
            } catch (IOException e) {
                Log.i("MIDI", "Error closing midi device");
            }
        }

        // todo: should close handler before returning null from openDevice
        public void onDeviceOpened(MidiDevice device)
        {
            // The device is stored before the checks, so a pending close can still reach it.
            theDevice = device;

            if (closeRequested) {
                doClose();
                return;
            }

            if (device==null) {
                return;
            }

            if (midiDeviceFlat==null) {
                return;
            }

            // Opening the port happens off the main thread. Until it finishes, inputPort stays
            // null and sends return false.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (midiDeviceFlat.isInput != 0) {
                        outputPort = device.openOutputPort(midiDeviceFlat.port);

                        if (outputPort==null) {
                            return;
                        }

                        // Each received message is forwarded with the entry's flat index, which
                        // lets native code tell sources apart.
                        outputPort.connect(new MidiReceiver() {
                                               @Override
                                               public void onSend(byte[] msg, int offset, int count, long timestamp) {
                                                   onMidiInputData(midiDeviceFlat.flatdeviceIndex, msg, offset, count, timestamp);
                                               }
                                           }
                        );

                    } else {
                        try {
                            inputPort = device.openInputPort(midiDeviceFlat.port);
                        } catch (NullPointerException e) {
                            nTrackLog.d("MidiHandler", "NullPointerException in openInputPort");

                            // on some systems this sometimes throws an exception
                        }
                    }
                }
            }).start();
        }

        /**
         * Sends the whole array in one write. Returns false if the port is not open or the write
         * throws.
         */
        boolean sendLongMessage(byte[] m)
        {
            if( inputPort==null)
                return false;

            try {
                inputPort.send(m, 0, m.length);
            } catch (IOException e) {
                Log.i("MIDI", "Error closing sending midi event");
                return false;
            }

            return true;
        }

        /**
         * Sends a three-byte message made of the status byte followed by two data bytes.
         */
        boolean sendShortMessage(byte type, byte d1, byte d2)
        {
            if( inputPort==null)
                return false;

            byte[] m = new byte[] { type, d1, d2 };
            try {
                inputPort.send(m, 0, 3);
            } catch (IOException e) {
                Log.i("MIDI", "Error closing sending midi event");
                return false;
            }

            return true;
        }
    }

    /**
     * Returns null when no device with that id is present any more.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static MidiDeviceInfo findInfoById(MidiDeviceInfo[] infos, int id) {
        for (MidiDeviceInfo info : infos)
            if (info.getId() == id) return info;
        return null;
    }

    /**
     * Returns null if the index is out of range, the device is gone, the MIDI feature is missing
     * or the lookup throws. A non-null handler does not mean the device has opened yet.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public MidiDeviceHandler openDevice(int isInput, int index) {

        // The device is looked up by flat.deviceId, so positions in getDevices() may change
        // since getDevicesInfo; a device that is gone gives null.
        PackageManager pm = theContext.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_MIDI)) {
            // getDevices and openDevice may throw on some devices
            try {
                MidiManager m = (MidiManager) theContext.getSystemService(Context.MIDI_SERVICE);

                MidiDeviceInfo[] infos = m.getDevices();

                if (isInput != 0) {
                    if (index>=devicesFlatIn.size()) return null;

                    MidiDeviceFlat flat = devicesFlatIn.get(index);
                    MidiDeviceInfo info = findInfoById(infos, flat.deviceId);
                    if (info == null) return null;
                    MidiDeviceHandler midiDeviceHandler = new MidiDeviceHandler(flat);

                    // The open result is delivered on the main looper to the handler's
                    // onDeviceOpened.
                    m.openDevice(info, midiDeviceHandler, new Handler(Looper.getMainLooper()));

                    return midiDeviceHandler;
                } else {
                    if (index>=devicesFlatOut.size()) return null;

                    MidiDeviceFlat flat = devicesFlatOut.get(index);
                    MidiDeviceInfo info = findInfoById(infos, flat.deviceId);
                    if (info == null) return null;
                    MidiDeviceHandler midiDeviceHandler = new MidiDeviceHandler(flat);

                    m.openDevice(info, midiDeviceHandler, new Handler(Looper.getMainLooper()));
                    return midiDeviceHandler;
                }
            }
            catch (IllegalArgumentException e) {
                // This catch must come before the RuntimeException one because it is a subclass;
                // both only log and fall through to the null return.
                nTrackLog.i("MidiHandler", "IllegalArgumentException in MIDI openDevice: "+e.toString());
            }
            catch (RuntimeException e) {
                nTrackLog.i("MidiHandler", "RuntimeException in MIDI openDevice: "+e.toString());
            }
        }

        return null;
    }

    // singleton instance
    static MidiHandler _instance;
    /**
     * Created on first call; all callers share one instance and its device lists.
     */
    public static MidiHandler Instance()
    {
        if (_instance==null) {
            _instance = new MidiHandler();
        }
        return _instance;
    }
}
