/*
 * Keeps every chain in one static map keyed by channel and finds an effect by its id across all
 * chains; the reset empties the map and restarts the counter.
 */
package engine;

import com.taltabex.studio.EffectBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Engine stand-in for the effect chains: each channel's effects in order, each with its bypass,
 * parameter values and presets, as the studio adds, removes, reorders and sets them; the effect
 * box's lists are filled back through its adapters as the engine does. It processes no audio.
 */
@Implements(EffectBox.class)
public class ShadowEffectBox {
    /** The engine's built-in effects, offered by the effect selection dialog. */
    public static final String[] AVAILABLE = {"Reverb", "Echo", "Chorus", "Tremolo", "Phaser", "Convolverb", "VocalTune"};
    /** Every effect's parameters, of kinds 0 (float), 1 (on/off) and 2 (list of MODES). */
    static final String[] PARAMS = {"Mix", "Bright", "Mode"};
    static final String[] MODES = {"Room", "Hall", "Plate"};
    static final int DEFAULT_PRESETS = 2;

    public static class Effect {
        public final long id;
        public final String name;
        public boolean bypassed = false;
        public final float[] values = {0.5f, 0f, 0f};
        public final List<String> presets = new ArrayList<>(Arrays.asList("Default", "Soft"));
        final List<float[]> presetValues = new ArrayList<>(Arrays.asList(new float[]{0.5f, 0f, 0f}, new float[]{0.2f, 0f, 0f}));
        public int preset = 0;

        Effect(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final Map<Integer, List<Effect>> chains = new HashMap<>();
    static long nextId = 1;

    @RealObject EffectBox box;

    @Resetter
    public static void reset() {
        chains.clear();
        nextId = 1;
    }

    public static List<Effect> Chain(int channel) {
        return chains.computeIfAbsent(channel, c -> new ArrayList<>());
    }

    public static Effect Add(int channel, String name) {
        // Ids start at 1001 after a reset, and InitNativeObject advances the same counter.
        Effect e = new Effect(1000 + nextId++, name);
        Chain(channel).add(e);
        return e;
    }

    public static void Remove(int channel, long plugin) {
        Chain(channel).removeIf(e -> e.id == plugin);
    }

    static Effect Get(long plugin) {
        for (List<Effect> chain : chains.values())
            for (Effect e : chain)
                if (e.id == plugin)
                    return e;
        return null;
    }

    // The engine reads the box's channel from the box itself, so SetChannelID is followed.
    int Channel() {
        return ReflectionHelpers.getField(box, "theChannelID");
    }

    @Implementation protected long InitNativeObject(int channel) { return nextId++; }
    @Implementation protected void ReleaseNativeObject(long ptr) { }

    @Implementation
    protected void NativeRefreshFxAdapter(long ptr) {
        ReflectionHelpers.callInstanceMethod(box, "ClearFxAdapter");
        List<Effect> chain = Chain(Channel());
        // An effect is found again by stripe mode 0 (track), stripe order (its channel) and its
        // number in the channel, which stays when the chain is reordered.
        for (int i = 0; i < chain.size(); i++)
            ReflectionHelpers.callInstanceMethod(box, "AddElementToFxAdapter",
                    ClassParameter.from(String.class, chain.get(i).name),
                    ClassParameter.from(boolean.class, chain.get(i).bypassed),
                    ClassParameter.from(int.class, 10 /* EffectType.EffectBuiltin */),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, Channel()),
                    ClassParameter.from(int.class, (int) chain.get(i).id),
                    ClassParameter.from(int.class, 0));
    }

    @Implementation
    protected void NativeRefreshControlsAdapter(long ptr) {
        ReflectionHelpers.callInstanceMethod(box, "ClearControlsAdapter");
        Object current = ReflectionHelpers.getField(box, "currentEffect");
        if (current == null)
            return;
        long plugin = ReflectionHelpers.callInstanceMethod(current, "GetNativeInstance");
        for (int i = 0; i < PARAMS.length; i++)
            ReflectionHelpers.callInstanceMethod(box, "AddElementToControlsAdapter",
                    ClassParameter.from(long.class, plugin),
                    ClassParameter.from(int.class, i),
                    ClassParameter.from(String.class, PARAMS[i]),
                    ClassParameter.from(int.class, i));
    }

    @Implementation
    protected void NativeSwapEffects(long ptr, int pos1, int pos2) {
        List<Effect> chain = Chain(Channel());
        if (pos1 >= 0 && pos2 >= 0 && pos1 < chain.size() && pos2 < chain.size())
            Collections.swap(chain, pos1, pos2);
    }

    @Implementation
    protected void NativeSetBypass(long plugin, boolean bypassed) {
        Effect e = Get(plugin);
        if (e != null)
            e.bypassed = bypassed;
    }

    @Implementation
    protected boolean NativeGetBypass(long plugin) {
        Effect e = Get(plugin);
        return e != null && e.bypassed;
    }

    @Implementation
    protected String[] NativeGetValuesList(long plugin, int control) {
        return control == 2 ? MODES.clone() : null;
    }

    @Implementation
    protected float NativeGetControlValue(long plugin, int control) {
        Effect e = Get(plugin);
        return e == null ? 0 : e.values[control];
    }

    @Implementation
    protected String NativeGetFormattedControlValue(long plugin, int control) {
        float v = NativeGetControlValue(plugin, control);
        switch (control) {
            case 0: return Math.round(v * 100) + " %";
            case 1: return v > 0.5f ? "On" : "Off";
            // For Mode, a value of 0.5 gives Math.round(0.5 * 2) = 1, which is Hall.
            default: return MODES[Math.round(v * (MODES.length - 1))];
        }
    }

    @Implementation
    protected boolean NativeSetControlValue(long plugin, int control, float value) {
        Effect e = Get(plugin);
        if (e != null)
            e.values[control] = value;
        return false;
    }

    @Implementation
    protected String[] NativeGetPresetsList(long plugin) {
        Effect e = Get(plugin);
        return e == null ? null : e.presets.toArray(new String[0]);
    }

    @Implementation
    protected int NativeGetCurrentPreset(long plugin) {
        Effect e = Get(plugin);
        return e == null ? 0 : e.preset;
    }

    @Implementation
    protected void NativeSetPreset(long plugin, int preset) {
        Effect e = Get(plugin);
        if (e == null || preset < 0 || preset >= e.presets.size())
            return;
        e.preset = preset;
        System.arraycopy(e.presetValues.get(preset), 0, e.values, 0, e.values.length);
    }

    // The default presets are neither overwritten nor deleted.
    @Implementation
    protected boolean NativeSavePreset(long plugin, String name) {
        Effect e = Get(plugin);
        int i = e == null ? -1 : e.presets.indexOf(name);
        // Saving as Default or Soft fails. A custom name that already exists is overwritten in
        // place and a new one is appended; either way, it becomes the current preset.
        if (e == null || (i >= 0 && i < DEFAULT_PRESETS))
            return false;
        if (i < 0) {
            e.presets.add(name);
            e.presetValues.add(e.values.clone());
            i = e.presets.size() - 1;
        } else {
            e.presetValues.set(i, e.values.clone());
        }
        e.preset = i;
        return true;
    }

    @Implementation
    protected boolean NativeDeletePreset(long plugin, int preset) {
        Effect e = Get(plugin);
        if (e == null || preset < DEFAULT_PRESETS || preset >= e.presets.size())
            return false;
        e.presets.remove(preset);
        e.presetValues.remove(preset);
        // After a deletion the current preset returns to Default, but the values keep their
        // current settings.
        e.preset = 0;
        return true;
    }
}
