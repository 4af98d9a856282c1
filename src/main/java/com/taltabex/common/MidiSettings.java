/*
 * Exposes the native MIDI-learn calls: an event check, unlearn and reset-all.
 */
package com.taltabex.common;

public class MidiSettings {
    public static native boolean AnyMidiLearnEvent();

    public static native void MidiLearnUnlearn();

    public static native void MidiLearnResetAll();
}
