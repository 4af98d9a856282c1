/*
 * Tracks USB devices from attachment to closing: the receiver registered by Setup hears attach,
 * detach and permission broadcasts, and on attach it shows a dialog whose custom-driver choice
 * leads to an interface check and then either a permission request or an immediate open. Opening
 * gets a connection from UsbManager, passes its file descriptor with vendor and product ids to
 * native code, and stores the returned handle in a UsbDeviceBundle keyed by device in openDevices.
 * Native queries then classify the device into a result code sent to every registered UsbListener.
 * Closing releases the native handle, pauses MIDI input and closes the connection. Setup must run
 * before any call that uses the manager or the permission intent, and Dismiss unregisters the
 * receiver and closes every device.
 */
package com.taltabex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.taltabex.studio.BetaUtils;
import com.taltabex.studio.R;
import com.taltabex.studio.StudioActivity;
import com.taltabex.studio.UsbConnectedDialog;
import com.taltabex.studio.nTrackAndroidMidiInput;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Class which handles all tasks involved in usb communication with external devices.
 * Checks if connected audio device has audio capabilities and handles intent permissions
 */

public class UsbHandler
{

    /**
     * Codes passed as the what argument of UsbListener.OnUsbEvent: non-negative values report a
     * successful open and the kind of device found, negative ones report problems or
     * disconnection.
     */
    static public final int DEVICE_OPEN_AUDIO_SUCCESS = 0;
    static public final int DEVICE_OPEN_MIDI_SUCCESS = 1;
    static public final int DEVICE_OPEN_COMPOSITE_SUCCESS = 2;
    static public final int DEVICE_UNSUPPORTED = -1;
    static public final int DEVICE_DISCONNECTED = -2;
    static public final int STREAMING_ERROR = -3;
    static public final int DEVICE_OPEN_ERROR = -4;

    /**
     * These match the USB audio interface subclass numbers: 1 is audio control, 2 audio streaming
     * and 3 MIDI streaming.
     */
    static public final int AUDIOCONTROL = 1;
    static public final int AUDIOSTREAMING = 2;
    static public final int MIDISTREAMING = 3;

    /**
     * HasAudioCapabilities compares these against the subclass of vendor-specific interfaces.
     */
    static public final int ITF_SUBCLASS_AUDIOCONTROL = 1;
    static public final int ITF_SUBCLASS_AUDIOSTREAMING = 2;
    static public final int ITF_SUBCLASS_MIDISTREAMING = 3;

    /**
     * Per-device record kept in openDevices; nativeHandle stays 0 until NativeOpenDevice succeeds,
     * and the connection owns the file descriptor that native code was given.
     */
    static public class UsbDeviceBundle
    {
        public UsbDevice              device     = null;
        public UsbDeviceConnection    connection = null;
        public long                   nativeHandle = 0;
        public nTrackAndroidMidiInput midiInput = null;
    }

    /**
     * Called for each open result, open error and disconnect; on disconnect the bundle is null
     * because all devices are closed together.
     */
    static public interface UsbListener
    {
        void OnUsbEvent( UsbDeviceBundle usbDeviceBundle, int what );
    }

    /**
     * Serves as the listener for both dialog buttons, keeping the activity and error text until
     * one is pressed and then dropping the activity reference.
     */
    public static class ErrorAlert implements DialogInterface.OnClickListener
    {

        private Activity activity;
        private String error;

        public ErrorAlert( Activity a )
        {
            activity = a;
        }

        /**
         * One ErrorAlert instance listens to both buttons, so onClick sees the error text stored
         * on it here.
         */
        static public void Show( Activity activity, String err, UsbHandler usbHandler )
        {
            ErrorAlert ea = new ErrorAlert( activity );
            ea.error = err;

            AlertDialog.Builder builder = new AlertDialog.Builder( activity );
            builder.setTitle( R.string.usb_error_message );
            builder.setMessage( ea.error + ". Please send us a report." );
            builder.setNegativeButton(R.string.close, ea);
            builder.setNeutralButton( R.string.report, ea );

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }


