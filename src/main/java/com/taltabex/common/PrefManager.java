/*
 * Wraps one static SharedPreferences with typed load and save calls, and each save goes through
 * edit().apply(): the value is visible to the next load at once, while the write to disk happens
 * later. SaveObject and LoadObject round-trip an object through a string under its key.
 * LoadNativePreferences and SaveNativePreferences copy the audio engine's sample rate, buffer size
 * and buffer count to and from three int keys.
 */
package com.taltabex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's common preferences (the application's default SharedPreferences). SetCommonPreferences
 * must run before any other call. Objects are kept as Base64 text of their Java serialization.
 */
public class PrefManager
{
	/**
	 * Null until SetCommonPreferences runs, and every other method reads it, so a call before then
	 * throws NullPointerException.
	 */
	private static SharedPreferences prefs;

	public static void SetCommonPreferences(Context context)
	{
		// Taking the application context keeps this static field from holding on to an activity.
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static SharedPreferences GetCommonPreferences() { return prefs; }

	public static int LoadInt(String key, int def) { return prefs.getInt(key, def); }
	public static void SaveInt(String key, int value) { prefs.edit().putInt(key, value).apply(); }

	public static boolean LoadBool(String key, boolean def) { return prefs.getBoolean(key, def); }
	public static void SaveBool(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }

	/** "" when the key is absent. */
	public static String LoadString(String key) { return LoadString(key, ""); }
	public static String LoadString(String key, String def) { return prefs.getString(key, def); }
	public static void SaveString(String key, String value) { prefs.edit().putString(key, value).apply(); }

	/** An empty set when the key is absent; the returned set is a copy. */
	public static Set<String> LoadStringSet(String key)
	{
		// The copy is needed because the set that getStringSet returns must not be modified, and
		// changes to it would not be saved anyway.
		return new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
	}
	public static void SaveStringSet(String key, Set<String> value) { prefs.edit().putStringSet(key, value).apply(); }

	public static boolean KeyExists(String key) { return prefs.contains(key); }
	public static void DeleteKey(String key) { prefs.edit().remove(key).apply(); }

	/** null when the key is absent or its value cannot be read back. */
	public static Object LoadObject(String key)
	{
		String text = prefs.getString(key, null);
		if (text == null)
			return null;
		// The NO_WRAP decoding matches SaveObject's encoding. A string under this key that is not
		// such text fails to decode or deserialize, and the method then gives null.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))))
		{
			return in.readObject();
		}
		catch (Exception e)
		{
			Log.e("PrefManager", "Cannot read object " + key + ": " + e);
			return null;
		}
	}

	public static void SaveObject(Object value, String key)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes))
			{
				// A value that is not Serializable makes this cast throw ClassCastException, which
				// is caught below and logged, and nothing is saved.
				out.writeObject((Serializable) value);
			}
			// The object stream was closed, and so flushed, before toByteArray, so the bytes are
			// complete.
			SaveString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		}
		catch (Exception e)
		{
			Log.e("PrefManager", "Cannot save object " + key + ": " + e);
		}
	}

	public static boolean DefaultGraphicsAccelleration() { return true; }

	/** Hands the sample rate, buffer size and buffer count saved last to the engine. */
	public static void LoadNativePreferences()
	{
		// A value reaches the engine only when its key was saved before, so until
		// SaveNativePreferences has run the engine keeps its own settings and the defaults passed
		// here are not used.
		if (KeyExists(AudioDevice.PREF_AUDIO_SAMPRATE))
			AudioDevice.SetSampleRate(LoadInt(AudioDevice.PREF_AUDIO_SAMPRATE, AudioDevice.DEFAULT_SAMPRATE));
		if (KeyExists(AudioDevice.PREF_AUDIO_BUFFSIZE))
			AudioDevice.SetFramesPerBuffer(LoadInt(AudioDevice.PREF_AUDIO_BUFFSIZE, AudioDevice.DEFAULT_BUFFSIZE));
		if (KeyExists(AudioDevice.PREF_AUDIO_NUMBUFF))
			AudioDevice.SetNumberOfBuffers(LoadInt(AudioDevice.PREF_AUDIO_NUMBUFF, AudioDevice.DEFAULT_NUMBUFF));
	}

	public static void SaveNativePreferences()
	{
		// All three keys are written each time, so every later LoadNativePreferences hands each
		// value back.
		SaveInt(AudioDevice.PREF_AUDIO_SAMPRATE, AudioDevice.GetSampleRate(true));
		SaveInt(AudioDevice.PREF_AUDIO_BUFFSIZE, AudioDevice.GetFramesPerBuffer(true));
		SaveInt(AudioDevice.PREF_AUDIO_NUMBUFF, AudioDevice.GetNumberOfBuffers(true));
	}
}
