/*
 * Gives each screen a typed host reference and one setup hook. onAttach stores the host, and
 * onViewCreated then calls onSetup. The findViewById variants all go through getView. So by the
 * time onSetup runs, the activity fields and the view lookups are both usable.
 */
package com.telrovik.screenstudio.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens. It holds the host activity (under the names the screens use:
 * activity, activityContext and context, one reference, set in onAttach), runs the screen's
 * onSetup once its view exists, and looks views up in that view.
 */
public abstract class BaseFragment extends Fragment {
    protected FragmentActivity activity;
    protected FragmentActivity activityContext;
    protected FragmentActivity context;

    @Override
    public void onAttach(@NonNull Context host) {
        super.onAttach(host);
        // The host must be a FragmentActivity; any other Context makes this cast throw.
        activity = activityContext = context = (FragmentActivity) host;
    }

    /**
     * Calls onSetup, so a subclass's onViewCreated runs the rest of its work after it (once it has
     * called super).
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onSetup();
    }

    /** The screen's setup, run once its view exists. */
    protected abstract void onSetup();

    /** Looks in the fragment's view, so it works only while the view exists. */
    public View findViewById(@IdRes int id) {
        // getView is null before onCreateView returns and after the view is destroyed, so calling
        // this then throws NullPointerException.
        return getView().findViewById(id);
    }

    /**
     * Same lookup under another name: findViewById2 and findView both delegate to findViewById, so
     * changing that method changes all three.
     */
    public View findViewById2(@IdRes int id) {
        return findViewById(id);
    }

    protected View findView(@IdRes int id) {
        return findViewById(id);
    }
}
