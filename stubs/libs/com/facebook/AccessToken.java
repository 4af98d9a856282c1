// Stand-in for the Facebook SDK's AccessToken. Facebook login never succeeds here, so there is
// no current token: d() (getCurrentAccessToken) is always null. m() = getUserId.
package com.facebook;

public final class AccessToken {
    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    /** getCurrentAccessToken */
    public static AccessToken d() {
        return null;
    }

    /** getUserId */
    public String m() {
        return mUserId;
    }
}
