/*
 * Static helpers that hide or show the soft keyboard for a view through InputMethodManager and
 * record the last request in the public keyboardShown flag, plus a version-aware removal of a
 * global layout listener. The flag records what these methods asked for, not whether the input
 * method actually showed or hid the keyboard.
 */
package com.telrovik.screenstudio.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(final Context ctx, final View view) {
        if( view == null ) {
            return;
        }

        // Focus is dropped before hiding, so the view is left unfocused afterwards.
        if( view.isFocused() ) {
            view.clearFocus();
        }

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        KeyboardUtils.keyboardShown = false;
    }

    public static void showKeyboard(Context ctx, View view) {
        // The flag is reset before the null check, so a call with a null view leaves it false.
        KeyboardUtils.keyboardShown = false;
        if( view == null ) {
            return;
        }

        if( !view.isFocused() ) {
            view.requestFocus();
        }

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not coming directly from the user, and the input
        // method may ignore it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        KeyboardUtils.keyboardShown = true;
    }
    public static boolean keyboardShown = false;


    /**
     * removeOnGlobalLayoutListener exists from Jelly Bean on; older versions only have the
     * removeGlobalOnLayoutListener name.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeLayoutListener(View targetView, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            targetView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            targetView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
