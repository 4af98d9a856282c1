package com.taltabex.songtree;

/**
 * The tabs of a user profile.
 */
public enum ProfileSections { Songs, Photos, Reposts }
