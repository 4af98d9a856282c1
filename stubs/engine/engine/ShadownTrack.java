package engine;

import com.taltabex.diapason.nTrack;
import java.io.File;
import java.util.Arrays;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Engine stand-in for the test screen: its test reads the files in the app's cache folder (where
 * the screen copies the test assets) and reports each one with its size, one line each.
 */
@Implements(nTrack.class)
public class ShadownTrack extends ShadowActivity {
    @Implementation
    protected static String GetTestString() {
        File[] files = RuntimeEnvironment.getApplication().getCacheDir().listFiles(File::isFile);
        if (files == null || files.length == 0)
            return "No test files in the cache";
        Arrays.sort(files);
        StringBuilder report = new StringBuilder();
        for (File f : files)
            report.append(f.getName()).append(": ").append(f.length()).append(" bytes\n");
        return report.toString();
    }
}
