/*
 * Keeps one FinishListener in a static instance created on the first getInstance call. setListener
 * replaces any earlier listener, and getListener returns null until one is set.
 */
package com.telrovik.screenstudio.listener;

public class FinishListenerHolder {

    private FinishListener listener;

    private static FinishListenerHolder instance;

    public static FinishListenerHolder getInstance(){
        if (instance == null){
            instance = new FinishListenerHolder();
        }

        return instance;
    }

    private FinishListenerHolder(){

    }

    public void setListener(FinishListener listener) {
        this.listener = listener;
    }

    public FinishListener getListener(){
        return listener;
    }

}
