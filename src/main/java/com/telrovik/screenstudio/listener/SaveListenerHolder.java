package com.telrovik.screenstudio.listener;

/**
 * Lazily created, unsynchronized singleton. getListener returns null while no listener is set.
 */
public class SaveListenerHolder {

    private SaveListener listener;

    private static SaveListenerHolder instance;

    public static SaveListenerHolder getInstance(){
        if (instance == null){
            instance = new SaveListenerHolder();
        }

        return instance;
    }

    private SaveListenerHolder(){

    }

    /**
     * Only one listener is kept. A new one replaces the old.
     */
    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    public SaveListener getListener(){
        return listener;
    }


}
