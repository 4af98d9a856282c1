/*
 * Holds one effect's name, bypass flag, type and its position, given by stripe mode, stripe order
 * and effect order, which GetNativeInstance passes to native code to get the plugin instance
 * handle.
 */
package com.taltabex.studio;

class EffectInfo {
    public String name;
    public boolean bypassed;
    public EffectType effectType;
    int stripeMode;
    int stripeOrder;
    int effectOrder;

    public int isInstrument;
    EffectInfo(	String name,
                boolean bypassed,
                int effectType,
                int stripeMode,
                int stripeOrder,
                int effectOrder,
                int isInstrument
    )
    {
        this.stripeMode     = stripeMode;
        this.stripeOrder    = stripeOrder;
        this.effectOrder    = effectOrder;

        this.name           = name;
        this.bypassed       = bypassed;
        // The integer is used as an ordinal into EffectType, so a value outside its range throws.
        this.effectType     = EffectType.values()[effectType];
        this.isInstrument = isInstrument;
    }

    private native long NativeGetPluginInstance(int stripeMode, int stripeOrder, int effectOrder);
    long GetNativeInstance()
    {
        return NativeGetPluginInstance(stripeMode, stripeOrder, effectOrder);
    }


}
