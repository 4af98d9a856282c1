package com.taltabex.songtree;

/**
 * Told after the user's avatar or photos changed on the server (see
 * SongtreeCommunityFragment.RefreshUserInfo).
 */
public interface AvatarDelegate {
    void OnAvatarUploadedDelegate();
}
