/*
 * Edits a single tempo or time-signature change in a dialog and hands the result back to native
 * code. ShowTempoChangeProperties copies the position and values into a new instance and calls
 * Show. Show builds the dialog, hides the controls of the other kind, fills the fields and shows
 * it; the button and editor handlers are attached once the dialog is shown. The field
 * num_or_tempo1000 holds either the tempo in thousandths of a BPM (changeType 0) or the
 * time-signature numerator. On dismissal, the native OnTempoChangePropertiesFinished receives the
 * final values once, together with theObject.
 */
package com.taltabex.studio;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.taltabex.common.nString;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TempoChangeProperties {
    int         measure;
    int         beat;
    int         tick;

    int         changeType;
    /**
     * For a tempo change, 120.5 BPM is stored as 120500; for a time signature, this holds the
     * numerator and den holds the denominator.
     */
    int         num_or_tempo1000;
    int         den;
    /**
     * The native handle passed back on finish; zero means the result has already been reported.
     */
    long theObject;

    Dialog dialog;

    static void    ShowTempoChangeProperties(Activity activity, long otr, int measure, int beat, int tick, int changeType, int num_or_tempo1000, int den) {
        TempoChangeProperties tcp = new TempoChangeProperties();

        tcp.theObject = otr;
        tcp.measure = measure;
        tcp.beat = beat;
        tcp.tick = tick;
        tcp.changeType = changeType;
        tcp.num_or_tempo1000 = num_or_tempo1000;
        tcp.den = den;

        tcp.Show(activity);
    }

    void    DoSetBpm(int bpm1000) {
        num_or_tempo1000 = bpm1000;
        UpdateBpm();
    }

    native void OnTempoChangePropertiesFinished(long otr, int measure, int beat, int tick, int num_or_tempo1000, int den, int finishReason);

    void    SetupStrings(Dialog dialog) {
        ((TextView)dialog.findViewById(R.id.bpm_tap)).setText(nString.get(65423));
        ((TextView)dialog.findViewById(R.id.positionLabel)).setText(nString.get(58026));
    }

    void   Show(final Activity activity) {
        dialog = new Dialog(activity);

        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnDismissListener(di -> {
            long o = theObject;
            // Zeroing the handle before the callback means a second dismiss reports nothing.
            theObject = 0;

            if (changeType == 0)
                acquireBpm();

            if (o != 0)
                OnTempoChangePropertiesFinished(o, measure, beat, tick, num_or_tempo1000, den, 1);
        });

        // The layout must be set before SetupStrings and the Update methods below, which all look
        // up views in it.
        dialog.setContentView(R.layout.tempo_change_dialog);
        dialog.setOnShowListener(di -> {
            // Handlers are attached only once the dialog is showing, so taps before that point do
            // nothing.
            final Dialog this_dialog = dialog;

            this_dialog.findViewById(R.id.bpm_tap).setOnClickListener(view-> {
                    tapTempo();
            });

            this_dialog.findViewById(R.id.btn_bpm_plus).setOnClickListener(view-> {
                bumpBpm(1);
            });

            this_dialog.findViewById(R.id.btn_bpm_minus).setOnClickListener(view-> {
                bumpBpm(-1);
            });
            this_dialog.findViewById(R.id.btn_beats_minus).setOnClickListener(view-> {
                bumpNumerator(-1);
            });
            this_dialog.findViewById(R.id.btn_beats_plus).setOnClickListener(view-> {
                bumpNumerator(+1);
            });
            this_dialog.findViewById(R.id.btn_division_minus).setOnClickListener(view-> {
                bumpDivision(-1);
            });
            this_dialog.findViewById(R.id.btn_division_plus).setOnClickListener(view-> {
                bumpDivision(+1);
            });

            {   EditText et = (EditText)this_dialog.findViewById(R.id.positionEdit);
                et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            String s = v.getText().toString();
                            // Expects measure:beat:tick, so "5:2:0" sets measure 5, beat 2 and
                            // tick 0; any other shape or a part that is not a number leaves all
                            // three unchanged.
                            String[] x = s.split(":");

                            if (x != null && x.length == 3) {
                                try {
                                    int m = Integer.parseInt(x[0]);
                                    int b = Integer.parseInt(x[1]);
                                    int t = Integer.parseInt(x[2]);

                                    measure = m;
                                    beat = b;
                                    tick = t;

                                } catch (NumberFormatException e) {
                                }
                            }
                            // Rewrites the box from the fields, so rejected input snaps back to
                            // the previous position.
                            UpdatePosition();

                        }
                        // Returning false lets the default handling of the Done action still run.
                        return false;
                    }
                });
            }

            {   EditText et = (EditText)this_dialog.findViewById(R.id.display_bpm);
                et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            acquireBpm();
                        }
                        return false;
                    }
                });
            }

        });

        // The title and the visible controls depend on changeType: 0 shows only the BPM editor,
        // its buttons and tap; any other value shows only the numerator and denominator.
        dialog.setTitle(nString.get(changeType == 0 ? 49005 : 49004));
        SetupStrings(dialog);
        UpdatePosition();
        TextView display_beats_label = (TextView)dialog.findViewById(R.id.display_beats);
        TextView display_division_lable = (TextView)dialog.findViewById(R.id.display_division);
        if (changeType == 0) {
            {
                display_beats_label.setVisibility(View.GONE);
                display_division_lable.setVisibility(View.GONE);

                dialog.findViewById(R.id.viewFraction).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_beats_minus).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_beats_plus).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_division_minus).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_division_plus).setVisibility(View.GONE);
            }
            UpdateBpm();
        } else {
            {
                ((EditText)dialog.findViewById(R.id.display_bpm)).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_bpm_minus).setVisibility(View.GONE);
                dialog.findViewById(R.id.btn_bpm_plus).setVisibility(View.GONE);
                dialog.findViewById(R.id.bpm_tap).setVisibility(View.GONE);
                dialog.findViewById(R.id.label_bpm).setVisibility(View.GONE);
            }

            UpdateTimeSig();
        }

        if (dialog != null)
            dialog.show();

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    void    UpdateBpm() {
        // For example, 120500 becomes 120.5, and 120000 prints as "120" because "#.#" drops a zero
        // fraction.
        float f = ((float) num_or_tempo1000) / 1000.0f;

        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        // A fixed '.' separator keeps the text readable by Float.parseFloat in acquireBpm under
        // every locale.
        symbols.setDecimalSeparator('.');
        final DecimalFormat df = new DecimalFormat("#.#", symbols);
        df.setMaximumFractionDigits(1);

        ((EditText)dialog.findViewById(R.id.display_bpm)).setText(df.format(f));
    }

    void    UpdatePosition() {
        {   EditText et = (EditText)dialog.findViewById(R.id.positionEdit);
            String s = Integer.toString(measure) + ":" + Integer.toString(beat) + ":" + Integer.toString(tick);
            et.setText(s);
        }
    }

    void        UpdateTimeSig() {
        TextView beats = ((TextView)dialog.findViewById(R.id.display_beats));
        TextView division = ((TextView)dialog.findViewById(R.id.display_division));
        beats.setText(Integer.toString(num_or_tempo1000));
        division.setText(Integer.toString(den));
    }

    void        acquireBpm() {
        EditText et = (EditText)dialog.findViewById(R.id.display_bpm);
        String s = et.getText().toString();

        try {
            float f = Float.parseFloat(s);

            // The cast truncates toward zero, so "120.5" gives 120500; text that is not a number
            // keeps the previous value.
            num_or_tempo1000 = (int)(f * 1000.0f);
        } catch (NumberFormatException e)
        {}
    }

    void    bumpBpm(int amount) {
        // Picks up any typed value first so the step applies to it; each step adds 1000, that is,
        // one BPM.
        acquireBpm();
        num_or_tempo1000 += 1000 * amount;
        UpdateBpm();
    }

    void    bumpDivision(int dir) {
        // Doubles or halves the denominator, then clamps it to 1 through 128: 4 goes to 8, 128
        // stays 128, and 1 halves to 0, which is raised back to 1.
        if (dir > 0)
            den *= 2;
        else
            den /= 2;

        den = Math.min(128, den);
        den = Math.max(den, 1);

        UpdateTimeSig();
    }

    void    bumpNumerator(int dir) {
        // Steps the numerator by one; no clamp is applied here.
        if (dir > 0)
            num_or_tempo1000 += 1;
        else
            num_or_tempo1000 -= 1;

        UpdateTimeSig();
    }

    void    tapTempo() {
        // Only a positive result is applied; it is in whole BPM, so it is scaled by 1000 before
        // storing.
        int bpm = MetronomeFragment.tapTempoCompute();
        if (bpm > 0) {
            DoSetBpm(bpm * 1000);
        }
    }
}
