// Stand-in for httpmime's MultipartEntityBuilder under its short name y8.j_2: hands on to
// org.apache.http.entity.mime.MultipartEntityBuilder, so the body is a real multipart body.
// g() = create, j(mode) = setMode, c(name, text) = addTextBody, d(name, text, type) =
// addTextBody with a content type, a(name, body) = addPart, e() = build.
package y8;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import x8.a_2;
import z8.d_2;

public class j_2 {
    private final MultipartEntityBuilder mBuilder = MultipartEntityBuilder.create();

    private j_2() {
    }

    /** create */
    public static j_2 g() {
        return new j_2();
    }

    /** setMode */
    public j_2 j(e_2 mode) {
        mBuilder.setMode(mode.mode);
        return this;
    }

    /** addTextBody */
    public j_2 c(String name, String text) {
        mBuilder.addTextBody(name, text);
        return this;
    }

    /** addTextBody with a content type */
    public j_2 d(String name, String text, a_2 contentType) {
        mBuilder.addTextBody(name, text, contentType.contentType());
        return this;
    }

    /** addPart */
    public j_2 a(String name, d_2 body) {
        mBuilder.addPart(name, body);
        return this;
    }

    /** build */
    public HttpEntity e() {
        return mBuilder.build();
    }
}
