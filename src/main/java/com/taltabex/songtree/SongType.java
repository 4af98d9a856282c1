package com.taltabex.songtree;

/**
 * Kind of songs in a list (SongtreeApi.SongListParams.type); saved by ordinal.
 */
public enum SongType {
    All,
    Normal,
    Loops,
    WantVocals
}
