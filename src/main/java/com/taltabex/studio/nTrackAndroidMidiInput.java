/*
 * Reads USB MIDI input from a bulk IN endpoint on a background thread and forwards the data bytes
 * of each 4-byte event to native code. StartMIDI claims the interface and starts the reader
 * thread. PauseMIDI releases the interface and raises the stop flag. The thread clears
 * midiThreadAlive when it exits. The two volatile flags are the only state shared between the
 * caller's thread and the reader thread, so a new StartMIDI is refused until the previous reader
 * has actually finished.
 */
package com.taltabex.studio;

import android.annotation.TargetApi;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

@TargetApi(12)
public class nTrackAndroidMidiInput {
    private static final String TAG = "nTrackMIDI";
    private static final int TIMEOUT_MS=500;

    UsbInterface mInterface;
    UsbDeviceConnection mConnection;
    UsbDevice mDevice;
 
    public nTrackAndroidMidiInput(UsbDevice device, UsbDeviceConnection connection) {
    	this.mDevice=device;
    	this.mConnection=connection;
    }

    private boolean IsMidiActive() {
		// True from a successful claim in StartMIDI until the reader thread exits, not merely
		// until PauseMIDI is called.
		return mConnection != null && midiThreadAlive;
	}



native private void NativeMidiCallback(byte a, byte b, byte c);


    private void startUsbThread(final UsbDeviceConnection connection, final UsbEndpoint endpoint) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int inputPacketSize = endpoint.getMaxPacketSize();
                int nErrCnt = 0;

                byte[] receivedBytes = new byte[inputPacketSize];

                // The transfer below uses a timeout of 0, which waits without limit, so
                // stopMidiThread is seen only after a transfer returns or fails.
                while (!stopMidiThread) {
                    int nReceived = connection.bulkTransfer(endpoint, receivedBytes, inputPacketSize, 0);

                    // Three consecutive negative results end the thread, and any non-negative
                    // result resets the count; e.g. -1, -1, 5, -1 gives counts 1, 2, 0, 1 and
                    // keeps reading.
                    if (nReceived < 0) {
                        ++nErrCnt;

                        if (nErrCnt > 2) {
                            stopMidiThread = true;

                            Log.e(TAG, "MIDI data streaming error");
                            break;
                        }
                    } else {
                        nErrCnt = 0;
                    }

                    // USB MIDI event packets are 4 bytes long; the first byte is the packet header
                    for (int i = 0; i < nReceived; i += 4) {
                    	byte b0=receivedBytes[i];
                        // Byte 0 of each event is skipped and bytes 1 to 3 go to native; e.g.
                        // nReceived 8 gives i = 0 and 4, forwarding bytes 1-3 and 5-7.
                        NativeMidiCallback(receivedBytes[i + 1], receivedBytes[i + 2], receivedBytes[i + 3]);

                    }
                }

                Log.d(TAG, "midi thread is dying...");
                // Reset here rather than in PauseMIDI, so StartMIDI() keeps returning false until
                // this thread has really stopped.
                midiThreadAlive=false;
            }
        }).start();
    }

    @TargetApi(12)
    public void PauseMIDI() {
        Log.d(TAG, "start onPause, conn="+mConnection);

        // mInterface is whichever interface StartMIDI last looked at, and nothing is released if
        // no start was attempted.
        if (mConnection != null && mInterface != null)
            mConnection.releaseInterface(mInterface);

        stopMidiThread= true;
    }

    private volatile Boolean midiThreadAlive=false;
    private volatile Boolean stopMidiThread=true;
    
    public boolean StartMIDI() {
    	// Refuses while a reader thread still runs; otherwise it reuses the device and connection
    	// from the constructor or from an earlier start.
    	if(midiThreadAlive)
    		return false;

    	if (mDevice != null && mConnection != null)
            return StartMIDI(mDevice, mConnection);
    	return false;
    }
    
    public boolean StartMIDI(final UsbDevice device, final UsbDeviceConnection connection) {
        boolean bOpened = false;

        Log.i(TAG, ">>> START MIDI INPUT <<<");

        int iC = device.getInterfaceCount();

        // Only the first interface with subclass 3 is examined: the method returns from inside
        // this loop whether or not that interface has a bulk IN endpoint.
        for (int j = 0; j != iC; ++j) {
            UsbInterface usbIf = device.getInterface(j);
            mInterface = usbIf;

            if (usbIf.getInterfaceSubclass() != 3)
                continue;

            int endpointCount = usbIf.getEndpointCount();

            for (int i = 0; i != endpointCount; ++i) {
                UsbEndpoint ep = usbIf.getEndpoint(i);

                int type = ep.getType();
                int direction = ep.getDirection();

                if (type == UsbConstants.USB_ENDPOINT_XFER_BULK && direction == UsbConstants.USB_DIR_IN) {
                    // A null connection counts as a failed claim; the true argument forces the
                    // claim.
                    bOpened = (null != connection && connection.claimInterface(usbIf, true));

                    this.mDevice = device;
                    this.mConnection=connection;

                    if (bOpened) {
                        Log.d(TAG, "MIDI device opened successfully");

                        stopMidiThread = false;
                        midiThreadAlive=true;

                        // The flags are set before the thread starts, so the reader's loop
                        // condition sees stopMidiThread as false from its first pass.
                        startUsbThread(mConnection, ep);

                    } else {
                        Log.d(TAG, "Opening MIDI device failed");
                        Log.d(TAG, "connection=" + mConnection +"\nclaim-interface=" + bOpened);

                        stopMidiThread = true;
                        midiThreadAlive=false;
                    }

                    return bOpened;
                }
            }
            Log.e(TAG, "No suitable endpoint in USB MIDI device");
            return false;
        }
        Log.d(TAG, "Error opening MIDI device (interface cnt=" + iC + ")");
        return bOpened;
    }
}
