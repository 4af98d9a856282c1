// Stand-in for Volley HttpHeaderParser: the charset of a reply and its (uncached) cache entry.
package com.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {

    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = null;
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if ("Content-Type".equalsIgnoreCase(h.getKey()))
                    contentType = h.getValue();
            }
        }
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset"))
                    return pair[1].trim().replace("\"", "");
            }
        }
        return defaultCharset;
    }

    public static String parseCharset(Map<String, String> headers) {
        return parseCharset(headers, "ISO-8859-1");
    }

    /**
     * Volley works out expiry times and an ETag from the Cache-Control, Expires and ETag headers.
     * This stub copies only the body and the headers.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.responseHeaders = response.headers;
        return entry;
    }
}
