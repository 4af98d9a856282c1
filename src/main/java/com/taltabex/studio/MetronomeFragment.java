/*
 * Shows the metronome as a dialog over settings that live in native code, and edits them there.
 * Each control handler calls a native setter, then reads the value back through the matching
 * getter to update its widget, so the screen shows what native code kept rather than what the user
 * asked for. A static listener set is told the new enabled state whenever Toggle flips it. A long
 * press on a bpm button starts a Timer that repeats the step until a touch-up or cancel stops it.
 * CreateAndShow swaps in a fresh dialog, and onCreateView wires and fills the views in a fixed
 * order.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.taltabex.common.AnalyticsTracker;
import com.taltabex.common.nString;
import com.taltabex.diapason.DiapasonApp;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MetronomeFragment extends DialogFragment implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        SeekBar.OnSeekBarChangeListener,
        View.OnLongClickListener,
        View.OnTouchListener {
    /**
     * Root of the inflated layout, set in onCreateView. FindView returns null until then, so every
     * setup and refresh method must run after inflation.
     */
    private View theView = null;

    /**
     * Receives the enabled state that NativeToggle returned, pushed by NotifyStateToListeners.
     */
    public static interface MetronomeListener {
        public void OnMetronomeStateChanged(boolean b);
    }

    /**
     * Twelve pitch names at indexes 0 to 11, with "None" at the last index. Both key handlers map
     * that last index to MUSICAL_KEY_NOT_SET and back.
     */
    static final String keys[] = {"C", "C#", "D", "D#", "E", "F", "F#", "G",
            "G#", "A", "A#", "B", "None"};
    /**
     * With CONV_FACTOR the seek bar spans volumes 0 to 1.8. For example, progress 900 becomes 900
     * / 1000 = 0.9, and RefreshViews multiplies by 1000 to go the other way.
     */
    private static final int SEEK_VOL_MAX = 1800;
    private static final float CONV_FACTOR = 1000f;
    /**
     * The position in this array is the sound index passed to SetSound and returned by GetSound,
     * so the order must match what native code expects.
     */
    private static final String soundIDs[] = {
            "kick the hat hi",
            "click",
            "claves",
            "cowbell",
            "rimshot",
            "analogue",
            "digital",
            "bleep",
            "clap",
            "toy",
            "cartoon",
            "glass",
            "noiseLow",
            "noiseHigh",
            "glitch"};

    /**
     * Song key value exchanged with native code that means no key is chosen.
     */
    final int MUSICAL_KEY_NOT_SET = -9999;
    /**
     * Set by CreateAndShow before the transaction runs, and read in RefreshViews to hide the
     * detailed controls.
     */
    private boolean minimalMode = false;
    /**
     * bpmTimerDelta is the step each timer tick applies. bpmTimer is non-null only while a
     * long-press repeat is running.
     */
    int bpmTimerDelta = 0;
    Timer bpmTimer = null;
    /**
     * Static, so it is shared by all instances and outlives any one dialog. Being a set, adding
     * the same listener twice returns false and has no effect.
     */
    private static Set<MetronomeListener> metronomeListeners = new HashSet<MetronomeListener>();

    public static boolean AddMetronomeListener(MetronomeListener listener) {
        return metronomeListeners.add(listener);
    }

    public static void ClearMetronomeListeners() {
        metronomeListeners.clear();
    }

    /**
     * Returns null without doing anything if the activity is gone or finishing. Otherwise it
     * removes any dialog tagged "metronome_dialog", adds the new one to the back stack and commits
     * with state loss allowed, so the call still works after state was saved. The commit is
     * asynchronous, so the returned fragment has no views yet.
     */
    public static MetronomeFragment CreateAndShow(Activity activity, boolean minimalMode) {
        // parent view does not exist (anymore ?)
        if (activity == null || activity.isFinishing())
            return null;

        AnalyticsTracker.SendScreenView("Metronome");

        FragmentTransaction ft = activity.getFragmentManager()
                .beginTransaction();
        Fragment prev = activity.getFragmentManager()
                .findFragmentByTag("metronome_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        MetronomeFragment newFragment = (MetronomeFragment) newInstance();
        newFragment.minimalMode = minimalMode;
        ft.add(newFragment, "metronome_dialog");
        ft.commitAllowingStateLoss();

        return newFragment;
    }

    /**
     * Null-safe lookup inside theView. It returns null before inflation, so callers that cast and
     * use the result assume the views already exist.
     */
    private View FindView(int id) {
        if (theView != null) return theView.findViewById(id);
        return null;
    }

    public static native int GetBeats();

    public static native int GetBpm();

    public static native int GetDivision();

    public static native int GetSongKey();

    public static native boolean IsEnabled();

    private void OnCloseClicked() {
        getDialog().dismiss();
    }

    private void OnDisplayBpmClicked() {
    }

    /**
     * The display reads GetBeats back after the change, so any limit native code applies shows up
     * at once.
     */
    private void OnSetBeatsClicked(int i) {
        SetBeats(GetBeats() + i);
        TextView tv = (TextView) FindView(R.id.display_beats);
        tv.setText(String.valueOf(GetBeats()));
    }

    /**
     * A step is applied only if it lowers the bpm, the new bpm stays below 120, or the division is
     * below 32. For example, bpm 119 with division 32 refuses +1. Together with the division rule, this keeps
     * bpm 120+ from being combined with division 32+.
     */
    private void OnSetBpmClicked(int i) {
        if (GetBpm() + i < 120 || GetDivision() < 32 || i < 0) {
            DoSetBpm(GetBpm() + i);
        } else {
            if (bpmTimer != null) bpmTimer.cancel();
            bpmTimer = null;
            Toast.makeText(getActivity(), "Bpm too high,  try lowering Division", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Division only doubles or halves, with 2 raised to |i| as the factor. The change goes ahead
     * if bpm is below 120, the division is below 16, or the step is not an increase. For example,
     * bpm 130 with division 8 may go +1 to 16, but then 16 is no longer below 16, so a further +1
     * is refused. Halving uses integer division.
     */
    private void OnSetDivisionClicked(int i) {
        if (GetBpm() < 120 || GetDivision() < 16 || i <= 0) {
            boolean increase = (i >= 0);
            int iFactor = 1;
            for (int j = 0; j < Math.abs(i); j++) {
                iFactor = iFactor * 2;
            }
            int curr = GetDivision();
            int newDiv = increase ? curr * iFactor : curr / iFactor;
            SetDivision(newDiv);
            TextView tv = (TextView) FindView(R.id.display_division);
            tv.setText(String.valueOf(GetDivision()));
        } else {
            Toast.makeText(getActivity(), "Division too high, try lowering Bpm", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The switch is set from Toggle's return value, not from the tap, so it always matches the
     * native state.
     */
    private void OnToggleClicked() {
        boolean b = Toggle();
        Switch sw = (Switch) FindView(R.id.btn_activate);
        sw.setChecked(b);
        AnalyticsTracker.SendEvent("Metronome", b ? "Enabled" : "Disabled");
    }

    /**
     * Copies every native value into its widget and applies minimalMode. The grid label and button
     * show only in minimal mode, and only when the app is not in studio mode.
     */
    private void RefreshViews() {
        EditText et = (EditText) FindView(R.id.display_bpm);
        et.setText(String.valueOf(GetBpm()));
        TextView tv = (TextView) FindView(R.id.display_beats);
        tv.setText(String.valueOf(GetBeats()));
        tv = (TextView) FindView(R.id.display_division);
        tv.setText(String.valueOf(GetDivision()));
        Switch sw = (Switch) FindView(R.id.btn_activate);
        sw.setChecked(IsEnabled());
        SeekBar sb = (SeekBar) FindView(R.id.seekbar_volume);
        sb.setProgress((int) (CONV_FACTOR * GetVolume()));
        Button btna = (Button) FindView(R.id.btn_grid);
        btna.setText(NativeMenu.GetCurrentIntervalName());
        FindView(R.id.viewFraction).setVisibility(minimalMode ? View.GONE : View.VISIBLE);
        FindView(R.id.btn_beats_minus).setVisibility(minimalMode ? View.GONE : View.VISIBLE);
        FindView(R.id.display_beats).setVisibility(minimalMode ? View.GONE : View.VISIBLE);
        FindView(R.id.btn_beats_plus).setVisibility(minimalMode ? View.GONE : View.VISIBLE);
        FindView(R.id.btn_division_minus).setVisibility(minimalMode ? View.GONE : View.VISIBLE);
        FindView(R.id.display_division).setVisibility(minimalMode ? View.GONE : View.VISIBLE);
        FindView(R.id.btn_division_plus).setVisibility(minimalMode ? View.GONE : View.VISIBLE);
        FindView(R.id.label_sound).setVisibility(minimalMode ? View.GONE : View.VISIBLE);
        FindView(R.id.spinner_sound).setVisibility(minimalMode ? View.GONE : View.VISIBLE);
        FindView(R.id.label_Key).setVisibility(minimalMode ? View.GONE : View.VISIBLE);
        FindView(R.id.spinner_key).setVisibility(minimalMode ? View.GONE : View.VISIBLE);
        if (minimalMode) {
            FindView(R.id.label_grid).setVisibility(((DiapasonApp) getActivity().getApplication()).IsStudio() ?
                    View.GONE : View.VISIBLE);
            FindView(R.id.btn_grid).setVisibility(((DiapasonApp) getActivity().getApplication()).IsStudio() ?
                    View.GONE : View.VISIBLE);
        } else {
            FindView(R.id.label_grid).setVisibility(View.GONE);
            FindView(R.id.btn_grid).setVisibility(View.GONE);
        }
        ((Switch) FindView(R.id.checkboxCountin)).setChecked(Transport.GetCountin());
    }

    public static native void SetBeats(int beats);

    public static native void SetBpm(int bpm);

    public static native void SetDivision(int div);

    public static boolean RemoveMetronomeListener(MetronomeListener listener) {
        return metronomeListeners.remove(listener);
    }

    /**
     * Fills both spinners. Sound names get only their first letter capitalized, for example "kick
     * the hat hi" becomes "Kick the hat hi".
     */
    private void SetupSoundsSpinner() {
        final Spinner soundSpinner = (Spinner) FindView(R.id.spinner_sound);
        String[] sounds = new String[soundIDs.length];
        for (int i = 0; i < soundIDs.length; i++) {
            sounds[i] = capitalizeString(soundIDs[i]);
        }

        ArrayAdapter<String> gridAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_layout_align_right, sounds);
        gridAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        soundSpinner.setAdapter(gridAdapter);
        soundSpinner.setSelection(GetSound());

        final Spinner keySpinner = (Spinner) FindView(R.id.spinner_key);
        ArrayAdapter<String> keyAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_layout_align_right, keys);
        keyAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        keySpinner.setAdapter(keyAdapter);
        int mk = GetSongKey();
        // Both the not-set value and any key outside 0 to 11 fall back to the "None" entry.
        if (mk == MUSICAL_KEY_NOT_SET)
            mk = keys.length - 1;
        if (mk < 0 || mk >= keys.length)
            mk = keys.length - 1;
        keySpinner.setSelection(mk);
    }

    /**
     * The bpm buttons get click, long-click and touch listeners. A click steps once, a long click
     * starts the repeating timer, and onTouch stops it when the finger lifts.
     */
    private void SetupViewsListeners() {
        FindView(R.id.bpm_tap).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tapTempo();
            }

        });

        FindView(R.id.btn_bpm_minus).setOnClickListener(this);
        FindView(R.id.btn_bpm_minus).setOnLongClickListener(this);
        FindView(R.id.btn_bpm_plus).setOnClickListener(this);
        FindView(R.id.btn_bpm_minus).setOnTouchListener(this);
        FindView(R.id.btn_bpm_plus).setOnTouchListener(this);
        FindView(R.id.btn_bpm_plus).setOnLongClickListener(this);

        FindView(R.id.btn_beats_minus).setOnClickListener(this);
        FindView(R.id.btn_beats_plus).setOnClickListener(this);
        FindView(R.id.btn_division_minus).setOnClickListener(this);
        FindView(R.id.btn_division_plus).setOnClickListener(this);
        FindView(R.id.display_bpm).setOnClickListener(this);
        EditText bpm = (EditText) FindView(R.id.display_bpm);
        bpm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    try {
                        // Only values from 11 to 999 are sent to native code. Out-of-range numbers
                        // are ignored, and text that is not a number resets the field to the
                        // current bpm.
                        int newBpm = Integer.valueOf(v.getText().toString());
                        if (newBpm > 10 && newBpm < 1000) {
                            SetBpm(newBpm);
                        }
                        ((EditText) FindView(R.id.display_bpm)).clearFocus();
                    } catch (NumberFormatException ex) {
                        ((EditText) FindView(R.id.display_bpm)).setText(String.valueOf(GetBpm()));
                    }

                    return true; // consume.
                }
                return false; // pass on to other listeners.
            }
        });
        FindView(R.id.btn_activate).setOnClickListener(this);
        FindView(R.id.btn_grid).setOnClickListener(this);
        final Spinner sp = (Spinner) FindView(R.id.spinner_sound);
        sp.setOnItemSelectedListener(this);

        ((Spinner) FindView(R.id.spinner_key))
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // Sets the key, then reselects from GetSongKey. The spinner thus ends on
                    // whatever native code stored, with "None" for anything outside 0 to 11.
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The last entry ("None") means no key set
                        int pos = (position == keys.length - 1) ? MUSICAL_KEY_NOT_SET
                                : position;
                        SetSongKey(pos);
                        Spinner spinner = (Spinner) FindView(R.id.spinner_key);
                        int key = GetSongKey();
                        spinner.setSelection(key < 0 || key >= keys.length ? keys.length - 1 : key);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        ((SeekBar) FindView(R.id.seekbar_volume)).setOnSeekBarChangeListener(this);
        FindView(R.id.checkboxCountin).setOnClickListener(this);

    }

    public static native float GetVolume();

    public static native void SetVolume(float v);

    /**
     * Static, so it can be called without a dialog. Every registered listener hears the new state
     * before it is returned.
     */
    public static boolean Toggle() {
        boolean b = NativeToggle();
        MetronomeFragment.NotifyStateToListeners(b);
        return b;
    }

    /**
     * Any exception is swallowed and the input is returned unchanged. This covers an empty string,
     * where substring(0, 1) throws, and null.
     */
    public static String capitalizeString(String str) {
        try {
            str = str.substring(0, 1).toUpperCase() + str.substring(1);
        } catch (Exception ex) {

        }
        return str;
    }

    static MetronomeFragment newInstance() {
        MetronomeFragment f = new MetronomeFragment();
        return f;
    }

    public static native boolean NativeToggle();

    /**
     * Calls each listener on the calling thread, with no set order, since the set is a HashSet.
     */
    public static void NotifyStateToListeners(boolean b) {
        for (MetronomeListener listener : metronomeListeners) {
            listener.OnMetronomeStateChanged(b);
        }
    }

    public static native int GetSound();

    public static native void SetSound(int soundID);

    /**
     * Applies the bpm with no limits. Tap tempo and the checked step both route through here, and
     * the field is refilled from GetBpm.
     */
    void DoSetBpm(int newBpm) {
        SetBpm(newBpm);
        EditText et = (EditText) FindView(R.id.display_bpm);
        et.setText(String.valueOf(GetBpm()));

    }

    public static native void SetSongKey(int key);

    /**
     * Fills the labels through nString.Text using the numeric string ids as given.
     */
    void SetupStrings() {
        nString.Text(theView, R.id.label_grid, 58004);
        nString.Text(theView, R.id.label_activate, 65354);
        nString.Text(theView, R.id.label_countin, 65355);
        nString.Text(theView, R.id.label_Key, 65353);
        nString.Text(theView, R.id.label_sound, 57983);
        nString.Text(theView, R.id.label_volume, 40041);
        nString.Text(theView, R.id.bpm_tap, 65423);
    }

    /**
     * Fires at once and then every 70 ms, about 14 steps a second. Ticks run on the Timer thread,
     * so each one posts to the main looper before touching views. A refused step in
     * OnSetBpmClicked also cancels this timer.
     */
    void StartBpmTimer(int delta) {
        bpmTimerDelta = delta;
        if (bpmTimer != null) bpmTimer.cancel();
        bpmTimer = new Timer();
        bpmTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        OnSetBpmClicked(bpmTimerDelta);
                    }
                });
            }
        }, 0, 70);
    }

    /**
     * Dispatches the shared click listener by view id. Ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bpm_minus:
                OnSetBpmClicked(-1);
                break;
            case R.id.btn_bpm_plus:
                OnSetBpmClicked(+1);
                break;
            case R.id.btn_beats_minus:
                OnSetBeatsClicked(-1);
                break;
            case R.id.btn_beats_plus:
                OnSetBeatsClicked(+1);
                break;
            case R.id.btn_division_minus:
                OnSetDivisionClicked(-1);
                break;
            case R.id.btn_division_plus:
                OnSetDivisionClicked(+1);
                break;
            case R.id.btn_activate:
                OnToggleClicked();
                // If the metronome has been started and the countin is disabled, activate it
                if (IsEnabled() && !Transport.GetCountin()) {
                    Transport.SetCountin(true);
                    ((Switch) FindView(R.id.checkboxCountin)).setChecked(true);
                }
                break;
            case R.id.display_bpm:
                OnDisplayBpmClicked();
                break;
            case R.id.btn_grid:
                NativeMenu.CreateAndShow(v, 0);
                break;
            case R.id.checkboxCountin:
                // Flips the native count-in state rather than reading the switch, so the native
                // value stays the source of truth.
                boolean b = !Transport.GetCountin();
                AnalyticsTracker.SendEvent("Countin", b ? "Enabled" : "Disabled");
                Transport.SetCountin(b);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A theme of 0 keeps the default theme for the normal style.
        setStyle(DialogFragment.STYLE_NORMAL, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // Removing the title has to happen before the dialog's content is set, which is why it
            // comes before inflation here.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Spinners and listeners are set up before RefreshViews, so every widget shows the native
        // values once all wiring is done.
        theView = inflater.inflate(R.layout.metronome_dialog, container, false);
        SeekBar sb = (SeekBar) FindView(R.id.seekbar_volume);
        sb.setMax(SEEK_VOL_MAX);
        SetupSoundsSpinner();
        SetupViewsListeners();
        SetupStrings();
        RefreshViews();
        ((TextView) FindView(R.id.display_bpm)).setCursorVisible(false);
        return theView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        Log.i("Metronome", "ItemSelected: " + position);
        // Reselects from GetSound so the spinner shows the sound native code actually kept.
        SetSound(position);

        Spinner sp = (Spinner) parent;
        sp.setSelection(GetSound());

    }

    /**
     * Returning true consumes the long press, so no single-step click follows it. Other ids return
     * false.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bpm_minus:
                StartBpmTimer(-1);
                return true;
            case R.id.btn_bpm_plus:
                StartBpmTimer(+1);
                return true;
        }
        return false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags go to native code, so setProgress in RefreshViews does not echo the
        // value back.
        if (fromUser)
            SetVolume(progress / CONV_FACTOR);

    }

    @Override
    public void onResume() {
        // For example, a screen 1080 px wide gives a dialog (int)(1080 * 0.7) = 756 px wide,
        // centered, with height wrapping its content.
        final Window window = getDialog().getWindow();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        window.getWindowManager().getDefaultDisplay().getSize(size);
        // Set the width of the dialog proportional to 70% of the screen width
        window.setLayout((int) (size.x * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the buttons' click and long-click handling still runs. It only stops
        // the repeat timer.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (bpmTimer != null) bpmTimer.cancel();
            bpmTimer = null;
        }
        return false;
    }

    public static native int tapTempoCompute();

    /**
     * A result of 0 or less means no tempo was found, and the bpm is left as it is.
     */
    void tapTempo() {
        int newBpm = tapTempoCompute();
        if (newBpm > 0) DoSetBpm(newBpm);
    }

}
