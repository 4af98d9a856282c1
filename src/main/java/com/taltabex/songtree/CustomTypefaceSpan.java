package com.taltabex.songtree;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws its text in a given Typeface (e.g. an icon font) instead of a family
 * looked up by name.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) { Apply(paint); }

    @Override
    public void updateMeasureState(TextPaint paint) { Apply(paint); }

    private void Apply(Paint paint) {
        paint.setTypeface(typeface);
    }
}
