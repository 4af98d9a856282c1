// Stand-in for Google Sign-In GoogleSignInAccount. The sign-in stand-in never produces one (no
// account).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String mEmail;
    private final String mIdToken;
    private final String mGivenName;
    private final String mFamilyName;
    private final Uri mPhotoUrl;

    /**
     * Unlike the Play services class, which has no public constructor, this stub can be built
     * directly.
     */
    public GoogleSignInAccount(String email, String idToken, String givenName, String familyName, Uri photoUrl) {
        mEmail = email;
        mIdToken = idToken;
        mGivenName = givenName;
        mFamilyName = familyName;
        mPhotoUrl = photoUrl;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public String getFamilyName() {
        return mFamilyName;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }
}
