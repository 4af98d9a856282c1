package com.taltabex.songtree;

/**
 * Which songs a list holds (SongtreeApi.SongListParams.filter); saved by ordinal.
 */
public enum SongFilter {
    None,
    Following,
    MySongs,
    Liked,
    Bookmarked,
    Reposts,
    CoverArtist,
    LookingForInstrument,
    Artist,
    Instrument,
    Genre
}
