/*
 * Edits one recorded video named by the "edit_video" intent extra: the user drags timeline handles
 * to pick a range, previews it, then trims it, converts it to a GIF, or cuts it and lays a picked
 * song over the cut. Each job is confirmed in a dialog, checked against a running ffmpeg command,
 * turned into an ffmpeg argument array and handed to a response handler that drives a shared
 * progress dialog, registers the output with the media store and opens a share screen. Adding
 * music runs two commands in sequence: a stream-copy cut into tempCutFile, then, from that
 * handler's onFinish, a merge of the cut with songPath. The fields outputVideoPath, file,
 * processedTime and progressPercent are shared by whichever job runs, while preview playback state
 * lives in seekToTrimStart and a polling Handler.
 */
package com.telrovik.screenstudio.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bsoft.core.AdManager;
import com.bsoft.core.BannerAdBuilder;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.material.tabs.TabLayout;
import com.telrovik.screenstudio.common.AppConstants;
import com.telrovik.screenstudio.listener.FinishListenerHolder;
import com.telrovik.screenstudio.util.Logger;
import com.telrovik.screenstudio.util.MediaStoreUtils;
import com.telrovik.screenstudio.util.MediaUtils;
import com.telrovik.screenstudio.util.ProgressParser;
import com.telrovik.screenstudio.util.ToastUtil;
import com.telrovik.screenstudio.videoview.MyVideoView_Old;
import com.telrovik.screenstudio.videoview.VideoControllerView;
import com.telrovik.screenstudio.videoview.VideoTimelineView;
import com.screen.recorder.best.devstudio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the click listener for the trim, GIF, add-music and merge controls, and as the
 * ControllerListener that receives play and stop events from VideoControllerView.
 */
public class EditVideoActivity extends AppCompatActivity implements View.OnClickListener, VideoControllerView.ControllerListener {
    /**
     * Parsed from the "edit_video" extra string; only its path is used, both for the existence
     * check in onCreate and as videoPath.
     */
    private Uri videoUri;
    /**
     * Filesystem path given to the player, the timeline and every ffmpeg command as the -i input.
     */
    String videoPath = "";
    /**
     * Ties the SongEditActivity result back to onActivityResult.
     */
    private static final int SONG_REQUEST_CODE = 10001;
    /**
     * Built in initToolbar with auto-show off, so an ad is loaded but appears only when
     * showInterstitialAd is called.
     */
    private AdManager interstitialAd = null;
    /**
     * Indexed by tab position: 0 trim, 1 add music, 2 GIF, the same positions the tab listener's
     * switch uses to choose which control to show.
     */
    private int[] tabIcons = {R.drawable.icon_cut, R.drawable.icon_add_music, R.drawable.icon_gif};
    private LinearLayout addMusicLayout;
    ImageView addMusicButton;
    ImageView mergeButton;
    private TextView convertGifText;
    private TextView trimVideoText;
    /** Video duration in seconds. */
    private long videoDuration = 0;
    /**
     * Last value returned by ProgressParser.parseTime; it is passed back into the next call as the
     * previous value and scaled into progressPercent.
     */
    private int processedTime;
    /**
     * Value pushed into the horizontal progress dialog, which keeps its default maximum of 100.
     */
    private int progressPercent = 0;
    /**
     * Set when a timeline handle moves or when playback reaches the right handle; the next play
     * then jumps to the left handle before starting.
     */
    private boolean seekToTrimStart;
    private MyVideoView_Old videoView;
    private VideoTimelineView timelineView;
    private VideoControllerView controllerView;
    /**
     * Created lazily by startProgressLoop; all its pending callbacks are removed in onDestroy.
     */
    private Handler progressHandler;
    TabLayout tabLayout;
    /**
     * Output file of the current trim, GIF or merge job, read by the handlers' onFinish, by
     * deleteOutputFile and by scanOutputFile.
     */
    File file;
    private ProgressDialog progressDialog;
    /**
     * Whole seconds; first set from the handles in setupTimeline, then overwritten by trimVideo,
     * and trimEnd minus trimStart is the total that trim progress is measured against.
     */
    int trimStart;
    int trimEnd;
    /**
     * Stays null until a song is picked and passes the MediaPlayer check in onActivityResult; the
     * merge button refuses to start while it is null.
     */
    private String songPath;
    /**
     * Absolute path of the newest output, rebuilt by each job before its command runs.
     */
    private String outputVideoPath;
    /**
     * Intermediate cut made for add-music; deleted after a failed cut or after a successful merge.
     */
    private File tempCutFile;
    /**
     * Obtained once in initFfmpeg; its isFFmpegCommandRunning() check is consulted in each confirm
     * method before a job starts.
     */
    private FFmpeg ffmpeg;
    private Toolbar toolbar;

