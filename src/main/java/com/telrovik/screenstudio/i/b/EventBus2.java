package com.telrovik.screenstudio.i.b;

import com.telrovik.screenstudio.i.CloseListener;

/**
 * Lazily created, unsynchronized singleton holding the screenshots list's CloseListener.
 * BitmapSaver posts to it when a new screenshot is saved; nothing happens while no listener is
 * registered.
 */
public class EventBus2 {

    private CloseListener listener;

    private static EventBus2 instance;

    public static EventBus2 getInstance(){
        if (instance == null){
            instance = new EventBus2();
        }

        return instance;
    }

    private EventBus2(){

    }

    /**
     * Only one listener is kept. A new one replaces the old.
     */
    public void register(CloseListener listener) {
        this.listener = listener;
    }

    public void post(){
        if (listener != null){
            listener.onClose();
        }
    }

}
