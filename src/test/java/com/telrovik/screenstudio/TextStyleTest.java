/*
 * Robolectric tests of the image editor's text menu. setUp writes a 200x100 red PNG under
 * bsRecorder/Screenshots, opens ShowImageActivity on it and enters edit mode. It then taps
 * add-text and answers the text request with "Hello", so each test starts with exactly one
 * TextSticker. Tests switch tabs in the text editor's TabLayout, click list items or step seek
 * bars, and read the editor fragment's private currentSticker to check its typeface, colour, size,
 * alpha or matrix. layout() has to follow every interaction, because it idles the looper and lays
 * out the whole window, and RecyclerView holders exist only after layout.
 */
package com.telrovik.screenstudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.screen.recorder.best.devstudio.R;
import com.telrovik.screenstudio.activity.ShowImageActivity;
import com.telrovik.screenstudio.colorpicker.ColorAdapter;
import com.telrovik.screenstudio.fragment.base.common.TextStyleFragment;
import com.telrovik.screenstudio.fragment.edit.BackgroundMenuFragment;
import com.telrovik.screenstudio.fragment.edit.ImageEditorFragment;
import com.telrovik.screenstudio.fragment.edit.OpacityFragment;
import com.telrovik.screenstudio.fragment.edit.TextMoreAdjustFragment;
import com.telrovik.screenstudio.fragment.edit.ToolMenuFragment;
import com.xiaopo.flying.sticker.TextSticker;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/** The image editor's text menu: each tab acts on the text sticker just added, as the editor's handlers say. */
@RunWith(RobolectricTestRunner.class)
public class TextStyleTest {
    private ShowImageActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
        File dir = new File(Environment.getExternalStorageDirectory(), "bsRecorder/Screenshots");
        dir.mkdirs();
        File png = new File(dir, "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect on the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The "image_video" extra carries the file path the activity opens.
        Intent intent = new Intent().putExtra("image_video", png.getPath());
        activity = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        layout();
        activity.findViewById(R.id.btn_show_edit).performClick();
        layout();
        activity.findViewById(R.id.btn_add_text).performClick();
        // Add-text starts an activity for result; instead of running it, the test answers
        // RESULT_OK with the text in the EXTRA_TEXT_INPUTED extra.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_TEXT_INPUTED", "Hello"));
        layout();
    }

    @Test
    public void fontTabSetsTheTypeface() {
        // Item 4 of the font list must set the very Typeface.SERIF instance; assertSame compares
        // references.
        item(view(TextStyleFragment.class, R.id.recyclerview), 4);
        assertSame(Typeface.SERIF, sticker().getTextPaint().getTypeface());
    }

    @Test
    public void backgroundTabSetsTheTextToThePatternAndThePickedColour() throws Exception {
        tab(1);
        RecyclerView patterns = view(BackgroundMenuFragment.class, R.id.rv_list_background);
        patterns.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_background_editor).performClick();
        // The first pattern sets the sticker text to a file name listed under the assets folder
        // "bg"; on failure the message shows the actual text.
        assertTrue(sticker().getText(), Arrays.asList(activity.getAssets().list("bg")).contains(sticker().getText()));

