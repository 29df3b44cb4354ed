/*
 * Single-slot callback relay. getInstance creates the one instance on first use, register replaces
 * the held CloseListener, and post calls its onClose. The reference is strong, so the registered
 * listener stays reachable until another register call replaces it.
 */
package com.telrovik.screenstudio.listener;

/**
 * Lazily created, unsynchronized singleton holding the screenshots list's CloseListener.
 * BitmapSaver posts to it when a new screenshot is saved; nothing happens while no listener is
 * registered.
 */
public class ScreenshotEventBus {

    private CloseListener listener;

    private static ScreenshotEventBus instance;

    public static ScreenshotEventBus getInstance(){
        if (instance == null){
            instance = new ScreenshotEventBus();
        }

        return instance;
    }

    private ScreenshotEventBus(){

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
