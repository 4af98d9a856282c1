/*
 * Serves as the Android Application object for several builds that are told apart by package name.
 * On creation it stores the package name, loads the native libraries in a fixed order and, only if
 * they all load, sets up preferences, display refresh rate, audio, language and the native
 * application. The static build checks read that stored name, so they depend on onCreate having
 * run. Storage resolves lazily into a cached path plus a StorageState, and a legacy external
 * folder can be copied into the app-specific folder on a background thread. Permission requests
 * keep one listener that onRequestPermissionsResult later notifies, and a snackbar offers a retry
 * after a denial.
 */
package com.taltabex.diapason;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.AppStartTime;
import com.taltabex.common.AudioDevice;
import com.taltabex.common.Configuration;
import com.taltabex.common.Dbg;
import com.taltabex.common.LatencyCompensation;
import com.taltabex.common.MidiHandler;
import com.taltabex.common.PrefManager;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.UsbHandler;
import com.taltabex.common.nString;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.common.nTrackHttpRequest;
import com.taltabex.common.nTrackLog;
import com.taltabex.songtree.SongtreeApi;
import com.taltabex.studio.PurchaseManagerStudio;
import com.taltabex.studio.R;
import com.taltabex.studio.SaveDialog;
import com.taltabex.studio.StudioActivity;
import com.taltabex.studio.Transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

public class DiapasonApp extends MultiDexApplication {

	/**
	 * Device names matching this pattern are Chromebooks running Android apps (ARC).
	 */
	private final static String ARC_DEVICE_PATTERN = ".+_cheets|cheets_.+";
	/**
	 * Public mutable UI state shared through the application object; nothing in this class reads
	 * or writes it after initialization.
	 */
	public int currentTab = 0;
	public ToggleButton globalToggleSound;
	public boolean isPlaying;
	/**
	 * Note naming scheme chosen by SetLanguage: 0 by default, 1 or 2 for the language groups
	 * listed there; the value is also pushed to native code.
	 */
	public int noteNamingConvention;
	public static boolean activityCreated;
	/**
	 * Bytes per mebibyte (1048576), used to turn heap byte counts into MB for logging.
	 */
	protected static final float MBTOB = 1024.0F * 1024.0F;
	/**
	 * Baseline for PrintNativeMemoryInfo, so each call logs the change since the previous call; it
	 * starts at 0, so the first call reports the whole heap as the difference.
	 */
	protected static long lastNativeAllocatedSize = 0;
	private static final String TAG = "n-Track App";
	/**
	 * Captured when the class is initialized, so it marks roughly when the process began running
	 * Java code; FixupStartTime falls back to it.
	 */
	public static long appStartupTime = SystemClock.uptimeMillis();
	/**
	 * Cached results of the last permission checks; requestPermissions refreshes both, and the
	 * result handler sets them when grants arrive.
	 */
	private static boolean audioPermissionGranted = false;
	private static boolean storagePermissionGranted = false;
	/**
	 * Set by SetupAudio whether it started or stopped audio, so it only says the first setup pass
	 * has happened.
	 */
	boolean initialAudioStartupOver = false;
	/**
	 * False when onCreate found no saved audio settings; SetupAudio then tries a quick default
	 * setup.
	 */
	boolean audioSettingsLoaded = false;
	Snackbar snackbarEnableMic;
	/**
	 * An empty price means none is known yet; GetPriceInBraces then yields an empty string.
	 */
	protected static String price = "";
	/**
	 * Stays null until onCreate runs. IsTunerStatic and the equals-on-constant checks handle null,
	 * but IsStudioProStatic and IsPro call equals on it and need it set.
	 */
	private static String thePackageName;
	/**
	 * Listeners notified by Logout; add and remove are not synchronized, so they are meant to be
	 * called from one thread.
	 */
	static ArrayList< LogoutListener > logoutListeners = new ArrayList< LogoutListener >();

	/**
	 * Matches only the exact pro studio package name; IsStudioStatic combines this with the demo
	 * check.
	 */
	public static boolean IsStudioProStatic() { return thePackageName.equals( "com.taltabex.studio.eight.pro" ); }

	public static boolean IsStudioStatic() { return IsStudioDemoStatic() || IsStudioProStatic(); }

	/**
	 * Returns false before onCreate has stored the package name, so early callers treat the build
	 * as non-tuner.
	 */
	public static boolean IsTunerStatic() {
		if ( thePackageName == null )
			return false;
		return ( thePackageName.equals( "com.taltabex.tuner" ) || thePackageName.equals( "com.taltabex.tuner.pro" ) );
	}

	public static boolean IsBeta() { return false; }

	/**
	 * Calling equals on the literal keeps this null-safe before onCreate, unlike
	 * IsStudioProStatic.
	 */
	public static boolean IsStudioDemoStatic() { return "com.taltabex.studio.demo".equals( thePackageName ); }

	public static boolean IsSongtree() { return "com.taltabex.songtree".equals( thePackageName ); }

	public static boolean IsPro() { return ( thePackageName.equals( "com.taltabex.tuner.pro" ) ); }

	public interface LogoutListener { void OnLogout(); }

	public static void AddLogoutListener( LogoutListener l ) { logoutListeners.add( l ); }

	/**
	 * The contains check just avoids a pointless remove; removing a listener that was never added
	 * is harmless either way.
	 */
	public static void RemoveLogoutListener( LogoutListener l ) {
		if ( logoutListeners.contains( l ) )
			logoutListeners.remove( l );
	}

