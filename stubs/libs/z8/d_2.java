// Stand-in for httpmime's FileBody under its short name z8.d_2: is httpmime's FileBody.
package z8;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

public class d_2 extends FileBody {
    public d_2(File file) {
        super(file);
    }
}