        RecyclerView picker = view(BackgroundMenuFragment.class, R.id.rv_picker);
        ColorAdapter colors = (ColorAdapter) picker.getAdapter();
        // Offsetting by getHalfPadding() skips the leading positions the adapter reports as
        // padding; the expected colour is read at the same adapter position.
        int position = colors.getHalfPadding() + 4;
        item(picker, position);
        assertEquals((int) colors.getColors().get(position), sticker().getTextPaint().getColor());
    }

    @Test
    public void adjustTabSizeBarSetsTheTextSize() {
        tab(2);
        DiscreteSeekBar size = view(TextMoreAdjustFragment.class, R.id.sb_size_text);
        int before = sticker().getTextSize();
        // One DPAD_RIGHT key step raises the bar's progress, and the text size must then equal
        // MIN_FONT_SIZE plus the new progress.
        size.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(sticker().getTextSize() > before);
        assertEquals(TextMoreAdjustFragment.MIN_FONT_SIZE + size.getProgress(), sticker().getTextSize());
    }

    @Test
    public void toolsTabRotatesMovesAndZooms() {
        tab(3);
        RecyclerView tools = view(ToolMenuFragment.class, R.id.recyclerview);
        // The centre and scale are recorded first, so the rotation, shift and zoom can be checked
        // as changes from them.
        PointF centre = sticker().getMappedCenterPoint();
        float scale = scale(sticker().getMatrix());
        item(tools, 1); // rotate -5 degrees about the centre
        item(tools, 3); // up 5 px
        // Item 7 may lie off screen; scrolling and laying out create its holder before the lookup.
        tools.scrollToPosition(7);
        layout();
        item(tools, 7); // zoom in 1.1 about the centre
        Matrix matrix = sticker().getMatrix();
        float[] v = new float[9];
        matrix.getValues(v);
        // With rotation θ and uniform scale s, MSCALE_X is s·cosθ and MSKEW_Y is s·sinθ, so atan2
        // gives θ whatever s is; the zoom leaves the angle at -5.
        assertEquals(-5, Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])), 0.01);
        assertEquals(scale * 1.1f, scale(matrix), 0.001);
        // Rotation and zoom about the centre leave it fixed, so only the upward shift moves it: x
        // unchanged, y smaller by 5.
        assertEquals(centre.x, sticker().getMappedCenterPoint().x, 0.01);
        assertEquals(centre.y - 5, sticker().getMappedCenterPoint().y, 0.01);
    }

    @Test
    public void toolsTabOpacityBarSetsTheStickerOpacity() {
        tab(3);
        // Item 0 shows OpacityFragment; the bar's parent has to be visible for it to count as
        // shown.
        item(view(ToolMenuFragment.class, R.id.recyclerview), 0);
        DiscreteSeekBar opacity = view(OpacityFragment.class, R.id.seekbar);
        assertEquals(View.VISIBLE, ((View) opacity.getParent()).getVisibility());
        opacity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(sticker().getAlpha() < 255);
        // One left step lowers the progress; alpha is 20 plus the progress, so it ends below 255.
        assertEquals(20 + opacity.getProgress(), sticker().getAlpha());
    }

    @Test
    public void expandButtonHidesTheMenu() {
        activity.findViewById(R.id.btn_expand_text_editor).performClick();
        layout();
        // The text editor fragment is looked up by TEXT_EDITOR_TAG and must be hidden, not
        // removed.
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentByTag(ImageEditorFragment.TEXT_EDITOR_TAG).isHidden());
    }

    private TextSticker sticker() {
        Fragment editor = activity.getSupportFragmentManager().findFragmentById(R.id.containerFrag);
        // currentSticker is a private field of the fragment in containerFrag, so it is read by
        // reflection.
        return ReflectionHelpers.getField(editor, "currentSticker");
    }

    private <T extends View> T view(Class<? extends Fragment> type, int id) {
        // Only fragments added to the activity's own manager are searched; the first one of the
        // given type wins.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        // Fails the test when no fragment of that type is attached, for example before its tab was
        // opened.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void tab(int index) {
        TabLayout tabs = activity.findViewById(R.id.tablayout_text_editor);
        // Clicking the tab's view goes through TabLayout's own tap handling.
        tabs.getTabAt(index).view.performClick();
        layout();
    }

    private void item(RecyclerView list, int position) {
        // The holder is null until the list has laid out that position, so callers scroll and lay
        // out before asking for far items.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        layout();
    }

    private static float scale(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        // The length of the matrix's first column is the scale after rotation, e.g. scale 2 turned
        // 30° gives (1.732, 1) and a hypot of 2.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    private void layout() {
        // Advancing 200 ms first lets delayed messages posted by the last action run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs at the display size force a full measure and layout pass, even though
        // Robolectric does not lay out the window here.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
    }
}
