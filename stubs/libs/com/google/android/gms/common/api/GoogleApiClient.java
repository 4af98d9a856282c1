// Stand-in for Play services GoogleApiClient: connect/disconnect only keep the state, as there
// are no Play services to connect to. a_2 = Builder (a(api) = addApi, b() = build), d() =
// connect, e() = disconnect; b_2 and c are the callback interfaces under their short names.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** ConnectionCallbacks */
    public interface b_2 extends ConnectionCallbacks {
    }

    /** OnConnectionFailedListener */
    public interface c extends OnConnectionFailedListener {
    }

    public static final class a_2 {
        public a_2(Context context) {
        }

        /** addApi */
        public a_2 a(com.google.android.gms.common.api.a_2 api) {
            return this;
        }

        /** build */
        public GoogleApiClient b() {
            return new GoogleApiClient();
        }
    }

    private boolean mConnected;

    /** connect */
    public void d() {
        mConnected = true;
    }

    /** disconnect */
    public void e() {
        mConnected = false;
    }
}
