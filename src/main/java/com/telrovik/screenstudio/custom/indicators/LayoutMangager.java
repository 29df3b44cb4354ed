/*
 * A LinearLayoutManager built from a context alone, so it keeps the default vertical, non-reversed
 * layout.
 */
package com.telrovik.screenstudio.custom.indicators;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical list layout of the videos and screenshots lists.
 */
public class LayoutMangager extends LinearLayoutManager {

    public LayoutMangager(Context context) {
        super(context);
    }
}
