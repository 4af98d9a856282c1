/*
 * Builds a small test screen in code with two buttons above a scrollable text view. The first
 * button copies every file in the "test" asset folder into the app's cache directory and skips any
 * file already there. The second button calls the native GetTestString, which has no Java body,
 * then logs its string and shows it. Both actions run on the UI thread when their button is
 * clicked.
 */
package com.taltabex.diapason;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class nTrack extends Activity 
{
	private static final String TAG = "nTrack Test";

	public static native String GetTestString();
	
	/**
	 * Copies in 1024-byte chunks until read returns -1, and writes only the count actually read so
	 * the last partial chunk is not padded; it never closes either stream, which stays the
	 * caller's job.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
		    out.write(buffer, 0, read);
		}
	}

	private void CopyAssetsToCache()
	{
	    AssetManager assetManager = getAssets();
	    String[] files = null;
	    try 
	    {
	        // The names returned are relative to the "test" folder, which is why open below adds
	        // the "test/" prefix again.
	        files = assetManager.list("test");
	    } 
	    catch (IOException e) 
	    {
	        Log.e("errore", e.getMessage());
	    }
	    
	    String[] newFileNames = new String[files.length];
	    for(int i = 0; i < newFileNames.length; i++)
	    {
	        String filename = files[i];
	        
	        Log.i("asset", "Copying " + filename + " to " + this.getCacheDir());
	        
	        File cacheFile = new File(this.getCacheDir(), filename);
	        // Files already in the cache are not copied again, so a second click copies only
	        // missing files and never refreshes one whose asset changed.
	        if (cacheFile.exists()) 
	        	continue;
	        Log.i("asset", filename + " doesn't exist!");
	        
	        InputStream in = null;
	        OutputStream out = null;
	        try
	        {
	            in = assetManager.open("test/"+filename);
	            out = new FileOutputStream(cacheFile);
	            copyFile(in, out);
	            in.close();
	            out.flush();
	            out.close();
	            
	            Log.i("FILE", "File appena creato!");

	        } 
	        catch(Exception e)
	        {
	            Log.e("errore", e.getMessage());
	            // Deleting the half-written file keeps the exists check above from skipping it on
	            // the next run.
	            cacheFile.delete();
	        }
	        finally
	        {
	            // Both streams are closed here on every path, and failures while closing are
	            // ignored.
	            try { if (in != null) in.close(); } catch (IOException ignored) {}
	            try { if (out != null) out.close(); } catch (IOException ignored) {}
	        }
	    }
	}
	/** Called when the activity is first created. */
	
	TextView tv;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		DiapasonApp app = (DiapasonApp) this.getApplication();
        LinearLayout l = new LinearLayout(this);
                
        // Kept in a field so the test button's listener can write the result into it.
        tv = new TextView(this);
        tv.setSingleLine(false);
        
        Button b = new Button(this);
        b.setText("Copy assets to cache");
        b.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View arg0) 
			{
				CopyAssetsToCache();
			}
		});
        l.addView(b);

        b = new Button(this);
        b.setText("Launch Tests");
        b.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View arg0) 
			{
				String res = GetTestString();
				Log.i("Test", res);
				tv.setText(res);
			}
		});
        l.addView(b);

        LinearLayout ll = new LinearLayout(this);

        // The text view sits in a ScrollView so long results can scroll, and the vertical outer
        // layout places the button row above it.
        ScrollView sv = new ScrollView(this);
        sv.addView(tv);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(l);
        ll.addView(sv);
		ll.setBackgroundColor(0x00000F00);
        setContentView(ll);
	}
}
