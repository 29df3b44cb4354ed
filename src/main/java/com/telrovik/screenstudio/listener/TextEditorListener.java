package com.telrovik.screenstudio.listener;

import android.graphics.Typeface;

/**
 * Text editing callbacks. The int progress values arrive as raw control positions, and their range
 * is set by the caller.
 */
public interface TextEditorListener {
    void onSizeChanged(int progress);

    void onEditCanceled();

    void onShadowChanged(int progress);

    void onShadowRadiusChanged(int progress);

    void onLetterSpacingChanged(int progress);

    void onEditApplied();

    void onTypefaceChanged(Typeface typeface);

    void onCenterRequested();

    void onRotationChanged(int progress);

    void onLineSpacingChanged(int progress);

    void onStrokeWidthChanged(int progress);

    void onTextChanged(String text);

    void onTextColorChanged(int colorCode);

    void onOpacityChanged(int progress);

    void onStrokeColorChanged(int colorCode);

    void onScaleChanged(int progress);

    void onSpacingChanged(int progress);

    void onBoldToggled();

    void onItalicToggled();
}
