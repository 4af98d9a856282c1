/*
 * Links native code to Android networking through three static entry points: Perform sends a
 * Volley form POST, DownloadFile fetches a small file through Volley and writes it to disk, and
 * DownloadFileLong hands a large file to the system DownloadManager and polls its progress. Each
 * call builds a fresh instance whose fields hold that request's state, and results return through
 * the native callbacks OnRequestFinished, OnDownloadFinished and OnDownloadProgress. The static
 * globalContext must be set through SetContext before any request, because queues, receivers and
 * system services all come from it. In DownloadFileLong a two-thread pool runs the enqueue, the
 * completion handling and each progress poll, callbacks are posted to the main looper, and
 * StopListening tears the receiver, timer and pool down.
 */
package com.taltabex.common;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.taltabex.PostRequest;
import com.taltabex.diapason.DiapasonApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class nTrackHttpRequest {
    /**
     * Shared by every request. Only the progress timer checks it for null; the other paths use it
     * directly.
     */
    static Context globalContext;
    /**
     * Form fields for Perform, returned by its getParams override; they come from an unchecked
     * cast of the Object argument.
     */
    Map<String, String> params;
    /**
     * success is 1 or 0; errorCode is 200 on success, or the HTTP status on failure, with 400 when
     * no response arrived.
     */
    public native void OnRequestFinished(long id,String response, int success, int errorCode);
    /**
     * success is 1 or 0. id2 is the DownloadManager id only on a DownloadFileLong success; every
     * other call passes 0.
     */
    public native void OnDownloadFinished(long id,int success, String filename, long id2);

    /**
     * percent carries a fraction from 0 to 1, not a value out of 100: 512 of 2048 bytes arrives as
     * 0.25.
     */
    public native void OnDownloadProgress(long id,long bytes, float percent);

    /**
     * First fires after 100 ms, then every 200 ms. It is cancelled by StopListening, or by the
     * poll itself once the download succeeds.
     */
    Timer progressTimer;
    /**
     * Stays -1 until DownloadManager.enqueue returns. Polls skip while it is -1, and the receiver
     * ignores any broadcast whose id does not match it.
     */
    long downloadID = -1;
    /**
     * Only OnDownloadProgress reads this; the other callbacks use the id parameter captured
     * directly.
     */
    long userData;

    /**
     * Volley delivers the whole body as one byte array, which is then written to
     * destinationFilename, and native code gets success 1 with that name. A Volley error reports
     * success 0 with an empty name. A null body or an IOException while writing only logs and
     * sends no callback.
     */
    public static void DownloadFile(final String url, final String destinationFilename,long id) {
        final nTrackHttpRequest pthis = new nTrackHttpRequest();
        pthis.userData = id;
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        HashMap<String, String> result = new HashMap<String, String>();
                        if (response != null) {
                            try {
                                Log.d("DEBUG::RESUME FILE NAME", destinationFilename);

                                try {
                                    InputStream dataStream = new ByteArrayInputStream(response);
                                    String name = destinationFilename;
                                    String fullPath = name.toString();
                                    result.put("resume_path", fullPath);
                                    // FileOutputStream overwrites an existing file. It throws if
                                    // the parent directory is missing, which lands in the
                                    // IOException catch with no callback.
                                    BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(fullPath));
                                    try {
                                        byte data[] = new byte[1024];
                                        int count;
                                        while ((count = dataStream.read(data)) != -1) {
                                            output.write(data, 0, count);
                                        }
                                        output.flush();
                                    } finally {
                                        // Closing in finally releases the file handle even if a
                                        // write throws part way through.
                                        output.close();
                                    }
                                    dataStream.close();
                                    pthis.OnDownloadFinished(id, 1, destinationFilename,0);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Download","Error downloading " + url);
                        pthis.OnDownloadFinished(id,0, "",0);
                    }
                },
                null);
        PostRequest.getRequestQueue(globalContext).add(request);
    }

    /** Ends a download's listening: its receiver, then its progress polls and its pool. */
    void StopListening(BroadcastReceiver receiver, ThreadPoolExecutor pool) {
        globalContext.unregisterReceiver(receiver);
        if (progressTimer != null)
            progressTimer.cancel();
        // shutdown lets queued polls finish but rejects new tasks, which is why the timer task
        // catches RejectedExecutionException.
        pool.shutdown();
    }

    /**
     * Only the last part of destinationFilename is kept: "/a/b/bank.zip" becomes "bank.zip" in the
     * app's external files directory. On success, native code receives the path DownloadManager
     * reports rather than destinationFilename.
     */
    public static void DownloadFileLong(final String url, final String destinationFilename, long id) {
            final nTrackHttpRequest pthis = new nTrackHttpRequest();
            pthis.userData = id;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDescription("Acme Audio sound bank");
            request.setTitle("Acme Audio sound bank");
            request.setVisibleInDownloadsUi(false);
            // The system notification shows during the download and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            File f = new File(destinationFilename);

            request.setDestinationInExternalFilesDir(globalContext, null, f.getName());

            // A fixed pool of two threads with an unbounded queue keeps the enqueue call and the
            // cursor queries off the caller and the main thread. Tasks queue up rather than being
            // rejected until shutdown.
            final ThreadPoolExecutor threadPoolExecutor =  new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

            final BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context, final Intent intent) {
                    // Captured so the runnables posted later can unregister this receiver.
                    final BroadcastReceiver theReceiver = this;
                    // onReceive runs on the main thread, so the DownloadManager query is moved
                    // onto the pool.
                    threadPoolExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            String action = intent.getAction();
                            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                                // Completion broadcasts arrive for every download, so each call
                                // keeps only its own id. If the broadcast comes before enqueue has
                                // stored the id, downloadID is still -1 and the event is dropped.
                                if (downloadId != pthis.downloadID) {
                                    Log.v("STOREDOWNLOAD", "Ingnoring unrelated download " + downloadId);
                                    return;
                                }

                                Cursor cursor = null;
                                try {
                                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                    DownloadManager.Query query = new DownloadManager.Query();
                                    query.setFilterById(downloadId);
                                    cursor = downloadManager.query(query);
                                    // No row means the entry is gone. The method returns without a
                                    // native callback and without calling StopListening.
                                    if (!cursor.moveToFirst()) {
                                        Log.e("STOREDOWNLOAD", "Empty row");
                                        return;
                                    }
                                    int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                    int status = cursor.getInt(statusIndex);
                                    // Any status other than successful removes the entry, shows an
                                    // alert and reports failure with the requested
                                    // destinationFilename.
                                    if (DownloadManager.STATUS_SUCCESSFUL != status) {
                                        downloadManager.remove(downloadId);
                                        final int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                                        final int reason = cursor.getInt(columnIndex);
                                        Log.w("STOREDOWNLOAD", "Download error: " + Integer.toString(reason) + " status: "+ Integer.toString(status));
                                        // The alert, the native callback and the teardown are
                                        // posted together to the main looper. The RuntimeException
                                        // catch keeps a failure in any of them from escaping the
                                        // Handler.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    QuickAlert.Error("Download", "The download failed", "Reason: " + reason + " Status: " + Integer.toString(status));
                                                    pthis.OnDownloadFinished(id, 0, destinationFilename,0);
                                                    pthis.StopListening(theReceiver, threadPoolExecutor);
                                                }
                                                catch (RuntimeException e){}
                                            }
                                        });
                                        return;
                                    }
                                    int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                                    final String fname = cursor.getString(uriIndex);
                                    final String path = Uri.parse(fname).getPath();
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Passing downloadId as id2 lets native code later
                                                // call RemoveDownloadManagerDownloadId for this
                                                // entry.
                                                pthis.OnDownloadFinished(id, 1, path, downloadId);
                                                pthis.StopListening(theReceiver, threadPoolExecutor);
                                            }
                                            catch (RuntimeException e){}
                                        }
                                    });
                                } catch (SQLiteException e) {

                                } catch (RuntimeException e){

                                }
                                finally {
                                    // Runs on every exit path, including the early returns and the
                                    // swallowed SQLite or runtime errors.
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            } else if (DownloadManager.ACTION_VIEW_DOWNLOADS.equals(action)) {
                            }

                        }
                    });


                }
            };

            // register download complete intent for the application
            IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            completeFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            // The receiver is registered before the enqueue is submitted, so the completion
            // broadcast cannot arrive while no receiver is listening.
            globalContext.registerReceiver(receiver, completeFilter);



            final DownloadManager dm = (DownloadManager) globalContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // If enqueue throws, failure is reported with destinationFilename and listening stops,
        // both on the main looper.
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    pthis.downloadID = dm.enqueue(request);
                } catch (RuntimeException ex) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                pthis.OnDownloadFinished(id, 0, destinationFilename, 0);
                                pthis.StopListening(receiver, threadPoolExecutor);
                            }
                            catch (RuntimeException e){}
                        }
                    });
                }
            }
        });
            pthis.progressTimer = new Timer();
            // The timer thread only hands each poll to the pool; the cursor work and the callback
            // happen elsewhere.
            pthis.progressTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            if (globalContext == null)
                                return;

                            Handler h = new Handler(globalContext.getMainLooper());

                            final TimerTask theTimer = this;
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    // There is nothing to query until the enqueue task has stored
                                    // the id.
                                    if (pthis.downloadID == -1)
                                        return;

                                    Cursor c = null;
                                    try {
                                        DownloadManager.Query q = new DownloadManager.Query();
                                        q.setFilterById(pthis.downloadID);

                                        c = dm.query(q);
                                        // The result is ignored. On an empty cursor the getInt
                                        // below throws CursorIndexOutOfBoundsException, which is
                                        // caught, so that tick is skipped.
                                        c.moveToFirst();
                                        final int bytes_downloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                        final int bytes_total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                        final int dl_status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                        // On success the timer cancels itself without a final
                                        // progress callback; completion is reported by the
                                        // receiver.
                                        if (dl_status == DownloadManager.STATUS_SUCCESSFUL) {
                                            //cancel the timer
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    theTimer.cancel();
                                                }
                                            });
                                            return;
                                        }
                                        // Floating-point division: 1048576 of 4194304 bytes gives
                                        // 0.25, and a total of 0 gives NaN or Infinity instead of
                                        // throwing.
                                        final double progress = (double) bytes_downloaded / bytes_total;

                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pthis.OnDownloadProgress(pthis.userData, bytes_downloaded,(float)progress);
                                            }
                                        });



                                    } catch (CursorIndexOutOfBoundsException e) {
                                    } catch (SQLiteException e) {
                                    }
                                    catch (RuntimeException e){

                                    }
                                    finally {
                                        if (c != null) {
                                            c.close();
                                        }
                                    }
                                }
                            };
                            // After the pool has been shut down, execute throws, and the exception
                            // is swallowed so the timer thread keeps running until it is
                            // cancelled.
                            try {
                                threadPoolExecutor.execute(r);
                            } catch (RejectedExecutionException e) {
                            }
                        }
                    }, 100, 200);


    }


    public native static void SetNativeContext();


    /**
     * The param map becomes the form body. A response passes its body to native code with success
     * 1 and code 200, and an error passes an empty string with success 0.
     */
    public static void Perform(String urlString, Object param,final String subtitle, final long userData) {
        final nTrackHttpRequest pthis = new nTrackHttpRequest();
        pthis.userData = userData;
        pthis.params = (Map<String, String>) param;

        RequestQueue queue = PostRequest.getRequestQueue(globalContext);
        StringRequest sr = new StringRequest(Request.Method.POST,urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pthis.OnRequestFinished(userData,response,1,200);
            }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    int nErrorCode = 400;
                    // networkResponse is null when no HTTP response arrived, as with timeouts or
                    // no connection, so such errors report 400.
                    if (error.networkResponse != null)
                         nErrorCode = error.networkResponse.statusCode;
                    pthis.OnRequestFinished(userData,"",0,nErrorCode);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the body, so the map is read at send time,
                    // not when the request is created.
                    return pthis.params;
                }
        };
        queue.add(sr);

    }

    /**
     * Copies bytes in 1 KB chunks, overwriting destination, and returns true. Any IOException,
     * including a missing source, returns false and may leave a partial destination file.
     */
    public static boolean CopyFile(String source, String destination) {
        try {
            File in = new File(source);
            File out = new File(destination);
            InputStream inputStream = new FileInputStream(in);
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(out);

                int read = 0;
                byte[] bytes = new byte[1024];

                // read returns -1 at end of stream and never 0 with a non-empty buffer, so > 0
                // ends the loop only at the end.
                while ((read = inputStream.read(bytes)) > 0) {
                    outputStream.write(bytes, 0, read);
                }
            } finally {
                // The input is opened outside this try, so a failed open goes straight to the
                // catch with nothing to close.
                inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            }
            return true;
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * DownloadManager.remove drops the entry and its downloaded file. Ids of 0 or below are
     * ignored, which covers the 0 that failure callbacks pass as id2.
     */
    public static void RemoveDownloadManagerDownloadId(long id)
    {
        if (globalContext == null)
            return;
        DownloadManager dm = (DownloadManager)globalContext.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm == null)
            return;
        if (id>0)
            dm.remove(id);
    }
    /**
     * Needs to be called before any request. The native side is told only when
     * DiapasonApp.IsTunerStatic() is false.
     */
    public static void SetContext(Context context) {

        globalContext = context;
        if (!DiapasonApp.IsTunerStatic())
            SetNativeContext();
    }

}
