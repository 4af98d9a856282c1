// Stand-in for the Facebook SDK's LoginManager. Facebook login never succeeds here, so there is
// no session to end.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void logOut() {
    }
}
