/*
 * Lists the screen recordings that MediaStore holds under the recorder folder on external storage,
 * shows used and total storage space, and runs a selection mode for deleting videos. onViewCreated
 * registers with VideoEventBus, finds the views, builds the VideoAdapter over the shared videos
 * list and starts loadVideosAsync. That load queries on a background thread and refills the list
 * on the UI thread. The adapter starts selection through onSelectionStarted, which shows the
 * delete bar, replaces the storage text with a count and sets PrefsStore's direct-back flag.
 * exitSelectionMode, onRefresh and onReset undo that state, and the rename callback and the editor
 * result both end in a reload.
 */
package com.telrovik.screenstudio.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bsoft.core.AdManager;
import com.bsoft.core.BannerAdBuilder;
import com.telrovik.screenstudio.activity.EditVideoActivity;
import com.telrovik.screenstudio.adapter.VideoAdapter;
import com.telrovik.screenstudio.controller.PrefsStore;
import com.telrovik.screenstudio.custom.indicators.LayoutMangager;
import com.telrovik.screenstudio.dialog.VideoEditDialog;
import com.telrovik.screenstudio.dialogloading.LoadingDialog;
import com.telrovik.screenstudio.fragment.edit.BaseFragment;
import com.telrovik.screenstudio.listener.ResetListener;
import com.telrovik.screenstudio.listener.VideoEventBus;
import com.telrovik.screenstudio.model.VideoItem;
import com.telrovik.screenstudio.util.FileUtils;
import com.telrovik.screenstudio.util.Logger;
import com.telrovik.screenstudio.util.MediaUtils;
import com.screen.recorder.best.devstudio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideosFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, VideoAdapter.VideoActionListener, VideoEditDialog.VideoRenameCallback, ResetListener {
    /**
     * Matched in onActivityResult. Any result code for this request leads to onReset.
     */
    private static final int REQUEST_EDIT_VIDEO = 111;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private VideoAdapter adapter;
    private LinearLayout deleteView;
    private ImageView prevButton, deleteButton;
    private TextView contentSizeText;
    private FrameLayout adContainer;
    /**
     * The single list the adapter is built over. Reloads clear and refill this same object rather
     * than assigning a new one, so notifyDataSetChanged is enough to show new data.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Package-private and null by default. Every call site checks it for null first.
     */
    VideoListener listener = null;
    private AdManager interstitialAd = null;
    /**
     * Created on the first load and reused by every later load.
     */
    private ProgressDialog loadingDialog;


    /**
     * Set in onAttach and used by the query, the adapter and the loading dialog. It is null before
     * attach, and loadVideosAsync casts it to Activity.
     */
    private Context context = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videos, container, false);
    }

    /**
     * Uses the first storage path only, and an empty list makes get(0) throw. Used space is total
     * minus available: for example, a total of 64,000,000,000 bytes with 20,000,000,000 available
     * gives 44,000,000,000 used. Formatter renders both values in the device locale as used/total.
     */
    private void updateStorageSize() {
        ArrayList<String> storages = FileUtils.getStoragePaths(activity);
        long totalStorage = FileUtils.getTotalSize(storages.get(0));
        long availableStorage = FileUtils.getAvailableSize(storages.get(0));
        long usedStorage = totalStorage - availableStorage;
        String formattedUsedStorage = Formatter.formatFileSize(activity, usedStorage);
        String formattedTotalStorage = Formatter.formatFileSize(activity, totalStorage);
        contentSizeText.setText(formattedUsedStorage + "/" + formattedTotalStorage);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the views are found. onDestroyView registers null in its place.
        VideoEventBus.getInstance().register(this);
        emptyText = view.findViewById(R.id.video_tv);
        recyclerView = view.findViewById(R.id.videos_rv);
        deleteView = view.findViewById(R.id.delete_view);
        prevButton = view.findViewById(R.id.prev_btn);
        deleteButton = view.findViewById(R.id.delete_btn);
        contentSizeText = view.findViewById(R.id.text_content_size);
        // Needs contentSizeText, so it has to follow the findViewById calls above.
        updateStorageSize();
        loadBannerAd();


        // Until selection starts, the delete button has a listener that does nothing.
        // onSelectionStarted replaces it with onDeleteClicked.
        deleteButton.setOnClickListener(VideosFragment::ignoreClick);
        loadInterstitialAd();
        // The adapter must exist before loadVideosAsync, because its onPostExecute calls
        // adapter.notifyDataSetChanged.
        setupRecyclerView(videos);
        loadVideosAsync();
    }

    public void loadBannerAd() {
        adContainer = getView().findViewById(R.id.admob_banner);
        BannerAdBuilder.with(requireActivity(), adContainer)
                .setAdUnitId(getString(R.string.banner_ad_id))
                .load();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Storage space may have changed while the fragment was in the background, so the text is
        // recomputed on each resume.
        updateStorageSize();

    }

    @Override
    public void onDestroyView() {
        // A recreated view starts from an empty list until its own load finishes, and registers
        // this fragment again with the VideoEventBus, which drops it here.
        videos.clear();
        VideoEventBus.getInstance().register(null);
        // A load still running leaves no dialog behind.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }


        super.onDestroyView();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadVideosAsync() {
        // The dialog is shown only while the host is not finishing. The cast requires the context
        // to be an Activity. Overlapping loads share one dialog.
        if (!((Activity) context).isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.createWithMessage(context, context.getResources().getString(R.string.please_wait));
            }
            loadingDialog.show();
        }

        new AsyncTask<Void, Void, List<VideoItem>>() {
            @Override
            protected List<VideoItem> doInBackground(Void... params) {
                // Builds a new list. The list the adapter holds changes only in onPostExecute, on
                // the UI thread, where the adapter is told.
                return queryVideos(context, PrefsStore.getSortType(context));
            }

            @Override
            protected void onPostExecute(List<VideoItem> loaded) {
                super.onPostExecute(loaded);
                videos.clear();
                videos.addAll(loaded);
                adapter.notifyDataSetChanged();
                if (videos.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.GONE);
                }

                // The dialog is dismissed only while the host is not finishing; if it is,
                // onDestroyView dismisses it. The first load to finish dismisses the shared one.
                if (!((Activity) context).isFinishing()) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }


        }.execute();
    }

    /**
     * sortBy 0 to 3 selects title ascending, title descending, date added ascending or date added
     * descending. Any other value falls back to title ascending. The method runs on the caller's
     * thread and does blocking ContentResolver and file-metadata work, which is why
     * loadVideosAsync calls it from doInBackground.
     */
    public static List<VideoItem> queryVideos(Context context, int sortBy) {
        final String SORT_BY_TITLE_ASC = MediaStore.Video.Media.TITLE;
        final String SORT_BY_TITLE_DSC = MediaStore.Video.Media.TITLE + " DESC";
        final String SORT_BY_ADDED_ASC = MediaStore.Video.Media.DATE_ADDED + " ASC";
        final String SORT_BY_ADDED_DESC = MediaStore.Video.Media.DATE_ADDED + " DESC";
        String sortOrder;
        switch (sortBy) {
            case 0:
                sortOrder = SORT_BY_TITLE_ASC;
                break;
            case 1:
                sortOrder = SORT_BY_TITLE_DSC;
                break;
            case 2:
                sortOrder = SORT_BY_ADDED_ASC;
                break;
            case 3:
                sortOrder = SORT_BY_ADDED_DESC;
                break;
            default:
                sortOrder = SORT_BY_TITLE_ASC;
                break;
        }

        // A row is kept only if its DATA path lies in this folder. The SQL LIKE prefix filters on
        // that, and each row is checked again with contains() below.
        String directoriesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bsRecorder/ScreenRecorder";
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        List<VideoItem> videoList = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.MIME_TYPE};

        ContentResolver resolver = context.getContentResolver();
        // A LIKE pattern with a trailing % matches any path that starts with the folder, which
        // includes files in its subfolders.
        String whereClause = MediaStore.Video.Media.DATA + " LIKE '" + directoriesPath + "%'";
        Cursor cursor = resolver.query(uri, projection, whereClause, null, sortOrder);
        // On a fresh cursor, moveToNext moves to the first row. If it returns false there are no
        // rows and the loop is skipped.
        if (cursor != null && cursor.moveToNext()) {
            do {
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                String resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                String dateCreated = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                // An exception on one row is printed and only that row is dropped; the loop moves
                // on to the next one. A non-numeric duration makes parseLong throw here, so such a
                // row is skipped rather than handled by the fallback.
                try {
                    File recorderDir = new File(directoriesPath);
                    // The folder is created if it is absent. The checks below compare path strings
                    // only, so a row can match either way.
                    if (!recorderDir.exists()) {
                        FileUtils.createDirectories();
                    }

                    // date_added is in seconds; the trailing zeros turn it into milliseconds
                    if (duration != null && filePath != null && Long.parseLong(duration) > 1000 && filePath.contains(recorderDir.getPath())) {
                        // Example: a stored duration of "5400" is over 1000, so the item gets 5400
                        // ms, and a date_added of "1234" is stored as "1234000".
                        videoList.add(new VideoItem(title, Long.parseLong(duration), filePath, resolution, size, dateCreated + "000"));
                    } else {
                        // Fallback for a null path or a stored duration of 1000 ms or less. The
                        // duration is read from the file itself, and the resolution is then read
                        // with getResolution instead of coming from the cursor. A file that yields
                        // 0 or less is left out.
                        long dura = MediaUtils.getDuration(filePath);

                        if (dura > 0 && filePath != null && filePath.contains(recorderDir.getPath())) {
                            resolution = getResolution(new File(filePath));
                            videoList.add(new VideoItem(title, dura, filePath, resolution, size, dateCreated + "000"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }

        // Closed after the loop, including when the query returned no rows.
        if (cursor != null) {
            cursor.close();
        }

        Logger.log("cxxxccc" + videoList.size());
        return videoList;
    }

    /**
     * The adapter is built over the list passed in, which is the videos field, so later in-place
     * refills only need notifyDataSetChanged.
     */
    private void setupRecyclerView(ArrayList<VideoItem> videos) {
        LayoutMangager mRecyclerLayoutManager = new LayoutMangager(getActivity());
        recyclerView.setLayoutManager(mRecyclerLayoutManager);
        adapter = new VideoAdapter(context, videos, this).setListener(this);
        recyclerView.setAdapter(adapter);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    protected void onSetup() {

    }

    /**
     * Starts a reload, refreshes the storage text and hides the delete bar. If the adapter is in
     * WAIT mode it also drops every selection. The direct-back flag is cleared in every case.
     */
    @Override
    public void onRefresh() {

        loadVideosAsync();
        updateStorageSize();
        hideDeleteView();

        if (adapter.getMode() == VideoAdapter.SelectionMode.WAIT) {
            adapter.setMode(VideoAdapter.SelectionMode.NONE);
            adapter.setAllSelected(false);
            adapter.notifyDataSetChanged();
            deleteView.setVisibility(View.INVISIBLE);
            PrefsStore.setDirectBack(activity, false);
        }
        PrefsStore.setDirectBack(activity, false);

    }

    private void hideDeleteView() {
        deleteView.setVisibility(View.INVISIBLE);
    }

    /**
     * The selection count replaces the storage text only while a selection mode is active.
     */
    @Override
    public void onVideoSelected(int position, VideoItem video) {
        if (listener != null) {
            listener.onVideoSelected(video);
        }
        if (adapter.mode != VideoAdapter.SelectionMode.NONE)
            updateSelectionText();

    }

    public void updateSelectionText() {
        // For example, three selected videos show "3 " followed by the video string. This
        // overwrites the storage text, which updateStorageSize restores later.
        contentSizeText.setText(adapter.getSelectedCount() + " " + getString(R.string.video));
    }

    /**
     * Shows the delete bar, replaces the no-op delete listener and sets the direct-back flag.
     * exitSelectionMode, onRefresh and onReset clear that flag again.
     */
    @Override
    public void onSelectionStarted(int position, VideoItem video) {
        if (listener != null) {
            listener.onVideoDeselected(video);
        }

        updateSelectionText();
        deleteView.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this::onDeleteClicked);
        prevButton.setOnClickListener(this::onPrevClicked);
        PrefsStore.setDirectBack(activity, true);


    }

    /**
     * Hands the current selection to the adapter's confirmDelete, then refreshes the count.
     */
    private void onDeleteClicked(View view) {
        ArrayList<VideoItem> selectedVideos = adapter.getSelectedVideos();
        adapter.confirmDelete(selectedVideos);
        updateSelectionText();
    }

    /**
     * Calls the adapter's enterSelectionMode and then refreshes the count.
     */
    private void onPrevClicked(View view) {
        adapter.enterSelectionMode();
        updateSelectionText();
    }

    /**
     * Opens the edit dialog for the tapped video, passing the full list and this fragment as the
     * rename callback. It is not cancelable, so back or an outside touch does not close it.
     */
    @Override
    public void onVideosSelected(int index, VideoItem video, List<VideoItem> selected) {

        FragmentManager fragmentManager = getFragmentManager();
        VideoEditDialog videoEditDialog = VideoEditDialog.newInstance(context, video, videos, this);
        videoEditDialog.setCancelable(false);
        videoEditDialog.show(fragmentManager, videoEditDialog.getClass().getSimpleName());
    }

    public interface VideoListener {
        void onVideoSelected(VideoItem video);

        void onVideoDeselected(VideoItem video);

        void onRefreshRequested();
    }

    /**
     * Does nothing unless the adapter exists and is in WAIT mode, so it is a no-op before the view
     * is set up. Otherwise it drops every selection, hides the bar, restores the storage text that
     * updateSelectionText replaced and clears the direct-back flag.
     */
    public void exitSelectionMode() {
        if (adapter != null && adapter.getMode() == VideoAdapter.SelectionMode.WAIT) {
            adapter.setMode(VideoAdapter.SelectionMode.NONE);
            adapter.setAllSelected(false);
            adapter.notifyDataSetChanged();
            deleteView.setVisibility(View.INVISIBLE);
            updateStorageSize();
            PrefsStore.setDirectBack(activity, false);
        }
    }


    /**
     * Returns "width x height": for example, a width of 1080 and a height of 1920 give "1080 x
     * 1920". On any failure, including metadata missing so that Integer.valueOf gets null, it
     * returns the literal "Exception occurred", and queryVideos stores that as the item's
     * resolution.
     */
    private static String getResolution(File videoFile) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {

            String resolution = "";
            retriever.setDataSource(videoFile.getPath());


            int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            resolution = width + " x " + height;
            return resolution;

        } catch (Exception e) {
            return "Exception occurred";
        } finally {
            // Released whether or not the metadata could be read.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    /**
     * Built with show-on-load turned off, so openEditor decides when the interstitial appears.
     */
    private void loadInterstitialAd() {
        this.interstitialAd = AdManager.with(activity).setShowOnLoad(false).create(getString(R.string.full_ad_id));
        this.interstitialAd.load();
    }

    /**
     * Passes the path under the "edit_video" extra and asks for a result, so returning from the
     * editor calls onReset. The interstitial is shown right after the editor is started.
     */
    public void openEditor(String path) {

        Intent intent = new Intent(context, EditVideoActivity.class);
        intent.putExtra("edit_video", path);
        startActivityForResult(intent, REQUEST_EDIT_VIDEO);
        showInterstitialAd();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are not checked. Any return from the editor reloads the list.
        if (requestCode == REQUEST_EDIT_VIDEO)
            onReset();
    }

    /**
     * Reloads and hides the delete bar but leaves the adapter's mode and selected flags as they
     * are, unlike onRefresh.
     */
    @Override
    public void onReset() {
        loadVideosAsync();
        updateStorageSize();
        hideDeleteView();
        PrefsStore.setDirectBack(activity, false);

    }

    /**
     * A rename changes titles and paths, so the full onRefresh runs, including its reset of the
     * selection mode.
     */
    @Override
    public void onRenamed() {
        onRefresh();
    }

    /**
     * Only the mode is set back to NONE. The selected flags, the delete bar and the direct-back
     * flag are left as they were, unlike in exitSelectionMode.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (adapter.getMode() == VideoAdapter.SelectionMode.WAIT) {
            adapter.setMode(VideoAdapter.SelectionMode.NONE);
        }

    }

    private static void ignoreClick(View view) {

    }
}
