// Stand-in for Volley Cache: only the entry type that Response.success carries (nothing is cached).
package com.android.volley;

import java.util.Map;

public interface Cache {

    class Entry {
        public byte[] data;
        public Map<String, String> responseHeaders;
    }
}
