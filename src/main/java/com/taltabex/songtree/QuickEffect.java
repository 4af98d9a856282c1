package com.taltabex.songtree;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorder's one-tap effects. Each one is an effect of the engine that is put on or taken off
 * a track; effects.get(t.ordinal()) is the effect of type t.
 */
public class QuickEffect {
    public enum Type { roomReverb, hallReverb, shortDelay, longDelay, compressor, chorus, flanger, tubeAmp, phaser }

    public static final List<QuickEffect> effects = new ArrayList<>();

    final Type type;

    QuickEffect(Type type) {
        this.type = type;
    }

    /** Fills the list once, in Type order. */
    public static void Setup() {
        if (!effects.isEmpty())
            return;
        for (Type t : Type.values())
            effects.add(new QuickEffect(t));
    }

    public void SetSelected(int track, boolean selected) {
        SetEffectOnTrack(type.ordinal(), track, selected);
    }

    native static void SetEffectOnTrack(int effectType, int track, boolean on);
}
