/*
 * Single-slot relay for the videos list. getInstance creates the instance on first use, register
 * overwrites the one ResetListener, and post calls onReset on it if it is set. The listener is
 * held strongly, so it stays reachable until a later register call replaces it.
 */
package com.telrovik.screenstudio.listener;

/**
 * Lazily created, unsynchronized singleton holding the videos list's ResetListener. RecordService
 * posts to it when a new recording is saved; nothing happens while no listener is registered.
 */
public class VideoEventBus {

    private ResetListener listener;

    private static VideoEventBus instance;

    public static VideoEventBus getInstance(){
        if (instance == null){
            instance = new VideoEventBus();
        }

        return instance;
    }

    private VideoEventBus(){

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
