// Stand-in for BitmapStickerIcon of the sticker library com.xiaopo.flying.sticker, which is not served here.
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

/**
 * An icon drawn at one corner of the selected sticker. Corner: 0 left-top, 1 right-top,
 * 2 left-bottom, 3 right-bottom.
 */
public class BitmapStickerIcon {
    final Drawable drawable;
    final int corner;
    StickerIconEvent event;

    public BitmapStickerIcon(Drawable drawable, int corner) {
        this.drawable = drawable;
        this.corner = corner;
    }

    /** Sets what a touch on this icon does. */
    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }
}
