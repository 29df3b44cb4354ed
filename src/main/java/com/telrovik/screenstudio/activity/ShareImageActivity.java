/*
 * Shows one saved image from a file path with share, delete and ad buttons, plus a native ad. The
 * path comes from the "image_video" extra parsed as a URI, and a missing extra or file shows a
 * toast and finishes before any views are wired. initViews sets up the toolbar back arrow, loads
 * both ads, attaches click handlers and loads the image with Glide. Delete asks for confirmation,
 * removes the file and its MediaStore row by path, tells a registered cancel listener, and
 * finishes.
 */
package com.telrovik.screenstudio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bsoft.core.AdManager;
import com.bsoft.core.NativeAdLoader;
import com.bumptech.glide.Glide;
import com.telrovik.screenstudio.listener.CancelListenerHolder;
import com.telrovik.screenstudio.util.ClickUtils;
import com.telrovik.screenstudio.videoview.MyVideoView_Old;
import com.telrovik.screenstudio.videoview.VideoControllerView;
import com.screen.recorder.best.devstudio.R;

import java.io.File;

public class ShareImageActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String IMAGE_PATH_EXTRA = "image_path";
    private Uri imageUri;
    private File imageFile;
    private String imagePath;
    private MyVideoView_Old videoView;
    private VideoControllerView videoController;
    private ImageView imageView;
    private NativeAdLoader nativeAd;
    private FrameLayout nativeAdHolder;
    private AdManager interstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the extra is checked, so the screen is created even when it
        // then finishes.
        setContentView(R.layout.share_image_fragment);

        if (getIntent().hasExtra("image_video")) {
            imageUri = Uri.parse(getIntent().getStringExtra("image_video"));
            // The path string is kept: share and delete rebuild a File from it, and imageFile
            // feeds Glide.
            imagePath = imageUri.getPath();
            imageFile = new File(imagePath);
            File video = new File(imageUri.getPath());
            // The file is checked before initViews, so no views or ads are set up for a missing
            // file.
            if (!video.exists()) {
                Toast.makeText(this, getResources().getString(R.string.video_not_found),
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            initViews();
        } else {
            Toast.makeText(this, getResources().getString(R.string.image_not_found),
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initViews() {
        setupToolbar();
        loadInterstitialAd();

        ConstraintLayout constraintLayout = findViewById(R.id.priview_share);
        ImageView shareLayout = findViewById(R.id.share_priew);
        ImageView deleteLayout = findViewById(R.id.delete_privew);
        ImageView adLayout = findViewById(R.id.ad_privew);
        // Only these three views get this activity as their click listener.
        shareLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        adLayout.setOnClickListener(this);
        imageView = findViewById(R.id.image_save);
        loadNativeAd();
        loadImage();
    }

    private void deleteImageFile(Context context, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        // The file is deleted if present, then the MediaStore row whose _data column equals the
        // path, even when no file existed; the path must match the stored one exactly.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{filePath});
        // Listeners are told after both the file and the MediaStore entry are removed. There is
        // none while no screenshot list is on screen.
        if (CancelListenerHolder.getInstance().getListener() != null) {
            CancelListenerHolder.getInstance().getListener().onCancel();
        }
    }

    private void loadNativeAd() {
        nativeAd = new NativeAdLoader.Builder(this)
                .setContainer(findViewById(R.id.native_ad_holder))
                .setLayout(R.layout.lib_core_admob_native)
                .setAdUnitId(getString(R.string.ad_native_id))
                .build();
        // No listener is set, so the holder's visibility stays as the layout defines it.
        nativeAd.load();
    }

    private void loadImage() {
        // Glide loads asynchronously and ties the request to this activity's lifecycle.
        Glide.with(this)
                .load(ClickUtils.getFileUri(this, imageFile)).into(imageView);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.share);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toolbar back arrow just finishes, like the system back button.
        toolbar.setNavigationOnClickListener((v) -> onBackClicked(v));
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void loadInterstitialAd() {
        // The ad is not shown on load; the ad button shows it.
        interstitialAd = AdManager.create(this).setShowOnLoad(false).setAdUnitId(getString(R.string.full_ad_id));
        interstitialAd.load();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.foreground_video: {
                File file = new File(imagePath);
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                showInterstitialAd();
                Intent new_Intent = new Intent();
                new_Intent.setAction(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setDataAndType(uri, getContentResolver().getType(uri));
                startActivity(new_Intent);
                break;
            }
            case R.id.share_priew: {
                shareImage();
                break;
            }
            case R.id.delete_privew: {
                showDeleteDialog();
                break;
            }
            case R.id.ad_privew: {
                showInterstitialAd();
                break;
            }
        }
    }

    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    private void shareImage() {
        File file = new File(imagePath);
        // The authority, the package name plus ".provider", must match the app's FileProvider, and
        // the read grant lets the chosen app open the URI.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        Intent shareIntent = new Intent().setAction(Intent.ACTION_SEND)
                .setType("image/*")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_intent_notification_title)));
    }



    private void showDeleteDialog() {
        // The dialog is not cancelable: Yes deletes and closes the screen, and No only dismisses
        // it.
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.delete_title))
                .setMessage(getResources().getString(R.string.delete_video_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (d, w) -> onDeleteConfirmed(d, w))
                .setNegativeButton(android.R.string.no, (d, w) -> onDeleteCancelled(d, w))
                .show();
    }

    private void onDeleteConfirmed(DialogInterface d, int w) {
        deleteImageFile(this, imagePath);
        // The activity finishes even if nothing was deleted.
        finish();
    }

    private static void onDeleteCancelled(DialogInterface d, int w) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
