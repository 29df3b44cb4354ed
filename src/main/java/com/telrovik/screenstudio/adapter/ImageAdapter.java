/*
 * Binds screenshot rows and runs a two-state selection mode over the list it shares with
 * ScreenshotFragment. In NONE a tap opens the image through the fragment. A long press switches to
 * WAIT, where taps toggle each item's checked flag, and the fragment reads the choice back through
 * getSelectedImages. Each row's popup menu shares, deletes or shows details itself and passes
 * renaming to the ItemActionListener. Deletes remove files and media-store rows, then ask the
 * fragment to reload.
 */
package com.telrovik.screenstudio.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telrovik.screenstudio.fragment.main.ScreenshotFragment;
import com.telrovik.screenstudio.model.MediaItem;
import com.telrovik.screenstudio.util.ClickUtils;
import com.screen.recorder.best.devstudio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the screenshots list, in the videos list's row layout (no duration, no edit button).
 * A MediaItem here holds the title, "W x H" in resolution, the size, and the file path.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /**
     * Checked flags live on the MediaItems, not in the adapter, so they survive a return to NONE
     * unless setAllSelected clears them.
     */
    public SelectionState selectionState = SelectionState.NONE;
    private final ArrayList<MediaItem> images;
    private final Context context;
    /**
     * The fragment opens tapped images and reloads the list after deletes.
     */
    private final ScreenshotFragment callback;
    private ItemActionListener listener = null;

    /** The list is kept, not copied: the fragment refills it in place and calls refresh. */
    public ImageAdapter(Context context, ArrayList<MediaItem> images, ScreenshotFragment callback) {
        this.context = context;
        this.images = images;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the videos list's row layout. The holder hides the views that only videos use.
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.content_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        final MediaItem image = images.get(position);
        holder.fileNameText.setText(image.getTitle());
        holder.resolutionText.setText(image.getResolution());
        // Formatter turns the raw byte count into a short string with a unit such as kB or MB.
        holder.sizeText.setText(context.getString(R.string.size) + ": " + Formatter.formatFileSize(context, image.getSize()));
        Glide.with(context).load(image.getFilePath()).into(holder.thumbnailView);
        // Holders are reused, so each state sets the check view and background explicitly.
        if (selectionState == SelectionState.WAIT) {
            holder.moreButton.setVisibility(View.INVISIBLE);
            holder.cardView.setBackgroundColor(ContextCompat.getColor(context, image.isChecked() ? R.color.md_deep_orange_50 : R.color.white_trans));
            holder.checkView.setImageResource(image.isChecked() ? R.drawable.ic_verified : R.drawable.ic_circle);
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_trans));
            holder.checkView.setVisibility(View.INVISIBLE);
        }
        // These lambdas capture this bind's position and item, and each new bind replaces them.
        holder.moreButton.setOnClickListener(v -> showPopupMenu(v, position, image));
        holder.cardView.setOnClickListener(v -> {
            // The state is read at tap time, not at bind time, so a row bound before the switch to
            // WAIT still toggles instead of opening.
            if (selectionState == SelectionState.NONE) {
                callback.openImage(image.getFilePath());
            } else {
                toggleSelection(position, image);
            }
            // The listener hears every tap in either state, after the open or the toggle.
            if (listener != null) {
                listener.onItemSelected(position, image);
            }
        });
        holder.cardView.setOnLongClickListener(v -> onLongPress(position, image));
    }

    /** The first long press enters WAIT with the pressed row chosen; later ones toggle like taps. */
    private boolean onLongPress(int position, MediaItem image) {
        // Toggling happens before the state check, so the press changes the pressed row's flag in
        // both branches.
        toggleSelection(position, image);
        if (selectionState == SelectionState.NONE) {
            selectionState = SelectionState.WAIT;
            if (listener != null) {
                listener.onItemLongPress(position, image);
            }
            // A full rebind is needed on entering WAIT, because every row's check view, background
            // and more button change, not only the pressed row's.
            notifyDataSetChanged();
        } else if (listener != null) {
            listener.onItemSelected(position, image);
        }
        return true;
    }

    private void toggleSelection(int position, MediaItem image) {
        image.setChecked(!image.isChecked());
        // Only this row rebinds, and the WAIT branch of onBindViewHolder draws its new flag.
        notifyItemChanged(position);
    }

    private void showPopupMenu(View anchor, int position, MediaItem image) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.popupmenu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> onPopupMenuItemClick(item, position, image));
        popupMenu.show();
    }

    private boolean onPopupMenuItemClick(MenuItem item, int position, MediaItem image) {
        switch (item.getItemId()) {
            case R.id.share:
                shareImage(image);
                break;
            case R.id.delete:
                confirmDelete(image);
                break;
            case R.id.detail:
                showInfoDialog(image);
                break;
            case R.id.rename:
                if (listener != null) {
                    listener.onItemRename(position, image, images);
                }
                break;
        }
        return true;
    }

    private void shareImage(MediaItem image) {
        // The authority is the package name plus ".provider", so it must match the FileProvider
        // the app declares, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(image.getFilePath()));
        Intent shareIntent = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_intent_notification_title)));
    }

    private void confirmDelete(MediaItem image) {
        // A single delete goes through the same confirmation path as a multi-select delete.
        ArrayList<MediaItem> one = new ArrayList<>();
        one.add(image);
        confirmDeleteAll(one);
    }

    /** An empty list shows no dialog. On yes, the files and their media-store rows go and the list reloads. */
    public void confirmDeleteAll(final ArrayList<MediaItem> selected) {
        if (selected.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.delete_title))
                .setMessage(context.getString(R.string.delete_video_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> deleteImages(selected))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void deleteImages(ArrayList<MediaItem> selected) {
        for (MediaItem image : selected) {
            ClickUtils.deleteFromMediaStore(context.getContentResolver(), image.getFilePath());
            new File(image.getFilePath()).delete();
        }
        // One reload after the loop covers every deleted item.
        callback.onRefresh();
    }

    private void showInfoDialog(MediaItem image) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_custom);
        ((TextView) dialog.findViewById(R.id.location_info)).setText(context.getString(R.string.location) + ": " + image.getFilePath());
        ((TextView) dialog.findViewById(R.id.name_image_info)).setText(context.getString(R.string.name) + ": " + image.getTitle());
        ((TextView) dialog.findViewById(R.id.resulotion)).setText(context.getString(R.string.resolution) + ": " + image.getResolution());
        ((TextView) dialog.findViewById(R.id.size_info)).setText(context.getString(R.string.size) + ": " + Formatter.formatFileSize(context, image.getSize()));
        dialog.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /** Only changes the flags; callers refresh. */
    public void setAllSelected(boolean selected) {
        // Sets or clears the flag on every item in the shared list, whatever the current state.
        for (MediaItem image : images) {
            image.setChecked(selected);
        }
    }

    /** WAIT with nothing chosen (the bar's "prev" button). */
    public void startSelectionMode() {
        selectionState = SelectionState.WAIT;
        setAllSelected(false);
        notifyDataSetChanged();
    }

    public ArrayList<MediaItem> getSelectedImages() {
        // Builds a new list on each call, in list order. It holds the same item objects, so flag
        // changes made later show through it.
        ArrayList<MediaItem> selected = new ArrayList<>();
        for (MediaItem image : images) {
            if (image.isChecked()) {
                selected.add(image);
            }
        }
        return selected;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public SelectionState getSelectionState() {
        return selectionState;
    }

    /**
     * Unlike startSelectionMode, this neither clears flags nor rebinds, so callers must call
     * refresh for the rows to redraw.
     */
    public void setSelectionState(SelectionState selectionState) {
        this.selectionState = selectionState;
    }

    public ImageAdapter setActionListener(ItemActionListener listener) {
        // Returns this so the call can be chained after the constructor. With no listener, the
        // callbacks are skipped.
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /** NONE: a tap opens the image. WAIT: a tap toggles its selection. */
    public enum SelectionState {
        NONE, WAIT
    }

    public interface ItemActionListener {
        /** After each tap, and after a long press while already in WAIT. */
        void onItemSelected(int position, MediaItem image);

        /** When a long press moves the adapter into WAIT. */
        void onItemLongPress(int position, MediaItem image);

        /** From the rename menu item, with the whole list for the duplicate check. */
        void onItemRename(int position, MediaItem image, List<MediaItem> images);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        private final View cardView;
        private final TextView fileNameText, resolutionText, sizeText;
        private final ImageView thumbnailView, checkView, moreButton;

        ImageViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view);
            fileNameText = v.findViewById(R.id.fileName);
            thumbnailView = v.findViewById(R.id.thumbnail);
            resolutionText = v.findViewById(R.id.resulotion);
            sizeText = v.findViewById(R.id.size_content);
            checkView = v.findViewById(R.id.iv_checking);
            moreButton = v.findViewById(R.id.more_setting_btn);
            // An image row has no duration and no edit button.
            v.findViewById(R.id.time_video).setVisibility(View.GONE);
            v.findViewById(R.id.edit_btn).setVisibility(View.GONE);
        }
    }
}
