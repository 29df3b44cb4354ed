/*
 * Holds back each subclass's onPermissionsGranted hook until storage read, storage write and audio
 * recording permissions are all held. onCreate starts the check. On API 23 and up, missing
 * permissions lead to an explanation dialog or straight to the system prompt.
 * onRequestPermissionsResult calls the hook when all three are granted. Otherwise it asks again
 * or, when the platform no longer offers a rationale, points the user to the app's settings page,
 * and the return from that page reruns the check through onActivityResult. Cancel on either dialog
 * finishes the activity, and subclasses overriding onActivityResult must call super for the
 * settings return to be handled.
 */
package com.telrovik.screenstudio.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.telrovik.screenstudio.util.Logger;
import com.screen.recorder.best.devstudio.R;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    /**
     * The three permissions requested as one batch. areAllGranted reads grant results by this
     * array's length, and every entry must be granted before onPermissionsGranted runs.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};
    /**
     * Request codes tell the system prompt (77) apart from the settings screen (78) when their
     * results come back.
     */
    public static final int PERMISSION_REQUEST_CODE = 77;
    public static final int SETTINGS_REQUEST_CODE = 78;
    public static final int STATUS_GRANTED = 0;
    public static final int STATUS_DENIED_CAN_ASK = 1;
    public static final int STATUS_PERMANENTLY_DENIED = 2;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs inside a subclass's super.onCreate call, so onPermissionsGranted can fire
        // before the subclass's own onCreate code, such as setContentView, has run.
        checkAndRequestPermissions();
    }

    private void checkAndRequestPermissions() {
        // Below API 23 permissions are granted at install, so the hook is called at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasAllPermissions()) {
            requestPermissions();
        } else {
            onPermissionsGranted();
        }
    }

    public boolean hasAllPermissions() {
        return allPermissionsGranted();
    }

    private boolean allPermissionsGranted() {
        boolean allPermissionsGranted = true;
        for (String p : permissions) {
            // The &= checks every entry without stopping early: storage granted but audio denied
            // gives true & false, so false.
            allPermissionsGranted &= ActivityCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED;
        }
        return allPermissionsGranted;
    }

    public void requestPermissions() {
        // The explanation dialog appears only when the rationale flag is true for every missing
        // permission. If any one lacks it, the system prompt is shown directly.
        if (shouldShowRationale()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(R.string.grantper));
            dialogBuilder.setMessage(getString(R.string.granttext));
            // The dialog is not cancelable, so the user must pick Grant, which opens the system
            // prompt, or Cancel, which closes the activity.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(R.string.grant, (d, w) -> onRequestPermissionsClicked(d, w));
            dialogBuilder.setNegativeButton(android.R.string.cancel, (d, w) -> onCancelPermissionsClicked(d, w));
            dialogBuilder.create().show();
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    private void onRequestPermissionsClicked(DialogInterface dialog, int which) {
        // The prompt's answer arrives later in onRequestPermissionsResult with
        // PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        dialog.dismiss();
    }

    private void onCancelPermissionsClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Refusing the explanation ends the activity without calling onPermissionsGranted.
        finish();
    }

    private boolean shouldShowRationale() {
        // This starts true, so it returns true when no permission is missing. On a first request
        // the platform reports no rationale, so the system prompt is shown without the dialog.
        boolean allPermissions = true;
        for (String p : permissions) {
            // Android offers no rationale for a permission that is already held.
            if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                allPermissions &= ActivityCompat.shouldShowRequestPermissionRationale(this, p);
            }
        }
        return allPermissions;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            Logger.log(TAG, "grantResults.length=" + grantResults.length);
            // areAllGranted indexes grantResults by the field's length, so the length check must
            // pass first. An empty result, as from an interrupted request, counts as a failure.
            if (grantResults.length == this.permissions.length && areAllGranted(grantResults)) {
                onPermissionsGranted();
            } else {
                Toast.makeText(this, R.string.grantfailed, Toast.LENGTH_SHORT).show();
                // The status is read after the refusal: a permission still missing with no
                // rationale flag is taken as permanently denied.
                int status = getPermissionStatus();
                Logger.log(TAG, "getPermissionStatus=" + status);
                if (status == STATUS_PERMANENTLY_DENIED) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(getString(R.string.grantper));
                    dialogBuilder.setMessage(getString(R.string.grantsettingtext));
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // This opens this app's details page in system settings, where the
                            // user can grant the permissions by hand.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // The return lands in onActivityResult with SETTINGS_REQUEST_CODE,
                            // which reruns the check.
                            startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                        }
                    });
                    // Cancel leaves, as on the explanation dialog, so a user who keeps refusing is
                    // not sent back to settings for good.
                    dialogBuilder.setNegativeButton(android.R.string.cancel, (d, w) -> onCancelPermissionsClicked(d, w));
                    dialogBuilder.create().show();
                } else {
                    // The prompt can still appear, so the request flow starts again; each refusal
                    // comes back here until the user grants or cancels.
                    requestPermissions();
                }
            }
        }
    }

    // No rationale to show means the user chose "don't ask again"
    private int getPermissionStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasAllPermissions()) {
            if (!shouldShowRationale()) {
                return STATUS_PERMANENTLY_DENIED;
            } else {
                return STATUS_DENIED_CAN_ASK;
            }
        }
        return STATUS_GRANTED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult requestCode=" + requestCode);
        if (requestCode == SETTINGS_REQUEST_CODE) {
            // This runs whatever the user did in settings: if all are held, onPermissionsGranted
            // is called, and if anything is missing, the request flow restarts.
            checkAndRequestPermissions();
        }
    }

    private boolean areAllGranted(@NonNull int[] grantResults) {
        boolean areAllGranted = true;
        // This indexes grantResults up to permissions.length, so a shorter array would throw; the
        // caller compares the lengths first.
        for (int i = 0; i < permissions.length; i++) {
            areAllGranted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        return areAllGranted;
    }

    /**
     * Called each time a check finds the three permissions held, or at once below API 23.
     */
    public abstract void onPermissionsGranted();
}
