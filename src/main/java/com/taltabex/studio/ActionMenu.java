/*
 * Builds the studio's main menu as a focusable popup that fills its parent, inflated from the
 * mainmenu layout and shown over the transport's anchor view. The constructor wires each button to
 * a StudioActivity or file-browser action and then dismisses the popup. Show recomputes the
 * visibility of the upgrade and song-management buttons on each display, so they reflect the state
 * when shown rather than when built. onItemClick maps string-resource ids, stored as row tags by
 * ActionAdapter, to the same actions plus native edit commands. The SaveDialog callbacks close the
 * song only after a project save.
 */
package com.taltabex.studio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.FilebrowserHandler;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.SquareTextView;
import com.taltabex.common.nString;
import com.taltabex.common.nTrackLog;
import com.taltabex.common.utils.Font;
import com.taltabex.diapason.DiapasonApp;

import java.util.ArrayList;
import java.util.List;

public class ActionMenu implements
		AdapterView.OnItemClickListener, SaveDialog.SaveDialogListener {
	String TAG = "Actions menu";
	/**
	 * Hosting activity, taken from the transport fragment; the casts below require it to be both a
	 * StudioActivity and a FilebrowserHandler.
	 */
	private Context context;
	private PopupWindow popup;
	private View anchorView;

	private ArrayList<Integer> actionsId = new ArrayList<>();
	private int hList = 0;
	/**
	 * Measure spec with no size limit, so measuring a row yields its natural height.
	 */
	private static final int UNBOUNDED = View.MeasureSpec.makeMeasureSpec(0,
			View.MeasureSpec.UNSPECIFIED);
	private TransportFragment theTransport;

	/**
	 * Closes the current song through Song.Close(false); OnSaveCompleted calls it after a
	 * project-format save.
	 */
	public void CloseSong() {
		Song.Close(false);
	}

	/**
	 * Adapter that renders action string-resource ids as styled square text rows; each row's tag
	 * holds its id so onItemClick can dispatch on it.
	 */
	public class ActionAdapter extends ArrayAdapter<Integer> {

		public ActionAdapter(Context context, List<Integer> items) {
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their styling, so styling is applied only to new rows; the text
			// and tag below are reset for every position.
			SquareTextView menuItem = (SquareTextView) convertView;

			if (convertView == null)
			{
				menuItem = new SquareTextView(parent.getContext());
				int padding = RenderingUtils.DipToPix(10);
				menuItem.setPadding(padding, padding, padding, padding);
				menuItem.setTextSize(16);
				menuItem.setBackgroundColor(0xff43484d);
				menuItem.setTextColor(0xffeeeeee);
				menuItem.setGravity(Gravity.CENTER);
				menuItem.setTypeface(Font.Montserrat(getContext()));
			}

			Integer action = getItem(position);

			// getItem returns an Integer, which unboxes to the setText(int) resource overload, so
			// the row shows the localized string for that id.
			menuItem.setText(getItem(position));
			menuItem.setTag(action);

			return menuItem;
		}
	}

	/**
	 * The transport fragment must be attached to its activity; the menu view tree is built once
	 * here and reused by every Show call.
	 */
	public ActionMenu(TransportFragment theTransport, View anchor) {
		anchorView = anchor;
		this.theTransport = theTransport;
		context = theTransport.getActivity();
		RenderingUtils.IsScreenLarge();

		popup = new PopupWindow(context);
		popup.setFocusable(true);
		// Both layout mode and height fill the parent, and the transparent background drawable
		// leaves the inflated layout to draw its own backdrop.
		popup.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		View mainMenu = theTransport.getActivity().getLayoutInflater().inflate(R.layout.mainmenu, null);

		// OpenFilebrowser mode 1 with no start folder is the same call the open_song list action
		// makes.
		Button open = (Button) mainMenu.findViewById(R.id.opensong);
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((FilebrowserHandler) context).OpenFilebrowser(1, null);

				popup.dismiss();
			}
		});

		Button newSong = (Button) mainMenu.findViewById(R.id.newsong);
		newSong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnNewSongClicked();

				popup.dismiss();
			}
		});

		Button advanced = (Button) mainMenu.findViewById(R.id.advancedsettings);
		advanced.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GetStudioActivity().ShowAudioSettingsDialog(false);

				popup.dismiss();
			}
		});

		// Replaces the button labels with localized strings before the view becomes the popup's
		// content.
		SetLocalizedStrings(mainMenu);

		Button importexportmidi = (Button) mainMenu.findViewById(R.id.importexportmidi);
		importexportmidi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two-choice chooser: the positive button exports MIDI, and the negative one opens
				// the browser in the same mode as the import_midi_file action. The popup is
				// dismissed only when a choice is made, so closing the chooser any other way
				// leaves the menu open.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.please_select);
				builder.setPositiveButton(context.getResources().getString(R.string.export_midi), new DialogInterface.OnClickListener() {//Export MIDI
					public void onClick(DialogInterface dialog, int id) {
						GetStudioActivity().AskToExportMIDIFile();
						popup.dismiss();
					}
				});
				builder.setNegativeButton(context.getResources().getString(R.string.import_midi_file), new DialogInterface.OnClickListener() {//Import MIDI
					public void onClick(DialogInterface dialog, int id) {
						((FilebrowserHandler) context).OpenFilebrowser(4, null);
						popup.dismiss();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		Button importaudiofile = (Button) mainMenu.findViewById(R.id.importaudiofile);
		importaudiofile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is dismissed as soon as the request is issued, without waiting for the
				// permission result.
				ArrayList<String> permissionList = new ArrayList<>();
				permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

				GetStudioActivity().GetApplication().requestPermissions(GetStudioActivity(), new DiapasonApp.requestPermissionResultListener() {
					@Override
					public Activity getActivity() {
						return GetStudioActivity();
					}

					@Override
					public boolean wantRetry() {
						return false;
					}

					@Override
					public void onPermissionResult(int result) {
						// A result of 0 first shows an explanation and opens the browser when OK
						// is tapped; any other result opens it at once, so the browser opens in
						// both cases.
						if (result == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

							builder.setMessage(DiapasonApp.getPermissionMessage(getActivity(), false));
							builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									((FilebrowserHandler) context).OpenFilebrowser(2, null);
								}
							});
							AlertDialog dialog = builder.create();

							dialog.show();
						} else
							((FilebrowserHandler) context).OpenFilebrowser(2, null);
					}
				}, permissionList.toArray(new String[permissionList.size()]), false, false);
				popup.dismiss();
			}
		});

		// Opens a two-entry song-management list anchored on the same anchor view. Show hides this
		// button unless the song has been saved in a song folder.
		Button quickgroove = (Button) mainMenu.findViewById(R.id.quickgroove);
		quickgroove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsTracker.SendEvent("MainMenu", "ManageSong");

				// The menu is dismissed before the list is shown, so only the list stays on
				// screen.
				popup.dismiss();
				ListPopupMenu popupMenu = new ListPopupMenu(anchor);
				// Cases 0 and 1 line up with the order in which labels are added below, because
				// every tag and id passed to SetItems is 0. Case 0 browses in song-open mode
				// starting in the song's Snapshots subfolder; case 1 consolidates the current
				// song.
				popupMenu.setDelegate(id -> {
					switch (id) {
						case 0: {
							AnalyticsTracker.SendEvent("MainMenu", "ManageSong_RestoreSnapshot");
							((FilebrowserHandler) context).OpenFilebrowser(1, Song.GetAbsPath() + "/Snapshots");
						}
						break;
						case 1: {
							Song.ConsolidateCurrentSong();
						}
						break;
						default:
							break;
					}
				});
				popupMenu.SetTextSize(20);
				popupMenu.SetItemsCheckable(false);
				popupMenu.SetFont(Font.Montserrat(context));

				ArrayList<String> labels = new ArrayList<>();
				ArrayList<Integer> tags = new ArrayList<>();
				ArrayList<Long> ids = new ArrayList<>();

				labels.add(nString.get(65361));
				tags.add(0);
				ids.add(0L);

				labels.add(nString.get(65360));
				tags.add(0);
				ids.add(0L);

				popupMenu.SetItems(labels, tags, ids);
				popupMenu.Show(true);
			}
		});

		Button getDesktopApp = (Button) mainMenu.findViewById(R.id.getntrackdesktop);
		getDesktopApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OpennTrackUrl();

				popup.dismiss();
			}
		});
		// These text views use the Awesome font so their text renders as glyphs from it.
		TextView tv = (TextView) mainMenu.findViewById(R.id.laptoptext);
		tv.setTypeface(Font.Awesome(context));

		Button buyUpgrade = (Button) mainMenu.findViewById(R.id.buyupgrade);
		buyUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsTracker.SendEvent("Purchase", "PurchaseFromMainMenu");

				GetStudioActivity().ShowSubscriptionInvite(2, "");
				popup.dismiss();
			}
		});

		TextView buyTxt = (TextView) mainMenu.findViewById(R.id.buyfonticon);
		buyTxt.setTypeface(Font.Awesome(context));

		View closeButton = mainMenu.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popup.dismiss();
			}
		});

		// Unlike the user_guide list action, which opens the help page, this button toggles the
		// in-app help.
		Button userguide = (Button) mainMenu.findViewById(R.id.userguide);
		userguide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popup.dismiss();
				GetStudioActivity().ToggleHelp();
			}
		});

		Button savesong = (Button) mainMenu.findViewById(R.id.savesong);
		savesong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnSaveSongClicked();

				popup.dismiss();
			}
		});

		// Below API 23, the compound drawables are removed from the listed buttons so they show
		// text only. The upgrade button loses its drawable only in the studio app when the user
		// lacks level one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			((Button) mainMenu.findViewById(R.id.opensong)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) mainMenu.findViewById(R.id.newsong)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) mainMenu.findViewById(R.id.advancedsettings)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) mainMenu.findViewById(R.id.importexportmidi)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) mainMenu.findViewById(R.id.importaudiofile)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) mainMenu.findViewById(R.id.quickgroove)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) mainMenu.findViewById(R.id.getntrackdesktop)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if (DiapasonApp.IsStudioStatic() && !(((StudioActivity) GetStudioActivity()).HasLevelOne(false, "")))
				((Button) mainMenu.findViewById(R.id.buyupgrade)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) mainMenu.findViewById(R.id.userguide)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			((Button) mainMenu.findViewById(R.id.savesong)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// The content view is attached only after every listener and label is in place; Show and
		// GetNewSongRectForTutorial find their buttons through it.
		popup.setContentView(mainMenu);
	}

	/**
	 * Unchecked cast of the stored context; every caller relies on the host being a
	 * StudioActivity.
	 */
	private StudioActivity GetStudioActivity() {
		return (StudioActivity) context;
	}

	private void OnExportMixdownClicked() {
		SaveDialog.ShowAudioExportDialog(context, null);
	}

	private void OnNewSongClicked() {
		SaveDialog.NewSong(context, null);
	}

	@Override
	public void OnSaveCancelled() {
		Toast.makeText(context, "Didn't save song. It won't be closed.",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void OnSaveCompleted(Song.Format saveFormat) {
		// Only a project save, plain or packed, closes the song; an audio-only mixdown leaves it
		// open and shows a notice.
		if (saveFormat == Song.Format.SONG || saveFormat == Song.Format.PACKED_SONG) {
			CloseSong();
		} else {
			Toast.makeText(context,
					"Only saved audio mixdown. Song won't be closed.",
					Toast.LENGTH_LONG).show();
		}
	}

	private void OnSaveSongClicked() {
		SaveDialog.ShowSaveProjectDialog(context, null);
	}

	/**
	 * Edit commands implemented in native code; onItemClick dispatches the cut, copy, paste,
	 * delete and splice actions to them.
	 */
	public native void NativeCopy();

	/**
	 * onItemClick passes true for cut_slide_left and false for a plain cut.
	 */
	public native void NativeCut(boolean slideLeft);

	public native void NativeCutSlide();

	public native void NativeDeleteParts();

	public native void NativeDeleteTracks();

	public native void NativePaste();

	public native void NativeSplice();

	/**
	 * Appends the menu action string ids to actionsId in display order; each call appends the
	 * whole set again. These ids are the values onItemClick switches on.
	 */
	private void PopulateActionsIdArray(boolean isSongEmpty) {
		actionsId.add(R.string.open_song);
		actionsId.add(R.string.new_song);

		actionsId.add(R.string.save_song);
		actionsId.add(R.string.settings);
		actionsId.add(R.string.export_mixdown);
		actionsId.add(R.string.import_audio_file);
		actionsId.add(R.string.import_midi_file);
		actionsId.add(R.string.export_midi);
		actionsId.add(R.string.quick_groove);
		actionsId.add(R.string.user_guide);

		actionsId.add(R.string.get_ntrack_desktop);

	}

	/**
	 * Builds a fresh view for every adapter row, measures it unconstrained and sums the heights;
	 * for example, 11 rows of 48 px give 528 px. Dividers and list padding are not counted, and an
	 * empty adapter gives 0.
	 */
	public static int getItemHeightofListView(ListView listView) {

		ListAdapter adapter = listView.getAdapter();

		int totalHeight = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);

			item.measure(UNBOUNDED, UNBOUNDED);
			totalHeight += item.getMeasuredHeight();
		}
		return totalHeight;
	}

	// Screen position and size of the new song button: x, y, width, height
	int[] GetNewSongRectForTutorial() {
		// All zeros are returned when there is no content view or no button; the values only make
		// sense once the popup has been laid out on screen.
		int[] rect = {0, 0, 0, 0};
		if (popup != null && popup.getContentView() != null) {
			View newSongButton = popup.getContentView().findViewById(R.id.newsong);
			if (newSongButton == null)
				return rect;
			int[] location = new int[2];
			newSongButton.getLocationOnScreen(location);
			rect[0] = location[0];
			rect[1] = location[1];
			rect[2] = newSongButton.getWidth();
			rect[3] = newSongButton.getHeight();
		}
		return rect;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
		// GetStudioActivity is a cast of context, so it is null only when context is; clicks are
		// ignored once the activity is finishing.
		if (context == null || GetStudioActivity() == null || GetStudioActivity().isFinishing())
			return;

		// The tag set in ActionAdapter.getView is a string-resource id, which is why every case
		// label is a resource id.
		int tag = (Integer) v.getTag();

		switch (tag) {
			case R.string.open_song:
				((FilebrowserHandler) context).OpenFilebrowser(1, null);
				break;

			case R.string.new_song:
				OnNewSongClicked();
				break;

			case R.string.save_song:
				OnSaveSongClicked();
				break;

			case R.string.export_mixdown:
				OnExportMixdownClicked();
				break;

			case R.string.cut:
				NativeCut(false);
				break;

			case R.string.copy:
				NativeCopy();
				break;

			case R.string.paste:
				NativePaste();
				break;

			case R.string.delete_part:
				NativeDeleteParts();
				break;

			case R.string.cut_slide_left:
				NativeCut(true);
				break;

			case R.string.explore_songtree:
				GetStudioActivity().StartSongtreeCommunity();
				break;

			case R.string.splice:
				NativeSplice();
				break;

			case R.string.delete_track:
				NativeDeleteTracks();
				break;

			case R.string.settings:
				GetStudioActivity().ShowAudioSettingsDialog(false);
				break;

			case R.string.estimate_latency:
				ShowEstimateLatencyDialog();
				break;

			case R.string.user_guide:
				GetStudioActivity().OpenHelpPage();
				break;

			case R.string.import_audio_file:
				((FilebrowserHandler) context).OpenFilebrowser(2, null);
				break;

			case R.string.import_midi_file:
				((FilebrowserHandler) context).OpenFilebrowser(4, null);
				break;

			case R.string.export_midi:
				GetStudioActivity().AskToExportMIDIFile();
				break;

			case R.string.get_ntrack_desktop:
				OpennTrackUrl();
				break;

			case R.string.quick_groove:
				GetStudioActivity().ShowQuickGrooveDialog();
				break;

			default:
				Log.e(TAG, "Action not handled!");
				break;
		}

		// The popup closes after every action, including one that is logged as not handled.
		Dismiss();
	}

	public void Dismiss() {
		if (popup != null)
			popup.dismiss();
	}

	/**
	 * Returns at once if the popup is already visible, so visibility is not recomputed while it is
	 * showing.
	 */
	public void Show() {
		if (popup.isShowing())
			return;

		// hasAccess is true when the user lacks level one: the upgrade button and cart icon are
		// shown and the spacer is hidden; a level-one user gets the reverse.
		boolean hasAccess = !GetStudioActivity().HasLevelOne(false, "");
		View v = popup.getContentView();
		View buyUpgradeButton = v
				.findViewById(R.id.buyupgrade);

		if (buyUpgradeButton != null)
			buyUpgradeButton.setVisibility(hasAccess ? View.VISIBLE : View.GONE);
		View shoppingCartButton = v.findViewById(R.id.buyfonticon);
		if (shoppingCartButton != null)
			shoppingCartButton.setVisibility(hasAccess ? View.VISIBLE: View.GONE);
		View buyUpgradeSpace= v.findViewById(R.id.buyupgrade_space);
		if (buyUpgradeSpace != null)
			buyUpgradeSpace.setVisibility(hasAccess ? View.GONE: View.VISIBLE);

		// hide quickgroove button unless the song was saved in a song folder
		boolean show = (Song.IsSongFolder(Song.GetAbsPath()) && Song.HasEverBeenSaved());
		// Unlike the lookups above, this one has no null check, so the mainmenu layout must
		// contain quickgroove.
		View groooveButton = popup.getContentView().findViewById(R.id.quickgroove);
		groooveButton.setVisibility(show ? View.VISIBLE : View.GONE);

		// Shown centred in the anchor's window with no offset.
		popup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

	}

	void OpennTrackUrl() {
		try {
			// The link parameter differs for level-one users. If no activity can open the link,
			// the exception is only logged.
			String trackid = (((StudioActivity) GetStudioActivity()).HasLevelOne(false, "") ? "android_desktop_rd_pro" : "android_desktop_rd");
			String link = "http://audio-app.example/rd?d=" + trackid;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			GetStudioActivity().startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
			nTrackLog.d("ActionMenu", "ActionMenu ActivityNotFoundException");
		}

	}

	private void ShowEstimateLatencyDialog() {
	}

	/**
	 * Sets each main-menu label from a numeric string key; the save button's text joins two
	 * strings with " / ".
	 */
	void SetLocalizedStrings(View v) {
		nString.Button(v, R.id.newsong, 40306);
		nString.Button(v, R.id.opensong, 57912);
		Button saveSong = (Button) v.findViewById(R.id.savesong);
		if (saveSong != null)
			saveSong.setText(nString.get(57918)
					+ " / " + nString.get(65279));
		nString.Button(v, R.id.importaudiofile, 65224);

		nString.Button(v, R.id.importexportmidi, 65225);
		nString.Button(v, R.id.quickgroove, 65362);
		nString.Button(v, R.id.advancedsettings, 40541);
		nString.Button(v, R.id.userguide, 57937);
		nString.Button(v, R.id.buyupgrade, 65229);
		nString.Button(v, R.id.getntrackdesktop, 65230);
	}

}
