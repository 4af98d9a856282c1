/*
 * Lets a user pick invitation recipients for a song and sends the invitations through SongtreeApi,
 * optionally inside a modal Dialog. Typing in the input field drives both the search filter list
 * and the add-mail button. Picking a user result or confirming a valid address adds a removable
 * badge to the recipients FlowLayout and records it in one of two maps keyed by that badge view.
 * The send buttons join the map values into pipe-separated strings for SendSongInvitation, and
 * apiListener reports the outcome through Listener and may close the dialog. SetSong or
 * SetSongInfo must supply a song before sending, or SendInvitations stops with a toast.
 */
package com.taltabex.songtree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.FlowLayout;
import com.taltabex.common.RenderingUtils;
import com.taltabex.studio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own text watcher, filter list item listener and click listener for every button and
 * recipient badge, so onClick tells the sources apart by object identity.
 */
public class InviteView extends LinearLayout implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener
{	
	// UI things
	private TextView 			title;
	private ImageView 			titleIcon;
	private TextView 			songTitle;
	private FlowLayout 			recipientsContainer; 
	private EditText 			inputText;
	private SearchFilterView 	filterList;
	private Button 				addMailButton;
	private ImageButton 		sendButton;
	private Button 				skipButtonBottom;
	private Button 				sendButtonBottom;
	/**
	 * Created lazily, and only once, by SetupCloseDrawable, then shared by every recipient badge.
	 */
	private Drawable 			closeDrawable;
	
	// View ids
	private static final int 	RECIPIENTS_ID = 1;
	private static final int 	SEND_ID = 2;
	private static final int 	INPUTTEXT_ID = 3;
	private static final int 	FILTER_ID = 4;
	private static final int 	ADDMAIL_ID = 5;
	private static final int 	TITLE_ID = 6;
	private static final int 	SONG_ID = 7;
	private static final int 	SEND_2_ID = 8;
	private static final int 	SKIP_ID = 9;

	// Dialog this view is shown in, if any
	private Dialog containerDialog;
	
	// Info on the song we're inviting people to
	private SongInfo sInfo;
	
	
	// Registered users selected as recipients
	private Map<View, SearchResult> userRecipients;

	// Raw mail contacts as recipients
	private Map<View, String> mailRecipients;
	
	// Gets notified of invitation events
	private Listener listener;
	
	// Can we skip the invite step?
	private boolean allowSkipping;
	
	// Track how you exited the dialog
	boolean dismissedWithoutInviting;
	
	// Program events we react to calling the listener
	public enum Event
	{
		InvitationCompleted,
		InvitationFailed,
		InvitationCancelled, // You skipped or dismissed
	}
	
	// Receives invitation events
	public interface Listener
	{
		public void OnInviteEvent(InviteView view, Event event);
	}
	
