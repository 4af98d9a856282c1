package com.taltabex.songtree;

/**
 * Order of a song list (SongtreeApi.SongListParams.sort); saved by ordinal.
 */
public enum SongSort {
    Rank,
    Date,
    Rating,
    PlayCount
}
