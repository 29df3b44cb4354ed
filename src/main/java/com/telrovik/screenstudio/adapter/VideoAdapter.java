/*
 * Backs a RecyclerView of screen recordings. Each VideoItem is bound to a row showing title,
 * resolution, size, duration and a Glide thumbnail, and native ad views are laid over fixed slots.
 * Row taps, long presses and the popup menu drive a three-state SelectionMode kept in the mode
 * field. In NONE a tap opens playback, in WAIT it flips each item's checked flag, and callers read
 * the result through getSelectedVideos or getSelectedPositions. Delete, share, detail and rename
 * actions work on the shared videos list and report back through the owning VideosFragment and an
 * optional VideoActionListener.
 */
package com.telrovik.screenstudio.adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bsoft.core.AdManager2;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.telrovik.screenstudio.activity.PlayActivity;
import com.telrovik.screenstudio.fragment.main.VideosFragment;
import com.telrovik.screenstudio.model.VideoItem;
import com.telrovik.screenstudio.util.ClickUtils;
import com.screen.recorder.best.devstudio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder to VideoViewHolder
 * itself.
 */
public class VideoAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_VIDEO = 0;
    private static final int VIEW_TYPE_AD = 1;

    private static final String TAG = "VideoAdapter";
    /**
     * After construction this holds the caller's list reference, so the fragment, getVideos and
     * this adapter all see the same items and the same checked flags.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Shared by every row: a tap on any row within 300 ms of the last accepted tap on any row is
     * dropped.
     */
    private long lastClickTime = 0;
    /**
     * Public and mutable; setMode also rebinds all rows, while writing the field directly does
     * not.
     */
    public SelectionMode mode = SelectionMode.NONE;
    private Context context;
    /**
     * Owning fragment, used to reload after deletes and renames, open the editor and update the
     * selection text.
     */
    private VideosFragment callback;
    /**
     * Stays null until setListener is called; the rename menu item calls it without a null check,
     * so setListener must run before that menu is used.
     */
    private VideoActionListener listener = null;
    /**
     * Read once in the constructor and indexed by position modulo its size during binding.
     */
    private List<UnifiedNativeAd> nativeAds;

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types go through createVideoHolder, which picks the layout.
        return createVideoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds for ad slots too, because AdViewHolder extends VideoViewHolder.
            bindVideoHolder(((VideoViewHolder) holder), position);
    }

    /**
     * Positions map one-to-one onto the videos list; ad slots do not shift indices, since
     * getItemCount is just the list size.
     */
    public boolean isSelected(int position) {
        return videos.get(position).isSelected();
    }

    public VideoAdapter(Context context, ArrayList<VideoItem> modelList, VideosFragment callback) {
        this.videos = modelList;
        this.context = context;
        this.callback = callback;
        nativeAds = AdManager2.getInstance().getNativeAds();
    }

    // An ad slot sits at position 2 and at every fourth position after the first item
    @Override
    public int getItemViewType(int position) {
        // Worked through: positions 0, 1, 3, 5, 6 and 7 give video rows, while 2, 4, 8 and 12 give
        // ad rows. Position 0 is tested first because 0 % 4 is also zero.
        if (position == 0) {
            return VIEW_TYPE_VIDEO;

        } else {
            return (position % 4 == 0 || position == 2) ? VIEW_TYPE_AD : VIEW_TYPE_VIDEO;
        }
    }

    @NonNull
    public VideoViewHolder createVideoHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // AdViewHolder's super constructor still looks up every video view id in the ad layout,
        // and bindVideoHolder writes to those views.
        if (viewType == VIEW_TYPE_AD) {
            v = inflater.inflate(R.layout.item_native_ads_content_video, parent, false);
            return new AdViewHolder(v);
        } else {
            v = inflater.inflate(R.layout.content_video, parent, false);
            return new VideoViewHolder(v);
        }
    }

    /**
     * Updates the MediaStore row whose DATA equals the current path with the new title and path,
     * then renames the file on disk and asks the fragment to reload. A failing update only shows a
     * toast, and the file rename is still attempted afterwards.
     */
    private void renameVideo(final String videoName, VideoItem video, final Context context, String newPath) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + " = ?",
                new String[]{video.getFilePath()}, null);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, videoName);
        values.put(MediaStore.Images.Media.DATA, newPath);
        File orginalFile = new File(video.getFilePath());
        try {
            context.getContentResolver().update(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    , values, MediaStore.Video.Media.DATA + " = ?", new String[]{orginalFile.getAbsolutePath()});

        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
        }
        if (cursor != null) cursor.close();
        File currentName = new File(video.getFilePath());
        // The refresh runs whenever the original file existed, whether or not renameTo succeeded.
        if (currentName.exists()) {
            boolean result = currentName.renameTo(new File(newPath));
            Log.e("xxx ", " frename " + result);
            callback.onRefresh();

        }
    }

    /**
     * Runs for every position, ad slots included: the video fields are filled first, then the ad
     * view is shown or hidden on top.
     */
    public void bindVideoHolder(@NonNull final VideoViewHolder holder, int position) {
        final VideoItem video = videos.get(position);
        final String videoSzei = Formatter.formatFileSize(context, video.getSize());
        final String size = context.getString(R.string.size);

        holder.fileNameText.setText(video.getTitle());
        holder.resolutionText.setText(video.getResolution());
        holder.sizeText.setText(size + ": " + videoSzei);
        holder.durationText.setText(ClickUtils.formatDuration(video.getDuration()));
        // Listeners capture the position given to this bind. deleteVideo's notifyItemRangeChanged
        // rebinds shifted rows so these captured positions stay current.
        holder.moreButton.setOnClickListener(v -> {
            showPopupMenu(holder, position, video, v);
        });
        holder.editButton.setOnClickListener(v -> {
            startEdit(video, v);
        });
        boolean checked = video.checked;
        Glide.with(context)
                .load(video.getFilePath())
                .into(holder.thumbnailView);

        // PROCESS touches no view, so the row keeps whatever its previous bind left.
        switch (this.mode) {
            case NONE:
                holder.editButton.setVisibility(View.VISIBLE);
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_trans));
                holder.checkView.setVisibility(View.INVISIBLE);
                break;
            case WAIT:
                holder.editButton.setVisibility(View.INVISIBLE);
                holder.moreButton.setVisibility(View.INVISIBLE);
                // The checked flag chooses both the card tint and the check icon, so a toggled row
                // must be rebound to show its new state.
                if (checked) {
                    holder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.md_deep_orange_50));
                    holder.checkView.setImageResource(R.drawable.ic_verified);

                } else {
                    holder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.white_trans));
                    holder.checkView.setImageResource(R.drawable.ic_circle);
                }
                holder.checkView.setVisibility(View.VISIBLE);
                break;
            case PROCESS:
                break;
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore clicks that come too quickly after the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime < 300){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                switch (mode) {
                    case NONE:
                        // NONE opens the player with the file path under the edit_video extra.
                        Intent intent = new Intent(context, PlayActivity.class);
                        intent.putExtra("edit_video", video.getFilePath());
                        context.startActivity(intent);
                        break;
                    case WAIT:
                        toggleSelection(position, video);
                        break;
                    case PROCESS:
                        break;
                }
                // The listener hears about every accepted tap in all three modes, after the
                // mode-specific action.
                notifyVideoSelected(position, video);
            }
        });
        // the second listener replaces the first one
        holder.cardView.setOnLongClickListener(v -> {
             return onVideoLongPress(position, video, v);
        });
        holder.cardView.setOnLongClickListener(v -> {
            return onVideoLongClick(position, video, v);
        });
        // On an ad slot with no loaded ads, the ad view is hidden.
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_AD && (!nativeAds.isEmpty())) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            adViewHolder.adView.setVisibility(View.VISIBLE);
            // Ads are reused round-robin by position: with 3 ads, position 8 shows ad 8 % 3 = 2
            // and position 4 shows ad 1.
            populateAdView(nativeAds.get(position % nativeAds.size()), adViewHolder.adView);
        }
        else if (type == VIEW_TYPE_AD) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            adViewHolder.adView.setVisibility(View.GONE);
        }
    }

    private void showPopupMenu(VideoViewHolder holder, int pos, VideoItem video, View v) {
        // Anchored to the row's more button; every menu action goes through onPopupMenuItemClick.
        PopupMenu popupMenu = new PopupMenu(context, holder.moreButton);
        popupMenu.getMenuInflater().inflate(R.menu.popupmenu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            return onPopupMenuItemClick(holder, pos, video, item);
        });
        popupMenu.show();
    }

    private boolean onPopupMenuItemClick(VideoViewHolder holder, int pos, VideoItem video, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                // Share reads the holder's current adapter position, while the other items use the
                // position captured at bind time.
                shareVideo(holder.getAdapterPosition());
                break;
            case R.id.delete:
                showDeleteDialog(pos);
                break;
            case R.id.detail:
                InfoDialog infoDialog = new InfoDialog();
                infoDialog.showInfoDialog(context, pos);
                break;
            case R.id.rename:
                // Rename is handed to the listener along with the whole list; no dialog opens and
                // no rename happens in this adapter.
                listener.onVideosSelected(pos, video, videos);
        }
        // Returning true marks every click as handled, including unknown ids.
        return true;
    }

    private void startEdit(VideoItem video, View v) {
        // Editing is delegated to the fragment with only the file path.
        callback.openEditor(video.getFilePath());
    }

    /**
     * Matches onVideoLongClick step for step.
     */
    private boolean onVideoLongPress(int position, VideoItem video, View v) {
        if (mode == SelectionMode.PROCESS) {
            setAllSelected(false);
        }
        toggleSelection(position, video);
        if (mode == SelectionMode.NONE || mode == SelectionMode.PROCESS) {
            mode = SelectionMode.WAIT;
            if (listener != null) {
                listener.onSelectionStarted(position, video);
            }
            notifyDataSetChanged();
        } else if (mode == SelectionMode.WAIT) {
            notifyVideoSelected(position, video);
        }
        return true;
    }

    private boolean onVideoLongClick(int position, VideoItem video, View v) {
        if (mode == SelectionMode.PROCESS) {
            // reset all if last process
            setAllSelected(false);
        }
        // Toggling before the mode check makes the pressed row the first selected item when a
        // selection starts: from NONE it becomes checked, then the mode becomes WAIT.
        toggleSelection(position, video);
        if (mode == SelectionMode.NONE || mode == SelectionMode.PROCESS) {
            mode = SelectionMode.WAIT;
            if (listener != null) {
                listener.onSelectionStarted(position, video);
            }
            // A full rebind is needed because every row changes its buttons and check icon when
            // entering WAIT.
            notifyDataSetChanged();
        } else if (mode == SelectionMode.WAIT) {
            // When already in WAIT, only the listener is told, since toggleSelection has already
            // rebound the row.
            notifyVideoSelected(position, video);
        }
        // Returning true consumes the long press, so the click listener does not also fire.
        return true;
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView before filling it, and calls
     * setNativeAd last, after all asset views are set.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, final UnifiedNativeAdView adView) {
        adView.setVisibility(View.VISIBLE);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        // INVISIBLE keeps the icon's space in the layout, unlike the GONE used for a missing
        // rating.
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);

            // The advertiser line is filled only when no star rating exists; when there is a
            // rating, the advertiser view keeps whatever visibility it had.
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Holder for ad slots: it keeps all video row views through the superclass and adds the native
     * ad container.
     */
    class AdViewHolder extends VideoViewHolder {
        UnifiedNativeAdView adView;

        AdViewHolder(View v) {
            super(v);
            adView = v.findViewById(R.id.ad_view);
        }
    }

    /**
     * Looks up the row's views once, so binding does not search the view tree again.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout cardView;
        private TextView fileNameText, resolutionText, durationText;
        private TextView sizeText;
        private ImageView moreButton;
        private ConstraintLayout contentLayout;
        private RelativeLayout overlayLayout;
        private ImageView thumbnailView;
        private ImageView editButton;
        private ImageView checkView;

        VideoViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view);
            fileNameText = v.findViewById(R.id.fileName);
            thumbnailView = v.findViewById(R.id.thumbnail);
            resolutionText = v.findViewById(R.id.resulotion);
            durationText = v.findViewById(R.id.time_video);
            sizeText = v.findViewById(R.id.size_content);
            editButton = v.findViewById(R.id.edit_btn);
            checkView = v.findViewById(R.id.iv_checking);
            moreButton = v.findViewById(R.id.more_setting_btn);
        }
    }

    /**
     * Linear scan for an exact, case-sensitive title match; returns false for an empty list.
     */
    private boolean hasVideoNamed(String name) {
        boolean isTrue = false;
        for (int i = 0; i < videos.size(); i++) {
            VideoItem videoItem = videos.get(i);
            if (videoItem.getTitle().equals(name)) {
                isTrue = true;
                break;
            }
        }
        return isTrue;
    }

    private void shareVideo(int pos) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context,
                    "com.screen.recorder.best.devstudio.provider",
                    new File(videos.get(pos).getFilePath()));
        } else {
            uri = Uri.fromFile(new File(videos.get(pos).getFilePath()));
        }
        Intent shareIntent = new Intent()
                .setAction(Intent.ACTION_SEND)
                .setType("video/*")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_intent_notification_title)));
    }

    private void deleteVideo(int pos) {
        if (pos < 0) {
            pos = 1;
        }
        // Single-item delete: the MediaStore row goes first, then the file, then the list entry,
        // and the path is read before the item is removed.
        removeFromMediaStore(context, videos.get(pos).getFilePath());
        File videoFileToDelete = new File(videos.get(pos).getFilePath());
        videoFileToDelete.delete();
        videos.remove(pos);
        notifyItemRemoved(pos);
        // Rebinds the rows from the removed index onward so their captured positions shift down.
        // For example, removing index 3 of 10 rebinds the 9 remaining rows from index 3.
        notifyItemRangeChanged(pos, videos.size());
        callback.onRefresh();
    }

    /**
     * Bulk delete of the given items. The videos list is not edited here, so rows change only
     * through the fragment's onRefresh.
     */
    private void deleteVideos(ArrayList<VideoItem> videos) {
        for (VideoItem video : videos) {
            removeFromMediaStore(context, video.getFilePath());
            File videoFileToDelete = new File(video.getFilePath());
            videoFileToDelete.delete();
        }
        // Unlike deleteVideo, this path checks callback for null.
        if (callback != null) {
            callback.updateSelectionText();
            callback.onRefresh();
        }
    }

    /**
     * Deletes from the Files collection of the external volume where the DATA column exactly
     * matches the path; the file itself is left in place.
     */
    public static void removeFromMediaStore(Context context, String path) {
        String where = MediaStore.Files.FileColumns.DATA + "=?";
        String[] selectionArgs = {path};

        ContentResolver contentResolver = context.getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(filesUri, where, selectionArgs);
    }

    public int getSelectedCount() {
        return getSelectedVideos().size();
    }

    /**
     * An empty list shows no dialog and deletes nothing. Only the positive button deletes, and
     * setCancelable(false) stops a back press or outside tap from dismissing it.
     */
    public void confirmDelete(final ArrayList<VideoItem> videos) {
        if (videos.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.delete_title))
                    .setMessage(context.getString(R.string.delete_video_message))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteVideos(videos);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Same confirmation as confirmDelete but for one position, routed through onDeleteConfirmed.
     */
    private void showDeleteDialog(final int pos) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.delete_title))
                .setMessage(context.getResources().getString(R.string.delete_video_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    onDeleteConfirmed(pos, dialog, which);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    onCancelClick(dialog, which);
                })
                .show();
    }

    /**
     * Cancel does nothing beyond the dialog closing itself.
     */
    private static void onCancelClick(DialogInterface dialog, int which) {
    }

    private void onDeleteConfirmed(int pos, DialogInterface dialog, int which) {
        deleteVideo(pos);
    }

    private final class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView sectionTitle;

        SectionViewHolder(View view) {
            super(view);
            sectionTitle = view.findViewById(R.id.sectionID);
        }

    }

    /**
     * Builds a fresh untitled Dialog on each call. indexPosition must be a valid index into
     * videos, which is read for path, title, resolution and size.
     */
    public class InfoDialog {
        public void showInfoDialog(Context context, int indexPosition) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press closes it as well as the close button.
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_custom);
            ImageView closeButton = dialog.findViewById(R.id.close);
            TextView folderNameVideo = dialog.findViewById(R.id.location_info);
            folderNameVideo.setText(context.getString(R.string.location)
                    + ": " + videos.get(indexPosition).getFilePath());
            TextView nameImageInfo = dialog.findViewById(R.id.name_image_info);
            nameImageInfo.setText(context.getString(R.string.name)
                    + ": " + videos.get(indexPosition).getTitle());
            TextView resolutionVideo = dialog.findViewById(R.id.resulotion);
            resolutionVideo.setText(context.getString(R.string.resolution)
                    + ": " + videos.get(indexPosition).getResolution());
            TextView imageSize = dialog.findViewById(R.id.size_info);
            String imageVideoSize = Formatter.formatFileSize(context, videos.get(indexPosition).getSize());
            imageSize.setText(context.getString(R.string.size) + ": " + imageVideoSize);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Changes only the flags; callers must rebind, as enterSelectionMode and the long-press
     * handlers do through notifyDataSetChanged.
     */
    public void setAllSelected(boolean selected) {
        for (VideoItem videoItem : videos) {
            videoItem.setChecked(selected);
        }
    }

    public void enterSelectionMode() {
        mode = SelectionMode.WAIT;
        setAllSelected(false);
        notifyDataSetChanged();
    }

    /**
     * Builds a new list in display order on each call; getSelectedCount uses it only for its size.
     */
    public ArrayList<VideoItem> getSelectedVideos() {
        ArrayList<VideoItem> videoItems = new ArrayList<>();
        for (VideoItem videoItem : this.videos) {
            if (videoItem.isChecked())
                videoItems.add(videoItem);
        }
        return videoItems;
    }

    /**
     * Indices are into videos and match adapter positions, since ad slots do not shift them.
     */
    public ArrayList<Integer> getSelectedPositions() {
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < this.videos.size(); i++) {
            VideoItem videoItem = this.videos.get(i);
            if (videoItem.isChecked()) {
                positions.add(i);
            }
        }
        return positions;
    }

    /**
     * Flips the checked flag and rebinds only that row.
     */
    private void toggleSelection(int pos, VideoItem video) {
        video.checked = !video.checked;
        notifyItemChanged(pos);
    }

    private void notifyVideoSelected(int position, VideoItem video) {
        if (listener != null) {
            listener.onVideoSelected(position, video);
        }
    }

    public VideoAdapter setListener(VideoActionListener listener) {
        this.listener = listener;
        return this;
    }

    public SelectionMode getMode() {
        return mode;
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Compares start-of-day times, so the hour does not matter: a timestamp from the previous
     * afternoon gives a difference of one day and the yesterday string. The absolute value means a
     * day ahead also maps to that string. A different calendar year always gets the full date with
     * the year, even when the dates are one day apart.
     */
    private String formatDate(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = startOfDay(now.getTime().getTime());
        Calendar thatDay = startOfDay(date.getTime());

        long diff = calendar.getTimeInMillis() - thatDay.getTimeInMillis();
        long diffDays = diff / DateUtils.DAY_IN_MILLIS;
        diffDays = Math.abs(diffDays);
        int dif = (int) diffDays;
        int yeardif = calendar.get(Calendar.YEAR) - thatDay.get(Calendar.YEAR);
        Log.d("ScreenRecorder", "yeardiff: " + yeardif);
        if (yeardif == 0) {
            switch (dif) {
                case 0:
                    return context.getString(R.string.today);
                case 1:
                    return context.getString(R.string.yestoday);
                default:
                    return new SimpleDateFormat("EEEE, dd MMM", Locale.getDefault()).format(date);
            }
        } else {
            return new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.getDefault()).format(date);
        }
    }

    /**
     * Keeps the same date in the default time zone, with hour, minute, second and millisecond
     * cleared.
     */
    private Calendar startOfDay(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Unlike assigning the public field, this rebinds every row so the new mode's buttons and
     * check icons appear.
     */
    public void setMode(SelectionMode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /**
     * NONE: taps play. WAIT: taps toggle selection. PROCESS: taps do nothing but still notify the
     * listener, and the next long press clears all selections.
     */
    public enum SelectionMode {
        NONE, WAIT, PROCESS
    }

    /**
     * Callbacks for selection changes and rename requests; every call passes the adapter position
     * and the item.
     */
    public interface VideoActionListener {
        void onVideoSelected(int position, VideoItem videoItem);

        void onVideosSelected(int position, VideoItem videoItem, List<VideoItem> list);

        void onSelectionStarted(int position, VideoItem videoItem);

    }
}
