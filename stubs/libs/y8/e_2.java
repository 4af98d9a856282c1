// Stand-in for httpmime's HttpMultipartMode under its short name y8.e_2.
package y8;

import org.apache.http.entity.mime.HttpMultipartMode;

public enum e_2 {
    STRICT(HttpMultipartMode.STRICT),
    BROWSER_COMPATIBLE(HttpMultipartMode.BROWSER_COMPATIBLE),
    RFC6532(HttpMultipartMode.RFC6532);

    final HttpMultipartMode mode;

    e_2(HttpMultipartMode mode) {
        this.mode = mode;
    }
}
