package com.taltabex.common;

import android.os.AsyncTask;

import java.io.File;

/** Downloads the URL given to execute() into outputPath; listener is told on the UI thread. */
public class DownloadFileFromURL extends AsyncTask<String, Void, Boolean>
{
	public String outputPath;
	public DownloadListener listener;

	@Override
	protected Boolean doInBackground(String... urls)
	{
		return HttpRequest.RetrieveFile(urls[0], new File(outputPath)) == HttpRequest.RESPONSE_SUCCESS;
	}

	@Override
	protected void onPostExecute(Boolean success)
	{
		if (listener != null)
			listener.OnFileDownloaded(success, outputPath);
	}
}
