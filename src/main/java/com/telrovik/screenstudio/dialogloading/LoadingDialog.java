/*
 * A progress dialog that shows a custom layout on a transparent window, with an optional message.
 * The two static factories build it as indeterminate and not cancelable. The caller must show and
 * dismiss it.
 */
package com.telrovik.screenstudio.dialogloading;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.telrovik.screenstudio.custom.indicators.AVLoadingIndicatorView;
import com.screen.recorder.best.devstudio.R;

public class LoadingDialog extends ProgressDialog {
    /**
     * Set only by the two-argument constructor; stays null otherwise and is written to the text
     * view in onCreate.
     */
    private String message;

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A fully transparent background, so only the custom layout shows and not the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view is set in onCreate, after the window background is changed, so it
        // replaces ProgressDialog's default progress layout.
        setContentView(R.layout.custom_progress_loading);
        TextView tv_mess = findViewById(R.id.text_message);
        tv_mess.setText(message);
        AVLoadingIndicatorView avLoadingIndicatorView = findViewById(R.id.avloading_indicators);
    }


    /**
     * setCancelable(false) means the back key and touches outside cannot close it. Only an
     * explicit dismiss does.
     */
    public static ProgressDialog create(Context context) {
        ProgressDialog dialog = new LoadingDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Same settings as create, but with the message passed to the constructor so onCreate can
     * display it.
     */
    public static ProgressDialog createWithMessage(Context context, String message) {
        ProgressDialog dialog =
                new LoadingDialog(context, message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

}
