/*
 * Callbacks for style edits: a font as a String, and a color.
 */
package com.telrovik.screenstudio.listener;

import androidx.annotation.ColorInt;

public interface StyleListener {

    void onFontChanged(String typeface);

    void onColorChanged(@ColorInt int colorCode);

}
