/*
 * Robolectric tests that open MainActivity, select its third tab and check that the settings'
 * pickers, switches, storage dialog and aspect-ratio step read from and write to PrefsStore. Every
 * test starts from TestSupport.setUpDevice. openSettingsTab builds a fresh activity and settles
 * the main looper each time, so a test can open a second activity to see what the first one
 * stored. pick drives a single-choice AlertDialog and returns the row that was checked when it
 * opened, so one call checks both the shown choice and the newly stored one.
 */
package com.telrovik.screenstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.tabs.TabLayout;
import com.screen.recorder.best.devstudio.R;
import com.telrovik.screenstudio.activity.MainActivity;
import com.telrovik.screenstudio.controller.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;

/** The settings' jobs, each run from MainActivity's settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.setUpDevice();
        // Overlay drawing is reported as granted for every test here, alongside the permissions
        // setUpDevice grants.
        ShadowSettings.setCanDrawOverlays(true);
        // Every AsyncTask body runs on the calling thread, so work the screens queue is done by
        // the time the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static Activity openSettingsTab() {
        // setup() drives the activity through create, start, resume and visible, so the tab strip
        // exists before a tab is selected.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        settle();
        return activity;
    }

    private static void settle() {
        // Two passes of 100 ms each: messages posted while the first pass runs, with delays up to
        // 100 ms, still run in the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a picker, taps item which and returns the item that was checked on opening. */
    private static int pick(Activity activity, int button, int which) {
        activity.findViewById(button).performClick();
        // getLatestDialog returns the most recently shown dialog, which is the picker the click
        // just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Read before the tap, because the tap moves the checked position to which.
        int checked = list.getCheckedItemPosition();
        // The row view comes from the adapter, so the tap works even if the list was never laid
        // out.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, list.getAdapter().getItemId(which));
        // The dialog is closed here whether or not the item click already closed it.
        dialog.dismiss();
        return checked;
    }

    private String[] array(int id) {
        return app.getResources().getStringArray(id);
    }

    @Test
    public void pickersShowTheStoredChoiceAndStoreANewOneAtOnce() {
        Activity activity = openSettingsTab();

        // On first opening each picker shows its default (resolution 0, quality 1, fps 3,
        // orientation 0), which the tapped index then replaces.
        assertEquals(0, pick(activity, R.id.btn_resolution, 1));
        assertEquals(array(R.array.resolution)[1], PrefsStore.getTextResolution(app));
        assertEquals(1, pick(activity, R.id.btn_quality, 2));
        assertEquals(3, pick(activity, R.id.btn_fps, 5));
        assertEquals(0, pick(activity, R.id.btn_orientation, 1));

        assertEquals(1, PrefsStore.getIndexRes(app));
        assertEquals(2, PrefsStore.getIndexQuality(app));
        assertEquals(array(R.array._quality)[2], PrefsStore.getTextQuality(app));
        assertEquals(5, PrefsStore.getFpsOption(app));
        assertEquals(array(R.array._fps)[5], PrefsStore.getTextFps(app));
        assertEquals(1, PrefsStore.getOrientation(app));
        assertEquals(array(R.array._orientation)[1], PrefsStore.getTextOrient(app));
        // The quality subtext on the same activity changes right after the pick, without reopening
        // the tab.
        assertEquals(array(R.array._quality)[2], text(activity, R.id.sub_text_quality));

        // A new activity reads only stored values, so matching subtexts prove the choices live in
        // PrefsStore and not in old views.
        Activity reopened = openSettingsTab();
        assertEquals(array(R.array.resolution)[1], text(reopened, R.id.sub_text_resolution));
        assertEquals(array(R.array._quality)[2], text(reopened, R.id.sub_text_quality));
        assertEquals(array(R.array._fps)[5], text(reopened, R.id.fps_subtext));
        assertEquals(array(R.array._orientation)[1], text(reopened, R.id.orient_subtext));
        // Reopening the quality picker checks row 2, the stored choice.
        assertEquals(2, pick(reopened, R.id.btn_quality, 2));
    }

    @Test
    public void defaultsShowTheirListEntries() {
        Activity activity = openSettingsTab();

        // The default quality index maps to "8 Mbps" in the quality array, and the default fps
        // index shows as "30".
        assertEquals("8 Mbps", array(R.array._quality)[PrefsStore.getIndexQuality(app)]);
        assertEquals("30", text(activity, R.id.fps_subtext));
        assertEquals(array(R.array._fps)[PrefsStore.getFpsOption(app)], text(activity, R.id.fps_subtext));
        assertEquals(array(R.array._orientation)[0], text(activity, R.id.orient_subtext));
        assertEquals(array(R.array.resolution)[0], text(activity, R.id.sub_text_resolution));
        // getResolution gives the string "undefined" until setResolution writes a number; 720 then
        // reads back as "720".
        assertEquals("undefined", PrefsStore.getResolution(app));
        PrefsStore.setResolution(app, 720);
        assertEquals("720", PrefsStore.getResolution(app));
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void aScreenThatSupportsItOffersTheSupportList() {
        // On the 1080x1920 dp screen the subtext comes from resolution_support, not resolution;
        // index 1 is stored before the tab opens.
        PrefsStore.setIndexRes(app, 1);
        Activity activity = openSettingsTab();
        String[] supported = array(R.array.resolution_support);
        assertEquals(supported[1], text(activity, R.id.sub_text_resolution));

        // The picker opens with the stored index 1 checked; tapping 0 stores both the index and
        // supported[0] as the text.
        assertEquals(1, pick(activity, R.id.btn_resolution, 0));

        assertEquals(0, PrefsStore.getIndexRes(app));
        assertEquals(supported[0], PrefsStore.getTextResolution(app));
        assertEquals(supported[0], text(activity, R.id.sub_text_resolution));
    }

    @Test
    public void switchesShowTheStoredValuesWithoutWritingThemBack() {
        // Sound is stored as false before opening; the countdown value is never stored.
        PrefsStore.setSound(app, false);
        Activity activity = openSettingsTab();
        SwitchCompat sound = activity.findViewById(R.id.sound_btn);
        SwitchCompat countdown = activity.findViewById(R.id.count_downt);

        assertFalse(sound.isChecked());
        assertTrue(countdown.isChecked());
        // The countdown switch shows checked while no "count" key exists in the "screen_record"
        // preferences, so showing the default wrote nothing.
        assertFalse(app.getSharedPreferences("screen_record", Context.MODE_PRIVATE).contains("count"));

        // Each click flips both the switch and the stored value: sound goes false to true,
        // countdown true to false.
        sound.performClick();
        countdown.performClick();
        assertTrue(PrefsStore.getSound(app));
        assertFalse(PrefsStore.getCount(app));
    }

    @Test
    public void saveLocationShowsFreeAndTotalSpaceAndCloses() {
        Activity activity = openSettingsTab();

        activity.findViewById(R.id.video_location_btn).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        File root = Environment.getExternalStorageDirectory();
        // Expected text is the usable space over the total space of the external storage root,
        // each passed through Formatter, then the avai string after a space.
        String expected = Formatter.formatFileSize(activity, root.getUsableSpace()) + "/"
                + Formatter.formatFileSize(activity, root.getTotalSpace()) + " " + activity.getString(R.string.avai);
        assertEquals(expected, ((TextView) dialog.findViewById(R.id.name_image_info)).getText().toString());
        assertEquals(activity.getString(R.string.save_location_path),
                ((TextView) dialog.findViewById(R.id.location_info)).getText().toString());
        // The close view inside the dialog dismisses it.
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void openingTheTabStoresTheAspectRatio() {
        openSettingsTab();

        // A 400x800 dp portrait screen gives 800 / 400 = 2.0.
        assertEquals(2.0f, PrefsStore.getAspectRatio(app), 0.001f);
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    public void theAspectRatioIsLongerSideOverShorterInLandscape() {
        openSettingsTab();

        // An 800x400 landscape screen also gives 2.0, so the longer side is divided by the shorter
        // one whatever the orientation.
        assertEquals(2.0f, PrefsStore.getAspectRatio(app), 0.001f);
    }
}
