/*
 * Shows eight typefaces (default, sans-serif, serif and monospace, each plain and bold) as samples
 * in a horizontal RecyclerView, and passes the tapped one to the listener set through setListener.
 * The inner adapter binds each list position to the typeface at the same index. The listener field
 * is read only when a sample is tapped, so it may be set before or after the view is created.
 * While none is set, taps do nothing.
 */
package com.telrovik.screenstudio.fragment.base.common;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.screen.recorder.best.devstudio.R;

/**
 * Horizontal list of the system's typefaces, each shown as a sample; tapping one reports it through
 * TextStyleListener.
 */
public class TextStyleFragment extends BaseFragment {
    /**
     * The order here is the list order: position i always shows and reports fonts[i], and
     * getItemCount is this array's length, so a new entry here becomes a new item with no other
     * change.
     */
    private final Typeface[] fonts = {Typeface.DEFAULT,
            Typeface.DEFAULT_BOLD,
            Typeface.SANS_SERIF,
            Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD),
            Typeface.SERIF,
            Typeface.create(Typeface.SERIF, Typeface.BOLD),
            Typeface.MONOSPACE,
            Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)};
    private TextStyleListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycerview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.recyclerview);
        // Horizontal and not reversed, so fonts[0] sits at the start edge and the list scrolls
        // sideways.
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(new FontAdapter());
    }

    /**
     * Returns this so creating the fragment and setting its listener can be chained in one
     * expression.
     */
    public TextStyleFragment setListener(TextStyleListener listener) {
        this.listener = listener;
        return this;
    }

    public interface TextStyleListener {
        void onFontChanged(Typeface typeface);
    }

    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

        @Override
        public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false));
        }

        @Override
        public void onBindViewHolder(final FontHolder holder, int position) {
            // Each bind installs a fresh click listener, so a recycled holder never keeps the
            // previous item's handler.
            holder.sample.setTypeface(fonts[position]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's position is read again at tap time, not taken from the
                    // bind-time position, so the reported typeface follows the item the holder
                    // shows now.
                    if (listener != null)
                        listener.onFontChanged(fonts[holder.getAdapterPosition()]);
                }
            });
        }

        @Override
        public int getItemCount() {
            return fonts.length;
        }

        class FontHolder extends RecyclerView.ViewHolder {
            private TextView sample;

            FontHolder(View view) {
                super(view);
                sample = view.findViewById(R.id.tv_font_sample);
            }
        }
    }
}
