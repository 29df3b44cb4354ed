/*
 * Shows one text field and a done button. Whether the caller passed text decides both the field's
 * starting content and which result key carries the answer.
 */
package com.telrovik.screenstudio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.screen.recorder.best.devstudio.R;

/**
 * Asks for a sticker's text. Started with EXTRA_CURRENT_TEXT_STICKER it edits that text and returns
 * it as EXTRA_STATUS_TEXT_EDIT; otherwise the typed text comes back as EXTRA_TEXT_INPUTED. Back
 * returns no data.
 */
public class TextInputActivity extends AppCompatActivity {

    public static final String EXTRA_CURRENT_TEXT_STICKER = "EXTRA_CURRENT_TEXT_STICKER";
    public static final String EXTRA_TEXT_INPUTED = "EXTRA_TEXT_INPUTED";
    public static final String EXTRA_STATUS_TEXT_EDIT = "EXTRA_STATUS_TEXT_EDIT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);
        EditText input = findViewById(R.id.edit_text_input);
        String currentText = getIntent().getStringExtra(EXTRA_CURRENT_TEXT_STICKER);
        if (currentText != null) {
            input.setText(currentText);
            // Puts the cursor after the prefilled text; for "Hello" that is index 5, so typing
            // continues at the end.
            input.setSelection(currentText.length());
        }
        findViewById(R.id.btn_text_input_done).setOnClickListener(v -> {
            // currentText is read once in onCreate, so the key is fixed for this screen: null
            // gives EXTRA_TEXT_INPUTED and any passed text gives EXTRA_STATUS_TEXT_EDIT. The
            // returned text may be empty if the user cleared the field.
            Intent data = new Intent().putExtra(
                    currentText == null ? EXTRA_TEXT_INPUTED : EXTRA_STATUS_TEXT_EDIT,
                    input.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
