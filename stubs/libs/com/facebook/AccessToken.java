// Stand-in for the Facebook SDK's AccessToken. Facebook login never succeeds here, so there is
// no current token: getCurrentAccessToken is always null.
package com.facebook;

public final class AccessToken {
    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public String getUserId() {
        return mUserId;
    }
}
