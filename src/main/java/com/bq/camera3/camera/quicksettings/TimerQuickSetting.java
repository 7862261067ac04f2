/*
 * Builds the self-timer quick-settings button, which is shown only in the PHOTO_AUTO and
 * PHOTO_MANUAL modes once the camera is open. Each listed TimerValues constant maps to two icons:
 * one for the button itself and one for its entry in the sub-options bar. onPluginsCreated adds
 * the button and subscribes to the settings and camera stores. Visibility follows the camera mode,
 * and the button icon follows the stored Timer value. A click opens a lazily built list of every
 * timer value that dispatches ChangeSettingAction, and a long click restores the default.
 */
package com.bq.camera3.camera.quicksettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.util.Pair;
import android.view.View;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.flux.FluxUtil;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.List;

public class TimerQuickSetting extends QuickSetting {

    private final CameraStore cameraStore;
    private final SettingsStore settingsStore;
    private final QuickSettingsPlugin quickSettingsPlugin;
    /**
     * Filled once by fillSubOptions, in TimerValues declaration order, and reused on later clicks.
     */
    private List<Pair<Integer, QuickSettingsSubOptionsBar.SubOptionListener>> timerValuesIconsAndListeners = new ArrayList<>();


    TimerQuickSetting(QuickSettingsPlugin quickSettingsPlugin, CameraStore cameraStore, SettingsStore settingsStore) {
        this.quickSettingsPlugin = quickSettingsPlugin;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
    }

    @Override
    public void onPluginsCreated() {
        // Icon
        quickSettingButton = new QuickSettingImageView(activity);
        quickSettingButton.setImageResource(R.drawable.ic_timer_off);
        quickSettingButton.setPriority(10);
        quickSettingButton.setVisibility(View.GONE);
        quickSettingButton.setImageTintList(activity.getColorStateList(R.color.selector_button_tint));
        quickSettingButton.setOnClickListener(view -> {
            fillSubOptions();
            // showOptions receives two icons for the current value: its button icon and its
            // sub-option icon, the latter from the same mapping that builds the list entries.
            quickSettingsPlugin.getQuickSettingsSubOptionsBar().showOptions(
                    getIconForQuickSettingValue(settingsStore.getValueOf(Settings.Timer.class)),
                    ()->quickSettingsPlugin.animateQuickSettingSubOptionSelection(view), timerValuesIconsAndListeners,
                    getIconForQuickSettingSubOptionValue(settingsStore.getValueOf(Settings.Timer.class)));
            quickSettingsPlugin.animateQuickSettingSelection(view);
        });
        quickSettingButton.setOnLongClickListener((view) -> {
            // Resets the timer to its default, but dispatches only when the stored value differs;
            // returning true consumes the long press.
            if (!settingsStore.match(Settings.Timer.class, settingsStore.getDefaultValueOf(Settings.Timer.class))) {
                dispatcher.dispatch(ChangeSettingAction.withValue(
                        Settings.Timer.class,
                        settingsStore.getDefaultValueOf(Settings.Timer.class)));
            }
            return true;
        });
        setTag(quickSettingButton);
        quickSettingsPlugin.getQuickSettingsBar().addView(quickSettingButton);

        // Visibility
        track(FluxUtil.combined(settingsStore, cameraStore)
                .filter(storeAndState -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .map(storeAndState -> new Pair<>(settingsStore.getValueOf(Settings.CameraMode.class),
                        settingsStore.getValueOf(Settings.CameraId.class)))
                .distinctUntilChanged()
                .subscribe(statePair -> {
                    getSettingStatus();
                    switch (statePair.first) {
                        case PHOTO_AUTO:
                        case PHOTO_MANUAL:
                            setSettingStatus(SettingStatus.ENABLED);
                            break;
                        default:
                            setSettingStatus(SettingStatus.HIDDEN);
                            break;
                    }
                }));

        // Visual State
        track(settingsStore.flowable()
                .map(settingsState -> settingsState.getValueOf(Settings.Timer.class))
                .filter(timer -> !isValueAlreadySet(timer))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateQuickSetting)
        );
    }

    @Override
    public void setSettingStatus(SettingStatus status) {
        // The icon is synced before the unchanged-status check, so even a repeated non-HIDDEN
        // status brings the icon up to the stored value; a HIDDEN status leaves it alone.
        PhotoSettingsValues.TimerValues currentValue = settingsStore.getValueOf(Settings.Timer.class);
        if (status != SettingStatus.HIDDEN && !isValueAlreadySet(currentValue))
            updateQuickSetting(currentValue);

        // Past this point the visibility and enabled state change only on a real status change.
        if (status == getSettingStatus()) {
            return;
        }
        super.setSettingStatus(status);

        quickSettingButton.setVisibility(status == SettingStatus.HIDDEN ? View.GONE : View.VISIBLE);
        // When the bar is disabled, an ENABLED status leaves the enabled flag untouched, while
        // HIDDEN and DISABLED always set it.
        if (isQuickSettingsBarEnabled() || status != SettingStatus.ENABLED)
            quickSettingButton.setEnabled(status != SettingStatus.DISABLED);
    }

    private void updateQuickSetting(PhotoSettingsValues.TimerValues timer) {
        setValue(timer);

        int iconId = getIconForQuickSettingValue(timer);
        quickSettingButton.setIconResource(iconId);
    }

    @Override
    public void fillSubOptions() {
        if (timerValuesIconsAndListeners.isEmpty()) {
            // Each pass takes its constant into a final local, so each listener lambda captures
            // its own timer value.
            for (int i = 0; i < PhotoSettingsValues.TimerValues.values().length; i++) {
                final PhotoSettingsValues.TimerValues timerValue = PhotoSettingsValues.TimerValues.values()[i];
                timerValuesIconsAndListeners.add(new Pair<>(
                        getIconForQuickSettingSubOptionValue(timerValue),
                        () -> {
                            // Dispatches only on a real change, but runs the selection animation
                            // either way.
                            if (!settingsStore.match(Settings.Timer.class, timerValue)) {
                                dispatcher.dispatch(ChangeSettingAction.withValue(Settings.Timer.class, timerValue));
                            }
                            quickSettingsPlugin.animateQuickSettingSubOptionSelection(quickSettingButton);
                        }));
            }
        }
    }

    /**
     * Icon for the button itself; a constant not listed here yields 0.
     */
    private int getIconForQuickSettingValue(PhotoSettingsValues.TimerValues value) {
        switch (value) {
            case OFF:
                return R.drawable.ic_timer_off;
            case SECONDS_3:
                return R.drawable.ic_timer_3s;
            case SECONDS_10:
                return R.drawable.ic_timer_10s;
        }
        return 0;
    }

    /**
     * Icon for the sub-options bar, a set separate from the button icons; unlisted constants yield
     * 0.
     */
    private int getIconForQuickSettingSubOptionValue(PhotoSettingsValues.TimerValues value) {
        switch (value) {
            case OFF:
                return R.drawable.ic_off;
            case SECONDS_3:
                return R.drawable.ic_3s;
            case SECONDS_10:
                return R.drawable.ic_10s;
        }
        return 0;
    }

    /**
     * Returns the given setting typed as a Plugin.
     */
    public abstract static class SettingRef {
        static Plugin toCommonSetting(TimerQuickSetting setting) {
            return setting;
        }
    }
}
