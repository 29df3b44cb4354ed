/*
 * Exercises RecordService end to end: the floating control window it adds, the consent round trip
 * through ProjectionActivity, recording with settings read from PrefsStore, saving the video with
 * its notification, and screenshot capture into the application and its preview. Every test starts
 * from a created service that has received ACTION_START_FOREGROUND. tearDown destroys the service
 * and clears the static RecordService.mediaProjection so that no projection carries over into the
 * next test. consent() sets that static field before sending an action, which is how the service
 * finds a granted projection, and send() feeds actions through onStartCommand. The private fields
 * mediaRecorder and virtualDisplay are read by reflection to check what the service set up.
 */
package com.telrovik.screenstudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.screen.recorder.best.devstudio.R;
import com.telrovik.screenstudio.activity.EditVideoActivity;
import com.telrovik.screenstudio.activity.MainActivity;
import com.telrovik.screenstudio.activity.PreviewCaptureImageActivity;
import com.telrovik.screenstudio.activity.ProjectionActivity;
import com.telrovik.screenstudio.common.AppConstants;
import com.telrovik.screenstudio.common.AppConstants.NotificationActions;
import com.telrovik.screenstudio.controller.PrefsStore;
import com.telrovik.screenstudio.fragment.main.ScreenshotFragment;
import com.telrovik.screenstudio.fragment.main.VideosFragment;
import com.telrovik.screenstudio.listener.VideoEventBus;
import com.telrovik.screenstudio.listener.ScreenshotEventBus;
import com.telrovik.screenstudio.listener.SaveListenerHolder;
import com.telrovik.screenstudio.model.MediaItem;
import com.telrovik.screenstudio.service.RecordService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Screen 720 x 1280 px; NATIVE graphics give the ImageReader planes and the PNG real bytes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest {
    /**
     * Kept as ScreenCaptureApplication because the capture tests read the captured bitmap and the
     * output file held on it.
     */
    private ScreenCaptureApplication app;
    private ServiceController<RecordService> controller;
    private RecordService service;

    @Before
    public void setUp() {
        app = (ScreenCaptureApplication) TestSupport.setUpDevice();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only created here; each action arrives later through send().
        controller = Robolectric.buildService(RecordService.class).create();
        service = controller.get();
        // Puts the service in the foreground and adds the floating control that every test looks
        // up.
        send(NotificationActions.ACTION_START_FOREGROUND);
    }

    @After
    public void tearDown() {
        controller.destroy();
        // The static projection outlives the service instance, so it must be cleared between
        // tests.
        RecordService.mediaProjection = null;
    }

    private void send(String action) {
        // Each action goes through startCommand with flags 0 and start id 1, on a new intent whose
        // only payload is the action.
        controller.withIntent(new Intent(app, RecordService.class).setAction(action)).startCommand(0, 1);
    }

    /** As ProjectionActivity does after the user's consent. */
    private void consent(String action) {
        // The service reads its projection from this static field, so it is set before the action
        // arrives.
        RecordService.mediaProjection = new MediaProjection(app, new IMediaProjection.Default());
        send(action);
    }

    private View control() {
        // Searches the windows the window manager holds for the one containing float_record; null
        // means the control is not currently added.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.float_record) != null) {
                return view;
            }
        }
        return null;
    }

    private ShadowMediaRecorder recorder() {
        // The field is null until recording actually starts, so this is used only after the
        // countdown or with the countdown turned off.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(service, "mediaRecorder"));
    }

    @Test
    public void floatingControlAsksConsentAndComesBackOnRefusal() {
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Tapping record removes the control and launches ProjectionActivity with the boolean
        // extra cmd set to true.
        control().findViewById(R.id.float_record).performClick();
        assertNull(control());
        Intent asked = shadowOf(app).getNextStartedActivity();   // ProjectionActivity
        assertTrue(asked.getBooleanExtra("cmd", false));

        // ProjectionActivity asks for consent by starting an activity for a result;
        // RESULT_CANCELED makes it send ACTION_PLAY, which re-adds the control once it is
        // delivered.
        Activity projection = Robolectric.buildActivity(ProjectionActivity.class, asked).setup().get();
        Intent dialog = shadowOf(projection).getNextStartedActivityForResult().intent;
        shadowOf(projection).receiveResult(dialog, Activity.RESULT_CANCELED, null);
        String back = shadowOf(projection).getNextStartedService().getAction();
        assertEquals(NotificationActions.ACTION_PLAY, back);
        send(back);
        assertNotNull(control());

        // Hidden, it comes back through MainActivity's "enable float" dialog.
        control().findViewById(R.id.float_hide).performClick();
        assertNull(control());
        // With the control hidden, starting MainActivity shows an AlertDialog among other dialogs;
        // its positive button brings the control back once the looper is idled.
        Robolectric.buildActivity(MainActivity.class).setup();
        ((AlertDialog) ShadowDialog.getShownDialogs().stream().filter(AlertDialog.class::isInstance)
                .findFirst().get()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertNotNull(control());
    }

    @Test
    public void recordsWithSettingsAfterCountdownAndStopSavesTheVideo() throws Exception {
        PrefsStore.setIndexRes(app, 0);      // "resolution" list (shorter side under 1080): 720p
        PrefsStore.setIndexQuality(app, 1);  // 8 Mbps
        PrefsStore.setFpsRate(app, 3);       // 30
        PrefsStore.setOrientation(app, 1);   // portrait
        // Set by the VideoEventBus listener when the saved video is announced.
        boolean[] reloaded = {false};
        VideoEventBus.getInstance().register(() -> reloaded[0] = true);
        consent(NotificationActions.ACTION_START_RECORDING);
        for (String second : new String[]{"3", "2", "1"}) {   // one step a second, then recording
            assertEquals(second, ((TextView) control().findViewById(R.id.float_count)).getText().toString());
            // During the countdown no MediaRecorder exists yet, and both start buttons stay
            // hidden.
            assertNull(ReflectionHelpers.getField(service, "mediaRecorder"));
            assertStartButtons(View.GONE);   // nothing asks for another consent
            // Each one-second advance steps the count from 3 to 2 to 1, and the third advance
            // starts recording.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertStartButtons(View.GONE);
        assertEquals(View.VISIBLE, control().findViewById(R.id.float_stop).getVisibility());

        ShadowMediaRecorder recorder = recorder();
        // Portrait puts the 720 px side across and keeps the screen's 1280 px height; the other
        // values follow the settings above, and with sound left on the audio source is the
        // microphone.
        assertEquals(720, recorder.getVideoWidth());
        assertEquals(1280, recorder.getVideoHeight());
        assertEquals(8000000, recorder.getVideoEncodingBitRate());
        assertEquals(30, recorder.getVideoFrameRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());

        // Robolectric's recorder writes nothing: the test stands in for the encoder's file.
        String path = recorder.getOutputPath();
        assertTrue(path.contains(AppConstants.SCREEN_RECORDER_DIR + "/Record_"));
        // Writes 2048 zero bytes at the output path and registers a duration of 3000 for it, so
        // that stopping finds a file with content and a readable duration.
        Files.write(new File(path).toPath(), new byte[2048]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        control().findViewById(R.id.float_stop).performClick();

        // After stop, the first entry from queryVideos(app, 0) is this file, and the bus listener
        // has fired.
        assertEquals(path, VideosFragment.queryVideos(app, 0).get(0).getFilePath());
        assertTrue(reloaded[0]);
        // The saved notification, posted under REQUEST_CODE_THIRD, opens EditVideoActivity with
        // the path in edit_video.
        Notification saved = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AppConstants.REQUEST_CODE_THIRD);
        Intent edit = shadowOf(saved.contentIntent).getSavedIntent();
        assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(path, edit.getStringExtra("edit_video"));

        // After stop the start buttons are back, and a screenshot taken straight after the
        // recording still opens the preview.
        assertStartButtons(View.VISIBLE);
        screenshot();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewCaptureImageActivity.class.getName(), opened.getComponent().getClassName());
    }

    private void assertStartButtons(int visibility) {
        assertEquals(visibility, control().findViewById(R.id.float_record).getVisibility());
        assertEquals(visibility, control().findViewById(R.id.float_screenshot).getVisibility());
    }

    /** Consent to a capture, then one frame reaches the ImageReader. */
    private void screenshot() {
        consent(NotificationActions.ACTION_CAPTURE);
        Surface screen = ((VirtualDisplay) ReflectionHelpers.getField(service, "virtualDisplay")).getSurface();
        // Locking and posting one blank canvas on the virtual display's surface delivers a single
        // frame to the reader behind it; idling lets the service handle it.
        screen.unlockCanvasAndPost(screen.lockCanvas(null));
        TestSupport.idle();
    }

    @Test
    public void recordsWithoutSoundOrCountdownInLandscape() {
        PrefsStore.setIndexRes(app, 1);      // 480p
        PrefsStore.setIndexQuality(app, 3);  // 2 Mbps
        PrefsStore.setFpsRate(app, 5);       // 60
        PrefsStore.setOrientation(app, 2);   // landscape
        PrefsStore.setSound(app, false);
        PrefsStore.setCount(app, false);
        consent(NotificationActions.ACTION_START_RECORDING);

        ShadowMediaRecorder recorder = recorder();
        // 480 × 1280 / 720 = 853.33, truncated to 853 and made even gives 852; landscape puts the
        // long side across.
        assertEquals(852, recorder.getVideoWidth());   // 480 * 1280 / 720, made even
        assertEquals(480, recorder.getVideoHeight());
        assertEquals(2000000, recorder.getVideoEncodingBitRate());
        assertEquals(60, recorder.getVideoFrameRate());
        // With sound off, the audio source is anything but the microphone.
        assertFalse(recorder.getAudioSource() == MediaRecorder.AudioSource.MIC);
    }

    @Test
    public void screenshotGrabsOneFrameAndOpensThePreview() {
        screenshot();

        // The bitmap covers the full 720 x 1280 screen, and the file goes under SCREENSHOTS_DIR
        // with a Screenshot_ prefix.
        assertEquals(720, app.getCapturedBitmap().getWidth());
        assertEquals(1280, app.getCapturedBitmap().getHeight());
        assertTrue(app.getOutputFile().getPath().contains(AppConstants.SCREENSHOTS_DIR + "/Screenshot_"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewCaptureImageActivity.class.getName(), opened.getComponent().getClassName());
        // After the capture the control is back and the projection has been let go, which leaves
        // the static field null.
        assertNotNull(control());
        assertNull(RecordService.mediaProjection);
    }

    @Test
    public void previewSavesThePngAndDeleteRemovesIt() {
        File file = new File(Environment.getExternalStorageDirectory() + AppConstants.SCREENSHOTS_DIR, "Shot.png");
        // A 200 x 100 bitmap and its target file are handed to the application directly, so no
        // capture runs.
        app.setCapture(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), file);
        // told[0] counts ScreenshotEventBus posts and told[1] counts calls to the save listener.
        int[] told = {0, 0};
        ScreenshotEventBus.getInstance().register(() -> told[0]++);
        SaveListenerHolder.getInstance().setListener(() -> told[1]++);

        Activity activity = Robolectric.buildActivity(PreviewCaptureImageActivity.class,
                PreviewCaptureImageActivity.createIntent(app)).setup().get();
        // Idling lets the preview save the PNG; it then shows up in the screenshot query with its
        // size read back from the file.
        TestSupport.idle();
        MediaItem listed = ScreenshotFragment.queryScreenshots(app, 0).get(0);
        assertEquals(file.getPath(), listed.getFilePath());
        assertEquals("200 x 100", listed.getResolution()); // read from the file
        // Saving posts exactly one screenshot event.
        assertEquals(1, told[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.capture_privew).getVisibility());
        activity.findViewById(R.id.share_activity).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());

        // Delete asks first; the confirm button removes the file and its MediaStore row, calls the
        // save listener once and finishes the preview.
        activity.findViewById(R.id.delete_activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(file.exists());
        assertTrue(ScreenshotFragment.queryScreenshots(app, 0).isEmpty());
        assertEquals(1, told[1]);
        assertTrue(activity.isFinishing());
    }
}
