/*
 * A dialog fragment that renames one video on disk and in the MediaStore video table. newInstance
 * puts the context, the target item, a copy of the visible list and a callback into fields.
 * onViewCreated then fills the text field with the current title. OK runs renameItem, which
 * validates the name and builds the new path. updateMediaStore renames the file, then updates the
 * row, and returns whether both worked. renameItem uses that result to decide whether to call the
 * callback. The fields are not saved in a Bundle, so the dialog must come from newInstance.
 */
package com.telrovik.screenstudio.dialog;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telrovik.screenstudio.model.VideoItem;
import com.telrovik.screenstudio.util.MessageUtils;
import com.telrovik.screenstudio.util.ClickUtils;
import com.screen.recorder.best.devstudio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoEditDialog extends DialogFragment implements View.OnClickListener {
    private EditText nameInput;
    private TextView okButton, cancelButton;
    private Context context;
    /**
     * A private copy of the list the caller is showing, used only for the duplicate-title check.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();
    private VideoItem item;
    private VideoRenameCallback callback;

    /**
     * requestWindowFeature has to run before content is added, so the no-title flag and animation
     * style are set here, ahead of inflation.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        return layoutInflater.inflate(R.layout.dialog_edit_content, viewGroup, false);
    }

    /**
     * The fields are set directly rather than through fragment arguments, so they live only as
     * long as this instance. addAll copies the references into a new list, and a null showingList
     * throws.
     */
    public static VideoEditDialog newInstance(Context context, VideoItem item, List<VideoItem> showingList, VideoRenameCallback callback) {
        VideoEditDialog videoEditDialog = new VideoEditDialog();
        videoEditDialog.context = context;
        videoEditDialog.items.addAll(showingList);
        videoEditDialog.item = item;
        videoEditDialog.callback = callback;

        return videoEditDialog;
    }

    @Override
    public void onResume() {
        // Applied on each resume: full width and content height. This assumes getDialog() and its
        // window are present at this point.
        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // set style dialog
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreated by the framework (after a rotation, say), the dialog has no item, context or
        // callback, so it closes itself.
        if (item == null) {
            dismiss();
            return;
        }

        initViews(view);
    }

    private void initViews(View view) {
        okButton = view.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);

        nameInput = view.findViewById(R.id.edit_text);

        // The text field starts with the stored title unchanged, extension included if the title
        // has one.
        String fileName = item.getTitle();
        nameInput.setText(fileName);
        int pos = fileName.lastIndexOf(".");
        if (pos > 0) {
            String fileNameNotExtension = fileName.substring(0, pos);
        }
    }

    /**
     * Each button first calls ClickUtils.handleClick. Cancel closes the dialog at once. OK closes
     * it only from inside renameItem, after the name passes validation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                ClickUtils.handleClick(context);
                dismiss();
                break;
            case R.id.ok_btn:
                ClickUtils.handleClick(context);
                renameItem(item);
                break;
        }
    }

    /**
     * Validation order: blank after trim, more than 35 characters, invalid characters per
     * ClickUtils, then a title already in the list. Any failure shows a message and keeps the
     * dialog open for another try.
     */
    private void renameItem(VideoItem item) {
        String name = nameInput.getText().toString().trim();
        if (name.equals("")) {
            MessageUtils.showWarning(context, R.string.msg_video_title_empty);
            return;
        }

        if (name.length() > 35) {
            MessageUtils.showMessage(context, R.string.file_name_too_long);
            return;
        }

        File file = new File(item.getFilePath());
        // The new path keeps the old directory and extension. For example,
        // /x/ScreenRecorder/rec1.mp4 renamed to "trip" becomes /x/ScreenRecorder/trip.mp4. A path
        // without a dot gives lastIndexOf -1, and substring throws.
        String extension = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));
        String currentPath = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/"));
        String filePath = currentPath + "/" + name + extension;

        if (ClickUtils.isInvalidName(name)) {
            MessageUtils.showMessage(context, R.string.file_name_errow);
            return;
        }

        if (!hasDuplicateName(name)) {
            // As in the image dialog, the callback fires only when the file and its row were both
            // renamed.
            if (updateMediaStore(name, item, context, filePath)) {
                callback.onRenamed();
            }
            // The dialog closes after any attempt that got past validation, whether or not the
            // rename worked.
            dismiss();
        } else {
            MessageUtils.showMessage(context, R.string.file_exit);
            return;
        }
    }

    /**
     * Returns true only when renameTo succeeded and update threw nothing. An update that matches
     * zero rows still counts as success, since its row count is not read.
     */
    private boolean updateMediaStore(String name, VideoItem video, Context context, String filePath) {
        ContentResolver localContentResolver = context.getContentResolver();
        Cursor localCursor = localContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Video.Media.DATA + " = ?",
                new String[]{video.getFilePath()},
                null);

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Video.Media.TITLE, name);
        contentValues.put(MediaStore.Video.Media.DATA, filePath);
        File file = new File(video.getFilePath());
        // The file is renamed first; renameTo also fails when the file is missing.
        boolean res = file.renameTo(new File(filePath));
        Log.e("xxx ", " frename " + res);
        try {
            // Only then is the row, matched by its old absolute path, given the new DATA and
            // TITLE. If that fails, the file takes its old name back.
            if (res) {
                localContentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        contentValues,
                        MediaStore.Video.Media.DATA + " = ?",
                        new String[]{file.getAbsolutePath()});
            }
        } catch (Exception e) {
            res = false;
            new File(filePath).renameTo(file);
        }

        if (localCursor != null) {
            localCursor.close();
        }
        // A failed rename leaves file and row on the old path and says so.
        if (!res) {
            Toast.makeText(context, context.getString(R.string.rename_fail), Toast.LENGTH_SHORT).show();
        }
        return res;
    }

    /**
     * Scans the list in order, comparing titles with equals, so matching is exact and
     * case-sensitive. It stops at the first match and returns false for an empty list.
     */
    private boolean hasDuplicateName(String fileName) {
        boolean isDuplicate = false;
        int size = items.size();
        if (size > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getTitle().equals(fileName)) {
                    isDuplicate = true;
                    break;
                }

            }
        }
        return isDuplicate;
    }

    /**
     * Has no parameters, so the caller gets no detail about which video changed or its new name.
     */
    public interface VideoRenameCallback {
        void onRenamed();
    }

}
