/*
 * Provides an adjust panel with a font size seek bar (12 to 50), a padding seek bar (0 to 80) and
 * three alignment buttons, and reports each user change through AdjustListener. The starting size
 * comes from the initial_size argument set by newInstance and is applied once the view exists.
 * setFontSize and setPadding move the bars from code without echoing back to the listener, because
 * only changes flagged fromUser are forwarded.
 */
package com.telrovik.screenstudio.fragment.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrovik.screenstudio.fragment.base.common.BaseFragment;
import com.telrovik.screenstudio.util.Logger;
import com.screen.recorder.best.devstudio.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class TextMoreAdjustFragment extends BaseFragment implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener {
    private static final String TAG = "TextMoreAdjustFragment";
    public static final int MAX_FONT_SIZE = 50;
    public static final int MIN_FONT_SIZE = 12;

    public static final int MAX_PADDING = 80;
    public static final int MIN_PADDING = 0;
    private DiscreteSeekBar sizeSeekBar;
    private DiscreteSeekBar paddingSeekBar;
    public static final int ALIGN_LEFT = 17;
    public static final int ALIGN_CENTER = 18;
    public static final int ALIGN_RIGHT = 19;
    private AdjustListener listener;

    private int initialSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_more_adjust, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sizeSeekBar = getView().findViewById(R.id.sb_size_text);
        sizeSeekBar.setMin(MIN_FONT_SIZE);
        sizeSeekBar.setMax(MAX_FONT_SIZE);
        // This starting value, the font_size_small dimension in pixels cast to int, is replaced a
        // few lines below by the initial_size argument.
        sizeSeekBar.setProgress((int) getContext().getResources().getDimension(R.dimen.font_size_small));
        sizeSeekBar.setOnProgressChangeListener(this);
        paddingSeekBar = getView().findViewById(R.id.sb_padding_text);
        paddingSeekBar.setMin(MIN_PADDING);
        paddingSeekBar.setMax(MAX_PADDING);
        // Padding starts at MIN_PADDING, which is 0.
        paddingSeekBar.setProgress(0);
        paddingSeekBar.setOnProgressChangeListener(this);
        view.findViewById(R.id.ic_left_alignment).setOnClickListener(this);
        view.findViewById(R.id.ic_center_alignment).setOnClickListener(this);
        view.findViewById(R.id.ic_right_alignment).setOnClickListener(this);
        // An empty listener makes this area clickable, so taps there are consumed and do not reach
        // views behind it.
        view.findViewById(R.id.view_seekBar_size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // getArguments must be non-null here, which newInstance ensures.
        initialSize = getArguments().getInt("initial_size");
        setFontSize(initialSize);
    }

    /**
     * initSize is kept in arguments, so a fragment the system recreates gets it too. It is read
     * once, in onViewCreated.
     */
    public static TextMoreAdjustFragment newInstance(int initSize) {
        TextMoreAdjustFragment fragment = new TextMoreAdjustFragment();
        Bundle args = new Bundle();
        args.putInt("initial_size", initSize);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is dropped, so setFontSize and
        // setPadding never reach the listener.
        switch (seekBar.getId()) {
            case R.id.sb_size_text:
                if (listener != null && fromUser)
                    listener.onSizeChanged(value);
                break;
            case R.id.sb_padding_text:
                if (listener != null && fromUser)
                    listener.onPaddingChanged(value);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        // Each alignment icon maps to one listener call; other ids are ignored.
        switch (v.getId()) {
            case R.id.ic_left_alignment:
                if (listener != null)
                    listener.onAlignLeft();
                break;
            case R.id.ic_center_alignment:
                if (listener != null)
                    listener.onAlignCenter();
                break;
            case R.id.ic_right_alignment:
                if (listener != null)
                    listener.onAlignRight();
                break;
        }
    }

    public TextMoreAdjustFragment setListener(AdjustListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Works only after onViewCreated, since sizeSeekBar is null before then.
     */
    public void setFontSize(int value) {
        sizeSeekBar.setProgress(value);
    }

    /**
     * Works only after onViewCreated, since paddingSeekBar is null before then.
     */
    public void setPadding(int value) {
        paddingSeekBar.setProgress(value);
        Logger.log("1234", "line3 =  ");
    }

    public interface AdjustListener {
        void onSizeChanged(int value);

        void onPaddingChanged(int value);

        void onAlignLeft();

        void onAlignCenter();

        void onAlignRight();
    }
}
