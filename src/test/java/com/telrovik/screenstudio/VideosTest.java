/*
 * Drives the video list of MainActivity under Robolectric against a seeded media store. setUp
 * writes three 2048-byte recordings into the app's recording folder and one into Movies, each with
 * a media-store row, and each test calls start() to build the activity and reach the videos tab's
 * fragment. Helpers lay the RecyclerView out so every row has a view holder, then tap, long-press
 * or open a row's popup menu and answer its dialogs. The main looper is idled after each step so
 * loads and dialogs settle. Assertions read back row texts through titles(), the storage bar,
 * toasts and the intents the activity starts.
 */
package com.telrovik.screenstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore.Video.Media;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.screen.recorder.best.devstudio.R;
import com.telrovik.screenstudio.activity.EditVideoActivity;
import com.telrovik.screenstudio.activity.MainActivity;
import com.telrovik.screenstudio.activity.PlayActivity;
import com.telrovik.screenstudio.adapter.VideoAdapter;
import com.telrovik.screenstudio.controller.PrefsStore;
import com.telrovik.screenstudio.fragment.main.HomeFragment;
import com.telrovik.screenstudio.fragment.main.VideosFragment;
import com.telrovik.screenstudio.listener.VideoEventBus;
import com.telrovik.screenstudio.model.VideoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    /**
     * The folder the app lists; the Movies recording outside it is absent from every titles()
     * check.
     */
    private File dir;
    private MainActivity activity;
    private VideosFragment fragment;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
        // the list loads in an AsyncTask: its background part runs at once, its result on idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dir = new File(Environment.getExternalStorageDirectory(), "bsRecorder/ScreenRecorder");
        // title order and date order differ, so each sort gives its own order
        record(dir, "alpha", 200);
        record(dir, "beta", 300);
        record(dir, "gamma", 100);
        // This row has the newest date, so by date descending it would come first; its absence
        // shows that the folder filter keeps it out, not the sort.
        record(new File(Environment.getExternalStorageDirectory(), "Movies"), "elsewhere", 400);
    }

    /**
     * Writes a real file, so exists(), deletes and renames act on disk, then inserts a media-store
     * row pointing at it; the 65000 ms duration is what a row shows as 01:05, and SIZE equals the
     * file's 2048 bytes.
     */
    private void record(File folder, String title, long dateAdded) throws Exception {
        folder.mkdirs();
        File file = new File(folder, title + ".mp4");
        Files.write(file.toPath(), new byte[2048]);
        ContentValues values = new ContentValues();
        values.put(Media.TITLE, title);
        values.put(Media.DATA, file.getAbsolutePath());
        values.put(Media.DURATION, 65000);
        values.put(Media.RESOLUTION, "1280 x 720");
        values.put(Media.SIZE, file.length());
        values.put(Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    private File file(String title) {
        return new File(dir, title + ".mp4");
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root);
        fragment = (VideosFragment) home.getFragment(0);
        // Idling lets the list's load post its result before any row is read.
        TestSupport.idle();
        while (shadowOf(activity).getNextStartedActivity() != null) ; // drop what start-up opened
    }

    /**
     * Idles first so a pending reload lands, then forces a layout; row() needs this because
     * findViewHolderForAdapterPosition gives null for a row that has no view holder.
     */
    private RecyclerView list() {
        TestSupport.idle();
        RecyclerView rv = fragment.requireView().findViewById(R.id.videos_rv);
        int spec = View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY);
        rv.measure(spec, spec); // all rows laid out, whatever the screen
        rv.layout(0, 0, 3000, 3000);
        return rv;
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private View view(int id) {
        return fragment.requireView().findViewById(id);
    }

    private String bar() {
        return text(fragment.requireView(), R.id.text_content_size);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads each row's file-name view, so both the adapter's order and the bound text are checked.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            titles.add(text(row(i), R.id.fileName));
        }
        return titles;
    }

    /** The adapter drops taps within 300 ms of the last one, so time moves on first. */
    private void tap(int position, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(position).findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * Always opens the popup of row 0, which is beta until it is renamed or deleted, and calls the
     * popup's click listener directly with the chosen item.
     */
    private void menu(int itemId) {
        tap(0, R.id.more_setting_btn);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        TestSupport.idle();
    }

    /**
     * Clicks the positive button of the latest dialog, which must be an AlertDialog, such as the
     * delete confirmation.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * Types into the open rename dialog, found by its tag, and presses OK; the dialog is returned
     * so a caller can see whether it is still added, which is how a rejected name shows.
     */
    private DialogFragment rename(String name) {
        DialogFragment dialog = (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("VideoEditDialog");
        ((EditText) dialog.requireView().findViewById(R.id.edit_text)).setText(name);
        dialog.requireView().findViewById(R.id.ok_btn).performClick();
        TestSupport.idle();
        return dialog;
    }

    private void longPress(int position) {
        row(position).findViewById(R.id.card_view).performLongClick();
        TestSupport.idle();
    }

    /**
     * Selection is over when the delete bar is hidden again and the adapter reports
     * SelectionMode.NONE.
     */
    private void assertSelectionCleared() {
        assertEquals(View.INVISIBLE, view(R.id.delete_view).getVisibility());
        assertEquals(VideoAdapter.SelectionMode.NONE, ((VideoAdapter) list().getAdapter()).getMode());
    }

    @Test
    public void listShowsRecordingsInStoredOrderStorageLineAndEmptyText() {
        // Sort type 2 orders by date added ascending: gamma 100, alpha 200, beta 300.
        PrefsStore.setSortType(RuntimeEnvironment.getApplication(), 2);
        start();
        assertEquals(List.of("gamma", "alpha", "beta"), titles());
        assertEquals("1280 x 720", text(row(0), R.id.resulotion));
        assertEquals("Size: " + Formatter.formatFileSize(activity, 2048), text(row(0), R.id.size_content));
        assertEquals("01:05", text(row(0), R.id.time_video));
        assertEquals(View.GONE, view(R.id.video_tv).getVisibility());
        // Sort types 0 to 3 give title ascending, title descending, date ascending and date
        // descending; queryVideos is called directly, so each is checked without restarting the
        // activity.
        String[] orders = {"alpha beta gamma", "gamma beta alpha", "gamma alpha beta", "beta alpha gamma"};
        for (int sort = 0; sort < 4; sort++) {
            assertEquals(orders[sort], VideosFragment.queryVideos(activity, sort).stream()
                    .map(VideoItem::getTitle).collect(Collectors.joining(" ")));
        }
        // Sort 0 returns alpha first, so the natural sort must move gamma, the oldest at 100, to
        // the front.
        List<VideoItem> byDate = VideosFragment.queryVideos(activity, 0);
        byDate.sort(null); // items order by date added
        assertEquals("gamma", byDate.get(0).getTitle());
        // used/total of the first storage path, the primary external storage
        assertTrue(bar().endsWith("/" + Formatter.formatFileSize(activity, dir.getTotalSpace())));

        // a new recording reloads the list through VideoEventBus: with no rows left, the empty text shows
        RecyclerView rv = list();
        // At 3000 px every row fits, so the list is shrunk to 200 px to give scrollBy room to
        // move.
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        rv.measure(spec, spec);
        rv.layout(0, 0, 200, 200);
        // A null selection deletes every media-store row, the Movies one included, so the reload
        // finds nothing.
        activity.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, null, null);
        VideoEventBus.getInstance().post();
        rv.scrollBy(0, 1000); // scrolled while the load runs
        // list() idles here, which delivers the empty result after the scroll, and only then are
        // the count and the empty text read.
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.video_tv).getVisibility());
    }

    @Test
    public void tapPlaysTheRecordingAndMissingFileOrExtraFinishes() {
        start();
        // Outside selection mode, a tap on the card opens the player for row 0, beta, with its
        // path under "edit_video", the same key the editor's intent uses.
        tap(0, R.id.card_view);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file("beta").getAbsolutePath(), intent.getStringExtra("edit_video"));
        // Registers a 65000 ms duration with no preparation delay for beta's file so the shadow
        // player can prepare it; the create listener keeps each player's shadow so its state can
        // be read after start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(file("beta"))),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        assertFalse(Robolectric.buildActivity(PlayActivity.class, intent).setup().get().isFinishing());
        TestSupport.idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // With the file gone, both the old intent and one with no extra must make PlayActivity
        // finish in create and toast video_not_found; resetting the toast makes the second pass
        // prove its own toast.
        file("beta").delete();
        for (Intent missing : List.of(intent, new Intent(activity, PlayActivity.class))) {
            assertTrue(Robolectric.buildActivity(PlayActivity.class, missing).create().get().isFinishing());
            assertEquals(activity.getString(R.string.video_not_found), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    @Test
    public void rowMenuSharesShowsDetailsAndDeletes() {
        start();
        menu(R.id.share);
        // Share starts a chooser; the ACTION_SEND it wraps is read from EXTRA_INTENT, and its
        // stream is a content URI of the app's file provider.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.screen.recorder.best.devstudio.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        menu(R.id.detail);
        // The details dialog is the latest one shown, and its fields come from beta's file and
        // media-store row.
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Location: " + file("beta").getAbsolutePath(), text(info, R.id.location_info));
        assertEquals("Name: beta", text(info, R.id.name_image_info));
        assertEquals("Resolution: 1280 x 720", text(info, R.id.resulotion));
        assertEquals("Size: " + Formatter.formatFileSize(activity, 2048), text(info, R.id.size_info));

        menu(R.id.delete);
        confirm();
        assertFalse(file("beta").exists());
        assertEquals(List.of("alpha", "gamma"), titles()); // read back from the media store
    }

    @Test
    public void renameRejectsBadNamesThenMovesFileAndRowKeepingExtension() {
        start();
        menu(R.id.rename);
        // Each bad name keeps the dialog added and toasts its reason: empty, 36 characters, which
        // is over the limit, a '*', and alpha, the name of an existing recording.
        String[][] cases = {
                {"", activity.getString(R.string.msg_video_title_empty)},
                {"x".repeat(36), activity.getString(R.string.file_name_too_long)},
                {"a*b", activity.getString(R.string.file_name_errow)},
                {"alpha", activity.getString(R.string.file_exit)}};
        for (String[] c : cases) {
            assertTrue(rename(c[0]).isAdded());
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // No rejected name touched the file or the list.
        assertTrue(file("beta").exists());
        assertEquals(List.of("beta", "alpha", "gamma"), titles());

        // The typed name has no extension and the file becomes clip.mp4; the row's DATA moves to
        // the new path and keeps beta's date, so it stays first.
        rename("clip");
        assertTrue(file("clip").exists());
        assertFalse(file("beta").exists());
        assertEquals(1, activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null,
                Media.DATA + "=?", new String[]{file("clip").getPath()}, null).getCount());
        assertEquals(List.of("clip", "alpha", "gamma"), titles());

        file("clip").delete(); // a rename that fails leaves the row and says so
        menu(R.id.rename);
        rename("other");
        assertEquals(activity.getString(R.string.rename_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("clip", "alpha", "gamma"), titles());
        menu(R.id.rename);
        activity.recreate(); // the dialog the framework rebuilds has no video: it closes
        // No assertion follows: the check is that recreating with the rename dialog open, then
        // idling, throws nothing.
        TestSupport.idle();
    }

    @Test
    public void selectionDeletesChosenAndBackOrTabChangeClearsIt() {
        start();
        // A long press on row 0 starts selection with beta chosen; taps then toggle rows, so alpha
        // is added and removed again and gamma is added, leaving beta and gamma.
        longPress(0);
        assertEquals(View.VISIBLE, view(R.id.delete_view).getVisibility());
        assertEquals("1 Videos", bar());
        tap(1, R.id.card_view);
        assertEquals("2 Videos", bar());
        tap(1, R.id.card_view);
        tap(2, R.id.card_view);
        view(R.id.delete_btn).performClick();
        confirm();
        assertFalse(file("beta").exists());
        assertFalse(file("gamma").exists());
        assertEquals(List.of("alpha"), titles());
        assertSelectionCleared();

        // Back and a tab switch must each clear a selection on their own, so a fresh selection is
        // started before each.
        longPress(0);
        activity.onBackPressed();
        TestSupport.idle();
        assertSelectionCleared();

        longPress(0);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        TestSupport.idle();
        assertSelectionCleared();
    }

    @Test
    public void editOpensEditorAndListReloadsOnReturn() throws Exception {
        start();
        tap(0, R.id.edit_btn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file("beta").getAbsolutePath(), intent.getStringExtra("edit_video"));
        // Added while the editor is open and newest at 500, so it must head the list once the
        // return reloads it.
        record(dir, "delta", 500);
        // Even a cancelled result makes the list reload.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertEquals(List.of("delta", "beta", "alpha", "gamma"), titles());
    }
}
