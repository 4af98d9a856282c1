// Stand-in for App Indexing Thing (short name a_2) and its Builder (a_2.a_3):
// d(name) = setName, e(url) = setUrl, a() = build.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class a_2 {
    final String mName;
    final Uri mUrl;

    private a_2(String name, Uri url) {
        mName = name;
        mUrl = url;
    }

    public static final class a_3 {
        private String mName;
        private Uri mUrl;

        /** setName */
        public a_3 d(String name) {
            mName = name;
            return this;
        }

        /** setUrl */
        public a_3 e(Uri url) {
            mUrl = url;
            return this;
        }

        /** build */
        public a_2 a() {
            return new a_2(mName, mUrl);
        }
    }
}
