/*
 * Checks that the incoming video path names an existing file, then links a video view to its
 * controller, loads an interstitial and a native ad, and offers share, delete and ad buttons. The
 * controller and the activity drive each other: the controller reports play and stop through
 * ControllerListener, and the activity makes the view and the controller's playing or paused state
 * match. Deleting removes the file and its media-store entry, then closes the screen. Playback
 * pauses in onPause and before the delete dialog opens.
 */
package com.telrovik.screenstudio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bsoft.core.AdManager;
import com.bsoft.core.NativeAdLoader;
import com.telrovik.screenstudio.util.ClickUtils;
import com.telrovik.screenstudio.videoview.MyVideoView_Old;
import com.telrovik.screenstudio.videoview.VideoControllerView;
import com.screen.recorder.best.devstudio.R;

import java.io.File;

/**
 * Plays an edited video passed as a path in the "edit_video" extra, with share, delete and ad
 * buttons. The video twin of ShareImageActivity.
 */
public class ShareVideoAcitivity extends AppCompatActivity implements View.OnClickListener, VideoControllerView.ControllerListener {
    private String videoPath;
    private MyVideoView_Old videoView;
    private VideoControllerView videoController;
    private NativeAdLoader nativeAd;
    private AdManager interstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_video);

        // A missing extra or a missing file shows video_not_found and finishes before any view is
        // set up.
        if (getIntent().hasExtra("edit_video")) {
            videoPath = Uri.parse(getIntent().getStringExtra("edit_video")).getPath();
            if (!new File(videoPath).exists()) {
                Toast.makeText(this, getResources().getString(R.string.video_not_found),
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Views are built only after the file check passes, so the later methods can rely on
            // videoPath naming a file that existed at start.
            initViews();
        } else {
            Toast.makeText(this, getResources().getString(R.string.video_not_found),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initViews() {
        setupToolbar();
        // The interstitial is created with setShowOnLoad(false), so loading alone does not display
        // it; it appears only when showInterstitialAd calls show.
        loadInterstitialAd();

        ImageView shareLayout = findViewById(R.id.share_priew);
        ImageView deleteLayout = findViewById(R.id.delete_privew);
        ImageView adLayout = findViewById(R.id.ad_privew);
        shareLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        adLayout.setOnClickListener(this);
        loadNativeAd();
        // The video view is wired last, and setupVideoView also hands it the path to play.
        setupVideoView();
    }

    private void setupVideoView() {
        videoView = findViewById(R.id.video_view);
        videoController = findViewById(R.id.foreground_video);
        // The controller gets the view to control and this activity as its listener, so its play
        // and stop events arrive at onPlayClicked and onVideoStopped.
        videoController.setViewVideoView(videoView);
        videoController.setListener(this);
        videoView.setMediaListener(new MyVideoView_Old.MediaListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long position) {
            }

            @Override
            public void onComplete() {
                // At the end of playback only the controller is switched to its paused state; the
                // view itself is not told to pause here.
                videoController.setPaused();
            }
        });
        videoView.setVideoPath(videoPath);
    }

    private void loadNativeAd() {
        nativeAd = new NativeAdLoader.Builder(this)
                .setContainer(findViewById(R.id.native_ad_holder))
                .setLayout(R.layout.lib_core_admob_native)
                .setAdUnitId(getString(R.string.ad_native_id))
                .build();
        nativeAd.load();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.share);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener((v) -> finish());
    }

    private void loadInterstitialAd() {
        interstitialAd = AdManager.create(this).setShowOnLoad(false).setAdUnitId(getString(R.string.full_ad_id));
        interstitialAd.load();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_priew:
                shareVideo();
                break;
            case R.id.delete_privew:
                showDeleteDialog();
                break;
            case R.id.ad_privew:
                showInterstitialAd();
                break;
        }
    }

    private void showInterstitialAd() {
        // Does nothing when no interstitial was created.
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    private void shareVideo() {
        // ClickUtils turns the file into a Uri to share. The read-grant flag lets the app the user
        // picks open that Uri.
        Uri uri = ClickUtils.getFileUri(this, new File(videoPath));
        Intent shareIntent = new Intent().setAction(Intent.ACTION_SEND)
                .setType("video/*")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_intent_notification_title)));
    }

    private void showDeleteDialog() {
        // Playback is paused before the dialog opens. The dialog cannot be cancelled, so only yes
        // or no closes it.
        pauseVideo();
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.delete_title))
                .setMessage(getResources().getString(R.string.delete_video_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (d, w) -> onDeleteConfirmed(d, w))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void onDeleteConfirmed(DialogInterface d, int w) {
        deleteVideoFile(this, videoPath);
        // The screen closes right after the delete because its video is gone.
        finish();
    }

    /** Removes the file and the MediaStore row whose _data column is its path. */
    private void deleteVideoFile(Context context, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        // The media-store row is removed whether or not the file existed, so a row for a file that
        // is already missing is cleared as well.
        ClickUtils.deleteFromMediaStore(context.getContentResolver(), filePath);
    }

    private void pauseVideo() {
        // Both fields stay null until setupVideoView has run, for example when onCreate returned
        // early, so the check keeps this from throwing.
        if (videoView != null && videoController != null) {
            videoView.pause();
            videoController.setPaused();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    public void onPlayClicked() {
        // Mirrors pauseVideo: the view starts, then the controller shows its playing state.
        videoView.start();
        videoController.setPlaying();
    }

    @Override
    public void onVideoStopped() {
        pauseVideo();
    }

    @Override
    public void onControllerHidden() {
    }
}
