// Stand-in for the colorpicker SwatchPicker: a dialog with a grid of colour swatches; a tap
// reports the swatch's position and colour, Cancel or Back reports onCancel.
package colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import java.util.ArrayList;

public class SwatchPicker {

    public interface OnSwatchChosenListener {
        void setOnFastChooseColorListener(int position, int color);

        void onCancel();
    }

    private final Activity mActivity;
    private String mTitle = "";
    private ArrayList<String> mColors = new ArrayList<>();
    private boolean mRoundButtons;
    private int mColumns = 5;
    private int mDefaultColor;
    private OnSwatchChosenListener mListener;
    private Dialog mDialog;

    public SwatchPicker(Activity activity) {
        mActivity = activity;
    }

    public SwatchPicker setTitle(String title) {
        mTitle = title;
        return this;
    }

    public SwatchPicker setColors(ArrayList<String> colors) {
        mColors = colors;
        return this;
    }

    public SwatchPicker setRoundButtons() {
        mRoundButtons = true;
        return this;
    }

    public SwatchPicker setColumns(int columns) {
        mColumns = Math.max(1, columns);
        return this;
    }

    public SwatchPicker setDefaultColor(int color) {
        mDefaultColor = color;
        return this;
    }

    public SwatchPicker setListener(OnSwatchChosenListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        float density = mActivity.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        int margin = (int) (4 * density);
        GridLayout grid = new GridLayout(mActivity);
        grid.setColumnCount(mColumns);
        grid.setPadding(margin * 3, margin * 3, margin * 3, margin * 3);
        for (int i = 0; i < mColors.size(); i++) {
            final int position = i;
            final int color = Color.parseColor(mColors.get(i));
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(mRoundButtons ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            swatch.setColor(color);
            if ((color & 0xFFFFFF) == (mDefaultColor & 0xFFFFFF))
                swatch.setStroke((int) (3 * density), Color.BLACK);
            View v = new View(mActivity);
            v.setBackground(swatch);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                    if (mListener != null)
                        mListener.setOnFastChooseColorListener(position, color);
                }
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            grid.addView(v, lp);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setView(grid)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mListener != null)
                            mListener.onCancel();
                    }
                });
        if (mTitle != null && mTitle.length() > 0)
            builder.setTitle(mTitle);
        mDialog = builder.show();
    }
}
