/*
 * Robolectric tests of the screenshot viewer and the image editor, run with native graphics so
 * pixels are real. setUp writes a 200x100 PNG with a red left half and a green right half into
 * bsRecorder/Screenshots and registers it in the media store. Each test opens ShowImageActivity
 * with that path as an intent extra, clicks views by id and drains the main looper. It then checks
 * the shown bitmap's pixels, the file saved next to the original, media store rows, toasts and the
 * fragment on top. The red/green split makes every turn or mirror visible.
 */
package com.telrovik.screenstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.screen.recorder.best.devstudio.R;
import com.telrovik.screenstudio.activity.ShowImageActivity;
import com.telrovik.screenstudio.activity.TextInputActivity;
import com.telrovik.screenstudio.fragment.edit.ImageEditorFragment;
import com.telrovik.screenstudio.fragment.edit.TextMoreAdjustFragment;
import com.telrovik.screenstudio.fragment.main.ShareImageFragment;
import com.telrovik.screenstudio.util.MediaStoreUtils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The image editor's jobs, from ShowImageActivity opened as the screenshots list opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorTest {
    /**
     * A text fragment under this tag shows a text sticker was added; the add-text tests expect it
     * after real text and its absence after empty text.
     */
    private static final String TAG = ImageEditorFragment.TEXT_EDITOR_TAG;
    private Application app;
    private File dir;
    private File image;
    private ActivityController<ShowImageActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.setUpDevice();
        // AsyncTask background work then runs inline on the calling thread, so after a click
        // idle() only has to deliver the posted results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dir = new File(Environment.getExternalStorageDirectory(), "bsRecorder/Screenshots");
        dir.mkdirs();
        // The whole bitmap is made red first; clipRect then limits drawColor to x 100..200, making
        // the right half green.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(100, 0, 200, 100);
        canvas.drawColor(Color.GREEN);
        image = new File(dir, "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The row lets the delete test see the media entry go.
        MediaStoreUtils.addImage(app.getContentResolver(), app, image.getPath());
    }

    @Test
    public void viewerShowsSharesDeletesAndEditorReturnsToIt() throws Exception {
        ShowImageActivity a = open(image.getPath());
        assertTrue(top(a) instanceof ShareImageFragment);
        ImageView shown = a.findViewById(R.id.image_save);
        // The drawable arrives only after work the looper alone doesn't finish, so this polls up
        // to 100 times with 20 ms real sleeps, idling the looper each round.
        for (int i = 0; i < 100 && shown.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(shown.getDrawable());
        click(a, R.id.share_priew);
        // The share button starts a wrapping intent; the actual ACTION_SEND intent, with its
        // stream Uri, is its EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(a, R.id.btn_show_edit);
        assertTrue(top(a) instanceof ImageEditorFragment);
        // Leaving the editor must bring back the viewer with its edit button visible again.
        click(a, R.id.btn_edit_exit);
        assertTrue(top(a) instanceof ShareImageFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_show_edit).getVisibility());

        click(a, R.id.delete_privew);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting removes the file, its media store row and finishes the activity.
        assertTrue(!image.exists());
        assertEquals(0, rows(image.getPath()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingFileToastsAndFinishes() {
        ShowImageActivity a = open(new File(dir, "gone.png").getPath());
        // A path with no file makes the activity show a toast and finish during setup.
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.image_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotateAndFlipTurnAndMirrorTheImage() {
        ShowImageActivity a = openEditor();
        // Trace: flip_left mirrors sideways, moving red to the right (x 75%). rotate_right turns
        // clockwise, giving 100x200 with red at the bottom. flip_top mirrors vertically, moving
        // red to the top. rotate_left turns back to landscape with red on the left.
        click(a, R.id.btn_flip_left);
        assertEquals(Color.RED, px(shown(a), .75f, .5f));
        click(a, R.id.btn_rotate_right);
        Bitmap b = shown(a);
        assertTrue(b.getHeight() > b.getWidth());
        assertEquals(Color.RED, px(b, .5f, .75f));
        click(a, R.id.btn_flip_top);
        assertEquals(Color.RED, px(shown(a), .5f, .25f));
        click(a, R.id.btn_rotate_left);
        b = shown(a);
        assertTrue(b.getWidth() > b.getHeight());
        assertEquals(Color.RED, px(b, .25f, .5f));
    }

    @Test
    public void cropAfterARotateKeepsTheRectangleTheUserSetsAtFullSize() {
        ShowImageActivity a = openEditor();
        click(a, R.id.btn_rotate_right);   // 100 x 200, red on top
        click(a, R.id.btn_crop);
        View crop = a.findViewById(R.id.crop_view);
        // s is the scale that fits the 100x200 bitmap into the crop view; right and top are the
        // bitmap's right and top edges in view pixels, as it is centred.
        float s = Math.min(crop.getWidth() / 100f, crop.getHeight() / 200f);
        float right = (crop.getWidth() + 100 * s) / 2;
        float top = (crop.getHeight() - 200 * s) / 2;
        // Drags the bottom-right corner up by half the bitmap's shown height, keeping the top
        // 100x100 square, which is red.
        drag(crop, right, top + 200 * s, right, top + 100 * s);
        click(a, R.id.btn_crop_done);
        assertTrue(top(a) instanceof ImageEditorFragment);
        Bitmap b = shown(a);
        assertEquals(b.getWidth(), b.getHeight());
        // The bottom of the result is still red, so the kept half is the upper one.
        assertEquals(Color.RED, px(b, .5f, .95f));
        click(a, R.id.btn_edit_save);
        // The crop is saved at the bitmap's pixel size, 100x100, not at its on-screen size.
        b = BitmapFactory.decodeFile(newImage().getPath());
        assertEquals(100, b.getWidth());
        assertEquals(100, b.getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // the view wider than twice the bitmap
    public void cropWithTheCornerDraggedPastTheOtherKeepsOnePixel() {
        ShowImageActivity a = openEditor();
        click(a, R.id.btn_crop);
        View crop = a.findViewById(R.id.crop_view);
        // s and the offsets give the shown image's top-left corner, the start point of the drag
        // below.
        float s = Math.min(crop.getWidth() / 200f, crop.getHeight() / 100f);
        // Drags the top-left corner 50 px past the view's bottom-right, beyond the opposite
        // corner; the crop still keeps a width of one pixel.
        drag(crop, (crop.getWidth() - 200 * s) / 2, (crop.getHeight() - 100 * s) / 2, crop.getWidth() + 50, crop.getHeight() + 50);
        click(a, R.id.btn_crop_done);
        assertTrue(top(a) instanceof ImageEditorFragment);
        click(a, R.id.btn_edit_save);
        assertEquals(1, BitmapFactory.decodeFile(newImage().getPath()).getWidth());
    }

    @Test
    public void saveWritesTheRotatedImageAtFullSizeAndRowThenFinishes() {
        ShowImageActivity a = openEditor();
        click(a, R.id.btn_rotate_right);
        click(a, R.id.btn_edit_save);
        // newImage expects exactly one file besides shot.png, so a save must add a new file and
        // leave the original.
        File saved = newImage();
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        // The rotated image is saved at full size, 100x200, with red on top and green below.
        assertEquals(100, b.getWidth());
        assertEquals(200, b.getHeight());
        assertEquals(Color.RED, px(b, .5f, .25f));
        assertEquals(Color.GREEN, px(b, .5f, .75f));
        // Exactly one media store row is added for the new file.
        assertEquals(1, rows(saved.getPath()));
        assertEquals(a.getString(R.string.edit_image_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void addedAndEditedTextIsInTheSavedImage() {
        ShowImageActivity a = openEditor();
        click(a, R.id.btn_add_text);
        // answer completes the TextInputActivity round trip, so the text sticker now exists.
        answer(a, "HI");
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(TAG));
        ImageEditorFragment editor = (ImageEditorFragment) top(a);
        // Blue pixels of the sticker layer before the edit, the baseline for the longer text.
        int before = bluePixels(editor.captureStickerView());
        editor.onDoubleTap(); // what the text sticker's edit icon calls
        Intent request = answer(a, "HI THERE");
        // The edit request carries the sticker's current text.
        assertEquals("HI", request.getStringExtra(TextInputActivity.EXTRA_CURRENT_TEXT_STICKER));
        // "HI THERE" covers more blue pixels than "HI", which proves the sticker was changed
        // rather than duplicated.
        assertTrue(bluePixels(editor.captureStickerView()) > before);
        click(a, R.id.btn_edit_save);
        // The text is drawn into the saved file, not only shown on screen.
        assertTrue(bluePixels(BitmapFactory.decodeFile(newImage().getPath())) > 0);
    }

    @Test
    public void editorAndItsTextMenuComeBackWhenTheScreenIsRecreated() {
        ShowImageActivity a = openEditor();
        click(a, R.id.btn_add_text);
        answer(a, "HI");
        // recreate replaces the activity instance, so a must be read again from the controller.
        a = controller.recreate().get();
        idle();
        assertTrue(top(a) instanceof ImageEditorFragment);
        // Wider than tall means the unrotated 200x100 image came back.
        assertTrue(shown(a).getWidth() > shown(a).getHeight()); // decoded again from its file
        DiscreteSeekBar size = null; // the text menu's size bar, built anew with the menu's first size
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof TextMoreAdjustFragment) {
                size = f.getView().findViewById(R.id.sb_size_text);
            }
        }
        // The bar's progress counts from MIN_FONT_SIZE; if no TextMoreAdjustFragment was found,
        // size stays null and this line throws.
        assertEquals(20, TextMoreAdjustFragment.MIN_FONT_SIZE + size.getProgress());
    }

    @Test
    public void emptyTextAddsNothing() {
        ShowImageActivity a = openEditor();
        click(a, R.id.btn_add_text);
        // Empty text adds no text fragment, and the saved image has no blue pixels.
        answer(a, "");
        assertNull(a.getSupportFragmentManager().findFragmentByTag(TAG));
        click(a, R.id.btn_edit_save);
        assertEquals(0, bluePixels(BitmapFactory.decodeFile(newImage().getPath())));
    }

    private ShowImageActivity open(String path) {
        // The path travels in the "image_video" extra, as the screenshots list passes it.
        Intent intent = new Intent(app, ShowImageActivity.class).putExtra("image_video", path);
        // The controller is kept so that a test can recreate the activity.
        controller = Robolectric.buildActivity(ShowImageActivity.class, intent).setup();
        return controller.get();
    }

    private ShowImageActivity openEditor() {
        ShowImageActivity a = open(image.getPath());
        click(a, R.id.btn_show_edit);
        return a;
    }

    private Intent answer(ShowImageActivity a, String text) {
        // Takes the pending startActivityForResult request; the intent that started
        // TextInputActivity is returned for checks on its extras.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, request.intent).setup().get();
        ((EditText) input.findViewById(R.id.edit_text_input)).setText(text);
        input.findViewById(R.id.btn_text_input_done).performClick();
        // The result is handed back by hand, because the two activities are built separately and
        // nothing routes it between them.
        shadowOf(a).callOnActivityResult(request.requestCode, shadowOf(input).getResultCode(),
                shadowOf(input).getResultIntent());
        idle();
        return request.intent;
    }

    private File newImage() {
        // Every file except the original counts, and exactly one must exist.
        File[] files = dir.listFiles((d, name) -> !name.equals(image.getName()));
        assertEquals(1, files.length);
        return files[0];
    }

    private int rows(String path) {
        // Counts rows whose _data column equals the path.
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            return c.getCount();
        }
    }

    private static Fragment top(ShowImageActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.containerFrag);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs everything posted to the paused main looper that falls due within one second of
        // virtual time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // A down at the start point, a single move to the end point 50 ms later, and an up there
        // 50 ms after that.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    private static Bitmap shown(Activity a) {
        // Reads the editor's ImageView, which must hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_edit)).getDrawable()).getBitmap();
    }

    private static int px(Bitmap b, float fx, float fy) {
        // Fractions map inside the bounds, e.g. fx 0.75 on width 200 gives x = (int)(0.75 * 199) =
        // 149, in the right half.
        return b.getPixel((int) (fx * (b.getWidth() - 1)), (int) (fy * (b.getHeight() - 1)));
    }

    /** Pixels of the text's colour, blue, which the red and green picture has none of. */
    private static int bluePixels(Bitmap b) {
        // All pixels are copied row by row, with the stride equal to the width.
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Blue above 180 with red and green below 80 counts; anti-aliased text edges beyond those
        // limits are not counted.
        return (int) java.util.Arrays.stream(p)
                .filter(c -> Color.blue(c) > 180 && Color.red(c) < 80 && Color.green(c) < 80).count();
    }
}
