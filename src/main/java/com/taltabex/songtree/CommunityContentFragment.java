/*
 * Hosts one content slot (R.id.content_view) and swaps page views into it: song lists, song focus,
 * profiles, notifications, messages, filters, search, invite, picker and result lists. Every Show
 * method goes through ShowView. ShowView records a BackStackData entry and calls ReplaceView,
 * which caches the displaced view by its page tag so RecoverView can reuse it later. OnBackPressed
 * pops that stack and ReloadView rebuilds the earlier page from the stored parameters. The
 * fragment also owns the AudioPlayer shared with child views, and a player panel that shows on
 * playback and hides after a delay. It overlays wizard and cover-list fragments in
 * content_view_group. onSaveInstanceState writes the top page, song-list parameters and server
 * names, and onViewCreated reads them back to reopen the page.
 */
package com.taltabex.songtree;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.taltabex.common.Intents;
import com.taltabex.common.QuickAlert;
import com.taltabex.common.nTrackLog;
import com.taltabex.diapason.DiapasonApp;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Child views report clicks through the listener interfaces implemented here, and each callback
 * turns into a navigation call on this fragment.
 */
public class CommunityContentFragment extends Fragment
	implements
		SongListItem.SongListItemListener,
		SongDetailView.Listener,
		NotificationInfoView.Listener,
		MessagesFeedInfoView.Listener,
		MessageInfoView.Listener,
		MessagesConversationView.Listener,
		SongFilterView.Listener,
		InviteView.Listener,
		AudioPlayerView.Listener,
		AudioPlayer.Listener,
		CommentsView.Listener,
		UserProfileView.Listener
{
	/**
	 * Called through CallPageListener after each Show method has put its page into the content
	 * slot.
	 */
	public interface Listener
	{
		public void OnContentFragmentPageShown(CommunityContentFragment fragment, Page page);
	}

	private static final String TAG = "Content fragment";
	static final String StateViewMode = "StateViewMode";
	/**
	 * Both flags are written in onSaveInstanceState. In onViewCreated, either flag being true
	 * reopens the wizard instead of the saved page.
	 */
	static final String StateShowingWizardFragment = "StateShowingWizardFragment";
	static final String StateShowingCover = "StateShowingCover";

	/**
	 * Created in onCreate on the main looper. It stays null before that, so HidePlayerViewDelayed
	 * and CancelPlayerViewHiding do nothing until then.
	 */
	private Handler hidePlayerPanelHandler;
	private Listener listener = null;
	SongtreeCoverListFragment songtreeCoverList;
	/**
	 * True while the wizard overlay hides content_view. ShowView checks it and closes the wizard
	 * before showing any page.
	 */
	boolean showingFragment = false;
	private AudioPlayer player = null;
	MessagesListView messagesListView;
	/**
	 * The last element describes the page currently in the slot. AddToBackStack never leaves two
	 * consecutive entries with the same tag.
	 */
	private ArrayList<BackStackData> backStack = new ArrayList<BackStackData>();
	/**
	 * Holds one detached view per page tag, filled by ReplaceView and emptied in onDestroyView. A
	 * later view with the same tag overwrites the earlier one.
	 */
	private Map<Object, View> storedViews = new HashMap<Object, View>();
	/**
	 * Set through SetCommunityListener. It is used for login dialogs and recording requests, so it
	 * must be set before those paths run, including the fresh-start path of onViewCreated.
	 */
	SongtreeCommunityFragment communityListener;

	/**
	 * A LookingForInstrument filter bar opens instrument selection inside the song list already on
	 * screen. Every other filter opens the filter page, and the Loops type picks the Loops page
	 * over Genres.
	 */
	SongListView.Listener songListListener = new SongListView.Listener()
	{
		@Override
		public void OnSongListFilterBarClicked(SongListView sender, SongFilter filter, SongType type)
		{
			if(filter == SongFilter.LookingForInstrument)
			{
				GetSongListView().ShowWantInstSelection();
			}
			else
			{
				ShowSongFilter(filter, type == SongType.Loops);
			}
		}
	};

	public CommunityContentFragment()
	{
		// A retained instance keeps the back stack and other fields across activity recreation.
		// onDestroyView still drops the cached views and the player.
		setRetainInstance(true);
	}

	/**
	 * Seeds the back stack before any view exists. With no saved state, onViewCreated then shows
	 * that entry through CheckReloadBackStackHead.
	 */
	public static CommunityContentFragment Create(Page contentType, int id)
	{
		Log.d("REQUESTDEBUG", "CommunityContentFragment.Create - " + contentType.toString());
		CommunityContentFragment fragment = new CommunityContentFragment();
		fragment.initializeContent(contentType, id);
		return fragment;
	}

	public void SetCommunityListener(SongtreeCommunityFragment listener)
	{
		communityListener = listener;
	}

	/**
	 * None and any page not listed add nothing, which leaves the stack empty so onViewCreated uses
	 * its default page. CoverArtistFilter becomes a SongList entry ranked by Rank and filtered by
	 * artist; for example, id 42 gives filterValue "42".
	 */
	public void initializeContent(Page contentType, int id)
	{
		switch(contentType)
		{
			case None:
				return;
			case SongFocus:
				AddToBackStack(new BackStackData(contentType, id));
				break;
			case Notifications:
				AddToBackStack(new BackStackData(contentType));
				break;
			case MyProfile:
				AddToBackStack(new BackStackData(contentType, id));
				break;
			case CoverArtistFilter:
				BackStackData newStack = new BackStackData(Page.SongList, id);
				newStack.filter = SongFilter.CoverArtist;
				newStack.sort = SongSort.Rank;
				newStack.type = SongType.All;
				newStack.filterValue = Integer.toString(id);
				AddToBackStack(newStack);
				break;

		}
	}

	/**
	 * Each constructor sets tag and resets the fields it does not take. sort, filter and type stay
	 * null unless passed in, so ReloadView hands null to ShowSongList for entries not built with
	 * them.
	 */
	private static class BackStackData
	{
		// holds the data which may be needed to rebuild the view after back navigation

		public Page tag;
		public int id;

		public SongFilter filter;
		public SongSort sort;
		public String filterValue;
		public SongType type;
		public boolean isLoop;

		public SongInfo songInfo;
		public boolean showSongSettings;

		public List<SearchResult> searchResults;
		public String title;

		BackStackData(Page tag)
		{
			id = 0;
			songInfo = null;
			filterValue = "";
			showSongSettings = false;
			searchResults = null;

			this.tag = tag;
		}

		BackStackData(Page tag, int id)
		{
			songInfo = null;
			filterValue = "";
			showSongSettings = false;
			searchResults = null;

			this.tag = tag;
			this.id = id;
		}

		BackStackData(Page tag, int id, boolean showSongSettings)
		{
			songInfo = null;
			filterValue = "";
			searchResults = null;

			this.tag = tag;
			this.id = id;
			this.showSongSettings = showSongSettings;
		}

		BackStackData(Page tag, SongFilter filter, boolean loops)
		{
			id = 0;
			songInfo = null;
			filterValue = "";
			showSongSettings = false;
			searchResults = null;

			this.tag = tag;
			this.filter = filter;
			this.isLoop = loops;
		}

		BackStackData(Page tag, SongInfo songInfo)
		{
			id = 0;
			filterValue = "";
			showSongSettings = false;
			searchResults = null;

			this.tag = tag;
			this.songInfo = songInfo;
		}

		BackStackData(Page tag, SongSort sort, SongFilter filter, String filterValue, SongType type)
		{
			id = 0;
			songInfo = null;
			showSongSettings = false;
			searchResults = null;

			this.tag = tag;
			this.sort = sort;
			this.filter = filter;
			this.filterValue = filterValue;
			this.type = type;
		}

		BackStackData(Page tag, List<SearchResult> results, String title)
		{
			id = 0;
			songInfo = null;
			filterValue = "";
			showSongSettings = false;

			this.tag = tag;
			this.searchResults = results;
			this.title = title;
		}
	}

	/**
	 * A new entry whose tag matches the top replaces the top instead of being pushed. For example,
	 * SongList(Rock) followed by SongList(Jazz) leaves one SongList entry holding Jazz, and back
	 * goes to whatever page preceded the lists. A null entry is ignored.
	 */
	private void AddToBackStack(BackStackData viewData)
	{
		if(viewData == null)
		{
			return;
		}
		//don't add existing view to backstack
		if(!backStack.isEmpty() && backStack.get(backStack.size() - 1).tag == viewData.tag)
		{
			backStack.set(backStack.size() - 1, viewData);
			return;
		}
		backStack.add(viewData);
	}

	/**
	 * Removes the current page and returns the new top without removing it, since ReloadView will
	 * put an entry for it back. With one entry or none it returns null and the root entry stays in
	 * place.
	 */
	private BackStackData PickPreviousViewData()
	{
		if(backStack.size() <= 1)
		{
			return null;
		}
		backStack.remove(backStack.size() - 1);
		return backStack.get(backStack.size() - 1);
	}

	private void ClearBackStack()
	{
		backStack.clear();
	}

	private void CallPageListener(Page page)
	{
		if(listener != null)
		{
			listener.OnContentFragmentPageShown(this, page);
		}
	}

	public void SetListener(Listener listener)
	{
		this.listener = listener;
	}

	public void Refresh()
	{
	}

	/**
	 * The new view takes the old view's index and layout params, and it receives the slot id so
	 * later lookups by R.id.content_view find it. The view tag is the page, which FindView(Object)
	 * searches by. It returns false when the fragment view, the new view or the slot is missing.
	 */
	private boolean ReplaceView(int replacedViewId, View replacingView, Object tag)
	{
		if(getView() == null || replacingView == null)
		{
			Log.e(TAG, "ReplaceView error: fragment view not ready yet or new view null!");
			return false;
		}
		View replaced = getView().findViewById(replacedViewId);
		if(replaced == null)
		{
			Log.e(TAG, "no view to replace!");
			return false;
		}
		// The same view object is already in the slot under the same tag, so nothing is detached
		// or re-added.
		if(replacingView == replaced && tag == replaced.getTag())
		{
			//already the case
			return true;
		}
		ViewGroup.LayoutParams params = replaced.getLayoutParams();
		ViewGroup parent = (ViewGroup)replaced.getParent();
		int replacedIndex = parent.indexOfChild(replaced);
		parent.removeView(replaced);
		// The old view is cached under its own page tag before the new one is tagged, so
		// RecoverView for that page returns it later.
		StoreView(replaced.getTag(), replaced);
		replacingView.setId(replacedViewId);
		replacingView.setTag(tag);
		parent.addView(replacingView, replacedIndex, params);
		return true;
	}

	/**
	 * Looks up by view id, for example the content slot itself.
	 */
	private View FindView(int tag)
	{
		if(getView() == null)
		{
			Log.e("", "FindView(id) error - fragment view null!");
			return null;
		}
		return getView().findViewById(tag);
	}

	/**
	 * Looks up by tag. Callers pass a Page, which matches only the page currently attached in the
	 * slot, because cached views are detached.
	 */
	private View FindView(Object tag)
	{
		if(getView() == null)
		{
			Log.e("", "FindView(tag) error - fragment view null!");
			return null;
		}
		return getView().findViewWithTag(tag);
	}

	private void ClearRecycledViews()
	{
		storedViews.clear();
	}

	private void StoreView(Object tag, View view)
	{
		storedViews.put(tag, view);
	}

	/**
	 * Returns the detached view last shown for this page, or null if that page has not left the
	 * slot since the cache was last cleared.
	 */
	private View RecoverView(Object tag)
	{
		return storedViews.get(tag);
	}

	/**
	 * The old player is released only when a different, non-null player replaces it. The panel is
	 * then rebuilt, and a song focus page on screen gets the player only if its detail view has
	 * none yet.
	 */
	@Override
	public void SetPlayer(AudioPlayer newPlayer)
	{
		if(GetPlayer() != null && GetPlayer() != newPlayer)
		{
			if(newPlayer != null)
			{
				ReleaseAudioPlayer();
			}
		}
		player = newPlayer;
		if(player != null)
		{
			player.AddListener(this);
		}
		SetupPlayerViewPanel();

		SongFocusView songFocusView = (SongFocusView)FindView(Page.SongFocus);
		if(songFocusView != null)
		{
			SongDetailView detail = songFocusView.GetSongDetailView();
			if(detail != null && detail.GetPlayer() == null)
			{
				detail.SetPlayer(GetPlayer());
			}
		}
	}

	private void UpdatePlayerInChildrenViews()
	{
	}

	/**
	 * Hides the panel 2500 ms after playback pauses or stops, unless a Started event cancels the
	 * hide first.
	 */
	private void HidePlayerViewDelayed()
	{
		if(hidePlayerPanelHandler != null)
		{
			hidePlayerPanelHandler.postDelayed(hidePlayerPanel, 2500);
		}
	}

	private void CancelPlayerViewHiding()
	{
		if(hidePlayerPanelHandler != null)
		{
			// A null token removes every pending callback on this handler, which includes the
			// queued hidePlayerPanel runnable.
			hidePlayerPanelHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public AudioPlayer GetPlayer()
	{
		return player;
	}

	/**
	 * Unregisters from the player, drops any pending hide and detaches the panel, so no events
	 * reach this fragment after its view goes away.
	 */
	private void ReleaseAudioPlayer()
	{
		if(GetPlayer() == null)
		{
			return;
		}

		GetPlayer().RemoveListener(this);
		CancelPlayerViewHiding();
		if(getView() != null)
		{
			AudioPlayerView view = (AudioPlayerView)getView().findViewById(R.id.audio_player_panel);
			view.SetPlayer(null);
		}
		player = null;
	}

	/**
	 * Needs the fragment view. Without a player the panel is hidden and cleared; with one, the
	 * panel is visible only while the player reports that it is playing.
	 */
	private void SetupPlayerViewPanel()
	{
		if(getView() == null)
		{
			return;
		}
		AudioPlayerView view = (AudioPlayerView)getView().findViewById(R.id.audio_player_panel);
		if(player == null)
		{
			view.setVisibility(View.GONE);
			view.SetPlayer(null);
			return;
		}
		else
		{
			view.SetPlayer(player);
			view.SetListener(this);
			if(GetPlayer().IsPlaying() == true)
			{
				view.setVisibility(View.VISIBLE);
			}
			else
			{
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Started shows the panel at once and cancels a pending hide, so a pause followed by play
	 * within 2.5 s keeps the panel on screen. Pausing and Stopping schedule the hide, and other
	 * events are ignored.
	 */
	@Override
	public void OnAudioPlayerEvent(
		AudioPlayer src,
		AudioPlayer.Event evt,
		SongInfo song
	)
	{
		if(getView() == null)
		{
			return;
		}
		switch(evt)
		{
			case Started:
				CancelPlayerViewHiding();
				View playerPanel = getView().findViewById(R.id.audio_player_panel);
				playerPanel.setVisibility(View.VISIBLE);
				break;
			case Pausing:
			case Stopping:
				HidePlayerViewDelayed();
				break;
		}
	}

	private Runnable hidePlayerPanel = new Runnable()
	{
		@Override
		public void run()
		{
			if(getView() != null)
			{
				View playerPanel = getView().findViewById(R.id.audio_player_panel);
				playerPanel.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Applies VISIBLE when the animation starts, so the view is on screen while it animates in.
	 * Applies GONE only when the animation ends, so the exit animation can be seen. Any other
	 * visibility value is never applied.
	 */
	public static class VisibilitySetter implements Animation.AnimationListener
	{
		private View view;
		private int visibility;

		public VisibilitySetter(View view, int visibility)
		{
			this.view = view;
			this.visibility = visibility;
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			if(visibility == View.VISIBLE)
			{
				view.setVisibility(visibility);
			}
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			if(visibility == View.GONE)
			{
				view.setVisibility(visibility);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}
	}

	private void AnimateView(int viewID, int animationID, boolean show)
	{
		Activity activity = getActivity();
		View view = FindView(viewID);
		if(activity == null || view == null)
		{
			return;
		}
		// Parsed as (visible == VISIBLE) == show. For example, a visible view with show = true
		// returns early because it is already in the target state.
		if((view.getVisibility() == View.VISIBLE == show))
		{
			return;
		}
		Animation animation = view.getAnimation();
		// An animation already running is left to finish rather than restarted.
		if(animation != null && animation.hasStarted() && !animation.hasEnded())
		{
			return;
		}
		animation = AnimationUtils.loadAnimation(activity, animationID);

		int visibilityAfter = show ? View.VISIBLE : View.GONE;

		animation.setAnimationListener(new CommunityContentFragment.VisibilitySetter(view, visibilityAfter));
		view.startAnimation(animation);
	}

	/**
	 * Takes the attached page first, then the cached one, and otherwise creates a new view. A
	 * NullPointerException anywhere in the sequence is logged and swallowed.
	 */
	void ShowInfo()
	{
		try
		{
			if(getActivity() == null || getActivity().isFinishing())
			{
				return;
			}
			SongtreeInfoView contentView = (SongtreeInfoView)FindView(Page.Info);
			if(contentView == null)
			{
				contentView = (SongtreeInfoView)RecoverView(Page.Info);
			}
			if(contentView == null)
			{
				contentView = new SongtreeInfoView(getActivity());
			}
			ShowView(contentView, new BackStackData(Page.Info));
			CallPageListener(Page.Info);
		}
		catch(NullPointerException e)
		{
			nTrackLog.d("CommunityContentFragment", "NullPointerException in ShowInfo");
		}
	}

	void ShowMessages()
	{
		// Always builds a fresh list. The field keeps it so onCreateContextMenu can delegate to
		// it.
		messagesListView = new MessagesListView(getActivity());
		messagesListView.SetMessageListener(this);
		messagesListView.SetFragment(this);
		ShowView(messagesListView, new BackStackData(Page.Messages));
		CallPageListener(Page.Messages);
	}

	/**
	 * newView is set only when the notifications page is already attached, so Refresh runs only
	 * when that page is shown again while it is on screen. A cached or newly created view is not
	 * refreshed here.
	 */
	void ShowNotifications()
	{
		Log.d("REQUESTDEBUG", "ShowNotifications");
		boolean newView = false;
		NotificationsView contentView = (NotificationsView)FindView(Page.Notifications);
		if(contentView != null)
		{
			newView = true;
		}
		if(contentView == null)
		{
			contentView = (NotificationsView)RecoverView(Page.Notifications);
		}
		if(contentView == null)
		{
			contentView = new NotificationsView(getActivity());
		}
		ShowView(contentView, new BackStackData(Page.Notifications));
		contentView.SetNotificationListener(this);
		CallPageListener(Page.Notifications);
		if(newView)
		{
			contentView.Refresh();
		}
	}

	public void ShowFilterView(List<SearchResult> results, String title)
	{
		ShowFilterView(results, title, false);
	}

	/**
	 * Null or empty results show nothing. When the results page is not attached, a top-artist list
	 * skips the cache and builds a fresh view flagged isTopArtist; an attached results view is
	 * reused either way.
	 */
	public void ShowFilterView(List<SearchResult> results, String title, boolean isTopArtist)
	{
		if(results == null || results.isEmpty())
		{
			return;
		}
		ResultsView view = (ResultsView)FindView(Page.ResultsList);

		if(view == null && !isTopArtist)
		{
			view = (ResultsView)RecoverView(Page.ResultsList);
		}
		if(view == null)
		{
			view = new ResultsView(getActivity());
			view.isTopArtist = isTopArtist;
			view.init();
		}
		view.SetTitleText(title);
		view.GetList().ShowTheseResults(results);
		view.GetList().setOnItemClickListener(itemListener);

		ShowView(view, new BackStackData(Page.ResultsList, results, title));
		CallPageListener(Page.ResultsList);
	}

	/**
	 * Rows whose avatar and name are both missing, empty or the literal text "null" are ignored.
	 * Other rows open a user profile or a song focus according to their type.
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			SearchResult searchResult = (SearchResult)parent.getItemAtPosition(position);
			String avatar = searchResult.avatar;
			String name = searchResult.name;
			if((avatar == null || avatar.isEmpty() || searchResult.avatar.equals("null")) &&
				(name == null || name.isEmpty() || searchResult.name.equals("null")))
			{
				return;
			}
			switch(searchResult.type)
			{
				case User:
					ShowUserProfile(searchResult.id);
					break;
				case Song:
					ShowSongFocus(searchResult.id, false);
					break;
			}
		}
	};

	public void ShowSongFocus(int songId)
	{
		ShowSongFocus(songId, false);
	}

	/************************************
	 *--USER PROFILE VIEW
	 ***********************************/
	void ShowUserProfile(int userId)
	{
		ShowUserProfile(userId, Page.UserProfile);
	}

	void ShowMyProfile()
	{
		ShowUserProfile(0, Page.MyProfile);
	}

	/**
	 * The page tag selects the cached view, so MyProfile and UserProfile keep separate views. The
	 * embedded song list gets the same listeners and player as the main list. An id of 0 is
	 * reported to the page listener as MyProfile.
	 */
	void ShowUserProfile(int id, Page tag)
	{
		UserProfileView contentView = (UserProfileView)FindView(tag);
		if(contentView == null)
		{
			contentView = (UserProfileView)RecoverView(tag);
		}
		if(contentView == null)
		{
			contentView = new UserProfileView(getActivity());
		}
		contentView.SetUser(id);
		ShowView(contentView, new BackStackData(tag, id));
		contentView.SetListener(this);
		SongListView songList = contentView.GetSongListView();
		songList.SetListener(songListListener);
		songList.SetPlayer(GetPlayer());
		songList.SetItemsListener(this);
		CallPageListener(id == 0 ? Page.MyProfile : Page.UserProfile);
	}

	private SongListView GetSongListView()
	{
		return (SongListView)FindView(Page.SongList);
	}

	/**
	 * Forces a reload so the list reflects the vocals filter even if a list is already loaded.
	 */
	void LoadSongsPageLookingForVocals()
	{
		ShowSongList(SongSort.Rank, SongFilter.LookingForInstrument, "Vocals", SongType.All, true);
	}

	/**
	 * Removes the cover list fragment first so the artist's list is not covered. wantVocals
	 * switches the type to WantVocals.
	 */
	public void LoadCoverArtistPage(int artistId, boolean wantVocals)
	{
		CloseCoversList();
		ShowSongList(SongSort.Rank, SongFilter.CoverArtist, Integer.toString(artistId), wantVocals ? SongType.WantVocals : SongType.All, true);
	}

	/**
	 * Always creates a new view. Its back stack entry keeps no user, which is why ReloadView can
	 * only pass 0 and null, and why OnBackPressed skips Chat entries.
	 */
	void ShowConversation(int userId, String username)
	{
		MessagesConversationView contentView = new MessagesConversationView(getActivity(), userId, username);
		contentView.SetMessageListener(this);
		ShowView(contentView, new BackStackData(Page.Chat));
		CallPageListener(Page.Chat);
	}

	public boolean LoadInfoPage()
	{
		ShowInfo();
		return true;
	}

	/**
	 * Without a user token it opens the login dialog and returns false instead of showing
	 * messages.
	 */
	public boolean LoadMessagesPage()
	{
		if(SongtreeApi.HaveUserToken() == false)
		{
			GetListener().ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode.Login);
			return false;
		}
		ShowMessages();
		return true;
	}

	/**
	 * Closed songs only show the overdub status toast. Otherwise any playback is stopped before
	 * the song id and both overdub file names go to the community listener.
	 */
	private void OnRecClicked(SongInfo songInfo)
	{
		if(songInfo == null)
		{
			return;
		}
		if(songInfo.isClosedSong)
		{
			QuickAlert.ShortToast(songInfo.OverdubStatMsg());
			return;
		}
		if(GetPlayer() != null && GetPlayer().IsPlaying())
		{
			GetPlayer().Stop();
		}

		String songId = Integer.toString(songInfo.id);
		String overdubUrl = songInfo.filename;
		String soloOverdubUrl = songInfo.filename2;
		GetListener().OnRecClicked(songId, overdubUrl, soloOverdubUrl);
	}

	private void ResetSongSection()
	{

	}

	/**
	 * With saved state, it rebuilds the list parameters, server names and page from the Bundle,
	 * reopens that page or the wizard, and returns early. Without saved state, it reloads the back
	 * stack head, or falls back to the wizard (Songtree) or the songs page, then sets up the
	 * player panel.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Log.d("", "PLAYSERV - on view created");

		Page pageTag = Page.None;
		int lastFocusId = 0;
		// This local shadows the field. The field changes only through ShowSongtreeWizard or
		// CloseWizardFragment.
		boolean showingFragment = false;
		boolean showCoverlist = false;
		if(savedInstanceState != null)
		{
			Log.d("Serialization", "Restoring instance state");

			SongtreeApi.SongListParams songListParams = new SongtreeApi.SongListParams();
			// Enums come back from their ordinals. A missing int reads as 0, which selects the
			// first constant.
			songListParams.type = SongType.values()[savedInstanceState.getInt("filtertype")];
			// -1 marks a missing sort, and songListParams then keeps its default sort.
			int songSortOrdinal = savedInstanceState.getInt("songsort", -1);
			if(songSortOrdinal != -1)
			{
				songListParams.sort = SongSort.values()[songSortOrdinal];
			}
			songListParams.filter = SongFilter.values()[savedInstanceState.getInt("songfilter")];
			songListParams.filterValue = savedInstanceState.getString("songfilterstring");
			songListParams.pagingStart = savedInstanceState.getInt("pagingstart");
			songListParams.pageSize = savedInstanceState.getInt("pageSize");
			songListParams.avatarSize = savedInstanceState.getInt("avatarSize");

			lastFocusId = savedInstanceState.getInt("lastFocusId");
			showingFragment = savedInstanceState.getBoolean(StateShowingWizardFragment);
			showCoverlist = savedInstanceState.getBoolean(StateShowingCover);

			pageTag = Page.values()[savedInstanceState.getInt("pagetag")];
			// A saved None is promoted to SongList so a restore never shows an empty slot.
			if(pageTag == Page.None)
			{
				pageTag = Page.SongList;
			}

			String serverNameApi = savedInstanceState.getString("servernameapi");
			String serverNameWeb = savedInstanceState.getString("servernameweb");
			String serverNameUpload = savedInstanceState.getString("servernameupload");

			// Only non-empty saved names override the current server URLs. An upload name also
			// marks the server as downloaded.
			if(serverNameApi.length() > 0)
			{
				SongtreeUrl.SetApiString(serverNameApi);
			}
			if(serverNameWeb.length() > 0)
			{
				SongtreeUrl.SetWebString(serverNameWeb);
			}
			if(serverNameUpload.length() > 0)
			{
				SongtreeUrl.SetUploadString(serverNameUpload);
				SongtreeUrl.SetServerDownloaded(true);
			}

			SongListView songListView = (SongListView)FindView(Page.SongList);

			Log.d("Serialization", "showingFragmentTemp: " + (showingFragment ? "true" : "false") + " showCoverlistTemp: " + (showCoverlist ? "true" : "false"));
			// Either the wizard flag or the cover-list flag leads to the wizard; otherwise the
			// saved page is reopened. A SongFocus page uses lastFocusId.
			if(!showingFragment && !showCoverlist)
			{
				Log.d("REQUESTDEBUG", "Restoring view");
				if(pageTag == Page.Notifications)
				{
					LoadNotificationsPage();
				}
				else if(pageTag == Page.MyProfile)
				{
					ShowMyProfile();
				}
				else if(pageTag == Page.SongFocus)
				{
					ShowSongFocus(lastFocusId);
				}
				else
				{
					ShowSongList(songListParams.sort, songListParams.filter, songListParams.filterValue, songListParams.type);
				}
			}
			else
			{
				ShowSongtreeWizard();
			}
		}
		else
		{
			Log.d("Serialization", "Instance state is null");
		}

		if(savedInstanceState != null)
		{
			// The restore path never reaches SetupPlayerViewPanel below.
			Log.d("Serialization", "Restoring from saved instance, skipping setup");
			return;
		}

		// On a fresh start, a back stack seeded by Create takes priority over the default page.
		if(CheckReloadBackStackHead() == false)
		{
			if(DiapasonApp.IsSongtree())
			{
				ShowSongtreeWizard();
				if(!SongtreeApi.HaveUserToken())
				{
					// A Songtree start without a token stacks the login dialog over the wizard.
					communityListener.ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode.Login, true);
				}
			}
			else
			{
				LoadSongsPage();
			}
		}

		SetupPlayerViewPanel();
	}

	public boolean LoadNotificationsPage()
	{
		if(!SongtreeApi.HaveUserToken())
		{
			GetListener().ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode.Login);
			return false;
		}
		ShowNotifications();
		return true;
	}

	public boolean LoadGenresPage()
	{
		ShowSongFilter(SongFilter.Genre, false);
		return true;
	}

	public boolean LoadLoopsPage()
	{
		ShowSongFilter(SongFilter.Instrument, true);
		return true;
	}

	/**
	 * Returns false only when login is required, after opening the dialog.
	 */
	public boolean LoadMySongsPage()
	{
		if(!SongtreeApi.HaveUserToken())
		{
			GetListener().ShowLoginDialog(SongtreeLoginDialog.LoginDialogMode.Login);
			return false;
		}
		ShowMyProfile();
		return true;
	}

	public void ShowSearchView()
	{
		SearchView contentView = (SearchView)FindView(Page.Search);
		if(contentView == null)
		{
			contentView = (SearchView)RecoverView(Page.Search);
		}
		if(contentView == null)
		{
			contentView = new SearchView(getActivity());
		}
		contentView.SetListener(searchListener);
		ShowView(contentView, new BackStackData(Page.Search));
		CallPageListener(Page.Search);
	}

	public boolean LoadSongsPage()
	{
		return LoadSongsPage(false);
	}

	/**
	 * Needs the fragment view, because ShowView replaces a child of it. This is the unfiltered,
	 * rank-sorted list of all types.
	 */
	public boolean LoadSongsPage(boolean forceReload)
	{
		if(getView() == null)
		{
			Log.e(TAG, "LoadSongsPage error: content view not ready yet!");
			return false;
		}
		ShowSongList(SongSort.Rank, SongFilter.None, "", SongType.All, forceReload);
		return true;
	}

	/**
	 * Maps the stored tag to the matching Show method with the saved parameters. Because
	 * AddToBackStack replaces a top entry that has the same tag, reloading does not grow the
	 * stack. For example, [SongList, SongFocus] after back becomes [SongList]. Unhandled tags
	 * return false.
	 */
	private boolean ReloadView(BackStackData data)
	{
		if(data == null)
		{
			return false;
		}
		if(data.tag == Page.SongList)
		{
			ShowSongList(data.sort, data.filter, data.filterValue, data.type);
			return true;
		}
		else if(data.tag == Page.SongFocus)
		{
			ShowSongFocus(data.id, data.showSongSettings);
			return true;
		}
		else if(data.tag == Page.UserProfile || data.tag == Page.MyProfile)
		{
			ShowUserProfile(data.id, data.tag);
			return true;
		}
		else if(data.tag == Page.Genres || data.tag == Page.Loops)
		{
			ShowSongFilter(data.filter, data.isLoop);
			return true;
		}
		else if(data.tag == Page.Notifications)
		{
			ShowNotifications();
			return true;
		}
		else if(data.tag == Page.Messages)
		{
			ShowMessages();
			return true;
		}
		else if(data.tag == Page.Chat)
		{
			ShowConversation(0, null);
			return true;
		}
		else if(data.tag == Page.Info)
		{
			ShowInfo();
			return true;
		}
		else if(data.tag == Page.Search)
		{
			ShowSearchView();
			return true;
		}
		else if(data.tag == Page.Invite)
		{
			ShowInviteView(data.songInfo);
			return true;
		}
		else if(data.tag == Page.SongPicker)
		{
			ShowSongPicker(false);
			return true;
		}
		else if(data.tag == Page.ResultsList)
		{
			ShowFilterView(data.searchResults, data.title);
			return true;
		}
		return false;
	}

	private boolean CheckReloadBackStackHead()
	{
		if(backStack.isEmpty())
		{
			return false;
		}
		BackStackData data = backStack.get(backStack.size() - 1);
		return ReloadView(data);
	}

	/**
	 * At the root it returns false so the caller handles back. The first time this happens it also
	 * hides the content view and sets showingFragment. It needs the fragment view to exist.
	 */
	public boolean OnBackPressed()
	{
		BackStackData data = PickPreviousViewData();
		if(data == null)
		{
			if(!showingFragment)
			{
				showingFragment = true;
				View view = getView().findViewById(R.id.content_view);
				if(view == null)
				{
					return false;
				}
				view.setVisibility(View.GONE);
			}
			return false;
		}
		// Chat and Messages entries are skipped. If every remaining entry is skipped, data ends as
		// null and ReloadView returns false.
		while(data != null && (data.tag == Page.Chat || data.tag == Page.Messages))
		{
			//remove case where this is a chat view, without friend ids, etc
			//remove duplication of Messages view caused by clicking on "Go to Inbox" from the chat view
			data = PickPreviousViewData();
		}
		return ReloadView(data);
	}

	private SearchView.Listener searchListener = new SearchView.Listener()
	{
		@Override
		public void OnSearchResultSelected(SearchView sender, SearchResult selected)
		{
			switch(selected.type)
			{
				case User:
					ShowUserProfile(selected.id);
					break;
				case Song:
					ShowSongFocus(selected.id, false);
					break;
			}
		}
	};

	/**
	 * Written to the Bundle so a restore can reopen the last focused song.
	 */
	int lastFocusId = 0;

	/**
	 * The view is put in the slot before its detail and comments views are wired. SetSongId runs
	 * last, after the listeners and player are in place.
	 */
	private void ShowSongFocus(int songId, boolean showSongSettings)
	{
		lastFocusId = songId;
		SongFocusView contentView = (SongFocusView)FindView(Page.SongFocus);
		if(contentView == null)
		{
			contentView = (SongFocusView)RecoverView(Page.SongFocus);
		}
		if(contentView == null)
		{
			contentView = new SongFocusView(getActivity());
		}
		ShowView(contentView, new BackStackData(Page.SongFocus, songId, showSongSettings));
		contentView.GetSongDetailView().SetListener(this);
		contentView.GetSongDetailView().SetPlayer(GetPlayer());
		contentView.GetSongDetailView().ShowSongSettings(showSongSettings);
		contentView.GetCommentsView().SetListener(this);
		contentView.SetSongId(songId);
		CallPageListener(Page.SongFocus);
	}

	/**
	 * In Songtree it asks for READ_CONTACTS first and shows the invite page whatever the grant
	 * result is. In other builds it shows the page directly.
	 */
	private void ShowInviteView(SongInfo songInfo)
	{
		if(DiapasonApp.IsSongtree())
		{
			((DiapasonApp)getActivity().getApplication()).requestPermissions(getActivity(), new DiapasonApp.requestPermissionResultListener()
			{
				@Override
				public void onPermissionResult(int granted)
				{
					DoShowInviteView(songInfo);
				}

				@Override
				public Activity getActivity()
				{
					return CommunityContentFragment.this.getActivity();
				}

				@Override
				public boolean wantRetry()
				{
					return false;
				}
			}, new String[]{Manifest.permission.READ_CONTACTS}, false, false);
		}
		else
		{
			DoShowInviteView(songInfo);
		}

	}

	void DoShowInviteView(SongInfo songInfo)
	{
		InviteView contentView = (InviteView)FindView(Page.Invite);
		if(contentView == null)
		{
			contentView = (InviteView)RecoverView(Page.Invite);
		}
		if(contentView == null)
		{
			contentView = new InviteView(getActivity());
		}
		contentView.SetListener(this);
		contentView.SetSongInfo(songInfo);
		ShowView(contentView, new BackStackData(Page.Invite, songInfo));
		CallPageListener(Page.Invite);
	}

	/**
	 * Closes the wizard overlay if it is open, records the entry, then swaps the view in with
	 * data.tag as its tag so FindView(Page) can locate it.
	 */
	private void ShowView(View contentView, BackStackData data)
	{
		if(showingFragment)
		{
			CloseWizardFragment();
		}
		AddToBackStack(data);
		Log.d("REQUESTDEBUG", "Replacing view: " + data.tag);
		ReplaceView(R.id.content_view, contentView, data.tag);
	}

	SongListView ShowSongList(SongSort sort, SongFilter filter, String filterValue, SongType type)
	{
		return ShowSongList(sort, filter, filterValue, type, false);
	}

	SongListView ShowSongList(SongSort sort, SongFilter filter, String filterValue, SongType type, boolean forceReload)
	{
		SongListView contentView = (SongListView)FindView(Page.SongList);
		if(contentView == null)
		{
			contentView = (SongListView)RecoverView(Page.SongList);
		}
		if(contentView == null)
		{
			contentView = new SongListView(getActivity(), filter);
		}
		ShowView(contentView, new BackStackData(Page.SongList, sort, filter, filterValue, type));
		contentView.SetListener(songListListener);
		contentView.SetPlayer(GetPlayer());
		contentView.SetItemsListener(this);

		// The list reloads only when it is empty, its filter type changed, its filter value
		// differs under an active filter, or a reload is forced. Otherwise the items already
		// loaded stay.
		if(contentView.IsEmpty() || contentView.GetFilterType() != filter || (contentView.GetFilterType() != SongFilter.None && contentView.GetFilterValue() != filterValue) || forceReload)
		{
			contentView.ShowList(sort, filter, filterValue, type);
		}

		CallPageListener(Page.SongList);
		return contentView;
	}

	public void ShowSongPicker(boolean showFilter)
	{
		// A passed-in filter request opens the picker's filter after the usual attached, cached or
		// new lookup.
		SongPicker picker = (SongPicker)FindView(Page.SongPicker);
		if(picker == null)
		{
			picker = (SongPicker)RecoverView(Page.SongPicker);
		}
		if(picker == null)
		{
			picker = new SongPicker(getActivity());
		}
		picker.SetSongDetailListener(this);
		picker.SetPlayer(GetPlayer());
		if(showFilter)
		{
			picker.ShowFilter();
		}
		ShowView(picker, new BackStackData(Page.SongPicker));
		CallPageListener(Page.SongPicker);
	}

	/**
	 * Does nothing when no cover list fragment exists. The removal is added to the fragment back
	 * stack, and commitAllowingStateLoss lets it commit even after state has been saved.
	 */
	void CloseCoversList()
	{
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		String tag = "songtree_covers_fragment";
		Fragment songtreeWizardFragment = fragmentManager.findFragmentByTag(tag);
		if(songtreeWizardFragment == null)
		{
			return;
		}
		fragmentTransaction.remove(songtreeWizardFragment);
		fragmentTransaction.addToBackStack("coverlistremove");
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Removes any wizard and adds a new cover list in one back-stack transaction. The want-vocals
	 * flag travels in the fragment arguments, and showingFragment is left unchanged.
	 */
	void ShowCoversList(boolean wantVocals)
	{
		Log.d("serialization", "ShowCoversList");
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		String tag = "songtree_wizard_fragment";
		Fragment songtreeWizardFragment = fragmentManager.findFragmentByTag(tag);
		if(songtreeWizardFragment != null)
		{
			fragmentTransaction.remove(songtreeWizardFragment);
		}

		tag = "songtree_covers_fragment";
		songtreeCoverList = new SongtreeCoverListFragment();
		Bundle args = new Bundle();
		args.putBoolean("want-vocals", wantVocals);
		songtreeCoverList.setArguments(args);
		fragmentTransaction.add(R.id.content_view_group, songtreeCoverList, tag);
		fragmentTransaction.addToBackStack("coverlist");
		fragmentTransaction.commitAllowingStateLoss();
	}

	/************************************
	 *--FILTERING VIEW
	 ***********************************/
	private void ShowSongFilter(SongFilter filter, boolean loops)
	{
		// Loops and genres use different page tags, so each keeps its own cached view and back
		// stack identity.
		Page filterViewTag = loops ? Page.Loops : Page.Genres;
		SongFilterView contentView = (SongFilterView)FindView(filterViewTag);
		if(contentView == null)
		{
			contentView = (SongFilterView)RecoverView(filterViewTag);
		}
		if(contentView == null)
		{
			contentView = new SongFilterView(getActivity());
		}
		ShowView(contentView, new BackStackData(filterViewTag, filter, loops));
		contentView.SetListener(this);
		contentView.SetFilterType(filter, loops);
		CallPageListener(loops ? Page.Loops : Page.Genres);
	}

	@Override
	public void OnSongFilterSelected(String selectedValue, SongFilter filter, boolean isLoop)
	{
		// A picked filter value opens a date-sorted list, of Loops or Normal type according to the
		// page it came from.
		ShowSongList(SongSort.Date, filter, selectedValue, isLoop ? SongType.Loops : SongType.Normal);
	}

	@Override
	public void OnSongDetailEvent(SongDetailView sender, SongDetailView.Action action)
	{
		switch(action)
		{
			case Tree:
				ShowSongFocus(sender.GetSongInfo().id, sender.IsShowingSettings());
				break;
			case Artist:
				ShowUserProfile(sender.GetSongInfo().memberId);
				break;
			case Overdub:
				OnRecClicked(sender.GetSongInfo());
				break;
			case SoloOverdub:
				OnRecClicked(sender.GetSoloSongInfo());
				break;
			case Invite:
				ShowInviteView(sender.GetSongInfo());
				break;
			case Deleted:
			case SongError:
				{
					// A deleted or failing song only triggers back navigation when song focus is
					// the page in the slot, so an unrelated page stays put.
					View contentView = FindView(R.id.content_view);
					if(contentView.getTag() == Page.SongFocus)
					{
						OnBackPressed();
					}
					break;
				}
			case Likers:
				{
					// The title is built from the song's name, for example "People that like "
					// plus the name.
					String title = "People that like ";
					title += sender.GetSongInfo().name;
					ShowFilterView(sender.GetLikersList(), title);
					break;
				}
			case SongUpdated:
				Log.i("", "Song updated!");
				break;
		}
	}

	@Override
	public void OnNotificationInfoClicked(NotificationInfoView sender)
	{
		NotificationInfo info = sender.GetNotificationInfo();

		// Any notification with a URL opens in the browser, except private messages. When logged
		// in, the user token is appended as a query parameter.
		if(info.url != null && !info.url.isEmpty() &&
			info.action != NotificationInfo.Action.PrivateMessage)
		{
			String url = info.url;
			if(SongtreeApi.HaveUserToken())
			{
				url += "?songtree_app_token=" + SongtreeApi.GetUserToken();
			}
			Intents.OpenInBrowser(getActivity(), url);
			return;
		}
		int songToOpen;

		// The remaining actions open my profile, a conversation or a follower's profile directly.
		// Song-related actions fall through to song focus; PendingRemix uses the attached song's
		// id rather than newSongId.
		switch(info.action)
		{
			case Tag:
				ShowMyProfile();
				return;
			case Comment:
			case Invite:
			case Overdub:
			case Rating:
			case Repost:
				songToOpen = info.newSongId;
				break;
			case PrivateMessage:
				ShowConversation(info.messageSenderId, info.messageSenderScreenName);
				return;
			case NewFollower:
				ShowUserProfile(info.followerId);
				return;
			case MentionComment:
			case MentionSongNotes:
				songToOpen = info.newSongId;
				break;
			case PendingRemix:
				songToOpen = info.song.id;
				break;
			default:
				Log.e("", "Unknown notification type");
				return;
		}

		ShowSongFocus(songToOpen);
	}

	@Override
	public void OnMessagesInfoClicked(MessagesFeedInfoView sender)
	{
		ShowConversation(sender.getSenderId(), sender.getFriendName());
	}

	@Override
	public void OnMessageClicked(MessageInfoView sender)
	{
	}

	@Override
	public void OnMessagesBackToInfoClicked()
	{
		ShowMessages();
	}

	@Override
	public void OnGoToInboxClicked()
	{
		ShowMessages();
	}

	@Override
	public void OnGoToMessagesClicked(String username, int senderId)
	{
		ShowConversation(senderId, username);
	}

	@Override
	public void OnInviteEvent(InviteView view, InviteView.Event evt)
	{
		switch(evt)
		{
			case InvitationCompleted:
				// Back navigation is proxied only when this invite view is the page in the slot.
				if(view == FindView(R.id.content_view))
				{
					//Proxy back key press
					OnBackPressed();
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		hidePlayerPanelHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d("", "PLAYSERV - on create view");
		return inflater.inflate(R.layout.songtree_content, container, false);
	}

	/**
	 * The cached views belong to the destroyed hierarchy, so they are dropped along with the
	 * player link.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		ClearRecycledViews();
		ReleaseAudioPlayer();
	}

	/**
	 * Stays null until SetupProgress runs, and ShowProgress and HideProgress do nothing before
	 * that.
	 */
	private ProgressDialog progress = null;

	private void SetupProgress()
	{
		progress = new ProgressDialog(getActivity(), R.style.TransparentProgress);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		progress.setIndeterminate(true);
		progress.setCanceledOnTouchOutside(false);

		progress.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
			}
		});
	}

	private void ShowProgress()
	{
		if(progress != null)
		{
			progress.show();
		}
	}

	private void HideProgress()
	{
		if(progress != null && progress.isShowing())
		{
			progress.dismiss();
		}
	}

	/**
	 * Does nothing in the studio build. Otherwise it hides the content slot, adds the wizard
	 * fragment only if none exists under its tag, and flags showingFragment. It needs the fragment
	 * view.
	 */
	void ShowSongtreeWizard()
	{
		if(DiapasonApp.IsStudioStatic())
		{
			return;
		}
		Log.d("serialization", "ShowSongtreeWizard");
		int replaceViewId = R.id.content_view;
		getView().findViewById(replaceViewId).setVisibility(View.GONE);

		FragmentManager fragmentManager = getFragmentManager();

		String tag = "songtree_wizard_fragment";
		SongtreeStudioWizard songtreeWizardFragment = (SongtreeStudioWizard)fragmentManager.findFragmentByTag(tag);
		if(songtreeWizardFragment != null)
		{
			Log.d("serialization", "songtreeStudioWizard!=null");
			Log.d("serialization", "songtreeStudioWizard already added");
		}
		else
		{
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			songtreeWizardFragment = new SongtreeStudioWizard();
			fragmentTransaction.add(R.id.content_view_group, songtreeWizardFragment, tag);
			fragmentTransaction.commitAllowingStateLoss();
		}

		showingFragment = true;
	}

	void CloseWizardFragment()
	{
		Log.d("serialization", "CloseWizardFragment");
		int replaceViewId = R.id.content_view;
		// The slot is made visible again even when the flag is already false.
		getView().findViewById(replaceViewId).setVisibility(View.VISIBLE);

		if(!showingFragment)
		{
			return;
		}
		showingFragment = false;

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		String tag = "songtree_wizard_fragment";
		Fragment songtreeWizardFragment = fragmentManager.findFragmentByTag(tag);

		if(songtreeWizardFragment == null)
		{
			return;
		}

		// Removal is skipped for a wizard that is hidden, detached or already being removed.
		if(songtreeWizardFragment.isVisible() && !songtreeWizardFragment.isDetached() && !songtreeWizardFragment.isRemoving())
		{
			fragmentTransaction.remove(songtreeWizardFragment);
			fragmentTransaction.addToBackStack("closedwizard");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void OnCommentAvatarClicked(CommentInfo info)
	{
		ShowUserProfile(info.senderId);
	}

	@Override
	public void OnFollowersListClicked(UserProfileView sender)
	{
		String title = sender.GetUserInfo().screenname + "'s followers";
		ShowFilterView(sender.GetFollowers().GetResults(), title);
	}

	@Override
	public void OnFollowingListClicked(UserProfileView sender)
	{
		String title = sender.GetUserInfo().screenname + " is following";
		ShowFilterView(sender.GetFollowing().GetResults(), title);
	}

	@Override
	public void OnTopUserListReceived(UserProfileView sender, List<SearchResult> results)
	{
		String title = "Top Artists";
		ShowFilterView(results, title, true);
	}

	SongtreeCommunityFragment GetListener()
	{
		return communityListener;
	}

	/**
	 * Opens the photo picker dialog with the song id and its current image id.
	 */
	protected void SetSongAvatar(int songid, int existingImageId)
	{
		FragmentManager fragmentManager = getFragmentManager();

		PickUserPhoto dlg = new PickUserPhoto();
		dlg.songid = songid;
		dlg.existingImageId = existingImageId;

		dlg.show(fragmentManager, "pick_song");
	}

	@Override
	public void OnSongItemAction(SongListItem item, SongListItem.Action action)
	{
		if(SongListItem.Action.DETAILS == action)
		{
			ShowSongFocus(item.GetSongInfo().id, item.IsShowingSettings());
		}
		else if(SongListItem.Action.ARTIST == action)
		{
			ShowUserProfile(item.GetSongInfo().memberId);
		}
		else if(SongListItem.Action.OVERDUB == action)
		{
			OnRecClicked(item.GetSongInfo());
		}
		// Handled in its own check, so setting an avatar runs independently of the chain above.
		if(SongListItem.Action.SET_SONG_AVATAR == action)
		{
			SetSongAvatar(item.GetSongInfo().id, item.GetSongInfo().imageid);
		}
	}

	@Override
	public boolean IsSongItemPlaying(SongListItem item)
	{
		// False whenever there is no player.
		return GetPlayer() != null && GetPlayer().IsPlaying(item.GetSongInfo());
	}

	/**
	 * Clearing the stack first makes the songs page the new root.
	 */
	public void Logout()
	{
		ClearBackStack();
		LoadSongsPage();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		messagesListView.onCreateContextMenu(menu, v, menuInfo);
	}

	String GetRawApi(String url)
	{
		url = url.replace("http://", "");
		url = url.replace("https://", "");
		return url;
	}

	@Override
	public void OnAudioPlayerViewEvent(AudioPlayerView sender, AudioPlayerView.Event event)
	{
		// Panel buttons do nothing unless a song is currently playing.
		if(GetPlayer() == null || GetPlayer().GetPlayingSong() == null)
		{
			return;
		}
		switch(event)
		{
			case Overdub:
				OnRecClicked(GetPlayer().GetPlayingSong());
				break;
			case Avatar:
				ShowUserProfile(GetPlayer().GetPlayingSong().memberId);
				break;
			case Panel:
				ShowSongFocus(GetPlayer().GetPlayingSong().id);
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		FragmentManager fragmentManager = getFragmentManager();
		String tag = "songtree_wizard_fragment";
		Fragment wizard = fragmentManager.findFragmentByTag(tag);
		//The wizard can be created and added but not visible
		boolean stateShowingWizardFragment = showingFragment && wizard != null && wizard.isAdded() && wizard.isVisible();
		outState.putBoolean(StateShowingWizardFragment, stateShowingWizardFragment);

		tag = "songtree_covers_fragment";
		Fragment coverlist = fragmentManager.findFragmentByTag(tag);
		boolean stateShowingCover = showingFragment && coverlist != null && coverlist.isAdded() && coverlist.isVisible();
		outState.putBoolean(StateShowingCover, stateShowingCover);

		// pagetag is written only when the stack has an entry. The song-list keys below are
		// written only when a song list is attached.
		if(backStack.isEmpty() == false)
		{
			BackStackData backTag = backStack.get(backStack.size() - 1);
			outState.putInt("pagetag", backTag.tag.ordinal());
		}

		SongListView songListView = (SongListView)FindView(Page.SongList);
		if(songListView != null)
		{
			SongtreeApi.SongListParams params = songListView.GetSongListState();
			outState.putInt("filtertype", params.type.ordinal());
			outState.putInt("songsort", params.sort.ordinal());
			outState.putInt("songfilter", params.filter.ordinal());
			outState.putString("songfilterstring", params.filterValue);
			outState.putInt("pagingstart", params.pagingStart);
			outState.putInt("pageSize", params.pageSize);
			outState.putInt("avatarSize", params.avatarSize);
		}

		outState.putInt("lastFocusId", lastFocusId);

		outState.putString("servernameapi", GetRawApi(SongtreeUrl.GetApi()));
		outState.putString("servernameweb", GetRawApi(SongtreeUrl.GetWeb()));
		outState.putString("servernameupload", GetRawApi(SongtreeUrl.GetUpload()));
	}

}
