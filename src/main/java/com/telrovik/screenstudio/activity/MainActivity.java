/*
 * Hosts the home fragment and starts RecordService in the foreground once storage, audio and
 * draw-over-apps permissions are held. BaseActivity's check calls onPermissionsGranted, which
 * either starts the service or opens the overlay settings screen, whose return is judged in
 * onActivityResult. onCreate also loads a banner and an interstitial ad and makes the window
 * fullscreen over a gradient. It also offers to show the floating view when recording is already
 * running without it. Back on the home screen goes to the fragment or to the ads, depending on a
 * stored direct-back flag.
 */
package com.telrovik.screenstudio.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bsoft.core.AdClosedListener;
import com.bsoft.core.AdManager;
import com.bsoft.core.AdManager2;
import com.bsoft.core.BannerAdManager;
import com.telrovik.screenstudio.common.AppConstants;
import com.telrovik.screenstudio.controller.PrefsStore;
import com.telrovik.screenstudio.fragment.main.HomeFragment;
import com.telrovik.screenstudio.util.Logger;
import com.telrovik.screenstudio.service.RecordService;
import com.screen.recorder.best.devstudio.R;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * Request code for the overlay settings screen, kept apart from BaseActivity's 77 and 78.
     */
    private static final int OVERLAY_PERMISSION_REQUEST = 1222;
    private WindowManager windowManager;
    private boolean isStopped = false;


    Bundle savedState;
    protected AdManager interstitialAd = null;
    private BannerAdManager bannerAd;
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class checks permissions here, so onPermissionsGranted, and with it the overlay
        // request or service start, can run before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root, new HomeFragment()).commit();

        // The close listener finishes the activity. Auto-load and the loading view are turned off,
        // and onBackPressed is the only caller of show in this class.
        bannerAd = new BannerAdManager.Builder(this, getString(R.string.ad_native_id), new AdClosedListener() {
            @Override
            public void onAdClosed() {
                MainActivity.this.finish();
            }
        })
                .setAutoLoad(false)
                .setShowLoading(false)
                .build();

        // The ad is loaded on create and shown only through showInterstitialAd.
        interstitialAd = AdManager.create(this).setPreload(true).setAdUnitId(getString(R.string.full_ad_id));
        interstitialAd.load();


        Window window = getWindow();
        Drawable background = getResources().getDrawable(R.drawable.back_gradient);
        // The window is fullscreen with a transparent status bar, and the gradient is set as the
        // window background.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.setBackgroundDrawable(background);
        // The flag is cleared on every create, so onBackPressed takes the ad branch unless the
        // flag is set again later.
        PrefsStore.setDirectBack(this, false);

        // The dialog is offered only when recording runs without its floating view; OK asks the
        // service to show it and Cancel does nothing.
        if (RecordService.getInstance().isRunning() && !RecordService.getInstance().isFloatingViewShown()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.enable_float))
                    .setMessage(getResources().getString(R.string.mess_float))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (d, w) -> onEnableFloatConfirmed(d, w))
                    .setNegativeButton(android.R.string.cancel, (d, w) -> onEnableFloatCancelled(d, w))
                    .show();
        }
    }

    private static void onEnableFloatConfirmed(DialogInterface d, int w) {
        RecordService.getInstance().showFloatingView();
    }

    private static void onEnableFloatCancelled(DialogInterface d, int w) {
    }

    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    /**
     * Storage and audio are held: RecordService starts either here or, after the settings screen
     * returns, in onActivityResult.
     */
    @Override
    public void onPermissionsGranted() {
        checkOverlayPermission();
    }

    private void startRecordService() {
        Logger.log(TAG, "start s\u1ebbrvice");
        Intent intent = new Intent(this, RecordService.class);
        // The action tells RecordService to start in the foreground.
        intent.setAction(AppConstants.NotificationActions.ACTION_START_FOREGROUND);
        startService(intent);
    }

    /*Request permission*/
    public void checkOverlayPermission() { /** check if we already  have permission to draw over other apps */
        // Draw-over-apps is a settings permission only from API 23, so older versions start the
        // service at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) { /** if not construct intent to request permission */
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // The user toggles the permission on the system screen, and its outcome is read in
                // onActivityResult.
                startActivityForResult(intent,  OVERLAY_PERMISSION_REQUEST);
            } else {
                startRecordService();
            }
        } else {
            startRecordService();

        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super keeps BaseActivity's handling of the permission settings screen.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==  OVERLAY_PERMISSION_REQUEST) {
            // The result code is not used; canDrawOverlays is queried again instead. On refusal
            // only a toast is shown and the service does not start.
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, getResources().getString(R.string.draw_other)+" "+
                        getResources().getString(R.string._app_permission)+
                        " "+getString(R.string._denied), Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                },500);
            } else {
                startRecordService();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        // This releases the shared ad instance before the activity is torn down.
        AdManager2.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back acts only when HomeFragment is in the root container. With the direct-back flag set
        // it is passed to the fragment; otherwise the interstitial shows only when bannerAd.show()
        // returns true.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.root);
        boolean isHome = currentFragment instanceof HomeFragment;
        if (isHome && PrefsStore.isDirectBack(this)) {
            ((HomeFragment) currentFragment).onBackPressed();
        } else if (isHome && bannerAd.show()) {
            showInterstitialAd();
        }
    }
}
