/*
 * Shows a dialog for editing pattern settings held in a native object, reached through the long
 * handle passed to Show. Text views and spinners are filled from native getters, and each button
 * press, spinner choice or name edit is written straight back through a native setter, followed by
 * a refresh of the shown values. The static Show builds the dialog and stores the handle. onShow
 * then wires the listeners, fills the spinners and populates the view. The OK button calls
 * ApplySettings before dismissing, and every dismissal ends in onDismiss, which destroys the
 * native settings and zeroes the handle.
 */
package com.taltabex.studio;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltabex.common.RenderingUtils;
import com.taltabex.common.nString;

import java.util.ArrayList;
import java.util.List;

public class PatternSettingsDialog implements
        View.OnClickListener,
        DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener,
        AdapterView.OnItemSelectedListener,
        TextWatcher
{
    String TAG="Pattern settings Dialog";
    /**
     * Scale mode value that, like mode 0, disables the key spinner in RefreshView and
     * PopulateView.
     */
    private final static int CUSTOMIZED=6;
    private Dialog dialog;
    /**
     * Handle passed to every native call; it is set by Show before the dialog is shown and reset
     * to 0 in onDismiss.
     */
    private long nativeSettings=0;
    // Spinner tag marking the next selection callback as programmatic, so it is ignored
    private static final Object IGNORE_SELECTION= new Object();
    /**
     * The handle is assigned before Show so that onShow, which runs once the dialog is displayed,
     * can read the settings.
     */
    public static void Show(Context context, long nativeSettings)
    {
        PatternSettingsDialog dlg=new PatternSettingsDialog(context);
        dlg.nativeSettings=nativeSettings;
        dlg.Show();
    }
    public static void Dismiss(PatternSettingsDialog pdlg)
    {
        pdlg.Dismiss();
    }
    private PatternSettingsDialog(Context context)
    {
        dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        dialog.setContentView(R.layout.pattern_settings);

        dialog.setOnDismissListener(this);
        dialog.setOnShowListener(this);
        dialog.setTitle("Pattern settings");
    }

    public void Dismiss()
    {
        if (dialog!=null)dialog.dismiss();
    }


    /**
     * For example, 3 gives "3-plet".
     */
    String getTupletString(int n)
    {
        return Integer.toString(n)+"-plet";
    }

    /**
     * The six entries keep a fixed order: OnStepModeSelected maps positions 0 to 5 to modes 2, 3,
     * 5, 7, 9 and 10, and SetStepModeSpinnerValue maps modes back to positions, so all three must
     * change together.
     */
    private void SetupStepModeSpinner()
    {
        Spinner spinnerNoteShape=GetSpinner(R.id.spinner_stepmode);
        List<String>list=new ArrayList<String>();

        list.add(nString.get(564));
        list.add(getTupletString(3));
        list.add(getTupletString(5));
        list.add(getTupletString(7));
        list.add(getTupletString(9));
        list.add(nString.get(565));
        SetupSpinner(spinnerNoteShape,list);

    }
    /**
     * The loop runs for i = 2, 4, 8, 16, 32, giving five entries "1/2" to "1/32"; position p
     * stands for unit 2^(p+1), which OnStepUnitSelected and SetStepUnitSpinnerValue both rely on.
     */
    private void SetupStepUnitSpinner()
    {
        Spinner spinnerNoteShape=GetSpinner(R.id.spinner_stepunit);
        List<String>strItems=new ArrayList<String>();
        int step=2;
        for (int i=step;i<=32;i*=2)
        {
            String val="1/"+i;
            strItems.add(val);
        }
        SetupSpinner(spinnerNoteShape,strItems);
    }

    private native String GetName(long native_settings);
    private native void SetName(long nativeSettings,String name);

    private EditText GetNameBox()
    {
        return (EditText)dialog.findViewById(R.id.edit_name);
    }

    /**
     * Steps one note forward and then one back with the native note navigation, and stores the
     * result as the start note; key and mode changes call it after updating the scale.
     */
    private void AdjustStartNote()
    {
        int startNote=GetStartNote(nativeSettings);
        int n1=GetNextNote(nativeSettings, startNote);
        int n2=GetPreviousNote(nativeSettings,n1);
        SetStartNote(nativeSettings,n2);

    }
    /**
     * Spinner positions are used directly as values: the mode list has one entry per native mode
     * index, and the key list always has exactly 12 entries for keys 0 to 11.
     */
    private void SetupScaleSpinners()
    {
        Spinner spinnerNoteShape=GetSpinner(R.id.spinner_scale_mode);
        List<String>list=new ArrayList<String>();
        for (int i=0;i<GetNumScaleModes(nativeSettings);i++)
        {
            list.add(GetScaleModeName(nativeSettings,i));
        }
        SetupSpinner(spinnerNoteShape,list);

        spinnerNoteShape=GetSpinner(R.id.spinner_scale_key);
        list=new ArrayList<String>();
        for (int i=0;i<12;i++)
        {
            list.add(GetKeyNoteName(nativeSettings, i));
        }

        SetupSpinner(spinnerNoteShape,list);
    }
    /**
     * Name sets are queried without the handle, so this list does not depend on the edited
     * settings.
     */
    private void SetupNoteNamesSpinner()
    {
        Spinner spinnerNoteShape=GetSpinner(R.id.spinner_notenames);
        List<String>list=new ArrayList<String>();
        for (int i=0;i<GetNumberOfNameSets();i++)
        {
            list.add(GetNoteNamesetName(i));
        }
        SetupSpinner(spinnerNoteShape,list);
    }
    /**
     * The tag is set before setSelection(1) so that the selection callback caused by this setup is
     * swallowed once by onItemSelected. Position 1 is only a placeholder until PopulateView
     * selects the stored values.
     */
    private void SetupSpinner(Spinner spinnerNoteShape,List<String> strItems)
    {
        Context context=dialog.getContext();
        ArrayAdapter <String> adapter=new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,strItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerNoteShape.setAdapter(adapter);
        spinnerNoteShape.setTag(IGNORE_SELECTION);
        spinnerNoteShape.setSelection(1);
        spinnerNoteShape.setOnItemSelectedListener(this);
    }

    private void SetupSpinners()
    {
        SetupStepUnitSpinner();
        SetupStepModeSpinner();
        SetupScaleSpinners();
        SetupNoteNamesSpinner();
    }
    /**
     * Runs before SetupSpinners and PopulateView, so the text watcher is already attached when
     * PopulateView puts the stored name into the box.
     */
    private void SetupListeners()
    {
        GetBtn(R.id.btn_numsteps_minus).setOnClickListener(this);
        GetBtn(R.id.btn_numsteps_plus).setOnClickListener(this);

        GetBtn(R.id.btn_numnotes_minus).setOnClickListener(this);
        GetBtn(R.id.btn_numnotes_plus).setOnClickListener(this);

        GetBtn(R.id.btn_startnote_minus).setOnClickListener(this);
        GetBtn(R.id.btn_startnote_plus).setOnClickListener(this);


        GetSpinner(R.id.spinner_scale_mode).setOnItemSelectedListener(this);

        GetNameBox().addTextChangedListener(this);

        GetBtn(R.id.patt_sett_btn_close).setOnClickListener(this);
        GetBtn(R.id.patt_sett_btn_ok).setOnClickListener(this);

    }
    private native void DestroySettings(long nativeSettings);
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Runs on every dismissal, whether through OK, close or otherwise; the handle is zeroed so
        // no later call reuses the destroyed object.
        DestroySettings(nativeSettings);
        nativeSettings=0;
    }
    private native int GetNumNotes(long nativeSettings);
    private native int GetNumSteps(long nativeSettings);
    private native int GetNextNote(long nativeSettings, int note);
    private native int GetPreviousNote(long nativeSettings,int note);

    private native int GetStartNote(long nativeSettings);
    private native int GetScaleKey(long nativeSettings);
    private native int GetScaleMode(long nativeSettings);
    private native void SetScaleKey(long nativeSettings,int key);
    private native void SetScaleMode(long nativeSettings,int mode);

    private native int GetNumScaleModes(long nativeSettings);
    private native String GetScaleModeName(long nativeSettings,int mode);

    private native String GetKeyNoteName(long nativeSettings,int key);
    private native int GetNumberOfNameSets();
    private native String GetNoteNamesetName(int nameset);
    private native int GetNoteNameSet(long nativeSettings);
    private native int SetNoteNameSet(long nativeSettings,int nameset);


    private native int GetStepBeatMode(long nativeSettings);
    private native int GetStepBeatUnit(long nativeSettings);


    private native void ApplySettings(long nativeSettings);

    private native void SetNumNotes(long nativeSettings,int numNotes);
    private native void SetNumSteps(long nativeSettings,int numSteps);
    private native void SetStartNote(long nativeSettings,int note);
    private native void SetStepBeatMode(long nativeSettings,int mode);
    private native void SetStepBeatUnit(long nativeSettings,int mode);

    private native int GetColor(long nativeSettings);
    private native void SetColor(long nativeSettings,int color);
    private native String GetNoteName(long nativeSettings,int note);

    final int MaxNumSteps=256;
    /**
     * Out-of-range results are dropped without a refresh: 1 - 1 = 0 and 256 + 1 = 257 both leave
     * the count as it is.
     */
    private void OnNumStepsChange(int delta)
    {
        int nSteps=GetNumSteps(nativeSettings);
        nSteps=nSteps+delta;
        if ((nSteps<=0) || (nSteps>MaxNumSteps)) return;
        SetNumSteps(nativeSettings,nSteps);
        RefreshView();
    }
    private void OnScaleKeySelected(int idx)
    {
        SetScaleKey(nativeSettings,idx);
        // The start note is readjusted because it depends on the new key.
        AdjustStartNote();
        RefreshView();
    }
    private void OnScaleModeSelected(int idx)
    {
        SetScaleMode(nativeSettings,idx);
        AdjustStartNote();
        RefreshView();
    }
    private void OnNoteNamesetSelected(int idx)
    {
        SetNoteNameSet(nativeSettings,idx);
        RefreshView();
    }

    /**
     * Any index outside 0 to 5 keeps the default mode 2; no refresh is needed because the spinner
     * already shows the choice.
     */
    private void OnStepModeSelected(int idx)
    {
        int mode=2;
        switch (idx)
        {
            case 0:mode=2;break;
            case 1:mode=3;break;
            case 2:mode=5;break;
            case 3:mode=7;break;
            case 4:mode=9;break;
            case 5:mode=10;break;
        }
        SetStepBeatMode(nativeSettings,mode);
    }
    private void OnStepUnitSelected(int idx)
    {
        int unit=2;
        // Doubles once per position: index 0 gives 2, index 3 gives 16, index 4 gives 32.
        for (int i=0;i<idx;i++) unit*=2;
        SetStepBeatUnit(nativeSettings,unit);
    }
    private void OnNumNotesChange(int delta)
    {
        int nNotes=GetNumNotes(nativeSettings);
        nNotes=nNotes+delta;
        // Keeps the count within 1 to 127, so a result of 0 or 128 is ignored.
        if ((nNotes<=0) || (nNotes>127)) return;
        SetNumNotes(nativeSettings,nNotes);
        RefreshView();
    }
    /**
     * Walks note by note with the native navigation until the target startNote+delta is reached or
     * passed, so with delta = 1 from 60 and a next note of 62, one step gives 62. A step that does
     * not move strictly in the chosen direction stops the walk and keeps the last note, which
     * holds the start note at the ends of the range.
     */
    private void OnStartNoteChange(int delta)
    {
        int startNote=GetStartNote(nativeSettings);
        int note=startNote;
        if (delta<0)
        {
            while (note>startNote+delta)
            {
                int next=GetPreviousNote(nativeSettings,note);
                if (next>=note)break;
                note=next;
            }
        }
        else
        {
            while (note<startNote+delta)
            {
                int next=GetNextNote(nativeSettings,note);
                if (next<=note)break;
                note=next;
            }
        }
        SetStartNote(nativeSettings, note);

        RefreshView();
    }
    private void OnCancel()
    {
        dialog.dismiss();
    }
    /**
     * ApplySettings must come before dismiss, because dismissal runs onDismiss, which destroys the
     * native settings.
     */
    private void OnApplyPatternSettings()
    {
        ApplySettings(nativeSettings);
        dialog.dismiss();
    }
    @Override
    public void onShow(DialogInterface dialog) {
        // Spinners need their adapters before PopulateView can select the stored positions, so
        // this order matters.
        SetupListeners();
        SetupSpinners();
        PopulateView();
    }
    private TextView GetTextView(int id)
    {
        View view=dialog.findViewById(id);
        return (TextView)view;
    }
    private Button GetBtn(int id)
    {
        View view=dialog.findViewById(id);
        return (Button)view;
    }
    private SeekBar GetColorBar()
    {
        View view=dialog.findViewById(R.id.seekbar_color);
        return (SeekBar)view;
    }
    private Spinner GetSpinner(int id)
    {
        View view=dialog.findViewById(id);
        return (Spinner)view;
    }
    /**
     * Inverse of the step mode list: 10 and above gives 5, 9 gives 4, 7 and 8 give 3, 5 gives 2, 3
     * gives 1, and every other value below 7 gives 0. It selects without the ignore tag, unlike
     * SetSpinnerValue, so any callback that follows goes through onItemSelected.
     */
    private void SetStepModeSpinnerValue(int value)
    {
        int idx=0;
        if (value<10)
        {
            if (value>=9) idx=4;
            else
            if (value<7)
            {
                if (value==5) idx=2;
                else if (value==3) idx=1;
            }
            else idx=3;
        }
        else idx=5;

        GetSpinner(R.id.spinner_stepmode).setSelection(idx);
    }
    /**
     * Values of 32 and up map to 4, 16 to 31 to 3, 8 to 15 to 2, 4 to 7 to 1, and anything lower
     * to 0; for example, 12 selects "1/8".
     */
    private void SetStepUnitSpinnerValue(int value)
    {
        int idx=0;
        if (value<32)
        {
            if (value>=16) idx=3;
            else if (value>=8)idx=2;
            else if (value>=4)idx=1;
        }
        else idx=4;

        GetSpinner(R.id.spinner_stepunit).setSelection(idx);
    }
    /**
     * Refreshes what a button or scale change can alter; the name and step spinners are left out
     * because only the user changes those.
     */
    private void RefreshView()
    {
        if (dialog==null) return;

        GetTextView(R.id.display_numsteps).setText(Integer.toString(GetNumSteps(nativeSettings)));
        GetTextView(R.id.display_numnotes).setText(Integer.toString(GetNumNotes(nativeSettings)));
        GetTextView(R.id.display_startnote).setText(GetNoteName(nativeSettings,GetStartNote(nativeSettings)));

        SetSpinnerValue(R.id.spinner_scale_key,GetScaleKey(nativeSettings));
        SetSpinnerValue(R.id.spinner_scale_mode,GetScaleMode(nativeSettings));
        SetSpinnerValue(R.id.spinner_notenames,GetNoteNameSet(nativeSettings));

        int scaleMode=GetScaleMode(nativeSettings);
        // The key spinner is enabled only when the mode is neither 0 nor CUSTOMIZED.
        GetSpinner(R.id.spinner_scale_key).setEnabled((scaleMode!=CUSTOMIZED) && (scaleMode!=0));
    }
    /**
     * Used once when the dialog shows; unlike RefreshView it also fills the name box and both step
     * spinners.
     */
    private void PopulateView()
    {
        if (dialog==null) return;

        GetNameBox().setText(GetName(nativeSettings));

        GetTextView(R.id.display_numsteps).setText(Integer.toString(GetNumSteps(nativeSettings)));
        GetTextView(R.id.display_numnotes).setText(Integer.toString(GetNumNotes(nativeSettings)));
        GetTextView(R.id.display_startnote).setText(GetNoteName(nativeSettings,GetStartNote(nativeSettings)));
        SetStepUnitSpinnerValue(GetStepBeatUnit(nativeSettings));
        SetStepModeSpinnerValue(GetStepBeatMode(nativeSettings));
        int scaleMode=GetScaleMode(nativeSettings);
        GetSpinner(R.id.spinner_scale_key).setEnabled((scaleMode!=CUSTOMIZED) && (scaleMode!=0));
        SetSpinnerValue(R.id.spinner_scale_key,GetScaleKey(nativeSettings));
        SetSpinnerValue(R.id.spinner_scale_mode,GetScaleMode(nativeSettings));
        SetSpinnerValue(R.id.spinner_notenames,GetNoteNameSet(nativeSettings));
    }

    private void SetSpinnerValue(int id, int value)
    {
        // A spinner reports nothing when its selection does not change, so tagging in that case
        // would leave the tag in place and swallow the user's next real choice.
        if (GetSpinner(id).getSelectedItemPosition()==value) return;
        GetSpinner(id).setTag(IGNORE_SELECTION);
        GetSpinner(id).setSelection(value);
    }
    public void Show()
    {
        if (dialog!=null)
        {
            dialog.show();
        }


        // Caps the window at 600 by 400 dip, keeping a 20 px margin in width and a 10 px margin in
        // height. For example, with a density of 2 the cap is 1200 px, and a 1080 px wide screen
        // gives 1060.
        int MaxWidth=(int)( 600*RenderingUtils.GetDip() );
        int MaxHeight=(int)( 400*RenderingUtils.GetDip() );
        int Width= RenderingUtils.GetScreenWidth();
        if (Width<(MaxWidth+20))
        {
            MaxWidth=Width-20;
        }
        int Height= RenderingUtils.GetScreenHeight();
        if (Height<(MaxHeight+10))
        {
            MaxHeight=Height-10;
        }
        dialog.getWindow().setLayout( MaxWidth,MaxHeight );
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    @Override
    public void onClick(View view)
    {
        // Each pair of minus and plus buttons passes -1 or +1 to its handler; close and OK both
        // end in dismissal.
        switch (view.getId())
        {
            case R.id.patt_sett_btn_close:OnCancel();break;
            case R.id.patt_sett_btn_ok:OnApplyPatternSettings();break;

            case R.id.btn_numsteps_minus:OnNumStepsChange(-1);break;
            case R.id.btn_numsteps_plus:OnNumStepsChange(1);break;


            case R.id.btn_numnotes_minus:OnNumNotesChange(-1);break;
            case R.id.btn_numnotes_plus:OnNumNotesChange(1);break;

            case R.id.btn_startnote_minus:OnStartNoteChange(-1);break;
            case R.id.btn_startnote_plus:OnStartNoteChange(1);break;


        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // A non-null tag marks a selection set by code; clearing it lets only that one callback be
        // skipped.
        if (adapterView.getTag()!=null)
        {
            Log.d("","IGNORING selected "+i+" on spinner "+adapterView);
            adapterView.setTag(null);
            return;
        }
        // The selected position i is passed on as the value for the matching setter or mapping.
        switch (adapterView.getId())
        {
            case R.id.spinner_scale_key:OnScaleKeySelected(i);break;
            case R.id.spinner_scale_mode:OnScaleModeSelected(i);break;
            case R.id.spinner_notenames:OnNoteNamesetSelected(i);break;
            case R.id.spinner_stepunit:OnStepUnitSelected(i);break;
            case R.id.spinner_stepmode:OnStepModeSelected(i);break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Every edit writes the whole current text to the native name at once, with no separate
        // commit step.
        SetName(nativeSettings,charSequence.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
