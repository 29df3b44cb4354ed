/*
 * Shows a just-captured screenshot after saving it, then offers share, delete, close and an ad
 * button. The bitmap and target file come from the application object. onCreate hands the bitmap
 * to BitmapSaver with this activity as the callback, and the image and controls stay hidden until
 * onSaveCompleted shows them and attaches the click handlers. Delete goes through a confirmation
 * dialog that removes the file and its MediaStore entry, notifies the saved-screenshot listener if
 * one is registered, and finishes with RESULT_OK. Native and interstitial ads load on create, and
 * most buttons also show the interstitial.
 */
package com.telrovik.screenstudio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.bsoft.core.AdManager;
import com.bsoft.core.NativeAdLoader;
import com.telrovik.screenstudio.ScreenCaptureApplication;
import com.telrovik.screenstudio.capture.BitmapSaver;
import com.telrovik.screenstudio.listener.SaveListenerHolder;
import com.telrovik.screenstudio.util.ClickUtils;
import com.telrovik.screenstudio.util.ToastUtil;
import com.screen.recorder.best.devstudio.R;

import java.io.File;

public class PreviewCaptureImageActivity extends FragmentActivity implements View.OnClickListener, BitmapSaver.SaveCallback {
    private ImageView previewImage;
    private ImageView deleteButton;
    private ImageView shareButton;
    private ImageView closeButton;
    private ImageView moreButton;
    private ConstraintLayout previewLayout;
    private FrameLayout nativeAdHolder;
    private File imageFile;
    private NativeAdLoader nativeAd;
    private AdManager interstitialAd = null;

    /**
     * NEW_TASK lets a non-activity context start this activity, and with MULTIPLE_TASK each launch
     * gets a task of its own.
     */
    public static final Intent createIntent(Context context) {
        Intent intent = new Intent(context, PreviewCaptureImageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_layout);

        previewImage = findViewById(R.id.preview_image);
        initViews();
        loadInterstitialAd();

        BitmapSaver imageSaver = new BitmapSaver(getApplicationContext());
        // The application object holds the captured bitmap and the file it is saved to.
        Bitmap capturedBitmap = ((ScreenCaptureApplication) getApplication()).getCapturedBitmap();
        imageFile = ((ScreenCaptureApplication) getApplication()).getOutputFile();
        previewImage.setImageBitmap(capturedBitmap);
        // The image stays hidden until saving finishes. With a null bitmap no save starts, so
        // onSaveCompleted never runs and the buttons stay hidden with no click handlers.
        previewImage.setVisibility(View.GONE);
        if (capturedBitmap != null) {
            imageSaver.save(capturedBitmap, this, true, true);
        }
    }

    private void loadInterstitialAd() {
        interstitialAd = AdManager.create(this).setShowOnLoad(false).setAdUnitId(getString(R.string.full_ad_id));
        interstitialAd.load();
    }

    private void initViews() {
        deleteButton = findViewById(R.id.delete_activity);
        closeButton = findViewById(R.id.close_activity);
        shareButton = findViewById(R.id.share_activity);
        moreButton = findViewById(R.id.more_activity);
        previewLayout = findViewById(R.id.capture_privew);
        // INVISIBLE, not GONE, so the layout keeps its space until onSaveCompleted shows it.
        previewLayout.setVisibility(View.INVISIBLE);
        nativeAdHolder = findViewById(R.id.native_ad_holder);
        initNativeAd();
    }

    private void initNativeAd() {
        nativeAd = new NativeAdLoader.Builder(this)
                .setContainer(findViewById(R.id.native_ad_holder))
                .setLayout(R.layout.lib_core_admob_native)
                .setAdUnitId(getString(R.string.ad_native_id))
                .build();
        nativeAd.load();
        // The listener is attached after load. The holder becomes visible only once an ad loads,
        // and a failure leaves it as the layout set it.
        nativeAd.setListener(new NativeAdLoader.NativeAdListener() {
            @Override
            public void onAdFailed(int i) {
            }

            @Override
            public void onAdLoaded() {
                nativeAdHolder.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSaveCompleted(boolean success) {
        // This runs for any outcome, since success is not read. The click handlers are attached
        // only from here, so no button reacts before the save ends.
        previewLayout.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        deleteButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onSaveStarted() {
    }

    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_activity: {
                if (imageFile != null) {
                    // Share needs the output file, but the interstitial is shown too, even when
                    // there is nothing to share.
                    shareImage();
                }
                showInterstitialAd();
                break;
            }
            case R.id.delete_activity: {
                if (imageFile != null) {
                    // Deletion waits for the dialog's confirm button, and the ad is shown at the
                    // same time.
                    new DeleteConfirmDialog().showDeleteConfirmDialog(this);
                }
                showInterstitialAd();
                break;
            }
            case R.id.close_activity: {
                PreviewCaptureImageActivity.this.finish();
                break;
            }
            case R.id.more_activity: {
                showInterstitialAd();
                break;
            }
        }
    }

    private void deleteImage(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        // The MediaStore entry is removed by path even when the file no longer exists.
        ClickUtils.deleteFromMediaStore(getContentResolver(), filePath);
        // There is no listener while no screenshot list is on screen.
        if (SaveListenerHolder.getInstance().getListener() != null) {
            SaveListenerHolder.getInstance().getListener().onSave();
        }
    }

    private void shareImage() {
        // The authority, the package name plus ".provider", must match the FileProvider declared
        // for this app; the read grant lets the chosen app open the content URI.
        Uri uri = FileProvider.getUriForFile(PreviewCaptureImageActivity.this, getPackageName() + ".provider", imageFile);
        Intent shareIntent = new Intent().setAction(Intent.ACTION_SEND)
                .setType("image/*")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_intent_notification_title)));
    }


    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }


    /**
     * An inner class, so its handlers reach the activity's imageFile, deleteImage, setResult and
     * finish.
     */
    public class DeleteConfirmDialog {

        public void showDeleteConfirmDialog(final Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.confirm_dialog);
            TextView sure = dialog.findViewById(R.id.confirm);
            TextView cancel = dialog.findViewById(com.karumi.dexter.R.id.cancel_action);
            sure.setOnClickListener((v) -> onConfirmDelete(dialog, activity, v));
            cancel.setOnClickListener((v) -> onCancelDelete(dialog, v));
            dialog.show();
        }

        private void onConfirmDelete(Dialog dialog, Activity activity, View v) {
            // The file goes first, then the dialog closes, RESULT_OK is set for any caller waiting
            // on a result, and the activity finishes; the toast uses the activity passed in.
            deleteImage(imageFile.getPath());
            dialog.dismiss();
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            ToastUtil.show(activity, R.string.delete_image_toast);
        }

        private void onCancelDelete(Dialog dialog, View v) {
            dialog.dismiss();
        }
    }
}