        @Override
        public void onClick( DialogInterface dialog, int which )
        {
            // Any button other than close, including the neutral report button, files a report
            // whose header says whether USB host mode is available, read from the static flag set
            // by SetHasUsbHostFeature.
            switch ( which )
            {
                case AlertDialog.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    activity = null;
                    break;
                case AlertDialog.BUTTON_NEUTRAL:
                default:

                    // For an error text of "Timeout", the report text is "[USB] Timeout".
                    String report = "[USB] " + error;
                    String header = "";

                    boolean supportsUsbHost = (IsUsbSupported()) ? true : false;


                    if( supportsUsbHost )
                        header = "The device supports USB Host Mode\n\n";
                    else
                        header = "The device DOES NOT support USB Host Mode \n\n";



                    BetaUtils.ReportIssue( activity, report, header, false );
                    dialog.dismiss();
                    activity = null;
                    break;

            }


        }
    }



    /**
     * Action of the app-private broadcast that carries permission answers; Setup points usbIntent
     * at it and registers the receiver for it.
     */
    private final static String ACTION_USB_PERMISSION = "com.taltabex.USB_PERMISSION";
    /**
     * Set from outside through SetHasUsbHostFeature and read by IsUsbSupported and by the error
     * report.
     */
    private static boolean hasUsbHostFeature = false;

    private UsbManager               manager    = null;
    public static final String       TAG        = "Usb Handler";
    private PendingIntent            usbIntent;
    private Set<UsbListener>         listeners = new HashSet<>();
    /**
     * A LinkedHashMap keeps devices in opening order, so DumpDevicesInfo lists them in that order.
     */
    private Map<UsbDevice, UsbDeviceBundle> openDevices  = new LinkedHashMap<>();

    /**
     * Native queries on an open handle; OpenUsbAudioDevice combines them to choose the result
     * code.
     */
    static private native boolean IsSupported( long nativeHandle );
    private static native boolean HasMidi( long nativeHandle );

    static private native boolean IsAudioSupported( long nativeHandle );
    static private native boolean HasAudioStreaming( long nativeHandle );

    // -- NATIVE USB FUNCTIONS --
    private native long NativeOpenDevice( int fd, int vid, int pid, int compositeMode );
    /**
     * Called only with a non-zero handle, which CloseUsbAudioDevice checks first.
     */
    private native void NativeCloseDevice( long nativeHandle );


    public native boolean StartAllMidi(  );
    public native boolean StopAllMidi(  );

    public static native void TestLogSampleRate();

    /**
     * Devices not in openDevices are ignored. Otherwise the native side is closed first, then MIDI
     * input is paused, then the connection whose descriptor native code was using is closed, and
     * finally the entry is removed.
     */
    private void CloseUsbAudioDevice( UsbDevice device )
    {
        Log.d( TAG, "Close usb device (java part)" );
        if ( !openDevices.containsKey( device ))
            return;

        UsbDeviceBundle bundle = openDevices.get( device );

        if( 0 != bundle.nativeHandle )
        {
            Log.d( TAG, "Close native audio streaming device");
            NativeCloseDevice(bundle.nativeHandle);
        }

        if( bundle.midiInput != null )
        {
            Log.d( TAG, "Stop MIDI input streaming");
            bundle.midiInput.PauseMIDI();

        }

        bundle.connection.close();
        openDevices.remove( device );
    }

    private native String DumpDeviceInfo( long nativeHandle );
    /**
     * Concatenates the native description of each open device, adds a note when MIDI input is
     * present, and separates devices with three newlines; with none open it returns a fixed
     * message.
     */
    public String DumpDevicesInfo(  )
    {
        if( this.NumOpenedDevices() == 0 )
            return "No USB audio devices connected.";

        Collection<UsbDeviceBundle> bundles = openDevices.values();

        StringBuffer completeString = new StringBuffer();

        for( UsbDeviceBundle deviceBundle : bundles )
        {
            completeString.append( DumpDeviceInfo(deviceBundle.nativeHandle) );


            if( deviceBundle.midiInput != null )
                completeString.append( "MIDI input device present." );

            completeString.append( "\n\n\n" );
        }

        return completeString.toString();
    }

    static public boolean IsUsbSupported(){ return hasUsbHostFeature; }
    static public void SetHasUsbHostFeature( boolean hasFeature ){ hasUsbHostFeature = hasFeature; }

    /**
     * A device counts as composite only when native code reports both MIDI and audio streaming.
     */
    static public boolean IsCompositeDevice( long nativeHandle )
    { return HasMidi(nativeHandle) && HasAudioStreaming(nativeHandle); }

