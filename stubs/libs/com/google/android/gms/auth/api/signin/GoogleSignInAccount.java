// Stand-in for Google Sign-In GoogleSignInAccount. The sign-in stand-in never produces one (no
// account). Short names: j0() = getEmail, n0() = getIdToken, l0() = getGivenName,
// k0() = getFamilyName, o0() = getPhotoUrl.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String mEmail;
    private final String mIdToken;
    private final String mGivenName;
    private final String mFamilyName;
    private final Uri mPhotoUrl;

    public GoogleSignInAccount(String email, String idToken, String givenName, String familyName, Uri photoUrl) {
        mEmail = email;
        mIdToken = idToken;
        mGivenName = givenName;
        mFamilyName = familyName;
        mPhotoUrl = photoUrl;
    }

    public String j0() {
        return mEmail;
    }

    public String n0() {
        return mIdToken;
    }

    public String l0() {
        return mGivenName;
    }

    public String k0() {
        return mFamilyName;
    }

    public Uri o0() {
        return mPhotoUrl;
    }
}
