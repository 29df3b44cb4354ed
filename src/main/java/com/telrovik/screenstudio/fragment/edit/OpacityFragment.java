/*
 * Shows a labelled seek bar for opacity from 20 to 255, starting fully opaque at 255. Only drags
 * made by the user reach the OnOpacityChangeListener set through setOpacityChangeListener; calls
 * to updateProgress move the bar without notifying it. The opacity field is separate from the bar
 * and changes only through its getter and setter.
 */
package com.telrovik.screenstudio.fragment.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.telrovik.screenstudio.fragment.edit.menu.BaseMenuFragment;
import com.screen.recorder.best.devstudio.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class OpacityFragment extends BaseMenuFragment {
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    private DiscreteSeekBar opacitySeekBar;
    /**
     * -1 means no value has been set through setOpacity yet.
     */
    private int opacity = -1;
    private String tag = OpacityFragment.class.getSimpleName();

    private OnOpacityChangeListener opacityListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        visibility = View.GONE;
        return inflater.inflate(R.layout.my_seekbar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The seek bar is built here, so updateProgress works only after the view has been
        // created.
        initSeekBar(view);
    }

    private void initSeekBar(View view) {
        TextView label = view.findViewById(R.id.tv_label);
        label.setText(getString(R.string.opacity));

        opacitySeekBar = view.findViewById(R.id.seekbar);
        // The maximum is set before the minimum and the progress, so 255 falls inside the 20 to
        // 255 range.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setMin(20);
        opacitySeekBar.setProgress(255);

        opacitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar
                .OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                          boolean fromUser) {
                // The fromUser check keeps calls to updateProgress from echoing back to the
                // listener.
                if (opacityListener != null && fromUser) {
                    opacityListener.onOpacityChanged(value);
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // Consume clicks on the menu background
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Returns this so the listener can be set in the same chain that creates the fragment.
     */
    public OpacityFragment setOpacityChangeListener(OnOpacityChangeListener opacityChangeListener) {
        this.opacityListener = opacityChangeListener;
        return this;
    }

    public void updateProgress(int newOpacity) {
        opacitySeekBar.setProgress(newOpacity);
    }


    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public interface OnOpacityChangeListener {
        public void onOpacityChanged(int opacity);
    }
}
