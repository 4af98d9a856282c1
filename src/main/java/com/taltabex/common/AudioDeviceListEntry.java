/*
 * Adapts AudioDeviceInfo for a device picker. createListFrom keeps the devices that match an input
 * and/or output mask. getName builds the label shown to the user from the product name and a
 * readable type. Equality and hashCode go by device id alone, so an entry from an earlier query
 * still matches the same device in a fresh list.
 */
package com.taltabex.common;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

/** One Android audio input or output device, as listed in the audio settings. */
public class AudioDeviceListEntry
{
	public final AudioDeviceInfo deviceInfo;

	AudioDeviceListEntry(AudioDeviceInfo deviceInfo) { this.deviceInfo = deviceInfo; }

	/** The inputs (mask AudioManager.GET_DEVICES_INPUTS) or the outputs among devices. */
	public static List<AudioDeviceListEntry> createListFrom(AudioDeviceInfo[] devices, int mask)
	{
		List<AudioDeviceListEntry> list = new ArrayList<>();
		for (AudioDeviceInfo d : devices)
		{
			// A mask with both bits keeps sources and sinks alike, and a device that is both is
			// still added only once because the two tests are joined with or. A mask with neither
			// bit gives an empty list.
			if ((mask & AudioManager.GET_DEVICES_INPUTS) != 0 && d.isSource()
					|| (mask & AudioManager.GET_DEVICES_OUTPUTS) != 0 && d.isSink())
				list.add(new AudioDeviceListEntry(d));
		}
		return list;
	}

	public int getId() { return deviceInfo.getId(); }

	/** e.g. "Pixel - Speaker": product name and kind of device. */
	public String getName() { return deviceInfo.getProductName() + " - " + TypeName(deviceInfo.getType()); }

	static String TypeName(int type)
	{
		switch (type)
		{
			case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE: return "Earpiece";
			case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER: return "Speaker";
			case AudioDeviceInfo.TYPE_BUILTIN_MIC: return "Microphone";
			case AudioDeviceInfo.TYPE_WIRED_HEADSET: return "Headset";
			case AudioDeviceInfo.TYPE_WIRED_HEADPHONES: return "Headphones";
			case AudioDeviceInfo.TYPE_BLUETOOTH_SCO: return "Bluetooth SCO";
			case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP: return "Bluetooth A2DP";
			case AudioDeviceInfo.TYPE_USB_DEVICE: return "USB device";
			case AudioDeviceInfo.TYPE_USB_HEADSET: return "USB headset";
			case AudioDeviceInfo.TYPE_TELEPHONY: return "Telephony";
			// Types with no case of their own show their number, for example type 99 gives "Type
			// 99".
			default: return "Type " + type;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		// Two entries for the same id are equal even when their other device fields differ. This
		// matches hashCode, which returns the id.
		return o instanceof AudioDeviceListEntry && ((AudioDeviceListEntry) o).getId() == getId();
	}

	@Override
	public int hashCode() { return getId(); }
}
