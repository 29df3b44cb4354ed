/*
 * Pairs each icon id in the given list with the label at the same index of a string array read
 * once in the constructor, and forwards taps by position. The icon list sets the item count, so
 * the label array must have at least as many entries, or binding throws
 * ArrayIndexOutOfBoundsException.
 */
package com.telrovik.screenstudio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.screen.recorder.best.devstudio.R;

import java.util.List;

/**
 * A row of icons (drawable resource ids), each with the label at its position in R.array.tool_menu_labels; a tap
 * reports the icon's position to StickerClickListener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {
    private Context context;
    private List<Integer> icons;
    private String[] labels;
    private StickerClickListener clickListener;

    public StickerAdapter(Context context, List<Integer> icons) {
        this.context = context;
        this.icons = icons;
        // Labels are loaded once, so they follow the configuration that was current when the
        // adapter was built.
        labels = context.getResources().getStringArray(R.array.tool_menu_labels);
    }

    public StickerAdapter setClickListener(StickerClickListener listener) {
        // Returns this for chaining. Without a listener, taps are ignored.
        clickListener = listener;
        return this;
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(final StickerHolder holder, int position) {
        holder.icon.setImageResource(icons.get(position));
        holder.label.setText(labels[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onStickerClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    public interface StickerClickListener {
        void onStickerClick(int position);
    }

    static class StickerHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView label;

        StickerHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_sticker_icon);
            label = view.findViewById(R.id.tv_sticker_label);
        }
    }
}
