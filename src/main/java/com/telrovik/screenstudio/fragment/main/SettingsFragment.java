/*
 * Settings screen for recording options. It shows the stored resolution, quality, frame rate and
 * orientation as labels, plus sound and countdown switches, all read from and written to
 * PrefsStore. Each option row opens a single-choice dialog preselected with the stored index, and
 * a tap in the list saves both the index and its label at once, so OK only closes the dialog.
 * ClickUtils.isResolutionSupported picks which resolution array both the dialog and the label use,
 * so the stored index must stay valid for that array. Each dialog opening also shows an
 * interstitial if one has been created, and the screen's aspect ratio is stored every time the
 * view is created.
 */
package com.telrovik.screenstudio.fragment.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.bsoft.core.AdManager;
import com.telrovik.screenstudio.controller.PrefsStore;
import com.telrovik.screenstudio.fragment.edit.BaseFragment;
import com.telrovik.screenstudio.util.ClickUtils;
import com.telrovik.screenstudio.util.FileUtils;
import com.screen.recorder.best.devstudio.R;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * refreshSettingValues fills these, and the selection handlers update them.
     */
    private TextView resolutionText, qualityText, fpsText;
    private TextView orientationText;
    private WindowManager windowManager;
    private FrameLayout adContainer;
    private AdManager interstitialAd;

    @Override
    protected void onSetup() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewById2(R.id.btn_resolution).setOnClickListener(this);
        findViewById2(R.id.btn_quality).setOnClickListener(this);
        findViewById2(R.id.btn_fps).setOnClickListener(this);
        findViewById2(R.id.btn_orientation).setOnClickListener(this);
        findViewById2(R.id.video_location_btn).setOnClickListener(this);
        // This must be set before bindSettings, because refreshSettingValues passes it to the
        // support check.
        windowManager = (WindowManager) activityContext.getSystemService(Context.WINDOW_SERVICE);
        bindSettings();
        // The stored ratio is always the long side over the short side. A 1080 by 2340 screen
        // gives 2340 / 1080, about 2.17.
        PrefsStore.setAspectRatio(activityContext, getScreenAspectRatio());
        // Auto-show is off, so the ad appears only through showAdAfterSetting.
        interstitialAd = new AdManager(getContext()).setAdId(getString(R.string.full_ad_id)).setAutoShow(false);
        interstitialAd.load();
    }

    /**
     * With true, the ad is shown whenever it exists. With false, it is shown only when the current
     * millisecond count is even.
     */
    public void showAdAfterSetting(boolean isShowAdBefore) {
        if (isShowAdBefore) {
            if (interstitialAd != null) {
                interstitialAd.show();
            }
        } else {
            if (System.currentTimeMillis() % 2 == 0) {
                if (interstitialAd != null) {
                    interstitialAd.show();
                }
            }
        }
    }

    /**
     * The larger dimension is divided by the smaller, so the result is at least 1 and is the same
     * in portrait and landscape. A square screen gives 1.0.
     */
    private float getScreenAspectRatio() {
        float screenWidth = getScreenWidth(getScreenMetrics());
        float screenHeight = getScreenHeight(getScreenMetrics());
        return screenWidth > screenHeight ? screenWidth / screenHeight : screenHeight / screenWidth;
    }

    /**
     * getRealMetrics reports the full display size, including the areas used by system bars.
     */
    private DisplayMetrics getScreenMetrics() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics;
    }

    private int getScreenWidth(DisplayMetrics dm) {
        return dm.widthPixels;
    }

    private int getScreenHeight(DisplayMetrics dm) {
        return dm.heightPixels;
    }

    /**
     * The label views must be found before refreshSettingValues writes into them.
     */
    private void bindSettings() {
        this.resolutionText = (TextView) findViewById2(R.id.sub_text_resolution);
        this.qualityText = (TextView) findViewById2(R.id.sub_text_quality);
        this.fpsText = (TextView) findViewById2(R.id.fps_subtext);
        this.orientationText = (TextView) findViewById2(R.id.orient_subtext);
        refreshSettingValues();

        SwitchCompat soundSwitch = (SwitchCompat) findViewById2(R.id.sound_btn);
        SwitchCompat countdownSwitch = (SwitchCompat) findViewById2(R.id.count_downt);
        soundSwitch.setChecked(PrefsStore.getSound(activityContext));
        countdownSwitch.setChecked(PrefsStore.getCount(activityContext));
        // Listeners are attached after setChecked, so setting the stored state does not trigger a
        // write back to the preferences.
        soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSoundToggled(buttonView, isChecked));
        countdownSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onCountdownToggled(buttonView, isChecked));
    }

    /**
     * The switch state is written straight to the preference on every toggle.
     */
    private void onSoundToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            PrefsStore.setSound(activityContext, true);
        } else {
            PrefsStore.setSound(activityContext, false);
        }
    }

    private void onCountdownToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            PrefsStore.setCount(activityContext, true);
        } else {
            PrefsStore.setCount(activityContext, false);
        }
    }

    /**
     * The resolution label is first set from the stored text and then replaced by the entry at the
     * stored index. That index must be in range for whichever array the support check picks.
     */
    private void refreshSettingValues() {
        this.resolutionText.setText(PrefsStore.getTextResolution(activityContext));
        if (!ClickUtils.isResolutionSupported(windowManager, activityContext)) {
            String[] resolutionOptions = getResources().getStringArray(R.array.resolution);
            this.resolutionText.setText(resolutionOptions[PrefsStore.getIndexRes(this.activityContext)]);
        } else {
            String[] resolution = getResources().getStringArray(R.array.resolution_support);
            this.resolutionText.setText(resolution[PrefsStore.getIndexRes(this.activityContext)]);
        }
        this.qualityText.setText(PrefsStore.getTextQuality(this.activityContext));
        this.fpsText.setText(PrefsStore.getTextFps(this.activityContext));
        this.orientationText.setText(PrefsStore.getTextOrient(this.activityContext));
    }

    /**
     * Looks the view up in getView(), so it only works once onCreateView has returned a view, as
     * in onViewCreated.
     */
    @Override
    public View findViewById2(@IdRes int id) {
        return getView().findViewById(id);
    }

    /**
     * The location button is handled apart from the switch. Each option case builds its own dialog
     * and then calls showAdAfterSetting(true).
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.video_location_btn) {
            switch (id) {
                case R.id.btn_fps: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    // The list is preselected with the stored frame-rate index, and onFpsSelected
                    // saves a new choice.
                    builder.setTitle(R.string.fps).setSingleChoiceItems(R.array._fps, PrefsStore.getFpsOption(activityContext), (dialog, which) -> onFpsSelected(dialog, which)).setPositiveButton(android.R.string.ok, (dialog, which) -> onFpsOk(dialog, which));
                    builder.create().show();
                    showAdAfterSetting(true);
                    break;
                }
                case R.id.btn_orientation: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(R.string.orientation).setSingleChoiceItems(R.array._orientation, PrefsStore.getOrientation(activityContext),
                            (dialog, which) -> onOrientationSelected(dialog, which)).setPositiveButton(android.R.string.ok, (dialog, which) -> onOrientationOk(dialog, which));
                    builder.create().show();
                    showAdAfterSetting(true);
                    break;
                }
                case R.id.btn_quality: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(R.string.video_quality).setSingleChoiceItems(R.array._quality, PrefsStore.getIndexQuality(activityContext),
                            (dialog, which) -> onQualitySelected(dialog, which)).setPositiveButton(android.R.string.ok, (dialog, which) -> onQualityOk(dialog, which));
                    builder.create().show();
                    showAdAfterSetting(true);
                    break;
                }
                case R.id.btn_resolution: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    // This is the same check refreshSettingValues uses, so the dialog offers the
                    // array the label is read from.
                    if (!ClickUtils.isResolutionSupported(windowManager, activityContext)) {
                        builder.setTitle(R.string.video_resolution).setSingleChoiceItems(R.array.resolution, PrefsStore.getIndexRes(activityContext),
                                (dialog, which) -> onResolutionSelected(dialog, which)).setPositiveButton(android.R.string.ok, (dialog, which) -> onResolutionOk(dialog, which));
                        builder.create().show();
                    } else {
                        builder.setTitle(R.string.video_resolution).setSingleChoiceItems(R.array.resolution_support, PrefsStore.getIndexRes(activityContext),
                                (dialog, which) -> onSupportedResolutionSelected(dialog, which)).setPositiveButton(android.R.string.ok, (dialog, which) -> onSupportedResolutionOk(dialog, which));
                        builder.create().show();
                    }
                    showAdAfterSetting(true);
                    break;
                }
                default:
                    break;
            }
        } else {
            // Each click builds a new dialog.
            LocationDialog locationDialog = new LocationDialog();
            locationDialog.showLocationDialog(activityContext);
            showAdAfterSetting(true);
        }
    }

    /**
     * Stores the index and the label together, so refreshSettingValues and the label stay in step.
     */
    private void onResolutionSelected(DialogInterface dialog, int index) {
        PrefsStore.setIndexRes(activityContext, index);
        String[] resolutions = getResources().getStringArray(R.array.resolution);
        String resolutionName = resolutions[index];
        resolutionText.setText(resolutionName);
        PrefsStore.setTextResolution(activityContext, resolutionName);
    }

    private void onSupportedResolutionSelected(DialogInterface dialog, int index) {
        PrefsStore.setIndexRes(activityContext, index);
        String[] resolutions = getResources().getStringArray(R.array.resolution_support);
        String resolutionName = resolutions[index];
        resolutionText.setText(resolutionName);
        PrefsStore.setTextResolution(activityContext, resolutionName);
    }

    private void onQualitySelected(DialogInterface dialog, int index) {
        String[] qualities = getResources().getStringArray(R.array._quality);
        String qualityLabel = qualities[index];
        PrefsStore.setIndexQuality(activityContext, index);
        // The bitrate comes from ClickUtils.getQualityValue(index), parsed as an int.
        // Integer.parseInt throws NumberFormatException if that string is not a whole number.
        PrefsStore.setBitRate(activityContext, Integer.parseInt(ClickUtils.getQualityValue(index)));
        qualityText.setText(qualityLabel);
        PrefsStore.setTextQuality(activityContext, qualityLabel);
    }

    private void onFpsSelected(DialogInterface dialog, int index) {
        String[] fpsOptions = getResources().getStringArray(R.array._fps);
        String fpsLabel = fpsOptions[index];
        fpsText.setText(fpsLabel);
        PrefsStore.setTextFps(activityContext, fpsLabel);
        // setFpsRate receives the list position, not the label's number.
        PrefsStore.setFpsRate(activityContext, index);
    }

    private void onOrientationSelected(DialogInterface dialog, int index) {
        String[] orientations = getResources().getStringArray(R.array._orientation);
        String orientationLabel = orientations[index];
        PrefsStore.setOrientation(activityContext, index);
        orientationText.setText(orientationLabel);
        PrefsStore.setTextOrient(activityContext, orientationLabel);
    }

    /**
     * Nothing is left to do here, because the choice was saved on tap and the OK button closes the
     * dialog by itself.
     */
    private static void onOrientationOk(DialogInterface dialog, int which) {
        // no-op
    }

    private static void onFpsOk(DialogInterface dialog, int which) {
        // no-op
    }

    private static void onQualityOk(DialogInterface dialog, int which) {
    }

    private void noopPlaceholder() {
    }

    private static void onSupportedResolutionOk(DialogInterface dialog, int which) {
    }

    private static void onResolutionOk(DialogInterface dialog, int which) {
    }

    /**
     * It is an inner class, so it uses the fragment's activityContext and getString, and it needs
     * the fragment to be attached.
     */
    public class LocationDialog {
        public void showLocationDialog(Context context) {
            final Dialog dialog = new Dialog(context);
            // It must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_location);

            ImageView imageClose = dialog.findViewById(R.id.close);
            TextView location_info = dialog.findViewById(R.id.location_info);
            TextView name_image_info = dialog.findViewById(R.id.name_image_info);

            // Only the first storage path is measured. get(0) throws if the list is empty.
            ArrayList<String> storageDirectories = FileUtils.getStoragePaths(activityContext);
            long totalSpace = FileUtils.getTotalSize(storageDirectories.get(0));
            // Free space is the total minus the used space. For example, 64 GB total with 20 GB
            // used gives 44 GB.
            long availableSpace = totalSpace - FileUtils.getUsedSpace(storageDirectories.get(0));

            String availableSpaceString = Formatter.formatFileSize(activityContext, availableSpace);
            String totalSpaceString = Formatter.formatFileSize(activityContext, totalSpace);
            // Builds a line such as "44 GB/64 GB" followed by the available-space label, with
            // sizes in units chosen by Formatter.
            name_image_info.setText(availableSpaceString + "/" + totalSpaceString + " " + getString(R.string.avai));

            // The close icon dismisses the dialog. Because it is cancelable, back or an outside
            // tap also closes it.
            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
