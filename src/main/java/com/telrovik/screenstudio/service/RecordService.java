/*
 * Runs the whole capture flow from one overlay window. onStartCommand dispatches intent actions
 * and onClick handles the overlay's buttons; both lead to startRecording and stopRecording, or to
 * capture and onImageAvailable. These share the static mediaProjection, which must be set before a
 * session starts. They also share virtualDisplay, mediaRecorder and imageReader, each made for a
 * single session and torn down through releaseProjection. A recording becomes a timestamped MP4,
 * registered with the media store and announced by notification and VideoEventBus. A screenshot
 * bitmap goes to the application object and opens in the preview activity.
 */
package com.telrovik.screenstudio.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telrovik.screenstudio.ScreenCaptureApplication;
import com.telrovik.screenstudio.activity.EditVideoActivity;
import com.telrovik.screenstudio.activity.PreviewCaptureImageActivity;
import com.telrovik.screenstudio.activity.ProjectionActivity;
import com.telrovik.screenstudio.common.AppConstants;
import com.telrovik.screenstudio.controller.PrefsStore;
import com.telrovik.screenstudio.listener.VideoEventBus;
import com.telrovik.screenstudio.util.ClickUtils;
import com.telrovik.screenstudio.util.MediaStoreUtils;
import com.screen.recorder.best.devstudio.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Foreground service with a floating control (record, screenshot, stop, hide). Record and
 * screenshot ask for consent through ProjectionActivity, which hands over the projection in
 * mediaProjection and sends back the start-recording, capture or play (refused) action. Each
 * projection serves one recording or one screenshot and is stopped afterwards.
 */
public class RecordService extends Service implements View.OnClickListener {
    /**
     * Assigned from outside this class and set to null by releaseProjection, so it has to be
     * assigned again before every createDisplay.
     */
    public static MediaProjection mediaProjection;

    private static final String CHANNEL_ID = "record_service_channel";
    private static final int NOTIFICATION_ID = 5001;
    private static final int COUNTDOWN_SECONDS = 3;
    /**
     * The started service; null before it starts and after it is destroyed.
     */
    private static RecordService instance;

    /**
     * Main-looper handler. Countdown ticks, the image callback and the projection callback all run
     * on the UI thread, where the overlay views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager;
    private View floatingView;
    private View recordButton, stopButton, screenshotButton;
    private TextView countText;
    /**
     * Set once the service is in the foreground, so a repeated ACTION_START_FOREGROUND neither
     * calls startForeground nor re-adds the overlay.
     */
    private boolean running;
    /**
     * Tracks whether floatingView is attached to windowManager. The show and hide methods check
     * it, so addView never runs twice and removeView never runs on a detached view.
     */
    private boolean floatingViewShown;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private File videoFile;

