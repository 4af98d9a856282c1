// Stand-in for App Indexing Thing and its Builder.
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Only holds the name and URL its Builder set, null where unset.
 */
public class Thing {
    final String mName;
    final Uri mUrl;

    private Thing(String name, Uri url) {
        mName = name;
        mUrl = url;
    }

    public static final class Builder {
        private String mName;
        private Uri mUrl;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setUrl(Uri url) {
            mUrl = url;
            return this;
        }

        public Thing build() {
            return new Thing(mName, mUrl);
        }
    }
}