    /**
     * Listeners are called in HashSet order, which is unspecified.
     */
    private void CallListeners( UsbDeviceBundle bundle, int what  )
    {
        for( UsbListener listener : listeners )
            listener.OnUsbEvent( bundle, what );
    }

    /**
     * Expects permission to be already granted. Duplicates are detected by device id rather than
     * by map key, so a new UsbDevice object for a device that is already open is rejected.
     */
    private void OpenUsbAudioDevice( UsbDevice device )
    {
        if( device == null )
        {
            Log.e( TAG, "No audio device to open" );
            return;
        }

        for( UsbDevice existingDevice : openDevices.keySet() )
        {
            if( existingDevice.getDeviceId() == device.getDeviceId() )
            {
                Log.w( TAG, "Device already opened!" );

                return;
            }
        }

        // Open native part (connection is closed if it fails).
        UsbDeviceBundle bundle = new UsbDeviceBundle();
        bundle.device = device;
        // openDevice returns null when no connection can be made; in that case nothing is stored
        // and no listener is told.
        bundle.connection = manager.openDevice(device);

        Log.i( TAG, "Usb connection after opendevice: " + bundle.connection );

        if( bundle.connection == null )
        {
            Log.e( TAG, "Couldn't open connection with usb device" );
            return;
        }

        final int fd = bundle.connection.getFileDescriptor();
        Log.i( TAG, "Opened device. File descriptor: " + fd );

        // The composite mode from AudioDevice is passed unchanged to the native open.
        final int compositeMode = AudioDevice.GetCompositeDeviceMode();
        Log.d( TAG, "COMPOSITE DEVICE MODE: " + compositeMode );

        bundle.nativeHandle = NativeOpenDevice( fd, device.getVendorId(), device.getProductId(), compositeMode );

        // A zero handle means the native open failed: the connection is closed and listeners get
        // DEVICE_OPEN_ERROR with a bundle that was never stored.
        if ( 0 == bundle.nativeHandle )
        {
            Log.e( TAG, "Something went wrong in opening usb device on native side" );
            bundle.connection.close();

            CallListeners( bundle, DEVICE_OPEN_ERROR );

            return;
        }

        // The device is stored before it is classified, so even an unsupported or unclassified
        // device stays open until CloseAllDevices or CloseUsbAudioDevice releases it.
        openDevices.put( device, bundle );

        // Call listeners
        boolean hasStreaming = HasAudioStreaming( bundle.nativeHandle );
        boolean audioSupported = IsAudioSupported( bundle.nativeHandle );
        Log.i(TAG, "USBPROBE - device: has streaming: " + hasStreaming + ". audio supported: " + audioSupported );

        // Sentinel that every branch below either replaces or skips by returning.
        int ret = -1000;    //to be modified below

        // The order of checks matters. Unsupported streaming wins even when MIDI is present, and a
        // device with both MIDI and streaming reports COMPOSITE before the plain audio check is
        // reached. For example, streaming true, supported true and MIDI false gives
        // DEVICE_OPEN_AUDIO_SUCCESS.
        if( hasStreaming && !audioSupported )       // Device has an audiostreaming interface but is not supported
        {
            ret = DEVICE_UNSUPPORTED;
        }
        else if( IsCompositeDevice( bundle.nativeHandle ))
        {
            ret = DEVICE_OPEN_COMPOSITE_SUCCESS;
        }
        else if( hasStreaming )
        {
            Log.i(TAG, "AUDIOSET - open usb audio device: success" );

            ret = DEVICE_OPEN_AUDIO_SUCCESS;
        }
        else if( HasMidi( bundle.nativeHandle ) )
        {
            ret = DEVICE_OPEN_MIDI_SUCCESS;

        }
        else
        {
            // A device with neither streaming nor MIDI stays in openDevices, but no listener is
            // told about it.
            return;
        }

        CallListeners( bundle, ret );

    }

    public int NumOpenedDevices(){ return openDevices.size(); };

    /**
     * Returns false when the listener is already registered, because listeners is a set.
     */
    public boolean AddListener( UsbListener listener ){  return listeners.add( listener ); };

    public boolean RemoveListener( UsbListener listener ){  return listeners.remove( listener ); };

