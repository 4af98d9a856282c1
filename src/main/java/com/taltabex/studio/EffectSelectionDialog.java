/*
 * Shows a dialog listing effect names for one channel and adds the tapped effect to that channel
 * through a native call. NewInstance packs the name array and channel ID into the fragment
 * arguments, and onCreate reads them back into fields. onCreateView builds a list whose adapter
 * greys out locked entries. A tap goes through onItemClick to AddEffect, which checks the lock
 * (prompting to buy), asks Channel whether an effect can be added, warns about Convolverb, calls
 * native code, opens the new effect's controls and closes the dialog.
 */
package com.taltabex.studio;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltabex.common.QuickAlert;
import com.taltabex.common.RenderingUtils;
import com.taltabex.common.SkippableAlert;
import com.taltabex.common.nTrackBaseActivity;

public class EffectSelectionDialog extends DialogFragment implements AdapterView.OnItemClickListener
{
    public abstract static class EffectSelectedListener
    {
        public abstract void OnEffectSelected(EffectSelectionDialog dlg);
    }

    /**
     * Filled from the arguments in onCreate; a row's list position is also the effect index passed
     * to native code.
     */
    private String[] effectList = null;
    private int channelID = 0;
    private native boolean NativeAddEffectToChannel(int channelID, int effect, String strEffect);

    private ArrayAdapter<String> CookEffectsAdapter(Context ctx)
    {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, R.layout.effect_list_item, R.id.textView01, effectList)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Passes false so drawing rows never shows the buy prompt; only a tap does.
                boolean enabled = IsEffectEnabled(position, false);
                // Call the superclass getView() to get the View object
                View v = super.getView(position, convertView, parent);

                // Get the textView widget from the layout
                TextView textView = (TextView) v;

                String effectName = getItem(position);

                // Locked effects are shown greyed out
                if (enabled)
                {
                    textView.setTextColor(Color.WHITE);
                }
                else
                {
                    textView.setTextColor(getResources().getColor(R.color.disabled_effect));
                }

                return textView;
            }
        };


        return arrayAdapter;
    }

    void AddEffect(int n)
    {
        // Passing true lets the activity show the locked-effect purchase message when the check
        // fails.
        if (IsEffectEnabled(n, true))
        {
            if (Channel.CanAddEffect(this.channelID, GetNtrackActivity()))
            {
                String effectName = effectList[n];
                if (effectName.contains("Convolverb")) ShowHeavyEffectWarning(effectList[n]);
                if (!NativeAddEffectToChannel(channelID, n, effectList[n]))
                    QuickAlert.Error("Effects", "Adding effect " + effectName + " to " + Channel.GetName(channelID) + " failed.", "");

                GetNtrackActivity().ShowLastEffectControls(channelID);
            }
        }
        // Runs on every path, so the dialog closes even when the effect is locked or cannot be
        // added.
        dismiss();

    }

    private nTrackBaseActivity GetNtrackActivity()
    {
        return (nTrackBaseActivity) getActivity();

    }

    /**
     * Only four names count as premium; any other name returns true without asking the activity,
     * e.g. "Reverb" is enabled while "Phaser" depends on HasLevelOne.
     */
    boolean IsEffectEnabled(int n, boolean displayBuyMessage)
    {
        String effectName = effectList[n];
        boolean isPremiumContent = effectName.equals("Tremolo") || effectName.equals("Phaser") || effectName.equals("Convolverb") || effectName.equals("VocalTune");
        if (!isPremiumContent) return true;
        return GetNtrackActivity().HasLevelOne(displayBuyMessage, "This effect is locked.");
    }

    void ShowHeavyEffectWarning(String effectName)
    {
        // The "fxcpuwarning" key is handed to SkippableAlert alongside the message, and the click
        // handler does nothing beyond closing the alert.
        SkippableAlert.Show(this.GetNtrackActivity(),
                effectName + " adds a some latency to the song. Convolverb is not recommended when recording, use it for mixing. For a no-latency reverb that doesn't use much CPU use the standard Reverb.",
                "Warning",
                "fxcpuwarning",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }, null);
    }

    public static EffectSelectionDialog NewInstance(String[] effects, int channelID)
    {
        EffectSelectionDialog frag = new EffectSelectionDialog();
        // Keeping the values in the arguments bundle lets a recreated fragment restore them in
        // onCreate; the keys must match the ones read there.
        Bundle args = new Bundle();

        // setup effect list
        args.putStringArray("effect_list", effects);
        args.putInt("channel_id", channelID);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        effectList = getArguments().getStringArray("effect_list");
        channelID = getArguments().getInt("channel_id");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        LinearLayout linearLayout = new LinearLayout(getActivity());

        ListView listview = new ListView(getActivity());
        ArrayAdapter<String> ad = CookEffectsAdapter(getActivity());


        listview.setAdapter(ad);
        listview.setDivider(this.getResources().getDrawable(R.drawable.effectsdivider));
        listview.setDividerHeight(RenderingUtils.DipToPix(2));
        listview.setOnItemClickListener(this);
        listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The wrapper is a fixed 500 pixels wide, while the list fills it and wraps its height.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(listview);

        String channelName = Channel.GetName(this.channelID);
        // The title is the string resource followed by a space and the channel's name.
        getDialog().setTitle(getString(R.string.effect_selection_dialog_title) + " " + channelName);

        return linearLayout;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        AddEffect(position);
    }

    @Override
    public void onResume()
    {
        int heightInDp = RenderingUtils.DipToPix(400);
        int measuredWidth = heightInDp;
        // Sets the dialog window to 400 dp converted to pixels wide, with height wrapping the
        // content.
        getDialog().getWindow().setLayout(measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }
}
