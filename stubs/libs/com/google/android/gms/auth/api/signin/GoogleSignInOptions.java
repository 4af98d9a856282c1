// Stand-in for Google Sign-In GoogleSignInOptions. w = DEFAULT_SIGN_IN; Builder: b() =
// requestEmail, d(id) = requestIdToken, a() = build.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions w = new GoogleSignInOptions(false, null);

    final boolean mRequestEmail;
    final String mServerClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        mRequestEmail = requestEmail;
        mServerClientId = serverClientId;
    }

    public static final class Builder {
        private boolean mRequestEmail;
        private String mServerClientId;

        public Builder(GoogleSignInOptions options) {
            mRequestEmail = options.mRequestEmail;
            mServerClientId = options.mServerClientId;
        }

        /** requestEmail */
        public Builder b() {
            mRequestEmail = true;
            return this;
        }

        /** requestIdToken */
        public Builder d(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        /** build */
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(mRequestEmail, mServerClientId);
        }
    }
}