    public void ClearListeners(){ listeners.clear(); };

    /**
     * The keys are copied first because CloseUsbAudioDevice removes entries from openDevices while
     * the loop runs.
     */
    void CloseAllDevices()
    {

        Set<UsbDevice> devices = new HashSet<>();
        devices.addAll( openDevices.keySet() );


        for( UsbDevice device : devices )
            this.CloseUsbAudioDevice( device );
    }


    /**
     * The receiver is unregistered at once. Closing all devices and then clearing listeners are
     * handed to PerformActionOnThread as the work and its follow-up step. Setup must have
     * registered the receiver, or unregisterReceiver throws IllegalArgumentException.
     */
    public void Dismiss( Activity activity  )
    {
        Log.d( TAG, "Dismiss Usb handler" );
            // Unregister receiver
        activity.unregisterReceiver(usbReceiver);
        PerformActionOnThread.Perform(
                    ()->{
                        UsbHandler.this.CloseAllDevices();
                        return true;
                    },
                ( res ) -> UsbHandler.this.ClearListeners(),
                nString.get(58089)

        );
    }




    /**
     * Returns 0 for a null bundle or one without a native handle, otherwise the native value.
     */
    public int GetDeviceMaxCurrent( UsbDeviceBundle bundle )
    {
        if( bundle != null && 0 != bundle.nativeHandle )
            return GetDeviceMaxCurrent( bundle.nativeHandle );

        return 0;
    }

    private native int GetDeviceMaxCurrent( long nativeHandle );


    /**
     * Returns true only when permission was already held and the open was attempted. When
     * permission has to be requested it returns false, and the open happens later in usbReceiver.
     * A SecurityException from the manager also gives false.
     */
    public boolean TryOpeningDevice(UsbDevice audioDevice)
    {
        if( audioDevice == null )
        {
            Log.i( TAG, "no device to open!" );
            return false;
        }


        try
        {
            if( !manager.hasPermission( audioDevice ) )
            {
                Log.i( TAG, "AUDIOSET - Try open: No permission to access device. Requesting it." );
                // The answer arrives as an ACTION_USB_PERMISSION broadcast through usbIntent.
                manager.requestPermission(audioDevice, usbIntent);
            } else
            {
                Log.i( TAG, "AUDIOSET - Try open: Already have permission for device " );
                OpenUsbAudioDevice(audioDevice);
                return true;
            }
        }
        catch( SecurityException e )
        {
            Log.e( TAG, "Security exception: " + e.toString() );
            return false;
        }

        return false;
    }



