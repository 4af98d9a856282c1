// Stand-in for Google Sign-In GoogleSignInOptions and its Builder.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);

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

        public Builder requestEmail() {
            mRequestEmail = true;
            return this;
        }

        /**
         * Stored without checks here; the Play services builder rejects an empty ID or a second,
         * different one.
         */
        public Builder requestIdToken(String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mRequestEmail, mServerClientId);
        }
    }
}
