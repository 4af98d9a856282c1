package com.taltabex.common;

public interface DownloadListener
{
	/** filename: where the file was saved (DownloadFileFromURL.outputPath). */
	void OnFileDownloaded(boolean success, String filename);
}
