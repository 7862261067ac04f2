/*
 * Drives the HDR button in the quick settings bar. A click opens a sub-options bar of
 * lens-filtered HDR values, and a long click restores the lens default. Four tracked streams keep
 * it current: reaching OPENED, the front resolution entering or leaving 20MP, and a change of
 * camera mode each call updateSettingStatus, while the stored HDR value sets the icon.
 * updateSettingStatus picks ENABLED, DISABLED or HIDDEN from mode, camera id and front resolution,
 * and setSettingStatus applies that choice to the button. Sub-option entries are cached behind a
 * weak reference that setSettingStatus and resetHdrValues drop, so fillSubOptions rebuilds them on
 * the next open.
 */
package com.bq.camera3.camera.quicksettings;

import android.util.Pair;
import android.view.View;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues;
import com.bq.camera3.camera.settings.lenses.HdrLens;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.util.LensUtils;
import com.infinix.bqcamera.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HdrQuickSetting extends QuickSetting {
    private final QuickSettingsPlugin quickSettingsPlugin;
    private final CameraStore cameraStore;
    private final SettingsStore settingsStore;
    private final HdrLens hdrLens;

    /**
     * Weak cache of the lens-filtered values; a null field or a collected list makes
     * fillSubOptions rebuild hdrValuesIconsAndListeners.
     */
    private WeakReference<ArrayList<CaptureSettingsValues.HdrValues>> weakHdrValues;
    private List<Pair<Integer,  QuickSettingsSubOptionsBar.SubOptionListener>> hdrValuesIconsAndListeners = new ArrayList<>();

    HdrQuickSetting(QuickSettingsPlugin quickSettingsPlugin, CameraStore cameraStore,
                    SettingsStore settingsStore, HdrLens hdrLens) {
        this.quickSettingsPlugin = quickSettingsPlugin;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
        this.hdrLens = hdrLens;
    }

    @Override
    public void onPluginsCreated() {

        quickSettingButton = new QuickSettingImageView(activity);
        quickSettingButton.setImageResource(R.drawable.ic_hdr_off);
        quickSettingButton.setPriority(20);
        quickSettingButton.setVisibility(View.GONE);
        quickSettingButton.setImageTintList(activity.getColorStateList(R.color.selector_button_tint));
        // There is no status check here; a DISABLED button is kept from being clicked through
        // setEnabled(false) in setSettingStatus instead.
        quickSettingButton.setOnClickListener(v -> {
            fillSubOptions();
            quickSettingsPlugin.getQuickSettingsSubOptionsBar().showOptions(
                    getIconForQuickSettingValue(settingsStore.getValueOf(CaptureSettings.Hdr.class)),
                    () -> quickSettingsPlugin.animateQuickSettingSubOptionSelection(v),
                    hdrValuesIconsAndListeners,
                    getIconForQuickSettingSubOptionValue(settingsStore.getValueOf(CaptureSettings.Hdr.class)));

            quickSettingsPlugin.animateQuickSettingSelection(v);
        });
        quickSettingButton.setOnLongClickListener(v -> {
            fillSubOptions();
            // Restores the lens default only if the lens offers it and it is not already stored,
            // so repeated long presses dispatch nothing.
            if (LensUtils.filter(CaptureSettingsValues.HdrValues.values(), hdrLens).contains(hdrLens.defaultFilteredValue())
                    && !settingsStore.match(CaptureSettings.Hdr.class, hdrLens.defaultFilteredValue())) {
                dispatcher.dispatch(ChangeSettingAction.withValue(CaptureSettings.Hdr.class,
                        hdrLens.defaultFilteredValue()));
            }
            return true;
        });
        setTag(quickSettingButton);
        quickSettingsPlugin.getQuickSettingsBar().addView(quickSettingButton);

        // Each time the camera is opened the setting status is evaluated again.
        track(cameraStore.flowable()
                .map(state -> state.status)
                .distinctUntilChanged()
                .filter(status -> status == CameraState.CameraStatus.OPENED)
                .subscribe(status -> updateSettingStatus()));

        // If the frontResolution changes to 20MP the hdr selector may be disabled.
        track(settingsStore.flowable()
                .filter(state -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .map(state -> state.match(Settings.CameraResolutionFront.class, CommonSettingsValues.CameraResolutionValues.RES_20MP))
                .distinctUntilChanged()
                .subscribe(b -> updateSettingStatus()));

        // When the cameraMode changes the cached values may be reset and the status is evaluated again.
        track(settingsStore.flowable()
                .filter(state -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .map(state -> state.getValueOf(Settings.CameraMode.class))
                .distinctUntilChanged()
                .subscribe(mode -> {
                    // The cache is dropped only for auto or manual modes; in other modes
                    // updateSettingStatus hides the button, and setSettingStatus drops the cache
                    // anyway.
                    if (mode.isAutoOrManual()){
                        resetHdrValues();
                    }
                    // For example if the camera is 20MP-Auto the setting status is disabled.
                    updateSettingStatus();
                }));

        // The icon follows each distinct HDR value; unlike the flash button, there is no
        // isValueAlreadySet filter and no observeOn here.
        track(settingsStore.flowable()
                .map(state -> state.getValueOf(CaptureSettings.Hdr.class))
                .distinctUntilChanged()
                .subscribe(this::updateQuickSetting));
    }

    private void resetHdrValues() {
        // Clears and nulls only a reference that is still live; a collected one is left in place,
        // which fillSubOptions already treats as empty.
        if (weakHdrValues != null && weakHdrValues.get() != null) {
            weakHdrValues.clear();
            weakHdrValues = null;
        }
    }

    private void updateSettingStatus() {
        SettingStatus state;
        // Example: PHOTO_AUTO with camera id "1" and front resolution RES_20MP gives DISABLED; the
        // same mode with any other id gives ENABLED; any mode other than PHOTO_AUTO or
        // PHOTO_MANUAL gives HIDDEN.
        switch (settingsStore.getValueOf(Settings.CameraMode.class)) {
            case PHOTO_AUTO:
                // The front camera at 20MP disables the setting.
                state = settingsStore.match(Settings.CameraId.class, "1") &&
                        settingsStore.match(Settings.CameraResolutionFront.class,
                                CommonSettingsValues.CameraResolutionValues.RES_20MP) ?
                        SettingStatus.DISABLED :
                        SettingStatus.ENABLED;
                break;
            case PHOTO_MANUAL:
                state = SettingStatus.ENABLED;
                break;
            default:
                state = SettingStatus.HIDDEN;
        }
        setSettingStatus(state);
    }

    @Override
    public void setSettingStatus(SettingStatus settingStatus) {
        CaptureSettingsValues.HdrValues actualValue = settingsStore.getValueOf(CaptureSettings.Hdr.class);
        // The icon refresh and cache drop run before the early return, so they happen even when
        // the status is unchanged.
        if (settingStatus != SettingStatus.HIDDEN && !isValueAlreadySet(actualValue)) {
            updateQuickSetting(actualValue);
        }
        weakHdrValues = null;
        // Unlike the flash button, visibility, the enabled state and the disabled mark are applied
        // only when the status actually changes.
        if (settingStatus == getSettingStatus()) {
            return;
        }
        super.setSettingStatus(settingStatus);
        quickSettingButton.setVisibility(settingStatus == SettingStatus.HIDDEN ? View.GONE : View.VISIBLE);
        // ENABLED calls setEnabled only when the bar is enabled; HIDDEN and DISABLED always call
        // it, so HIDDEN gives setEnabled(true) and DISABLED gives setEnabled(false).
        if (isQuickSettingsBarEnabled() || settingStatus != SettingStatus.ENABLED){
            quickSettingButton.setEnabled(settingStatus != SettingStatus.DISABLED);
        }
        quickSettingButton.setSettingIsDisabled(settingStatus == SettingStatus.DISABLED);
    }

    private void updateQuickSetting(CaptureSettingsValues.HdrValues hdrValues) {
        setValue(hdrValues);
        // Update quick setting button
        int iconId = getIconForQuickSettingValue(hdrValues);
        quickSettingButton.setIconResource(iconId);
    }

    @Override
    public void fillSubOptions() {
        // Rebuilds only when the cache is empty or collected; each listener captures one value,
        // dispatches it only if it differs from the stored one, and always runs the selection
        // animation.
        if (weakHdrValues == null || weakHdrValues.get() == null) {
            ArrayList<CaptureSettingsValues.HdrValues> hdrValues = LensUtils.filter(CaptureSettingsValues.HdrValues.values(), hdrLens);
            weakHdrValues = new WeakReference<>(hdrValues);
            hdrValuesIconsAndListeners.clear();
            for (int i = 0; i < hdrValues.size(); i++) {
                final CaptureSettingsValues.HdrValues finalValue = hdrValues.get(i);
                hdrValuesIconsAndListeners.add(new Pair<>(getIconForQuickSettingSubOptionValue(finalValue), () -> {
                    if (!settingsStore.match(CaptureSettings.Hdr.class, finalValue)){
                        dispatcher.dispatch(ChangeSettingAction.withValue(CaptureSettings.Hdr.class, finalValue));
                    }
                    quickSettingsPlugin.animateQuickSettingSubOptionSelection(quickSettingButton);
                }));
            }
        }
    }

    /**
     * Values not listed map to 0; a null argument throws NullPointerException from the enum
     * switch.
     */
    private int getIconForQuickSettingValue(CaptureSettingsValues.HdrValues hdrMeteringModeValues) {
        int iconId = 0;
        switch (hdrMeteringModeValues) {
            case OFF:
                iconId = R.drawable.ic_hdr_off;
                break;
            case MANUAL_DEFAULT:
                iconId = R.drawable.ic_hdr_on;
                break;
            case MANUAL_PLUS:
                iconId = R.drawable.ic_hdr_plus;
                break;
            case AUTO:
                iconId = R.drawable.ic_hdr_auto;
                break;
        }
        return iconId;
    }

    /**
     * The same mapping for the sub-option icons; unlisted values also give 0.
     */
    private int getIconForQuickSettingSubOptionValue(CaptureSettingsValues.HdrValues hdrMeteringModeValues) {
        int iconId = 0;
        switch (hdrMeteringModeValues) {
            case OFF:
                iconId = R.drawable.ic_off;
                break;
            case MANUAL_DEFAULT:
                iconId = R.drawable.ic_on;
                break;
            case MANUAL_PLUS:
                iconId = R.drawable.ic_plus;
                break;
            case AUTO:
                iconId = R.drawable.ic_auto;
                break;
        }
        return iconId;
    }

    public abstract static class SettingAccessor {
        /**
         * Returns the same instance typed as Plugin.
         */
        static Plugin toCommon(HdrQuickSetting subject) {
            return subject;
        }
    }
}
