/*
 * Shows a dialog that edits a transposition in semitones through three stepped fields: octaves,
 * semitones and cents. The combined value is sent to native code on every step. CreateDialog
 * splits the starting value into the three parts and clamps each to its range. Each plus or minus
 * button changes one field within its range and calls Update, which reads all three texts back and
 * recombines them. The text views are the only state, so their contents must stay parseable
 * integers.
 */
package com.taltabex.studio;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltabex.common.nString;

public class TransposePartDialog {

  /**
   * Receives the transposition in semitones, with cents as the fractional part.
   */
  public static native void Transpose(float transpose);

  /**
   * Combines 12 per octave, plus the semitones, plus one hundredth per cent; for example, 1, -2
   * and 50 give 10.5. texts must hold the octave, semitone and cent fields in that order.
   */
  public static void Update(TextView[] texts) {
    int octave = Integer.parseInt(texts[0].getText().toString());
    int halftone = Integer.parseInt(texts[1].getText().toString());
    int cent = Integer.parseInt(texts[2].getText().toString());
    Transpose(12f*octave + halftone + 0.01f*cent);
  }

  public static void CreateDialog(Context context, float transpose) {
    // Per-part limits of plus or minus 2 octaves, 12 semitones and 100 cents.
    int range[] = new int[]{2, 12, 100};
    int n = 3;

    // initialize octave,halftone, and cent parts of the transpose
    int octave = (int) (transpose / 12);
    // The cast truncates toward zero, so the octave keeps the input's sign; for example, 27.3
    // gives 2 and -27.3 gives -2.
    octave = Math.max(-range[0], Math.min(range[0], octave));

    transpose -= 12*octave;
    int halftone = (int) (transpose);
    // Example: 27.3 minus 24 leaves 3.3, so halftone is 3 and the remaining 0.3 rounds to 30
    // cents. An input of 40 is clamped to 2 octaves, which leaves 16, clamped to 12 semitones.
    halftone = Math.max(-range[1], Math.min(range[1], halftone));

    transpose -= halftone;
    int cent = Math.round(transpose*100f);
    cent = Math.max(-range[2], Math.min(range[2], cent));

    // create layout with labels and spin equivalent buttons
    LinearLayout layouts[] = new LinearLayout[n];
    LinearLayout vLayout = new LinearLayout(context);
    TextView texts[] = new TextView[n];
    Button minus[] = new Button[n];
    Button plus[] = new Button[n];

    // 40 dp converted to pixels, used as both width and height for each button and number.
    int TSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, context.getResources().getDisplayMetrics());

    for (int i = 0; i < n; i++) {
      texts[i] = new TextView(context);
      texts[i].setText(i == 0 ? String.valueOf(octave) : i == 1 ? String.valueOf(halftone) : String.valueOf(cent));
      texts[i].setLayoutParams(new LinearLayout.LayoutParams(TSize, TSize));
      texts[i].setGravity(Gravity.CENTER);
      minus[i] = new Button(context);
      minus[i].setText("-");
      minus[i].setLayoutParams(new LinearLayout.LayoutParams(TSize, TSize));
      plus[i] = new Button(context);
      plus[i].setText("+");
      plus[i].setLayoutParams(new LinearLayout.LayoutParams(TSize, TSize));
      final TextView[] texts_ = texts; // texts array must be final to use it inside sub-class
      final int id = i; // id of this layout must be final to use it inside sub-class
      final int range_ = range[i]; // range of this part of transposes must be final to use it inside sub-class
      minus[i].setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int val = Integer.parseInt(texts_[id].getText().toString());
          // Steps are clamped to this part's range, so a press at the limit leaves the value
          // unchanged but still resends the transposition.
          texts_[id].setText(String.valueOf(Math.max(-range_, Math.min(range_, val - 1))));
          TransposePartDialog.Update(texts_);
        }
      });
      plus[i].setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int val = Integer.parseInt(texts_[id].getText().toString());
          texts_[id].setText(String.valueOf(Math.max(-range_, Math.min(range_, val + 1))));
          TransposePartDialog.Update(texts_);
        }
      });
      layouts[i] = new LinearLayout(context);
      layouts[i].addView(minus[i]);
      layouts[i].addView(texts[i]);
      layouts[i].addView(plus[i]);
      TextView text = new TextView(context);
      text.setText(i == 0 ? "    " + nString.get(65346) : i == 1 ? "    " + nString.get(65168) : "    " + nString.get(604));
      text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      layouts[i].addView(text);
      layouts[i].setGravity(Gravity.CENTER);
      vLayout.addView(layouts[i]);
    }
    vLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    vLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout vvLayout = new LinearLayout(context);
    vvLayout.addView(vLayout);
    vvLayout.setGravity(Gravity.CENTER);
    // show layout
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
    // OK has no listener because changes are applied on each press. It only closes the dialog.
    dialogBuilder.setTitle(nString.get(58017)).setView(vvLayout).setPositiveButton(android.R.string.ok, null).show();
  }

}
