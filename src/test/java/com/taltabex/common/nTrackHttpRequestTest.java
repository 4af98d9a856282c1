/*
 * Runs nTrackHttpRequest against a JDK HttpServer on the loopback address and checks what the
 * engine shadow was told. A form POST is answered with its echo or a 404. A direct download is
 * saved to a file or reported as failed. A long download is handed to Android's DownloadManager,
 * whose work the test carries out by fetching the file and broadcasting completion.
 */
package com.taltabex.common;

import static com.taltabex.common.CoreTests.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import com.sun.net.httpserver.HttpServer;
import engine.ShadownTrackHttpRequest;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class nTrackHttpRequestTest {
    /**
     * Filled with 7 in the setup, so the saved file can be compared byte for byte.
     */
    static final byte[] BANK = new byte[2048];
    HttpServer server;
    String base;

    /** A server on this machine: /form answers with the form it got, /bank.bin is 2 KB, the rest 404. */
    @Before
    public void Serve() throws Exception {
        Arrays.fill(BANK, (byte) 7);
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] answer;
            int status = 200;
            String path = exchange.getRequestURI().getPath();
            // Only a POST to /form echoes, answering "got " followed by the raw request body.
            if (path.equals("/form") && exchange.getRequestMethod().equals("POST")) {
                try (InputStream in = exchange.getRequestBody()) {
                    answer = ("got " + new String(in.readAllBytes(), "UTF-8")).getBytes("UTF-8");
                }
            } else if (path.equals("/bank.bin")) {
                answer = BANK;
            } else {
                status = 404;
                answer = new byte[0];
            }
            // For HttpServer, -1 means no response body and 0 would mean chunked, so the 2048-byte
            // bank goes out with that exact length.
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void Stop() {
        server.stop(0);
    }

    /**
     * The copy is made while holding the list's lock, so assertions work on a snapshot that later
     * appends cannot change.
     */
    static List<String> Results() {
        synchronized (ShadownTrackHttpRequest.results) {
            return List.copyOf(ShadownTrackHttpRequest.results);
        }
    }

    @Test
    public void postAnswersTheEngineWithTheBodyOrTheError() throws Exception {
        // LinkedHashMap keeps insertion order, so user comes before song, and form encoding turns
        // the space in "a b" into '+'.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("user", "ann");
        form.put("song", "a b");
        nTrackHttpRequest.Perform(base + "/form", form, "", 5);
        WaitFor(() -> Results().size() == 1);
        nTrackHttpRequest.Perform(base + "/nothing", form, "", 6);
        WaitFor(() -> Results().size() == 2);
        // The 404 reports 0 where the success reported 1, followed by its status and an empty
        // body.
        assertEquals(List.of("OnRequestFinished 5 1 200 got user=ann&song=a+b", "OnRequestFinished 6 0 404 "), Results());
    }

    @Test
    public void downloadIsSavedThenReported() throws Exception {
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bank.bin");
        nTrackHttpRequest.DownloadFile(base + "/bank.bin", dest.getPath(), 7);
        WaitFor(() -> Results().size() == 1);
        nTrackHttpRequest.DownloadFile(base + "/gone.bin", dest.getPath() + "2", 8);
        WaitFor(() -> Results().size() == 2);
        // The failed download reports an empty path, hence the two spaces, and 0 in the last
        // field.
        assertEquals(List.of("OnDownloadFinished 7 1 " + dest + " 0", "OnDownloadFinished 8 0  0"), Results());
        assertArrayEquals(BANK, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void longDownloadGoesThroughTheDownloadManager() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        nTrackHttpRequest.DownloadFileLong(base + "/bank.bin", "/anywhere/bank.bin", 9);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        WaitFor(() -> shadowOf(dm).getRequestCount() == 1);
        Cursor queued = dm.query(new DownloadManager.Query());
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(shadowOf(dm).getRequest(id));
        // The manager's destination keeps the requested file name, not the "/anywhere" folder.
        assertEquals("bank.bin", new File(shadowRequest.getDestination().getPath()).getName());

        // Android's download manager fetches the bank into the app's folder and tells it is done
        File dest = new File(shadowRequest.getDestination().getPath());
        byte[] bank;
        // The request's URI points at the test server, so reading it yields the bank bytes.
        try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream()) {
            bank = in.readAllBytes();
        }
        dest.getParentFile().mkdirs();
        Files.write(dest.toPath(), bank);
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the download id, which the engine result repeats at its
        // end.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        String done = "OnDownloadFinished 9 1 " + dest + " " + id;
        WaitFor(() -> Results().contains(done));
    }
}
