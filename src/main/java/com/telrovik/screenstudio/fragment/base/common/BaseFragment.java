/*
 * Gives menu fragments a typed reference to their host activity, set when the fragment attaches.
 * The VIEW_TYPE constants and position are shared fields for subclasses, and nothing in this class
 * reads them.
 */
package com.telrovik.screenstudio.fragment.base.common;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The menu fragments' base (gives {@code activity}).
 */
public class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    public static final int VIEW_TYPE_1 = 1;
    public static final int VIEW_TYPE_2 = 2;
    public static final int VIEW_TYPE_3 = 3;
    public static final int VIEW_TYPE_4 = 4;
    public static final int VIEW_TYPE_5 = 5;
    public static final int VIEW_TYPE_6 = 6;

    /**
     * Set in onAttach; subclasses should use it only while the fragment is attached.
     */
    protected FragmentActivity activity;

    /**
     * -1 until something sets it; this class never changes it.
     */
    protected int position = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity. Any other Context makes this cast throw
        // ClassCastException, and the attach fails.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
