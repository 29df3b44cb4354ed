/*
 * Receives each edit a text editor makes, one method per control. Moves, rotations and zooms carry
 * an int progress. Style changes carry the new color, typeface, size, opacity, padding or
 * background path. Alignment, tab and opacity clicks carry nothing.
 */
package com.telrovik.screenstudio.listener;

import android.graphics.Typeface;

public interface TextEditorListener {
    void onMoveDownClick(int progress);

    void onAlignLeft();

    void onColorSelected(int color);

    void onRotateClick(int progress);

    void onMoveRightClick(int progress);

    void onAlignCenter();

    void onTypefaceChanged(Typeface typeface);

    void onAlignRight();

    void onZoomInClick(int progress);

    void onMoveLeftClick(int progress);

    void onTextOpacityChanged(int opacity);

    void onBackgroundSelected(String path);

    void onTextSizeChanged(int size);

    void onRotateAltClick(int progress);

    void onPaddingChanged(int padding);

    void onZoomOutClick(int progress);

    void onMoveUpClick(int progress);

    void onAdjustTabSelected();

    void onOpacityClick();
}
