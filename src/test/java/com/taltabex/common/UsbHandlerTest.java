/*
 * Drives UsbHandler with a USB audio interface attached to a started activity. The attach
 * broadcast opens a driver choice dialog, and choosing Android's driver closes it without
 * permission. Choosing the app's driver is followed by a granted-permission broadcast, a toast and
 * the audio settings dialog offering the device's input. That input becomes the active one once
 * picked and confirmed.
 */
package com.taltabex.common;

import static com.taltabex.common.CoreTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.Spinner;
import com.taltabex.studio.R;
import com.taltabex.studio.StudioActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UsbHandlerTest {
    /** A USB audio interface: audio control and audio streaming, 100 mA. */
    static UsbDevice AudioInterface() {
        // Max power is stored in 2 mA units, so 50 gives the 100 mA of the doc comment.
        UsbConfiguration config = new UsbConfiguration(1, "audio", 0, 50);
        // Interface class 1 is USB audio; subclass 1 is audio control and 2 is audio streaming.
        config.setInterfaces(new UsbInterface[] {new UsbInterface(0, 0, "control", 1, 1, 0), new UsbInterface(1, 0, "streaming", 1, 2, 0)});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Acme", "Interface 2x2", "1.0",
                new UsbConfiguration[] {config}, "1", true, true, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** Delivers a USB broadcast as Android does: to the handler's receiver, with the activity that registered it. */
    static void Broadcast(StudioActivity activity, Intent intent) {
        // The class name prefix also matches UsbHandler's nested and anonymous receivers, and it
        // skips receivers that other code registered for the same action.
        for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers())
            if (w.intentFilter.hasAction(intent.getAction()) && w.broadcastReceiver.getClass().getName().startsWith(UsbHandler.class.getName()))
                w.broadcastReceiver.onReceive(activity, intent);
        Idle();
    }

    @Test
    public void attachedDeviceAsksForTheDriverThenOpensInTheAppsOne() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        UsbHandler.SetHasUsbHostFeature(app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST));
        // A sticky battery broadcast at level 80 of scale 100 is in place before the activity
        // starts, so a read of the sticky battery state finds it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        StudioActivity activity = Start();
        UsbDevice device = AudioInterface();
        UsbManager usb = app.getSystemService(UsbManager.class);
        // The false flag leaves the device without permission until it is updated after the app's
        // driver is chosen.
        shadowOf(usb).addOrUpdateUsbDevice(device, false);

        // Android's driver: the dialog closes and the app leaves the device alone
        Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device);
        Broadcast(activity, attached);
        Click(Latest().findViewById(R.id.btn_useandroid));
        assertFalse(Latest().isShowing());
        assertFalse(usb.hasPermission(device));

        // the app's driver: Android asks for the permission, then the device opens in the engine
        Broadcast(activity, attached);
        Click(Latest().findViewById(R.id.btn_usentrack));
        // Permission is granted in the UsbManager shadow before the reply broadcast, so a
        // hasPermission check made while handling the reply succeeds.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        // Broadcast reaches the handler with this action only if the handler's receiver filters
        // for it.
        Broadcast(activity, new Intent("com.taltabex.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        assertTrue(ShadowToast.showedToast("Audio device connected"));
        AudioSettingsDialog settings = (AudioSettingsDialog) activity.getFragmentManager().findFragmentByTag("audio_settings_dialog");
        Spinner inputs = settings.getView().findViewById(R.id.spinner_in_interface);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < inputs.getCount(); i++)
            offered.add(inputs.getItemAtPosition(i).toString());
        // The offered entry is the product name followed by " in [USB]".
        assertTrue(offered.contains("Interface 2x2 in [USB]"));
        assertEquals(android.view.View.GONE, settings.getView().findViewById(R.id.line_max_drift).getVisibility());
        AudioSettingsDialogTest.Pick(settings.getView(), R.id.spinner_in_interface, "Interface 2x2 in [USB]");
        Click(settings.getView().findViewById(R.id.btn_ok));
        // Confirming with OK hands the picked input to the engine, which ShadowAudioDevice.active
        // records.
        assertEquals("Interface 2x2 in [USB]", engine.ShadowAudioDevice.active.in);
    }
}