    /**
     * Handles the three actions that Setup registers it for.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver()
    {


        @Override
        public void onReceive( final Context context, Intent intent )
        {

            final String action = intent.getAction();

            // Attaching does not open anything by itself. The dialog appears only when the context
            // is an Activity that is not finishing and, for a StudioActivity, no tutorial is
            // running; opening starts only if the user picks the custom driver.
            if( action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED))
            {
                // Launch recognize dialog. If user chooses the custom driver, try opening the device
                QuickAlert.Toast( "USB device attached" );
                boolean isTutorialRunning = false;

                if( context != null && context instanceof StudioActivity)
                    isTutorialRunning = ((StudioActivity)context).IsTutorialRunning();


                if( context != null && !isTutorialRunning && context instanceof Activity && !((Activity)context).isFinishing() )
                {

                    UsbConnectedDialog dialog = new UsbConnectedDialog( context, new UsbConnectedDialog.Listener()
                    {
                        @Override
                        public void onUseCustomDriverClicked()
                        {
                            RecognizeAndHandleUsbAttachIntent( intent );
                        }
                    });

                    dialog.show();
                }

            } else if( UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action) )
            {
                // Any detach with a device extra closes every open device, not only the detached
                // one, and then reports DEVICE_DISCONNECTED with a null bundle.
                UsbDevice device = (UsbDevice) intent.getParcelableExtra( UsbManager.EXTRA_DEVICE );

                if( device != null )
                {
                    PerformActionOnThread.Perform(
                            ()->{
                                CloseAllDevices();
                                return true;
                            },
                            ( res ) -> UsbHandler.this.CallListeners( null, DEVICE_DISCONNECTED ),
                            nString.get(58089)
                    );

                }

            } else if( ACTION_USB_PERMISSION.equals(action) )
            {
                Log.i( TAG, "onReceive: ACTION_USB_PERMISSION" );
                synchronized ( this )
                {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra( UsbManager.EXTRA_DEVICE );

                    // A missing EXTRA_PERMISSION_GRANTED extra counts as a denial.
                    if( intent.getBooleanExtra( UsbManager.EXTRA_PERMISSION_GRANTED, false ) )
                    {
                        if( device != null )
                        {
                            Log.i( TAG, "AUDIOSET - Permission granted for device " + device.getVendorId() );

                            // The follow-up step is empty, because OpenUsbAudioDevice reports to
                            // listeners itself.
                            PerformActionOnThread.Perform(
                                () -> {   UsbHandler.this.OpenUsbAudioDevice(device);
                                        return true;
                                },
                                (b) -> {} ,
                                nString.get(58089)
                            );


                        }
                    } else
                    {
                        Log.e( TAG, " Permission denied for device " + ((device != null) ? device.getVendorId() : "null device") );
                        QuickAlert.Toast( "Error opening USB device. Try restarting the app" );

                    }
                }
            }
        }

    };


    /**
     * Returns true if any interface has USB audio class 1, or has vendor-specific class 255 with
     * subclass 1, 2 or 3. For example, interfaces 3/0 and 255/3 give true, while a single 255/5
     * interface gives false.
     */
    static public boolean HasAudioCapabilities( UsbDevice test )
    {
        // Test that device has audio streaming capabilities
        Log.i(TAG, "USBPROBE - device " + test.getDeviceName() + " class: " + test.getDeviceClass() + " subclass: " + test.getDeviceSubclass());

        boolean hasAudioCapabilities = false;
        int numInterfaces = test.getInterfaceCount();
        for (int i = 0; i < numInterfaces ; i++ ){
            UsbInterface uit = test.getInterface(i);
            int uitClass = uit.getInterfaceClass();
            int uitSubclass = uit.getInterfaceSubclass();
            Log.i(TAG, "  USBPROBE - interface "+i+". class: " + uitClass + ". subclass: " + uitSubclass);
            if( uitClass == 1 ) {
                Log.e(TAG, "    USBPROBE - Found device with audio capabilities");
                hasAudioCapabilities = true;
            }
            else if( uitClass == 255 && (uitSubclass == ITF_SUBCLASS_MIDISTREAMING || uitSubclass == ITF_SUBCLASS_AUDIOSTREAMING || uitSubclass == ITF_SUBCLASS_AUDIOCONTROL) )
            {
                hasAudioCapabilities = true;    // By default we assume vendor specific will have audio capabilities
            }
        }

        return hasAudioCapabilities;
    }


    // Logs all connected devices with their interfaces and endpoints
    public void EnumerateDevices()
    {
        // Logs every device name first, then each non-null device with its interfaces and each
        // interface's endpoints.
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        Log.i( TAG, "ENUMERATE Devices number : " + deviceList.size() );

        for( String deviceName : deviceList.keySet() )
            Log.d( "TAG", "Usb device. name: " + deviceName );

        while( deviceIterator.hasNext() )
        {
            UsbDevice device = deviceIterator.next();

            if( device == null )
                continue;

            String deviceClass = ClassToString( device.getDeviceClass() );
            int numInterfaces = device.getInterfaceCount();
            Log.i( TAG, " * DEVICE: " + device.getVendorId() + ":" + device.getProductId() + " Name: " + device.getDeviceName() + " Class: " + deviceClass + " nItf:" + numInterfaces );

            for( int i = 0; i < numInterfaces; i++ )
            {
                UsbInterface uit = device.getInterface( i );
                Log.i( TAG, "    - Interface " + i + ", Class: " + ClassToString( uit.getInterfaceClass() ) );

                for( int e = 0; e < device.getInterface( i ).getEndpointCount(); e++ )
                {
                    UsbEndpoint endpoint = uit.getEndpoint( e );
                    Log.i( TAG, "       > Endpoint " + e + ".  Direction: " + EndpointDirectionToString( endpoint.getDirection() ) + " Type: " + EndpointTypeToString( endpoint.getType() ) );
                }
            }
        }
    }


