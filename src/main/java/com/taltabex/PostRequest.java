/*
 * Wraps Volley's StringRequest so that a POST or PUT body is built from the field map given to the
 * constructor. It also keeps a single request queue for the whole process, which is built lazily.
 * Callers create a request and add it to the queue returned by getRequestQueue(context).
 */
package com.taltabex;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/** A Volley request that sends form fields and answers with the response text. */
public class PostRequest extends StringRequest
{
	/**
	 * Built on the first call to getRequestQueue and kept for the life of the process.
	 */
	private static RequestQueue queue;
	private final Map<String, String> params;

	public PostRequest(int method, String url, Response.Listener<String> listener,
	                   Response.ErrorListener errorListener, HashMap<String, String> params)
	{
		super(method, url, listener, errorListener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams()
	{
		// Volley calls this to encode the form body. The map is the same one passed to the
		// constructor, so changing that map before sending changes the body.
		return params;
	}

	/** The app's one request queue. */
	public static synchronized RequestQueue getRequestQueue(Context context)
	{
		// Uses the application context so the static queue never holds the calling Activity. The
		// method is synchronized, so two threads making the first call together still build only
		// one queue.
		if (queue == null)
			queue = Volley.newRequestQueue(context.getApplicationContext());
		return queue;
	}
}
