// Stand-in for the com.bsoft.core ad library's rating dialog, which is not served here: a plain
// dialog asking the user to rate the app.
package com.bsoft.core;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class RatingDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it in the store.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
