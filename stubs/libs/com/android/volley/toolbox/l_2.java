// Stand-in for Volley's Volley under its short name l_2: a(Context) = newRequestQueue(Context).
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class l_2 {
    public static RequestQueue a(Context context) {
        return Volley.newRequestQueue(context);
    }
}
