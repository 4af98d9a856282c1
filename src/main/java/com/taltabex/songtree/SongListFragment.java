/*
 * Shows the community site's song pages in a WebView, framed by native section buttons, a sliding
 * song-type bar and a sliding genre/instrument filter panel. Button taps and filter-list taps
 * build a site URL and pass it to LoadUrl, which POSTs the user token to the site's own host and
 * uses a plain GET for any other host. WebView client callbacks hide the page and show a progress
 * label while it loads, then slide it back in when it finishes. Filter lists are filled by
 * SongtreeApi callbacks in apiListener, which ignore results while apiListenerBypass is set.
 * onViewCreated must run before the Load* methods, which return false while no WebView exists.
 */
package com.taltabex.songtree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taltabex.studio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;

@SuppressWarnings("deprecation")
public class SongListFragment extends Fragment implements View.OnClickListener, SongtreeJavascriptInterface
{
	/**
	 * Script URL that makes the page's window.onload call onLoad on the object that
	 * InjectPageLoadListener registers under webviewScriptAPI.
	 */
	private static final String loadjs = "javascript:( function() { window.onload = function() { webviewScriptAPI.onLoad();};})()";
    /**
     * Query pair appended to the song, shell and notification URLs built below, but not to the
     * help page URL.
     */
    private static final String WEBVIEW = "webview=1";
    private static final String NOTIFY_WEBVIEW = "notify_webview=1";
    private static final String SHELL_PHP = "/shell.php";
    private static final String SONGS_PHP = "/songs.php";
    private static final String INFOWEBVIEW = "/app/apphelp.html";
	
    private WebView songListView;
	/**
	 * Set by onReceivedError so that ShowContent keeps the failed page hidden; LoadUrl clears it
	 * for the next page.
	 */
	private boolean keepHidden = false;
	/**
	 * Set by Logout; the next onPageFinished consumes it and loads the featured songs page instead
	 * of showing the logout result.
	 */
	private boolean immediatelyLoadDefaultPage = false;