    // Constructors
    public InviteView(Context context, AttributeSet attrs, int defStyle) {
        // All three constructors build the same state; dismissedWithoutInviting starts true so any
        // dismissal counts as a cancellation until a send succeeds.
        super(context, attrs, defStyle);
        listener = null;
		containerDialog = null;
		sInfo = null;
		userRecipients = new HashMap<View, SearchResult>();
		mailRecipients = new HashMap<View, String>();
		SetupViewXml();
		allowSkipping = true;
		dismissedWithoutInviting = true;
		closeDrawable = null;
    }
    public InviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener = null;
		containerDialog = null;
		sInfo = null;
		userRecipients = new HashMap<View, SearchResult>();
		mailRecipients = new HashMap<View, String>();
		SetupViewXml();
		allowSkipping = true;
		dismissedWithoutInviting = true;
		closeDrawable = null;
    }
    public InviteView(Context context) 
    {
        super(context);
        listener = null;
		containerDialog = null;
		sInfo = null;
		userRecipients = new HashMap<View, SearchResult>();
		mailRecipients = new HashMap<View, String>();
		SetupViewXml();
		allowSkipping = true;
		dismissedWithoutInviting = true;
		closeDrawable = null;
    }
    
    // Configuration
    public void SetListener(Listener _listener)
    {
		this.listener = _listener;
    }
    
    public void SetContainerDialog(Dialog dialog)
    {
		this.containerDialog = dialog;
		// The dialog holds a single dismiss listener, so this one takes its place; it reports
		// InvitationCancelled with a null view unless apiListener cleared dismissedWithoutInviting
		// just before its own dismiss.
		containerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		{			
			@Override
			public void onDismiss(DialogInterface arg0) 
			{
				if(dismissedWithoutInviting)
				{
					AnalyticsTracker.SendEvent("Invite", "Dismissed dialog");
					if (listener != null)
						listener.OnInviteEvent(null, Event.InvitationCancelled);
				}
			}
		});
    }
    
    /**
     * The reply arrives later in apiListener.OnSongInfoRetrieved, which passes only a non-null,
     * valid info on to SetSongInfo.
     */
    public void SetSong(int songId)
    {
    	// Retrieve song infos from API
    	SongtreeApi.RetrieveSongInfo(songId, apiListener);
    }
    public void SetSongInfo(SongInfo info)
    {
    	// Switching to a different song id drops the recipients chosen for the previous one;
    	// setting the same id again keeps them.
    	if (sInfo != null && sInfo.id != info.id)
    		ClearRecipients();
    	this.sInfo = info;
    	if (this.sInfo == null)
	    {
    		return;
	    }
    	
    	songTitle.setText(sInfo.name);
    }
    
    public void ShowBottomSendButton(boolean show)
    {
    	// Either we show the tiny send button next to the input text OR show a full width button at the bottom
    	sendButton.setVisibility(show ? GONE : VISIBLE);
    	sendButtonBottom.setVisibility(show ? VISIBLE : GONE);
    	// Skip appears only alongside the bottom send button, and only when skipping is allowed.
    	skipButtonBottom.setVisibility(show && allowSkipping ? VISIBLE : GONE);
    }
    
    public void SetAllowSkipping(boolean allowSkipping, boolean isFirstUpload)
    {
    	// Show or hide the skip button
    	this.allowSkipping = allowSkipping;
    	// Showing skip needs the bottom send button to be visible already, so
    	// ShowBottomSendButton(true) must come first, as in ShowInDialog; when skipping is allowed
    	// but that button is hidden, skip's visibility is left untouched.
    	if (this.allowSkipping && sendButtonBottom.getVisibility() == VISIBLE)
    	{
    		skipButtonBottom.setVisibility(VISIBLE);
    	}
    	else if (!this.allowSkipping)
    	{
    		skipButtonBottom.setVisibility(GONE);
    	}
    	
    	String titleText = isFirstUpload ? 
    			"Hey, you still haven't invited anyone to Songtree. Invite your friends to your song and start making music together!" : 
    			"Invite your friends to overdub this track!";
    	
    	title.setText(titleText);
    	inputText.setHint("Search your contacts or enter email addresses");
    }
    
    // Private apiListener that responds to API calls
	private SongtreeApi.RequestListener apiListener = new SongtreeApi.RequestListener()
	 {
		 @Override
		 void OnSongInfoRetrieved(SongInfo info)
		 {
			if (info == null || !info.valid)
			{
				Toast.makeText(getContext(), "Can't get song informations, please retry!", Toast.LENGTH_SHORT).show();
				return;
			}
			SetSongInfo(info);		 
		 }
		 
		 @Override
		 void OnSongInvitationSent(boolean success, int errorCode)
		 {	
			// Success, error code 5 or LoginResult.SCREEN_NAME_IN_USE_SIMPLE all count as ok for
			// the toast and the dismissal, but the listener gets InvitationCompleted only when
			// success is true, so an ok error code reports InvitationFailed and can still close
			// the dialog.
			boolean ok = success || errorCode == 5 || errorCode == LoginResult.SCREEN_NAME_IN_USE_SIMPLE;
			String invitationMsg = ok ? 
					"Invitations sent!" : 
					"Something went wrong sending invitations, please retry";
		
			Toast.makeText(getContext(), invitationMsg, Toast.LENGTH_SHORT).show();
			if (listener != null)
			{
				listener.OnInviteEvent(InviteView.this, success ? Event.InvitationCompleted : Event.InvitationFailed);
			}
			
			if (ok && containerDialog != null && containerDialog.isShowing())
			{
				// Cleared before dismiss so the dismiss listener does not also report
				// InvitationCancelled.
				dismissedWithoutInviting = false;
				containerDialog.dismiss();
			}
		 }
	};
	
	// Manage visual state of recipients button array
	private void RemoveRecipientButton(View button)
	{
		recipientsContainer.removeView(button);
		// The FlowLayout goes back to GONE once its last badge is removed, matching its starting
		// state in SetupViewXml.
		if (recipientsContainer.getChildCount() == 0)
			recipientsContainer.setVisibility(GONE);
		
	}
	/**
	 * Builds a badge TextView with the shared close drawable on its right and dp sizes converted
	 * through RenderingUtils. This view becomes its click handler so onClick can remove it, and
	 * the caller keeps the returned view as the map key.
	 */
	private View AddRecipientButton(String caption)
	{
		// Close drawable is the little 'x'
		SetupCloseDrawable();
		
		int marginPx = RenderingUtils.DipToPix(4);
		TextView button = new TextView(getContext());
		button.setBackgroundResource(R.drawable.songtree_badge_bg_bright);		
		button.setCompoundDrawables(null, null, closeDrawable, null);
		button.setCompoundDrawablePadding(marginPx);
		button.setPadding(marginPx, marginPx, marginPx, marginPx);
		button.setText(caption);
		button.setTextSize(13);
		int margins = RenderingUtils.DipToPix(3);
		button.setLayoutParams(new FlowLayout.LayoutParams(margins, margins));
		button.setOnClickListener(this);
		recipientsContainer.addView(button);
		recipientsContainer.setVisibility(VISIBLE);
		return button;
	}
	
	// Input text buffer
	private Spannable GetInputText()
	{
		return inputText.getText();
	}
	private void SetInputText(String text)
	{
		// The watcher is detached while the text is set, so clearing the field from code does not
		// rerun the email check and the search in onTextChanged.
		inputText.removeTextChangedListener(this);
		inputText.setText(text);
		inputText.addTextChangedListener(this);
	}

	// Manage visual layout of contents
	private void SetupViewXml()
	{
		// LinearLayout settings		
		setBackgroundResource(R.color.songtree_background);
		this.setOrientation(LinearLayout.VERTICAL);
		
		// Inflate  layout from XML and attach to us
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as root attaches the layout's children here, which is why the
		// findViewById calls below resolve.
		inflater.inflate(R.layout.songtree_invite, this);
    	
		// Bottom skip/send buttons
		skipButtonBottom = (Button)findViewById(R.id.invite_skip_button);
		skipButtonBottom.setOnClickListener(this);
		skipButtonBottom.setVisibility(GONE);
		sendButtonBottom = (Button)findViewById(R.id.invite_send_button_bottom);
		sendButtonBottom.setOnClickListener(this);
		sendButtonBottom.setVisibility(GONE);
		
		// Song title/info
		title = (TextView)findViewById(R.id.invite_title);
		titleIcon = (ImageView)findViewById(R.id.invite_icon);
		songTitle = (TextView)findViewById(R.id.invite_song_title);
		
		// Selected recipients
		recipientsContainer = (FlowLayout)findViewById(R.id.invite_recipients);
		recipientsContainer.setVisibility(GONE);
		
		// The 'send' button
		sendButton = (ImageButton)findViewById(R.id.invite_send_button);
		sendButton.setOnClickListener(this);
		
		// The 'mail recipient' text field
		inputText = (EditText)findViewById(R.id.invite_input_text);
		inputText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean handled = false;
			    if (actionId == EditorInfo.IME_ACTION_DONE) 
			    {
			    	// Done on the keyboard tries to add the typed text as a mail recipient; an
			    	// invalid or duplicate address returns false, leaving the action unconsumed.
			    	handled = AddMailRecipient (GetInputText().toString());
			    }
			    return handled;
			}
		});
		// The 'add mail recipient' button
		addMailButton = (Button)findViewById(R.id.invite_add_mail);
		addMailButton.setVisibility(GONE);
		addMailButton.setOnClickListener(this);
		
		// The filter list
		filterList = (SearchFilterView)findViewById(R.id.invite_search_filter);
		ArrayList<SearchFilterView.Filter> filters = new ArrayList<SearchFilterView.Filter>();
		filters.add(SearchFilterView.Filter.Users);
		filters.add(SearchFilterView.Filter.Contacts);
		filters.add(SearchFilterView.Filter.Following);
		// The three filters are handed to SearchFilterView.Show, and item clicks come back to
		// onItemClick.
		filterList.Show(filters);
		filterList.setOnItemClickListener(this);
			
		// Auto-responing to events
	    inputText.addTextChangedListener(this);
	    inputText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}
	
	// Factory to show the view in a modal dialog
    public static Dialog ShowInDialog(Context context, int songId, boolean allowSkipping, boolean firstUpload, final Listener listener) 
    {
    	// Pops up modal dialog
    	Dialog dialog = new Dialog(context);
    	InviteView inviteView = new InviteView(context);
    	inviteView.SetListener(listener);
    	inviteView.SetSong(songId);
    	// ShowBottomSendButton runs while allowSkipping still holds its default true, and
    	// SetAllowSkipping then applies the real value, so skip stays visible only when allowed;
    	// SetContainerDialog runs before show so every dismissal is tracked.
    	inviteView.ShowBottomSendButton(true);
    	inviteView.SetContainerDialog(dialog);
		inviteView.SetAllowSkipping(allowSkipping, firstUpload);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(inviteView);
    	dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// Touching outside dismisses only when skipping is allowed, and such a dismissal reports
    	// InvitationCancelled.
    	dialog.setCanceledOnTouchOutside(allowSkipping);
    	
    	dialog.show();
		return dialog;
    }
    
    // Show the invite dialog after an upload
    public static boolean PrepareShow(final Activity activity, int songId)
    {
		// A zero id is rejected before any dialog is built; the return value tells the caller
		// whether a dialog was shown.
		if (songId == 0)
		{
			Log.d("InviteView", "Invalid Song id");
			return false;
		}
		
		// User opted out of invites on upload?
		if (SongtreeCommunityFragment.lastUserInfo != null)
		{
			if (SongtreeCommunityFragment.lastUserInfo.OptOutInviteOnUpload())
				return false;
		}
		
		// Skipping is allowed unless cached user info exists with forceInvite set; firstUpload is
		// false here, which selects the shorter title.
		InviteView.ShowInDialog(activity, songId,
				SongtreeCommunityFragment.lastUserInfo == null || SongtreeCommunityFragment.lastUserInfo.forceInvite == false, 
				false,
			new Listener() 
			{
				@Override
				public void OnInviteEvent(InviteView view, Event event) 
				{
					// Completion and cancellation both continue through OnSongUploaded;
					// InvitationFailed alone does not.
					if (event == Event.InvitationCompleted || event == Event.InvitationCancelled)
					{
						SongtreeCommunityFragment.OnSongUploaded(activity);
					}
				}
			});
		return true;
    }
    
    // When view attached show keyborard
    @Override
    protected void onAttachedToWindow() 
    {
    	super.onAttachedToWindow();
		// Focus and the keyboard are requested only once the view is attached to a window.
		ShowKeyboard();
    }
    
    // Show/hide soft input keyboard
	private void ShowKeyboard()
	{
		// toggleSoftInput flips the keyboard's state instead of forcing it open, and it is called
		// only if the input field accepted focus.
		if(inputText.requestFocus()) 
		{
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}
	private void HideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from this view if it has focus, otherwise from its focused child;
		// if neither has focus, nothing is hidden.
		View view = this.isFocused() ? this : this.getFocusedChild();
		if (view == null)
			return;
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	// Cleanup
    @Override
    protected void onDetachedFromWindow() 
    {
    	// Requests made with apiListener are cancelled as the view leaves its window.
    	apiListener.CancelAllRequests();
    	super.onDetachedFromWindow();
    }
    
    // Implements TextWatcher
    @Override
	public void afterTextChanged(Editable arg0) 
	{
    	
	}
    @Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) 
	{
		
	}
    @Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
	{
		// Every user edit updates both the add-mail button and the search results; SetInputText
		// keeps changes made from code out of here.
		ShowAddMailButton(IsValidEmail(arg0.toString()));
		filterList.Search(arg0.toString());
	}
    
    // Show/hide add mail recipient button
    private void ShowAddMailButton(boolean show)
    {
		// Safety first
		if (addMailButton == null)
		{
			return;
		}
		
		addMailButton.setVisibility(show ? VISIBLE : GONE);
    }
	
	// Validate E-mail address
	boolean IsValidEmail(String mail)
	{
		String[] comps = mail.split("@");
		if (comps.length != 2)
			return false;
		
		String[] moreComps = comps[1].split("\\.");
		if (moreComps.length < 2)
			return false;
		
		if (moreComps[moreComps.length - 1].length() <= 1)
			return false;
		
		return true;
	}
	
	// Implements AdapterView.OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> av, View view, int index, long id) 
	{
		SearchResult result = (SearchResult) av.getItemAtPosition(index);
		
		// Users are deduplicated by id rather than by name; a repeated pick returns early and
		// leaves the typed text as it is.
		if (result.type == SearchResult.Type.User)
		{
			// Check if we didn't add them already
			boolean alreadyUsedIt = false;
			
			for (SearchResult sr :	userRecipients.values())
			{
				if (sr.id == result.id)
				{
					alreadyUsedIt = true;
					break;
				}						
			}
			if (alreadyUsedIt)
				return;
			
			// Add a user recipient button
			View useButton = AddRecipientButton(result.name);		
			userRecipients.put(useButton, result);
			
			SetInputText("");
			ShowAddMailButton(false);
		}
		else if (result.type == SearchResult.Type.Mail)
		{
			// AddMailRecipient validates, deduplicates and clears the field itself; the clear that
			// follows also empties the field when the address is rejected.
			AddMailRecipient(result.mail);
			SetInputText("");
		}
	}
	
	// Add mail recipient
	boolean AddMailRecipient(String mail)
	{
		// Validate
		if (!IsValidEmail(mail))
		{
			Toast.makeText(getContext(), "Sorry, invalid email!", Toast.LENGTH_SHORT).show();
			return false;
		}

		// Check if we added it already
		String trimmedMail = mail.trim();
		boolean alreadyUsedIt = false;
		for (String sr : mailRecipients.values())
		{
			if (sr.equals(trimmedMail))
			{
				alreadyUsedIt = true;
			}						
		}
		if (alreadyUsedIt)
			return false;

		// Add button
		View mailButton = AddRecipientButton(trimmedMail);		
		mailRecipients.put(mailButton, trimmedMail);
		
		// Reset GUI
		SetInputText("");
		ShowAddMailButton(false);
		
		return true;
	}
	
	// Send invitations to selected recipients
	void SendInvitations()
	{
		// Checks run in order: a user token, then a song, then at least one recipient; an empty
		// selection returns silently with no toast.
		if (!SongtreeApi.HaveUserToken())
		{
			Toast.makeText(getContext(), "Log-in to send invitations", Toast.LENGTH_SHORT).show();
			return;
		}
			
		if (sInfo == null)
		{
			Toast.makeText(getContext(), "Error: no song for invitation!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (userRecipients.isEmpty() && mailRecipients.isEmpty())
			return;
		
		// track only if invoked from dialog
		if (sendButtonBottom.getVisibility() == View.VISIBLE)
		{
			AnalyticsTracker.SendEvent("Invite", 
				"Sent invitations (from dialog)", 
				"First upload dialog", 
				skipButtonBottom.getVisibility() == View.VISIBLE ? 2 : 1);
		}
		
		// Build recipients strings
		StringBuilder mailRecipsStr = new StringBuilder();
		boolean mailProcessed = false;
		for (String mail : mailRecipients.values()) 
		{
			mailRecipsStr.append(mail);
			mailRecipsStr.append("|");	
			mailProcessed = true;
		}
		if (mailProcessed)
			mailRecipsStr.replace(mailRecipsStr.length() - 1, mailRecipsStr.length(), "");

		StringBuilder userRecipsStr = new StringBuilder();
		boolean userProcessed = false;
		for (SearchResult userSearchResult : userRecipients.values()) 
		{
			// User ids are joined the same way, e.g. ids 12 and 40 give "12|40".
			userRecipsStr.append(userSearchResult.id);
			userRecipsStr.append("|");	
			userProcessed = true;
		}
		if (userProcessed)
			userRecipsStr.replace(userRecipsStr.length() - 1, userRecipsStr.length(), "");
		
		// Trigger send invitation!
		SongtreeApi.SendSongInvitation(sInfo.id, "Hey, check this song to overdub", userRecipsStr.toString(), mailRecipsStr.toString(), apiListener);
	}

	// Recipients changed layout hook, adjust to always fits the screen
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Remember old recipients size
		int oldRecipientsHeight = 0;
		View recipients = findViewById(R.id.invite_recipients);
		// This local refers to the invite_recipients_container wrapper and hides the field of the
		// same name, which holds the FlowLayout.
		View recipientsContainer = findViewById(R.id.invite_recipients_container);
		if (recipients != null && recipientsContainer != null)		
			oldRecipientsHeight = recipients.getHeight();
		
		// Perform actual layout
		super.onLayout(changed, l, t, r, b);
		
		// Max and new height for invite_recipients container
		int maxHeight = RenderingUtils.DipToPix(70);
		if (recipients != null && recipientsContainer != null)
		{
			// Check if invite_recipients view changed height
			int newHeight = recipients.getHeight();
			// Adjustment and a new layout pass happen only when the FlowLayout's height has
			// changed.
			if (newHeight != oldRecipientsHeight)
			{
				// Only grow height up to max and then start scrolling
				if (newHeight > maxHeight)
				{
					ViewGroup.LayoutParams lp = recipientsContainer.getLayoutParams();
					lp.height = maxHeight;
				}
				else
				{
					recipientsContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				}
				// The height is written straight into the existing LayoutParams, so nothing else
				// schedules a new layout pass.
				requestLayout();
			}
		}
	}
	
	/**
	 * Empties both maps and removes every badge together, keeping the maps and the visible badges
	 * in step.
	 */
	void ClearRecipients()
	{
		mailRecipients.clear();
		userRecipients.clear();
		recipientsContainer.removeAllViews();
		recipientsContainer.setVisibility(GONE);
	}
	
	// Handle close drawable (the little 'x')
	private void SetupCloseDrawable()
	{
		// Loaded once, with its bounds set to an 11 dp square, because setCompoundDrawables draws
		// using the drawable's existing bounds.
		if (closeDrawable != null)
			return;
		
		closeDrawable = getResources().getDrawable(R.drawable.close_circled);
		int drawableSizePx = RenderingUtils.DipToPix(11);
		closeDrawable.setBounds(0, 0, drawableSizePx, drawableSizePx);		
	}
	
	// Invitation buttons and close view (if any)
	@Override
	public void onClick(View v) 
	{
		// Buttons are matched by identity; any other view is looked up in both maps, so clicking a
		// badge removes both its entry and its view.
		if (v == addMailButton)
		{
			AddMailRecipient(GetInputText().toString());
			// The field is cleared even when AddMailRecipient rejects the address.
			SetInputText("");
		}
		else if (v == sendButton || v == sendButtonBottom)
		{
			HideKeyboard();
			SendInvitations();
		}
		else if (v == skipButtonBottom)
		{
			// Skip only dismisses; the dismiss listener then reports InvitationCancelled.
			if (containerDialog != null) 
				containerDialog.dismiss();
		}
		else
		{
			if (userRecipients.containsKey(v))
			{
				userRecipients.remove(v);
				RemoveRecipientButton(v);
			}
			if (mailRecipients.containsKey(v))
			{
				mailRecipients.remove(v);
				RemoveRecipientButton(v);				
			}
		}
	}
}
