package com.taltabex.common;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the web APIs. Each call gives the response text, or RESPONSE_ERROR (the very
 * same String object, so callers may compare with ==) when there is no answer or the server
 * answers with an error status.
 */
public class HttpRequest
{
	public static final String RESPONSE_ERROR = "nTrack_html_response_error";
	public static final String RESPONSE_SUCCESS = "nTrack_htm_response_success";
	static final int TIMEOUT_MS = 30000;

	/** A background GET of its first argument; onPostExecute gets the text or RESPONSE_ERROR. */
	public static class AsyncString extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			return RetrieveString(params[0]);
		}
	}

	public static String RetrieveString(String url)
	{
		HttpURLConnection c = null;
		try
		{
			c = Open(url);
			return ReadAnswer(c);
		}
		catch (IOException | RuntimeException e)
		{
			Log.e("HttpRequest", "GET " + url + ": " + e);
			return RESPONSE_ERROR;
		}
		finally
		{
			if (c != null) c.disconnect();
		}
	}

	/** Saves the body at url into dest: RESPONSE_SUCCESS, or RESPONSE_ERROR (dest then removed). */
	public static String RetrieveFile(String url, File dest)
	{
		HttpURLConnection c = null;
		try
		{
			c = Open(url);
			if (c.getResponseCode() / 100 != 2)
				return RESPONSE_ERROR;
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(dest))
			{
				Copy(in, out);
			}
			return RESPONSE_SUCCESS;
		}
		catch (IOException | RuntimeException e)
		{
			Log.e("HttpRequest", "GET " + url + " to " + dest + ": " + e);
			dest.delete();
			return RESPONSE_ERROR;
		}
		finally
		{
			if (c != null) c.disconnect();
		}
	}

	/** POSTs entity (form or multipart) and gives the answer text. */
	public static String Post(String url, HttpEntity entity)
	{
		HttpURLConnection c = null;
		try
		{
			c = Open(url);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			if (entity.getContentType() != null)
				c.setRequestProperty("Content-Type", entity.getContentType().getValue());
			try (OutputStream out = c.getOutputStream())
			{
				entity.writeTo(out);
			}
			return ReadAnswer(c);
		}
		catch (IOException | RuntimeException e)
		{
			Log.e("HttpRequest", "POST " + url + ": " + e);
			return RESPONSE_ERROR;
		}
		finally
		{
			if (c != null) c.disconnect();
		}
	}

	private static HttpURLConnection Open(String url) throws IOException
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(TIMEOUT_MS);
		c.setReadTimeout(TIMEOUT_MS);
		return c;
	}

	private static String ReadAnswer(HttpURLConnection c) throws IOException
	{
		if (c.getResponseCode() / 100 != 2)
			return RESPONSE_ERROR;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream())
		{
			Copy(in, body);
		}
		return body.toString("UTF-8");
	}

	private static void Copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[16384];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
	}
}
