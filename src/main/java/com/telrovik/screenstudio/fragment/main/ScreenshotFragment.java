/*
 * Lists the screenshots saved in a fixed Screenshots folder under external storage, and reloads
 * that list whenever the image viewer returns, a dialog reports rename, cancel, save, finish or
 * close, or the user swipes to refresh. Each reload empties the shared screenshots list and
 * redraws the adapter at once. It then queries MediaStore on a background thread and copies the
 * rows back in on the UI thread, with a loading dialog shown meanwhile. The adapter gets that same
 * list object once, in setupRecyclerView, so every reload changes it in place. A long press opens
 * a selection bar, and each later reload hides the bar and turns the direct-back preference off
 * again.
 */
package com.telrovik.screenstudio.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.telrovik.screenstudio.adapter.ImageAdapter;
import com.telrovik.screenstudio.activity.ShowImageActivity;
import com.telrovik.screenstudio.controller.PrefsStore;
import com.telrovik.screenstudio.custom.indicators.LayoutMangager;
import com.telrovik.screenstudio.dialogloading.LoadingDialog;
import com.telrovik.screenstudio.dialog.ImageEditDialog;
import com.telrovik.screenstudio.fragment.edit.BaseFragment;
import com.telrovik.screenstudio.listener.CloseListener;
import com.telrovik.screenstudio.listener.FinishListener;
import com.telrovik.screenstudio.listener.CancelListener;
import com.telrovik.screenstudio.listener.CancelListenerHolder;
import com.telrovik.screenstudio.listener.ScreenshotEventBus;
import com.telrovik.screenstudio.listener.FinishListenerHolder;
import com.telrovik.screenstudio.listener.SaveListener;
import com.telrovik.screenstudio.listener.SaveListenerHolder;
import com.telrovik.screenstudio.model.MediaItem;
import com.telrovik.screenstudio.util.FileUtils;
import com.telrovik.screenstudio.util.Logger;
import com.screen.recorder.best.devstudio.R;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the holder and event-bus listener interfaces so those singletons can call back into
 * this fragment. onViewCreated registers it, and onDestroyView sets each one back to null.
 */
public class ScreenshotFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ImageAdapter.ItemActionListener, ImageEditDialog.ImageRenameCallback, CloseListener, FinishListener, CancelListener, SaveListener {
    /**
     * onActivityResult reloads only for this code, which is the one openImage passes when it
     * starts the viewer.
     */
    private static final int REQUEST_CODE_SHOW_IMAGE = 111;
    private TextView emptyText;

    private RecyclerView imageRecyclerView;
    private ImageAdapter adapter;
    /**
     * The adapter holds this same reference, so clear and addAll here change what it shows.
     * Reassigning the field would leave the adapter on the old list.
     */
    private ArrayList<MediaItem> screenshots = new ArrayList<>();
    /**
     * It may be null, and each selection callback checks it before use.
     */
    ScreenshotListener listener = null;
    private LinearLayout bottomLineCard;
    private ImageView prevButton,deleteButton;

    private TextView sizeText;
    /**
     * It is created on the first load and reused by later ones, so there is at most one instance
     * to show or dismiss.
     */
    private ProgressDialog progressDialog;

    private AdManager interstitialAd = null;
    private Context context = null;
    private FrameLayout adContainer;

