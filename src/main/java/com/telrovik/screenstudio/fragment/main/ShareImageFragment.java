/*
 * Shows a saved image in a full-screen preview with share, delete and ad buttons. newInstance
 * stores the path in the arguments, onCreateView reads it into filePath and imageFile, and
 * onViewCreated calls setupViews, which sets up the toolbar, requests both ads, registers this
 * fragment as the click listener and loads the image with Glide. onClick routes each button by
 * view id. Share sends the file through a FileProvider URI. Delete asks for confirmation, then
 * removes the file and its MediaStore row and finishes the activity.
 */
package com.telrovik.screenstudio.fragment.main;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bsoft.core.AdManager;
import com.bsoft.core.NativeAdLoader;
import com.telrovik.screenstudio.fragment.edit.BaseFragment;
import com.telrovik.screenstudio.util.ClickUtils;
import com.telrovik.screenstudio.videoview.MyVideoView_Old;
import com.telrovik.screenstudio.videoview.VideoControllerView;
import com.screen.recorder.best.devstudio.R;

import java.io.File;

public class ShareImageFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Argument key written by newInstance and read back in onCreateView.
     */
    private static final String EXTRA_IMAGE_PATH   = "image_path";

    /**
     * Built from the path argument in onCreateView and stays null when the fragment has no
     * arguments; loadPreviewImage turns it into a URI for Glide.
     */
    private File imageFile;
    private ImageView previewImage;

    /**
     * Raw path that share, delete and the viewer case each wrap in a new File.
     */
    private String filePath;

    private MyVideoView_Old videoView;
    private VideoControllerView videoController;
    private FrameLayout adHolder;
    /**
     * Built and started in loadNativeAd during setupViews.
     */
    private NativeAdLoader nativeAdLoader;

    /**
     * The path goes into the arguments Bundle, which the system restores when it recreates the
     * fragment, so the preview survives recreation.
     */
    public static ShareImageFragment newInstance(String videoPath) {

        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_IMAGE_PATH, videoPath);
        ShareImageFragment fragment = new ShareImageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.share_image_fragment, container, false);

        // Without arguments, filePath and imageFile both stay null.
        if (getArguments() != null){
            filePath = getArguments().getString(EXTRA_IMAGE_PATH);
            imageFile = new File(filePath);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //consume touch event so the events does not go to true view underneath
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Runs here rather than in onCreateView because findViewById goes through getView(), which
        // is only non-null once onCreateView has returned.
        setupViews();
    }
    /**
     * The loader inflates the native ad layout into the native_ad_holder frame and requests the ad
     * at once.
     */
    private void loadNativeAd(){
        nativeAdLoader = new NativeAdLoader.Builder(getContext())
                .setAdHolder( (FrameLayout) findViewById(R.id.native_ad_holder))
                .setLayout( R.layout.lib_core_admob_native)
                .setAdUnitId(getString(R.string.ad_native_id))
                .build();
        nativeAdLoader.loadAd();
    }
    private void setupViews(){

        setupToolbar();
        // The full-screen ad is only loaded here, with show-on-load off; it appears later, when a
        // click calls showFullAd.
        loadFullAd();
        loadNativeAd();

        ConstraintLayout privew = (ConstraintLayout) findViewById(R.id.priview_share);
        ImageView privewShare = (ImageView) findViewById(R.id.share_priew);
        ImageView privewDelete = (ImageView) findViewById(R.id.delete_privew);
        ImageView privewAds = (ImageView) findViewById(R.id.ad_privew);


        // All three buttons share this fragment's onClick, which dispatches on the view id.
        privewShare.setOnClickListener(this);
        privewDelete.setOnClickListener(this);
        privewAds.setOnClickListener(this);


        previewImage = (ImageView) findViewById(R.id.image_save);
        // previewImage must be assigned before this call because Glide draws into it.
        loadPreviewImage();

    }

    /**
     * The MediaStore delete runs even when the file was already gone, so a stale index row is
     * still cleared; the results of both deletes are ignored.
     */
    private void deleteFile(String pathFile){
        File file = new File(pathFile);
        if (file.exists()){
            file.delete();
        }

        ContentResolver contentResolver = context.getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");
        // The path is passed as a bound argument for the placeholder, so characters in it are not
        // read as SQL.
        String selection = MediaStore.Files.FileColumns.DATA + "=?";
        contentResolver.delete(filesUri, selection,new String[]{pathFile});
    }
    private void loadPreviewImage(){
        // Glide.with(this) ties the request to this fragment's lifecycle, so it stops when the
        // fragment is destroyed.
        com.bumptech.glide.Glide.with(this)
                .load(ClickUtils.getFileUri(context,imageFile))
                .into(previewImage);
    }
    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.share);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The back arrow goes through the activity's back handling, the same path as the system
        // back button.
        toolbar.setNavigationOnClickListener(this::goBack);
    }


    private void goBack(View v){
        getActivity().onBackPressed();
    }


    @Override
    protected void onSetup() {

    }

    /**
     * getView() is null before onCreateView returns and after the view is destroyed, so a lookup
     * outside that window throws NullPointerException.
     */
    @Override
    public View findViewById(@IdRes int id){
        return getView().findViewById(id);
    }

    /**
     * Stays null until loadFullAd runs; showFullAd checks for null, so a click that comes first
     * shows nothing.
     */
    private AdManager fullAdLoader = null;
    private void loadFullAd(){
        fullAdLoader = AdManager.with(context)
                .setShowOnLoad(false)
                .setAdUnitId(getString(R.string.full_ad_id));
        fullAdLoader.loadAd();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ad_privew:
                showFullAd();
                break;
            case R.id.delete_privew:
                confirmDelete();
                break;
            case R.id.share_priew:
                shareVideo();
                break;
            case R.id.foreground_video:
                File videoFile = new File(filePath);
                // The authority must match the app's FileProvider, here the package name plus
                // ".provider"; getUriForFile throws IllegalArgumentException for a path outside
                // the provider's configured roots.
                Uri videoFileUri = FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".provider",
                        videoFile);
                showFullAd();
                Intent videoIntent = new Intent();
                // The read-grant flag lets the viewer open the content URI, and the MIME type
                // comes from the content resolver for that URI.
                videoIntent.setAction(Intent.ACTION_VIEW)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .setDataAndType(videoFileUri, context.getContentResolver().getType(videoFileUri));
                context.startActivity(videoIntent);
                break;
        }
    }

    private void showFullAd(){
        if (fullAdLoader != null){
            fullAdLoader.showAd();
        }
    }

    private void shareVideo(){
        File videoFile = new File(filePath);
        Uri videoFileUri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".provider",
                videoFile);
        Intent intent = new Intent()
                .setAction(Intent.ACTION_SEND)
                .setType("image/*")
                .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, videoFileUri);
        context.startActivity(Intent.createChooser(
                intent, context.getString(R.string.share_intent_notification_title)));
    }
    /**
     * The dialog cannot be cancelled, so it closes only through its buttons: yes deletes, no does
     * nothing.
     */
    private void confirmDelete(){
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.delete_title))
                .setMessage(context.getResources().getString(R.string.delete_video_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes,
                        (dialog, whichButton) -> onDeleteConfirmed(dialog, whichButton))
                .setNegativeButton(android.R.string.no,
                        (dialog, whichButton) -> onDeleteCancelled(dialog, whichButton))
                .show();
    }
    /**
     * Finishes the whole activity rather than popping this fragment, because the preview would now
     * point at a deleted file.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteFile(filePath);
        getActivity().finish();
    }

    /**
     * Does nothing; the dialog dismisses itself when a button is pressed.
     */
    private static void onDeleteCancelled(DialogInterface dialog, int which) {

    }

}
