// Stand-in for httpcore's ContentType under its short name x8.a_2: a(mime, charset) = create;
// hands on to org.apache.http.entity.ContentType.
package x8;

import org.apache.http.entity.ContentType;

import java.nio.charset.Charset;

public final class a_2 {
    private final ContentType mContentType;

    private a_2(ContentType contentType) {
        mContentType = contentType;
    }

    /** create */
    public static a_2 a(String mimeType, Charset charset) {
        return new a_2(ContentType.create(mimeType, charset));
    }

    public ContentType contentType() {
        return mContentType;
    }
}