	/**
	 * Sign-out order: the Songtree token and stored song filter go first, then Google and Facebook
	 * sessions, then the studio purchase state, and last the registered listeners. A null activity
	 * skips every step that needs a context, including the closing toast.
	 */
	static public void Logout( Activity activity ) {
		SongtreeApi.ClearUserToken();
		PrefManager.DeleteKey( "Song filter tag" );
		PurchaseManagerStudio puManager = null;
		if ( activity != null ) {
			if ( activity instanceof StudioActivity ) {
				// Only a StudioActivity carries a purchase manager; for other activities puManager
				// stays null and no deactivation happens.
				puManager = ( (StudioActivity) activity ).purchaseManager;
			}
			// A NullPointerException while building the Google client is swallowed, so a missing
			// Google setup never blocks the rest of the logout.
			try {
				GoogleSignInOptions gso = new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN ).requestEmail().build();
				GoogleSignInClient client = GoogleSignIn.getClient( activity, gso );
				if ( client != null )
					client.signOut();
			} catch ( NullPointerException e ) {

			}
		}
		// The Facebook SDK is set up here before LoginManager is used; tuner builds skip it and
		// call logOut on whatever state the SDK already has.
		if ( !IsTunerStatic() ) {
			FacebookSdk.setAutoInitEnabled( true );
			FacebookSdk.fullyInitialize();
			if ( activity != null )
				FacebookSdk.sdkInitialize( activity.getApplicationContext() );
		}
		LoginManager.getInstance().logOut();
		if ( puManager != null )
			puManager.DeactivateNow();
		// Iterates over a copy, so a listener may remove itself inside OnLogout without a
		// ConcurrentModificationException.
		for ( LogoutListener l : new ArrayList<>( logoutListeners ) )
			l.OnLogout();
		if ( activity != null )
			QuickAlert.ShortToast( "You are now logged out" );
	}

	public native boolean IsBaseFreqNonStandard();

	public native int GetNumberOfTunerLines();

	/**
	 * Resolves the current language code (override first, then device locale) and passes it to the
	 * native reload.
	 */
	public static void ReloadLanguage() {
		ReloadLanguage( GetLanguageIso3() );
	}

	static native void ReloadLanguage( String shortCode );

	public native float GetBaseFreq();

	public native void CalibrateBaseFreq( float f );

	public native void ResetBaseFreq();

	static public native boolean WantDegradeVulkan();

	static public native void SetWantDegradeVulkan( boolean val );

	public native void InitNativeObject();

	public native void InitNativeApplication( boolean isDemo, boolean enableCrashReporting, String lang );

	public static native void UIActionFinished();

	public native int IsArmNeonSupported();

	public native void OnQuickAlertDismiss( int alertId );

	public native void SetNativeAssetManager( AssetManager assetMgr );

	public native void onStoragePermissionGrantedNative();

	static public native void SetupSongForThreadUI();

	public static native void SetUseGraphicsAcceleration( boolean val, float refreshRate, boolean forceRecycle );

	public native void SetAudioPermissionGrantedNative( boolean granted );

	public static native void SetNativeSetting( String key, String value );

	public static native String GetNativeSetting( String key );

	public static native boolean DoesTunerUseSubscriptions();

	/**
	 * Logs the native heap size in MB and its change since the last call. For example, 5242880
	 * bytes allocated after a previous 4194304 logs 5.0 MB with a difference of 1.0.
	 */
	public static void PrintNativeMemoryInfo() {
		long thisDivisionSize = Debug.getNativeHeapAllocatedSize();
		float thisDivisionSizeMB = thisDivisionSize / MBTOB;
		float thisDivisionDiffMB = ( thisDivisionSize - lastNativeAllocatedSize ) / MBTOB;
		Log.i( "nTrack Memory", " MEMORY allocated in native heap: " + thisDivisionSizeMB + " DIFFERENCE from previous call: " + thisDivisionDiffMB + " (free:" + Debug.getNativeHeapFreeSize() / MBTOB + ")" );
		lastNativeAllocatedSize = thisDivisionSize;
	}

	/**
	 * The device counts as locked only when the keyguard is up and the screen is also
	 * non-interactive; a keyguard shown on a lit screen reports unlocked.
	 */
	public static boolean isDeviceLocked( Context context ) {
		KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		boolean isLocked = myKM.isKeyguardLocked() && !isDeviceInteractive( context );
		Log.d("isDeviceLocked", String.format("Device is %s.", isLocked ? "locked" : "unlocked"));
		return isLocked;
	}

	static boolean isDeviceInteractive( Context context ) {
		PowerManager pm = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
		return pm.isInteractive();
	}

	public static String GetPrice() { return price; }

	/**
	 * Wraps a known price with spaces and parentheses for appending to labels, e.g. "4,99" gives "
	 * (4,99) ".
	 */
	public static String GetPriceInBraces() {
		if ( price.isEmpty() )
			return "";
		return " (" + price + ") ";
	}

	public static void SetPrice( String price ) { DiapasonApp.price = price; }

	public void DummyFunction() { Log.i( "nTrackApp", "HI! I'm dummy!" ); }

	public boolean IsStudioPro() {
		return IsStudioProStatic();
	}

	public boolean IsStudioDemo() {
		return IsStudioDemoStatic();
	}

	public boolean IsStudio() {
		return IsStudioDemo() || IsStudioPro();
	}

	public boolean IsTuner() { return IsTunerStatic();
	}

	public boolean IsTest() {
		return "com.taltabex.test".equals( thePackageName );
	}

	public static boolean GetStoragePermissionGranted() {
		return storagePermissionGranted;
	}

	/**
	 * Outcome of the last ExternalStorageSetup; it stays NOT_FOUND for builds that never try
	 * external storage.
	 */
	public enum StorageState {
		AVAILABLE, READ_ONLY, NOT_FOUND, CREATION_FAILED
	} ;

	private StorageState storageState = StorageState.NOT_FOUND;

	/**
	 * Cached result of ExternalStorageSetup; null means not yet resolved, and GetStoragePath fills
	 * it on first use.
	 */
	private String externalStoragePath = null;

	/**
	 * Returns true when there is nothing to report: either write permission is not granted (no
	 * check is done) or storage is AVAILABLE. Any other state shows a localized alert and returns
	 * false.
	 */
	public boolean CheckForStorageState() {
		if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED )
			return true;
		String msg = null;
		String title = getString( R.string.storage_setup_alert_title );
		switch ( GetStorageState() ) {
			case AVAILABLE:
				return true;
			case NOT_FOUND:
				msg = getString( R.string.storage_error_cant_find );
				break;
			case READ_ONLY:
				msg = getString( R.string.storage_error_cant_write );
				break;
			case CREATION_FAILED:
				msg = getString( R.string.storage_error_cant_make_dir );
				break;
		}
		QuickAlert.Info( title, msg );
		return false;
	}

	public StorageState GetStorageState() {
		return storageState;
	}

	/**
	 * Prefers the canonical path, which resolves symlinks, and falls back to the absolute path if
	 * canonicalization fails.
	 */
	public String GetAppDataPath() {
		try {
			return getFilesDir().getCanonicalPath();
		} catch ( IOException e ) {
			return getFilesDir().getAbsolutePath();
		}
	}

	public String GetCachePath() {
		String path;
		try {
			path = getCacheDir().getCanonicalPath();
		} catch ( IOException e ) {
			path = getCacheDir().getAbsolutePath();
		}
		return path;
	}

	/**
	 * Computes the storage path once and caches it; ExternalStorageSetup also updates storageState
	 * as a side effect on that first call.
	 */
	public String GetStoragePath() {
		if ( externalStoragePath == null )
			externalStoragePath = ExternalStorageSetup();
		return externalStoragePath;
	}

	/**
	 * Clears the cache and recomputes at once, so the path and storageState reflect the current
	 * preference and permissions.
	 */
	public void ResetStoragePath() {
		externalStoragePath = null;
		GetStoragePath();
	}

	/**
	 * Fills the {PERMISSIONS} placeholder of a localized template. Studio builds list the audio
	 * permission name (only when called from audio setup) and the storage name (only while storage
	 * is not granted), joined with ", ". Other builds always insert the storage name alone.
	 */
	public static String getPermissionMessage( Activity activity, boolean fromSetupAudio ) {
		String message = nString.get( 65380 );
		String permissions = "";
		if ( fromSetupAudio )
			permissions = nString.get( 65381 );
		if ( !storagePermissionGranted ) {
			if ( permissions.length() > 0 )
				permissions += ", ";
			permissions += nString.get( 65382 );
		}
		if ( IsStudioStatic() )
			message = message.replace( "{PERMISSIONS}", permissions );
		else
			message = message.replace( "{PERMISSIONS}", nString.get( 65382 ) );
		return message;
	}

	public void LaunchURL( String url ) {
		Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
		i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startActivity( i );
	}

	/**
	 * Must be called on the UI thread, since it shows the progress dialog here. The copy runs on a
	 * new thread, and every UI update is posted back to the main looper.
	 */
	public void migrateLegacyFiles( final Context context ) {
		AlertDialog.Builder builder = new AlertDialog.Builder( context );
		builder.setView( R.layout.progress );
		final Dialog dialog = builder.create();
		dialog.show();
		// Handle the progress and close in other thread
		new Thread( new Runnable() {
			@Override
				public void run() {
				migrate( new FilesMoveListener() {
					@Override
						public void onFileMoved( final String file_name ) {
						// onFileMoved runs on the copy thread, so the counter and the dialog text
						// are updated inside a runnable posted to the main thread.
						Handler mainHandler = new Handler( Looper.getMainLooper() );
						Runnable myRunnable = new Runnable() {
							@Override
							public void run() {
								filesMoved++;
								TextView tvfiles = (TextView) dialog.findViewById( R.id.filescount );
								if ( tvfiles != null ) {
									tvfiles.setText( Integer.toString( filesMoved ) );
								}
							}
						};
						mainHandler.post( myRunnable );
					}
				} );
				Handler mainHandler = new Handler( Looper.getMainLooper() );
				Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// Runs on the main thread after the copy. It turns off the prompt and sets
						// the preference to 0, and the storage path moves to the app-specific folder.
						QuickAlert.Simple( "Copy completed. The original folder has not been changed. Sng files may be hidden by Android, you may need to copy the files using a file manager app from: " + legacyStoragePath() + " to: " + getExternalFilesDir(null) + ". Please contact us at support@vendor.example if you have any issue." );
						// Turns off the prompt and selects the app-specific folder (preference 0);
						// ResetStoragePath then re-resolves the path so later saves go there.
						PrefManager.SaveBool( "PromptToMigrateStorage", false );
						SetLegacyStoragePreference( 0 );
						ResetStoragePath();
					}
				};
				mainHandler.post( myRunnable );
				}
			} ).start();
	}

	/**
	 * Copies in 1 KB chunks. A failure opening the source is thrown to the caller; failures
	 * opening the destination, reading, writing or closing the destination give false.
	 */
	static public boolean copy( File src, File dst ) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes
				byte[] buf = new byte[1024];
				int len;
				while ( ( len = in.read( buf ) ) > 0 ) {
					out.write( buf, 0, len );
				}
				return true;
			} catch ( IOException e ) {
				return false;
			} finally {
				out.close();
			}
		} catch ( IOException e ) {
			return false;
		} finally {
			in.close();
		}
	}

	/**
	 * Called from the background copy thread once for each entry that got a destination name.
	 */
	interface FilesMoveListener {
		void onFileMoved( String file_name );
	}

	/**
	 * Starts from "eng" in case the locale has no ISO3 code, then lets a non-empty
	 * "LanguageOverride" preference win. For example, device "ita" with override "deu" returns
	 * "deu".
	 */
	static String GetLanguageIso3() {
		String lang = "eng";
		try {
			Locale defaultLocale = Locale.getDefault();
			lang = defaultLocale.getISO3Language();
		} catch ( MissingResourceException E ) {
		}
		String langOverride = PrefManager.LoadString( "LanguageOverride" );
		nTrackLog.i( "Language", "Device language: " + lang + " Override: " + langOverride );
		if ( langOverride.length() > 0 )
			lang = langOverride;
		return lang;
	}

	/**
	 * Maps the language code to a note naming scheme. For example "ita" gives 1, "deu" gives 2 and
	 * "eng" gives 0. Both "rum" and "ron" are listed because ISO 639-2 has two codes for Romanian.
	 */
	public void SetLanguage() {
		String lang = GetLanguageIso3();
		final String italian = "ita";
		final String portuguese = "por";
		final String greek = "ell";
		final String french = "fra";
		final String russian = "rus";
		final String romanian = "rum";
		final String romanianT = "ron";
		final String spanish = "spa";
		final String bulgarian = "bul";
		final String turkish = "tur";
		final String german = "deu";
		final String cze = "ces";
		final String pol = "pol";
		final String hun = "hun";
		final String fin = "fin";
		final String nor = "nor";
		noteNamingConvention =
				lang.equals( italian ) || lang.equals( portuguese ) || lang.equals( greek )				|| lang.equals( french ) || lang.equals( russian ) || lang.equals( romanian )
				|| lang.equals( romanianT ) || lang.equals( spanish ) || lang.equals( bulgarian ) || lang.equals( turkish ) ? 1
				:lang.equals( german ) || lang.equals( cze ) || lang.equals( pol ) || lang.equals( hun ) || lang.equals( fin ) || lang.equals( nor ) ? 2
				: 0;

		DiapasonFragment.NativeSetNoteNaming( noteNamingConvention );
	}

	/**
	 * Free bytes usable by the app equal block size times available blocks; for example 4096-byte
	 * blocks with 1000 available give 4096000.
	 */
	public long GetAvailableSpace( String path ) {
		StatFs stat = new StatFs(path);
		long bytesAvailable;
		bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
		return bytesAvailable;
	}

	/**
	 * On API 24+ it uses the process start time the system reports. If that is more than 59 s in
	 * the past (for example a process started 70 s ago), it uses the class-load time instead.
	 */
	void FixupStartTime() {
		long fixedStartUptimeMillis;
		if ( Build.VERSION.SDK_INT >= 24 ) {
			fixedStartUptimeMillis = Process.getStartUptimeMillis();
			long dt = SystemClock.uptimeMillis() - fixedStartUptimeMillis;
			if ( dt > 59 * 1000 )
				fixedStartUptimeMillis = appStartupTime;
		} else {
			fixedStartUptimeMillis = appStartupTime;
		}
		AppStartTime.SetStartTime( fixedStartUptimeMillis );
	}

	/**
	 * Libraries load in dependency order. IsArmNeonSupported is a native method, so it is called
	 * only after the first libraries are loaded. Any UnsatisfiedLinkError, or a missing NEON
	 * check, leaves libraryLoadingError true, and onCreate then stops early.
	 */
	void LoadLibraries() {
		try {
			Log.i( "nTrack Application", "******************************************************" );
			Log.i( "nTrack Application", "*                  STARTING NTRACK                   *" );
			Log.i( "nTrack Application", "******************************************************" );
			System.loadLibrary( "c++_shared" );
			System.loadLibrary( "minizip" );
			System.loadLibrary( "ntrackjc" );
			// These extra libraries are loaded only on API 23 and below.
			if ( Build.VERSION.SDK_INT <= 23 ) {
				System.loadLibrary( "ntrackflac" );
				System.loadLibrary( "ntrckresdll_en" );
			}
			if ( IsArmNeonSupported() == 0 ) {
				libraryLoadingError = true;
				Log.i( "nTrackStartup", "Quitting for missing SIMD instructions" );
				SendAnalytics( true, "", "Startup", "FailedNeon" );
				return;
			}
			System.loadLibrary( "ntrackusb" );
			System.loadLibrary( "nTrackFramework" );
			System.loadLibrary( "nTrackWinOnMac" );
			System.loadLibrary( "nTrackDSPDll" );
			System.loadLibrary( "nTrackNativeControls" );
			if ( !IsTuner() && !IsSongtree() && Build.VERSION.SDK_INT <= 23 ) {
				System.loadLibrary( "sfsynth" );
				System.loadLibrary( "ntrackmetronome" );
			}
			System.loadLibrary( "audiomodule" );
			System.loadLibrary( "nTrackEngine" );
			if ( !IsTuner() && !IsSongtree() && Build.VERSION.SDK_INT <= 23 ) {
				System.loadLibrary( "ntrackdrums" );
			}
			System.loadLibrary( "avutil" );
			System.loadLibrary( "avcodec" );
			System.loadLibrary( "avformat" );
			System.loadLibrary( "ntrack_native_app" );
			if ( !IsTuner() && !IsSongtree() && Build.VERSION.SDK_INT <= 23 ) {
				System.loadLibrary( "ntrackampsim" );
				System.loadLibrary( "ntrackconvolverb" );
			}
			// Cleared only after every load succeeds; the field starts true, so a crash mid-way
			// still reads as failure.
			libraryLoadingError = false;
		} catch ( UnsatisfiedLinkError e ) {
			Log.e( "nTrack Application", "Error loading native lib: " + e.toString() );
			SendAnalytics( true, "", "Startup", "FailedLoadLibrary" );
			libraryLoadingError = true;
		}

	}

	public void SendAnalytics( boolean isEvent, String resource, String category, String name ) {
		if ( isEvent )
			AnalyticsTracker.SendEvent( resource, category, name );
		else
			AnalyticsTracker.SendScreenView( category );

	}

	/**
	 * Keeps the Java flag and the native copy in step; callers go through this rather than
	 * assigning the field.
	 */
	void SetAudioPermissionGranted( boolean newVal ) {
		audioPermissionGranted = newVal;
		SetAudioPermissionGrantedNative( newVal );
	}

	/**
	 * Marker file written into the legacy folder after a copy; needsMigration treats its presence
	 * as "already done".
	 */
	static final String MigratedMarkerFilename = ".this_folder_has_been_migrated.m4a";

	static public String legacyStoragePath() {
		return Environment.getExternalStorageDirectory() + "/nTrack";
	}

	static public boolean legacyPathExists() {
		File folder = new File( legacyStoragePath() );
		return folder.exists() && folder.isDirectory();
	}

	/**
	 * Progress counter shown in the migration dialog; migrate resets it, and the posted UI
	 * runnables increment it.
	 */
	int filesMoved = 0;

	/**
	 * Migration is needed only on API 30+ when the legacy folder exists and has no marker. Any
	 * exception, such as a path error, reports no migration needed.
	 */
	static public boolean needsMigration() {
		try {
			return legacyPathExists() && Build.VERSION.SDK_INT >= 30 && !( new File( Paths.get( legacyStoragePath(), MigratedMarkerFilename ).toUri() ).exists() );
		} catch ( Exception E ) {
			return false;
		}
	}

	/**
	 * Copies the legacy tree into the app-specific external folder, then tries to write the marker
	 * file whether the copy succeeded or not. Marker write errors are ignored, and the return
	 * value reflects only the copy.
	 */
	boolean migrate( FilesMoveListener fileMoveListener ) {
		filesMoved = 0;
		String legacyPath = legacyStoragePath();
		File externalFolderNew = getExternalFilesDir( null );
		externalFolderNew.getAbsolutePath();
		boolean res = MoveFolder( new File( legacyPath ), externalFolderNew, fileMoveListener );
		try {
			List< String > lines = Arrays.asList( "this_folder_has_been_migrated" );
			Path file = Paths.get( legacyPath, ".this_folder_has_been_migrated.m4a" );
			Log.d( "MIGRATE", file.toString() );
			Files.write( file, lines, StandardCharsets.UTF_8 );
		} catch ( Exception e ) {
		}
		return res;
	}

	/**
	 * Recursively copies every entry of src into dst, creating subdirectories as needed. A name
	 * clash gets a numbered name instead of overwriting. Returns true only if every entry copied;
	 * if listFiles returns null, the length access throws, which is caught and reported as false.
	 */
	boolean MoveFolder( File src, File dst, FilesMoveListener fileMoveListener ) {
		boolean errors = false;
		try {
			File directory = src;

			// get all the files from a directory
			File[] fList = directory.listFiles();
			Log.d( "Files", "Size: " + fList.length );
			int i = 0;
			for ( i = 0; i < fList.length; i++ ) {
				Log.d( "Files", "FileName:" + fList[ i ].getName() );
				try {
					File new_file = composeNewFileCheckExist( dst, fList[ i ] );
					if ( new_file == null ) {
						errors = true;
						continue;
					}
					if ( fList[ i ].isDirectory() ) {
						new_file.mkdir();
						boolean res = MoveFolder( fList[ i ], new_file, fileMoveListener );
						if ( !res )
							errors = true;
					} else {
						if ( !copy( fList[ i ], new_file ) ) {
							errors = true;
						}
					}
					// Reported after directories too, and even when copy returned false, so the
					// count tracks entries processed rather than entries copied.
					fileMoveListener.onFileMoved( new_file.getName() );
				} catch ( Exception ex ) {
					errors = true;
				}
			}
		} catch ( Exception ex ) {
			errors = true;
		}
		return !errors;
	}

	/**
	 * Returns the plain name if it is free, else tries numbered names: for "take.wav" that is
	 * "take.1.wav", then "take.2.wav", up to 9999. A name with no dot, such as "README", becomes
	 * "README.1". Returns null when all are taken.
	 */
	File composeNewFileCheckExist( File pathRoot, File src_file ) {
		File new_file = new File( pathRoot.getAbsolutePath() + "/" + src_file.getName() );
		if ( !new_file.exists() )
			return new_file;
		for ( int i = 1; i < 10000; i++ ) {
			new_file = new File( pathRoot.getAbsolutePath() + "/" + getBaseFileName( src_file.getName() ) + "." + Integer.toString( i ) + getFileExtension( src_file.getName() ) );
			if ( !new_file.exists() )
				return new_file;
		}
		return null;
	}

	/**
	 * Drops the last extension only when there is a dot that is not the final character:
	 * "song.sng" gives "song", "a.b.c" gives "a.b", while "archive." and "README" are returned
	 * unchanged.
	 */
	static public String getBaseFileName( String file_name ) {
		if ( !TextUtils.isEmpty( file_name ) ) {
			if ( file_name.contains( "." ) && !file_name.endsWith( "." ) ) {
				file_name = file_name.substring( 0, file_name.lastIndexOf( "." ) );
			}
		}
		return file_name;
	}

	/**
	 * Mirror of getBaseFileName: "song.sng" gives ".sng", while names without a usable dot, empty
	 * or null give "".
	 */
	static public String getFileExtension( String file_name ) {
		if ( !TextUtils.isEmpty( file_name ) ) {
			if ( file_name.contains( "." ) && !file_name.endsWith( "." ) ) {
				file_name = "." + file_name.substring( file_name.lastIndexOf( "." ) + 1 );
			} else
				file_name = "";
		} else file_name = "";
		return file_name;
	}

	static public boolean GetAudioPermissionGranted() {
		return audioPermissionGranted;
	}

	/**
	 * The prompt stays on until the user picks the neutral button or a migration completes;
	 * dismissing with the negative button leaves it to show again.
	 */
	public void checkPromptMigration( final Activity activity ) {
		if ( !PrefManager.LoadBool( "PromptToMigrateStorage",true ) )
			return;
		promptMigration( activity );
	}

	/**
	 * Fills the {NEW_FOLDER_PATH} placeholder when the app-specific folder is available. The
	 * positive button first runs the new-song dialog, then requests storage permissions without
	 * throttling or snackbar, and migrates only if they are all granted.
	 */
	public void promptMigration( final Activity activity ) {
		String message = nString.get( 65424 );
		File externalFolder = getExternalFilesDir( null );
		if ( externalFolder != null )
			message = message.replace( "{NEW_FOLDER_PATH}", externalFolder.getAbsolutePath() );
		new AlertDialog.Builder( activity )
		.setMessage( message )
		.setCancelable( true )
		.setNegativeButton( nString.get( 304 ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int id ) {
			}
		} )
		.setNeutralButton( nString.get( 58093 ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int id ) {
				QuickAlert.Simple( "You can migrate the files later in the Settings box" );
				PrefManager.SaveBool( "PromptToMigrateStorage", false );
			}
		} )
		.setPositiveButton( nString.get( 318 ), new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id ) {
				SaveDialog.NewSong( activity, new SaveDialog.NewSongListener() {
					@Override
					public void onNewSongCompleted() {
						ArrayList< String > permissions = new ArrayList<>();
						permissions.add( Manifest.permission.WRITE_EXTERNAL_STORAGE );
						permissions.add( Manifest.permission.READ_EXTERNAL_STORAGE );
						requestPermissions( activity, new requestPermissionResultListener() {
							public boolean wantRetry() {
								return false;
							}

							public Activity getActivity() {
								return activity;
							}

							public void onPermissionResult( int success ) {
								if ( success == 0 )
									QuickAlert.Simple( "You can migrate the files later in the Settings box" );
								else
									( (DiapasonApp) activity.getApplication() ).migrateLegacyFiles( activity );
							}
						}, permissions.toArray( new String[ permissions.size() ] ), false, false );
					}
					@Override
					public void onNewSongCancelled() {
					}
				});
			}
		} )
		.show();
	}

	/**
	 * Returns -1 when never saved; ExternalStorageSetup treats 1 as legacy folder and anything
	 * else as app-specific, and saves 0 in that case.
	 */
	public int GetLegacyStoragePreference() {
		return PrefManager.LoadInt( "prefstoragelegacy", -1 );
	}

	void SetLegacyStoragePreference( int val ) {
		PrefManager.SaveInt( "prefstoragelegacy", val );
	}

	/**
	 * Only studio and test builds use external storage; every other case, including a null folder,
	 * a failed mkdir, read-only or missing media, falls back to the cache path. Re-saving the
	 * preference turns an unset -1 into 0.
	 */
	public String ExternalStorageSetup() {
		String path;
		if ( IsStudio() || IsTest() ) {
			if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) ) {
				// We can read and write the media
				File fileDir = null;
				if ( GetLegacyStoragePreference() == 1 ) {
					fileDir = new File( legacyStoragePath() );
					SetLegacyStoragePreference( 1 );
				} else {
					SetLegacyStoragePreference( 0 );
					fileDir = getExternalFilesDir( null );
				}
				if ( fileDir == null ) {
					return GetCachePath();
				}
				path = fileDir.getAbsolutePath();
				// mkdir creates only the last path component, so a missing parent also ends in
				// CREATION_FAILED.
				if ( !fileDir.exists() && !fileDir.mkdir() ) {
					storageState = StorageState.CREATION_FAILED;
					return GetCachePath();
				}
				storageState = StorageState.AVAILABLE;
			} else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals( Environment.getExternalStorageState() ) ) {
				// We can only read the media
				storageState = StorageState.READ_ONLY;
				return GetCachePath();
			} else {
				storageState = StorageState.NOT_FOUND;
				// Something else is wrong. It may be one of many other states, but all we need
				//  to know is we can neither read nor write.
				return GetCachePath();
			}
		} else {
			return GetCachePath();
		}
		return path;
	}

	@Override
	public void onCreate() {
		long timeEnter = SystemClock.uptimeMillis();
		// Time already spent before this method, measured from the start time AppStartTime holds
		// at this point.
		long timeWholeStart = timeEnter - AppStartTime.Get();
		super.onCreate();
		AppCompatDelegate.setCompatVectorFromResourcesEnabled( true );
		// Must come before LoadLibraries, whose IsTuner and IsSongtree checks read the package
		// name.
		thePackageName = getPackageName();
		AnalyticsTracker.Setup( this );

		try {
			FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled( true );
			// Passed to InitNativeApplication later so native code knows whether crash reporting
			// is active.
			crashlyticsLoaded = true;
		} catch ( UnsatisfiedLinkError e ) {
			nTrackLog.d( "AppCreate", "UnsatisfiedLinkError initializing crashlytics" );
		}

		LoadLibraries();
		// Without the native libraries nothing after this can run, so the app stays uninitialized
		// and libraryLoadingError tells callers why.
		if ( libraryLoadingError )
			return;
		Log.i( "nTrack Application", "Creating n-Track Application" );
		isPlaying = false;
		Dbg.SetAppContext( this );
		nTrackHttpRequest.SetContext( this );
		UsbHandler.SetHasUsbHostFeature( getPackageManager().hasSystemFeature( PackageManager.FEATURE_USB_HOST ) );
		PrefManager.SetCommonPreferences( this );

		WindowManager winMan = (WindowManager) getSystemService( WINDOW_SERVICE );
		Display display = winMan.getDefaultDisplay();
		// Falls back to 30 Hz when no default display is returned.
		float refreshRate = 30;
		if ( display != null ) {
			refreshRate = display.getRefreshRate();
		}
		SetUseGraphicsAcceleration( PrefManager.LoadBool( "UseGraphicsAcceleration",
				PrefManager.DefaultGraphicsAccelleration() ),
				refreshRate,
				false
		);
		AudioDevice.Init( this );
		SetLanguage();

		SongtreeApi.SetupAppProperties( this );

		InitNativeObject();

		RenderingUtils.SetAllMetrics( this );
		SetNativeAssetManager( getAssets() ); // Point current asset manager
		audioSettingsLoaded = AudioDevice.LoadAudioSettings( false );
		Configuration.Load();
		MidiHandler.Instance().SetupMidi( this );
		InitNativeApplication( IsStudioDemo(), crashlyticsLoaded, GetLanguageIso3() );
		LatencyCompensation.Load();

		AudioDevice.CheckApplyFastPathSettingsNow();
		// Runs after initialization so the logged total uses the corrected start time.
		FixupStartTime();
		long totalTime = SystemClock.uptimeMillis() - AppStartTime.Get();
		nTrackLog.i( "AppStart", "DiapasonApp::onCreate started at: " + Long.toString( timeWholeStart ) + " finished " + Long.toString( totalTime ) + " ms" );
		AnalyticsTracker.SendEvent( "AppStart", "DiapasonAppOnCreate", "Finish", totalTime );
	}

	/**
	 * When no saved audio settings were loaded and the fast path exists, it applies a quick setup
	 * at the device's optimal rate and buffer size before starting. Stopping skips the engine
	 * start.
	 */
	public void SetupAudio( boolean stopAudio ) {
		if ( !audioSettingsLoaded ) {
			if ( AudioDevice.IsFastPathAvailable() )
				AudioDevice.QuickOpenSLSetup( AudioDevice.GetOptimalSampleRate(), AudioDevice.GetOptimalFramesPerBuffer(), 2, 1 );
		}
		if ( stopAudio )
			AudioDevice.Stop();
		else {
			AudioDevice.Start();
			StartAudio2();
		}
		initialAudioStartupOver = true;
	}

	public boolean isInitialAudioStartupOver() {
		return initialAudioStartupOver;
	}

	/**
	 * Starts the device and engine, then shows the permission snackbar with the microphone text if
	 * the last audio open failed.
	 */
	public void StartAudio( Activity activity, View anchor ) {
		AudioDevice.Start();
		StartAudio2();
		if ( !AudioDevice.IsLastAudioOpenOk() ) {
			ShowPermissionSnackbar( activity, anchor, true );
		}
	}

	void StartAudio2() {
		Transport.StartAudioEngine();
	}

	/**
	 * Callback for one permission round: 1 means all granted, 0 means any denied. wantRetry
	 * decides whether the listener is kept for a later retry, and getActivity gives
	 * RequestPermissionsAgain an activity to ask from.
	 */
	public interface requestPermissionResultListener {
		void onPermissionResult( int success );

		boolean wantRetry();

		Activity getActivity();
	}

	/**
	 * The single pending permission listener; a new request replaces it, and the result handler
	 * clears it on success or when no retry is wanted.
	 */
	requestPermissionResultListener audioPermissionListener;
	private final int MY_PERMISSIONS_RECORD_AUDIO = 1;
	private final int MY_PERMISSIONS_CHANGE_AUDIO_SETTINGS = 1;
	private final int MY_PERMISSIONS_EXTERNAL_STORAGE = 2;
	/**
	 * Time of the last system permission dialog, used to throttle requests in setup-audio mode.
	 */
	private long lastAskedPermission = 0;

	static public boolean isAudioPermissionGranted( Context context ) {
		return (
				ContextCompat.checkSelfPermission( context, Manifest.permission.RECORD_AUDIO ) == PackageManager.PERMISSION_GRANTED );
	}


	/**
	 * Starts true and is cleared only when LoadLibraries finishes without error.
	 */
	public static boolean libraryLoadingError = true;

	static public boolean isStoragePermissionGranted( Context context ) {
		return (
				ContextCompat.checkSelfPermission( context, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED );
	}

	/**
	 * True on Android-on-ChromeOS devices whose device name matches the pattern, such as
	 * "kevin_cheets".
	 */
	public static boolean IsChromeOS()
	{
		return Build.DEVICE != null && Build.DEVICE.matches(ARC_DEVICE_PATTERN);
	}

	/**
	 * Builds the dialog on the UI thread of the QuickAlert context, so it can be called from any
	 * thread; OK reports alert id 0 to native code.
	 */
	public void QuickAlertMsg( String title, String msg ) {
		QuickAlert.GetQuickAlertContext().runOnUiThread( new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder( QuickAlert.GetQuickAlertContext() );
				builder.setTitle( title );
				builder.setMessage( msg );
				builder.setNeutralButton( "OK", new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ) {
						OnQuickAlertDismiss( 0 );
					}
				} );
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} );
	}

	public static boolean crashlyticsLoaded = false;

	/**
	 * Recomputes the storage path now that external storage may be writable, notifies native code,
	 * then alerts if storage is still not usable.
	 */
	void onStoragePermissionGranted() {
		storagePermissionGranted = true;
		ResetStoragePath();
		onStoragePermissionGrantedNative();
		CheckForStorageState();
	}

	void CloseSnackbar() {
		if ( snackbarEnableMic != null )
			snackbarEnableMic.dismiss();
	}

	/**
	 * Shows an indefinite snackbar whose action retries the stored permission request. If
	 * Snackbar.make rejects the anchor with IllegalArgumentException, a dialog with the same text
	 * is shown instead, and its button only reports the dismissal.
	 */
	void ShowPermissionSnackbar( final Activity activity, View anchor, boolean microphone ) {
		try {
			snackbarEnableMic = Snackbar.make( anchor, getPermissionMessage( activity, microphone ), Snackbar.LENGTH_INDEFINITE );
			snackbarEnableMic.setAction( nString.get( 65246 ), new View.OnClickListener() {
					@Override
					public void onClick( View view ) {
						RequestPermissionsAgain();
					}
				} );
			snackbarEnableMic.show();
			if ( snackbarEnableMic.getView() != null ) {
				snackbarEnableMic.getView().bringToFront();
			}
		} catch ( IllegalArgumentException e ) {
			AlertDialog.Builder builder = new AlertDialog.Builder( QuickAlert.GetQuickAlertContext() );
			builder.setTitle( "n-Track" );
			builder.setMessage( getPermissionMessage( activity, false ) );
			builder.setNeutralButton( nString.get( 65246 ), new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int id ) {
					OnQuickAlertDismiss( 0 );
				}
			} );
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Reuses the listener kept from a denied request, and does nothing if there is none or its
	 * activity is finishing or destroyed.
	 */
	public void RequestPermissionsAgain() {
		if ( audioPermissionListener == null )
			return;
		Activity activity = audioPermissionListener.getActivity();
		if ( activity == null )
			return;
		nTrackBaseActivity base = (nTrackBaseActivity) activity;
		if ( base == null )
			return;
		if ( base.isFinishing() || base.isDestroyed() )
			return;
		requestPermissions( base, audioPermissionListener, base.GetWantedPermissions( true ), false, true );
	}

	/**
	 * Refreshes both cached permission flags first. An empty list reports success at once without
	 * storing the listener. Otherwise it asks only for permissions not yet granted, and reports
	 * success directly if none are left.
	 */
	public void requestPermissions( Activity activity, requestPermissionResultListener audioPermissionListener, String[] permissions, boolean setupAudioMode, boolean show_snackbar ) {
		SetAudioPermissionGranted( isAudioPermissionGranted( activity ) );
		storagePermissionGranted = isStoragePermissionGranted( activity );

		if ( permissions == null || permissions.length == 0 ) {
			audioPermissionListener.onPermissionResult( 1 );
			return;
		}

		this.audioPermissionListener = audioPermissionListener;
		lastShowSnackbar = show_snackbar;
		ArrayList< String > permissionsToAsk = new ArrayList<>();
		for ( int i = 0; i < permissions.length; i++ ) {
			if ( ContextCompat.checkSelfPermission( activity, permissions[ i ] ) != PackageManager.PERMISSION_GRANTED ) {
				if ( ActivityCompat.shouldShowRequestPermissionRationale( ( activity ), permissions[ i ] ) )
					permissionsToAsk.add( permissions[ i ] );
				else
					permissionsToAsk.add( permissions[ i ] );
			}
		}
		if ( permissionsToAsk.size() > 0 ) {
			// In setup-audio mode a new system dialog is shown at most once every 20 s; a skipped
			// request calls no listener.
			if ( !setupAudioMode || System.currentTimeMillis() - lastAskedPermission > 20 * 1000 ) {
				lastAskedPermission = System.currentTimeMillis();
				ActivityCompat.requestPermissions( activity,
						permissionsToAsk.toArray( new
								String[ permissionsToAsk.size() ]
								), MY_PERMISSIONS_RECORD_AUDIO );
			}
		} else {
			( audioPermissionListener ).onPermissionResult( 1 );
		}
	}

	/**
	 * Remembers whether the current request may show the retry snackbar after a denial.
	 */
	boolean lastShowSnackbar = true;

	/**
	 * Success stays 1 only if every entry was granted; an empty result array also leaves it at 1.
	 * Each granted entry updates the audio or storage state as it is seen.
	 */
	public void onRequestPermissionsResult( final Activity activity, View anchor, int requestCode, String[] permissions, int[] grantResults ) {
		int success = 1;
		switch ( requestCode ) {
			case MY_PERMISSIONS_RECORD_AUDIO: {
				for ( int idx = 0; idx < grantResults.length; idx++ ) {
					if ( grantResults[ idx ] != PackageManager.PERMISSION_GRANTED ) {
						success = 0;
					} else {
						if ( permissions[ idx ].equals( Manifest.permission.RECORD_AUDIO ) )
							SetAudioPermissionGranted( true );
						if ( permissions[ idx ].equals( Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
							onStoragePermissionGranted();
					}
				}
				if ( success != 0 ) {
					if ( audioPermissionListener != null )
						audioPermissionListener.onPermissionResult( success );
					audioPermissionListener = null;
					CloseSnackbar();
				} else {
					// The listener hears about the denial first. It is kept only if it wants a
					// retry, in which case the snackbar is shown, with microphone text while audio
					// is still not granted.
					if ( audioPermissionListener != null ) {
						audioPermissionListener.onPermissionResult( success );
						if ( audioPermissionListener.wantRetry() ) {
							if ( lastShowSnackbar )
								ShowPermissionSnackbar( activity, anchor, !audioPermissionGranted );
						} else
							audioPermissionListener = null;
					}
				}
			}

		}
	}


	/**
	 * Asks the media scanner to index a saved file so other apps can see it; the completion
	 * callback only logs the resulting URI.
	 */
	public void ScanSavedFile( String file ) {
		MediaScannerConnection.scanFile( getApplicationContext(),
				new String[] { file },
				null,
				new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted( String path, Uri uri ) {
				Log.i( "ExternalStorage", "Scanned " + path + ":-> uri=" + uri );
			}
		} );
	}
}
