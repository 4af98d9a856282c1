package com.taltabex.common;

/** An activity that opens the file browser for a job (FilebrowserFragment.FILETYPE_*). */
public interface FilebrowserHandler
{
	/** openInSpecificFolder: the folder to start in, or null for the last/default one. */
	void OpenFilebrowser(int fileType, String openInSpecificFolder);
}
