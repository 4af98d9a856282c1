package com.taltabex.songtree;

/**
 * The pages the community content area shows (CommunityContentFragment back stack tags, menu
 * items). Saved by ordinal: None must stay first.
 */
public enum Page {
    None,
    SongList,
    SongFocus,
    Notifications,
    MyProfile,
    CoverArtistFilter,
    UserProfile,
    Genres,
    Loops,
    Messages,
    Chat,
    Info,
    Search,
    Invite,
    SongPicker,
    ResultsList
}
