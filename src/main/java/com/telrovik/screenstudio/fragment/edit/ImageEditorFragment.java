/*
 * Runs an image editor over a full-size working bitmap. The image view only ever shows a copy
 * scaled to the screen width. Rotate and flip bake their change into the bitmap at once. Crop
 * hands the bitmap to a CropFragment, and the result comes back through onBitmapReady. Text comes
 * from TextInputActivity: onActivityResult either adds a TextSticker to the StickerView or
 * rewrites currentSticker. A TextEditorFragment stored under TEXT_EDITOR_TAG then calls the
 * TextEditorListener methods, which change currentSticker only when it is a TextSticker. Save
 * sends either the bitmap or a drawing of the sticker view to SaveImageTask, whose callback
 * finishes the activity.
 */
package com.telrovik.screenstudio.fragment.edit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bsoft.core.BannerAdBuilder;
import com.google.android.gms.ads.AdView;
import com.telrovik.screenstudio.activity.ShowImageActivity;
import com.telrovik.screenstudio.activity.TextInputActivity;
import com.telrovik.screenstudio.listener.TextEditorListener;
import com.telrovik.screenstudio.listener.StickerDoubleTapListener;
import com.telrovik.screenstudio.util.BitmapUtil;
import com.telrovik.screenstudio.util.ClickUtils;
import com.telrovik.screenstudio.util.Logger;
import com.telrovik.screenstudio.util.ToastUtil;
import com.telrovik.screenstudio.util.task.SaveImageTask;
import com.screen.recorder.best.devstudio.R;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class ImageEditorFragment extends BaseFragment implements View.OnClickListener, CropFragment.CropResultListener, StickerDoubleTapListener.DoubleTapCallback, TextEditorListener, SaveImageTask.SaveImageCallback {

    /**
     * Used as the tag when the text editor fragment is added, found, shown and hidden, and as the
     * name of its back stack entry.
     */
    public static final String TEXT_EDITOR_TAG = "ThugLifeTextEditorFragment";
    /**
     * Sent with the storage permission request made in updateStickerIcons.
     */
    public static final int PERMISSION_REQUEST_CODE = 110;
    private static final String SAMPLE_CROP_TAG = "SampleCropImage";
    private ImageView stickerImage;
    private FrameLayout adContainer;
    private BitmapStickerIcon closeIcon;
    private BitmapStickerIcon flipIcon;
    private BitmapStickerIcon scaleIcon;
    private BitmapStickerIcon editIcon;
    private ImageView editImage;
    private ImageView cropIcon;
    private ImageView rotateRightIcon;
    private ImageView rotateLeftIcon;
    private ImageView flipHorizontalIcon;
    private ImageView flipVerticalIcon;
    /**
     * Full-size working image. Rotate, flip, crop and onBitmapReady each replace it, and the
     * screen shows a scaled copy rather than this bitmap.
     */
    private Bitmap bitmap;
    private DisplayMetrics displayMetrics;
    private String stickerText;
    private String imagePath;
    private String outputPath;
    private int selectedIndex;
    private AdView adView;
    private StickerView stickerView;
    /**
     * Each rotate and flip gives this a new Matrix and resets it afterwards. Crop and save pass it
     * to createBitmap.
     */
    private Matrix matrix = new Matrix();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment.
     * highlightButton posts its 100 ms icon resets through it.
     */
    private Handler handler = new Handler();

    SaveImageTask.SaveImageCallback resultListener = null;
    // Variables for sticker
    private boolean stickerLocked = true;
    /**
     * Running total of the rotations applied: +90 for right, -90 for left, and a vertical flip
     * adds 180 when the total is 0 and subtracts 180 otherwise.
     */
    private float rotationDegrees = 0;
    /**
     * The sticker that the text editor callbacks act on. It is set when a text sticker is added or
     * touched, and stays null until then.
     */
    private Sticker currentSticker = null;

    /**
     * Degrees per rotate tap. onRotateAltClick uses +5 and onRotateClick uses the negated -5.
     */
    private float rotateAngle = 5f;
    private float rotateAngleReverse = rotateAngle * -1;
    /**
     * Passed as the menu position when a new sticker is followed by a text editor that does not
     * exist yet.
     */
    private int defaultTextPosition = 20;

    /**
     * Step sizes in pixels for postTranslate. Android's y axis grows downward, so up is -5 and
     * down is +5.
     */
    private float moveUpDistance = -5;
    private float moveLeftDistance = -5;
    private float moveRightDistance = 5;
    private float moveDownDistance = -moveUpDistance;
    /**
     * Largest fitted spacing that onPaddingChanged has computed. It only ever grows, so once it
     * rises, higher touch values are accepted.
     */
    private float minTextSpacing = 0;
    /**
     * Set when Add text is tapped, even before any text comes back, and never cleared. It makes
     * save capture the sticker view instead of writing the plain bitmap.
     */
    private boolean hasNewText = false;
    /**
     * The bitmap is kept in a field, not in args. Every transform reads it, so it must be set
     * before onSetup runs: a fragment the system recreates decodes it again from the path that
     * args hold under "image_video".
     */
    public static ImageEditorFragment newInstance(Bundle args, Bitmap resultBitmap) {
        ImageEditorFragment imageFragment = new ImageEditorFragment();
        imageFragment.bitmap = resultBitmap;
        imageFragment.setArguments(args);
        return imageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(getArguments().getString("image_video"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_edit, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onSetup() {
        // bindViews has to come first: fitImageToScreen writes into editImage, and
        // bindClickListeners needs stickerView for the icons and the listener.
        bindViews();
        bindClickListeners();
        fitImageToScreen();
        loadBannerAd();
    }

    private void bindClickListeners() {
        getView().findViewById(R.id.btn_crop).setOnClickListener(this);
        getView().findViewById(R.id.btn_rotate_left).setOnClickListener(this);
        getView().findViewById(R.id.btn_rotate_right).setOnClickListener(this);
        getView().findViewById(R.id.btn_flip_left).setOnClickListener(this);
        getView().findViewById(R.id.btn_flip_top).setOnClickListener(this);
        getView().findViewById(R.id.btn_edit_exit).setOnClickListener(this);
        getView().findViewById(R.id.btn_edit_save).setOnClickListener(this);
        getView().findViewById(R.id.btn_add_text).setOnClickListener(this);

        // stickerImage and editImage look up the same id, so the tap listener below sits on the
        // edited image itself.
        stickerImage = getView().findViewById(R.id.img_edit);
        initStickerIcons(); // Init close, scale, flip, edit icons.
        setupStickerListener();

        // A tap on the image outside any sticker clears the selection and hides the text editor.
        stickerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches leave stickerLocked false and pass false to
                // stickerView.setShowSelection.
                if (stickerLocked) {
                    stickerLocked = !stickerLocked;
                    stickerView.setShowSelection(stickerLocked);
                } else
                    stickerView.setShowSelection(stickerLocked);
                // Hide text options container
                hideTextOptions();
            }
        });
    }

    private void bindViews() {
        editImage = getView().findViewById(R.id.img_edit);
        cropIcon = getView().findViewById(R.id.img_edit_crop);
        rotateLeftIcon = getView().findViewById(R.id.img_edit_rotateL);
        rotateRightIcon = getView().findViewById(R.id.img_edit_rotateR);
        flipHorizontalIcon = getView().findViewById(R.id.img_edit_flipR);
        flipVerticalIcon = getView().findViewById(R.id.img_edit_flipT);
        stickerView = (StickerView) findView(R.id.sticker_view);
        adContainer = (FrameLayout) findView(R.id.edit_adView);
    }

    public void loadBannerAd() {
        // This local shadows the adView field. It looks up by id the same container that bindViews
        // stored in adContainer.
        FrameLayout adView = getView().findViewById(R.id.edit_adView);
        // The builder gets the host activity, the container and the ad unit id string from
        // resources, and load() starts the request.
        BannerAdBuilder.create(
                requireActivity(),
                adView
        ).setAdUnitId(getString(R.string.banner_ad_id)).load();
    }

    private void setupStickerListener() {
        // Only the touch-down and delete callbacks change editor state. The others just log or do
        // nothing.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Logger.log("TAG", "1");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                // Deleting a text sticker closes its options panel. currentSticker keeps pointing
                // at the deleted sticker.
                if (sticker instanceof TextSticker) {
                    hideTextOptions();
                }
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                // A touch on any sticker picks which icon set it shows and, for text, opens its
                // options.
                updateSelectedSticker(sticker);
                Logger.log("onStickerTouchedDown", "clicked");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Logger.log("TAG", "5");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Logger.log("TAG", "6");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Logger.log("TAG", "7");
            }
        });
    }

    /**
     * For a TextSticker, shows the text options at its getTextSize() value, adds the edit icon
     * and makes it currentSticker. Other stickers get three icons and leave currentSticker unchanged. Both
     * paths lock again if unlocked.
     */
    private void updateSelectedSticker(Sticker sticker) {
        if (sticker instanceof TextSticker) {
            getFragmentManager().findFragmentByTag(TEXT_EDITOR_TAG);
            TextSticker textSticker = (TextSticker) sticker;
            showTextOptions(textSticker.getTextSize(), textSticker);
            updateStickerIcons(true);
            this.currentSticker = sticker;

            if (!stickerLocked) {
                stickerLocked = !stickerLocked;
                stickerView.setShowSelection(stickerLocked);
            }

        } else {
            updateStickerIcons(false);
            if (!stickerLocked) {
                stickerLocked = !stickerLocked;
                stickerView.setShowSelection(stickerLocked);
            }
        }
    }

    private void addTextSticker(String text) {
        // New text is blue and centred. resizeText runs after the text and alignment are set so
        // the sticker's bounds fit the laid-out text.
        TextSticker textSticker = new TextSticker(getContext());
        textSticker.setText(text);
        textSticker.setTextColor(Color.BLUE);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();
        // Becomes currentSticker before it is added, so the editor callbacks that follow act on
        // it.
        currentSticker = textSticker;
        stickerView.addSticker(textSticker);
        updateStickerIcons(true);
        // Shows the selection with the new icons on the freshly added sticker.
        stickerView.setShowSelection(true);
    }

    private void initStickerIcons() {
        // The second argument gives each icon a different position value from 0 to 3. Each icon's
        // event decides what a tap on it does.
        closeIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_close_white_18dp), 0);
        closeIcon.setIconEvent(new DeleteIconEvent());

        scaleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_scale_white_18dp), 3);
        scaleIcon.setIconEvent(new ZoomIconEvent());

        flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_edit_png), 2);
        // setCallback returns the listener, so this chain wires the edit icon's tap to this
        // fragment's onDoubleTap.
        editIcon.setIconEvent(new StickerDoubleTapListener().setCallback(this));
    }

    /**
     * The edit icon is given only for a TextSticker, because onDoubleTap casts currentSticker to
     * TextSticker. The permission check runs on every icon update.
     */
    private void updateStickerIcons(boolean hasText) {
        if (hasText) {
            stickerView.setIcons(Arrays.asList(closeIcon, scaleIcon, flipIcon, editIcon));
        } else
            stickerView.setIcons(Arrays.asList(closeIcon, scaleIcon, flipIcon));

        // Only the icons mark a selected sticker; the border stays hidden.
        stickerView.setShowBorder(false);
        stickerView.setShowIcons(true);

        // A missing write or read grant triggers the request, which asks only for write access.
        // The grant result goes to the activity under PERMISSION_REQUEST_CODE.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * requestCode and resultCode are not checked, so any result with data is handled. Without
     * EXTRA_STATUS_TEXT_EDIT the data must carry EXTRA_TEXT_INPUTED, and an empty text adds
     * nothing. The edit path needs currentSticker to be a TextSticker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A missing EXTRA_STATUS_TEXT_EDIT means the input screen was opened from Add text,
            // not from the edit icon.
            if (data.getStringExtra("EXTRA_STATUS_TEXT_EDIT") == null) { // Add new sticker
                if (!data.getStringExtra("EXTRA_TEXT_INPUTED").equals(""))  // Check if the edittext has content
                {
                    addTextSticker(data.getStringExtra("EXTRA_TEXT_INPUTED"));

                    // Passing no sticker makes an existing editor reset its padding to 0 and
                    // opacity to 255. Otherwise a new editor opens at position 20.
                    showTextOptions(defaultTextPosition, null);

                }
            } else {
                ((TextSticker) currentSticker).setText(data.getStringExtra("EXTRA_STATUS_TEXT_EDIT"));  // Update the new text content
                ((TextSticker) currentSticker).resizeText();
            }
        }
    }

    /**
     * Reuses an existing TextEditorFragment and loads the sticker's values into it; padding and
     * font size both come from getLineSpacingExtra(). With no sticker, padding resets to 0 and opacity to 255.
     * Otherwise a new menu is opened at currentPosition.
     */
    public void showTextOptions(int currentPosition, TextSticker currentSticker) {
        FragmentManager fm = getFragmentManager();

        Fragment frag = fm.findFragmentByTag(TEXT_EDITOR_TAG);

        if (frag instanceof TextEditorFragment) {
            // The existing editor is shown again, not recreated, so its listener and state carry
            // over.
            FragmentTransaction trans = fm.beginTransaction();
            trans.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            trans.show(frag);
            trans.commit();
            if (currentSticker != null) {
                TextEditorFragment textEditorFragment = (TextEditorFragment) frag;
                textEditorFragment.setPadding((int) currentSticker.getLineSpacingExtra());
                textEditorFragment.setOpacity(currentSticker.getAlpha());
                textEditorFragment.setFontSize((int) currentSticker.getLineSpacingExtra());
            } else {
                TextEditorFragment textEditorFragment = (TextEditorFragment) frag;
                textEditorFragment.setPadding(0);
                textEditorFragment.setOpacity(255);
            }

        } else {
            showTextMenu(currentPosition);
        }
    }

    private void showTextMenu(int currentPosition) {
        // Called only when no fragment holds TEXT_EDITOR_TAG, so there is at most one editor in
        // the back stack.
        FragmentManager fm = getFragmentManager();

        FragmentTransaction trans = fm.beginTransaction();

        trans.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

        TextEditorFragment textEditorFragment = TextEditorFragment.newInstance(currentPosition);
        // The listener must be set before the commit. Every styling, move, rotate and zoom
        // callback reaches this fragment through it.
        textEditorFragment.setListener(this); // Set listener to get changes from TextEditorFragment
        trans.add(R.id.container_menu_setting_text, textEditorFragment, TEXT_EDITOR_TAG);
        // Being on the back stack lets Back remove the editor. hideTextOptions only hides it.
        trans.addToBackStack(TEXT_EDITOR_TAG);
        trans.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop:
                // Index 1 is crop, 2 rotate left, 3 rotate right, 4 flip horizontal and 5 flip
                // vertical.
                highlightButton(1);// highLight icon crop
                // Applies matrix (identity: each rotate and flip is baked into bitmap at once) so the
                // crop screen gets the bitmap as currently edited.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);   // Update Bitmap
                // The crop screen is added to the activity's containerFrag with this fragment as
                // listener. onBitmapReady pops it off again.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.containerFrag, CropFragment.newInstance(bitmap, this))
                        .addToBackStack(CropFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.btn_rotate_left:
                highlightButton(2);// highLight icon
                rotateLeft();
                rotationDegrees -= 90;
                break;
            case R.id.btn_rotate_right:
                highlightButton(3);// highLight icon
                rotateRight();
                rotationDegrees += 90;
                break;
            case R.id.btn_flip_left:
                highlightButton(4);// highLight icon
                flipHorizontal();
                break;
            case R.id.btn_flip_top:
                highlightButton(5);// highLight icon
                flipVertical();
                // From 0 the total becomes 180. From 90 it becomes -90.
                if (rotationDegrees == 0)
                    rotationDegrees += 180;
                else
                    rotationDegrees -= 180;
                break;
            case R.id.btn_edit_exit:
                // Pops the activity's back stack, which leaves this editor when it is the top
                // entry.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_edit_save:
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);   // Update Bitmap for saving
                Bundle bundle = new Bundle();
                bundle.putString("fun_fragment", "EDIT");
                // With text, the saved image is the sticker view drawn at its on-screen size.
                // Without text, it is the full-size bitmap.
                if (hasNewText) {
                    // Selection is switched off before the capture so that the selection is not
                    // drawn into the saved picture.
                    stickerView.setShowSelection(false);
                    new SaveImageTask(getActivity(), captureStickerView(), null, this).execute();
                    ToastUtil.show(getContext(), R.string.edit_image_complete);
                } else {
                    stickerView.setShowSelection(false);
                    new SaveImageTask(getActivity(), bitmap, null, this).execute();
                    ToastUtil.show(getContext(), R.string.edit_image_complete);
                }
                break;
            case R.id.btn_add_text:
                Intent intent = new Intent(getContext(), TextInputActivity.class);
                // Request code 118 is shared with onDoubleTap. onActivityResult tells the two
                // apart by the extras.
                startActivityForResult(intent, 118);
                hasNewText = true;
                break;
        }
    }

    public void hideTextOptions() {
        // Hiding rather than removing keeps the fragment, so showTextOptions can find it and show
        // it again.
        FragmentManager fm = getFragmentManager();
        Fragment frag = fm.findFragmentByTag(TEXT_EDITOR_TAG);
        if (frag instanceof TextEditorFragment) {
            FragmentTransaction trans = fm.beginTransaction();
            trans.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            trans.hide(frag);
            trans.commit();
        }
    }

    private void rotateRight() {
        matrix = new Matrix();
        // A 90-degree matrix swaps the dimensions in createBitmap. For example, a 1080x1920 bitmap
        // becomes 1920x1080.
        matrix.postRotate(90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        // The host activity must be a ShowImageActivity; with any other host this cast throws
        // ClassCastException.
        int[] size = ClickUtils.getScreenSize(((ShowImageActivity) activity));
        int screenWidth = size[0];
        // Only this scaled copy is displayed. bitmap keeps its full size for crop and save.
        Bitmap res = BitmapUtil.scaleBitmap(bitmap, screenWidth, screenWidth);
        editImage.setImageBitmap(res);
        // The change is baked into bitmap, so nothing is left for crop and save to apply.
        matrix.reset();
    }

    private void rotateLeft() {
        matrix = new Matrix();
        // A negative angle turns the bitmap counter-clockwise about its centre.
        matrix.postRotate(-90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        int[] size = ClickUtils.getScreenSize(((ShowImageActivity) activity));
        int screenWidth = size[0];
        Bitmap res = BitmapUtil.scaleBitmap(bitmap, screenWidth, screenWidth);
        editImage.setImageBitmap(res);
        // The change is baked into bitmap, so nothing is left for crop and save to apply.
        matrix.reset();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Scaling (1, -1) and then rotating 180 degrees about the same center maps (x, y) to (-x, y),
     * which mirrors left to right. The rotation is baked into bitmap, and matrix is then reset.
     */
    private void flipHorizontal() {
        matrix = new Matrix();
        matrix.postScale(1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postRotate(180, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        int[] size = ClickUtils.getScreenSize(((ShowImageActivity) activity));
        int screenWidth = size[0];
        Bitmap res = BitmapUtil.scaleBitmap(bitmap, screenWidth, screenWidth);
        editImage.setImageBitmap(res);
        // The change is baked into bitmap, so nothing is left for crop and save to apply.
        matrix.reset();
    }

    private void flipVertical() {
        matrix = new Matrix();
        // Scaling (-1, 1) and then rotating 180 degrees about the same centre maps (x, y) to (x,
        // -y), which mirrors top to bottom. The scale factors are the mirror image of those in
        // flipHorizontal.
        matrix.postScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        matrix.postRotate(180, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        int[] size = ClickUtils.getScreenSize(((ShowImageActivity) activity));
        int screenWidth = size[0];
        Bitmap res = BitmapUtil.scaleBitmap(bitmap, screenWidth, screenWidth);
        editImage.setImageBitmap(res);
        // The change is baked into bitmap, so nothing is left for crop and save to apply.
        matrix.reset();
    }

    @Override
    public void onBitmapReady(Bitmap Bitmap) {
        // Removes the crop screen before adopting its result. The cropped bitmap becomes the new
        // full-size working image.
        getActivity().getSupportFragmentManager().popBackStack();
        this.bitmap = Bitmap;
        int[] size = ClickUtils.getScreenSize(((ShowImageActivity) activity));
        int screenWidth = size[0];
        Bitmap res = BitmapUtil.scaleBitmap(bitmap, screenWidth, screenWidth);
        editImage.setImageBitmap(res);
    }

    // Briefly show the pressed icon of the tapped button
    private void highlightButton(int selectedIndex) {
        // Each case swaps in the pressed drawable and restores the normal one after 100 ms. Values
        // outside 1 to 5 do nothing.
        switch (selectedIndex) {
            case 1:
                cropIcon.setImageResource(R.drawable.ic_edit_crop_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cropIcon.setImageResource(R.drawable.ic_edit_crop);
                    }
                }, 100);
                break;
            case 2:
                rotateLeftIcon.setImageResource(R.drawable.ic_edit_rotate1_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateLeftIcon.setImageResource(R.drawable.ic_edit_rotate1);
                    }
                }, 100);
                break;
            case 3:
                rotateRightIcon.setImageResource(R.drawable.ic_edit_rotate2_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateRightIcon.setImageResource(R.drawable.ic_edit_rotate2);
                    }
                }, 100);
                break;
            case 4:
                flipHorizontalIcon.setImageResource(R.drawable.ic_edit_flip1_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipHorizontalIcon.setImageResource(R.drawable.ic_edit_flip1);
                    }
                }, 100);
                break;
            case 5:
                flipVerticalIcon.setImageResource(R.drawable.ic_edit_flip2_press);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flipVerticalIcon.setImageResource(R.drawable.ic_edit_flip2);
                    }
                }, 100);
                break;
        }
    }

    public void fitImageToScreen() {
        displayMetrics = new DisplayMetrics();
        // Reads the real display width from the window, so the first image shown fits the same
        // width box that the later transforms use.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        Bitmap res = BitmapUtil.scaleBitmap(bitmap, screenWidth, screenWidth);
        editImage.setImageBitmap(res);
    }

    public Bitmap captureStickerView() {
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The capture has the sticker view's size and ARGB_8888 format. The view must already be
        // laid out, because a zero width or height makes createBitmap throw. The local bitmap
        // shadows the field and leaves it unchanged.
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(),
                stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw renders the view with its current sticker state, so the selection must already be
        // hidden when this runs.
        stickerView.draw(canvas);

        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public Uri saveBitmapToGallery(Context context, Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage stores the bitmap in the media store under the title "Title" and returns the
        // new entry's URI as a string, which is parsed here.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Saving the image finishes the host activity.
     */
    @Override
    public void onImageSaved(String path) {
        getActivity().finish();
    }

    /**
     * currentSticker must be a TextSticker. Its current text goes to TextInputActivity, and the
     * edited text comes back through the EXTRA_STATUS_TEXT_EDIT branch of onActivityResult.
     */
    @Override
    public void onDoubleTap() {
        Intent intent = new Intent(getContext(), TextInputActivity.class);
        // Sends the sticker's current text under EXTRA_CURRENT_TEXT_STICKER. The cast throws if
        // currentSticker is null or is not a TextSticker.
        intent.putExtra("EXTRA_CURRENT_TEXT_STICKER", ((TextSticker) currentSticker).getText());
        startActivityForResult(intent, 118);
    }

    @Override
    public void onTypefaceChanged(Typeface typeface) {
        // Like the other editor callbacks, this does nothing when currentSticker is null or an
        // image sticker.
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTypeface(typeface);
            ((TextSticker) currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void onColorSelected(int color) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTextColor(color);
            // Re-apply the sticker's current alpha
            ((TextSticker) currentSticker).setAlpha(currentSticker.getAlpha());
            stickerView.invalidate();
        }
    }

    @Override
    public void onBackgroundSelected(String path) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setText(path);
            stickerView.invalidate();
        }
    }

    @Override
    public void onTextSizeChanged(int size) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTextSize(size);
            stickerView.invalidate();
        }
    }

    /**
     * Fits a spacing value to the sticker and keeps the largest one seen so far in minTextSpacing;
     * touch values at or above it are ignored. Example: getHeight() = 300, two lines, glyph
     * height 40 gives (300 - 80) / 3 = 73.3, so touch 50 passes and setLineSpacing gets
     * 50 * 80 / 100 = 40.
     */
    @Override
    public void onPaddingChanged(int touchValue) {
        if (currentSticker instanceof TextSticker) {
            int currentValue;
            String text = ((TextSticker) currentSticker).getText();
            // split drops trailing empty strings. So "a\n" counts as 1 line and "a\nb" as 2.
            if (!text.contains("\n"))
                currentValue = 1;
            else
                currentValue = text.split("\n").length;

            TextPaint tPaint = ((TextSticker) currentSticker).getTextPaint();
            Rect bounds = new Rect();
            String word = "aaa";
            // Only the first two characters of "aaa" are measured. Their bounding-box height
            // stands in for one line's glyph height.
            tPaint.getTextBounds(word, 0, 2, bounds);
            float height = bounds.height();
            float value = ((currentSticker.getHeight() - (currentValue * height)) * 1.0f) / (currentValue + 1);
            if (minTextSpacing < value)
                minTextSpacing = value;
            if (touchValue >= minTextSpacing)
                return;

            ((TextSticker) currentSticker).setLineSpacing((touchValue * 80) / 100.0f, 1f);
            ((TextSticker) currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    /**
     * Align left sets ALIGN_NORMAL, align center ALIGN_CENTER and align right ALIGN_OPPOSITE.
     */
    @Override
    public void onAlignLeft() {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTextAlign(Layout.Alignment.ALIGN_NORMAL);
            ((TextSticker) currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void onAlignCenter() {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTextAlign(Layout.Alignment.ALIGN_CENTER);
            ((TextSticker) currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void onAlignRight() {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setTextAlign(Layout.Alignment.ALIGN_OPPOSITE);
            ((TextSticker) currentSticker).resizeText();
            stickerView.invalidate();
        }
    }

    @Override
    public void onTextOpacityChanged(int touchValue) {
        if (currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).setAlpha(touchValue);
            stickerView.invalidate();
        }
    }

    /**
     * touchValue is ignored. Each call turns the sticker a fixed -5 degrees about
     * getMappedCenterPoint(), and repeated calls add up.
     */
    @Override
    public void onRotateClick(int touchValue) {
        if (currentSticker instanceof TextSticker) {
            //rotate counter-clockwise
            currentSticker.getMatrix().postRotate(rotateAngleReverse, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    @Override
    public void onRotateAltClick(int touchValue) {
        if (currentSticker instanceof TextSticker) {
            //rotate clockwise
            currentSticker.getMatrix().postRotate(rotateAngle, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    @Override
    public void onMoveUpClick(int touchValue) {
        if (currentSticker instanceof TextSticker) {
            //move to up
            currentSticker.getMatrix().postTranslate(0, moveUpDistance);
            stickerView.invalidate();
        }
    }

    @Override
    public void onMoveDownClick(int touchValue) {
        if (currentSticker instanceof TextSticker) {
            //move to down
            currentSticker.getMatrix().postTranslate(0, moveDownDistance);
            stickerView.invalidate();
        }
    }

    @Override
    public void onMoveLeftClick(int touchValue) {
        if (currentSticker instanceof TextSticker) {
            //move to left
            currentSticker.getMatrix().postTranslate(moveLeftDistance, 0);
            stickerView.invalidate();
        }
    }

    @Override
    public void onMoveRightClick(int touchValue) {
        if (currentSticker instanceof TextSticker) {
            //move to right
            currentSticker.getMatrix().postTranslate(moveRightDistance, 0);
            stickerView.invalidate();
        }
    }

    @Override
    public void onZoomInClick(int touchValue) {
        if (currentSticker instanceof TextSticker) {
            //scale up
            currentSticker.getMatrix().postScale(1.1f, 1.1f, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    @Override
    public void onZoomOutClick(int touchValue) {
        if (currentSticker instanceof TextSticker) {
            //scale down
            currentSticker.getMatrix().postScale(0.9f, 0.9f, currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
            stickerView.invalidate();
        }
    }

    /**
     * Needs the text editor fragment to be present and currentSticker to be a TextSticker.
     * Padding comes from getLineSpacingExtra() and font size from getTextSize().
     */
    @Override
    public void onAdjustTabSelected() {
        // The cast throws if the editor was never added under TEXT_EDITOR_TAG, and the sticker
        // cast throws if currentSticker is not text.
        TextEditorFragment textEditorFragment = (TextEditorFragment) getFragmentManager().findFragmentByTag(TEXT_EDITOR_TAG);
        textEditorFragment.setPadding((int) ((TextSticker) currentSticker).getLineSpacingExtra());
        textEditorFragment.setFontSize(((TextSticker) currentSticker).getTextSize());
    }

    @Override
    public void onOpacityClick() {
        TextEditorFragment textEditorFragment = (TextEditorFragment) getFragmentManager().findFragmentByTag(TEXT_EDITOR_TAG);
        // Loads the sticker's alpha into the editor's opacity control. currentSticker must not be
        // null here.
        textEditorFragment.setOpacity(currentSticker.getAlpha());
    }
}
