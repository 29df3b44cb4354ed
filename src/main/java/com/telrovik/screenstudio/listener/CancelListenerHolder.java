/*
 * Lets one part of the app register a CancelListener and another fetch it through getInstance
 * without referencing each other. Each setListener call replaces the previous listener, and
 * passing null clears it.
 */
package com.telrovik.screenstudio.listener;

/**
 * Lazily created, unsynchronized singleton. getListener returns null while no listener is set.
 */
public class CancelListenerHolder {

    private CancelListener listener;

    private static CancelListenerHolder instance;

    public static CancelListenerHolder getInstance(){
        if (instance == null){
            instance = new CancelListenerHolder();
        }

        return instance;
    }

    private CancelListenerHolder(){

    }

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }

    public CancelListener getListener(){
        return listener;
    }

}
