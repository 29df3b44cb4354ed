/*
 * An indeterminate progress dialog drawn from a custom layout on a transparent window, with an
 * optional message. The static factories build one the user cannot cancel, so the caller has to
 * dismiss it. The message given at construction appears once onCreate inflates the layout.
 */
package com.telrovik.screenstudio.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.telrovik.screenstudio.custom.indicators.AVLoadingIndicatorView;
import com.screen.recorder.best.devstudio.R;

public class LoadingDialog extends ProgressDialog {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the window background so that only the custom layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_progress_dialog);
        TextView textView = findViewById(R.id.text_message);
        // The message is null for the one-argument and theme constructors, and TextView shows null
        // as empty text.
        textView.setText(message);

        AVLoadingIndicatorView av = findViewById(R.id.avloading_indicators);

    }

    public static ProgressDialog create(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static ProgressDialog createWithMessage(Context context, String message) {
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
