package com.taltabex.songtree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

/**
 * The seek bar of a song: its track is the song's waveform picture, dim where not yet played and
 * bright up to the playback position.
 */
public class WaveformView extends SeekBar {

    public WaveformView(Context context) { super(context); Init(); }
    public WaveformView(Context context, AttributeSet attrs) { super(context, attrs); Init(); }
    public WaveformView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); Init(); }

    private void Init() {
        setMax(1000);
    }

    /**
     * Uses the picture at imagePath (a downloaded waveform) as the track. A file that does not
     * decode leaves the current track.
     */
    public void SetProgressDrawable(String imagePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if(bitmap == null) return;
        Drawable background = new BitmapDrawable(getResources(), bitmap);
        background.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        Drawable played = new BitmapDrawable(getResources(), bitmap);
        LayerDrawable layers = new LayerDrawable(new Drawable[] { background, new ClipDrawable(played, Gravity.LEFT, ClipDrawable.HORIZONTAL) });
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        int progress = getProgress();
        setProgressDrawable(layers);
        setProgress(0);
        setProgress(progress);
    }
}
