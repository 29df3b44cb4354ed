/*
 * Stand-in for org.adw.library.widgets.discreteseekbar.DiscreteSeekBar (the "discreteseekbar" library),
 * which is not served here. A plain android.widget.SeekBar whose range starts at a settable min
 * (SeekBar's own min needs API 26), with the progress listener the text menus use.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A stock SeekBar shifted by min, so it draws no floating value indicator as the library's bar
 * does.
 */
public class DiscreteSeekBar extends SeekBar {
    // Not initialised here: SeekBar's constructor already calls setMax, before field initialisers run.
    private int min;
    private int max;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The underlying SeekBar runs from 0 to max - min; values are shifted by min. */
    @Override
    public synchronized void setMin(int min) {
        this.min = min;
        super.setMax(max - min);
    }

    @Override
    public synchronized void setMax(int max) {
        this.max = max;
        super.setMax(max - min);
    }

    /**
     * getProgress stays SeekBar's, giving value minus min where the library gives the value.
     */
    @Override
    public synchronized void setProgress(int value) {
        super.setProgress(value - min);
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(DiscreteSeekBar.this, progress + min, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }
}
