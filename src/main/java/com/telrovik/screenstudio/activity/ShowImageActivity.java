/*
 * Checks the screenshot path from the intent, puts the viewer fragment in the container once, and
 * swaps the editor in on demand. The back stack alone tells viewer from editor. A back-stack
 * listener hides the edit button while an editor entry is on the stack and shows it again once the
 * stack is empty.
 */
package com.telrovik.screenstudio.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.screen.recorder.best.devstudio.R;
import com.telrovik.screenstudio.fragment.edit.ImageEditorFragment;
import com.telrovik.screenstudio.fragment.main.ShareImageFragment;

import java.io.File;

/**
 * Shows the screenshot whose path is in the "image_video" extra through ShareImageFragment, with
 * an edit button that opens ImageEditorFragment on the decoded image on the back stack of
 * R.id.containerFrag, so leaving the editor returns to the viewer.
 */
public class ShowImageActivity extends AppCompatActivity {

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        imagePath = getIntent().getStringExtra("image_video");
        // A null or missing path closes the screen before any fragment exists, so both fragments
        // can rely on an existing file.
        if (imagePath == null || !new File(imagePath).exists()) {
            Toast.makeText(this, R.string.image_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        View editButton = findViewById(R.id.btn_show_edit);
        editButton.setOnClickListener(v -> openEditor());
        // The edit button belongs to the viewer only.
        fragmentManager.addOnBackStackChangedListener(() -> editButton.setVisibility(
                fragmentManager.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
        // After a recreate, the fragment manager restores the viewer by itself, and adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.containerFrag, ShareImageFragment.newInstance(imagePath))
                    .commit();
        }
    }

    private void openEditor() {
        Bundle args = new Bundle();
        args.putString("image_video", imagePath);
        // The image is decoded on the main thread each time the editor opens. A fresh args bundle
        // carries the same path under the same key.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerFrag,
                        ImageEditorFragment.newInstance(args, BitmapFactory.decodeFile(imagePath)))
                .addToBackStack(ImageEditorFragment.class.getSimpleName())
                .commit();
    }
}