    /**
     * Receives the events that the adapter callbacks below forward.
     */
    public interface ScreenshotListener {
        void onScreenshotsReloaded();
        void onScreenshotSelected(MediaItem mediaItem);
        void onScreenshotDeselected(MediaItem mediaItem);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_fragment, container, false);
    }

    @Override
    public void onRefresh() {
        // The list is emptied first, and loadScreenshotsAsync refreshes the adapter right away, so
        // the old rows disappear before the query ends.
        this.screenshots.clear();
        loadScreenshotsAsync();
        hideBottomBar();
        hideBottomLine();
        // Selection is only cancelled while the adapter is in WAIT. Flags are cleared before
        // refresh so the redrawn rows show nothing selected.
        if (adapter.getSelectionState() == ImageAdapter.SelectionState.WAIT) {
            adapter.setSelectionState(ImageAdapter.SelectionState.NONE);
            adapter.setAllSelected(false);
            adapter.refresh();
            bottomLineCard.setVisibility(View.INVISIBLE);
        }
        // Leaving selection turns this flag off. onItemLongPress turns it on.
        PrefsStore.setDirectBack(activityContext, false);
    }

    private void hideBottomLine() {
        bottomLineCard.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDestroyView registers null here, which drops this fragment.
        ScreenshotEventBus.getInstance().register(this);
        imageRecyclerView = view.findViewById(R.id.image_recycle_view);
        emptyText = view.findViewById(R.id.image_tv);
        bottomLineCard = view.findViewById(R.id.bottom_line_card);
        // The selection bar stays hidden until a long press.
        bottomLineCard.setVisibility(View.GONE);
        prevButton = view.findViewById(R.id.prev_btn);
        deleteButton = view.findViewById(R.id.delete_btn);
        sizeText = view.findViewById(R.id.text_content_size);
        FinishListenerHolder.getInstance().setListener(this);
        loadAd();
        // The adapter must exist before the first load, because loadScreenshotsAsync calls
        // adapter.refresh() straight away.
        setupRecyclerView(screenshots);
        loadScreenshotsAsync();
        SaveListenerHolder.getInstance().setListener(this);
        CancelListenerHolder.getInstance().setListener(this);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadScreenshotsAsync() {
        // context comes from onAttach and is cast to Activity, so this requires the host to be an
        // Activity and the fragment to be attached. No dialog is shown if the activity is
        // finishing. Overlapping loads share one dialog, which the first to finish dismisses.
        if (!((Activity) context).isFinishing()) {
            if (this.progressDialog == null) {
                this.progressDialog = LoadingDialog.createWithMessage(this.context, this.context.getResources().getString(R.string.please_wait));
            }
            this.progressDialog.show();
        }
        // The callers empty the list first; the adapter is told at once, so the rows on screen
        // match it while the load runs.
        adapter.refresh();
        new AsyncTask<Void, Void, List<MediaItem>>() {

            protected List<MediaItem> loadInBackground(Void... voids) {
                // Runs off the UI thread and only builds a new list. applyResult puts it into the
                // list the adapter reads and tells the adapter, on the UI thread.
                List<MediaItem> loaded = queryScreenshots(ScreenshotFragment.this.context, PrefsStore.getSortImage(ScreenshotFragment.this.context));
                Logger.log("xxxxxxx", loaded.size() + "");
                return loaded;
            }

            protected void applyResult(List<MediaItem> loaded) {
                super.onPostExecute(loaded);
                ScreenshotFragment.this.screenshots.clear();
                ScreenshotFragment.this.screenshots.addAll(loaded);
                ScreenshotFragment.this.adapter.refresh();
                // An empty result shows the placeholder text instead of the list.
                if (ScreenshotFragment.this.screenshots.isEmpty()) {
                    ScreenshotFragment.this.emptyText.setVisibility(View.VISIBLE);
                } else {
                    ScreenshotFragment.this.emptyText.setVisibility(View.GONE);
                }
                // The dialog is only dismissed while the activity is still running, which matches
                // the check that guards showing it.
                if (!((Activity) ScreenshotFragment.this.context).isFinishing()) {
                    if (ScreenshotFragment.this.progressDialog != null) {
                        ScreenshotFragment.this.progressDialog.dismiss();
                    }
                }
            }

            // This runs on the worker thread and delegates to loadInBackground.
            @Override
            protected List<MediaItem> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            // This runs on the UI thread, which applyResult needs because it touches views and the
            // adapter's list.
            @Override
            protected void onPostExecute(List<MediaItem> loaded) {
                applyResult(loaded);
            }
        }.execute();
    }

    /**
     * Runs on the caller's thread and returns a new list each call. It holds only rows whose path
     * lies under the Screenshots folder, sorted by sortType.
     */
    public static List<MediaItem> queryScreenshots(Context context, int sortType) {

        // 0: title ascending, 1: title descending, 2: oldest first, 3: newest first
        String sortOrder = "title";

        switch (sortType) {
            case 0:
                sortOrder = "title";
                break;
            case 1:
                sortOrder = "title DESC";
                break;
            case 2:
                sortOrder = "date_added ASC";
                break;
            case 3:
                sortOrder = "date_added DESC";
                break;
            // Any sortType outside 0 to 3 keeps the initial "title" order, the same as 0.
            default:
                break;
        }
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<MediaItem> list = new ArrayList<>();
        // Only these three columns are read, and each is looked up by name below.
        String[] projection = {"title", "_data", "_size"};
        String screenshotDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bsRecorder/Screenshots";
        // LIKE with a trailing % is a prefix match. Every image whose _data path starts with the
        // folder path is returned.
        Cursor cursor = context.getContentResolver().query(uri, projection, "_data LIKE '" + (screenshotDir + "%") + "'", null, sortOrder);
        // A null cursor or an empty result skips the loop. do-while is used because the moveToNext
        // in this check has already moved onto the first row.
        if (!(cursor == null || !cursor.moveToNext())) {
            do {
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                long size =  cursor.getLong(cursor.getColumnIndex("_size"));
                try {
                    // If the folder no longer exists, FileUtils.createDirectories() is called
                    // before the row is used.
                    File file = new File(Environment.getExternalStorageDirectory().toString() + "/bsRecorder/Screenshots");
                    if (!file.exists()) {
                        FileUtils.createDirectories();
                    }
                    // Rows with a null path, or a path that does not contain the folder path, are
                    // left out.
                    if (path != null && path.contains(file.getPath())) {
                        String image_data_resolution = readImageSize(new File(path));
                        list.add(new MediaItem(title, image_data_resolution, size, path));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not any row was read.
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Judges by file name only, through the extension's guessed MIME type. For example, "a.png"
     * gives "image/png", which is true, and a name with no known extension gives null, which is
     * false.
     */
    private static boolean isImageFile(String filePath) {
        String mimeType = URLConnection.guessContentTypeFromName(filePath);
        return mimeType != null && mimeType.startsWith("image");
    }

    /**
     * inJustDecodeBounds makes BitmapFactory read only the image header, with no pixels. A 1080 by
     * 2340 file gives "1080 x 2340". If decoding fails, BitmapFactory leaves the sizes at -1, so
     * the result is "-1 x -1" rather than the exception text.
     */
    static String readImageSize(File file) {
        try {
            String filepath = file.getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, options);
            return options.outWidth + " x " + options.outHeight;
        } catch (Exception exception) {
            return "Exception occurred";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The next onViewCreated starts from an empty list and loads it again, and registers this
        // fragment again with the holders, which drop it here.
        this.screenshots.clear();
        ScreenshotEventBus.getInstance().register(null);
        FinishListenerHolder.getInstance().setListener(null);
        SaveListenerHolder.getInstance().setListener(null);
        CancelListenerHolder.getInstance().setListener(null);
        // A load still running leaves no dialog behind.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    protected void onSetup() {

    }

    /**
     * This Context is what loadScreenshotsAsync casts to Activity and what the adapter and dialogs
     * receive.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

    }

    /**
     * The adapter gets the fragment's own list and this fragment as both its callback and its
     * action listener.
     */
    private void setupRecyclerView(ArrayList<MediaItem> screenshots) {
        LayoutMangager mLayoutManager = new LayoutMangager(getActivity());
        imageRecyclerView.setLayoutManager(mLayoutManager);
        this.adapter = new ImageAdapter(this.context, screenshots, this).setActionListener(this);
        imageRecyclerView.setAdapter(this.adapter);

    }

    /**
     * The count text is only updated while the adapter is in a selection state other than NONE.
     */
    @Override
    public void onItemSelected(int position, MediaItem screenshot) {
        if (listener != null) {
            listener.onScreenshotSelected(screenshot);
        }
        if (adapter.selectionState != ImageAdapter.SelectionState.NONE) {
            updateSelectionText();
        }
    }

    /**
     * A long press shows the bar and sets the button handlers, replacing any set by an earlier
     * long press. It also turns direct-back on until a reload or resetSelection turns it off.
     */
    @Override
    public void onItemLongPress(int position, MediaItem screenshot) {
        if (listener != null) {
            listener.onScreenshotDeselected(screenshot);
        }
        updateSelectionText();
        bottomLineCard.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(view -> onDeleteClicked(view));
        prevButton.setOnClickListener(view -> onPrevClicked(view));
        PrefsStore.setDirectBack(activityContext, true);
    }

    /**
     * The current selection goes to the adapter, which asks for confirmation before deleting.
     */
    private void onDeleteClicked(View view) {
        ArrayList<MediaItem> selectedImages = adapter.getSelectedImages();
        adapter.confirmDeleteAll(selectedImages);
    }

    private void onPrevClicked(View view) {
        adapter.startSelectionMode();
        updateSelectionText();
    }

    /**
     * The dialog cannot be cancelled by back or by an outside tap, so it ends through onRenamed or
     * onCancel, and both reload the list.
     */
    @Override
    public void onItemRename(int position, MediaItem screenshot, List<MediaItem> mediaItems) {
        FragmentManager fragmentManager = getFragmentManager();
        ImageEditDialog imageEditDialog = ImageEditDialog.newInstance(context, screenshot, mediaItems, this);
        imageEditDialog.setCancelable(false);
        imageEditDialog.show(fragmentManager, imageEditDialog.getClass().getSimpleName());
    }

    @Override
    public void onRenamed() {
        onRefresh();
    }

    @Override
    public void onCancel() {
        onRefresh();
    }

    /**
     * Shows the label and the count, such as "<label>: 3" when three images are selected.
     */
    public void updateSelectionText() {
        this.sizeText.setText(getString(R.string.select_image) + ": " + adapter.getSelectedImages().size());
    }

    /**
     * Nothing happens unless the adapter exists, which means onViewCreated has run, and is in
     * WAIT.
     */
    public void resetSelection() {
        if (adapter != null && adapter.getSelectionState() == ImageAdapter.SelectionState.WAIT) {
            adapter.setSelectionState(ImageAdapter.SelectionState.NONE);
            adapter.refresh();
            adapter.setAllSelected(false);
            bottomLineCard.setVisibility(View.GONE);
            hideBottomBar();
            PrefsStore.setDirectBack(activityContext, false);
        }
    }

    private void hideBottomBar() {
        bottomLineCard.setVisibility(View.GONE);
    }

    private void showInterstitialAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.show();
        }
    }

    /**
     * Auto-show is off, so the ad appears only when showInterstitialAd is called.
     */
    private void loadAd() {
        this.interstitialAd = AdManager.create(this.activityContext).setAutoShow(false).setAdId(getString(R.string.full_ad_id));
        this.interstitialAd.load();
    }

    public void openImage(String pathImage) {
        Intent intent = new Intent(this.activityContext, ShowImageActivity.class);
        intent.putExtra("image_video", pathImage);
        startActivityForResult(intent, REQUEST_CODE_SHOW_IMAGE);
        // Show the interstitial on roughly one in three openings
        if (System.currentTimeMillis() % 3 == 0) {
            showInterstitialAd();
        }
    }

    /**
     * When the viewer closes, the list is rebuilt from MediaStore, so renames or deletions made
     * there appear.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == REQUEST_CODE_SHOW_IMAGE) {
            screenshots.clear();
            loadScreenshotsAsync();
            hideBottomBar();
            hideBottomLine();
            PrefsStore.setDirectBack(activityContext, false);
        }
    }

    /**
     * Called through FinishListenerHolder. The steps match onActivityResult.
     */
    @Override
    public void onFinish() {
        screenshots.clear();
        loadScreenshotsAsync();
        hideBottomBar();
        hideBottomLine();
        PrefsStore.setDirectBack(activityContext, false);
    }

    /**
     * Called through the CloseListener registration. It reloads the list and leaves selection, as
     * onFinish does.
     */
    @Override
    public void onClose() {
        screenshots.clear();
        loadScreenshotsAsync();
        hideBottomBar();
        hideBottomLine();
        PrefsStore.setDirectBack(activityContext, false);
    }

    /**
     * Called through SaveListenerHolder, so a newly saved screenshot appears after the reload.
     */
    @Override
    public void onSave() {
        screenshots.clear();
        loadScreenshotsAsync();
        hideBottomBar();
        hideBottomLine();
        PrefsStore.setDirectBack(activityContext, false);
    }
}
