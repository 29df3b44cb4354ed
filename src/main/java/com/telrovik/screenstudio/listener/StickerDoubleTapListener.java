package com.telrovik.screenstudio.listener;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;

/**
 * Only onActionUp does anything. It forwards to the callback when one is set. onActionDown and
 * onActionMove ignore their events.
 */
public class StickerDoubleTapListener implements StickerIconEvent {

    private String tag = null;

    @Override
    public void onActionDown(StickerView view, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {

    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        if (callback != null){
            callback.onDoubleTap();
        }
    }

    public DoubleTapCallback callback;

    /**
     * Returns this, so it can be passed straight to code that expects a StickerIconEvent.
     */
    public StickerIconEvent setCallback(DoubleTapCallback listener){
        callback = listener;
        return this;
    }

    public interface DoubleTapCallback{
        void onDoubleTap();
    }
}
