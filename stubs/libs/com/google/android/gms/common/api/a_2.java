// Stand-in for Play services Api (short name a_2): names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class a_2 {
    private final String mName;

    public a_2(String name) {
        mName = name;
    }
}
