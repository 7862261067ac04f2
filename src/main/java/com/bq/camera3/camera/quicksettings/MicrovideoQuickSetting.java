/*
 * Manages the quick-settings bar button for the microvideo photo setting, which is shown only in
 * PHOTO_AUTO on devices whose profile supports microvideos. Five tracked subscriptions, started
 * after the button is added to the bar, react to camera id and mode, the microvideo value, JPEG
 * format, mirror mode and battery level. All but the value subscription call updateSettingStatus,
 * which computes ENABLED, DISABLED or HIDDEN and passes it to setSettingStatus. Low battery is a
 * special DISABLED state: the isDisabledByLowBattery flag keeps the button clickable at reduced
 * alpha so it can show a toast, and the value is forced to OFF. A click shows a full-screen
 * tooltip instead of the options until that tooltip has been confirmed once.
 */
package com.bq.camera3.camera.quicksettings;

import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.JpegFormatValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.MicrovideoValues;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.DeviceUtils;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.List;

public class MicrovideoQuickSetting extends QuickSetting {

    /**
     * Package-level hook that hands this setting out as a Plugin; it is abstract, so it is never
     * instantiated, and toPlugin is only an upcast.
     */
    public abstract static class PluginAccessor {
        static Plugin toPlugin(MicrovideoQuickSetting microvideoQuickSetting) {
            return microvideoQuickSetting;
        }
    }

    private final QuickSettingsPlugin quickSettingsPlugin;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    private final CameraStore cameraStore;
    private final SettingsStore settingsStore;
    private final BatteryStore batteryStore;

    /**
     * Icon resource and click listener per MicrovideoValues constant; filled lazily by
     * fillSubOptions and reused on later clicks.
     */
    private List<Pair<Integer, QuickSettingsSubOptionsBar.SubOptionListener>> microvideoValuesIconsAndListeners = new ArrayList<>();
    /**
     * Set when updateSettingStatus disables the setting for low battery; the click handler and
     * setSettingStatus read it to choose the toast, clickability and alpha. Only
     * updateSettingStatus clears it.
     */
    private boolean isDisabledByLowBattery = false;

    MicrovideoQuickSetting(QuickSettingsPlugin quickSettingsPlugin, RootViewControllerPlugin rootViewControllerPlugin, CameraStore cameraStore, SettingsStore settingsStore, BatteryStore batteryStore) {
        this.quickSettingsPlugin = quickSettingsPlugin;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
        this.batteryStore = batteryStore;
    }

