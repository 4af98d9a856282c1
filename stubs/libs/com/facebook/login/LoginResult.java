// Stand-in for the Facebook SDK's LoginResult: a() = getAccessToken.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mAccessToken;

    public LoginResult(AccessToken accessToken) {
        mAccessToken = accessToken;
    }

    /** getAccessToken */
    public AccessToken a() {
        return mAccessToken;
    }
}
