/*
 * Quick-settings button for the eye enlargement level. Its visibility follows the camera mode,
 * which is read only while the camera is open: beauty photo and portrait enable it, and other
 * modes hide it. A click fills and opens a sub-options bar with one entry per enum value, and each
 * entry dispatches a ChangeSettingAction only when its value differs from the current one. A long
 * click resets the setting to its default. A second tracked subscription follows the setting value
 * on the main thread to update the stored value and the icon.
 */
package com.bq.camera3.camera.quicksettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.util.Pair;
import android.view.View;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.flux.FluxUtil;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.List;

public class EyeEnlargementQuickSetting extends QuickSetting {

    private final QuickSettingsPlugin quickSettingsPlugin;
    private final CameraStore cameraStore;
    private final SettingsStore settingsStore;
    /**
     * Filled once by fillSubOptions on the first click and reused for every later click.
     */
    private List<Pair<Integer, QuickSettingsSubOptionsBar.SubOptionListener>> eyeEnlargementValuesIconsAndListeners = new ArrayList<>();

    EyeEnlargementQuickSetting(QuickSettingsPlugin quickSettingsPlugin,
                               CameraStore cameraStore, SettingsStore settingsStore) {
        this.quickSettingsPlugin = quickSettingsPlugin;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
    }

    @Override
    public void onPluginsCreated() {

        // The button is created here, so setSettingStatus and updateQuickSetting need
        // onPluginsCreated to have run first.
        quickSettingButton = new QuickSettingImageView(activity);
        quickSettingButton.setImageResource(R.drawable.ic_eye_size);
        quickSettingButton.setPriority(42);
        // Starts hidden until the mode subscription enables it.
        quickSettingButton.setVisibility(View.GONE);
        quickSettingButton.setImageTintList(activity.getColorStateList(R.color.selector_button_tint));

        quickSettingButton.setOnClickListener(v -> {
            // Filled before showOptions so the list is populated even on the first click.
            fillSubOptions();
            // Passes the large icon and the level icon of the current value so the bar can mark
            // the current selection.
            quickSettingsPlugin.getQuickSettingsSubOptionsBar().showOptions(getIconForQuickSettingValue(settingsStore
                            .getValueOf(CaptureSettings.EyeEnlargement.class)),
                    () -> quickSettingsPlugin.animateQuickSettingSubOptionSelection(v),
                    eyeEnlargementValuesIconsAndListeners,
                    getIconForQuickSettingSubOptionValue(settingsStore.getValueOf(CaptureSettings.EyeEnlargement.class)));
            quickSettingsPlugin.animateQuickSettingSelection(v);
        });

        quickSettingButton.setOnLongClickListener(v -> {
            // Dispatches only when the value differs from the default; it returns true in every
            // case, consuming the long click.
            if (!settingsStore.match(CaptureSettings.EyeEnlargement.class,
                    settingsStore.getDefaultValueOf(CaptureSettings.EyeEnlargement.class))) {
                dispatcher.dispatch(ChangeSettingAction.withValue(CaptureSettings.EyeEnlargement.class,
                        settingsStore.getDefaultValueOf(CaptureSettings.EyeEnlargement.class)));
            }
            return true;
        });

        setTag(quickSettingButton);
        quickSettingsPlugin.getQuickSettingsBar().addView(quickSettingButton);

        // The mode is read only while the status is OPENED, and distinctUntilChanged keeps
        // repeated emissions of the same mode from reapplying the status.
        track(FluxUtil.combined(settingsStore, cameraStore)
                .filter(s -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .map(s -> settingsStore.getValueOf(Settings.CameraMode.class))
                .distinctUntilChanged()
                .subscribe(cameraMode -> {
                    switch (cameraMode) {
                        case PHOTO_BEAUTY:
                        case PORTRAIT:
                            setSettingStatus(SettingStatus.ENABLED);
                            break;
                        default:
                            setSettingStatus(SettingStatus.HIDDEN);
                            break;
                    }
                }));

        // Values already set are skipped, and observeOn moves the update to the main thread
        // because updateQuickSetting changes the button.
        track(settingsStore.flowable()
                .map(settings -> settings.getValueOf(CaptureSettings.EyeEnlargement.class))
                .filter(settingValue -> !isValueAlreadySet(settingValue))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateQuickSetting));
    }

