// Stand-in for Google Sign-In GoogleSignInClient: u() = getSignInIntent, which opens the
// stand-in sign-in screen (it answers at once with no account); w() = signOut, which has
// nothing to end.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context mContext;

    GoogleSignInClient(Context context) {
        mContext = context;
    }

    /** getSignInIntent */
    public Intent u() {
        return new Intent(mContext, SignInHubActivity.class);
    }

    /** signOut */
    public Task<Void> w() {
        return Tasks.forResult(null);
    }
}
