package com.telrovik.screenstudio.i.b;

import com.telrovik.screenstudio.i.ResetListener;

/**
 * Lazily created, unsynchronized singleton holding the videos list's ResetListener. RecordService
 * posts to it when a new recording is saved; nothing happens while no listener is registered.
 */
public class EventBus {

    private ResetListener listener;

    private static EventBus instance;

    public static EventBus getInstance(){
        if (instance == null){
            instance = new EventBus();
        }

        return instance;
    }

    private EventBus(){

    }

    /**
     * Only one listener is kept. A new one replaces the old.
     */
    public void register(ResetListener listener) {
        this.listener = listener;
    }

    public void post(){
        if (listener != null){
            listener.onReset();
        }
    }

}