    @Override
    public void setSettingStatus(SettingStatus settingStatus) {
        PhotoSettingsValues.EyeEnlargementValues eyeEnlargementValue = settingsStore.getValueOf(CaptureSettings.EyeEnlargement.class);
        // The icon is synced with the current value whenever the status is not hidden, even when
        // the status itself is unchanged.
        if (settingStatus != SettingStatus.HIDDEN && !isValueAlreadySet(eyeEnlargementValue)) {
            updateQuickSetting(eyeEnlargementValue);
        }

        // An unchanged status stops here, so visibility and enabled state are touched only on real
        // transitions.
        if (settingStatus == getSettingStatus()) {
            return;
        }
        super.setSettingStatus(settingStatus);

        quickSettingButton.setVisibility(settingStatus == SettingStatus.HIDDEN ? View.GONE : View.VISIBLE);

        // Enabling while the quick settings bar is disabled leaves the button's enabled flag as it
        // is, whereas DISABLED or HIDDEN always updates it.
        if (isQuickSettingsBarEnabled() || settingStatus != SettingStatus.ENABLED) {
            quickSettingButton.setEnabled(settingStatus != SettingStatus.DISABLED);
        }
    }

    /**
     * Stores the value through setValue and then swaps in the matching large icon.
     */
    private void updateQuickSetting(PhotoSettingsValues.EyeEnlargementValues settingValue) {
        setValue(settingValue);
        int newIcon = getIconForQuickSettingValue(settingValue);
        quickSettingButton.setIconResource(newIcon);
    }

    @Override
    public void fillSubOptions() {
        // Each lambda captures its own enum value, so the entries stay correct when the list is
        // reused.
        if (eyeEnlargementValuesIconsAndListeners.isEmpty()) {
            for (int i = 0; i < PhotoSettingsValues.EyeEnlargementValues.values().length; i++) {
                PhotoSettingsValues.EyeEnlargementValues value = PhotoSettingsValues.EyeEnlargementValues.values()[i];
                eyeEnlargementValuesIconsAndListeners.add(new Pair<>(getIconForQuickSettingSubOptionValue(value),
                        () -> {
                            // Dispatch happens only on a change, but the selection animation runs
                            // either way.
                            if (!settingsStore.match(CaptureSettings.EyeEnlargement.class, value)) {
                                dispatcher.dispatch(ChangeSettingAction.withValue(CaptureSettings.EyeEnlargement.class, value));
                            }
                            quickSettingsPlugin.animateQuickSettingSubOptionSelection(quickSettingButton);
                        }));
            }
        }
    }

    /**
     * Maps each level to its button icon and returns 0 for any value not listed.
     */
    private int getIconForQuickSettingValue(PhotoSettingsValues.EyeEnlargementValues settingValue) {
        switch (settingValue) {
            case OFF:
                return R.drawable.ic_eye_size_0;
            case LOW:
                return R.drawable.ic_eye_size_1;
            case MEDIUM:
                return R.drawable.ic_eye_size_2;
            case HIGH:
                return R.drawable.ic_eye_size_3;
            default:
                return 0;
        }
    }

    /**
     * Maps each level to its small sub-option icon and returns 0 for any value not listed.
     */
    private int getIconForQuickSettingSubOptionValue(PhotoSettingsValues.EyeEnlargementValues settingValue) {
        switch (settingValue) {
            case OFF:
                return R.drawable.ic_lvl_0;
            case LOW:
                return R.drawable.ic_lvl_1;
            case MEDIUM:
                return R.drawable.ic_lvl_2;
            case HIGH:
                return R.drawable.ic_lvl_3;
            default:
                return 0;
        }
    }

    /**
     * Exposes this quick setting as a plugin for dependency injection.
     */
    public static abstract class EyeEnlargementAccessor {
        static Plugin asPlugin(EyeEnlargementQuickSetting eyeEnlargementQuickSetting) {
            return eyeEnlargementQuickSetting;
        }
    }
}
