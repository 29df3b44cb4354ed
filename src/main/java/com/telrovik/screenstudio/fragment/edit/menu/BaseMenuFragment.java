/*
 * Applies visibility to the root view right after the superclass's onViewCreated. Changing the
 * field later has no effect on a view that already exists.
 */
package com.telrovik.screenstudio.fragment.edit.menu;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.telrovik.screenstudio.fragment.base.common.BaseFragment;

/**
 * A menu panel. A subclass sets {@code visibility} before its view is created; the view starts with it.
 */
public class BaseMenuFragment extends BaseFragment {
    protected int visibility = View.VISIBLE;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setVisibility(visibility);
    }
}
