// Stand-in for Volley AuthFailureError (the checked exception of getHeaders/getParams).
package com.android.volley;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(String message) {
        super(message);
    }
}
