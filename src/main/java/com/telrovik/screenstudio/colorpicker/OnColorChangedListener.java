/*
 * Callback that receives the picked color as a packed int.
 */
package com.telrovik.screenstudio.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
