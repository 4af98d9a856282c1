package engine;

import com.taltabex.common.nTrackHttpRequest;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Engine stand-in: the request and download results handed back to the engine, one line each,
 * e.g. "OnRequestFinished 5 1 200 answer".
 */
@Implements(nTrackHttpRequest.class)
public class ShadownTrackHttpRequest {
    public static final List<String> results = new ArrayList<>();

    @Resetter
    public static void reset() {
        synchronized (results) {
            results.clear();
        }
    }

    static void Add(String line) {
        synchronized (results) {
            results.add(line);
        }
    }

    @Implementation
    protected void OnRequestFinished(long id, String response, int success, int errorCode) {
        Add("OnRequestFinished " + id + " " + success + " " + errorCode + " " + response);
    }

    @Implementation
    protected void OnDownloadFinished(long id, int success, String filename, long downloadId) {
        Add("OnDownloadFinished " + id + " " + success + " " + filename + " " + downloadId);
    }

    @Implementation
    protected void OnDownloadProgress(long id, long bytes, float fraction) {
        Add("OnDownloadProgress " + id + " " + bytes + " " + fraction);
    }
}
