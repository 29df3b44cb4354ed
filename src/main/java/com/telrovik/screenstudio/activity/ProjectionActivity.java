/*
 * Asks the user for screen-capture consent and hands the outcome to RecordService. The boolean
 * "cmd" extra, true when absent, chooses a recording request or a single-capture request, each
 * under its own request code. On approval the MediaProjection goes into RecordService's static
 * field and the service is started with the start-recording or capture action. On refusal the
 * service is started with the play action instead. The activity finishes right after starting the
 * service.
 */
package com.telrovik.screenstudio.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.telrovik.screenstudio.common.AppConstants;
import com.telrovik.screenstudio.service.RecordService;

public class ProjectionActivity extends Activity {
    /**
     * Separate codes let onActivityResult tell a single capture (22) from a recording (88).
     */
    private static final int CAPTURE_REQUEST_CODE = 22;
    private static final int SCREEN_CAPTURE_REQUEST_CODE = 88;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAPTURE_REQUEST_CODE) {
            Intent intent = new Intent(ProjectionActivity.this, RecordService.class);
            if (resultCode == Activity.RESULT_OK) {
                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                // The projection is passed through the service's static field, set before
                // startService so it is there when the action is handled.
                RecordService.mediaProjection = mediaProjection;
                intent.setAction(AppConstants.NotificationActions.ACTION_CAPTURE);
            } else {
                // On refusal or back, the service gets ACTION_PLAY instead of a capture.
                intent.setAction(AppConstants.NotificationActions.ACTION_PLAY);
            }
            startService(intent);
            finish();

        } else if (requestCode == SCREEN_CAPTURE_REQUEST_CODE) {
            Intent intent = new Intent(ProjectionActivity.this, RecordService.class);
            if (resultCode == Activity.RESULT_OK) {

                mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                RecordService.mediaProjection = mediaProjection;
                intent.setAction(AppConstants.NotificationActions.ACTION_START_RECORDING);
            } else {
                intent.setAction(AppConstants.NotificationActions.ACTION_PLAY);
            }
            startService(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate; when it is missing it defaults to true, a
        // recording request.
        boolean cmd = getIntent().getBooleanExtra("cmd", true);

        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            if (cmd) {
                startActivityForResult(
                        projectionManager.createScreenCaptureIntent(),
                        SCREEN_CAPTURE_REQUEST_CODE);
            } else {
                startActivityForResult(
                        projectionManager.createScreenCaptureIntent(),
                        CAPTURE_REQUEST_CODE);
            }
        }
    }
}
