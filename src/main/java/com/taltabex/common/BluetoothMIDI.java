/*
 * ManageDevices requests the Bluetooth permissions needed at the running SDK level, and only a
 * nonzero result goes on to ShowDevices. ShowDevices lists the devices already open and then adds
 * those found by an LE scan filtered on the MIDI service; tapping a row calls Toggle. openDevices
 * is the only state shared between calls. It is keyed by Bluetooth address and read or written
 * only while synchronized on itself, because the scan callback, the MidiManager open callback and
 * the dialog all use it.
 */
package com.taltabex.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.widget.ArrayAdapter;

import com.taltabex.diapason.DiapasonApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bluetooth LE MIDI devices: a list of the devices found nearby and of those opened. Tapping one
 * opens it through Android's MidiManager (from then on MidiHandler sees it like any MIDI device)
 * or, when it is open, closes it.
 */
public class BluetoothMIDI
{
	/**
	 * The Bluetooth LE MIDI service UUID. It is used as the scan filter so that only MIDI
	 * peripherals are reported.
	 */
	static final ParcelUuid MIDI_SERVICE = ParcelUuid.fromString("03B80E5A-EDE8-4B33-A751-6CE34EC4C700");
	/**
	 * The scan ends after 10000 ms, or earlier if the dialog is dismissed.
	 */
	static final long SCAN_MILLIS = 10000;

	/** Opened devices by Bluetooth address. */
	static final Map<String, MidiDevice> openDevices = new LinkedHashMap<>();

	public static void ManageDevices(final Activity activity)
	{
		// From API 31, LE scanning and connecting need BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
		// Before API 31, scan results need fine location.
		String[] permissions = Build.VERSION.SDK_INT >= 31
				? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
				: new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
		((DiapasonApp) activity.getApplication()).requestPermissions(activity, new DiapasonApp.requestPermissionResultListener()
		{
			// A zero result shows nothing; any other value opens the list.
			public void onPermissionResult(int success) { if (success != 0) ShowDevices(activity); }
			public boolean wantRetry() { return false; }
			public Activity getActivity() { return activity; }
		}, permissions, false, false);
	}

	static void ShowDevices(final Activity activity)
	{
		BluetoothManager bm = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
		// scanner is null when there is no Bluetooth service or adapter, or when the adapter is
		// off. The dialog still opens, showing only the devices already open, and no scan starts.
		final BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();

		final List<BluetoothDevice> devices = new ArrayList<>();
		final ArrayAdapter<String> items = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
		// Open devices are added first so they head the list even if they are out of range.
		// devices and items are always appended together, so their indexes line up.
		synchronized (openDevices)
		{
			for (MidiDevice d : openDevices.values())
			{
				BluetoothDevice b = d.getInfo().getProperties().getParcelable(android.media.midi.MidiDeviceInfo.PROPERTY_BLUETOOTH_DEVICE);
				if (b != null)
					Add(b, devices, items);
			}
		}

		final ScanCallback callback = new ScanCallback()
		{
			@Override
			public void onScanResult(int callbackType, ScanResult result) { Add(result.getDevice(), devices, items); }
		};
		final Handler handler = new Handler(Looper.getMainLooper());
		// stopScan can throw once Bluetooth has been turned off; that case is ignored. stop is
		// only scheduled when scanner is not null.
		final Runnable stop = () -> { try { scanner.stopScan(callback); } catch (RuntimeException e) { /* Bluetooth went off */ } };

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(nString.get(58206))
				.setAdapter(items, (d, which) -> Toggle(activity, devices.get(which)))
				.setNegativeButton(nString.get(304), null)
				.create();
		if (scanner != null)
		{
			ScanFilter filter = new ScanFilter.Builder().setServiceUuid(MIDI_SERVICE).build();
			scanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), callback);
			handler.postDelayed(stop, SCAN_MILLIS);
			// Dismissing the dialog cancels the pending timer and stops the scan at once, so no
			// scan outlives the dialog.
			dialog.setOnDismissListener(d -> { handler.removeCallbacks(stop); stop.run(); });
		}
		dialog.show();
	}

	private static void Add(BluetoothDevice device, List<BluetoothDevice> devices, ArrayAdapter<String> items)
	{
		// Repeated scan results for a device already listed add no second row.
		if (devices.contains(device))
			return;
		devices.add(device);
		boolean open;
		// The check mark reflects the state at the moment the row is added. It is not refreshed
		// while this dialog stays open.
		synchronized (openDevices) { open = openDevices.containsKey(device.getAddress()); }
		// getName can be null for a device that has not been named yet, so the address is shown
		// instead.
		String name = device.getName() != null ? device.getName() : device.getAddress();
		items.add((open ? "\u2713 " : "") + name);
	}

	/** Opens the device, or closes it when it is open. */
	static void Toggle(Activity activity, BluetoothDevice device)
	{
		MidiDevice open;
		// Removing the entry before closing means the address is dropped even if close throws; the
		// failure is only logged.
		synchronized (openDevices) { open = openDevices.remove(device.getAddress()); }
		if (open != null)
		{
			try { open.close(); } catch (java.io.IOException e) { nTrackLog.i("BluetoothMIDI", "close: " + e); }
			return;
		}
		MidiManager midi = (MidiManager) activity.getSystemService(Context.MIDI_SERVICE);
		if (midi == null)
			return;
		// Opening is asynchronous. The device is recorded only when the callback, run on the main
		// thread, receives a non-null MidiDevice; a null one shows a toast and records nothing.
		midi.openBluetoothDevice(device, midiDevice -> {
			if (midiDevice == null)
			{
				QuickAlert.ShortToast("Cannot open " + device.getAddress());
				return;
			}
			synchronized (openDevices) { openDevices.put(device.getAddress(), midiDevice); }
		}, new Handler(Looper.getMainLooper()));
	}
}
