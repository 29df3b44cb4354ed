/*
 * Tests MainActivity's screenshot tab against images written to disk and registered in MediaStore.
 * It covers listing and sorting, opening the viewer, the row menu's share, details, delete and
 * rename actions, multi-select deletion, and reloads started by the app's listener holders and
 * event buses. setUp creates two screenshots in bsRecorder/Screenshots and one image elsewhere,
 * opens MainActivity and selects tab 1 so the ScreenshotFragment is live. The helpers wait for the
 * main looper before reading views. list() idles and forces a large layout so every row has a view
 * holder, and menu(), click() and confirm() each idle after acting so that dialog and reload work
 * has finished.
 */
package com.telrovik.screenstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.telrovik.screenstudio.activity.MainActivity;
import com.telrovik.screenstudio.activity.ShowImageActivity;
import com.telrovik.screenstudio.adapter.ImageAdapter;
import com.telrovik.screenstudio.controller.PrefsStore;
import com.telrovik.screenstudio.fragment.main.HomeFragment;
import com.telrovik.screenstudio.fragment.main.ScreenshotFragment;
import com.telrovik.screenstudio.listener.CancelListenerHolder;
import com.telrovik.screenstudio.listener.VideoEventBus;
import com.telrovik.screenstudio.listener.ScreenshotEventBus;
import com.telrovik.screenstudio.listener.FinishListenerHolder;
import com.telrovik.screenstudio.listener.SaveListenerHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotsTest {
    /**
     * External-storage folder bsRecorder/Screenshots; the tests expect only images from here in
     * the list.
     */
    private File dir;
    private MainActivity activity;
    /**
     * The screenshot list fragment, reached through HomeFragment after tab 1 is selected.
     */
    private ScreenshotFragment fragment;

    /** Screenshots a_shot (4x3, added at 100) and b_shot (2x5, at 200), and an image of another folder. */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
        // The list's AsyncTask runs its background part at once, its result on idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dir = new File(Environment.getExternalStorageDirectory(), "bsRecorder/Screenshots");
        addImage(dir, "a_shot", 4, 3, 100);
        addImage(dir, "b_shot", 2, 5, 200);
        // A third image outside the folder, newest of the three; no expected list contains it, so
        // every title check also checks the folder filter.
        addImage(new File(Environment.getExternalStorageDirectory(), "Pictures"), "elsewhere", 1, 1, 300);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root);
        // getFragment(1) returns the fragment behind the selected tab, cast to ScreenshotFragment.
        fragment = (ScreenshotFragment) home.getFragment(1);
    }

    /**
     * Writes a real w x h PNG so its file size and pixel size can be read back, then inserts a
     * MediaStore row with title, absolute path, size and DATE_ADDED, the value the newest-first
     * order uses.
     */
    private static void addImage(File folder, String title, int w, int h, long dateAdded) throws Exception {
        folder.mkdirs();
        File file = new File(folder, title + ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private RecyclerView list() {
        TestSupport.idle();
        RecyclerView rv = view(R.id.image_recycle_view);
        // An exact 3000 px square is large enough to lay out every row these tests create, so
        // findViewHolderForAdapterPosition does not return null for any of them.
        int size = View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY);
        rv.measure(size, size);
        rv.layout(0, 0, 3000, 3000);
        return rv;
    }

    private View row(int position) {
        // Each call idles and lays the list out again, so the row read always reflects any reload
        // that has finished.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private <T extends View> T view(int id) {
        return fragment.requireView().findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // list() runs on every pass, so the count and the rows come from the same laid-out state.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            titles.add(text(row(i), R.id.fileName));
        }
        return titles;
    }

    private boolean inMediaStore(File file) {
        // Matches the DATA column against the absolute path, to show that deletes and renames also
        // update MediaStore.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?", new String[]{file.getAbsolutePath()}, null)) {
            return c.getCount() > 0;
        }
    }

    private void menu(int position, int itemId) {
        row(position).findViewById(R.id.more_setting_btn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the chosen menu item, as a tap on it
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        TestSupport.idle();
    }

    private void click(View parent, int id) {
        parent.findViewById(id).performClick();
        TestSupport.idle();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void listShowsScreenshotsInSortOrderWithResolutionAndSize() {
        assertEquals(List.of("b_shot", "a_shot"), titles()); // getSortImage unset is 3: newest first
        // Row 0 is b_shot, so it shows its 2 x 5 pixels; row 1's size line is the formatted length
        // of a_shot.png.
        assertEquals("2 x 5", text(row(0), R.id.resulotion));
        assertEquals(activity.getString(R.string.size) + ": " + Formatter.formatFileSize(activity, new File(dir, "a_shot.png").length()),
                text(row(1), R.id.size_content));
        // The empty-list text stays hidden while rows exist.
        assertEquals(View.GONE, view(R.id.image_tv).getVisibility()); // the empty text

        // Sort index 0 puts a_shot before b_shot, and onRefresh reloads the list with that order.
        PrefsStore.setSortImage(activity, 0);
        fragment.onRefresh();
        assertEquals(List.of("a_shot", "b_shot"), titles());
    }

    @Test
    public void tapOpensViewerAndReturnReloads() throws Exception {
        // Under the default order row 1 is a_shot; tapping it starts ShowImageActivity for a
        // result with the path in image_video.
        click(row(1), R.id.card_view);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ShowImageActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(new File(dir, "a_shot.png").getAbsolutePath(), started.intent.getStringExtra("image_video"));

        // c_shot, added at 300, is the newest, so the reload caused by the result puts it first.
        addImage(dir, "c_shot", 3, 3, 300);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("c_shot", "b_shot", "a_shot"), titles());
    }

    @Test
    public void rowMenuSharesShowsDetailsAndDeletesAfterConfirm() {
        menu(0, R.id.share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(activity.getPackageName() + ".provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // The details dialog shows the full path and the 2 x 5 resolution of row 0, b_shot.
        menu(0, R.id.detail);
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        File b = new File(dir, "b_shot.png");
        assertEquals(activity.getString(R.string.location) + ": " + b, text(details, R.id.location_info));
        assertEquals(activity.getString(R.string.resolution) + ": 2 x 5", text(details, R.id.resulotion));
        click(details, R.id.close);

        menu(0, R.id.delete);
        assertTrue(b.exists()); // nothing goes before the confirmation
        confirm();
        // After the confirmation both the file and its MediaStore row are gone, and only a_shot is
        // listed.
        assertFalse(b.exists() || inMediaStore(b));
        assertEquals(List.of("a_shot"), titles());
    }

    @Test
    public void renameRefusesBadNamesThenRenamesFileAndRow() {
        // Row 1 is a_shot; the rename dialog is found by its fragment tag, ImageEditDialog.
        menu(1, R.id.rename);
        DialogFragment dialog = (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("ImageEditDialog");
        EditText input = dialog.requireView().findViewById(R.id.edit_text);
        // Each refused name with its toast: blank, 36 characters, a name containing ?, and the
        // existing b_shot; after each one the dialog stays open and a_shot.png is untouched.
        Object[][] refused = {{" ", R.string.msg_video_title_empty}, {"x".repeat(36), R.string.file_name_too_long},
                {"bad?name", R.string.file_name_errow}, {"b_shot", R.string.file_exit}};
        for (Object[] name : refused) {
            input.setText((String) name[0]);
            click(dialog.requireView(), R.id.ok_btn);
            assertEquals(activity.getString((Integer) name[1]), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isAdded() && new File(dir, "a_shot.png").exists());
        }
        input.setText("renamed");
        // A valid name renames the file on disk and in MediaStore, and the row then shows the new
        // title.
        click(dialog.requireView(), R.id.ok_btn);
        File renamed = new File(dir, "renamed.png");
        assertTrue(renamed.exists() && inMediaStore(renamed) && !new File(dir, "a_shot.png").exists());
        assertEquals(List.of("b_shot", "renamed"), titles());

        renamed.delete(); // a rename that fails leaves the row and says so
        menu(1, R.id.rename);
        dialog = (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("ImageEditDialog");
        ((EditText) dialog.requireView().findViewById(R.id.edit_text)).setText("again");
        click(dialog.requireView(), R.id.ok_btn);
        // The file behind row 1 was deleted, so renaming it fails with rename_fail.
        assertEquals(activity.getString(R.string.rename_fail), ShadowToast.getTextOfLatestToast());
        // The failed rename leaves the MediaStore row under the old path.
        assertTrue(inMediaStore(renamed));
        menu(1, R.id.rename);
        activity.recreate(); // the dialog the framework rebuilds has no screenshot: it closes
        TestSupport.idle();
    }

    @Test
    public void longPressSelectsCountsAndDeletesChosenAfterConfirm() {
        View bar = view(R.id.bottom_line_card);
        // A long press on row 0 starts selection with one item and shows the bottom bar.
        row(0).findViewById(R.id.card_view).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(activity.getString(R.string.select_image) + ": 1", text(bar, R.id.text_content_size));
        activity.onBackPressed(); // back clears the selection
        assertEquals(View.GONE, bar.getVisibility());
        // Back also resets the adapter's selection state to NONE.
        assertEquals(ImageAdapter.SelectionState.NONE, ((ImageAdapter) list().getAdapter()).getSelectionState());

        row(0).findViewById(R.id.card_view).performLongClick();
        // In selection mode a tap adds row 1 instead of opening it, which brings the count to 2.
        click(row(1), R.id.card_view);
        assertEquals(activity.getString(R.string.select_image) + ": 2", text(bar, R.id.text_content_size));
        // Delete from the bar asks first; confirming removes both files and leaves the empty-list
        // text visible.
        click(bar, R.id.delete_btn);
        confirm();
        assertFalse(new File(dir, "a_shot.png").exists() || new File(dir, "b_shot.png").exists());
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.image_tv).getVisibility());
    }

    @Test
    public void listReloadsOnEditorPreviewShareAndCaptureEvents() throws Exception {
        // Each event is raised after a newer image is added, so seeing that image at the top shows
        // that the event reloaded the list.
        Runnable[] events = {
                () -> FinishListenerHolder.getInstance().getListener().onFinish(), // a GIF made
                () -> SaveListenerHolder.getInstance().getListener().onSave(), // deleted in the preview
                () -> CancelListenerHolder.getInstance().getListener().onCancel(), // deleted in share
                () -> ScreenshotEventBus.getInstance().post(), // a new screenshot
        };
        for (int i = 0; i < events.length; i++) {
            // A DATE_ADDED of 1000 + i is newer than every earlier image, including the one from
            // the previous pass.
            addImage(dir, "new" + i, 1, 1, 1000 + i);
            events[i].run();
            assertEquals("new" + i, titles().get(0));
        }
        // two reloads overlap while the list is scrolled; no loading dialog stays
        RecyclerView rv = list();
        // Shrinking the list to 200 px lets the scroll move it while the two refreshes overlap.
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        rv.measure(spec, spec);
        rv.layout(0, 0, 200, 200);
        // Emptying MediaStore first makes both reloads come back with an empty list.
        activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        fragment.onRefresh();
        fragment.onRefresh();
        rv.scrollBy(0, 3000);
        TestSupport.idle();
        // Neither overlapping reload leaves a loading dialog showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // with the lists gone, the holders keep no listener: a new screenshot or recording reaches nothing
        activity.getSupportFragmentManager().beginTransaction().remove(fragment.getParentFragment()).commitNow();
        // Removing the home fragment takes its lists with it, which leaves FinishListenerHolder
        // without a listener.
        assertNull(FinishListenerHolder.getInstance().getListener());
        // Posts on both buses after the removal must not show any dialog.
        ScreenshotEventBus.getInstance().post();
        VideoEventBus.getInstance().post();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
