/*
 * Shows one user's profile inside a song list: a tab bar for Songs, Photos and Reposts, a
 * user-info panel used as the list header, and a photos list that replaces both when Photos is
 * picked. SetUser stores the id and calls Refresh, which requests the user info and the song list.
 * The info arrives through the shared apiListener, and RefreshUserInfoView then switches views for
 * the current section and fills in names, counters, tags, instruments, rank and buttons. A userId
 * of 0 means the logged-in user's own profile, which makes name, description and website editable
 * through dialogs that send profile updates and re-request the info on success. Attaching
 * registers an avatar-upload delegate that calls Refresh; detaching cancels requests, dismisses
 * the avatar popup and unregisters the delegate.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltabex.common.CounterImageButton;
import com.taltabex.common.FlowLayout;
import com.taltabex.common.Intents;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.utils.Font;
import com.taltabex.studio.R;

import java.util.List;
import java.util.Map;

/**
 * The view is its own click and long-click listener, so one onClick routes every wired child by
 * view id.
 */
public class UserProfileView extends SongListView implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Forwards tab selections to OnSectionTabSelected on the view passed to the constructor.
	 */
	protected class MyTabListener implements SimpleTabBar.Listener<ProfileSections> {
		UserProfileView parent;
		
		public MyTabListener(UserProfileView parent) { this.parent = parent; }
		@Override public void OnTabSelected(ProfileSections v) { parent.OnSectionTabSelected(v); }
	};
	
	/**
	 * Set through SetListener and null until then; OnSearchResponse and the follower/following
	 * clicks skip the call while it is null.
	 */
	UserProfileView.Listener listener = null;
	/**
	 * Starts at Songs, and ShowEmptyUserInfo resets it to Songs whenever the view is blanked.
	 */
	ProfileSections currentSection = ProfileSections.Songs;
	SimpleTabBar<ProfileSections> tabs;
	View userInfoPanel;
	PhotosListView photosList;
	
    public interface Listener {
    	void OnGoToMessagesClicked(String name, int userid);
    	void OnGoToInboxClicked();
    	void OnFollowersListClicked(UserProfileView source);
    	void OnFollowingListClicked(UserProfileView source);
    	void OnTopUserListReceived(UserProfileView source, List<SearchResult> result);
    }
    
	/**
	 * The last info rendered; onClick ignores every click while this is still null.
	 */
	private UserInfo uInfo =  null;
	/**
	 * Zero selects the own-profile paths: the token-only info request, ShowListMySongs, editable
	 * fields and the inbox/genres buttons.
	 */
	private int userId = 0;
	private BigAvatarPopup bigAvatar = null;
	/**
	 * Path from the last image callback, or null when that fetch failed; ShowBigAvatar shows
	 * whatever is stored here.
	 */
	private String bigAvatarPath = null;
	/**
	 * Kept in a field so onDetachedFromWindow removes the same instance that onAttachedToWindow
	 * added.
	 */
	AvatarDelegate myDelegate; 
	
	public UserProfileView(Context context) {
		super(context);
		Init();
	}

	public UserProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public UserProfileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}
	
	/**
	 * Children are ordered tabs (index 0), then photosList (index 1), then the list set up by the
	 * superclass, so the tab bar stays above both content views.
	 */
	private void Init() {
		this.setBackgroundColor(getResources().getColor(R.color.songtree_background));
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then placed in a vertical header, so the info panel
		// scrolls together with the song list.
		userInfoPanel = inflater.inflate(R.layout.songtree_user_info, null);
		
		SetupTabs();
		
		// map user info view to list header
		LinearLayout header = new LinearLayout(getContext());
		header.setOrientation(LinearLayout.VERTICAL);
		GetListView().addHeaderView(header);
		header.addView(userInfoPanel);
		
		// instantiate, setup and add photos list view
		photosList = new PhotosListView(getContext());
		photosList.setVisibility(View.GONE);
		photosList.DoInit();
		// Zero height with a very large weight lets the photos list take nearly all leftover
		// height relative to any other weighted siblings when it is visible.
		LinearLayout.LayoutParams playerWeights = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		playerWeights.weight = 100000;
		addView(photosList, 1, playerWeights);
		
		findViewById(R.id.original_songs_badge).setOnClickListener(this);
		findViewById(R.id.user_overdubs_badge).setOnClickListener(this);
		findViewById(R.id.play_count_badge).setOnClickListener(this);
		findViewById(R.id.overdubbed_songs_badge).setOnClickListener(this);
		findViewById(R.id.descendants_badge).setOnClickListener(this);
		findViewById(R.id.descendants_play_count_badge).setOnClickListener(this);
		findViewById(R.id.go_to_messages).setOnClickListener(this);
		findViewById(R.id.go_to_inbox).setOnClickListener(this);
		// The text is icon, two spaces, label; the Awesome span covers only index 0 and the
		// Songtree span runs from index 2 to the end, which assumes the icon string is one
		// character long.
		String text = getContext().getText(R.string.fa_envelope) + "  " + getContext().getText(R.string.inbox);
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		CustomTypefaceSpan awesomeFaceSpan = new CustomTypefaceSpan("", Font.Awesome(getContext()));
		ssb.setSpan(awesomeFaceSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		CustomTypefaceSpan songtFaceSpan = new CustomTypefaceSpan("", Font.Songtree(getContext()));
		ssb.setSpan(songtFaceSpan, 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((Button)findViewById(R.id.go_to_inbox)).setText(ssb);
		
		// Same icon-plus-label layout as the inbox button, applied to the genres button.
		text = getContext().getText(R.string.fa_gear) + "  " + getContext().getText(R.string.mygenres);
		ssb = new SpannableStringBuilder(text);
		awesomeFaceSpan = new CustomTypefaceSpan("", Font.Awesome(getContext()));
		ssb.setSpan(awesomeFaceSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		songtFaceSpan = new CustomTypefaceSpan("", Font.Songtree(getContext()));
		ssb.setSpan(songtFaceSpan, 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		((Button)findViewById(R.id.settings_genres)).setText(ssb);
		
		// The rank container gets both listeners: a tap asks for the top-artist list and a long
		// press shows the score toast.
		GetRankButton().setOnClickListener(this);
		GetRankButton().setOnLongClickListener(this);
		GetTextView(R.id.user_rank_icon).setTypeface(Font.Songtree(getContext()));
		
		GetAvatarView().setOnClickListener(this);
		
		GetFollowers().setOnClickListener(this);
		GetFollowing().setOnClickListener(this);
		GetTags().setOnClickListener(this);
		
	}
	
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	
    	// create delegate to catch avatar uploads
		myDelegate = new AvatarDelegate() {
			@Override public void OnAvatarUploadedDelegate() {
				Refresh();
			}
		};
		SongtreeCommunityFragment.avatarDelegate.add(myDelegate);
		
		// Created here, but ShowBigAvatar dismisses and replaces it through InitBigAvatar on each
		// show.
		bigAvatar = new BigAvatarPopup(getContext(), false);
	}
	
	@Override protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Requests made through apiListener are cancelled before the popup and the delegate are
		// released.
		apiListener.CancelAllRequests();
    	DismissBigAvatar();
		SongtreeCommunityFragment.avatarDelegate.remove(myDelegate);
	}

	private void SetupTabs() {
		tabs = new SimpleTabBar<ProfileSections>(getContext());
		tabs.AddChoice(ProfileSections.Songs, getResources().getString(R.string.songs));
		tabs.AddChoice(ProfileSections.Photos, getResources().getString(R.string.photos));
		tabs.AddChoice(ProfileSections.Reposts, getResources().getString(R.string.reposts));
		tabs.SetListener(new MyTabListener(this));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(tabs, 0, lp);
	}
	
	/**
	 * A tab change reloads the song list for the section and re-renders from the stored uInfo
	 * without asking for new user info.
	 */
	public void OnSectionTabSelected(ProfileSections v) {
		currentSection = v;
		SetUserSongList(userId);
		RefreshUserInfoView(uInfo, userId);
	}
	
	void SetListener(UserProfileView.Listener listener) { this.listener = listener; }
	public FlowLayout GetTags() { return (FlowLayout)findViewById(R.id.user_tags); }
	public FlowLayout GetInstruments() { return (FlowLayout)findViewById(R.id.user_instruments_list);}
	public CounterImageButton GetCounter(int counter) { return (CounterImageButton)findViewById(counter);}
	
	public AvatarListView GetFollowers() { return (AvatarListView)findViewById(R.id.user_followers_list); }
	public AvatarListView GetFollowing() { return (AvatarListView)findViewById(R.id.user_following_list); }
	private View GetRankButton() {return findViewById(R.id.user_rank_container); }
	private ImageView GetAvatarView() { return (ImageView) findViewById(R.id.user_avatar); }
	private TextView GetTextView(int id) { return (TextView) findViewById(id); } 
	public SongListView GetSongListView() { return this; }
	
	public UserInfo GetUserInfo() { return uInfo; }
	
    void AddTag(String text, boolean upSideDown) {
		// With upSideDown the badge is styled from the fixed "virtuoso" key and its visible text
		// is then replaced by the given text.
		String message = upSideDown ? "virtuoso" : text; 	
		int margin = RenderingUtils.DipToPix(3);
		// Margin is 3dp, so a chip gets 9dp horizontal and 3dp vertical padding.
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(2*margin, margin);
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(lp);
		tv.setPadding(3*margin, margin, 3*margin, margin);
		tv.setTextSize(11);
		SongtreeBadges.SetupTextView(tv, message);
		if(upSideDown)
			tv.setText(text);
		GetTags().addView(tv);
   	}
    
	void SetText(int resource, String val)
	{
		// A null, empty or literal "null" (any case) value is shown as empty text.
		if(val == null || val.isEmpty() || val.equalsIgnoreCase("null"))
			val = "";
		
		TextView view = GetTextView(resource);
		view.setText(val);
	}
	
	/**
	 * One listener serves every request this view makes; each callback below feeds back into
	 * rendering or a follow-up request.
	 */
	SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener() {
		@Override void OnUserInfoReceived(int userid, UserInfo result) {
			if(result == null) {
				Toast.makeText(getContext(), "Can't get user informations, please retry", Toast.LENGTH_SHORT).show();
				return;
			}
			RefreshUserInfoView(result, userid);
		}

		@Override void OnFollowUserSet(boolean ok) {
			if(!ok) {
				Toast.makeText(getContext(), "Can't change follow state, please retry!", Toast.LENGTH_SHORT).show();
				return;
			}
			// SetUser with the unchanged id skips the blanking step and just refreshes, so the
			// follow button shows the new state.
			SetUser(userId);
		}

		@Override void OnImageReceived(boolean ok, String imagePath, int userid) {
			SetAvatar(ok ? imagePath : null);
			SetBigAvatar(ok ? imagePath : null);
		}

		@Override void OnScreenNameChecked(boolean ok, boolean used, String name) {
			if(!ok) {
				if(getContext() != null) Toast.makeText(getContext(), "Cannot change name, please retry!", Toast.LENGTH_SHORT).show();
				return;
			}
			if(used) {
				if(getContext() != null) Toast.makeText(getContext(), "Name already in use, please try another!", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Second step of the rename chain: CheckScreenName, then this update with only the
			// name set, then OnProfileUpdated, which re-requests the info that redraws the panel.
			SongtreeApi.UpdateProfile(name, null, null, SongtreeApi.GetUserToken(), this);
		}

		@Override void OnProfileUpdated(boolean ok) {
			if(ok) RequestUserInfo(userId);
			else Toast.makeText(getContext(), "Can't update your profile, please retry!", Toast.LENGTH_SHORT).show();
		}

		@Override void OnSearchResponse(SongtreeApi.SearchAction action, String userQuery, String filter, List<SearchResult> results) {
			// Only a non-empty TopArtists result is passed on; results is dereferenced, so it must
			// not be null here.
			if(action == SongtreeApi.SearchAction.TopArtists && listener != null && !results.isEmpty())
				listener.OnTopUserListReceived(UserProfileView.this, results);
		}
		
	};
	
	private boolean IsMyProfile() {
		return (userId == 0);
	}
	
	private void OnFollowButtonClicked() {
		if(!SongtreeApi.HaveUserToken()) {
			Toast.makeText(getContext(), "Log-in to follow users", Toast.LENGTH_SHORT).show();
			return;
		}
		// Sends the opposite of the current follow state; uInfo is non-null because onClick
		// returns early while it is null.
		SongtreeApi.SetFollowUser(userId, 
				(uInfo.following == false), 
				SongtreeApi.GetUserToken(), 
				apiListener
				);
	}
	
	private void OnUserRankClicked() {
		SongtreeApi.Search(SongtreeApi.SearchAction.TopArtists, "", "", apiListener);
	}
	
	private void RequestUserInfo(int userId) {
		// Id 0 uses the overload that identifies the user by token alone.
		if(userId==0) SongtreeApi.GetUserInfo(SongtreeApi.GetUserToken(), 800, apiListener);
		else SongtreeApi.GetUserInfo(userId, SongtreeApi.GetUserToken(), 800, apiListener);
	}

	private void RefreshUserInfoView(UserInfo newInfo, int userId) 
	{
        // Switching to another user resets the avatar to the default before the new image arrives.
        if(this.userId != userId) SetAvatar(null);
		uInfo = newInfo;
		this.userId = userId;
		
		// Null or invalid info falls through to the placeholder state.
		if(uInfo != null && uInfo.valid)
		{
			// The avatar is requested on every refresh in every section; OnImageReceived updates
			// both the small view and the popup path.
			SongtreeApi.GetImage(uInfo.avatar, userId, apiListener);
			
			if(currentSection == ProfileSections.Songs) {
				userInfoPanel.setVisibility(View.VISIBLE);
				photosList.setVisibility(View.GONE);
				GetListView().setVisibility(View.VISIBLE);
				RefreshProfileInfo();
			}
			else if(currentSection == ProfileSections.Photos) {
				// Photos hides the header panel and song list and hands loading to photosList with
				// this profile's id and own-profile flag.
				apiListener.CancelAllRequests();
				GetListView().setVisibility(View.GONE);
				userInfoPanel.setVisibility(View.GONE);
				photosList.setVisibility(View.VISIBLE);
				photosList.isMyProfile = IsMyProfile();
				// Clears the song list's refreshing state, since that list is not reloaded in this
				// section.
				GetSongListView().setRefreshing(false);
				photosList.CallServerApi(SongtreeApi.SearchAction.User, this.userId);
			}
			else {
				// here display the "reposts" listview
				GetListView().setVisibility(View.VISIBLE);
				userInfoPanel.setVisibility(View.GONE);
				photosList.setVisibility(View.GONE);
			}
		}
		else
		{
			ShowEmptyUserInfo();
		}
	}
	
	/**
	 * Both requests go out together; the info result arrives later through apiListener.
	 */
	void Refresh() {
		RequestUserInfo(userId);
		SetUserSongList(userId);
	}

	public void SetUser(int userId) {
		// Blanking a different user's stale data also resets the tab to Songs.
		if(userId != this.userId)
			ShowEmptyUserInfo();
		
		this.userId=userId;
		Refresh();
	}
	
	/**
	 * Renders the given info at once without an info request; the song list is set first so it
	 * matches currentSection.
	 */
	public void SetUser(UserInfo info, int userId) {
		if(userId != this.userId) SetAvatar(null);
		this.userId=userId;
		SetUserSongList(userId);
		RefreshUserInfoView(info, userId);
	}
	
	private void SetUserSongList(int userid) {
		// Photos empties and disables the song list; the other two sections re-enable it and load
		// songs or reposts for the id.
		if(currentSection == ProfileSections.Photos) {
			GetSongListView().ClearSongList();
			GetSongListView().SetListDisabled(true);
		}
		else if(currentSection == ProfileSections.Songs) {
			GetSongListView().SetListDisabled(false);
			GetSongListView().setVisibility(View.VISIBLE);
			if(userid==0) GetSongListView().ShowListMySongs();
			else GetSongListView().ShowListByArtist(userid);
		}
		else {
			GetSongListView().SetListDisabled(false);
			GetSongListView().setVisibility(View.VISIBLE);
			GetSongListView().ShowRepostsByArtist(userid);
		}
	}

	private void SetAvatar(String avatarUrl) {
		// Same null, empty and "null" rule as SetText; any other value is parsed as a URI and
		// loaded into the avatar view.
		if(avatarUrl == null || avatarUrl.isEmpty() || avatarUrl.equalsIgnoreCase("null"))
			GetAvatarView().setImageResource(R.drawable.default_avatar);
		else
			GetAvatarView().setImageURI(Uri.parse(avatarUrl));
	}

	private void ShowEmptyUserInfo() {
		SetAvatar(null);
		// The assignment inside the call resets the field and the visible tab together.
		tabs.SetSelection(currentSection = ProfileSections.Songs);
		SetupTextView(R.id.user_name, "...", false);
		SetupTextView(R.id.user_description, "...", false);
		SetupTextView(R.id.user_website, "...", false);
		findViewById(R.id.user_badges).setVisibility(View.GONE);
		GetTags().removeAllViews();
		GetInstruments().removeAllViews();
		GetFollowing().Clear();
		GetFollowers().Clear();
		GetRankButton().setVisibility(View.GONE);
    }
	

	/**
	 * Rebuilds one chip per instrument name; the map values are not used, and every chip shares
	 * one layout-params object.
	 */
	private void RefreshUserInstruments() {
		GetInstruments().removeAllViews();
		int margin = RenderingUtils.DipToPix(3);
		FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(margin, margin);

		for(Map.Entry<String, Integer> ins : uInfo.instruments.entrySet())
		{
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(lp);
			tv.setPadding(margin, margin, margin, margin);
			tv.setTextSize(11);
			tv.setText(ins.getKey());
			tv.setBackgroundResource(R.drawable.songtree_badge_bg_bright);
			tv.setTextColor(getResources().getColor(R.color.songtree_text));
			GetInstruments().addView(tv);
		}
	}
	
	private void RefreshUserTags() {
		GetTags().removeAllViews();
		// Any status above 0 counts as a certification, so the container is hidden only when there
		// are no tags and no status.
		boolean hasCertification = (uInfo.songtree_status > 0);
		if (uInfo.tags.length == 0 && !hasCertification)
			GetTags().setVisibility(View.GONE);
		else
			GetTags().setVisibility(View.VISIBLE);

		for (int i = 0; i < uInfo.tags.length; ++i) {
			AddTag(uInfo.tags[i], false);
		}

		if (hasCertification) {
			// Status 2 gives "Moderator", 3 gives "Admin", and any other positive status gives an
			// empty label.
			String status = (uInfo.songtree_status == 2) ? "Moderator" : (uInfo.songtree_status == 3) ? "Admin" : "";
			AddTag(status, true);
		}
	}

	/**
	 * The follow and messages buttons appear only on others' profiles, inbox and genres only on
	 * one's own; click listeners are attached or removed together with visibility.
	 */
	private void ShowFollowButton(boolean isVisible, boolean isFollowing, int canSendMessage) {
		if(isVisible) {
			findViewById(R.id.follow_button).setVisibility(View.VISIBLE);
			findViewById(R.id.follow_button).setOnClickListener(this);
			
			findViewById(R.id.go_to_messages).setVisibility(canSendMessage > 0 ? View.VISIBLE : View.VISIBLE);
			findViewById(R.id.go_to_messages).setOnClickListener(this);
			findViewById(R.id.go_to_inbox).setVisibility(View.GONE);
			findViewById(R.id.settings_genres).setVisibility(View.GONE);
			findViewById(R.id.go_to_inbox).setOnClickListener(null);
			SetFollowButton(isFollowing);
		}
		else {
			findViewById(R.id.follow_button).setVisibility(View.GONE);
			findViewById(R.id.follow_button).setOnClickListener(null);
			
			findViewById(R.id.go_to_messages).setVisibility(View.GONE);
			findViewById(R.id.go_to_messages).setOnClickListener(null);
			findViewById(R.id.go_to_inbox).setVisibility(View.VISIBLE);
			findViewById(R.id.go_to_inbox).setOnClickListener(this);
			findViewById(R.id.settings_genres).setVisibility(View.VISIBLE);
			findViewById(R.id.settings_genres).setOnClickListener(this);			
		}
	}
	
	private void SetFollowButton(boolean isFollowing) {
		ImageButton btn = (ImageButton)findViewById(R.id.follow_button);
		btn.setImageResource(isFollowing ? R.drawable.follow_button_on : R.drawable.follow_button_off);
	}
	
	/**
	 * Needs a non-null uInfo; RefreshUserInfoView calls it only after checking that the info is
	 * valid.
	 */
	private void RefreshProfileInfo() {
		boolean isMyProfile = IsMyProfile();
		
		SetupTextView(R.id.user_name, uInfo.screenname, isMyProfile);
		
		SetupTextView(R.id.user_description, uInfo.description, isMyProfile);
		
		SetupTextView(R.id.user_website, uInfo.websiteurl, isMyProfile);
		
		findViewById(R.id.user_badges).setVisibility(View.VISIBLE);
		
		GetCounter(R.id.play_count_badge).SetCounterValue(uInfo.playcount);
		GetCounter(R.id.descendants_badge).SetCounterValue(uInfo.totaldescendents);
		GetCounter(R.id.overdubbed_songs_badge).SetCounterValue(uInfo.overdubscount);
		GetCounter(R.id.user_overdubs_badge).SetCounterValue(uInfo.overdubbedbyuser);
		GetCounter(R.id.original_songs_badge).SetCounterValue(uInfo.originalsongs);
		GetCounter(R.id.descendants_play_count_badge).SetCounterValue(uInfo.descendentsplaycount);

		ShowFollowButton(!isMyProfile, uInfo.following, uInfo.can_message);
		
		RefreshUserTags();
		
		RefreshUserInstruments();
		
		RefreshRankButton();
		
		// Uses uInfo.id rather than userId, because userId is 0 on the own profile while the info
		// carries the real id.
		GetFollowing().ShowFollowing(uInfo.id);
		GetFollowers().ShowFollowers(uInfo.id);

	}
	
	private void RefreshRankButton() {
		// Shown only for ranks 1 to 249: a rank of 12 shows "12", while 0 or 250 hide the button.
		boolean visible = (uInfo.coolRank > 0 && uInfo.coolRank < 250);
		GetRankButton().setVisibility(visible ? View.VISIBLE: View.GONE);
		if(!visible) return;
		
		GetTextView(R.id.user_rank_value).setText(Integer.toString(uInfo.coolRank));
	}
	
	/**
	 * The new name is checked for availability before any update; Cancel just closes the dialog.
	 */
	private void ShowNameDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setTitle("Choose a new name...");
		final EditText et = new EditText(getContext());
		
		alert.setView(et);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int whichButton) {
		     SongtreeApi.CheckScreenName(et.getText().toString(), apiListener);
		  }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.cancel();
		  }
		});
		
		alert.create().show();
	}
	
	private void ShowDescriptionDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setTitle("Write a new description...");
		final EditText et = new EditText(getContext());
		
		alert.setView(et);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int whichButton) {
		     // Only the description is sent; the null name and website fields are passed as null.
		     SongtreeApi.UpdateProfile(null, et.getText().toString(), null, SongtreeApi.GetUserToken(), apiListener);
		  }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.cancel();
		  }
		});
		
		alert.create().show();
	}
	
	private void ShowWebUrlDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setTitle("Insert your website url...");
		final EditText et = new EditText(getContext());
		
		alert.setView(et);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int whichButton) {
		     // Only the website is sent; success re-requests the info, which redraws the panel.
		     SongtreeApi.UpdateProfile(null, null, et.getText().toString(), SongtreeApi.GetUserToken(), apiListener);
		  }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    dialog.cancel();
		  }
		});
		
		alert.create().show();
	}
	
	/**
	 * Editable fields stay visible even when empty so they can be tapped, and show a 16dp icon on
	 * the right with 4dp padding.
	 */
	private void SetupTextView(int textId, String text, boolean allowEdit) {
		SetText(textId, text);
		
		TextView tv = GetTextView(textId);
		tv.setMovementMethod(new ScrollingMovementMethod());

		if(allowEdit) {
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(this);
			tv.setBackgroundResource(R.drawable.songtree_image_button_bg);
			Drawable drawable = getResources().getDrawable(R.drawable.draw);
			int size = RenderingUtils.DipToPix(16);
			drawable.setBounds(0, 0, size, size); 
			tv.setCompoundDrawables(null, null, drawable, null);
			tv.setCompoundDrawablePadding(RenderingUtils.DipToPix(4));
			return;
		}
		
		// Read-only fields lose the click listener, background and icon, and hide when their text
		// is empty.
		tv.setOnClickListener(null);
		tv.setBackgroundColor(0x00000000);
		tv.setVisibility(tv.getText().length() == 0 ? View.GONE : View.VISIBLE);
		tv.setCompoundDrawables(null, null, null, null);
	}

	@Override
	public void onClick(View v) {
		// Every click is ignored until some info has been rendered.
		if(uInfo == null) return;
		switch(v.getId()) {
		// These edit dialogs are reachable only on the own profile, because SetupTextView attaches
		// this listener only when editing is allowed.
		case R.id.user_description:
			ShowDescriptionDialog();
			break;
		case R.id.user_name:
			ShowNameDialog();
			break;
		case R.id.original_songs_badge:
			Toast.makeText(getContext(), "Songs uploaded by " + uInfo.screenname, Toast.LENGTH_LONG).show();
			break;
		case R.id.user_overdubs_badge:
			Toast.makeText(getContext(), "Songs overdubbed by " + uInfo.screenname, Toast.LENGTH_LONG).show();
			break;
		case R.id.play_count_badge:
			Toast.makeText(getContext(), "Total number of playbacks", Toast.LENGTH_LONG).show();
			break;
		case R.id.overdubbed_songs_badge:
			Toast.makeText(getContext(), "Number of " + uInfo.screenname + "'s songs overdubbed by others", Toast.LENGTH_LONG).show();
			break;
		case R.id.descendants_play_count_badge:
			Toast.makeText(getContext(), "Total number of plays, including overdubs", Toast.LENGTH_LONG).show();
			break;
		case R.id.descendants_badge:
			Toast.makeText(getContext(), "Number of songs derived from " + uInfo.screenname + "'s songs", Toast.LENGTH_LONG).show();
			break;
		case R.id.user_website:
			ShowWebUrlDialog();
			break;
		case R.id.follow_button:
			OnFollowButtonClicked();
			break;
		case R.id.go_to_messages:
			// A can_message of 0 stops the navigation and shows a toast instead.
			if(uInfo.can_message == 0) {
				Toast.makeText(getContext(), "You can only send messages to users who follow you", Toast.LENGTH_LONG).show();
				return;
			}
			listener.OnGoToMessagesClicked(uInfo.screenname, uInfo.id);
			break;
		case R.id.user_avatar:
			ShowBigAvatar();
			break;
		case R.id.user_rank_container:
			OnUserRankClicked();
			break;
		case R.id.user_tags:
			OnUserTagsContainerClicked();
			break;
		case R.id.go_to_inbox:
			listener.OnGoToInboxClicked();
			break;
			
		case R.id.user_followers_list:
			if(listener!=null) listener.OnFollowersListClicked(this);
			break;
		case R.id.user_following_list:
			if(listener!=null) listener.OnFollowingListClicked(this);
			break;
		case R.id.settings_genres:
			// The context is cast to Activity to open the genre chooser.
			SelectGenreFragment.CreateAndShow((Activity)getContext(), true);			
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on the rank is always consumed, even when no toast is shown; any other view
		// returns false.
		switch(v.getId()) {
		case R.id.user_rank_container:
			// The score is shown with four decimals, so 0.12345 appears as "0.1235".
			if(uInfo != null && uInfo.valid && uInfo.coolFactor > 0.0)
				Toast.makeText(getContext(), uInfo.screenname + " score is " + String.format("%.4f", uInfo.coolFactor), Toast.LENGTH_SHORT).show();
			return true;
		}
		
		return false;
	}
	
	void OnUserTagsContainerClicked() {
		// The badges page opens only when the tag container holds at least one chip.
		if(GetTags().getChildCount() <= 0) return;
		final String url = "http://community.example/badges.php";
		Intents.OpenInBrowser(getContext(), url);
	}
	
	/**
	 * Clears the field after dismissing so later calls to SetBigAvatar skip the popup.
	 */
	private void DismissBigAvatar() {
		if(bigAvatar == null) return;
		bigAvatar.dismiss();
		bigAvatar = null;
	}
	
	/**
	 * A fresh popup is built for each show; its dismiss listener nulls the field so SetBigAvatar
	 * can tell that none is open.
	 */
	private void InitBigAvatar() {
		if(bigAvatar != null) bigAvatar.dismiss();
		bigAvatar = new BigAvatarPopup(getContext(), false);
		bigAvatar.setOnDismissListener(new DialogInterface.OnDismissListener() {
		    @Override 
		    public void onDismiss(DialogInterface dialog) {
		    	bigAvatar = null;
		    }
		});
	}
	
	private void ShowBigAvatar() {
    	InitBigAvatar();
    	// The stored path can be null when no image has been received, or when the last fetch
    	// failed.
    	bigAvatar.SetImage(bigAvatarPath);
    	bigAvatar.show();
	}
	
	private void SetBigAvatar(String url) {
		// The path is always stored; an open popup is updated in place, while a closed one picks
		// it up on the next show.
		bigAvatarPath = url;
		if(bigAvatar == null || !bigAvatar.isShowing()) return;
		bigAvatar.SetImage(bigAvatarPath);
	}
}