    /**
     * MainActivity asks before the service may have started: an instance that was never started
     * answers then, not running and with no control shown.
     */
    public static RecordService getInstance() {
        return instance != null ? instance : new RecordService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated with a null parent because it lives in its own overlay window rather than in a
        // view hierarchy.
        floatingView = LayoutInflater.from(this).inflate(R.layout.float_control, null);
        recordButton = floatingView.findViewById(R.id.float_record);
        stopButton = floatingView.findViewById(R.id.float_stop);
        countText = floatingView.findViewById(R.id.float_count);
        recordButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        screenshotButton = floatingView.findViewById(R.id.float_screenshot);
        screenshotButton.setOnClickListener(this);
        floatingView.findViewById(R.id.float_hide).setOnClickListener(this);
        // The channel is created before any onStartCommand, so it exists when startForeground and
        // the saved-recording notification post to CHANNEL_ID. Low importance keeps those
        // notifications silent.
        NotificationManagerCompat.from(this).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(getString(R.string.record_channel)).build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            case AppConstants.NotificationActions.ACTION_START_FOREGROUND:
                // MainActivity sends this on every start; a control the user hid stays hidden
                // until its "enable float" dialog brings it back.
                if (!running) {
                    running = true;
                    startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_launcher_background)
                            .setContentTitle(getString(R.string.record_ready))
                            .build());
                    showFloatingView();
                }
                break;
            case AppConstants.NotificationActions.ACTION_START_RECORDING:
                // Nothing that asks for another consent is offered until this recording stops.
                showStartButtons(false);
                showFloatingView();
                // With the countdown preference on, recording starts after three one-second ticks;
                // otherwise it starts at once.
                if (PrefsStore.getCount(this)) {
                    countDown(COUNTDOWN_SECONDS);
                } else {
                    startRecording();
                }
                break;
            case AppConstants.NotificationActions.ACTION_CAPTURE:
                // mediaProjection must already be set when this action arrives; capture uses it
                // without a check.
                capture();
                break;
            case AppConstants.NotificationActions.ACTION_PLAY:
                // Consent was refused: only the overlay comes back, and no projection or display
                // is created.
                showFloatingView();
                break;
            default:
                break;
        }
        // Not sticky: if the process is killed, the system does not restart the service on its
        // own.
        return START_NOT_STICKY;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFloatingViewShown() {
        return floatingViewShown;
    }

    public void showFloatingView() {
        if (!floatingViewShown) {
            // An application overlay needs the draw-over-other-apps permission. FLAG_NOT_FOCUSABLE
            // leaves key input to the app beneath while the buttons still receive taps.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            windowManager.addView(floatingView, params);
            floatingViewShown = true;
        }
    }

    private void hideFloatingView() {
        if (floatingViewShown) {
            windowManager.removeView(floatingView);
            floatingViewShown = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.float_record || id == R.id.float_screenshot) {
            // The control leaves the screen while consent is asked; the action that comes back
            // shows it again.
            hideFloatingView();
            // The boolean cmd tells ProjectionActivity which button was tapped: true for record,
            // false for screenshot.
            startActivity(new Intent(this, ProjectionActivity.class)
                    .putExtra("cmd", id == R.id.float_record)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (id == R.id.float_stop) {
            stopRecording();
        } else if (id == R.id.float_hide) {
            hideFloatingView();
        }
    }

    /**
     * Recursive countdown: each tick shows the number and posts the next tick a second later. With
     * COUNTDOWN_SECONDS 3, the overlay shows 3, 2 and 1, then hides the text and starts recording
     * about three seconds after the action.
     */
    private void countDown(final int seconds) {
        if (seconds == 0) {
            countText.setVisibility(View.GONE);
            startRecording();
            return;
        }
        countText.setVisibility(View.VISIBLE);
        countText.setText(String.valueOf(seconds));
        handler.postDelayed(() -> countDown(seconds - 1), 1000);
    }

    /**
     * Configured from what SettingsFragment stores: the resolution, quality and fps indexes into
     * its lists, the orientation index (0 auto, 1 portrait, 2 landscape) and sound on/off.
     */
    private void startRecording() {
        int[] size = getVideoSize();
        String[] fpsOptions = getResources().getStringArray(R.array._fps);
        boolean sound = PrefsStore.getSound(this);
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.SCREEN_RECORDER_DIR);
        // mkdirs returns false when the folder already exists, which is the usual case after the
        // first recording.
        dir.mkdirs();
        videoFile = new File(dir, "Record_" + timestamp() + AppConstants.MP4_EXTENSION);

        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: sources, then output format, then file, size and
        // encoders, then bit rate and frame rate, and prepare last. The audio source and encoder
        // are set only when sound is on, so a silent recording has no audio track.
        if (sound) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoFile.getPath());
        mediaRecorder.setVideoSize(size[0], size[1]);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (sound) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // The bit rate comes from the quality index through ClickUtils; for example, index 1 gives
        // 8000000 bit/s. The frame rate is parsed from the _fps entry at the stored index, so that
        // list's entries must be plain integers.
        mediaRecorder.setVideoEncodingBitRate(Integer.parseInt(ClickUtils.getQualityValue(PrefsStore.getIndexQuality(this))));
        mediaRecorder.setVideoFrameRate(Integer.parseInt(fpsOptions[PrefsStore.getFpsOption(this)]));
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            // A failed prepare releases the recorder and the projection and brings record and
            // screenshot back. A retry therefore asks for consent again, and the stop button stays
            // hidden.
            mediaRecorder.release();
            mediaRecorder = null;
            releaseProjection();
            showStartButtons(true);
            return;
        }
        // The display is created only after prepare, because the recorder's input surface is valid
        // only then. Frames flow into it as soon as the display exists, and start follows at once.
        virtualDisplay = createDisplay("record", size[0], size[1], mediaRecorder.getSurface());
        mediaRecorder.start();
        // Stop appears only once recording has really started.
        stopButton.setVisibility(View.VISIBLE);
    }

    private void showStartButtons(boolean shown) {
        recordButton.setVisibility(shown ? View.VISIBLE : View.GONE);
        screenshotButton.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private void stopRecording() {
        // The buttons are reset first, so the overlay is usable again even when the stop fails
        // below.
        showStartButtons(true);
        stopButton.setVisibility(View.GONE);
        boolean saved = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder throws when stopped before any frame was written; the file is useless.
            saved = false;
            videoFile.delete();
        }
        mediaRecorder.release();
        mediaRecorder = null;
        releaseProjection();
        if (!saved) {
            return;
        }

        // The file is registered with the media store, then announced by a notification whose tap
        // opens EditVideoActivity on it. FLAG_UPDATE_CURRENT replaces the extras of an earlier
        // pending intent with the same request code, and FLAG_IMMUTABLE is required on recent
        // platform releases.
        MediaStoreUtils.addVideo(getContentResolver(), getApplicationContext(), videoFile.getPath());
        Intent edit = new Intent(this, EditVideoActivity.class)
                .putExtra(AppConstants.EDIT_VIDEO_TYPE, videoFile.getPath())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, AppConstants.REQUEST_CODE_THIRD, edit,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_background)
                .setContentTitle(getString(R.string.record_saved))
                .setContentText(getString(R.string.record_saved_text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat.from(this).notify(AppConstants.REQUEST_CODE_THIRD, notification);
        // Tells the registered video list, if there is one, that a new file exists.
        VideoEventBus.getInstance().post();
    }

    /**
     * The shorter side is the chosen resolution (read against the same list SettingsFragment
     * shows); the longer side keeps the screen's aspect, rounded to even for the encoder.
     */
    private int[] getVideoSize() {
        String[] resolutions = getResources().getStringArray(ClickUtils.isResolutionSupported(windowManager, this)
                ? R.array.resolution_support : R.array.resolution);
        // All non-digits are stripped from the entry, so "720p" gives 720.
        int shortSide = Integer.parseInt(resolutions[PrefsStore.getIndexRes(this)].replaceAll("\\D", ""));
        DisplayMetrics metrics = getRealMetrics();
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Integer arithmetic, and /2*2 rounds down to even. For example, 720 on a 2400x1080 screen
        // gives 720*2400 = 1728000, then /1080 = 1600, which is already even.
        int longSide = shortSide * screenLong / screenShort / 2 * 2;
        int orientation = PrefsStore.getOrientation(this);
        // Orientation 0 follows the screen as it is now: landscape when it is wider than tall.
        boolean landscape = orientation == 0 ? metrics.widthPixels > metrics.heightPixels : orientation == 2;
        return landscape ? new int[]{longSide, shortSide} : new int[]{shortSide, longSide};
    }

    /**
     * Grabs one frame of the screen; the preview screen then saves and shows it.
     */
    private void capture() {
        DisplayMetrics metrics = getRealMetrics();
        // Real size with system bars included. A one-image buffer is enough because only one frame
        // is read.
        imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 1);
        // The first frame triggers onImageAvailable on the main handler, and that method closes
        // the reader, so only one image is ever handled.
        imageReader.setOnImageAvailableListener(this::onImageAvailable, handler);
        virtualDisplay = createDisplay("capture", metrics.widthPixels, metrics.heightPixels, imageReader.getSurface());
    }

    private void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireNextImage();
        Image.Plane plane = image.getPlanes()[0];
        // Rows may be padded past the width: copy whole rows, then crop.
        Bitmap rows = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), image.getHeight(), Bitmap.Config.ARGB_8888);
        rows.copyPixelsFromBuffer(plane.getBuffer());
        // For example, a rowStride of 4352 bytes at 4 bytes per pixel gives 1088-pixel rows;
        // cropping to an image width of 1080 drops the 8 padding pixels of each row.
        Bitmap bitmap = Bitmap.createBitmap(rows, 0, 0, image.getWidth(), image.getHeight());
        // The image, reader and projection are closed right after the copy, so no second frame
        // arrives and each screenshot needs new consent.
        image.close();
        imageReader.close();
        imageReader = null;
        releaseProjection();

        // Only the path is chosen here; nothing is written to it in this method.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.SCREENSHOTS_DIR,
                "Screenshot_" + timestamp() + ".png");
        ((ScreenCaptureApplication) getApplication()).setCapture(bitmap, file);
        startActivity(PreviewCaptureImageActivity.createIntent(this));
        showFloatingView();
    }

    private VirtualDisplay createDisplay(String name, int width, int height, Surface surface) {
        // Android 14 refuses a virtual display to a projection without a registered callback.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, handler);
        // The screen's density makes apps render at their usual scale on the virtual display.
        // AUTO_MIRROR shows the default display's content on it.
        return mediaProjection.createVirtualDisplay(name, width, height, getResources().getDisplayMetrics().densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
    }

    /**
     * The display is released before the projection is stopped. mediaProjection must be non-null
     * on entry, and it is cleared so a stopped projection is never reused.
     */
    private void releaseProjection() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        mediaProjection.stop();
        mediaProjection = null;
    }

    private DisplayMetrics getRealMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    private static String timestamp() {
        // Locale.US keeps the digits ASCII whatever the device language. The time is local and to
        // the second.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    @Override
    public void onDestroy() {
        // Removes the overlay window before the service goes away, and clears instance so
        // getInstance no longer returns this destroyed service.
        hideFloatingView();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding yields no interface.
        return null;
    }
}
