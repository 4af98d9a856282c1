package com.taltabex.common;

/**
 * The engine's application configuration: its parameters (e.g. "CPUARCHITECTURE") and the MIDI
 * synth polyphony. Load reads it into the engine, Save writes it back.
 */
public class Configuration
{
	public static native void Load();
	public static native void Save();
	public static native String GetAppParameter(String name);
	public static native int GetMidiPolyphonyVoices();
	public static native void SetMidiPolyphonyVoices(int voices, int instrument);
}
