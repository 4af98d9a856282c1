// Stand-in for Volley RequestQueue: each added request is sent on a background thread through
// the HurlStack; the result or the error is delivered on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private static final ExecutorService sNetworkThreads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Volley-network");
        t.setDaemon(true);
        return t;
    });

    private final HurlStack mStack;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public RequestQueue(HurlStack stack) {
        mStack = stack;
    }

    public <T> Request<T> add(final Request<T> request) {
        sNetworkThreads.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    private <T> void perform(final Request<T> request) {
        if (request.isCanceled())
            return;
        Response<T> response;
        try {
            NetworkResponse nr = mStack.performRequest(request);
            // Every status outside 200-299 becomes a plain VolleyError that carries the response.
            // Volley instead raises AuthFailureError for 401 or 403 and ClientError or ServerError
            // for other codes, and may retry under the request's retry policy, which this queue
            // never does.
            if (nr.statusCode < 200 || nr.statusCode > 299)
                response = Response.error(new VolleyError(nr));
            else
                response = request.parseNetworkResponse(nr);
            if (response == null)
                response = Response.error(new VolleyError("No response parsed"));
        } catch (IOException | AuthFailureError e) {
            response = Response.error(e instanceof VolleyError ? (VolleyError) e : new VolleyError(e));
        } catch (RuntimeException e) {
            response = Response.error(new VolleyError(e));
        }
        final Response<T> result = response;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled())
                    return;
                if (result.isSuccess())
                    request.deliverResponse(result.result);
                else
                    request.deliverError(result.error);
            }
        });
    }
}
