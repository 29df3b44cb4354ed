/*
 * Plays one local video file full screen and shows an interstitial ad when it completes. The file
 * path comes from the "edit_video" extra parsed as a URI, and a missing extra or missing file
 * shows a toast and finishes. Otherwise the player gets this activity as its callback and starts,
 * and an ad is loaded. Only the completion callback does anything.
 */
package com.telrovik.screenstudio.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bsoft.core.AdManager;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.screen.recorder.best.devstudio.R;

import java.io.File;

public class PlayActivity extends AppCompatActivity implements BetterVideoCallback {

    private Uri videoUri;
    private BetterVideoPlayer videoPlayer;
    String videoPath = "";
    private AdManager interstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_play);
        if (getIntent().hasExtra("edit_video")) {
            videoUri = Uri.parse(getIntent().getStringExtra("edit_video"));
            videoPath = videoUri.getPath();
            Log.d("videoUri111=",""+videoUri);
            File video = new File(videoUri.getPath());
            // The file is checked before the player is set up, so a stale path ends the activity.
            if (!video.exists()) {
                Toast.makeText(this, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            setupPlayer();
            loadInterstitialAd();
        } else {
            Toast.makeText(this, getResources().getString(R.string.video_not_found),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void loadInterstitialAd() {
        // The ad is not shown on load; onCompletion is the only place it is shown.
        interstitialAd = AdManager.create(this).setShowOnLoad(false).setAdUnitId(getString(R.string.full_ad_id));
        interstitialAd.load();
    }

    private void setupPlayer() {
        videoPlayer = findViewById(R.id.player);
        // The callback is set before start so preparing and completion events reach this activity.
        videoPlayer.setCallback(this);
        videoPlayer.setSource(Uri.fromFile(new File(videoPath)));
        videoPlayer.start();

    }

    @Override
    protected void onStop() {
        // Playback pauses when the activity is hidden, and onResume does not restart it.
        videoPlayer.pause();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStarted(BetterVideoPlayer player) {

    }

    @Override
    public void onPaused(BetterVideoPlayer player) {

    }

    @Override
    public void onPreparing(BetterVideoPlayer player) {

    }

    @Override
    public void onToggleControls(BetterVideoPlayer player, boolean myState) {

    }

    @Override
    public void onPrepared(BetterVideoPlayer player) {

    }

    @Override
    public void onCompletion(BetterVideoPlayer player) {
        showInterstitialAd();
    }

    @Override
    public void onError(BetterVideoPlayer player, Exception e) {

    }

    @Override
    public void onBuffering(int position) {

    }

    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }
}