    @Override
    public void onPluginsCreated() {

        // Create QuickSetting button
        quickSettingButton = new QuickSettingImageView(activity);
        quickSettingButton.setImageResource(R.drawable.ic_live_photo_off);
        quickSettingButton.setPriority(13);
        quickSettingButton.setVisibility(View.GONE);

        quickSettingButton.setImageTintList(activity.getColorStateList(R.color.selector_button_tint));

        quickSettingButton.setOnClickListener(view -> {
            // A DISABLED button stays clickable only in the low-battery case (see
            // setSettingStatus); such a click shows a toast, and any other DISABLED click does
            // nothing.
            if (getSettingStatus() == SettingStatus.DISABLED) {
                if (isDisabledByLowBattery) {
                    rootViewControllerPlugin.createCustomToastAboveQuickSettings(R.string.low_battery_tooltip, Toast.LENGTH_SHORT).show();
                }
            } else if (settingsStore.match(Settings.MicrovideosToolTipShown.class, false)) {
                rootViewControllerPlugin.showFullScreenToolTip(
                        R.drawable.ic_live_photo_tooltip,
                        activity.getString(R.string.tooltip_microvideos_title_text),
                        activity.getString(R.string.tooltip_microvideos_content_text),
                        activity.getString(R.string.tool_tip_understood_button_text),
                        () -> {
                            rootViewControllerPlugin.hideFullScreenToolTip(true);
                            dispatcher.dispatch(ChangeSettingAction.withValue(Settings.MicrovideosToolTipShown.class, Boolean.TRUE));
                        });
            } else {
                fillSubOptions();
                // The current microvideo value picks both the bar icon and the highlighted
                // sub-option; the list must be filled before showOptions reads it.
                quickSettingsPlugin.getQuickSettingsSubOptionsBar().showOptions
                        (
                                getIconForQuickSettingValue(settingsStore.getValueOf(Settings.Microvideo.class)),
                                () -> quickSettingsPlugin.animateQuickSettingSubOptionSelection(view),
                                microvideoValuesIconsAndListeners,
                                getIconForQuickSettingSubOptionValue(settingsStore.getValueOf(Settings.Microvideo.class))
                        );

                quickSettingsPlugin.animateQuickSettingSelection(view);
            }
        });

        quickSettingButton.setOnLongClickListener((view) -> {
            // Resets to the default only when the value differs from it, and consumes the long
            // press so no click follows.
            if (!settingsStore.match(Settings.Microvideo.class, settingsStore.getDefaultValueOf(Settings.Microvideo.class))) {
                dispatcher.dispatch(ChangeSettingAction.withValue(Settings.Microvideo.class, settingsStore.getDefaultValueOf(Settings.Microvideo.class)));
            }
            return true;
        });

        setTag(quickSettingButton);

        // Added before the subscriptions below, because setSettingStatus reads the button's parent
        // as the QuickSettingsBar.
        quickSettingsPlugin.getQuickSettingsBar().addView(quickSettingButton);

        track
                (
                        FluxUtil.combined
                                (
                                        settingsStore,
                                        cameraStore
                                )
                                .filter(store -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                                .map(store -> new Pair<>
                                        (
                                                settingsStore.getValueOf(Settings.CameraId.class),
                                                settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO)
                                        )
                                )
                                .distinctUntilChanged()
                                .subscribe(pair -> this.updateSettingStatus())
                );

        track
                (
                        settingsStore
                                .flowable()
                                .filter(settingsState -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                                .map(settingsState -> settingsStore.getValueOf(Settings.Microvideo.class))
                                .distinctUntilChanged()
                                .subscribe(microvideoValues -> updateQuickSetting((PhotoSettingsValues.MicrovideoValues) microvideoValues))
                );

        track
                (
                        settingsStore
                                .flowable()
                                .filter(settingsState -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                                .map(settingsState -> settingsStore.getValueOf(Settings.JpegFormat.class))
                                .distinctUntilChanged()
                                .skip(1L)
                                .subscribe(jpegFormatValues -> this.updateSettingStatus())
                );

        track
                (
                        settingsStore
                                .flowable()
                                .filter(settingsState -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                                .map(settingsState -> settingsStore.getValueOf(Settings.MirrorMode.class))
                                .distinctUntilChanged()
                                .skip(1L)
                                .subscribe(mirrorMode -> this.updateSettingStatus())
                );

        track
                (
                        FluxUtil.combined
                                (
                                        cameraStore,
                                        batteryStore
                                )
                                .filter(store ->
                                        cameraStore.state().status == CameraState.CameraStatus.OPENED &&
                                                settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO) &&
                                                getSettingStatus() != SettingStatus.HIDDEN)
                                .map(store -> batteryStore.state().status.isNotLow())
                                .distinctUntilChanged()
                                .subscribe(enoughBatteryValue -> this.updateSettingStatus())
                );
    }

    private void updateSettingStatus() {
        SettingStatus settingStatus;
        final CameraMode cameraMode = settingsStore.getValueOf(Settings.CameraMode.class);
        switch (cameraMode) {
            case PHOTO_AUTO:
                // In PHOTO_AUTO the setting is DISABLED when saving JPEG_AND_DNG, when camera id
                // "1" has mirror mode on, or when the battery is low; for example, id "1" with
                // mirror mode true and JPEG only gives DISABLED.
                settingStatus = (settingsStore.match(Settings.JpegFormat.class, JpegFormatValues.JPEG_AND_DNG) ||
                        (settingsStore.match(Settings.CameraId.class, "1") && settingsStore.getValueOf(Settings.MirrorMode.class)) ||
                        !batteryStore.state().status.isNotLow()) ?
                        SettingStatus.DISABLED : SettingStatus.ENABLED;
                break;
            default:
                settingStatus = SettingStatus.HIDDEN;
        }

        // Device support overrides everything: an unsupported profile always hides the button,
        // whatever the mode or battery.
        if (!DeviceUtils.getDeviceProfile().microvideosSupported) {
            settingStatus = SettingStatus.HIDDEN;
        } else if (settingStatus != SettingStatus.HIDDEN && !batteryStore.state().status.isNotLow()) {
            settingStatus = SettingStatus.DISABLED;

            isDisabledByLowBattery = true;

            if (!settingsStore.match(Settings.Microvideo.class, MicrovideoValues.OFF)) {
                dispatcher.dispatchOnUi(ChangeSettingAction.withValue(Settings.Microvideo.class, MicrovideoValues.OFF));
            }
        } else if (settingStatus != SettingStatus.ENABLED && isDisabledByLowBattery) {
            // Leave the low battery state through ENABLED before applying the new status
            isDisabledByLowBattery = false;
            // setSettingStatus returns early on an unchanged status, so going from low-battery
            // DISABLED to ordinary DISABLED (battery recovered but JPEG_AND_DNG set) would
            // otherwise keep the low-battery clickability and alpha; the ENABLED step forces a
            // real change first.
            setSettingStatus(SettingStatus.ENABLED);
        }

        // When the battery recovers straight to ENABLED, none of the branches above runs, so
        // isDisabledByLowBattery stays true until a later non-ENABLED status passes through the
        // branch before this call.
        setSettingStatus(settingStatus);
    }

    @Override
    public void setSettingStatus(SettingStatus settingStatus) {
        // Refreshes the icon whenever the new status is visible and the stored value differs from
        // the cached one, even if the early return below then fires.
        final MicrovideoValues value = settingsStore.getValueOf(Settings.Microvideo.class);
        if (settingStatus != SettingStatus.HIDDEN && !(isValueAlreadySet(value))) {
            updateQuickSetting(value);
        }

        // A repeated status stops here, which is why updateSettingStatus passes through ENABLED to
        // clear the low-battery look.
        if (settingStatus == getSettingStatus()) {
            return;
        }

        super.setSettingStatus(settingStatus);

        quickSettingButton.setVisibility(settingStatus == SettingStatus.HIDDEN ? View.GONE : View.VISIBLE);

        if (isQuickSettingsBarEnabled()) {
            // While the bar is enabled, the button is clickable for ENABLED and for low-battery
            // DISABLED, so the toast can appear; with a disabled bar its enabled flag is left as
            // it is.
            quickSettingButton.setEnabled(settingStatus == SettingStatus.ENABLED || (settingStatus == SettingStatus.DISABLED && isDisabledByLowBattery));
        }
        // The disabled look is kept for ordinary DISABLED; the low-battery state is shown with the
        // alpha below instead.
        quickSettingButton.setSettingIsDisabled(settingStatus == (SettingStatus.DISABLED) && !isDisabledByLowBattery);

        // Special alpha change when disabled by low battery value
        quickSettingButton.setAlpha(settingStatus == SettingStatus.DISABLED && isDisabledByLowBattery ? 0.3f : 1);
    }

    /**
     * Caches the value before drawing, so later isValueAlreadySet checks match the icon shown.
     */
    private void updateQuickSetting(PhotoSettingsValues.MicrovideoValues newValue) {
        setValue(newValue);
        int idResource = getIconForQuickSettingValue(newValue);
        quickSettingButton.setIconResource(idResource);
    }

    @Override
    public void fillSubOptions() {
        // Only fill options the first time
        if (microvideoValuesIconsAndListeners.isEmpty()) {
            // One pair per MicrovideoValues constant in declaration order; each listener reads the
            // store when clicked, so building the list once is enough.
            for (int i = 0; i < MicrovideoValues.values().length; i++) {
                final MicrovideoValues currentValue = MicrovideoValues.values()[i];
                microvideoValuesIconsAndListeners.add
                        (
                                new Pair<>
                                        (
                                                getIconForQuickSettingSubOptionValue(currentValue),
                                                () ->
                                                {
                                                    // Re-selecting the stored value dispatches nothing
                                                    // but still plays the selection animation.
                                                    if (!settingsStore.match(Settings.Microvideo.class, currentValue)) {
                                                        dispatcher.dispatch(ChangeSettingAction.withValue(Settings.Microvideo.class, currentValue));
                                                    }
                                                    quickSettingsPlugin.animateQuickSettingSubOptionSelection(quickSettingButton);
                                                }
                                        )
                        );
            }
        }
    }

    /**
     * Maps OFF, ON and AUTO to their bar icons; any other constant yields resource id 0.
     */
    private int getIconForQuickSettingValue(MicrovideoValues videoHdrValue) {
        int iconSrc;
        switch (videoHdrValue) {
            case OFF:
                iconSrc = R.drawable.ic_live_photo_off;
                break;
            case ON:
                iconSrc = R.drawable.ic_live_photo_on;
                break;
            case AUTO:
                iconSrc = R.drawable.ic_live_photo_auto;
                break;
            default:
                iconSrc = 0;
        }

        return iconSrc;
    }

    /**
     * Maps OFF, ON and AUTO to the generic sub-option icons used inside the options bar; any other
     * constant yields 0.
     */
    private int getIconForQuickSettingSubOptionValue(MicrovideoValues
                                                             videoHdrValue) {
        int iconSrc;
        switch (videoHdrValue) {
            case OFF:
                iconSrc = R.drawable.ic_off;
                break;
            case ON:
                iconSrc = R.drawable.ic_on;
                break;
            case AUTO:
                iconSrc = R.drawable.ic_auto;
                break;
            default:
                iconSrc = 0;
        }

        return iconSrc;
    }
}