    // Returns the first connected device with audio capabilities
    public UsbDevice FindAudioDevice()
    {
        Log.d( TAG, "USBPROBE - FIND AUDIO DEVICE" );
        // getDeviceList returns a HashMap, so "first" means first in hash iteration order, not the
        // order of connection.
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        // An empty list gives null, the same result as finding no device with audio capabilities.
        if( deviceList.isEmpty() )
        {
            Log.e( TAG, "No device connected" );
            return null;
        }

        while(deviceIterator.hasNext())
        {
            UsbDevice readyDevice = deviceIterator.next();

            if (HasAudioCapabilities(readyDevice))
                return readyDevice;

        }

        return null;
    }

/**
 * Return enumeration readable class name
 * @param Class device/interface class
 * @return string version of it
 */
static String ClassToString( int Class )
{
    // Only classes 0, 1, 3 and 9 get a name; every other class prints as Other.
    switch( Class )
    {
        case 0: return "Per-Interface";
        case 1: return "Audio";
        case 3: return "HID";
        case 9: return "Hub";
        default: return "Other";
    }
}

/**
 * Return readable end point direction
 * @param direction direction of an USB endpoint
 * @return string version of it
 */
static String EndpointDirectionToString( int direction )
{
    switch( direction )
    {
        // 0x80 is the USB direction bit for device-to-host endpoints, and 0x00 is host-to-device.
        case 0x80:
            return "In";
        case 0x00:
            return "Out";
        default:
            return "?";
    }
}

/**
 * Return readable end point type
 * @param type type of an USB endpoint
 * @return string version of it
 */
static String EndpointTypeToString( int type )
{
    switch( type )
    {
        // These are the four USB endpoint transfer types.
        case 0:
            return "Control";
        case 1:
            return "Isochronous";
        case 2:
            return "Bulk";
        case 3:
            return "Interrupt";
        default:
            return "?";
    }
}

    /**
     * Registers the receiver for USB permission, attach and detach broadcasts
     */
    public void Setup( Activity activity )
    {
        // Must run before TryOpeningDevice, EnumerateDevices, FindAudioDevice or Dismiss, because
        // they use manager, usbIntent or the registered receiver.
        manager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        // The intent is limited to this app's package, and FLAG_MUTABLE lets the system add the
        // device and permission extras that the receiver reads.
        usbIntent = PendingIntent.getBroadcast( activity, 0, new Intent(ACTION_USB_PERMISSION).setPackage( activity.getPackageName() ), PendingIntent.FLAG_MUTABLE );
        IntentFilter filter = new IntentFilter( ACTION_USB_PERMISSION );
        filter.addAction( UsbManager.ACTION_USB_DEVICE_DETACHED );
        filter.addAction( UsbManager.ACTION_USB_DEVICE_ATTACHED );
        // The same receiver also gets the system attach and detach broadcasts.
        activity.registerReceiver( usbReceiver, filter );
    }


    /**
     * Tries to open the device in the intent received. 2 possible outcomes are:
     *      * No permission to access device yet. Permission is requested; the usbReceiver receives the response
     *              and, if positive, opens the device
     *      * Permission to access is already granted, then the device is opened right away
     * @param intent usb intent received by the BroadcastIntentReceiver on usb connection
     * @return bool the intent is valid and an attempt to open it has been registered
     */
    public boolean RecognizeAndHandleUsbAttachIntent( Intent intent )
    {
        // Returns true as soon as a device with audio capabilities is passed to TryOpeningDevice,
        // whatever that call returns, so true does not mean the device is open.
        try
        {
            UsbDevice audioDevice = (UsbDevice) intent.getParcelableExtra( UsbManager.EXTRA_DEVICE );

            if( audioDevice != null && HasAudioCapabilities(audioDevice) )
            {
                Log.d( TAG, "AUDIO SET - Handle USB intent: Received an USB attached intent" );
                TryOpeningDevice(audioDevice);
                return true;
            }

        }
        catch( OutOfMemoryError e )
        {
            // An OutOfMemoryError while reading the parcelable extra is caught and reported as
            // false.
            Log.d( TAG, "AUDIOSET - Handle USB intent: out of memory getting intent data" );
            return false;
        }

        Log.d( TAG, "AUDIOSET - Handle USB intent: No USB device attachment info in intent" );
        return false;
    }

}