    /**
     * Removes the posted notification whose id is given; onCreate uses it for
     * AppConstants.REQUEST_CODE_THIRD.
     */
    public void cancelNotification(int id) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * Loads a banner into the admob_banner view using the banner ad unit string.
     */
    public void loadBannerAd() {
        BannerAdBuilder.with(this, findViewById(R.id.admob_banner))
                .setAdUnitId(getString(R.string.banner_ad_id)).load();
    }

    /**
     * Starts loading a full-screen ad without showing it, so showInterstitialAd can display it
     * later if the field is set.
     */
    private void loadInterstitialAd() {
        this.interstitialAd = AdManager.with(this).setAutoShow(false).build(getString(R.string.full_ad_id));
        this.interstitialAd.loadAd();
    }

    private void showInterstitialAd() {
        if (this.interstitialAd != null) {
            this.interstitialAd.showAd();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit_video);
        initToolbar();
        this.tabLayout = findViewById(R.id.tabs);
        if (!getIntent().hasExtra("edit_video")) {
            Toast.makeText(this, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
            finish();
            Logger.logValue("VIDEO_EDIT_URI_KEY", "1111111");
            return;
        }
        cancelNotification(AppConstants.REQUEST_CODE_THIRD);
        this.videoUri = Uri.parse(getIntent().getStringExtra("edit_video"));
        videoPath = this.videoUri.getPath();
        // Integer division drops the remainder, so a result of 65432 gives 65; anything under 1000
        // gives 0, which the trim, GIF and music checks treat as too short.
        videoDuration = MediaUtils.getDuration(videoPath) / 1000;
        Log.d("videoUri111=", "" + this.videoUri);
        if (new File(this.videoUri.getPath()).exists()) {
            setupTabs();
            initFfmpeg();
            initViews();
            return;
        }
        Toast.makeText(this, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
        finish();
        Logger.logValue("VIDEO_EDIT_URI_KEY", "2222222");
    }
    /**
     * Finds the player, timeline and controller, wires them together, loads the source into the
     * player and timeline, then hooks up the action buttons and prepares the shared progress
     * dialog.
     */
    private void initViews() {
        loadBannerAd();
        this.videoView = findViewById(R.id.video_view);
        this.timelineView = findViewById(R.id.video_timeline);
        this.controllerView = findViewById(R.id.foreground_video);
        // The controller is tied to the player and reports play and stop back to this activity
        // through onPlayClicked and onVideoStopped.
        this.controllerView.setViewVideoView(this.videoView);
        this.controllerView.setListener(this);
        setupVideoView();
        setupTimeline();

        this.trimVideoText = findViewById(R.id.trim_video);
        this.trimVideoText.setOnClickListener(this);
        this.addMusicLayout = findViewById(R.id.line_add_music);
        this.convertGifText = findViewById(R.id.convert_gif);
        this.convertGifText.setOnClickListener(this);
        this.addMusicButton = findViewById(R.id.add_music);
        this.mergeButton = findViewById(R.id.meger);
        this.addMusicButton.setOnClickListener(this);
        this.mergeButton.setOnClickListener(this);
        this.convertGifText = findViewById(R.id.convert_gif);
        this.convertGifText.setOnClickListener(this);
        // One dialog serves every ffmpeg job; each handler's onStart sets the message and Cancel
        // button before showing it, and since it is not cancelable that button is the only way out
        // while a job runs.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(null);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setProgress(0);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }
    /**
     * Resets the timeline for the source, makes handle moves pause and seek the player, and reads
     * the starting handle positions into trimStart and trimEnd.
     */
    private void setupTimeline() {
        this.timelineView.reset();
        this.timelineView.setVideoPath(this.videoPath);
        this.timelineView.setOnProgressChangeListener((fromUser, position) -> {
            // Any handle move marks that the next play must start from the left handle rather than
            // from the point just seeked to.
            this.seekToTrimStart = true;
            if (this.videoView.isPlaying()) {
                this.videoView.pause();
                this.controllerView.setPaused();
            }
            // position is multiplied by the player's duration, so it is a fraction of the clip:
            // 0.5 on a duration of 60000 seeks to 30000.
            this.videoView.seekTo((int) (position * this.videoView.getDuration()));
        });
        // Handle fraction times video length, divided by 1000 and rounded: a left progress of 0.25
        // with a length of 40000 gives round(10000 / 1000) = 10.
        this.trimStart = Math.round((this.timelineView.getLeftProgress() * this.timelineView.getVideoLength()) / 1000.0f);
        this.trimEnd = Math.round((this.timelineView.getRightProgress() * this.timelineView.getVideoLength()) / 1000.0f);
    }

    /**
     * Loads the source into the player with empty media callbacks, primes it to show a frame, and
     * sets an error listener.
     */
    private void setupVideoView() {
        this.videoView.setVideoPath(this.videoPath);
        this.videoView.setMediaListener(new MyVideoView_Old.MediaListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long position) {
            }

            @Override
            public void onComplete() {
            }
        });
        // Start and pause right away so the first frame is shown.
        this.videoView.setOnPreparedListener(mediaPlayer -> {
            // The start and pause are bracketed by setHandleListener(false) and
            // setHandleListener(true), so listener handling is off only for this priming step.
            EditVideoActivity.this.videoView.setHandleListener(false);
            EditVideoActivity.this.videoView.start();
            EditVideoActivity.this.videoView.pause();
            EditVideoActivity.this.videoView.setHandleListener(true);
        });
        // Every error is reported as handled by returning true, and nothing else is done with it.
        this.videoView.setOnErrorListener((mediaPlayer, what, extra) -> true);
    }

    /**
     * Adds the three tabs in the order that tabIcons and the switch below expect, then registers
     * the listener that swaps the visible control.
     */
    private void setupTabs() {
        this.tabLayout.addTab(this.tabLayout.newTab().setIcon(this.tabIcons[0]).setText(R.string.trim_video));
        this.tabLayout.addTab(this.tabLayout.newTab().setIcon(this.tabIcons[1]).setText(R.string.add_music));
        this.tabLayout.addTab(this.tabLayout.newTab().setIcon(this.tabIcons[2]).setText(R.string.convert_gif));
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each case shows one control and hides the other two with INVISIBLE, which keeps
                // their layout space so the row does not shift between tabs.
                switch (EditVideoActivity.this.tabLayout.getSelectedTabPosition()) {
                    case 0:
                        EditVideoActivity.this.trimVideoText.setVisibility(View.VISIBLE);
                        EditVideoActivity.this.addMusicLayout.setVisibility(View.INVISIBLE);
                        EditVideoActivity.this.convertGifText.setVisibility(View.INVISIBLE);
                        return;
                    case 1:
                        EditVideoActivity.this.addMusicLayout.setVisibility(View.VISIBLE);
                        EditVideoActivity.this.trimVideoText.setVisibility(View.INVISIBLE);
                        EditVideoActivity.this.convertGifText.setVisibility(View.INVISIBLE);
                        return;
                    case 2:
                        EditVideoActivity.this.convertGifText.setVisibility(View.VISIBLE);
                        EditVideoActivity.this.trimVideoText.setVisibility(View.INVISIBLE);
                        EditVideoActivity.this.addMusicLayout.setVisibility(View.INVISIBLE);
                        return;
                    default:
                        return;
                }
            }
        });

    }

    /**
     * In every case the range is taken from the handles the same way as in setupTimeline, and
     * playback is paused before a confirm dialog appears so the preview does not keep running
     * behind it.
     */
    @Override
    public void onClick(View view) {
        int gifStart;
        int start;
        int end;
        switch (view.getId()) {
            case R.id.add_music:
                startActivityForResult(new Intent(this, SongEditActivity.class), SONG_REQUEST_CODE);
                return;
            case R.id.convert_gif:
                if (this.videoPath != null) {
                    gifStart = Math.round((this.timelineView.getLeftProgress() * ((float) this.timelineView.getVideoLength())) / 1000.0f);
                    int gifEnd = Math.round((this.timelineView.getRightProgress() * ((float) this.timelineView.getVideoLength())) / 1000.0f);
                    // A span above 20 gives the video_duration_convert toast; otherwise a source
                    // duration of 0 or a span under 1 gives video_duration_conver. Handles at 3
                    // and 30 make a span of 27 and hit the first toast.
                    if (gifEnd - gifStart <= 20) {
                        if (this.videoDuration < 1 || (gifEnd - gifStart) < 1) {
                            ToastUtil.show(this, R.string.video_duration_conver);
                        } else {
                            if (!(this.videoView == null || this.controllerView == null)) {
                                this.videoView.pause();
                                this.controllerView.setPaused();
                            }
                            // The GIF lambda passes (gifStart, gifEnd), while the trim and music
                            // lambdas pass end before start, matching each confirm method's
                            // parameter order.
                            new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(getResources().getString(R.string.convert_gif)).setMessage(getResources().getString(R.string.conver_gif_message)).setCancelable(false).setPositiveButton(android.R.string.yes, (dialog, which) -> EditVideoActivity.this.confirmConvertGif(gifStart, gifEnd, dialog, which)).setNegativeButton(android.R.string.no, (dialog, which) -> onGifCancel(dialog, which)).show();
                        }
                    } else {
                        ToastUtil.show(this, R.string.video_duration_convert);
                    }
                }

                return;
            case R.id.meger:
                // Merging needs both the source and a song chosen through add_music, so it is
                // refused until onActivityResult has stored a usable songPath.
                if (this.videoPath == null || this.songPath == null) {
                    ToastUtil.show(this, R.string.input_path);
                    return;
                }
                start = Math.round((this.timelineView.getLeftProgress() * ((float) this.timelineView.getVideoLength())) / 1000.0f);
                end = Math.round((this.timelineView.getRightProgress() * ((float) this.timelineView.getVideoLength())) / 1000.0f);
                if (!(this.videoView == null || this.controllerView == null)) {
                    this.videoView.pause();
                    this.controllerView.setPaused();
                }
                new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(getResources().getString(R.string.add_music)).setMessage(getResources().getString(R.string.add_music_message)).setCancelable(false).setPositiveButton(android.R.string.yes, (dialog, which) -> EditVideoActivity.this.confirmAddMusic(end, start, dialog, which)).setNegativeButton(android.R.string.no, (dialog, which) -> onMusicCancel(dialog, which)).show();
                return;
            case R.id.trim_video:
                if (this.videoPath != null) {
                    start = Math.round((this.timelineView.getLeftProgress() * ((float) this.timelineView.getVideoLength())) / 1000.0f);
                    end = Math.round((this.timelineView.getRightProgress() * ((float) this.timelineView.getVideoLength())) / 1000.0f);
                    if (!(this.videoView == null || this.controllerView == null)) {
                        this.videoView.pause();
                        this.controllerView.setPaused();
                    }
                    new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(getResources().getString(R.string.trim_video)).setMessage(getResources().getString(R.string.trim_video_message)).setCancelable(false).setPositiveButton(android.R.string.yes, (dialog, which) -> EditVideoActivity.this.confirmTrim(end, start, dialog, which)).setNegativeButton(android.R.string.no, (dialog, which) -> onTrimCancel(dialog, which)).show();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Choosing No in any of the three dialogs only closes it; no state changes.
     */
    private static void onTrimCancel(DialogInterface dialog, int which) {
    }

    private static void onMusicCancel(DialogInterface dialog, int which) {
    }

    private static void onGifCancel(DialogInterface dialog, int which) {
    }

    /**
     * Parameters arrive as (end, start). Handles at 10 and 40 pass start 10 and length 30 to
     * trimVideo; equal handles make a length of 0 and give the cut_fail toast.
     */
    private void confirmTrim(int end, int start, DialogInterface dialog, int which) {
        if (this.videoDuration >= 1 && end - start >= 1) {
            // While ffmpeg.isFFmpegCommandRunning() returns true, the user only gets the running
            // toast. No second command is started on top of the current one.
            if (this.ffmpeg.isFFmpegCommandRunning()) {
                ToastUtil.show(this, R.string.video_edit_running);
            } else {
                trimVideo(start, end - start);
            }
        } else {
            ToastUtil.show(this, R.string.cut_fail);
        }
    }

    /**
     * Same (end, start) order and length rule as confirmTrim, but a failed check shows
     * video_duration_conver, and success starts the two-step cut and merge.
     */
    private void confirmAddMusic(int end, int start, DialogInterface dialog, int which) {
        if (this.videoDuration < 1 || (end - start) < 1) {
            ToastUtil.show(this, R.string.video_duration_conver);
        } else if (this.ffmpeg.isFFmpegCommandRunning()) {
            ToastUtil.show(this, R.string.video_edit_running);
        } else {
            cutForMusic(start, end);
        }
    }

    /**
     * No length check here, because onClick has already required a span from 1 to 20 before
     * showing this dialog.
     */
    private void confirmConvertGif(int start, int end, DialogInterface dialog, int which) {
        if (this.ffmpeg.isFFmpegCommandRunning()) {
            ToastUtil.show(this, R.string.video_edit_running);
        } else {
            convertToGif(start, end);
        }
    }

    /**
     * Turns the end second into a length: start 10 and end 40 become a 30-second cut.
     */
    private void cutForMusic(int start, int end) {
        cutVideoForMusic(start, end - start);
    }

    /** Cuts the selected range first; the song is merged onto it once the cut finishes. */
    private void cutVideoForMusic(int start, int duration) {
        File file = new File(Environment.getExternalStorageDirectory() + "/bsRecorder/ScreenRecorder");
        // A timestamp to the second in the name keeps outputs from jobs started in different
        // seconds apart.
        this.outputVideoPath = new File(file, "Cut_video" + new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date()) + ".mp4").getAbsolutePath();
        // -ss before -i seeks the input, -t limits the length, -c copy copies streams without
        // re-encoding and -y overwrites any file with the same name.
        runCutForMusicCommand(new String[]{"-ss", String.valueOf(start), "-y", "-i", this.videoPath, "-t", String.valueOf(duration), "-c", "copy", this.outputVideoPath});
        // The cut handler's onFailure and onFinish read tempCutFile, so it has to be set by the
        // time they run.
        this.tempCutFile = new File(this.outputVideoPath);
    }

    /**
     * Writes a GIF of the chosen range into the Screenshots folder and remembers it in file.
     */
    private void convertToGif(int start, int end) {
        File file = new File(Environment.getExternalStorageDirectory() + "/bsRecorder/Screenshots");
        // mkdir creates only the last folder level; if the folder is missing and cannot be made,
        // no command runs and nothing is reported.
        if (file.exists() ? true : file.mkdir()) {
            this.outputVideoPath = new File(file, "Gif_image" + new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date()) + ".gif").getAbsolutePath();
            // -ss and -t both precede -i, so they limit the input: start 5 and end 12 read 7
            // seconds from second 5. scale=300:-1 sets width 300 with a height that keeps the
            // aspect ratio, and -r 10 writes 10 frames per second.
            runGifCommand(new String[]{"-ss", "" + start, "-t", "" + (end - start), "-y", "-i", this.videoPath, "-vf", "scale=300:-1", "-r", "10", this.outputVideoPath});
            this.file = new File(this.outputVideoPath);
        }
    }

    /**
     * Second step of add-music: writes a new video that combines the cut clip's picture with the
     * song's sound.
     */
    private void mergeAudio(String inputVideoPath, String audioPath) {
        File file = new File(Environment.getExternalStorageDirectory() + "/bsRecorder/ScreenRecorder");
        if (file.exists() ? true : file.mkdir()) {
            this.outputVideoPath = new File(file, "Merge_video" + new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date()) + ".mp4").getAbsolutePath();
            // Takes the first video stream of the cut and the first audio stream of the song,
            // copies the video, encodes the audio to AAC, and -shortest ends the output when the
            // shorter input ends.
            runAddMusicCommand(new String[]{"-i", inputVideoPath, "-i", audioPath, "-c:v", "copy", "-c:a", "aac", "-map", "0:v:0", "-map", "1:a:0", "-shortest", this.outputVideoPath});
            this.file = new File(this.outputVideoPath);
        }
    }

    /**
     * Runs the merge with the shared dialog and opens the share screen on a produced file. If a
     * command is already running, execute throws and this job silently does not start.
     */
    private void runAddMusicCommand(String[] cmd) {
        try {
            this.ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                public void onFailure(String str) {
                    ToastUtil.show(EditVideoActivity.this.getApplicationContext(), R.string.trim_fail);
                    // Removes the partial merge output; onFinish then finds no file and skips the
                    // share screen.
                    EditVideoActivity.this.deleteOutputFile();
                }

                public void onSuccess(String str) {
                    ToastUtil.show(EditVideoActivity.this.getApplicationContext(), R.string.add_music_done);
                    // Registers the merged video with the media store, then removes the
                    // intermediate cut because only the merged file is kept.
                    if (EditVideoActivity.this.file != null && EditVideoActivity.this.file.exists()) {
                        MediaStoreUtils.addVideo(EditVideoActivity.this.getContentResolver(), EditVideoActivity.this.getApplicationContext(), EditVideoActivity.this.file.getPath());
                    }
                    if (EditVideoActivity.this.tempCutFile != null && EditVideoActivity.this.tempCutFile.exists()) {
                        EditVideoActivity.this.tempCutFile.delete();
                    }
                }

                public void onProgress(String str) {
                    // Progress here is measured against videoDuration, the whole source length,
                    // not the length of the cut.
                    EditVideoActivity.this.processedTime = (int) ProgressParser.parseTime(str, EditVideoActivity.this.videoDuration, EditVideoActivity.this.processedTime);
                    try {
                        // When videoDuration is 0 the long division throws ArithmeticException;
                        // the catch sets the percentage to 0 and returns before the dialog is
                        // updated.
                        EditVideoActivity.this.progressPercent = (int) (((long) (EditVideoActivity.this.processedTime * 100)) / EditVideoActivity.this.videoDuration);
                    } catch (Exception e) {
                        EditVideoActivity.this.progressPercent = 0;
                        return;
                    }
                    if (EditVideoActivity.this.progressDialog != null) {
                        EditVideoActivity.this.progressDialog.setProgress(EditVideoActivity.this.progressPercent);
                    }
                }

                public void onStart() {
                    EditVideoActivity.this.progressDialog.setMessage(EditVideoActivity.this.getString(R.string.creat_video));
                    EditVideoActivity.this.progressDialog.setCancelable(false);
                    // Cancelling calls ffmpeg.killRunningProcesses() and removes the partial output
                    // through deleteOutputFile.
                    EditVideoActivity.this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, EditVideoActivity.this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            EditVideoActivity.this.ffmpeg.killRunningProcesses();
                            EditVideoActivity.this.deleteOutputFile();
                            ToastUtil.show(EditVideoActivity.this.getApplicationContext(), R.string.cancel_creat_file);
                        }
                    });
                    EditVideoActivity.this.progressDialog.show();
                }

                // Dismisses the dialog and, when the merged file exists, hands its path to the
                // share screen under "edit_video" and closes this editor.
                public void onFinish() {
                    if (EditVideoActivity.this.progressDialog != null) {
                        EditVideoActivity.this.progressDialog.dismiss();
                    }
                    // A failed merge has left no file, so there is nothing to share.
                    if (!EditVideoActivity.this.file.exists()) {
                        return;
                    }
                    Intent intent = new Intent(EditVideoActivity.this.getApplicationContext(), ShareVideoAcitivity.class);
                    intent.putExtra("edit_video", EditVideoActivity.this.file.getPath());
                    EditVideoActivity.this.startActivity(intent);
                    EditVideoActivity.this.finish();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Records the range for progress, writes the stream-copied cut to the ScreenRecorder folder
     * and remembers it in file.
     */
    private void trimVideo(int start, int duration) {
        File file = new File(Environment.getExternalStorageDirectory() + "/bsRecorder/ScreenRecorder");
        this.outputVideoPath = new File(file, "Cut_video" + new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date()) + ".mp4").getAbsolutePath();
        // The range being trimmed, which the progress is measured against.
        this.trimStart = start;
        this.trimEnd = start + duration;
        runTrimCommand(new String[]{"-ss", String.valueOf(start), "-y", "-i", this.videoPath, "-t", String.valueOf(duration), "-c", "copy", this.outputVideoPath});
        // Set after the command is handed over; the handlers read file, so it must be in place by
        // the time they run.
        this.file = new File(this.outputVideoPath);
    }

    /**
     * Runs the GIF conversion with the shared dialog and opens the image share screen on success.
     * An already running command makes execute throw, and the conversion then does not start.
     */
    private void runGifCommand(String[] cmd) {
        try {
            this.ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                public void onFailure(String str) {
                    ToastUtil.show(EditVideoActivity.this.getApplicationContext(), R.string.trim_fail);
                    EditVideoActivity.this.deleteOutputFile();
                }

                // The GIF is registered as an image rather than a video, and then a media scan is
                // requested for the same path.
                public void onSuccess(String str) {
                    if (EditVideoActivity.this.file != null) {
                        ToastUtil.show(EditVideoActivity.this.getApplicationContext(), R.string.convert_gift_done);
                        Logger.log("DONE 11111111111");
                        MediaStoreUtils.addImage(EditVideoActivity.this.getContentResolver(), EditVideoActivity.this.getApplicationContext(), EditVideoActivity.this.file.getPath());
                        EditVideoActivity.this.scanOutputFile();
                    }
                }

                public void onProgress(String str) {
                    EditVideoActivity.this.processedTime = (int) ProgressParser.parseTime(str, EditVideoActivity.this.videoDuration, EditVideoActivity.this.processedTime);
                    // Measured against the whole source duration, not the 1 to 20 second span
                    // being converted.
                    EditVideoActivity.this.progressPercent = (int) (((long) (EditVideoActivity.this.processedTime * 100)) / EditVideoActivity.this.videoDuration);
                    if (EditVideoActivity.this.progressDialog != null) {
                        EditVideoActivity.this.progressDialog.setProgress(EditVideoActivity.this.progressPercent);
                    }

                }

                public void onStart() {
                    EditVideoActivity.this.progressDialog.setMessage(EditVideoActivity.this.getString(R.string.creat_gif));
                    EditVideoActivity.this.progressDialog.setCancelable(false);
                    EditVideoActivity.this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, EditVideoActivity.this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            EditVideoActivity.this.ffmpeg.killRunningProcesses();
                            ToastUtil.show(EditVideoActivity.this.getApplicationContext(), R.string.cancel_convert);
                            EditVideoActivity.this.deleteOutputFile();

                        }
                    });
                    EditVideoActivity.this.progressDialog.show();
                }

                // On an existing GIF, the path goes to ShareImageActivity under "image_video"
                // rather than "edit_video", and this editor is closed.
                public void onFinish() {
                    if (EditVideoActivity.this.progressDialog != null) {
                        EditVideoActivity.this.progressDialog.dismiss();
                    }
                    // A failed conversion has left no file, so there is nothing to share.
                    if (!EditVideoActivity.this.file.exists()) {
                        return;
                    }
                    Intent intent = new Intent(EditVideoActivity.this.getApplicationContext(), ShareImageActivity.class);
                    intent.putExtra("image_video", EditVideoActivity.this.file.getPath());
                    EditVideoActivity.this.startActivity(intent);
                    EditVideoActivity.this.finish();
                    // This runs after finish(), so the holder's listener is told once the share
                    // screen has been started. There is none while no screenshot list is on screen.
                    if (FinishListenerHolder.getInstance().getListener() != null) {
                        FinishListenerHolder.getInstance().getListener().onFinish();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }
    /**
     * Runs the stream-copy trim with the shared dialog and, when an output exists, shows the done
     * toast and opens the video share screen.
     */
    private void runTrimCommand(String[] cmd) {
        try {
            this.ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                public void onFailure(String str) {
                    ToastUtil.show(EditVideoActivity.this.getApplicationContext(), R.string.trim_fail);
                    EditVideoActivity.this.deleteOutputFile();
                }

                // Registers and scans the new clip; the success toast is shown later from
                // onFinish, once the file's existence has been checked.
                public void onSuccess(String str) {
                    if (EditVideoActivity.this.file != null) {
                        Logger.log("DONE 11111111111");
                        MediaStoreUtils.addVideo(EditVideoActivity.this.getContentResolver(), EditVideoActivity.this.getApplicationContext(), EditVideoActivity.this.file.getPath());
                        EditVideoActivity.this.scanOutputFile();
                    }
                }

                public void onProgress(String str) {
                    // Progress is against the trimmed length: trimStart 10 and trimEnd 40 give 30,
                    // and a processedTime of 15 gives 1500 / 30 = 50 percent.
                    int trimmed = EditVideoActivity.this.trimEnd - EditVideoActivity.this.trimStart;
                    EditVideoActivity.this.processedTime = (int) ProgressParser.parseTime(str, trimmed, EditVideoActivity.this.processedTime);
                    EditVideoActivity.this.progressPercent = (int) (((long) (EditVideoActivity.this.processedTime * 100)) / trimmed);
                    if (EditVideoActivity.this.progressDialog != null) {
                        EditVideoActivity.this.progressDialog.setProgress(EditVideoActivity.this.progressPercent);
                    }
                }

                public void onStart() {
                    EditVideoActivity.this.progressDialog.setMessage(EditVideoActivity.this.getString(R.string.creat_video));
                    EditVideoActivity.this.progressDialog.setCancelable(false);
                    EditVideoActivity.this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, EditVideoActivity.this.getString(android.R.string.cancel), (dialog, which) -> {
                        EditVideoActivity.this.ffmpeg.killRunningProcesses();
                        ToastUtil.show(EditVideoActivity.this.getApplicationContext(), R.string.cancel_creat_file);
                        EditVideoActivity.this.deleteOutputFile();
                    });
                    EditVideoActivity.this.progressDialog.show();
                }

                public void onFinish() {
                    if (EditVideoActivity.this.progressDialog != null) {
                        EditVideoActivity.this.progressDialog.dismiss();
                    }
                    // A failed trim has left no file, so there is nothing to share.
                    if (!EditVideoActivity.this.file.exists()) {
                        return;
                    }
                    Logger.log("DONE 222222222222");
                    ToastUtil.show(EditVideoActivity.this.getApplicationContext(), R.string.trim_done);
                    Intent intent = new Intent(EditVideoActivity.this.getApplicationContext(), ShareVideoAcitivity.class);
                    intent.putExtra("edit_video", EditVideoActivity.this.file.getPath());
                    EditVideoActivity.this.startActivity(intent);

                    EditVideoActivity.this.finish();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * First step of add-music. Its onStart and onProgress do nothing, so no progress dialog
     * appears until the merge begins.
     */
    private void runCutForMusicCommand(String[] cmd) {
        try {
            this.ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                public void onFailure(String str) {
                    ToastUtil.show(EditVideoActivity.this.getApplicationContext(), R.string.trim_fail);
                    // Deleting the cut here is what makes the exists() check in onFinish skip the
                    // merge after a failed cut.
                    EditVideoActivity.this.tempCutFile.delete();
                }

                // Only logs; the next step is started from onFinish.
                public void onSuccess(String str) {
                    if (EditVideoActivity.this.tempCutFile != null) {
                        Logger.log("DONE 11111111111");

                    }
                }

                public void onProgress(String str) {
                }

                public void onStart() {
                }

                public void onFinish() {
                    // The merge starts only from here, after the cut has succeeded, using the cut
                    // file and the song picked earlier.
                    if (EditVideoActivity.this.tempCutFile.exists()) {
                        EditVideoActivity.this.mergeAudio(EditVideoActivity.this.tempCutFile.getAbsolutePath(), EditVideoActivity.this.songPath);
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Deletes only the current job's output in file; the add-music intermediate in tempCutFile is
     * handled by the music handlers.
     */
    private void deleteOutputFile() {
        if (this.file != null && this.file.exists()) {
            this.file.delete();
        }
    }

    /**
     * Completion callback for scanOutputFile; the scanned path and URI are ignored.
     */
    private static void onMediaScanned(String str, Uri uri) {
    }

    /**
     * Sets up the back arrow and title, and also starts the interstitial load, which happens
     * before onCreate checks the intent extra.
     */
    private void initToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle(R.string.edit_video);
        this.toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationOnClickListener(view -> closeActivity(view));
        loadInterstitialAd();
    }

    /**
     * Back arrow handler; closes the editor without further steps.
     */
    private void closeActivity(View view) {

        finish();
    }

    /**
     * Gets the shared ffmpeg instance only once and loads its binary. Exceptions other than
     * FFmpegNotSupportedException are swallowed, leaving the activity open without any message.
     */
    private void initFfmpeg() {
        try {
            if (this.ffmpeg == null) {
                this.ffmpeg = FFmpeg.getInstance(this);
            }
            // Both the onFailure() callback and the FFmpegNotSupportedException lead to the same
            // unsupported-device dialog.
            this.ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                public void onFailure() {
                    showUnsupportedDialog();
                }

                // Nothing to do once the binary is ready; jobs only need ffmpeg to be non-null and
                // idle.
                public void onSuccess() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        } catch (Exception e) {
        }
    }

    /**
     * OK only dismisses the dialog; the editor stays open and later jobs still go through the
     * running check.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this).
                setIcon(android.R.drawable.ic_dialog_alert).
                setTitle(getString(R.string.trim_fail)).
                setMessage(getString(R.string.devide_not_support)).
                setCancelable(false).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll that pauses playback at the right handle.
        if (this.progressHandler != null) {
            this.progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Wraps the single output path in a String array; a null MIME type list lets the scanner infer
     * the type from the file extension, and completion goes to onMediaScanned.
     */
    private void scanOutputFile() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(this.file.getPath());
        MediaScannerConnection.scanFile(this, (String[]) arrayList.toArray(new String[arrayList.size()]), null, (path, uri) -> EditVideoActivity.onMediaScanned(path, uri));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent means the picker returned no song, and songPath keeps its old value.
        if (requestCode == SONG_REQUEST_CODE && data != null) {
            this.songPath = data.getStringExtra("song_uri");
            // Preparing a throwaway MediaPlayer checks that the song can be opened before it is
            // used in a merge; release runs whether or not prepare succeeded.
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(this.songPath);
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getApplicationContext(), R.string.audio_faild);
                // Clearing the path makes the merge button show its input_path toast instead of
                // running with an unplayable song.
                this.songPath = null;
            }
            mediaPlayer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.videoView != null && this.controllerView != null) {
            this.videoView.pause();
            this.controllerView.setPaused();
        }
    }

    @Override
    public void onPlayClicked() {
        if (!(this.videoView == null || this.controllerView == null)) {
            if (this.seekToTrimStart) {
                // Multiplying by 100 and then dividing by 100 cancels out, so the target is
                // duration times left fraction: 60000 and 0.25 give 15000.
                this.videoView.seekTo((int) (((((float) this.videoView.getDuration()) * (this.timelineView.getLeftProgress() * 100.0f)) / 100.0f)));
                this.videoView.start();
                this.controllerView.setPlaying();
                this.seekToTrimStart = false;
            } else {
                this.videoView.start();
                this.controllerView.setPlaying();
            }
        }

        startProgressLoop();
    }

    /** Polls playback and pauses once the right trim handle is reached. */
    private void startProgressLoop() {
        if (this.progressHandler == null) {
            this.progressHandler = new Handler();
        }
        this.progressHandler.removeCallbacksAndMessages(null);
        this.progressHandler.postDelayed(new Runnable() {
            public void run() {
                // Same cancelling factor as in onPlayClicked: a duration of 60000 and a right
                // fraction of 0.75 stop playback at 45000, up to about half a second late because
                // of the 500 ms interval.
                if (EditVideoActivity.this.videoView.getCurrentPosition() >= (((float) EditVideoActivity.this.videoView.getDuration()) * (EditVideoActivity.this.timelineView.getRightProgress() * 100.0f)) / 100.0f) {
                    EditVideoActivity.this.seekToTrimStart = true;
                    EditVideoActivity.this.pauseVideo();
                    EditVideoActivity.this.progressHandler.removeCallbacksAndMessages(null);
                    return;
                }
                // Reposts itself until the right handle is reached.
                EditVideoActivity.this.progressHandler.postDelayed(this, 500);
            }
        }, 500);
    }

    /**
     * Called by the poll when the right handle is reached; pauses the player and shows the paused
     * state on the controller.
     */
    public void pauseVideo() {
        if (this.videoView != null && this.controllerView != null) {
            this.videoView.pause();
            this.controllerView.setPaused();
        }
    }

    @Override
    public void onVideoStopped() {
        if (!(this.videoView == null || this.controllerView == null)) {
            this.videoView.pause();
            this.controllerView.setPaused();
        }
    }

    @Override
    public void onControllerHidden() {
    }

}