	private class MyWebChromeClient extends WebChromeClient 
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress) 
		{
			// For example, at 40 the label reads "Loading (40%)"; HideProgress puts back
			// "Loading...".
			SetProgressText("Loading (" + newProgress + "%)");
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage)
		{
			// ignore verbose messages from javascript on the web page
			return true;
		}
	}
	
	private class MyWebViewClient extends WebViewClient 
	{
	    @Override
	    public void onFormResubmission (WebView view, Message dontResend, Message resend)
	    {
	    	// Sends the form data again without prompting, such as when going back to a page that
	    	// was reached through PostUrl.
	    	resend.sendToTarget();
	    }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon)
	    {
	    	// Every navigation, including back navigation, hides the page until onPageFinished or
	    	// SongtreePageLoadingFinished shows it again.
	    	HideContent();
	    }
	    
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	    {
	    	view.stopLoading();
	    	HideContent();
	    	// Without this flag, the onPageFinished that follows the error would slide the error
	    	// page into view.
	    	keepHidden = true;
			GetListener().OnWebpageLoadingError();
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        // Routing links through LoadUrl lets links to the site's host carry the token POST
	        // too; returning true stops the WebView's own load.
	        LoadUrl(url);
	        return true;
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url)
	    {
			// Logout sets this flag, so the page that finishes after the logout URL triggers the
			// featured songs load instead of being shown.
			if (immediatelyLoadDefaultPage)
			{
				immediatelyLoadDefaultPage = false;
				LoadSongsPage();
			}
			else
				ShowContent();
	    }
	}
	
	/**
	 * JavaScript bridge object exposed as webviewScriptAPI; its onLoad callback has no effect.
	 */
	final class PageLoadListener
	{
		@JavascriptInterface
		public void onLoad()
		{
		}
	}

	private String url = "";
	/**
	 * True whenever the fragment has no view. onViewCreated clears it and onDestroyView sets it
	 * again, so API callbacks do not touch a missing filter list.
	 */
	boolean apiListenerBypass = true;
	
	private void HideContent()
	{
		if (songListView == null)
			return;
		
		// Hides the page immediately, with no animation; ShowContent later slides it back in from
		// the right.
		FindView(R.id.web_view).setVisibility(View.GONE);
		ShowProgress();
	}
	
	private void SetupProgress()
	{
		// Builds an indeterminate, title-less spinner dialog on a transparent background that a
		// touch outside cannot cancel.
		progress = new ProgressDialog(getActivity(), R.style.TransparentProgress);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		progress.setIndeterminate(true);
		progress.setCanceledOnTouchOutside(false);
		
		progress.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{
			public void onDismiss(DialogInterface dialog) 
			{
			}
		});
	}
	
	/**
	 * This is the R.id.progress label in the layout, not the ProgressDialog field.
	 */
	private void ShowProgress()
	{
		FindView(R.id.progress).setVisibility(View.VISIBLE);
	}
	
	private void HideProgress()
	{
		FindView(R.id.progress).setVisibility(View.GONE);
		SetProgressText("Loading...");
	}
	
	private void SetProgressText(String text)
	{
		// The cast requires the layout's R.id.progress view to be a TextView.
		TextView label = (TextView)FindView(R.id.progress);
		label.setText(text);
	}
	
    @SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
    {
    	// Lets apiListener callbacks update the filter list now that the view exists.
    	apiListenerBypass = false;
    	SetupProgress();
    	// onDestroyView removes showRunnable from this handler, so it relies on this assignment
    	// having run.
    	delayHandler = new Handler();
		
		FindButton(R.id.button_genres).setOnClickListener(this);
		FindButton(R.id.button_instruments).setOnClickListener(this);
		
		FindButton(R.id.button_latest).setOnClickListener(this);
		FindButton(R.id.button_featured).setOnClickListener(this);
		FindButton(R.id.button_toprated).setOnClickListener(this);
		
    	songListView = (WebView)view.findViewById(R.id.web_view);        
    	
		songListView.setWebChromeClient(new MyWebChromeClient());
    	songListView.setWebViewClient(new MyWebViewClient());
    	
    	// Exposes this fragment's @JavascriptInterface methods, such as OnFilterBarClicked, to
    	// page scripts as SongtreeAndroid.
    	songListView.addJavascriptInterface(this, "SongtreeAndroid");
        songListView.getSettings().setJavaScriptEnabled(true);
        songListView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        
        songListView.setBackgroundColor(Integer.valueOf(0xFF666666));
        songListView.setOnKeyListener(new GoBackListener());
        // Uses cached copies even when they are stale, and goes to the network only when nothing
        // is cached.
        songListView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // After recreation, restores the WebView's back/forward history and shows the song bar
        // instead of the filter panel.
        if (savedInstanceState != null)
        {
    		ShowFilterPanel(false);
        	ShowSongSelectBar(true);
        	songListView.restoreState(savedInstanceState);
        }
    }
	
	/**
	 * Returns null while the fragment has no view, so callers that use the result need a view that
	 * has already been created.
	 */
	private Button FindButton(int id)
	{
		if (getView() == null)
			return null;
		
		return (Button)getView().findViewById(id);
	}

	private ListView FindFilterList()
	{
		if (getView() == null)
			return null;
		
		return (ListView)getView().findViewById(R.id.filter_list);
	}

	private View FindView(int id)
	{
		if (getView() == null)
			return null;
		
		return getView().findViewById(id);
	}

	SongtreeCommunityFragment GetListener()
	{
		return null;
	}
		
    /**
     * Changes visibility at the end of the animation where the change should be seen. VISIBLE is
     * applied at the start, so a slide-in is visible. GONE is applied at the end, so a slide-out
     * plays before the view vanishes. Other values are ignored.
     */
    public static class VisibilitySetter implements Animation.AnimationListener
	{
		private int visibility;
		private View view;
		public VisibilitySetter(View view, int visibility)
		{
			this.view = view;
			this.visibility = visibility;
		}

		@Override
		public void onAnimationEnd(Animation arg0)
		{
			if (visibility == View.GONE)
				view.setVisibility(visibility);
		}

		@Override
		public void onAnimationRepeat(Animation arg0)
		{
		}

		@Override
		public void onAnimationStart(Animation arg0)
		{
			if (visibility == View.VISIBLE)
				view.setVisibility(visibility);
		}
	}
        
	/**
	 * Registers a fresh PageLoadListener under the name that the loadjs script calls.
	 */
	void InjectPageLoadListener(WebView songListView)
	{
		PageLoadListener listener = new PageLoadListener();
		songListView.addJavascriptInterface(listener, "webviewScriptAPI");
	}

	@Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        View root = inflater.inflate(R.layout.songtree_browser, container, false);
        return root;    	 
    } 

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        // Drops any pending showRunnable before the view and its WebView go away.
        delayHandler.removeCallbacks(showRunnable);
        HideProgress();
        // Detaching the client first keeps page callbacks from reaching this fragment while
        // loading stops and the WebView is released.
        songListView.setWebViewClient(null);
        songListView.stopLoading();
        songListView.clearCache(true);
        songListView = null;
        progress = null;
        apiListenerBypass = true;
        SongtreeApi.ClearFilterLists();
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // the view may already be destroyed while the fragment is on the back stack
        if (songListView != null)
            songListView.saveState(outState);
    }

    @Override
    public void onClick(View v)
    {
        // Song-type buttons load a sorted song list. Category buttons reopen the filter panel in
        // its current mode, either loops or genres, with the tapped category.
        int id = v.getId();
        switch (id)
        {
        case R.id.button_featured:
        case R.id.button_latest:
        case R.id.button_toprated:
            LoadSongsPage(id);
            break;

        case R.id.button_genres:
        case R.id.button_instruments:
            // For example, tapping Instruments while a loops page is open stays in loops mode and
            // loads the instrument list with its first item selected.
            if (isLoopPage)
                LoadLoopsPage(id);
            else
                LoadGenresPage(id);
            break;

        default:
            break;
        }
    }
    
	/**
	 * Returns early when there is no activity or view, when the view is already in the requested
	 * state, or while another animation is still running. This keeps repeated calls from
	 * restarting a slide.
	 */
	private void AnimateView(int id, int slideInTop, boolean visible)
	{
		Activity activity = getActivity();
		if (activity == null)
			return;
		
		View view = FindView(id);
		if (view == null)
			return;
		
		// INVISIBLE counts as not visible, so asking to hide an INVISIBLE view returns here
		// without animating.
		if ((view.getVisibility() == View.VISIBLE) == visible)
			return;

		Animation anim = view.getAnimation();
		if (anim != null && anim.hasStarted() && !anim.hasEnded())
			// animation in progress
			return;
		
		anim = AnimationUtils.loadAnimation(activity, slideInTop);
		anim.setAnimationListener(new VisibilitySetter(view, visible ? View.VISIBLE : View.GONE));

		view.startAnimation(anim);
	}

	private void ShowFilterPanel(boolean visible)
	{
		AnimateView(R.id.filter_panel, visible ? R.anim.slide_in_from_left : R.anim.slide_out_to_left, visible);
	}

	private void ShowSongSelectBar(boolean visible)
	{
		AnimateView(R.id.songs_select_bar, visible ? R.anim.slide_in_from_top : R.anim.slide_out_to_top, visible);
	}
	
	/**
	 * Reloads the WebView's current URL through LoadUrl, so the token POST is applied again for
	 * the site's host.
	 */
	public void Refresh()
	{
		if (songListView == null)
			return;
		
		url = songListView.getUrl();
		LoadUrl(url);
	}
	
	/**
	 * Posted to delayHandler to show the page later, and removed in onDestroyView.
	 */
	final Runnable showRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			ShowContent();
		}
	};

	Handler delayHandler = null;
	private ProgressDialog progress = null;
	
	/**
	 * Always hides the progress label, but slides the WebView in only when no load error has
	 * occurred since the last LoadUrl.
	 */
	private void ShowContent()
	{
		if (songListView == null)
			return;
		
		HideProgress();

		if (keepHidden)
			return;

        AnimateView(R.id.web_view, R.anim.slide_in_from_right, true);
	}

	private void PostUrl(String url, byte[] postParams)
	{
		if (songListView == null)
			return;

		songListView.postUrl(url, postParams);
	}

    private void LoadUrl(String url)
    {
    	if (songListView == null)
    			return;
        
        // Stops the current load and clears keepHidden, so a page that loads after an earlier
        // error can be shown again.
        songListView.stopLoading();
        keepHidden = false;
        
        // The token goes only to the community's own web host.
        if (SongtreeApi.HaveUserToken() && Uri.parse(SongtreeUrl.GetWeb()).getHost().equals(Uri.parse(url).getHost()))
        	PostUrl(url, EncodingUtils.getBytes("songtree_app_token=" + SongtreeApi.GetUserToken(), "BASE64"));
        else
        	songListView.loadUrl(url);
    }
    
	/**
	 * Performs a blocking GET, so it must run off Android's main thread. readLine drops line
	 * breaks, so lines are joined with no separator. On IOException the method returns whatever
	 * result holds, which is the empty string.
	 */
	public static String downloadPage(String pageUrl)
	{
		String result = "";
		
		try
		{
			HttpGet get = new HttpGet(pageUrl);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			
			// BufferedHttpEntity reads the whole response body into memory before it is read line
			// by line.
			InputStream stream = new BufferedHttpEntity(entity).getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			StringBuilder content = new StringBuilder();
				
			String line;

			while ((line = reader.readLine()) != null)
				content.append(line); 
			
			stream.close();
			result = content.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Handles Back only on key release. It first closes an open filter panel, then steps back
	 * through WebView history. Otherwise it returns false so the activity handles the key.
	 */
	class GoBackListener implements View.OnKeyListener
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
			{
				View filterPanel = getView().findViewById(R.id.filter_panel);
				if (filterPanel != null && filterPanel.getVisibility() == View.VISIBLE)
				{
					ShowFilterPanel(false);
					return true;
				}
				
	        	if (songListView != null && songListView.canGoBack())
	        	{
	        		songListView.goBack();
	        		return true;
	        	}
			}
			
			return false;
		}
	}
		
	private void ResetListCategory()
	{
		FindButton(R.id.button_instruments).setBackgroundResource(R.drawable.songtree_menu_btn_bg);
		FindButton(R.id.button_genres).setBackgroundResource(R.drawable.songtree_menu_btn_bg);
	}
	
	private void ResetSongSection()
	{
		FindButton(R.id.button_featured).setBackgroundResource(R.drawable.songtree_menu_btn_bg);
		FindButton(R.id.button_toprated).setBackgroundResource(R.drawable.songtree_menu_btn_bg);
		FindButton(R.id.button_latest).setBackgroundResource(R.drawable.songtree_menu_btn_bg);
	}
	
	/**
	 * Records which list the filter panel shows; the item listeners use it to choose between the
	 * gen and inst query parameters.
	 */
	enum FilterCategory {GENRES, INSTRUMENTS};
	
	FilterCategory filterCategory = FilterCategory.GENRES;

	/**
	 * Called by page scripts through the SongtreeAndroid bridge to slide the filter panel open.
	 */
	@Override
	@JavascriptInterface
	public void OnFilterBarClicked()
	{
    	ShowFilterPanel(true);
	}
	
	@Override
	@JavascriptInterface
	public void OnRecClicked(String filter, String inst, String genre)
	{
		GetListener().OnRecClicked(filter, inst, genre);
	}

	@Override
	@JavascriptInterface
	public void SongtreePageLoadingFinished()
	{
		// JavascriptInterface methods run on a WebView background thread, so ShowContent is posted
		// to the UI thread.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ShowContent();
			}
		});
	}

	@Override
	@JavascriptInterface
	public void SongtreePageLoadingStarted()
	{
	}
	
	/**
	 * Highlights the tapped category button and clears the old adapter, so stale items disappear
	 * until apiListener fills the list again.
	 */
	private void SelectListCategory(int id, boolean selectFirstItem)
	{
		ResetListCategory();
		Button view = FindButton(id);
		view.setBackgroundColor(0xFF14A29D);
		FindFilterList().setAdapter(null);
		
		switch (id)
		{
		case R.id.button_genres:
			filterCategory = FilterCategory.GENRES;
			SongtreeApi.GetGenreList(apiListener, true, selectFirstItem);
			break;
			
		case R.id.button_instruments:
			filterCategory = FilterCategory.INSTRUMENTS;
			SongtreeApi.GetInstrumentList(apiListener, true, selectFirstItem);
			break;
		}
	}
	
	/**
	 * Highlights the button even when there is no WebView, then returns false. For example, Top
	 * rated loads GetWeb()/songs.php?webview=1&sort=rating, and Featured loads the same URL with
	 * no sort.
	 */
	private boolean SelectSongType(int id)
	{
		ResetSongSection();
		Button i = FindButton(id);
		i.setBackgroundColor(0xFF14A29D);
		
		if (songListView == null)
			return false;
		
		switch (id)
		{
		case R.id.button_latest:
			url = SongtreeUrl.GetWeb() + SONGS_PHP + "?" + WEBVIEW + "&sort=upload_date";
			break;
			
		case R.id.button_featured:
			url = SongtreeUrl.GetWeb() + SONGS_PHP + "?" + WEBVIEW;
			break;
			
		case R.id.button_toprated:
			url = SongtreeUrl.GetWeb() + SONGS_PHP + "?" + WEBVIEW + "&sort=rating";
			break;
		}
		
		LoadUrl(url);
		return true;
	}
	
	/**
	 * Without a token, asks the listener for the login dialog and returns false. Clearing history
	 * keeps Back from returning to the previous section.
	 */
	public boolean LoadMySongsPage()
	{
		if (!SongtreeApi.HaveUserToken())
		{
			GetListener().ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode.Login);
			return false;
		}
		
		if (songListView == null)
			return false;
		
		songListView.clearHistory();
		ShowSongSelectBar(false);
		ShowFilterPanel(false);
		url = SongtreeUrl.GetWeb() + SONGS_PHP + "?action=mysongs&" + WEBVIEW;
		LoadUrl(url);
			
		return true;
	}
	
	public boolean LoadNotificationsPage()
	{
		if (!SongtreeApi.HaveUserToken())
		{
			GetListener().ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode.Login);
			return false;
		}
		
		if (songListView == null)
			return false;
		
		songListView.clearHistory();
		ShowSongSelectBar(false);
		ShowFilterPanel(false);
		LoadUrl(SongtreeUrl.GetWeb() + "?" + NOTIFY_WEBVIEW + "&" + WEBVIEW);
		// Also requests up to 100 unread notifications starting at offset 0;
		// OnNotificationsReceived flushes them.
		SongtreeApi.GetNotifications(SongtreeApi.NotificationState.Unread, 0, 100, SongtreeApi.GetUserToken(), apiListener);
			
		return true;
	}
	
	/**
	 * Loads the shell logout URL. The flag makes the page that finishes next trigger the featured
	 * songs load.
	 */
	public void Logout()
	{
		url = SongtreeUrl.GetWeb() + SHELL_PHP + "?action=userlogout&logout=1&" + WEBVIEW;
		immediatelyLoadDefaultPage = true;
		LoadUrl(url);
	}

	public boolean LoadInfoPage()
	{
		if (songListView == null)
			return false;
		
		songListView.clearHistory();
		ShowSongSelectBar(false);
		ShowFilterPanel(false);
		// The help page is the one URL built here without the webview query pair.
		url = SongtreeUrl.GetWeb() + INFOWEBVIEW;
		LoadUrl(url);		
		return true;
	}
	
	boolean isLoopPage = false;
	
	public boolean LoadSongsPage()
	{
		return LoadSongsPage(R.id.button_featured);
	}
	
	/**
	 * Unlike the other sections, this does not clear WebView history, so Back can still return to
	 * earlier song pages.
	 */
	public boolean LoadSongsPage(int id)
	{
		if (songListView == null)
			return false;
		
		ShowSongSelectBar(true);
		ShowFilterPanel(false);
		return SelectSongType(id);
	}
	
	public boolean LoadLoopsPage()
	{
		return LoadLoopsPage(R.id.button_genres);
	}
		
	/**
	 * Loops mode passes selectFirstItem as true, while LoadGenresPage passes false.
	 */
	public boolean LoadLoopsPage(int id)
	{
		if (songListView == null)
			return false;
		
		songListView.clearHistory();
		isLoopPage = true;
		ShowSongSelectBar(false);
		ShowFilterPanel(true);
		// Single-choice mode keeps the tapped item checked in the list.
		FindFilterList().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		FindFilterList().setOnItemClickListener(loopsItemSelectedListener);

    	SelectListCategory(id, true);
    	return true;
	}
	
	public boolean LoadGenresPage()
	{
		return LoadGenresPage(R.id.button_genres);
	}
	
	public boolean LoadGenresPage(int id)
	{
		if (songListView == null)
			return false;
		
		songListView.clearHistory();
		isLoopPage = false;
		ShowSongSelectBar(false);
		ShowFilterPanel(true);
		FindFilterList().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		FindFilterList().setOnItemClickListener(genresItemSelectedListener);

    	SelectListCategory(id, false);
    	return true;
	}
	
    // list of loops popup
    AdapterView.OnItemClickListener loopsItemSelectedListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(
                AdapterView<?> parent, View v, int position, long id)
        {
    		// Loads loop results for the tapped genre or instrument, then closes the panel.
    		FindFilterList().setSelection(position);
            
    		String resource = (String) FindFilterList().getItemAtPosition(position);

    		// For example, tapping "Rock" in GENRES mode yields &filter_webview_gen=Rock, and
    		// INSTRUMENTS mode uses filter_webview_inst instead.
    		String filter = (filterCategory == FilterCategory.GENRES) ?
			"&filter_webview_gen=" + resource : "&filter_webview_inst=" + resource;
		
    		// The trailing webview_loops=1 is the only difference from the URL that the genres
    		// listener builds.
    		url = SongtreeUrl.GetWeb() + SONGS_PHP + "?" + WEBVIEW + filter + "&webview_loops=1";
    		LoadUrl(url);
    		
    		ShowFilterPanel(false);
        }               
    };
    
    // list of genres and instruments popup
    AdapterView.OnItemClickListener genresItemSelectedListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(
                AdapterView<?> parent, View v, int position, long id)
        {
    		FindFilterList().setSelection(position);
    		String resource = (String) FindFilterList().getItemAtPosition(position);

    		String filter = (filterCategory == FilterCategory.GENRES) ?
			"&filter_webview_gen=" + resource : "&filter_webview_inst=" + resource;

    		url = SongtreeUrl.GetWeb() + SONGS_PHP + "?" + WEBVIEW + filter;
    		LoadUrl(url);
    		
    		ShowFilterPanel(false);
        }               
    };
	    
	/// API
		
	SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
	{
		// The list is rebuilt from the item names in the order they were received, so each list
		// position matches the item it came from.
		@Override
		public void OnGenresListReceived(ArrayList<SongtreeApi.InstrumentInfo> genres, boolean succeessful, boolean immediateResult)
		{
			if (apiListenerBypass)
				return;

			// A null list counts as a failure and raises an error box for the current request.
			if (genres == null)
			{
				GetListener().ShowRequestErrorBox("Cannot get genres info!", CloneCurrentRequest(), true);
				return;
			}
			
			ArrayList<String> list = new ArrayList<String>();
			for (SongtreeApi.InstrumentInfo instrument : genres)
				list.add(instrument.name);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);
			FindFilterList().setAdapter(adapter);
		}
	
		@Override
		public void OnInstrumentsListReceived(ArrayList<SongtreeApi.InstrumentInfo> instruments, boolean succeessful, boolean immediateResult)
		{
			// Unlike the genres callback, a null instrument list is ignored without showing an
			// error.
			if (instruments == null || apiListenerBypass)
				return;

			ArrayList<String> list = new ArrayList<String>();
			for (SongtreeApi.InstrumentInfo instrument : instruments)
				list.add(instrument.name);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, list);
			FindFilterList().setAdapter(adapter);
		}
		
		// Flushes notifications using the id of the first one received; a null or empty list does
		// nothing.
		void OnNotificationsReceived(ArrayList<NotificationInfo> notifications)
		{
			if (notifications == null)
				return;
			
			if (notifications.size() == 0)
				return;
			
			SongtreeApi.FlushNotifications(SongtreeApi.GetUserToken(), Integer.toString(notifications.get(0).id), this);
		}
		
	};		
}
