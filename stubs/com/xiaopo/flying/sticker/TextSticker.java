// Stand-in for TextSticker of the sticker library com.xiaopo.flying.sticker, which is not served here.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A text sticker: the text laid out with its typeface, size, colour, alignment, line spacing and
 * opacity, inside a small padding. resizeText() lays the text out again after typeface,
 * alignment or spacing changes; a new text or size is laid out at once.
 */
public class TextSticker extends Sticker {
    private final Context context;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private String text = "";
    private int size = 20;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private float spacingAdd = 0;
    private float spacingMult = 1f;
    private StaticLayout layout;

    public TextSticker(Context context) {
        this.context = context;
        padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.BLACK);
        setTextSize(size);
    }

    /** Sets the text. */
    public void setText(String text) {
        this.text = text;
        resizeText();
    }

    public String getText() {
        return text;
    }

    /** Sets the text size in sp. */
    public void setTextSize(int size) {
        this.size = size;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics()));
        resizeText();
    }

    /** The text size in sp. */
    public int getTextSize() {
        return size;
    }

    /** Sets the text colour, its alpha included. */
    public void setTextColor(int color) {
        paint.setColor(color);
    }

    /** Sets the opacity, 0..255. */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /** Sets the extra line spacing in pixels and the line height multiplier. */
    public void setLineSpacing(float add, float mult) {
        spacingAdd = add;
        spacingMult = mult;
    }

    /** The extra line spacing in pixels. */
    public float getLineSpacingExtra() {
        return spacingAdd;
    }

    public TextPaint getTextPaint() {
        return paint;
    }

    /** Lays the text out again; the sticker takes the size of its widest line. */
    public void resizeText() {
        // Here the sticker grows to fit the text at its set size. The library's resizeText instead
        // keeps the sticker's bounds and shrinks the text size until the text fits them.
        float width = 1;
        for (String line : text.split("\n")) {
            width = Math.max(width, Layout.getDesiredWidth(line, paint));
        }
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, (int) Math.ceil(width))
                .setAlignment(alignment)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(true)
                .build();
    }

    @Override
    public int getHeight() {
        return layout.getHeight() + 2 * padding;
    }

    @Override
    int getWidth() {
        return layout.getWidth() + 2 * padding;
    }

    @Override
    void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(padding, padding);
        layout.draw(canvas);
        canvas.restore();
    }
}
