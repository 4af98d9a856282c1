/*
 * Hosts the effects chain of one mixer channel, as a dialog or an embedded panel, and drives a
 * native effects object through JNI. onCreateView creates the native object for the channel, and
 * onDestroyView releases it. Effects, controls and presets are shown in three adapters that are
 * filled from native data. Selecting an effect row sets currentEffect, which picks one of three
 * layouts: an audio-route properties button, a native editor view, or the generic parameter list.
 * It then loads that effect's presets, controls and bypass state. Spinner handlers act on a
 * selection only after the user has opened the spinner.
 */
package com.taltabex.studio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.taltabex.common.CustomSpinner;
import com.taltabex.common.DynamicListView;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.StableArrayAdapter;
import com.taltabex.common.nTrackBaseActivity;
import com.taltabex.common.utils.Font;
import com.taltabex.diapason.DiapasonApp;

public class EffectBox extends DialogFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	private static final String TAG = "Effect Box";
	/**
	 * Relays view-created and view-destroyed events to listeners added through AddListener and
	 * RemoveListener.
	 */
	private FragmentViewListenerHandler hListener = new FragmentViewListenerHandler();

	/**
	 * The values are set straight on the fields. The channel, the height and the selection are
	 * written to the saved state.
	 */
	public static EffectBox NewInstanceWithID(int channelID, int maxHeightPixels) {
		EffectBox f = new EffectBox();
		f.theChannelID = channelID;
		f.maxHeightPixels = maxHeightPixels;
		return f;
	}

	/**
	 * The ordinal is the kind number passed from native code: 0 is Float, 1 is Bool and 2 is List.
	 */
	enum ParameterKind {
		Float, Bool, List
	}

	/**
	 * Height of the embedded panel on screens that are not large; it is kept across recreation
	 * under "max_height_pixels".
	 */
	int maxHeightPixels;

	/**
	 * Handle returned by InitNativeObject in onCreateView and released in onDestroyView; every
	 * fx-list call and every swap passes it.
	 */
	private long nativePtr = 0L;
	private int theChannelID = 0;
	private FxAdapter fxAdapter = null;
	private DynamicListView fxListView = null;

	private ControlsAdapter controlsAdapter = null;
	private ListView controlsListView = null;

	private View theFragmentView;
	private View controlsSection;

	private CustomSpinner presetsSpinner;

	private EditText savePresetEditText;
	private Button bypassButton;

	private native void NativeCreateProperties(long effectPtr,
			int theChannelID, int thePosition);

	private native String getAudioroutePackageName(long effectPtr);


	/**
	 * Effect whose controls and presets are shown; null means nothing is selected, and the
	 * controls section is then hidden.
	 */
	private EffectInfo currentEffect;

	private native int NativeGetCurrentPreset(long effectPtr);

	private native void NativeSetPreset(long effectPtr, int presetNumber);

	private native boolean NativeDeletePreset(long effectPtr, int presetNumber);

	private native boolean NativeSavePreset(long effectPtr, String presetName);
	private native int NativeGetPresetsNumber(long effectPtr);

	private native String[] NativeGetPresetsList(long effectPtr);

	private native String[] NativeGetValuesList(long effectPtr,
			int controlIndex);

	private native float NativeGetControlValue(long effectPtr, int controlIndex);

	private native String NativeGetFormattedControlValue(long effectPtr,
			int controlIndex);

	private native boolean NativeSetControlValue(long effectPtr,
			int controlIndex, float value);

	private native void NativeSetBypass(long effectPtr, boolean bypassed);

	private native boolean NativeGetBypass(long effectPtr);

	private native void NativeSwapEffects(long effectPtr, int pos1, int pos2);

	private native long InitNativeObject(int theChannelID);

	private native void ReleaseNativeObject(long nativePtr);

	private native void NativeRefreshFxAdapter(long fxAdapterNativePtr);

	private native void NativeRefreshControlsAdapter(long controlsAdapterPtr);

	private native void ShowAudiorouteProperties(long thePtr);

	public boolean AddListener(FragmentViewListener l) {
		return hListener.AddListener(l);
	}

	public void ClearListeners() {
		hListener.ClearListeners();
	}

	/**
	 * The spinner position is used as the native preset number. A false return from native code
	 * means the preset is a default one, which is kept and reported in a toast.
	 */
	void DeleteCurrentPreset() {
		int presetToDel = presetsSpinner.getSelectedItemPosition();

		if (null != currentEffect) {
			if (!NativeDeletePreset(currentEffect.GetNativeInstance(),
					presetToDel)) {
				Toast.makeText(getActivity(), "Can't delete default presets!",
						Toast.LENGTH_LONG).show();
			} else {
				RefreshPresetsAdapter();
			}
		}
	}

	/**
	 * Called on every fx refresh, so the label and the dialog title follow channel renames.
	 */
	public void RefreshChannelLabel() {
		((TextView) findView(R.id.text_channel_name)).setText(Channel
				.GetName(theChannelID));
		if (getDialog() != null) {
			getDialog()
					.setTitle("Effects: " + Channel.GetName(theChannelID));
		}
	}

	/**
	 * Gives 0 when no effect is selected, instead of dereferencing a null currentEffect.
	 */
	private long GetCurrentEffectPtr() {
		return currentEffect == null ? 0L : currentEffect.GetNativeInstance();
	}

	public boolean RemoveListener(FragmentViewListener l) {
		return hListener.RemoveListener(l);
	}

	/**
	 * Wraps one native parameter in a ControlInfo and appends it. The kind number must be 0 to 2,
	 * or the ControlInfo constructor throws.
	 */
	private void AddElementToControlsAdapter(long pluginInstancePtr,
			int controlIndex, String parameterName, int parameterKind) {
		controlsAdapter.add(new ControlInfo(pluginInstancePtr, controlIndex,
				parameterName, parameterKind));
	}

	/**
	 * Appends one effect row. The order of appends sets the positions used by SetCurrentEffect,
	 * swaps and the saved selection.
	 */
	private void AddElementToFxAdapter(String effectName,
			boolean isEffectBypassed, int effectType, int isInstrument,
			int hasOwnProperties, int isDirectX, int pluginIndex) {

		fxAdapter.add(new EffectInfo(effectName, isEffectBypassed, effectType,
				isInstrument, hasOwnProperties, isDirectX, pluginIndex));
	}

	private void ClearFxAdapter() {
		fxAdapter.clear();
	}

	private void ClearControlsAdapter() {
		controlsAdapter.clear();
	}

	/**
	 * Returns when the view is not built yet. An empty chain swaps the list and controls for the
	 * no-effects button. Otherwise the controls show only while an effect is selected.
	 */
	private void ShowEmptyEffectListView(boolean empty) {
		if (controlsSection == null)
			return;

		if (empty) {
			controlsSection.setVisibility(View.GONE);
			fxListView.setVisibility(View.GONE);
			findView(R.id.button_nofx).setVisibility(View.VISIBLE);
		} else {
			controlsSection
					.setVisibility(currentEffect != null ? View.VISIBLE :
							View.GONE );
			fxListView.setVisibility(View.VISIBLE);
			findView(R.id.button_nofx).setVisibility(View.GONE);
		}
	}

	/**
	 * The EditText is kept in a field so the Save handler can read the typed name when the button
	 * is pressed.
	 */
	private void ShowSavePresetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose name for preset to save");
		savePresetEditText = new EditText(getActivity());
		builder.setView(savePresetEditText);

		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String savePresetName = savePresetEditText.getText().toString();
				// On success the refreshed list's last entry is selected. The open flag is cleared
				// first so this programmatic selection does not reach onItemSelected and reload a
				// preset. A false return means the name matches a default preset.
				if (NativeSavePreset(currentEffect.GetNativeInstance(),
						savePresetName)) {
					RefreshPresetsAdapter();
					presetsSpinnerWasOpened = false;
					presetsSpinner.setSelection(presetsAdapter.getCount() - 1);
				} else {
					Toast.makeText( getActivity(), "Can't override a default preset!", Toast.LENGTH_LONG ).show();
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Rereads the bypass state from native code rather than trusting the button tag, then redraws
	 * the fx rows so the bypassed text colour updates.
	 */
	public void UpdateBypassVisuals() {
		if (currentEffect == null)
			return;
		SetBypassChecked(NativeGetBypass(currentEffect.GetNativeInstance()));
		RefreshFxAdapter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_bypass:
			OnBypassClicked();
			return;
		case R.id.button_close:
			( (nTrackBaseActivity)getActivity() ).ShowEffectBox( theChannelID );
			return;
		case R.id.button_add:
			// With no break, an allowed add falls through to the no-effects case and opens the
			// effect selection dialog.
			if (!Channel.CanAddEffect(theChannelID,
					(nTrackBaseActivity) getActivity())) {
				return;
			}
		case R.id.button_nofx:
			((nTrackBaseActivity) getActivity())
					.ShowEffectSelectionDialog(theChannelID);
			return;

		case R.id.button_remove:
			// Instrument slots cannot be removed here.
			if (currentEffect == null || currentEffect.isInstrument != 0)
				return;
			// The pointer is read before the selection is cleared. SetCurrentEffect may defer its
			// work behind a slide-out animation, so currentEffect is also nulled directly before
			// the activity removes the effect.
			long nativePtrToDel = currentEffect.GetNativeInstance();
			SetCurrentEffect(-1);
			currentEffect = null;
			( (nTrackBaseActivity) getActivity() ).RemoveEffect(
					theChannelID, nativePtrToDel);
			RefreshFxAdapter();
			break;

		case R.id.arrow_right:
			// Toggles the left bar. The chevron points right while the bar is shown and left while
			// it is hidden.
			if (findView(R.id.vertical_left_bar).getVisibility() == View.GONE) {
				findView(R.id.vertical_left_bar).setVisibility(View.VISIBLE);
				((ImageButton) findView(R.id.arrow_right))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.chevron_right));
			} else {
				findView(R.id.vertical_left_bar).setVisibility(View.GONE);
				((ImageButton) findView(R.id.arrow_right))
						.setImageDrawable(getResources().getDrawable(
								R.drawable.chevron_left));
			}

			break;
		case R.id.show_audioroute_properties:
			ShowAudiorouteProperties(currentEffect.GetNativeInstance());
			break;
		case R.id.button_save_preset:
			ShowSavePresetDialog();
			return;
		case R.id.button_delete_preset:
			DeleteCurrentPreset();
			return;
		default:
			Log.e("Effectbox", "button not handled");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		Dialog dlg = super.onCreateDialog(bundle);
		dlg.setTitle("Effects: " + Channel.GetName(theChannelID));
		return dlg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The channel and the height come back from the state saved in onSaveInstanceState. These
		// keys must match the ones written there.
		if (null != savedInstanceState) {
			// A missing height key keeps the value set by NewInstanceWithID.
			theChannelID = savedInstanceState.getInt("channel");
			maxHeightPixels = savedInstanceState.getInt("max_height_pixels", maxHeightPixels);
		}

		// Order matters: the native object must exist before any adapter refresh, because
		// refreshes pass nativePtr.
		GetnTrackActivity().CloseMixerStripeIfVisible();
		nativePtr = InitNativeObject(theChannelID);

		fxAdapter = new FxAdapter(getActivity(),
				android.R.layout.simple_list_item_checked);
		controlsAdapter = new ControlsAdapter(getActivity(),
				android.R.layout.simple_list_item_1);
		presetsAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.list_item_presets);

		theFragmentView = inflater.inflate(R.layout.effect_box, container,
				false);

		// With no dialog, the view is embedded: it is 400 dp tall on large screens and
		// maxHeightPixels tall elsewhere. As a dialog under Songtree, the window takes 90% of the
		// screen in each direction.
		if (getDialog() == null) {
			ViewGroup.LayoutParams layoutParams = theFragmentView.getLayoutParams();
			layoutParams.height = (RenderingUtils.DipToPix(400) );
			if (!RenderingUtils.IsScreenLarge()) {
				layoutParams.height = maxHeightPixels;
			}
			theFragmentView.setLayoutParams( layoutParams );
		} else {
			if (DiapasonApp.IsSongtree()) {
				getDialog()
						.getWindow()
						.setLayout(
								(int) (RenderingUtils.GetScreenWidth() * 0.9),
								(int) (RenderingUtils.GetScreenHeight() * 0.9) );
			}
		}

		controlsSection = findView(R.id.section_controls);

		// Effects list box
		fxListView = (DynamicListView) findView(R.id.listview_effects);
		fxListView.setAdapter(fxAdapter);
		fxListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		fxListView.setOnItemClickListener(this);
		fxListView.setSwapListener(new DynamicListView.SwapElementsListener() {

			@Override
			public void onSwapElements(int childIndex1, int childIndex2) {
				// The six insert and remove steps below should not each redraw the list.
				fxAdapter.setNotifyOnChange(false);
				// Enforcing 1st elem smaller than 2nd
				if (childIndex2 < childIndex1) {
					int tmp = childIndex2;
					childIndex2 = childIndex1;
					childIndex1 = tmp;
				}

				// A placeholder holds the first slot so the second index stays valid while items
				// move. Example with [A,B,C], swapping 0 and 2: remove A gives [B,C]; insert F at
				// 0 gives [F,B,C]; remove C gives [F,B]; insert A at 2 gives [F,B,A]; remove F
				// gives [B,A]; insert C at 0 gives [C,B,A].
				EffectInfo firstElem = fxAdapter.getItem(childIndex1);
				EffectInfo secondElem = fxAdapter.getItem(childIndex2);

				fxAdapter.remove(firstElem);

				EffectInfo fakeInfo1 = new EffectInfo("", false, 0, 0, 0, 0, 0);
				fxAdapter.insert(fakeInfo1, childIndex1);

				fxAdapter.remove(secondElem);
				fxAdapter.insert(firstElem, childIndex2);

				fxAdapter.remove(fakeInfo1);

				fxAdapter.insert(secondElem, childIndex1);

				// The highlight follows the moved effect: if row 0 was selected in the example,
				// row 2 is selected afterwards.
				int selectedIndex = fxAdapter.GetSelected();
				if (selectedIndex == childIndex1) {
					fxAdapter.SetSelected(childIndex2);
				} else if (selectedIndex == childIndex2) {
					fxAdapter.SetSelected(childIndex1);
				}

				// Applies the same swap to the native chain, keeping list positions and native
				// effect positions aligned.
				NativeSwapEffects(nativePtr, childIndex1, childIndex2);
			}
		});

		// Controls list box
		controlsListView = (ListView) findView(R.id.listview_effect_parameters);
		controlsListView.setAdapter(controlsAdapter);

		// In dialog mode the parameter list starts hidden; DoSetCurrentEffect shows it when the
		// selected effect uses generic controls.
		if (getDialog() != null) {
			controlsListView.setVisibility(View.GONE);
		}

		findView(R.id.button_add).setOnClickListener(this);
		findView(R.id.button_nofx).setOnClickListener(this);
		findView(R.id.button_remove).setOnClickListener(this);
		findView(R.id.button_close).setOnClickListener(this);
		findView(R.id.arrow_right).setOnClickListener(this);

		findView(R.id.show_audioroute_properties).setOnClickListener(this);

		// The flag stays false until the user opens the presets spinner, so the spinner's initial
		// selection event does not apply a preset.
		presetsSpinnerWasOpened = false;
		presetsSpinner = (CustomSpinner) findView(R.id.spinner_presets);
		presetsSpinner.setAdapter(presetsAdapter);
		presetsSpinner.setOnItemSelectedListener(this);
		presetsSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
			@Override
			public void onSpinnerOpened() {
				presetsSpinnerWasOpened = true;
			}

			@Override
			public void onSpinnerClosed() {
			}
		});

		bypassButton = (Button) findView(R.id.button_bypass);
		bypassButton.setOnClickListener(this);
		findView(R.id.button_save_preset).setOnClickListener(this);
		findView(R.id.button_delete_preset).setOnClickListener(this);

		Typeface tf = Font.Awesome(getActivity());
		((Button) findView(R.id.button_add)).setTypeface(tf);
		((Button) findView(R.id.button_remove)).setTypeface(tf);
		((Button) findView(R.id.button_close)).setTypeface(tf);
		((Button) findView(R.id.button_save_preset)).setTypeface(tf);
		((Button) findView(R.id.button_delete_preset)).setTypeface(tf);
		bypassButton.setTypeface(tf);

		// The list is filled first because SetCurrentEffect ignores positions other than -1 while
		// the adapter is empty. A saved -1 restores an empty selection.
		if (null != savedInstanceState) {
			RefreshFxAdapter();
			SetCurrentEffect(savedInstanceState.getInt("selected_effect") );
		} else {
			SelectLastEffect(theChannelID);
		}

		// Refreshes again after the selection so the label, the empty state and the sanity check
		// reflect the final state.
		RefreshFxAdapter();

		return theFragmentView;
	}

	@Override
	public void onDestroyView() {
		// Pairs with InitNativeObject in onCreateView, so each created view owns exactly one
		// native object.
		ReleaseNativeObject(nativePtr);
		hListener.CallOnFragmentViewDestroyed(this);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SetCurrentEffect(position);
	}

	/**
	 * Reads the native bypass state and writes its opposite, so the button toggles even if the UI
	 * is stale.
	 */
	private void OnBypassClicked() {
		if (currentEffect == null)
			return;
		boolean bypassEnabled = !NativeGetBypass(currentEffect
				.GetNativeInstance());
		NativeSetBypass(currentEffect.GetNativeInstance(), bypassEnabled);

		UpdateBypassVisuals();
	}

	/**
	 * Reloads the controls from native code, then reloads the presets, since a control change can
	 * change the preset list or its names.
	 */
	private void RefreshControlsAdapter() {
		NativeRefreshControlsAdapter(nativePtr);
		RefreshPresetsAdapter();
	}

	private void RefreshFxAdapter() {
		RefreshChannelLabel();
		NativeRefreshFxAdapter(nativePtr);
		ShowEmptyEffectListView(fxAdapter.getCount() == 0);
		SanityCheck();
	}

	private void RefreshPresetsAdapter() {
		presetsAdapter.clear();
		// Requires a selected effect. A null list leaves the presets spinner empty.
		String[] presets = NativeGetPresetsList(currentEffect.GetNativeInstance());
		if (presets == null)
			return;
		for (String preset : presets) {
			presetsAdapter.add(preset);
		}
	}

	/**
	 * Drops the selection when the current effect's native instance no longer appears in the
	 * refreshed list, for example after removal elsewhere.
	 */
	private void SanityCheck() {
		// should call on every refresh
		if (currentEffect != null) {
			for (int i = 0; i < fxAdapter.getCount(); ++i) {
				EffectInfo effectInfo = fxAdapter.getItem(i);
				if (effectInfo != null
						&& effectInfo.GetNativeInstance() == currentEffect
								.GetNativeInstance()) {
					return;
				}
			}
		}
		if (currentEffect != null) {
			SetCurrentEffect(-1);
		}
	}

	/**
	 * Does nothing without a selection or with a zero native instance. Otherwise it loads the
	 * controls and presets, selects the native current preset without triggering onItemSelected,
	 * syncs the bypass icon and shows the controls section.
	 */
	void FinishUpdateEffect() {
		if (currentEffect == null)
			return;
		if (0L == currentEffect.GetNativeInstance())
			return;
		NativeGetPresetsList(currentEffect.GetNativeInstance());

		RefreshControlsAdapter();

		presetsSpinnerWasOpened = false;
		presetsSpinner.setSelection(NativeGetCurrentPreset(currentEffect
				.GetNativeInstance()));

		// Update bypass button
		SetBypassChecked(NativeGetBypass(currentEffect.GetNativeInstance()));

		controlsSection.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores selection events unless the user opened the spinner. The flag is cleared at once
		// so each open applies at most one preset.
		if (!presetsSpinnerWasOpened) {
			return;
		}
		presetsSpinnerWasOpened = false;

		if (currentEffect != null) {
			NativeSetPreset(currentEffect.GetNativeInstance(), position);
		}
		RefreshControlsAdapter();
	}

	/**
	 * Valid positions select a row. -1 clears the selection and hides the controls; -2 selects the
	 * last effect; any other value is logged. Returns early if the fragment has no activity.
	 */
	void DoSetCurrentEffect(final int pos) {
		final Activity activity = getActivity();
		if (activity == null)
			return;
		if( pos >= 0 && pos < fxAdapter.getCount() ) {
			currentEffect = fxAdapter.getItem(pos);
			// Audio-route effects show a properties button with the routed package's icon, and
			// they hide both the generic list and the editor host.
			if (IsAudioroute(currentEffect)) {
				findView(R.id.showaudioroute_properties).setVisibility(
						View.VISIBLE);

				final ImageButton showAudioroutePropertiesButton = (ImageButton) findView(R.id.show_audioroute_properties);
				final StudioActivity studioActivity = (StudioActivity) getActivity();
				// Without a StudioActivity the method returns here, before FinishUpdateEffect.
				if( null == studioActivity ) return;

				showAudioroutePropertiesButton.setImageDrawable( studioActivity.getPackageIcon( getAudioroutePackageName( currentEffect.GetNativeInstance() ) ) );

				findView(R.id.listview_effect_parameters).setVisibility(
						View.GONE);
				findView(R.id.editor_host).setVisibility(View.GONE);
			} else {
				if (HasOwnEditor(currentEffect)) {
					findView(R.id.showaudioroute_properties).setVisibility(
							View.GONE);
					findView(R.id.listview_effect_parameters).setVisibility(
							View.GONE);

					findView(R.id.editor_host).setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					params.topMargin = 0 * RenderingUtils.DipToPix(0);
					params.bottomMargin = params.topMargin;
					params.rightMargin = params.bottomMargin;
					params.leftMargin = params.rightMargin;
					// The native editor is created only once its window exists; the callback
					// passes that window, the channel and the captured row position to
					// NativeCreateProperties.
					BottomPanelView customView = new BottomPanelView(activity,
							new BottomPanelView.OnWindowCreated() {
								@Override
								public void OnNativeWindowCreated(
										final long nativeViewPtr) {
									NativeCreateProperties(nativeViewPtr,
											theChannelID, pos);
								}
							});
					customView.setLayoutParams(params);
					((ViewGroup) findView(R.id.editor_host))
							.addView(customView);
				} else {
					findView(R.id.showaudioroute_properties).setVisibility(
							View.GONE);
					findView(R.id.listview_effect_parameters).setVisibility(
							View.VISIBLE);
				}

			}
			FinishUpdateEffect();
		} else {
			if( pos == -1 ) {
				currentEffect = null;
				controlsSection.setVisibility( View.GONE );
			} else if( pos == -2 ) {
				SelectLastEffect();
			} else {
				Log.e( "EffectBox", "Invalid position index for SetCurrentEffect" );
			}
		}
	}

	/**
	 * Entry point for changing the selection. Row highlighting updates at once, and the rest of
	 * the work happens in DoSetCurrentEffect.
	 */
	void SetCurrentEffect(final int pos) {
		// With an empty list only -1, which drops the selection, goes on.
		if (fxAdapter.getCount() <= 0 && pos != -1) {
			return;
		}
		fxAdapter.SetSelected(pos);
		// An effect editor is on screen: it slides right by its own width over 500 ms. After that
		// the host is hidden, emptied and reset to its resting position before the new effect
		// loads, so editors never stack.
		if (((ViewGroup) findView(R.id.editor_host)).getChildCount() > 0) {
			// Slide the current editor out before switching effect
			ObjectAnimator mAnimator = ObjectAnimator.ofFloat(
					findView(R.id.editor_host),
					"translationX",
					findView(R.id.editor_host).getWidth());
			mAnimator.setDuration(500);
			mAnimator.addListener( new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(
								Animator animation) {
							super.onAnimationEnd(animation);
							Handler mainHandler = new Handler( Looper.getMainLooper() );
							// Posted to the main looper so the view teardown runs after the
							// animator's end callback returns.
							mainHandler.post( new Runnable() {
								@Override
								public void run() {
									findView(
											R.id.editor_host)
											.setVisibility( View.GONE);
									((ViewGroup) findView(R.id.editor_host) ).removeAllViews();
									findView(
											R.id.editor_host)
											.setTranslationX(0);

									DoSetCurrentEffect(pos);
								}
							} );
						}
					});
			mAnimator.start();
		} else {
			DoSetCurrentEffect(pos);
		}
	}

	/**
	 * Keeps the highlighted row index (-1 for none) apart from the ListView's own choice state.
	 * SetSelected redraws every row.
	 */
	private class FxAdapter extends StableArrayAdapter<EffectInfo> {

		private int selected = -1;

		public int GetSelected() {
			return selected;
		}

		public void SetSelected(int selected) {
			this.selected = selected;
			notifyDataSetChanged();
		}

		FxAdapter(Context context, int id) {
			super(context, id);
		}

		/**
		 * Builds a fresh TextView for each row, ignoring convertView. The tag holds the row
		 * position. Bypassed effects use a separate text colour, and only the selected row gets
		 * the darkened background; 0 is transparent.
		 */
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			EffectInfo currentEffectInfo = getItem(pos);
			String currentString = currentEffectInfo.name;
			TextView textView = new TextView(getContext());

			textView.setText(currentString);
			textView.setTag(pos);
			textView.setTextSize(16);
			textView.setPadding(7, 7, 7, 7);

			Resources theResources = parent.getContext().getResources();
			int bypassTextColor = theResources
					.getColor(R.color.bottom_panel_fxtext_bypass);
			int nonbypddedTextColor = theResources
					.getColor(R.color.bottom_panel_fxtext);
			int selectedBackgroundColor = theResources
					.getColor(R.color.bottom_panel_darken_bg);
			textView.setTextColor(currentEffectInfo.bypassed ? bypassTextColor
					: nonbypddedTextColor);
			textView.setBackgroundColor(pos == selected ? selectedBackgroundColor
					: 0);
			return textView;
		}
	}

	/**
	 * Stores the state in the button tag and shows the broken-chain glyph when bypassed and the
	 * link glyph otherwise, using the icon font set in onCreateView.
	 */
	void SetBypassChecked(Boolean bypassed) {
		Button bypassButton = (Button) findView(R.id.button_bypass);
		bypassButton.setTag(bypassed);
		bypassButton.setText(bypassed ? R.string.fa_chain_broken
				: R.string.fa_link);
	}

	private ArrayAdapter<String> presetsAdapter;
	/**
	 * Shared gate between onSpinnerOpened and onItemSelected. Code that calls setSelection itself
	 * clears it first.
	 */
	boolean presetsSpinnerWasOpened = false;

	/**
	 * Binds one row per effect parameter and shows only the widget that matches its kind: a seek
	 * bar for Float, a switch for Bool, a spinner for List. It also serves as the listener for
	 * every seek bar.
	 */
	private class ControlsAdapter extends ArrayAdapter<ControlInfo> implements
			SeekBar.OnSeekBarChangeListener {
		/**
		 * One flag shared by all list spinners in the adapter: opening any of them arms the next
		 * selection event of whichever spinner fires.
		 */
		boolean valuesSpinnerWasOpened = false;
		private Context ctx;

		ControlsAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.ctx = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ControlInfo controlInfo = getItem(position);
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.effect_control, null);
			}

			TextView nameTextView = (TextView) convertView
					.findViewById(R.id.textview_name);
			TextView valueTextView = (TextView) convertView
					.findViewById(R.id.textview_value);

			final SeekBar theSeekBar = (SeekBar) convertView
					.findViewById(R.id.seekbar_value);
			// Listeners are set again on each bind, and the tag points at the current ControlInfo,
			// so recycled rows act on the right parameter.
			theSeekBar.setTag(controlInfo);
			theSeekBar.setOnSeekBarChangeListener(this);

			final Switch theSwitch = (Switch) convertView
					.findViewById(R.id.switch_value);
			theSwitch.setTag(controlInfo);

			theSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// only react to changes made by the user
							if (!buttonView.isPressed()) {
								return;
							}

							ControlInfo theControlStructure = (ControlInfo) theSwitch
									.getTag();
							// A Bool is written as 1 or 0. A true return reloads all controls,
							// since one change can affect others.
							if (NativeSetControlValue(
									theControlStructure.pluginInstancePtr,
									theControlStructure.index,
									isChecked ? 1f : 0f)) {
								RefreshControlsAdapter();
							}
							TextView theTextView = (TextView) ((View) buttonView
									.getParent())
									.findViewById(R.id.textview_value);
							theTextView
									.setText(NativeGetFormattedControlValue(
											theControlStructure.pluginInstancePtr,
											theControlStructure.index));
						}
					});

			final CustomSpinner theValuesSpinner = (CustomSpinner) convertView
					.findViewById(R.id.spinner_value);
			theValuesSpinner.setTag(controlInfo);
			theValuesSpinner
					.setVisibility(controlInfo.parameterKind == ParameterKind.List ? View.VISIBLE
							: View.GONE);

			theSwitch
					.setVisibility(controlInfo.parameterKind == ParameterKind.Bool ? View.VISIBLE
							: View.GONE);
			theSeekBar
					.setVisibility(controlInfo.parameterKind == ParameterKind.Float ? View.VISIBLE
							: View.GONE);

			convertView
					.findViewById(R.id.textview_value)
					.setVisibility(
							controlInfo.parameterKind != ParameterKind.List ? View.VISIBLE
									: View.GONE);

			float controlValue = NativeGetControlValue(
					controlInfo.pluginInstancePtr, controlInfo.index);

			// Native values run from 0 to 1. A Float maps to progress as max times value: with max
			// 100 and value 0.25 the bar shows 25.
			if (controlInfo.parameterKind == ParameterKind.Float) {
				theSeekBar
						.setProgress((int) (theSeekBar.getMax() * controlValue));
			} else if (controlInfo.parameterKind == ParameterKind.List) {
				String[] theValues = NativeGetValuesList(
						currentEffect.GetNativeInstance(), controlInfo.index);

				ArrayAdapter<String> theValuesAdapter = new ArrayAdapter<String>(
						getActivity(), R.layout.list_item_presets, theValues);
				theValuesSpinner.setAdapter(theValuesAdapter);
				valuesSpinnerWasOpened = false;
				// A List value maps to an index by truncating (count - 1) times value: with 5
				// entries and 0.5, entry 2 is selected. The write below reverses this, giving 2 /
				// 4 = 0.5.
				theValuesSpinner
						.setSelection((int) ((theValues.length - 1) * controlValue));
				theValuesSpinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								if (!valuesSpinnerWasOpened)
									return;
								valuesSpinnerWasOpened = false;

								ControlInfo theControlStructure = controlInfo;

								if (NativeSetControlValue(
										theControlStructure.pluginInstancePtr,
										theControlStructure.index, position
												/ (float) (parent
														.getAdapter()
														.getCount() - 1))) {
									RefreshControlsAdapter();
								}
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
				theValuesSpinner
						.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
							@Override
							public void onSpinnerOpened() {
								valuesSpinnerWasOpened = true;
							}

							@Override
							public void onSpinnerClosed() {
							}

						});
			} else {
				// A Bool is shown as on when its value is above 0.5.
				theSwitch.setChecked(controlValue > 0.5);
			}

			nameTextView.setText(controlInfo.name);
			valueTextView.setText(NativeGetFormattedControlValue(
					controlInfo.pluginInstancePtr, controlInfo.index));
			return convertView;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			ControlInfo theControlStructure = (ControlInfo) seekBar.getTag();
			// Only user drags are written back, so setProgress during binding does not change the
			// plugin. The value sent is progress / max. The value label is refreshed in either
			// case.
			if (fromUser
					&& NativeSetControlValue(
							theControlStructure.pluginInstancePtr,
							theControlStructure.index,
							(float) progress / seekBar.getMax())) {
				RefreshControlsAdapter();
			}

			TextView theTextView = (TextView) ((View) seekBar.getParent())
					.findViewById(R.id.textview_value);
			theTextView.setText(NativeGetFormattedControlValue(
					theControlStructure.pluginInstancePtr,
					theControlStructure.index));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

	/**
	 * Identifies one plugin parameter by its native instance and its index.
	 */
	public class ControlInfo {
		public long pluginInstancePtr;
		public int index;
		public String name;
		ParameterKind parameterKind;

		ControlInfo(long thePluginInstancePtr, int theIndex,
				String theParameterName, int parameterKindNativeValue) {
			pluginInstancePtr = thePluginInstancePtr;
			index = theIndex;
			name = theParameterName;
			// Maps the native kind number to the enum by ordinal; values outside 0 to 2 throw
			// ArrayIndexOutOfBoundsException.
			parameterKind = ParameterKind.values()[parameterKindNativeValue];
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Under Songtree, the dialog window is resized to 95% of the screen in each direction on
		// every resume. Embedded use returns early.
		if (DiapasonApp.IsSongtree()) {
			if (getDialog() == null)
				return;
			Window dlgWin = getDialog().getWindow();
			if (dlgWin == null)
				return;
			WindowManager.LayoutParams WinParams = dlgWin.getAttributes();
			WinParams.width = (int) (RenderingUtils.GetScreenWidth() * 0.95);
			WinParams.height = (int) (RenderingUtils.GetScreenHeight() * 0.95);
			dlgWin.setAttributes(WinParams);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tells the listeners about the new view and its parent container.
		hListener.CallOnFragmentViewCreated(this, view, view.getParent());
	}

	/**
	 * Does nothing when the chain is empty.
	 */
	public void SelectLastEffect() {
		if (fxAdapter.getCount() > 0) {
			SetCurrentEffect(fxAdapter.getCount() - 1);
		}
	}

	public void SelectLastEffect(int channelID) {
		SetChannelID(channelID);
		SelectLastEffect();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Refreshes at once so the list, the label and the empty state show the new channel.
	 */
	public void SetChannelID(int channelID) {
		theChannelID = channelID;
		RefreshFxAdapter();
	}

	/**
	 * Decides by effect name: exact matches for VocalTune and Compressor, substring matches for
	 * Amp, RealReverb and Convolverb. A name such as "Bass Amp" therefore gets the native editor.
	 */
	boolean HasOwnEditor(EffectInfo info) {
		if (info.name.equals("VocalTune")) {
			return true;
		}

		if (info.name.equals("Compressor")) {
			return true;
		}

		if (info.name.contains("Amp")) {
			return true;
		}

		if (info.name.contains("RealReverb")
				|| info.name.contains("Convolverb")) {
			return true;
		}

		return false;
	}

	boolean IsAudioroute(EffectInfo info) {
		return info.effectType == EffectType.AndroidAudioRoute;
	}

	/**
	 * The selected row index is saved so onCreateView can select it again after the list is
	 * refilled.
	 */
	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		outBundle.putInt("channel", theChannelID );
		outBundle.putInt("max_height_pixels", maxHeightPixels );
		outBundle.putInt("selected_effect", fxAdapter.GetSelected() );
	}

	/**
	 * Searches only the inflated fragment view, so it needs onCreateView to have run.
	 */
	private View findView(int id) {
		return theFragmentView.findViewById(id);
	}

	private nTrackBaseActivity GetnTrackActivity() {
		return (nTrackBaseActivity) getActivity();
	}
}
