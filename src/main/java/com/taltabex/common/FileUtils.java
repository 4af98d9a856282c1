package com.taltabex.common;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtils
{
	private static final String TAG = "FileUtils";

	/** Told the full path of a copied file once the copy has finished (on the UI thread). */
	public interface CopyListener
	{
		void OnFileCopied(String newFilename);
	}

	/**
	 * The folders of dir, then its files whose extension (without the dot, any case) is one of
	 * extensions, or all of them when the list is empty; each group sorted by name. In
	 * directorySelectionMode only the folders. Hidden entries are left out; a missing or
	 * unreadable folder gives an empty list.
	 */
	public static List<File> getFileList(String dir, List<String> extensions, boolean directorySelectionMode)
	{
		List<File> folders = new ArrayList<>();
		List<File> files = new ArrayList<>();
		File[] entries = new File(dir).listFiles();
		if (entries != null)
		{
			for (File f : entries)
			{
				if (f.getName().startsWith("."))
					continue;
				if (f.isDirectory())
					folders.add(f);
				else if (!directorySelectionMode && (extensions == null || extensions.isEmpty() || extensions.contains(GetExtension(f.getName()))))
					files.add(f);
			}
		}
		Collections.sort(folders, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		Collections.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		folders.addAll(files);
		return folders;
	}

	/** Lower-case extension without the dot, "" when there is none. */
	static String GetExtension(String name)
	{
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}

	public static File getFile(String path) { return new File(path); }

	public static boolean deleteFile(String path) { return path != null && new File(path).delete(); }

	public static String getFileNameWithoutPath(String path)
	{
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** "/a/b/piano.sf2" gives "piano". */
	public static String GetFileNameWithoutExtension(String path)
	{
		String name = getFileNameWithoutPath(path);
		int dot = name.lastIndexOf('.');
		return dot <= 0 ? name : name.substring(0, dot);
	}

	/** Downloads and decodes an image, marked with the given density; null on any failure. */
	public static Bitmap getBitmapFromURL(String url, int dpi)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream())
			{
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null && dpi > 0)
					bitmap.setDensity(dpi);
				return bitmap;
			}
			finally
			{
				connection.disconnect();
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "Cannot get image " + url + ": " + e);
			return null;
		}
	}

	public static boolean SaveBitmapAsPng(Bitmap bitmap, String path)
	{
		if (bitmap == null)
			return false;
		try (OutputStream out = new FileOutputStream(path))
		{
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Cannot save " + path + ": " + e);
			return false;
		}
	}

	/**
	 * Copies a document the user picked (content or file Uri) into destDir, under its display
	 * name, on a worker thread; listener (may be null) gets the new path.
	 */
	public static void CopyFileToAppDir(final Uri source, final String destDir, final Activity activity, final CopyListener listener)
	{
		new Thread(() -> {
			String name = getFileNameWithoutPath(GetDisplayName(activity, source));
			try (InputStream in = activity.getContentResolver().openInputStream(source))
			{
				File dest = new File(destDir, name);
				Copy(in, dest);
				Done(activity, listener, dest.getAbsolutePath());
			}
			catch (IOException | SecurityException e)
			{
				Log.e(TAG, "Cannot copy " + source + ": " + e);
			}
		}).start();
	}

	/** Copies srcPath to destDir/destName on a worker thread; listener gets the new path. */
	public static void CopyFileAsync(final String srcPath, final String destDir, final String destName, final Activity activity, final CopyListener listener)
	{
		new Thread(() -> {
			File dest = new File(destDir, destName);
			try
			{
				// A file that is already in place is not copied onto itself.
				if (!dest.getCanonicalPath().equals(new File(srcPath).getCanonicalPath()))
				{
					try (InputStream in = new FileInputStream(srcPath))
					{
						Copy(in, dest);
					}
				}
				Done(activity, listener, dest.getAbsolutePath());
			}
			catch (IOException e)
			{
				Log.e(TAG, "Cannot copy " + srcPath + ": " + e);
			}
		}).start();
	}

	private static void Copy(InputStream in, File dest) throws IOException
	{
		if (in == null)
			throw new IOException("no input");
		dest.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(dest))
		{
			byte[] buffer = new byte[65536];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		}
	}

	private static void Done(Activity activity, final CopyListener listener, final String path)
	{
		if (listener != null)
			activity.runOnUiThread(() -> listener.OnFileCopied(path));
	}

	private static String GetDisplayName(Activity activity, Uri uri)
	{
		try (Cursor c = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null))
		{
			if (c != null && c.moveToFirst() && c.getString(0) != null)
				return c.getString(0);
		}
		catch (RuntimeException e)
		{
			// not a content Uri with a name: fall back to the path
		}
		String last = uri.getLastPathSegment();
		return last != null ? getFileNameWithoutPath(last) : "file";
	}
}
