// Stand-in for Volley StringRequest under its short name k_2.
package com.android.volley.toolbox;

import com.android.volley.Response;

public class k_2 extends StringRequest {
    public k_2(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
