/*
 * Runs a dialog that lets the user browse filesystem folders, the device music library and an
 * entry that opens the platform document picker, then reports the chosen file or folder to a
 * FilebrowserListener. Each location is a FileBrowserNode, and the one on screen is held in
 * currentDir. RefreshCurrentFileList asks that node for its children on a worker thread and
 * refills the shared currentFileList, which FilesAdapter draws in the RecyclerView.
 * SetExtensionsFilter and SetDirectorySelectionMode decide which extensions are listed and whether
 * a folder or a file is confirmed; several of their effects are read only in onCreateView, so
 * hosts call them before the view exists. Row taps go through onItemClick, which descends into a
 * folder, opens the system picker or confirms a file, while a swipe asks before deleting the
 * entry.
 */
package com.taltabex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltabex.common.utils.Font;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.R;
import com.taltabex.studio.Song;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Implements View.OnClickListener so that every navigation button wired in onCreateView is routed
 * through the single onClick switch by view id.
 */
public class FilebrowserFragment extends DialogFragment implements View.OnClickListener {
	
	/*
	 *
	 * TODO: Remove DipToPix!
	 * 
	 */
	
    static boolean manuallySettingCheck = false;
    private final static String TAG = "FileBrowser";

    /**
     * These values select the extension list in SetExtensionsFilter and the MIME types in
     * OpenWithSystemPicker, and they serve as the key of lastCurrentDir. There is no value 3, and
     * FILETYPES_COUNT is one more than the largest value.
     */
    final static public int FILETYPE_ALL = 0;
    final static public int FILETYPE_SONG = 1;
    final static public int FILETYPE_AUDIO = 2;
    final static public int FILETYPE_MIDI = 4;
    final static public int FILETYPE_WAV = 5;
    final static public int FILETYPES_COUNT = 6;
    
    // Filter options
    final List<String> AudioFileTypes = new ArrayList<>(Arrays.asList(
    		"mp3", "wav", "aif", "aiff", "m4a", "mp4", "sng", "sgw", "opus", "w64", "flac", "aac"));
    /**
     * IsFileAudio checks paths against this list and against AudioFileTypes through
     * MatchExtension. AudioFileTypes also fills the FILETYPE_AUDIO filter in SetExtensionsFilter.
     */
    final List<String> SongFileTypes = new ArrayList<>(Arrays.asList(".sng", ".sgw"));
    
    /**
     * Request codes handed to the activity's startActivityForResult. The picker result is
     * delivered to the host activity rather than to this fragment, so the activity has to
     * recognise these codes.
     */
    public static final int PICK_SONG = 84;
    public static final int SAVE_PICKER_CALLBACK_CODE = 85;

    private RecyclerView fileListView;
    private TextView textCurrentDir;
    private Button confirmButton;
    private Button importButton;
    /**
     * Optional listener. Every call site checks it for null, so without a listener all
     * confirmations and cancels are dropped.
     */
    private FilebrowserListener filebrowserHandler = null;
    /**
     * One list instance is shared with the adapter. SetupFilesAdapter hands it over, and
     * RefreshCurrentFileList refills it in place with clear and addAll, so the adapter never has
     * to be given a new list.
     */
    private List<FileBrowserNode> currentFileList = null;
    private FilesAdapter currentFilesAdapter;
    /**
     * "/" acts as the "not chosen yet" value: CheckDefaultHome replaces it with the default home
     * folder.
     */
    private FileBrowserNode currentDir = new FileBrowserNodeFile("/");
    /**
     * When this is non-empty, onCreateView opens at this path instead of the folder remembered for
     * the file type.
     */
    public String openInSpecificFolder = ""; // TODO - make getters/setters 
    /**
     * When true, the dialog confirms a folder (currentDir) instead of a file. The value is read
     * when the adapter is built and when onCreateView sets button visibility.
     */
    private boolean directorySelectionMode = false;
    /**
     * Holds extensions without a leading dot, such as "wav". SetExtensionsFilter rebuilds the
     * list, and it stays empty for FILETYPE_ALL.
     */
    List<String> extensionsToShow = new ArrayList<String>();
    private int filetypesToShow = FILETYPE_ALL;

    /**
     * Passed to every listing. When it is true, the home folder in directory selection mode with
     * FILETYPE_ALL gets no system picker entry.
     */
    public boolean disableShareStorage = false;
    /**
     * Set again by each onCreateView so that CheckEmptyFolder runs its empty-folder fallback only
     * for the first listing.
     */
    boolean justOpened = true;
    
    private View fragmentView = null;
    
    // if user reopen the FileBrowser window with the same filetypes, the current dir will be set to the saved lastCurrentDir 
    TreeMap<Integer, FileBrowserNode> lastCurrentDir = new TreeMap<Integer, FileBrowserNode>();
    
    /**
     * OnFilebrowserConfirm can fire several times for one dialog, because OnImportPressed calls it
     * once per checked file. Its File can be null for nodes that have no filesystem location, such
     * as the music library root in folder mode. OnFilebrowserCancel is also sent just before the
     * system picker opens.
     */
    public interface FilebrowserListener {
        public void OnFilebrowserConfirm(FilebrowserFragment f, File filePathSelected);
        public void OnFilebrowserCancel(FilebrowserFragment f);
    }

    // Maps a native file type to one of the FILETYPE_ values
    public static int NativePrendinomeToType(int nativeType) {
        // Maps 1 to FILETYPE_WAV and 2 to FILETYPE_SONG; every other input, 0 and negatives
        // included, gives FILETYPE_ALL.
        if(nativeType == 1)
            return FILETYPE_WAV;
        if(nativeType == 2)
            return FILETYPE_SONG;
        return FILETYPE_ALL;
    }
    
    /**
     * Replaces any earlier listener. Passing null silences all callbacks.
     */
    public void SetFilebrowserHandler(FilebrowserListener l) {
        filebrowserHandler = l;
    }

    /**
     * The order matters here. currentDir is chosen first (an explicit folder, else the folder
     * remembered for the current type, else "/"), CheckDefaultHome then turns "/" into the default
     * home, and only after that is the listing started. Returns null when inflation throws
     * InflateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

    	// Reports a screen view each time the view is created, reopening included.
    	AnalyticsTracker.SendScreenView("FileBrowser");

    	try {
    		// Resetting this on every view creation lets CheckEmptyFolder retry once for the new
    		// dialog.
    		justOpened = true;
    		fragmentView = inflater.inflate(R.layout.filebrowser, container, false);
    		fileListView = (RecyclerView) fragmentView.findViewById(R.id.listview_files);
    		confirmButton = (Button) fragmentView.findViewById(R.id.button_confirm);
    		importButton = (Button) fragmentView.findViewById(R.id.button_import_checked);
    		
    		textCurrentDir = (TextView) fragmentView.findViewById(R.id.textview_location);
    		textCurrentDir.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				// Tapping the location label shows the full path. Nodes with an empty path,
    				// such as music library levels without a file, show nothing.
    				if(currentDir != null && currentDir.getPath().length() > 0) {
    					QuickAlert.Toast(currentDir.getPath());
    				}
    			}
    		});
    		
    		if(openInSpecificFolder != null && !openInSpecificFolder.isEmpty()) {
    			currentDir = new FileBrowserNodeFile(openInSpecificFolder); // if openInSpecificFolder is set, we open the filebrowser in that folder.
    		}
    		else {
    			// filetypesToShow still holds the type set before the dialog opened, because
    			// SetExtensionsFilter(filetypesToShow) only runs further down. onItemClick stores
    			// entries in this map before each navigation.
    			currentDir = lastCurrentDir.containsKey(filetypesToShow)?lastCurrentDir.get(filetypesToShow):new FileBrowserNodeFile("/");
    		}
    		
    		// Must run before the listing so that the "/" placeholder is never listed.
    		CheckDefaultHome();
    		
    		// The adapter and list must exist before the asynchronous refresh, whose callback
    		// refills currentFileList and clears the adapter's selections.
    		SetupFilesAdapter();
    		// Only starts the load; the rows appear later, when the worker thread posts its result
    		// to the main thread.
    		RefreshCurrentFileList(); // NOTE: Needs to happen after getting object references
    		textCurrentDir.setText(GetDirFriendlyName(currentDir));
    		
    		// Builds a second adapter over the same currentFileList. From here on,
    		// currentFilesAdapter, the RecyclerView and the swipe callback below all use this
    		// instance.
    		SetupFilesAdapter();
    		
    		if(currentFilesAdapter != null)
    			fileListView.setAdapter(currentFilesAdapter);
    		
    		// A vertical LinearLayoutManager is required before the RecyclerView lays out any
    		// rows.
    		fileListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    	    // Swipes go to SwipeToDeleteCallback. Its getMovementFlags turns swiping off for nodes
    	    // that cannot be deleted.
    	    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback(currentFilesAdapter));
    	    itemTouchHelper.attachToRecyclerView(fileListView);
    		fragmentView.findViewById(R.id.button_confirm).setOnClickListener(this);
    		fragmentView.findViewById(R.id.button_back).setOnClickListener(this);
    		fragmentView.findViewById(R.id.button_home).setOnClickListener(this);
    		fragmentView.findViewById(R.id.button_create_folder).setOnClickListener(this);
    		
    		/*
    		 * Setup fonts for buttons
    		 */
    		((Button)fragmentView.findViewById(R.id.button_create_folder)).setTypeface(Font.Awesome(getActivity()));
    		// Folders can be created only while choosing a folder; in file mode the button is
    		// removed from the layout.
    		fragmentView.findViewById(R.id.button_create_folder).setVisibility(directorySelectionMode?View.VISIBLE:View.GONE);
    		
    		fragmentView.findViewById(R.id.button_import_checked).setOnClickListener(this);
    		((Button)fragmentView.findViewById(R.id.button_import_checked)).setText(nString.get(357));
    		// Reapplies the current type so that extensionsToShow and the dialog title match it.
    		// The dialog exists by this point, so the title is set as well.
    		SetExtensionsFilter(filetypesToShow);
    		
    		// The confirm button only matters in folder mode, where it confirms currentDir. In
    		// file mode a tap on a file confirms it at once.
    		confirmButton.setVisibility(directorySelectionMode?View.VISIBLE:View.GONE);
    		
