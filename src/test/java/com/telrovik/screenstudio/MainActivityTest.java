/*
 * Drives MainActivity under Robolectric and checks the home screen: its tabs and title, the
 * overlay and runtime-permission flows that must succeed before RecordService starts, the rate and
 * ads buttons, and what back does with and without a video selection. Every test builds a fresh
 * activity through start(), which also drains the main looper so posted work and layout have run
 * before anything is asserted. setUp grants overlay drawing by default and makes paused AsyncTasks
 * run their background part on the calling thread. Tests that follow a refusal path change these
 * grants before calling start().
 */
package com.telrovik.screenstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.screen.recorder.best.devstudio.R;
import com.telrovik.screenstudio.activity.MainActivity;
import com.telrovik.screenstudio.common.AppConstants;
import com.telrovik.screenstudio.controller.PrefsStore;
import com.telrovik.screenstudio.fragment.main.HomeFragment;
import com.telrovik.screenstudio.service.RecordService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home screen's jobs, each run from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application from TestSupport.setUpDevice; its shadow records started services and holds the
     * permission grants the tests change.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.setUpDevice();
        // Overlay drawing is allowed by default so start() goes straight on to the service; the
        // overlay test clears this before starting.
        ShadowSettings.setCanDrawOverlays(true);
        // Runnable::run executes AsyncTask background work at once on submission, so only the
        // delivery of its result waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Creates, starts and resumes the activity through setup(), then advances the paused main
     * looper by 100 ms.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted work and the frames that lay the screen out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Test
    public void startShowsThreeTabsWithIconsAndTitleFollowingTab() {
        MainActivity activity = start();

        // Right after start, the R.id.root container holds the HomeFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.root) instanceof HomeFragment);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        TextView title = activity.findViewById(R.id.text_content);
        // The title starts as all_video, the title of the tab selected at start.
        assertEquals(activity.getString(R.string.all_video), title.getText().toString());
        // Expected title after selecting tab (i + 1) % 3: i=0 selects tab 1 (screen_short), i=1
        // selects tab 2 (setting), and i=2 wraps to tab 0 (all_video), so the last step also
        // checks that going back to the first tab restores its title.
        int[] titles = {R.string.screen_short, R.string.setting, R.string.all_video};
        for (int i = 0; i < 3; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
            tabs.getTabAt((i + 1) % 3).select();
            assertEquals(activity.getString(titles[i]), title.getText().toString());
        }
    }

    @Test
    public void overlayPermissionIsAskedAndRecordServiceStartsOnceAllowed() {
        // With overlays refused before start, the activity must ask for them instead of starting
        // the service.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = start();

        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        // The request opens the overlay settings page for this package only, and no service has
        // started yet.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), ask.intent.getDataString());
        assertNull(shadowOf(app).getNextStartedService());

        // The grant is set before the result arrives, and RESULT_CANCELED still leads to the
        // service start: the test expects the permission itself to be checked again, not the
        // result code.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.class.getName(), service.getComponent().getClassName());
        assertEquals(AppConstants.NotificationActions.ACTION_START_FOREGROUND, service.getAction());
    }

    @Test
    public void refusalWithDontAskAgainOffersAppSettingsAndRecordsOnceGranted() {
        // With the microphone denied, start() issues a runtime permission request and holds the
        // service back.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNull(shadowOf(app).getNextStartedService());

        // Interrupted (the phone turned while the prompt was up): empty arrays count as a refusal.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        // Empty arrays produce the grantfailed toast and no dialog.
        assertEquals(activity.getString(R.string.grantfailed), ShadowToast.getTextOfLatestToast());
        // Refused with "don't ask again": the system offers no rationale any more.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, -1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets work posted by the button click run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The positive choice opens this app's details page in system settings, started for a
        // result.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());
        // Granting before the result comes back makes that result start RecordService, again in
        // spite of RESULT_CANCELED.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void cancelOnTheSettingsOfferFinishes() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // No rationale is set, so these results take the "don't ask again" branch: 0
        // (PERMISSION_GRANTED) grants the first two requested permissions and -1
        // (PERMISSION_DENIED) refuses the third.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, -1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The negative button on the settings offer ends the activity instead of starting the
        // service.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneRefusalAsksAgainAndCancelOnTheExplanationFinishes() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        // Refused once: Android offers a rationale for the microphone, none for the storage already held.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // With the rationale flag set, the same results bring up the granttext explanation instead
        // of the settings offer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, -1});
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.granttext),
                ((TextView) explanation.findViewById(android.R.id.message)).getText().toString());
        explanation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancelling the explanation also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateButtonOpensTheStoreApp() {
        MainActivity activity = start();

        activity.findViewById(R.id.rate_btn).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), intent.getData());
    }

    @Test
    public void rateButtonOpensTheBrowserPageWhenNoStoreApp() {
        MainActivity activity = start();
        String page = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        shadowOf(app).checkActivities(true);

        activity.findViewById(R.id.rate_btn).performClick();

        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void adsButtonShowsTheRatingDialog() {
        MainActivity activity = start();

        activity.findViewById(R.id.ads_btn).performClick();
        // Idling commits the fragment transaction so its dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();

        // The rating dialog is a DialogFragment found by its tag, CrsDialogFragment.
        DialogFragment rating = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CrsDialogFragment");
        assertTrue(rating.getDialog().isShowing());
    }

    @Test
    public void backWithNoSelectionLeavesTheApp() {
        MainActivity activity = start();

        // No list has a selection, so back finishes the activity.
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithASelectionClearsItInstead() {
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.DATA, Environment.getExternalStorageDirectory() + "/bsRecorder/ScreenRecorder/a.mp4");
        video.put(MediaStore.Video.Media.DURATION, 5000);
        // One video in the recorder folder with a DURATION of 5000 gives the videos list a first
        // row to long-press.
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.videos_rv);
        View deleteBar = activity.findViewById(R.id.delete_view);

        // A long press starts selection mode and shows the delete bar.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performLongClick();
        assertEquals(View.VISIBLE, deleteBar.getVisibility());
        activity.onBackPressed();

        // Back is used up by clearing the selection: the activity stays, PrefsStore.isDirectBack
        // reads false and the bar is hidden again.
        assertFalse(activity.isFinishing());
        assertFalse(PrefsStore.isDirectBack(activity));
        assertEquals(View.INVISIBLE, deleteBar.getVisibility());

        // A selection left behind on another tab does not keep back from leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A new selection is made and then tab 1 is selected; back must now finish even though the
        // selection still exists.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performLongClick();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
