/*
 * Kinds of effect plugin; the trailing comments give each constant's ordinal.
 */
package com.taltabex.studio;

enum EffectType {
    DirectX, // 0
    VST, // 1
    DXi, // 2
    VSTi, // 3
    EffectReWire, // 4
    Favorite, // 5
    EffectNone, // 6
    VST3, // 7
    AU, // 8
    AUi, // 9
    EffectBuiltin, // 10
    iOSVST, //11
    AndroidAudioRoute
}