    		return fragmentView;
    		
    	}
    	catch(InflateException e) {
    		// Returning null leaves the dialog without content instead of crashing.
    		nTrackLog.d("Filebrowser", "InflateException, rooted device?");
    		return null;
    	}
    }
    
    /*
     * Abstracts where the browsed entries come from:
     * 1 - The files and folders on the filesystem (FileBrowserNodeFile)
     * 2 - The music library of the media store (FileBrowserNodeMediaStore)
     * 3 - The entry that opens the system picker (FileBrowserNodeSystemPicker)
     */
    abstract class FileBrowserNode {
    	/**
    	 * Nodes with no filesystem location return "" from getPath and getAbsolutePath and null
    	 * from getFile. The system picker entry and music library levels behave this way.
    	 */
    	public abstract String getPath();
    	public abstract String getAbsolutePath(); 
    	public abstract File getFile();
    	public abstract boolean canDelete();
    	public abstract String getName();
    	public abstract boolean isDirectory();
    	public abstract FileBrowserNode getParent();
    	/**
    	 * Called on a worker thread when reached through getFileList. It can return null, as the
    	 * system picker entry does.
    	 */
    	public abstract List<FileBrowserNode> getFileListSync(List<String> extensions, boolean directorySelectionMode, boolean disableShareStorage);
    	/**
    	 * Convenience form that passes false for disableShareStorage.
    	 */
    	void getFileList(List<String> extensions, boolean directorySelectionMode, final GetFileListListener listListener){
    		getFileList(extensions, directorySelectionMode, listListener, false);
    	}
    	// Loads the list on a background thread and delivers it on the main thread
    	void getFileList(final List<String> extensionsToShow, final boolean directorySelectionMode, final GetFileListListener listListener, final boolean disableShareStorage){
    		// Each request starts a new thread. The result is posted to the main looper so the
    		// listener can touch views and currentFileList on the UI thread. Earlier requests are
    		// not cancelled, so RefreshCurrentFileList drops any result whose node is no longer
    		// currentDir.
    		new Thread(new Runnable() {
				public void run() {
					final List<FileBrowserNode> nodeList = getFileListSync(extensionsToShow, directorySelectionMode, disableShareStorage);
					new Handler(Looper.getMainLooper()).post(new Runnable() { // handler for main thread
		            	public void run(){
		            		 listListener.onListReady(nodeList);
		            	}		            	
		            });
				}
			}).start();
    	}
    	/**
    	 * Drives the snapshot-name display in FilesAdapter.getView for the files of this folder.
    	 */
    	public abstract boolean isBackupFolder();

    	/**
    	 * Only FileBrowserNodeSystemPicker overrides this. onItemClick checks it before any
    	 * navigation.
    	 */
    	public boolean isSystemPicker() {return false;}
    	/**
    	 * Only the music library root reports true. That gives it the library icon, hides its
    	 * checkbox and makes onSwiped ignore it.
    	 */
    	public abstract boolean isMusicLibrary();
    }
    
    
    /**
     * Node backed by a java.io.File. Navigation always creates new node instances, so comparing
     * nodes with == matches only the very same instance.
     */
    class FileBrowserNodeFile extends FileBrowserNode {
    	File file;
    	public FileBrowserNodeFile(String path) {
    		file = new File(path);
    	}
    	public FileBrowserNodeFile(File f) {
    		file = f;
    	}

    	// extensionsToShow restricts the listing to files with those extensions
    	@Override
    	public List<FileBrowserNode> getFileListSync(List<String> extensionsToShow, boolean directorySelectionMode, boolean disableShareStorage) {
    		// FileUtils.getFileList filters by extension and by the directory selection mode. The
    		// extra entries added below are prepended to its result.
    		List<File> fileArray = FileUtils.getFileList(file.getPath(), extensionsToShow, directorySelectionMode);

    		List<FileBrowserNode> nodeArray = new ArrayList<FileBrowserNode>();
    		// At the default home folder in audio mode, a music library entry comes first.
    		// filetypesToShow is read from the fragment on the worker thread.
    		if(getAbsolutePath().equals(getDefaultHomePath()) && filetypesToShow == FILETYPE_AUDIO) {
    			nodeArray.add(new FileBrowserNodeMediaStore()); // music library entry
    		}

			// The picker entry is added at home whenever a specific type is filtered, or when
			// choosing a folder with shared storage allowed. For example, FILETYPE_ALL in file
			// mode gets no entry, while FILETYPE_WAV always does.
			if(getAbsolutePath().equals(getDefaultHomePath())
					&& (filetypesToShow != FILETYPE_ALL || (directorySelectionMode && !disableShareStorage))) {
				nodeArray.add(new FileBrowserNodeSystemPicker());
			}

    		for(final File f : fileArray) {
    			nodeArray.add(new FileBrowserNodeFile(f));
    		}
    		return nodeArray;
    	}
    	@Override public String getPath() {
    		return file.getPath();
    	}
    	@Override public String getAbsolutePath() {
    		return file.getAbsolutePath();
    	}
    	@Override public File getFile() {
    		return file;
    	}
    	@Override public boolean canDelete() {return true;}
    	@Override public String getName() {return file.getName();}
    	@Override public boolean isDirectory() {return file.isDirectory();}
    	@Override public FileBrowserNode getParent() {
    		// At the filesystem root getParentFile is null, so Back stops there.
    		if(file.getParentFile() == null) 
    			return null;
    		return new FileBrowserNodeFile(file.getParentFile());
    	}
    	@Override public boolean isBackupFolder() {
    		// Any folder named exactly "Snapshots" counts as a backup folder. FilesAdapter then
    		// shows the snapshot files in it as relative times.
    		return file.getName().equals("Snapshots");
    	}
    	@Override public boolean isMusicLibrary() {return false;}
    }   
    
    // Entry that opens the system document picker; it has no children
    class FileBrowserNodeSystemPicker extends FileBrowserNode {
    	/**
    	 * Returns null because onItemClick opens the picker and returns before it could ever
    	 * navigate into this node.
    	 */
    	@Override public List<FileBrowserNode> getFileListSync(List<String> extensionsToShow, boolean directorySelectionMode, boolean disableShareStorage) { return null;}
    	@Override public String getPath() {return ""; }
    	@Override public String getAbsolutePath() {return ""; } 
    	@Override public File getFile() { return null; }
    	@Override public boolean canDelete() { return false; }
    	/**
    	 * The display text comes from nString.
    	 */
    	@Override public String getName() { return nString.get(57201); }
    	/**
    	 * Reported as a directory so the row is drawn bold with no checkbox; getView gives it its
    	 * own icon through isSystemPicker.
    	 */
    	@Override public boolean isDirectory() { return true;}
    	@Override public FileBrowserNode getParent() { return null; }
    	@Override public boolean isBackupFolder() { return false; }
    	@Override public boolean isSystemPicker() { return true; }
		@Override
		public boolean isMusicLibrary() {return false;}
		public FileBrowserNodeMediaStore createChildNode() { return null; }
		protected Cursor getCursor(ContentResolver contentResolver) { return null; }
		FileBrowserNodeMediaStore getNodeFromCursor(Cursor c) { return null; }
    }

    /**
     * Holder for one media store row. Each library level fills only the fields its query provides
     * and leaves the rest at null or 0.
     */
    class MediaStoreSong {
    	public boolean isUnknownArtist = false;
        public long songid;
        public String title;
        public String album;
        public String artist;
        public long albumid;
        public long artistid;
        public String path;
        public String albumKey;
    }
    /**
     * Music library root and base class of its levels. getFileListSync runs getCursor and turns
     * each row into a child through getNodeFromCursor and createChildNode. Subclasses change those
     * three methods, so the root lists artists, an artist lists albums and an album lists songs.
     */
    class FileBrowserNodeMediaStore extends FileBrowserNode {	
    	
    	/**
    	 * Row data copied in by the parent level. The root keeps an empty one, so its getFile is
    	 * null and its path is "".
    	 */
    	MediaStoreSong song = new MediaStoreSong();
    	/**
    	 * Set by the parent's getNodeFromCursor; getParent returns it for Back navigation.
    	 */
    	FileBrowserNodeMediaStore parent = null;
		@Override public List<FileBrowserNode> getFileListSync(final List<String> extensionsToShow, final boolean directorySelectionMode, boolean disableShareStorage) {
    		List<FileBrowserNode> list = new ArrayList<FileBrowserNode>();
    		Cursor cursor = null;
    		try {
    			cursor = getCursor(getActivity().getContentResolver());
    			// moveToFirst returns false for an empty result, which leaves the list empty.
    			if(cursor != null && cursor.moveToFirst()) {
    				do {
    					FileBrowserNodeMediaStore node = getNodeFromCursor(cursor);
    					// Lets a child remove itself from the listing; only
    					// FileBrowserNodeMediaStoreAlbum makes use of this.
    					if(node != null && !node.wantExclude()) {
    						list.add(node);
    					}
    				} while(cursor.moveToNext());
    			}
    		} catch (IllegalArgumentException ex) {
    			Log.d("ContentResolver", "IllegalArgumentException");
    		}
    		catch (SecurityException ex) {
    			Log.d("ContentResolver", "SecurityException");
    		}
    		catch(RuntimeException ex) {
    			Log.d("ContentResolver", "CursorWindowAllocationException/RuntimeException");
    		}
    		finally {
    			// The cursor is closed on every path, including after an exception in the loop.
    			if(cursor!=null) 
    				cursor.close();
    		}
    		// Re-sorts by display name whatever order the query used. Null names sort first, and
    		// null nodes compare as equal.
    		Collections.sort(list, new Comparator<FileBrowserNode>() {
    				public int compare(FileBrowserNode f1, FileBrowserNode f2){
    				if(f1 == null || f2 == null)
    					return 0;
    				if(f1.getName() == null)
    					return -1;
    				if(f2.getName() == null)
    					return 1;
    				return f1.getName().compareTo(f2.getName());
    			}
    		});
    		return list;
    	}
    	@Override public String getPath() {
    		// Derived from song.path, so it is "" for artist and root levels and the song's file
    		// path for songs.
    		File f = getFile();
    		if(f == null) return "";
    		return f.getPath();
    	} 
    	@Override public String getAbsolutePath() {
    		File f = getFile();
    		if(f == null) return "";
    		return f.getAbsolutePath();
    	}
    	@Override public File getFile() { // aka get filesystem location
    		// Only the album query fills song.path, so only song nodes get a File here.
    		if(song.path == null)
    			return null;
    		return new File(song.path);
    	}
    	@Override public boolean canDelete() { return false; }
    	@Override public String getName() {
           // Root label taken from nString; subclasses return their own row fields.
           return nString.get(65422);
    	}
    	/**
    	 * All library levels except songs are directories, so onItemClick navigates into them.
    	 */
    	@Override public boolean isDirectory() { return true;}
    	@Override public FileBrowserNode getParent() { return parent; }
    	@Override public boolean isBackupFolder() { return false; }
    	@Override public boolean isMusicLibrary() { return true; }

    	public FileBrowserNodeMediaStore() {
    		
    	}

    	
    	// Top level: list of artists
 	    protected Cursor getCursor(ContentResolver contentResolver) {
 	    	// The root query lists every artist on external storage, ordered by artist name.
 	    	return contentResolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null,
 	    				null, null, MediaStore.Audio.Artists.ARTIST);
	    }

	    // Override this to create subclasses and nest another layer of folders
	    public FileBrowserNodeMediaStore createChildNode() {
	    	// Root rows become artist nodes. Returning a different subclass here is how each level
	    	// produces the next one.
	    	return new FileBrowserNodeMediaStoreArtist();
	    }
	    
	    /**
	     * Reads the artist row's _ID into artistid; FileBrowserNodeMediaStoreArtist.getCursor uses
	     * it as the ARTIST_ID filter.
	     */
	    FileBrowserNodeMediaStore getNodeFromCursor(Cursor c) {
	    	int idColumn =  c.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
	    	int artistColumn = c.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
	    	MediaStoreSong ms = new MediaStoreSong();
	    	if (-1 != artistColumn)
	        {
	    		ms.artist = c.getString(artistColumn);
	        }
	    	if (-1 != idColumn)
	        {
	    		ms.artistid = c.getLong(idColumn);
	        }
	    	// A row with neither an id nor a name is skipped, and getFileListSync ignores the null
	    	// it returns.
	    	if(ms.artistid == 0 && ms.artist == null)
	    		return null;
	    	
	    	// The media store's "<unknown>" artist gets a display string from nString. It is
	    	// flagged so that the album level can run wantExclude for it.
	    	if ("<unknown>".equals(ms.artist))
			{
	    		ms.artist = nString.get(65421);
	    		ms.isUnknownArtist = true;
			}
	    	
	    	// The child takes this node as parent and the parsed row as its song, which is all
	    	// that its getCursor and getName need.
	    	FileBrowserNodeMediaStore node = createChildNode();
	    	node.parent = this;
	    	node.song = ms;
	    	return node;
	    }

	    /**
	     * By default nothing is excluded; see FileBrowserNodeMediaStoreAlbum.wantExclude.
	     */
	    boolean wantExclude() {
	    	return false;
	    }
	    
    }
    
    
    /**
     * Leaf level. Because isDirectory is false, onItemClick treats a song as a file and confirms
     * the File built from its path.
     */
    class FileBrowserNodeMediaStoreSong extends FileBrowserNodeMediaStore {
    	
    	public FileBrowserNodeMediaStoreSong() {
    		
    	}
    	
	    /**
	     * Song nodes are never navigated into, since they are not directories.
	     */
	    public FileBrowserNodeMediaStore createChildNode() { return null; } // songs have no children
    	
    	/**
    	 * Shows the track title, which can be null when the title column is missing.
    	 */
    	@Override public String getName() {return song.title; }
    	@Override public boolean isDirectory() { return false;}
    	
    }
    
    /**
     * Album level. Its children are built from rows of the songs table filtered by album id.
     */
    class FileBrowserNodeMediaStoreAlbum extends FileBrowserNodeMediaStore {
    	@Override public File getFile() { // aka get filesystem location
    		if(song.path == null)
    			return null;
    		return new File(song.path);
    	}
    	/**
    	 * Shows the album name that the artist level read from the ALBUM column.
    	 */
    	@Override public String getName() {return song.album; }
    	@Override public boolean isDirectory() { return true;}
    	/**
    	 * Returning false gives album rows the plain folder icon instead of the library icon.
    	 */
    	@Override public boolean isMusicLibrary() { return false; }
    	
    	
    	public FileBrowserNodeMediaStoreAlbum() {
    		
    	}
    	
    	@Override
    	public FileBrowserNodeMediaStore createChildNode() {
    		// Album rows become song nodes.
    		return new FileBrowserNodeMediaStoreSong();
    	}
    	
    	@Override
    	protected Cursor getCursor(ContentResolver contentResolver) {
	    	// Selects every song whose ALBUM_ID equals this album's id, written as a number into
	    	// the selection string. The rows are ordered by artist, but the final sort by title
	    	// still applies.
	    	String selection = MediaStore.Audio.Media.ALBUM_ID + " = " + Long.toString(song.albumid);
	    	return contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
	    				selection, null, MediaStore.Audio.Media.ARTIST + " ASC");
    	}
    	
    	@Override
    	FileBrowserNodeMediaStore getNodeFromCursor(Cursor c) {
    		// Each column index is -1 when the query does not return that column, and such fields
    		// are left at their default.
    		int titleColumn = c.getColumnIndex(android.provider.MediaStore.Audio.Media.TITLE);
	    	int idColumn =  c.getColumnIndex(android.provider.MediaStore.Audio.Media._ID);
	    	int artistColumn = c.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST);
	    	int artistIdColumn = c.getColumnIndex(android.provider.MediaStore.Audio.Media.ARTIST_ID);
	    	int albumIdColumn = c.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM_ID);
	    	int albumColumn = c.getColumnIndex(MediaStore.Audio.Media.ALBUM);
	    	// DATA is the file path; the song node's getFile and getPath are built from it.
	    	int pathColumn = c.getColumnIndex(MediaStore.Audio.Media.DATA);
	    	int albumKeyColumn = c.getColumnIndex(MediaStore.Audio.Media.ALBUM_KEY);
	    	
	    	MediaStoreSong ms = new MediaStoreSong();
	    	if (-1 != idColumn)
	        {
	    		ms.songid = c.getLong(idColumn);
	        }
	    	if (-1 != titleColumn)
	        {
	    		ms.title = c.getString(titleColumn);
	        }
	    	if (-1 != artistColumn)
	        {
	    		ms.artist = c.getString(artistColumn);
	        }
	    	if (-1 != albumIdColumn)
	        {
	    		ms.albumid = c.getLong(albumIdColumn);
	        }
	    	if (-1 != artistIdColumn)
	        {
	    		ms.artistid = c.getLong(artistIdColumn);
	        }
	    	if (-1 != pathColumn)
	        {
	    		ms.path = c.getString(pathColumn);
	        }
	    	if (-1 != albumKeyColumn)
	        {
	    		ms.albumKey = c.getString(albumKeyColumn);
	        }
	    	if (-1 != albumColumn)
	        {
	    		ms.album = c.getString(albumColumn);
	        }

	    	// Every song row becomes a FileBrowserNodeMediaStoreSong holding the full row data.
	    	FileBrowserNodeMediaStore node = createChildNode();
	    	node.parent = this;
	    	node.song = ms;
	    	return node;
    	}
    	

    	// Albums of the unknown artist are hidden when their songs are in the home folder
    	boolean wantExclude() {
    		// Only unknown-artist albums are checked. For them a second song query runs during the
    		// artist listing, and the first song with a non-null path decides. The album is hidden
    		// when that path contains the default home path.
    		if(song.isUnknownArtist) {
    			List<FileBrowserNode> subList = getFileListSync(null, false, false); // none of the arguments will be respected
    			if(subList == null) return false;
    			// Search the list
    			for(FileBrowserNode node : subList) {
    				String path = node.getAbsolutePath();
    				if(path != null) 
    					return path.contains(getDefaultHomePath());
    			}
    			return false;
    		}
    		return false;
    	}
    	
    }
    /**
     * Artist level. Its children are built from rows of the albums table filtered by this artist's
     * id.
     */
    class FileBrowserNodeMediaStoreArtist extends FileBrowserNodeMediaStore {
    	
    	public FileBrowserNodeMediaStoreArtist() {
    		
    	}
    	
	    /**
	     * Artist rows become album nodes.
	     */
	    public FileBrowserNodeMediaStore createChildNode() {
	    	return new FileBrowserNodeMediaStoreAlbum();
	    }
    	
    	// Lists the albums of this artist
    	@Override
    	protected Cursor getCursor(ContentResolver contentResolver) {	    	
	    	// The Audio.Media column names serve as the projection for the albums table, whose _ID
	    	// column is the album id.
	    	String[] projection = new String[] {
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.ALBUM_KEY,
			};
	    	
    		// Filters albums by the artistid that the root copied from the artist row.
    		String selection = MediaStore.Audio.Media.ARTIST_ID + " = " + Long.toString(song.artistid);
    		return contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, selection, null, MediaStore.Audio.Artists.ARTIST + " ASC");
    	}
    	
    	/**
    	 * Artists have no file, so their path is "" and tapping the location label shows nothing.
    	 */
    	@Override public File getFile() { // aka get filesystem location
    		return null;
    	}
    	@Override public boolean isDirectory() { return true;}
    	@Override public boolean isMusicLibrary() { return false; }
    	@Override public String getName() {
    		// Falls back to a fixed label when the artist column was missing.
    		if(song.artist == null) return "Unknown";
    		return song.artist;
    	}
    	
    	/**
    	 * Reads _ID as the album id, which the album level uses in its ALBUM_ID filter, and ALBUM
    	 * as its name. The artist id and the unknown flag are copied from this node so that the
    	 * album can run wantExclude.
    	 */
    	FileBrowserNodeMediaStore getNodeFromCursor(Cursor c) {

    		int artistColumn = c.getColumnIndex(MediaStore.Audio.Media._ID);
	    	int idColumn =  c.getColumnIndex(android.provider.MediaStore.Audio.Media.ALBUM);
	    	MediaStoreSong ms = new MediaStoreSong();
	    	if (-1 != artistColumn)
	        {
	    		ms.albumid = c.getLong(artistColumn);
	        }
	    	if (-1 != idColumn)
	        {
	    		ms.album = c.getString(idColumn);
	        }
	    	ms.artistid = song.artistid;
			ms.isUnknownArtist = song.isUnknownArtist;
	    	FileBrowserNodeMediaStore node = createChildNode();
	    	node.parent = this;
	    	node.song = ms;
	    	
	    	return node;
	    }
    	
   }


    
    /* 
     *  Code for navigation panel (buttons back, home, etc)
     */
	@Override
	public void onClick(View arg0) {
		// Cases must match the ids that onCreateView wires to this listener; any other id is only
		// logged.
		switch(arg0.getId()) {
			case R.id.button_confirm:
				OnConfirmPressed();
				break;
			case R.id.button_back:
				OnBackPressed();
				break;
			// Home shows a chooser when the app has more than one storage directory. Otherwise it
			// goes straight to the default home folder.
			case R.id.button_home:
				
				// Get the app-specific directories on each storage volume
				File[] dirs = ContextCompat.getExternalFilesDirs(getActivity(), null);
				
				// cleans null enties from dirs array
				ArrayList<String> dirsPathsNoNull = new ArrayList<String>();
				// getExternalFilesDirs can return null for unmounted volumes. Both lists skip
				// those entries, so their indexes stay aligned.
				ArrayList<File> dirsNoNull = new ArrayList<File>();
				for(int i = 0 ; i < dirs.length ; i++) {
					if(dirs[i] != null) {
						dirsPathsNoNull.add(dirs[i].getAbsolutePath());
						dirsNoNull.add(dirs[i]);
					}
				}

				ArrayList<String> names = new ArrayList<String>();

				// Volumes are numbered per kind: the first removable one gets the plain removable
				// label, the next one gets the same label with " 2", and internal volumes follow
				// the same pattern. One internal and two removable volumes give "Internal
				// storage", "SD card" and "SD card 2".
				int intlDriveCount = 0;
				int commDriveCount = 0;
				for(int i = 0 ; i < dirsPathsNoNull.size() ; i++) {
					if(dirsNoNull.get(i) == null) continue;
					
					try {
						// isExternalStorageRemovable throws IllegalArgumentException for a path
						// that is not on a known volume. The raw path is then used as the label,
						// so names stays aligned with the paths.
						if(Environment.isExternalStorageRemovable(dirsNoNull.get(i))) {
							if(commDriveCount > 0)
								names.add("SD card " + Integer.toString(commDriveCount + 1));
							else
								names.add("SD card");
							commDriveCount += 1;
						}
						else {
							if(intlDriveCount > 0)
								names.add("Internal storage " + Integer.toString(intlDriveCount + 1));
							else
								names.add("Internal storage");
							intlDriveCount += 1;
						}
					} catch (IllegalArgumentException e) {
						names.add(dirsPathsNoNull.get(i));
		        		continue;
		        	}
				}
				
        		// The chooser appears only when there are two or more volumes. The default home is
        		// inserted at index 0 of both lists, so the dialog's item index maps directly into
        		// dirsPathsNoNull.
        		if(dirsPathsNoNull.size() > 1) {
        			
		        	// add n-Track shared folder to the list
		        	dirsPathsNoNull.add(0, getDefaultHomePath());
		        	names.add(0, "n-Track shared folder (default)");
		        	
		        	String[] storageLocations = names.toArray(new String[0]);
		        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        	// The anonymous dialog listener needs the fragment itself, and inside it this
		        	// refers to the listener.
		        	final FilebrowserFragment pthis = this;
					builder.setTitle("Choose folder")
						   .setItems(storageLocations, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// An out-of-range index leaves currentDir unchanged, but the view is
							// still refreshed.
							if(which < 0 || which >= dirsPathsNoNull.size()) {
								
							}
							else {
								pthis.SetCurrentDir(dirsPathsNoNull.get(which));
							}
							RefreshView();
							return;
						}
					});
					builder.create().show();
        		}
        		else {
        			// Passing false skips the audio-mode music library preference, so Home always
        			// lands in the default home folder.
        			SetDefaultHome(false);
	    			RefreshView();
        		}
				
				break;
			// Asks for a name and creates that folder under currentDir. The texts come from
			// nString.
			case R.id.button_create_folder:
				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());

				alert.setTitle(nString.get(65344));

				// Set an EditText view to get user input 
				final EditText input = new EditText(getActivity());
				input.setInputType(InputType.TYPE_CLASS_TEXT);
				input.setText("");
				input.setHint(nString.get(65343));

				alert.setView(input);

				alert.setPositiveButton(nString.get(318), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						try {
							
							if(currentDir == null)
								return;
							
							String subdirName = input.getText().toString();

							// An empty name just closes the dialog without creating anything.
							if (subdirName == null || subdirName.length() <= 0) {
								return;
							}

							
							// The name may contain separators. mkdirs creates every missing level,
							// so "a/b" creates both a and b.
							File dirToCreate = new File(currentDir.getAbsolutePath(), subdirName);
							// mkdirs returns false when the folder already exists or cannot be
							// created; then the view neither moves nor shows a message.
							boolean createSuccess = dirToCreate.mkdirs();
							if(createSuccess) {
								// On success the browser moves into the new folder.
								currentDir = new FileBrowserNodeFile(dirToCreate);
								RefreshView();
							}
						} catch (SecurityException e) {
							// Only a SecurityException is reported to the user.
							QuickAlert.Toast(nString.get(40388));
						}
					}
				});

				alert.setNegativeButton(nString.get(304), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						return;
					}
				});

				alert.show();
				break;
			case R.id.button_import_checked:
				OnImportPressed();
				break;
			default:
				Log.e(TAG, "Button not handled");
		}
	}

	/**
	 * Treats null or the "/" placeholder as unset. SetDefaultHome(true) may then open the music
	 * library instead of a folder in audio mode.
	 */
	void CheckDefaultHome() {
		if(currentDir == null || currentDir.getPath().equals("/")) { // "/" is the initial value of the current dir
			SetDefaultHome(true); //  reset current dir to default path
		}
	}

	/**
	 * Opens the platform folder picker with no type, title or initial location. The result reaches
	 * the host activity under SAVE_PICKER_CALLBACK_CODE, the same code the save picker uses.
	 */
	public void GetAccessToDirectory() {
		GetAccessToDirectory("");
	}

	public void GetAccessToDirectory(String initialUri) {
		StartIntent(Intent.ACTION_OPEN_DOCUMENT_TREE, "", "", initialUri);
	}

	// Restricted to matching extension
	public void OpenWithSystemPicker() {
		// The listener hears the cancel first, even when the switch below returns without opening
		// anything for FILETYPE_ALL.
		if(filebrowserHandler != null)
			filebrowserHandler.OnFilebrowserCancel(this); // Cancel we'll open from other UI

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

		// Filter to only show results that can be "opened", such as a
		// file (as opposed to a list of contacts or timezones)
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		switch(filetypesToShow) {
			case FILETYPE_AUDIO:
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
						"audio/wav", "audio/mpeg", "audio/mp4", "audio/aac", "audio/x-flac", "audio/x-aiff", "audio/opus", "audio/m4a"
				});
				break;
			case FILETYPE_WAV:
				intent.setType("audio/wav");
				break;
			case FILETYPE_MIDI:
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
						"audio/midi", "audio/x-midi"
				});
				break;
			case FILETYPE_SONG:
				intent.setType("application/octet-stream");
				break;
			case FILETYPE_ALL:
			default:
				return;
		}

        try {
            // The chosen document is delivered to the host activity with PICK_SONG.
            getActivity().startActivityForResult(intent, PICK_SONG);
        }
        catch (ActivityNotFoundException ex) {
        	Log.e(TAG, "intent ACTION_OPEN_DOCUMENT failed with ActivityNotFoundException.");
        }
	}

	/**
	 * Convenience form that starts the save picker with no initial location.
	 */
	public void SaveFromSystemPicker(String filetype, String defaultFileName) {
		SaveFromSystemPicker(filetype, defaultFileName, "");
	}

	// Restrict to apps matching this filetype
	public void SaveFromSystemPicker(String filetype, String defaultFileName, String initialUri) {
		// filetype is a MIME type used as the intent type, and defaultFileName becomes the
		// suggested title.
		StartIntent(Intent.ACTION_CREATE_DOCUMENT, defaultFileName, filetype, initialUri);
	}

	/**
	 * Shared launcher for the folder and save pickers. An empty string means "not set" for the
	 * type, the title and the initial URI. initialUri is parsed into a Uri for EXTRA_INITIAL_URI.
	 */
	public void StartIntent(String intentType, String defaultFileName, String filetype, String initialUri) {

		// The listener hears the cancel before any launch, even if no activity can handle the
		// intent.
		if(filebrowserHandler != null)
			filebrowserHandler.OnFilebrowserCancel(this); // Cancel we'll open from other UI

		Intent intent = new Intent(intentType);

		// Filter to only show results that can be "opened", such as a
		// file (as opposed to a list of contacts or timezones)
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		if(!filetype.isEmpty())
			intent.setType(filetype);

		if(!defaultFileName.isEmpty()) {
			intent.putExtra(Intent.EXTRA_TITLE, defaultFileName );
		}

		if(!initialUri.isEmpty()) {
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse(initialUri));
		}

		try {
			// resolveActivity avoids launching when no app handles the action; in that case the
			// call is only logged.
			if(intent.resolveActivity(getActivity().getPackageManager()) != null) {
				getActivity().startActivityForResult(intent, SAVE_PICKER_CALLBACK_CODE);
			}
			else {
				Log.e(TAG, "no activity for intent " + intentType);
			}
		}
		catch (ActivityNotFoundException ex) {
			Log.e(TAG, "intent " + intentType + " failed with ActivityNotFoundException.");
		}
	}

	/**
	 * Called by the row click listener with the adapter position. currentDir is stored for the
	 * current type before anything else, so reopening the dialog with the same type starts here.
	 */
	public void onItemClick(int position, View v) {
		lastCurrentDir.put(filetypesToShow, currentDir);

		// getItem returns null for out-of-range positions, including -1, which getAdapterPosition
		// reports while layout is changing.
		FileBrowserNode currentselectedDir = currentFilesAdapter.getItem(position);

		if(currentselectedDir == null) {
			return;
		}

		// The picker entry asks for folder access in folder mode and opens the typed document
		// picker in file mode. The listener is told the dialog was cancelled, and the picker
		// methods notify it as well.
		if(currentselectedDir.isSystemPicker()) {
			if(filebrowserHandler != null)
				filebrowserHandler.OnFilebrowserCancel(this); // Cancel we'll open from other UI
			if(directorySelectionMode)
				GetAccessToDirectory();
			else
				OpenWithSystemPicker();
			return;
		}

		// Open containing song file when opening song folder with a single file
		if (!directorySelectionMode) {
			// In song mode, a song folder holding exactly one .sng or .sgw file is confirmed
			// directly instead of opened. Without a listener, the code falls through and opens the
			// folder.
			File songFile = IsSongFolderSingleFile(currentselectedDir.getPath());
			if(filetypesToShow == FILETYPE_SONG && songFile != null) {
				if(filebrowserHandler != null) {
					filebrowserHandler.OnFilebrowserConfirm(this, songFile);
					return;  // do not navigate inside single-file song folder
				}
			}
		}

		// Folders and every library level except songs are navigated into; the label updates now
		// and the rows update when the load finishes.
		if(currentselectedDir.isDirectory()) {
			currentDir = currentselectedDir;
			RefreshView();
			return;
		}

		// In file mode a plain file is highlighted and confirmed at once. In folder mode tapping a
		// file does nothing.
		if(!directorySelectionMode) {
			v.setBackgroundResource(R.color.filebrowser_selected);
			currentFilesAdapter.SetSelectedFilePos(position);
			OnConfirmPressed();
		}
	}

	/**
	 * Moves up one level. A parent whose path contains the default home path is reached at once;
	 * any other parent is reached only after a storage permission request.
	 */
	private void OnBackPressed() {
		if(currentDir == null)
			return;

		Log.e(TAG, "GO UP. Now in " + currentDir.getPath() + " Parent: " + (currentDir.getParent() != null?currentDir.getParent().getPath() : "null"));

		// "/" has no parent to move to.
		if(currentDir.getPath().equals("/"))
			return; // the filesystem root has no parent

		// The application object provides requestPermissions for the permission path below.
		DiapasonApp app = (DiapasonApp)getActivity().getApplication();

		// If we're already at the end of the line (parent pointer is null)
		if(currentDir.getParent() == null)
			return;

		// If the parent directory is outside the default home folder, we need permission
		if(currentDir.getParent().getPath().contains(getDefaultHomePath())) {
			// The check uses contains, so with home /storage/emulated/0 the parent
			// /storage/emulated/0/Music is entered at once, while /storage/emulated needs the
			// request. Library levels have an empty path, so going back from them also goes
			// through the request.
			currentDir = currentDir.getParent();
			RefreshView();
			return;
		}

		// Both storage permissions are requested together.
		ArrayList<String> permissionsRequested = new ArrayList<String>();
		permissionsRequested.add("android.permission.WRITE_EXTERNAL_STORAGE");
		permissionsRequested.add("android.permission.READ_EXTERNAL_STORAGE");
		app.requestPermissions(getActivity(), new DiapasonApp.requestPermissionResultListener() {

			@Override
			public Activity getActivity() {
				// Inside this anonymous listener, getActivity names the listener's own method, so
				// the fragment's activity is reached through doGetActivity.
				return doGetActivity();
			}

			@Override
			public boolean wantRetry() {
				return false;
			}

			@Override
			public void onPermissionResult(int result) {
				// A non-zero result moves up, reading currentDir.getParent() again at callback
				// time. Any other result shows the permission message.
				if(result != 0) {
					currentDir = currentDir.getParent();
					RefreshView();
				}
				else {
					QuickAlert.Simple(DiapasonApp.getPermissionMessage(getActivity(), false));
				}

			}},
			permissionsRequested.toArray(new String[permissionsRequested.size()]), false, false);
	}

	/** Back or a tap outside closes the browser as a cancel, which the listener is told of. */
	@Override
	public void onCancel(DialogInterface dialog) {
		// The listener's cancel runs after the dialog's own cancel handling.
		super.onCancel(dialog);
		OnCancelPressed();
	}

	/**
	 * The only cancel path that is not tied to opening a system picker.
	 */
	private void OnCancelPressed() {
		if(filebrowserHandler != null)
			filebrowserHandler.OnFilebrowserCancel(this);
	}
	
	/**
	 * Folder mode confirms currentDir itself. File mode confirms the highlighted row and does
	 * nothing when no row is highlighted (-1).
	 */
	private void OnConfirmPressed() {
		FileBrowserNode fileBrowsed = null;
		if(directorySelectionMode) { // Do not allow select a file on save as mode, just pick current folder
			fileBrowsed = currentDir;
		}
		else {
			int selectedPos = currentFilesAdapter.GetSelectedFilePos();
			if(selectedPos == -1) // no file highlighted on filepicker
				return;

			// The RecyclerView holds the same adapter that currentFilesAdapter refers to, because
			// both are set in SetupFilesAdapter and onCreateView.
			fileBrowsed = ((FilesAdapter) fileListView.getAdapter()).getItem(selectedPos);
		}

		if(fileBrowsed == null)
			return;
		// getFile can be null, for example for a music library root confirmed in folder mode.
		if(filebrowserHandler != null)
			filebrowserHandler.OnFilebrowserConfirm(this, fileBrowsed.getFile());
	}
	

	// Returns the song file if the path is a song folder containing exactly one song file
	File IsSongFolderSingleFile(String path) {
		// Song.IsSongFolder decides what counts as a song folder. Directories returned by
		// FileUtils.getFileList are not counted, so a folder with one .sng and a Snapshots
		// subfolder returns that .sng. One .sng plus one .sgw returns null.
		if (Song.IsSongFolder(path)) {
			List<String> extensions = new ArrayList<>();
			extensions.add("sng");
			extensions.add("sgw");
			List<File> files = FileUtils.getFileList(path, extensions, false);
			int nfiles = 0;
			File singleFile=null;
			for (int i = 0; i < files.size(); i++) {
				if (!files.get(i).isDirectory()) {
					nfiles++;
					singleFile=files.get(i);
				}
			}
			if (nfiles == 1)
				return singleFile;
		}
		return null;
	}
	/**
	 * Deletes every checked file with File.delete, then clears the checks, resets the import
	 * button state and reloads the listing.
	 */
	private void OnDeleteSelectedFiles() {
		
		currentFilesAdapter.DeleteCheckedFiles();
		SetDeleteCheckedButtonVisibility(false);
		SetConfirmButtonState(false, filetypesToShow);
		RefreshView();
	}
	
	/**
	 * markedForDeletion holds the checked files. Import sends each non-directory entry to the
	 * listener, in the order the files were checked.
	 */
	private void OnImportPressed() {
		
		ArrayList<File> filesToImport = currentFilesAdapter.markedForDeletion;
		if(filesToImport.isEmpty())
			return;


		for(int i = 0 ; i < filesToImport.size() ; i++) {
			if(filesToImport.get(i).isDirectory()) // Currently multiselect is for importing files
				continue;
			
			if(filebrowserHandler != null)
				filebrowserHandler.OnFilebrowserConfirm(this, filesToImport.get(i));
		}
	}
	

	/**
	 * Builds a fresh adapter around the existing currentFileList. The rows stay the same, while
	 * checks and the highlight start empty.
	 */
	private void SetupFilesAdapter() {
		if(currentFileList == null) { 
			currentFileList = new ArrayList<FileBrowserNode>();
		}
		
		currentFilesAdapter = new FilesAdapter(getActivity(), currentFileList, directorySelectionMode);
		// The adapter reaches the fragment through this field for clicks and context, so it must
		// be set before any row is created.
		currentFilesAdapter.parent = this;
		if(fileListView != null)
			fileListView.setAdapter(currentFilesAdapter);
	}
	
	
	/*
	 * Receives the file list loaded on a background thread
	 */
	interface GetFileListListener{
		/**
		 * Always called on the main thread by FileBrowserNode.getFileList; the list can be null if
		 * the node's getFileListSync returns null.
		 */
		void onListReady(List<FileBrowserNode> fileList);
	}
	/**
	 * Reloads currentDir asynchronously and returns at once. A null currentDir makes this a no-op.
	 */
	private void RefreshCurrentFileList() {
		
		if(currentDir == null)
			return;
		
		// Keeps the node that was asked for. If the user navigates again before the worker
		// finishes, the old result no longer matches currentDir by identity and is discarded.
		final FileBrowserNode requestedDir = currentDir;
		currentDir.getFileList(extensionsToShow, directorySelectionMode, new GetFileListListener() {
			public void onListReady(List<FileBrowserNode> fileList) {
				if(requestedDir != currentDir)
					return;
				// An existing list is refilled in place so the adapter keeps its instance. The
				// field is replaced only when no list exists yet.
				boolean refreshApprovedByUser = (currentFileList != null) ? true:false;
				if(!refreshApprovedByUser)
					currentFileList = fileList;
				else {
					currentFileList.clear();
					currentFileList.addAll(fileList);
				}
				// Removes temporary reload files before the empty check, so a folder holding only
				// such files counts as empty.
				FilterFileList();
				CheckEmptyFolder();
				Log.i(TAG, "current files adapter: " + String.valueOf(currentFilesAdapter));
				// ClearSelections ends in SetSelectedFilePos(-1), whose notifyDataSetChanged is
				// what redraws the rows after their contents change.
				if(currentFilesAdapter != null) {
					currentFilesAdapter.ClearSelections();
				}
			}
				
		}, disableShareStorage); 
		
		
	}

	/**
	 * The location label updates immediately, while the rows follow when the background load
	 * completes.
	 */
	private void RefreshView() {
		RefreshCurrentFileList();
		if(currentDir != null)
			textCurrentDir.setText(GetDirFriendlyName(currentDir));
	}
	
	// filter currentFileList to remove the reloadsongtemp song file
	void FilterFileList() {
		// Removing inside a for-each would break its iterator, so each removal leaves the loop and
		// the scan starts again; two temporary files take three passes. Any exception ends the
		// filtering silently.
		try {
			do {
				boolean bIsRestart = false;
				for (FileBrowserNode file : currentFileList) {
					if(file.getName().startsWith("ReloadSongTemp") 
							&& file.getName().endsWith(".sng")) {
						currentFileList.remove(file);
						bIsRestart = true;
						break;
					}
				}
				if(!bIsRestart) {
					break;
				}
			} while(true);
		}
		catch(Exception e) {
			
		}
	}

	/**
	 * Acts only on the first result after view creation. If that folder is empty, CheckDefaultHome
	 * resets currentDir only when it is unset, and the listing is then loaded once more into the
	 * same list.
	 */
	void CheckEmptyFolder() {
		if(!justOpened)
			return;
		justOpened = false;
		if(currentFileList == null || currentFileList.size() == 0) {

			CheckDefaultHome();

			if(currentDir == null)
				return;

			// Unlike RefreshCurrentFileList, this callback neither compares the node with
			// currentDir nor clears the selections.
			currentDir.getFileList(extensionsToShow, directorySelectionMode, new GetFileListListener() {
				public void onListReady(List<FileBrowserNode> fileList) {
					currentFileList.clear();
					currentFileList.addAll(fileList);
					FilterFileList();
				}

			}, disableShareStorage);
		}
	}

	/**
	 * The confirm button follows folder mode only. The import button shows while files are
	 * checked, except in song mode, where its visibility is left unchanged.
	 */
	private void SetConfirmButtonState(boolean bFilesBeingImported, int filetypeBeingImported) {
		confirmButton.setVisibility(directorySelectionMode?Button.VISIBLE:Button.GONE);
		if (filetypeBeingImported != FILETYPE_SONG) // can't import multiple songs
			importButton.setVisibility(bFilesBeingImported ? Button.VISIBLE : Button.GONE);
	}

	private void SetDeleteCheckedButtonVisibility(boolean visible) {

	}
	
	
	@Override
	public void onStart() {
	    super.onStart();
	    // The width is 500 times RenderingUtils.GetDip(), truncated to int, and the height fills
	    // the screen. This runs on each start because the dialog window exists only by then.
	    getDialog().getWindow().setLayout((int)(RenderingUtils.GetDip() * 500.0f), WindowManager.LayoutParams.MATCH_PARENT);
	    getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                                     WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}
	
	void SetDefaultHome(boolean preferMediaStore) { // if preferMediaStore is true and audio files are shown, start in the music library
		String path = getDefaultHomePath();

		// In audio mode with the preference set, the music library root becomes currentDir and the
		// home path is not used.
		if(preferMediaStore && filetypesToShow == FILETYPE_AUDIO) {
			File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			String pathMusicFolder = "";
			if(file != null)
				pathMusicFolder = file.getAbsolutePath();
			currentDir = new FileBrowserNodeMediaStore();
			return;
		}
		
		// getDefaultHomePath is null while no activity is attached, and currentDir is then left
		// unchanged.
		if(path != null)
			SetCurrentDir(path);
	}
	
	/**
	 * When DiapasonApp.IsSongtree() is true, the home is the external storage root, or "/" if that
	 * root is null. Otherwise the application object supplies its storage path. Returns null while
	 * the fragment has no activity, and callers check for that.
	 */
	String getDefaultHomePath() {
		String path = "";

		if(DiapasonApp.IsSongtree()) {

			File dir = Environment.getExternalStorageDirectory();
			if(dir != null)
				path = dir.getAbsolutePath();
			else
				path = "/";

			return path;
		}

		Activity _activity = getActivity();

		if(_activity == null) return null;

		DiapasonApp app = (DiapasonApp)_activity.getApplication();

		if(app == null) return null;

		path = app.GetStoragePath();

		return path;
	}
	
	/**
	 * Only replaces the node; callers call RefreshView to show it.
	 */
	public void SetCurrentDir(String absPath) {
		currentDir = new FileBrowserNodeFile(absPath);
	}
	
	/**
	 * The home folder shows a fixed label instead of its own name. With home /x/y, a node at /x/y
	 * shows that label while /x/y/z shows "z". Nodes with an empty path, such as library levels,
	 * show getName.
	 */
	String GetDirFriendlyName(FileBrowserNode dir) {
		String name = "";
		if(dir == null) return name;
		String path = dir.getAbsolutePath();
		name = dir.getName();
		if(name == null)
			name = "";
		if(path == null)
			return name;
		if(getDefaultHomePath() == null)
			return name;
		if(getDefaultHomePath().equals(path)) {
			if(DiapasonApp.IsSongtree())
				return "Songtree";
			return "n-Track";
		}
		return name;
	}
	/**
	 * Sets filetypesToShow and rebuilds extensionsToShow from scratch. The filter applies from the
	 * next listing on, not to rows already shown. FILETYPE_AUDIO copies AudioFileTypes, and
	 * FILETYPE_ALL leaves the list empty.
	 */
	public void SetExtensionsFilter(int filetype) {
		filetypesToShow = filetype;
		ClearExtensionsFilter();
		
		int titleResource = R.string.import_audio_file;
		switch(filetypesToShow) {
		case FILETYPE_SONG:
			AddToExtensionsFilter("sng");
			AddToExtensionsFilter("sgw");
			titleResource = R.string.open_song;
			break;
		case FILETYPE_WAV:
			AddToExtensionsFilter("wav");
			break;
		case FILETYPE_AUDIO:
			for(int i = 0 ; i < AudioFileTypes.size() ; i++)
				AddToExtensionsFilter(AudioFileTypes.get(i));
			break;
		case FILETYPE_MIDI: 
			AddToExtensionsFilter("mid");
			titleResource = R.string.import_midi_file;
			break;
		case FILETYPE_ALL:
		default:
			titleResource = R.string.select_file; // By default all files are shown
			break;
		}
		
		// In folder mode the folder title wins over the type title. Before the dialog exists only
		// the filter is changed.
		if(getDialog() != null)
			getDialog().setTitle(directorySelectionMode?R.string.select_folder:titleResource);
	}
	
    
    
    /* 
     * Code for handling directory selection mode
     */
    
    public void SetDirectorySelectionMode(boolean directorySelectionMode) {
    	// Turning the mode on retitles the dialog and reloads now. Turning it off resets the
    	// filter to FILETYPE_ALL, losing any earlier type, and does not reload. The adapter's
    	// directoryMode and the button visibilities are read in onCreateView and
    	// SetupFilesAdapter, so this must be called before the view is created to affect them.
    	this.directorySelectionMode = directorySelectionMode;
    	
    	if(directorySelectionMode) {
    		if(getDialog() != null)
        		getDialog().setTitle(nString.get(57917));
			RefreshCurrentFileList();
    	}
    	else {
    	    SetExtensionsFilter(FILETYPE_ALL);		
    	}
    }

    private void AddToExtensionsFilter(String extension) {
    	// Duplicates are not checked, so adding the same extension twice stores it twice.
    	extensionsToShow.add(extension);
    }
    
    private void ClearExtensionsFilter() {
    	extensionsToShow.clear();
    }
    
    private boolean IsExtensionsFilterEmpty() {
    	return (extensionsToShow.size() == 0);
    }
    
    /**
     * Removes one occurrence. The change applies from the next refresh on.
     */
    public void RemoveFromExtensionsFilter(String extension) {
    	if(extensionsToShow.contains(extension)) {
    		extensionsToShow.remove(extension);
    	}
    }

    /**
     * Needed because anonymous listener types that declare their own getActivity hide the
     * fragment's method.
     */
    Activity doGetActivity() {
    	return getActivity();
	}

	/**
	 * Turns a horizontal swipe into a delete prompt. The row always snaps back, and files are
	 * removed only when the user confirms.
	 */
	public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

		private final ColorDrawable background;
		private Drawable icon;
		private FilesAdapter mAdapter;

		public SwipeToDeleteCallback(FilesAdapter adapter) {
			// getMovementFlags below replaces these constructor defaults for each row.
			super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
			mAdapter = adapter;
			// Without an adapter context the icon stays null, and onChildDrawOver then draws only
			// the red background.
			if(mAdapter != null && mAdapter.getContext() != null)
				icon = ContextCompat.getDrawable(mAdapter.getContext(), R.drawable.trashcanstraight);
			background = new ColorDrawable(Color.RED);
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder){
			// Nodes that cannot be deleted (the system picker and every library level) get no drag
			// or swipe at all. Other rows get vertical drag flags and a START swipe, and onMove
			// refuses every move.
			int position = viewHolder.getAdapterPosition();
			FileBrowserNode node = ((FilesAdapter.ViewHolder) viewHolder).parent.getItem(position);
			if(node != null && !node.canDelete())
				return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
			return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START);
		}
		@Override
		public boolean onMove(RecyclerView recyclerView,
							  RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			return false;
		}

		@Override
		public void onSwiped(final RecyclerView.ViewHolder viewHolder, int swipeDir) {
			// The confirmation dialog is asynchronous, so this method finishes right after showing
			// it.
			final int position = viewHolder.getAdapterPosition();
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			FilesAdapter.ViewHolder realholder = ((FilesAdapter.ViewHolder) viewHolder);
			final FileBrowserNode fbnode = realholder.parent.getItem(position);
			// Guards the library root. The other nodes that cannot be deleted never reach this
			// point because their swipe is off.
			if(fbnode != null && !fbnode.isMusicLibrary()) {

				String trashPath = NativeUtility.GetTrashFolderPath();
				Song.CheckSongFolderCreated();
				// A path that contains the trash folder path is already in the trash, so it is
				// destroyed instead of being sent to the recycle bin.
				final boolean bIsTrashDestroy = fbnode.getAbsolutePath().contains(trashPath);

				// The trash folder itself is never offered for deletion.
				if (!fbnode.getAbsolutePath().equals(trashPath)) {

					// Trailing slashes on both sides make the prefix test match whole path
					// segments. With song folder /a/Songs, both /a/Songs and /a/Songs/x are
					// refused with a toast, while /a/SongsOld can be deleted.
					String songFolderPath = AddTrailingSlash(Song.GetAbsPath());

					String nodePath = AddTrailingSlash(fbnode.getAbsolutePath());

					if (nodePath.startsWith(songFolderPath)) {
						QuickAlert.Toast(nString.get(58179));
					}
					else {
						// The confirmation text from nString depends on whether the item is
						// already in the trash.
						builder.setMessage(nString.get(bIsTrashDestroy ? 58178 : 65456))
								.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										File f = fbnode.getFile();
										if(f != null) {
											// Folders go to NativeUtility.DeleteFolderWithContents
											// with the trash flag. Files in the trash are removed
											// with File.delete, and all other files are sent to
											// the recycle bin.
											if(f.isDirectory())
												NativeUtility.DeleteFolderWithContents(f.getAbsolutePath(), false, bIsTrashDestroy);
											else {

												if(bIsTrashDestroy) {
													f.delete();
												}
												else {
													NativeUtility.DeleteFileToRecycleBin(f.getAbsolutePath());
												}
											}
										}
										// Reloads the folder after the deletion so the removed
										// entry disappears.
										RefreshView();
									}
								})
								.setNegativeButton(R.string.no, null)
								.show();
					}
				}
			}

			// Runs after every swipe, whatever the answer will be. notifyItemChanged rebinds the
			// swiped row so it returns to its place.
			viewHolder.itemView.invalidate(); // put back the item in correct position
			((FilesAdapter.ViewHolder)viewHolder).parent.notifyItemChanged(position);
		}

		/**
		 * Returns the path unchanged if it already ends with "/", so the slash is never doubled.
		 */
		String AddTrailingSlash(String path) {
			if(path.endsWith("/"))
				return path;

			return path + "/";
		}

		/**
		 * Draws a red background that covers the swipe offset plus 20 pixels, with a trash icon
		 * inset by the same margin that centres it vertically. With no icon, the background is
		 * drawn once; with an icon, it is drawn again before the icon. An offset of 0 gives empty
		 * bounds.
		 */
		@Override
		public void onChildDrawOver(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

			View itemView = viewHolder.itemView;

			if (dX > 0) {
				background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + 20, itemView.getBottom());
			}
			else if( dX < 0) {
				background.setBounds(itemView.getRight() + ((int) dX) - 20, itemView.getTop(), itemView.getRight(), itemView.getBottom());
			}
			else {
				background.setBounds(0, 0, 0, 0);
			}
			background.draw(c);

			if(icon != null) {
				// For a 100-pixel row and a 40-pixel icon the margin is 30, so the icon runs from
				// 30 to 70 below the row top and sits 30 pixels in from the swiped edge.
				int iconMarginVertical = (itemView.getHeight() - icon.getIntrinsicHeight()) / 2;
				int top = itemView.getTop() + ((itemView.getHeight() - icon.getIntrinsicHeight()) / 2);
				int left, right;
				int margin = iconMarginVertical;
				int bottom = top + icon.getIntrinsicHeight();

				if (dX > 0) {
					left = itemView.getLeft() + margin;
					right = itemView.getLeft() + margin + icon.getIntrinsicWidth();
					icon.setBounds(left, top, right, bottom);
					background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + 20, itemView.getBottom());
				} else if (dX < 0) {
					left = itemView.getRight() - margin - icon.getIntrinsicWidth();
					right = itemView.getRight() - margin;
					icon.setBounds(left, top, right, bottom);
					background.setBounds(itemView.getRight() + ((int) dX) - 20, itemView.getTop(), itemView.getRight(), itemView.getBottom());
				} else {
					background.setBounds(0, 0, 0, 0);
				}
				background.draw(c);

				// At an offset of 0 the row is only being touched, not swiped, so no icon is
				// drawn.
				if (dX != 0) // don't draw if click
					icon.draw(c);
			}
		}
	}


	/**
	 * Adapter over the shared node list. It also keeps a highlighted position (selectedFilePos, -1
	 * for none) and a list of checked files (markedForDeletion) that serves both import and
	 * delete.
	 */
	private class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> implements CheckBox.OnCheckedChangeListener {
		/**
		 * The same list object as currentFileList, refilled in place by the fragment.
		 */
		List<FileBrowserNode> fileList;
		/**
		 * Holds File objects taken from nodes. contains and remove use File.equals, which compares
		 * paths.
		 */
		private ArrayList<File> markedForDeletion;
		/**
		 * Set by SetupFilesAdapter right after construction; getContext returns null until then.
		 */
		FilebrowserFragment parent;
		private int selectedFilePos;
		/**
		 * Fixed at construction. It hides every checkbox while choosing a folder.
		 */
		private boolean directoryMode = false;
		
		
		public int GetSelectedFilePos() {
			return selectedFilePos;
		}
		/**
		 * notifyDataSetChanged redraws every row, which also shows any change in the list
		 * contents.
		 */
		public void SetSelectedFilePos(int pos) {
			selectedFilePos = pos;
			notifyDataSetChanged();
		}
		public void ClearSelectedFilePos() {
			SetSelectedFilePos(-1);
		}
		/**
		 * Clears both the checks and the highlight; the fragment calls this after every reload.
		 */
		public void ClearSelections() {
			markedForDeletion.clear(); // Make sure to clear this 
			ClearSelectedFilePos();
		}
		
		/**
		 * The constructor does not keep its context argument, so the context always comes from the
		 * fragment's activity.
		 */
		public Context getContext() {
			if(parent == null)
				return null;
			return parent.getActivity();
		}
		
		FilesAdapter(Context context, List<FileBrowserNode> files_list, boolean directoryMode) {
			fileList = files_list;
			selectedFilePos = -1;
			markedForDeletion = new ArrayList<File>();
			this.directoryMode = directoryMode;
		}


		/**
		 * The parent field is set by onCreateViewHolder right after construction. The listeners
		 * read it only when clicked, so it is set by then.
		 */
		class ViewHolder extends RecyclerView.ViewHolder {
			public FilesAdapter parent;

			public ViewHolder(View v) {
				super(v);

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Log.d(TAG, "Element " + getAdapterPosition() + " clicked.");
						// getAdapterPosition can be -1 during layout changes, and onItemClick
						// ignores that case through getItem.
						parent.parent.onItemClick(getAdapterPosition(), view);
					}
				});

				v.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// A long press shows the full path; entries with an empty path show
						// nothing.
						String path = parent.fileList.get(getAdapterPosition()).getAbsolutePath();
						if(path.length() > 0)
							QuickAlert.Toast(path);
						return true;
					}

				});
			}

			public View getView() {
				return itemView;
			}
		}

		public FileBrowserNode getItem(int pos) {
			// Returns null instead of throwing, so that callers can pass the raw adapter position.
			if(pos < 0 || pos >= fileList.size())
				return null;
			return fileList.get(pos);
		}

		@Override
		public int getItemCount() {
			return fileList.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			Log.d(TAG,"Element " + position + " set.");
			// Passing the existing row view makes getView take its reuse branch and only rebind
			// data.
			getView(position, holder.getView(), null);

		}

		@Override
		public FilesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
			// Builds a row by calling getView with no view. This also binds item 0 into it, which
			// onBindViewHolder then overwrites with the real item.
			View v = getView(0, null, viewGroup);

			FilesAdapter.ViewHolder vh = new FilesAdapter.ViewHolder(v);
			vh.parent = this;
			return vh;
		}


		/**
		 * Rows are built in code with a fixed child order: 0 text icon, 1 image icon, 2 name, 3
		 * spacer, 4 checkbox, 5 arrow. The reuse branch fetches children by these indexes, so the
		 * two branches must stay in step.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			FileBrowserNode f;

			LinearLayout layout2;
			CheckBox fileSelect;
			TextView fileIconText;
			ImageView fileIconImage;
			TextView fileName;
			TextView navigateArrow;
			try {
				f = fileList.get(position);
				if (convertView == null) {
					layout2 = new LinearLayout(getContext());
					layout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					convertView = layout2;

					fileIconText = new TextView(getContext());
					// Both icon views are 28 dp square, converted to pixels by
					// RenderingUtils.DipToPix.
					int iconSizePix = RenderingUtils.DipToPix(22 + 6);
					LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSizePix,
							iconSizePix);
					iconLayoutParams.setMargins(RenderingUtils.DipToPix(10), 0, RenderingUtils.DipToPix(5), 0);
					iconLayoutParams.gravity = Gravity.CENTER_VERTICAL;
					fileIconText.setLayoutParams(iconLayoutParams);
					layout2.addView(fileIconText, 0);

					fileIconImage = new ImageView(getContext());
					fileIconImage.setImageDrawable(getResources().getDrawable(R.drawable.file_icon_wave, null));
					LinearLayout.LayoutParams iconLayoutParams2 = new LinearLayout.LayoutParams(iconSizePix,
							iconSizePix);
					iconLayoutParams2.setMargins(RenderingUtils.DipToPix(10), 0, RenderingUtils.DipToPix(5), 0);
					iconLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
					fileIconImage.setLayoutParams(iconLayoutParams2);
					layout2.addView(fileIconImage, 1);

					fileName = new TextView(getContext());
					fileName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					fileName.setSingleLine();
					LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					fileName.setLayoutParams(labelLayoutParams);
					layout2.addView(fileName, 2);

					Space space = new Space(getContext());
					LinearLayout.LayoutParams space_lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0);
					space.setLayoutParams(space_lp);
					layout2.addView(space, 3);

					fileSelect = new CheckBox(getContext());
					fileSelect.setFocusable(false);

					// The adapter itself handles checkbox changes; the node is read from the
					// checkbox tag.
					fileSelect.setOnCheckedChangeListener(this);

					LinearLayout.LayoutParams checkboxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					fileSelect.setLayoutParams(checkboxLayoutParams);
					layout2.addView(fileSelect, 4);

					navigateArrow = new TextView(getContext());
					LinearLayout.LayoutParams navigateArrowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					navigateArrow.setLayoutParams(navigateArrowLayoutParams);
					navigateArrow.setPadding(RenderingUtils.DipToPix(5), 0, RenderingUtils.DipToPix(10), 0);
					navigateArrow.setText(getResources().getString(R.string.fa_angle_right));
					// The arrow opens the node in its tag directly and bypasses onItemClick. It is
					// shown only for song folders, so the user can browse into one instead of
					// confirming its single song file.
					navigateArrow.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Object attachedObject = arg0.getTag();
							if (attachedObject != null) {
								FileBrowserNode f = (FileBrowserNode) attachedObject;
								currentDir = f;
								RefreshView();
							}
						}

					});
					layout2.addView(navigateArrow, 5);
				} else {
					layout2 = (LinearLayout) convertView;
					fileSelect = (CheckBox) layout2.getChildAt(4);
					fileName = (TextView) layout2.getChildAt(2);
					fileIconText = (TextView) layout2.getChildAt(0);
					fileIconImage = (ImageView) layout2.getChildAt(1);
					navigateArrow = (TextView) layout2.getChildAt(5);
				}
				// Colours, fonts, visibility and tags are reset on every bind, because recycled
				// rows keep the state of their previous item.
				fileName.setTextColor(Color.WHITE);
				fileIconText.setTypeface(Font.Awesome(getContext()));
				fileIconText.setTextSize(RenderingUtils.DipToPix(8));

				navigateArrow.setTextColor(Color.WHITE);
				navigateArrow.setTypeface(Font.Awesome(getContext()));
				navigateArrow.setTextSize(RenderingUtils.DipToPix(8));
				navigateArrow.setTag(f);
				navigateArrow.setVisibility(View.GONE);

				fileIconText.setVisibility(View.GONE);
				fileIconImage.setVisibility(View.VISIBLE);


				// Get correct icon:
				if (f.isDirectory()) {

					// Song folders get their own icon and the navigate arrow.
					if(Song.IsSongFolder(f.getPath())) {
						navigateArrow.setVisibility(View.VISIBLE);
						fileIconImage.setImageDrawable(getResources().getDrawable(R.drawable.file_icon_sngfolder,null));
					}
					else if(f.getName() != null && f.getName().equals("Trash")) {
						// Only directories named exactly "Trash" get the trash icon.
						fileIconImage.setImageDrawable(getResources().getDrawable(R.drawable.trashcan,null));
					}
					else if(f.isMusicLibrary()) {
						fileIconImage.setImageDrawable(getResources().getDrawable(R.drawable.file_icon_midi,null));
					}
					else if(f.isSystemPicker()) {
						fileIconImage.setImageDrawable(getResources().getDrawable(R.drawable.android_logo,null));
					}
					else {
						fileIconImage.setImageDrawable(getResources().getDrawable(R.drawable.folder,null));
					}
					fileName.setTypeface(null, Typeface.BOLD);

					String absPath = f.getAbsolutePath();
					// The home folder shows its fixed label; every other folder shows its own
					// name.
					fileName.setText(absPath.equals((getDefaultHomePath())) ? GetDirFriendlyName(f) : f.getName());
				} else {
					fileName.setTypeface(null, Typeface.NORMAL);

					// Inside a Snapshots folder, a name like <song>_SNAPSHOT_<time>.sng is shown
					// as "<song>: <relative time>". The song prefix is dropped when the parent is
					// a single-file song folder.
					if(currentDir.isBackupFolder() && isBackupFilename(f.getName())) {
						boolean insongfolder = currentDir.getParent() != null && (IsSongFolderSingleFile(currentDir.getParent().getAbsolutePath()) != null);
						String prettyname = GetBackupPrettyName(f.getName());
						fileName.setText(insongfolder?prettyname:ExtractBackupSongName(f.getName()) + ": " + prettyname);
					}
					else {
						fileName.setText(f.getName());
					}
					// .sng and .sgw are checked before the general audio list, so they get song
					// icons rather than the wave icon.
					if(IsSngFile(f) || IsSgwFile(f)) {
						if (IsSgwFile(f)) {
							fileIconImage.setImageDrawable(getResources().getDrawable(R.drawable.file_icon_sgw, null));
						} else {
							fileIconImage.setImageDrawable(getResources().getDrawable(R.drawable.file_icon_sng, null));
						}
					}
					else if(IsFileAudio(f)) {
						fileIconImage.setImageDrawable(getResources().getDrawable(R.drawable.file_icon_wave, null));
					}
					else if(IsFileMidi(f)) {
						fileIconImage.setImageDrawable(getResources().getDrawable(R.drawable.file_icon_midi, null));
					}
					else {
						// Unknown types show a font glyph in the text icon instead of an image.
						fileIconText.setText(getResources().getString(R.string.fa_file_o));
						fileIconText.setVisibility(View.VISIBLE);
						fileIconImage.setVisibility(View.GONE);
					}
				}
				// setTextSize with one argument uses scaled pixels.
				fileName.setTextSize(23);
				fileName.setPadding(10, 7, 7, 7);
				fileName.setTextColor(Color.WHITE);

				// Only the highlighted position gets a background colour; all other rows are reset
				// to transparent.
				convertView.setBackgroundColor((position == selectedFilePos) ? getResources().getColor(R.color.col_ntrack_light_gray) : getResources().getColor(android.R.color.transparent));

				// Checkboxes appear only for plain files in file mode. Library songs report
				// isMusicLibrary and so never show one.
				if(!directoryMode && !f.isDirectory() && !f.isMusicLibrary()) {
					fileSelect.setVisibility(View.VISIBLE);
					fileSelect.setTag(f);
					// Turns off onCheckedChanged for this setChecked call made by the code. The
					// flag is static, so it is shared by all adapters.
					manuallySettingCheck = true;
					fileSelect.setChecked(markedForDeletion.contains(f.getFile()));
					manuallySettingCheck = false;
				}
				else {
					fileSelect.setVisibility(View.GONE);
				}

			}
			catch(IllegalStateException e) {
				// Resets the flag after an exception so that later taps on checkboxes are not
				// ignored.
				manuallySettingCheck = false;
				Log.i("NTRACK", "IllegalStateException in filebrowserfragment getview");
			}
			return convertView;
		}

		// Extension comparison helpers
		boolean IsFileAudio(FileBrowserNode f) {
			// Lower-casing first makes ".MP3" match the "mp3" entry.
			String pathCheck = f.getPath().toLowerCase();
			if(MatchExtension(pathCheck, FilebrowserFragment.this.AudioFileTypes)) return true;
			if(MatchExtension(pathCheck, FilebrowserFragment.this.SongFileTypes)) return true;
			return false;
		}
		boolean MatchExtension(String pathCheck, List<String> onFormatList) {
			for(int i = 0 ; i < onFormatList.size() ; i++) {
				// Entries are stored without a dot, so "mp3" matches paths ending in ".mp3" but
				// not ones ending in "xmp3".
				String extensionFormat = "." + onFormatList.get(i);
				if(pathCheck.endsWith(extensionFormat))
					return true;
			}
			return false;
		}
		boolean IsFileMidi(FileBrowserNode f) {
			return f.getPath().toLowerCase().endsWith(".mid");
		}
		boolean IsSgwFile(FileBrowserNode f) {
			return f.getPath().toLowerCase().endsWith(".sgw");
		}
		boolean IsSngFile(FileBrowserNode f) {
			return f.getPath().toLowerCase().endsWith(".sng");
		}

		/**
		 * Takes the text after the first _SNAPSHOT_, drops the extension and formats it as a
		 * relative time. Names without the token are returned unchanged.
		 */
		String GetBackupPrettyName(String name) {
			int dateTokenLocation = name.indexOf("_SNAPSHOT_");
			if (dateTokenLocation == -1) return name;
	    	dateTokenLocation += "_SNAPSHOT_".length(); // move to start of date string
	    	String time = name.substring(dateTokenLocation);
	    	time = RemoveExtension(time);
	        return covertTimeToText(time);
		}
		/**
		 * Returns the part before the first _SNAPSHOT_, which the snapshot row shows as its song
		 * name.
		 */
		String ExtractBackupSongName(String name) {
			int dateTokenLocation = name.indexOf("_SNAPSHOT_");
			if (dateTokenLocation == -1) return name;
			return name.substring(0, dateTokenLocation);
		}
		boolean isBackupFilename(String filename) {
			return (filename.contains("_SNAPSHOT_"));
		}
		
		String RemoveExtension(String s) {
			// lastIndexOf removes only the final extension, so a time written with dots, such as
			// HH.mm.ss.sng, keeps its dotted time.
			int dotIndex = s.lastIndexOf(".");
			if(dotIndex != -1) {
				s = s.substring(0, dotIndex);
			}
			return s;
		}

	     // Converts a snapshot date-time to "... ago" text; dates older than 360 days are returned unchanged
	    public String covertTimeToText(String dataDate) {

	        String convTime = null;
	        String suffix = "ago";
	        String originalDate = dataDate;

	        
			// dateOnly holds everything after the first space, which is the time of day in both
			// formats parsed below.
			int dateDelimiterIndex = dataDate.indexOf(" ");
			String dateOnly = "";
	        if(dateDelimiterIndex != -1) {
	        	dateOnly = dataDate.substring(dateDelimiterIndex + 1);
	        }
	        
	        // dataDate drops everything up to the first '-', which is the year, and then a leading
	        // '0' of the month. It is used in the labels for weeks and months.
	        dateDelimiterIndex = dataDate.indexOf("-"); // after the year
	        if(dateDelimiterIndex != -1) {
	        	dataDate = dataDate.substring(dateDelimiterIndex + 1);
	        }
	        if(dataDate.startsWith("0")) {
	        	dataDate = dataDate.substring(1);
	        }

	        SimpleDateFormat dateFormat = new
	                SimpleDateFormat("yyyy-MM-dd HH.mm.ss");

	        Date myDate = null;
	        try {
	            // Tries the dotted time format first, then the colon format. Text that matches
	            // neither is returned unchanged. Parsing uses the default time zone.
	            myDate = dateFormat.parse(originalDate);
	        } catch (ParseException e) {
	        	 try {
	        		 dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 	             myDate = dateFormat.parse(originalDate);
	 	        } catch (ParseException e2) {
	 	            return originalDate;
	 	        }
	        }
	        
	        if(myDate == null)
	        	return originalDate;

	        // A time in the future gives a negative difference, which falls into the first branch
	        // below.
	        long timeDifference = (new Date()).getTime() - myDate.getTime();

	        long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(timeDifference);
	        long elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(timeDifference);
	        long elapsedHours = TimeUnit.MILLISECONDS.toHours(timeDifference);
	        long elapsedDays = TimeUnit.MILLISECONDS.toDays(timeDifference);

	        // Find the correct time duration that has passed
	        if (elapsedSeconds < 60) {
	            convTime = elapsedSeconds + " " + GetSeconds(elapsedSeconds) + " " + suffix;
	        } else if (elapsedMinutes < 60) {
	            convTime = elapsedMinutes + " " + GetMinutes(elapsedMinutes) + " " + suffix;
	        } else if (elapsedHours < 24) {
	            convTime = elapsedHours + " " + GetHours(elapsedHours) + " " + suffix + " (" + dateOnly + ")";
	        } else if (elapsedDays < 7) {
	            convTime = elapsedDays + " " + GetDays(elapsedDays) + " " + suffix + " (" + dateOnly + ")";
	        } else if (elapsedDays > 360) {
	            convTime = originalDate;
	        } else if (elapsedDays > 30) {
	            long elapsedMonthes = elapsedDays / 30;
	            convTime = elapsedMonthes + " " + GetMonths(elapsedMonthes) + " " + suffix + " (" + dataDate + ")";
	        } else {
	            long elapsedWeeks = elapsedDays / 7;
	            convTime = elapsedWeeks + " " + GetWeeks(elapsedWeeks) + " " + suffix + " (" + dataDate + ")";
	        }
	        return convTime;
	    }
	    
	    // TODO Internationalize
	    String GetSeconds(long count) {
	    	// Only counts above 1 are plural, so 0 and 1 both use the singular form.
	    	return count > 1 ? "seconds" : "second";
	    }
	    String GetMinutes(long count) {
	    	return count > 1 ? "minutes" : "minute";
	    }
	    String GetHours(long count) {
	    	return count > 1 ? "hours" : "hour";
	    }
	    String GetDays(long count) {
	    	return count > 1 ? "days" : "day";
	    }
	    String GetWeeks(long count) {
	    	return count > 1 ? "weeks" : "week";
	    }
	    String GetMonths(long count) {
	    	return count > 1 ? "months" : "month";
	    }
	    
	    // Tick management methods
	    public void DeleteCheckedFiles() {
	    	// Deletes permanently with File.delete, without the recycle bin, and ignores failed
	    	// deletions. The checks are cleared afterwards.
	    	if(markedForDeletion.isEmpty())
	    		return;
	    	
	    	for(final File f : markedForDeletion) {
	    		f.delete();
	    	}
	    	
	    	ClearSelections();
	    }


		/**
		 * Keeps markedForDeletion in step with what the user ticks, then updates the buttons and
		 * highlights the row of the affected file.
		 */
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Set while getView restores a checkbox, so that a redraw does not add or remove
			// files.
			if(manuallySettingCheck)
				return;

			FileBrowserNode f = (FileBrowserNode)buttonView.getTag();
			if(f == null)
				return;

			File affectedFile = f.getFile();
			if(affectedFile == null)
				return;

			// Adds or removes only on a real change, so repeated events cannot duplicate an entry.
			boolean wasTicked = markedForDeletion.contains(affectedFile);
			if(wasTicked && !isChecked)
				markedForDeletion.remove(affectedFile);
			else if(!wasTicked && isChecked)
				markedForDeletion.add(affectedFile);

			SetDeleteCheckedButtonVisibility(!markedForDeletion.isEmpty());
			SetConfirmButtonState(!markedForDeletion.isEmpty(), filetypesToShow);
			for(int i = 0 ; i < fileList.size() ; i++) {
				if(fileList.get(i) == null)
					continue;
				// The == test compares instances. The File came from that row's node, so this
				// finds the ticked row. SetSelectedFilePos then redraws all rows under the
				// manuallySettingCheck guard.
				if(affectedFile == fileList.get(i).getFile())
					SetSelectedFilePos(i);
			}
		}
	}
}
