/*
 * Adds a fast-motion speed control to the quick settings bar, visible only while the camera is
 * open in FASTMOTION mode. A click opens the sub-options bar with one entry per
 * FastMotionSpeedValues constant, and a long click dispatches the store's default speed. Two
 * tracked subscriptions keep the button in step with the stores. One turns combined settings and
 * camera state into a visibility status. The other pushes each new FastMotionSpeed value into the
 * button icon on the main thread. Speeds change only through ChangeSettingAction dispatches, and
 * the button follows the store.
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
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.flux.FluxUtil;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.List;

public class FastMotionValueQuickSetting extends QuickSetting {

    private final SettingsStore settingsStore;
    private final QuickSettingsPlugin quickSettingsPlugin;
    private final CameraStore cameraStore;

    FastMotionValueQuickSetting(CameraStore cameraStore, SettingsStore settingsStore, QuickSettingsPlugin quickSettingsPlugin) {
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
        this.quickSettingsPlugin = quickSettingsPlugin;
    }

    /**
     * Filled by fillSubOptions on first use; each pair holds a menu icon and the listener that
     * selects that speed.
     */
    private List<Pair<Integer, QuickSettingsSubOptionsBar.SubOptionListener>> fastMotionValuesIconsAndListeners = new ArrayList<>();

    @Override public void onPluginsCreated() {
        quickSettingButton = new QuickSettingImageView(activity);
        quickSettingButton.setImageResource(R.drawable.ic_2x);
        quickSettingButton.setPriority(33);
        quickSettingButton.setVisibility(View.GONE);
        quickSettingButton.setImageTintList(activity.getColorStateList(R.color.selector_button_tint));
        quickSettingButton.setOnClickListener(view -> {
            fillSubOptions();
            // The bar always opens with ic_2x as its main icon, whatever the button currently
            // shows. The last argument is the menu icon of the current speed.
            quickSettingsPlugin.getQuickSettingsSubOptionsBar()
                    .showOptions(R.drawable.ic_2x,
                            () -> quickSettingsPlugin.animateQuickSettingSubOptionSelection(view),
                            fastMotionValuesIconsAndListeners, getIconForQuickSettingSubOptionValue(settingsStore.getValueOf(Settings.FastMotionSpeed.class)));
            quickSettingsPlugin.animateQuickSettingSelection(view);
        });
        quickSettingButton.setOnLongClickListener(view -> {
            // Resets only when the speed differs from the default; returning true consumes the
            // long press so the click listener does not run too.
            if (!settingsStore.match(Settings.FastMotionSpeed.class, settingsStore.getDefaultValueOf(Settings.FastMotionSpeed.class))) {
                dispatcher.dispatch(ChangeSettingAction.withValue(Settings.FastMotionSpeed.class,
                        settingsStore.getDefaultValueOf(Settings.FastMotionSpeed.class)));
            }
            return true;
        });

        setTag(quickSettingButton);
        quickSettingsPlugin.getQuickSettingsBar().addView(quickSettingButton);

        // Because the pair also holds CameraId, switching cameras in the same mode passes
        // distinctUntilChanged and recomputes the status, though only the mode decides the result.
        track(FluxUtil.combined(settingsStore, cameraStore)
                .filter(store -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .map(store -> new Pair<>(settingsStore.getValueOf(Settings.CameraMode.class), settingsStore.getValueOf(Settings.CameraId.class)))
                .distinctUntilChanged()
                .subscribe(cameraModeAndId -> {
                    // This starting value is always replaced by one of the two switch branches
                    // below.
                    SettingStatus newStatus = getSettingStatus();
                    CameraMode cameraMode = cameraModeAndId.first;
                    switch (cameraMode) {
                        case FASTMOTION:
                            newStatus = SettingStatus.ENABLED;
                            break;
                        default:
                            newStatus = SettingStatus.HIDDEN;
                    }
                    setSettingStatus(newStatus);
                }));

        // The cast pins the method reference to a Consumer of FastMotionSpeedValues for subscribe.
        track(settingsStore.flowable()
                .map(state -> state.getValueOf(Settings.FastMotionSpeed.class))
                .filter(value -> !isValueAlreadySet(value))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((io.reactivex.functions.Consumer<VideoSettingsValues.FastMotionSpeedValues>) this::updateQuickSetting));
    }

    @Override
    public void setSettingStatus(SettingStatus settingStatus) {
        VideoSettingsValues.FastMotionSpeedValues fastMotionSpeedValue = settingsStore.getValueOf(Settings.FastMotionSpeed.class);
        // The icon is refreshed even when the status is unchanged, so a speed changed while the
        // button was hidden shows on return.
        if (settingStatus != SettingStatus.HIDDEN && !isValueAlreadySet(fastMotionSpeedValue))
            updateQuickSetting(fastMotionSpeedValue);
        if (settingStatus == getSettingStatus())
            return;
        super.setSettingStatus(settingStatus);
        quickSettingButton.setVisibility(settingStatus == SettingStatus.HIDDEN ? View.GONE : View.VISIBLE);
        // While the bar is disabled, an ENABLED status leaves the enabled flag untouched; HIDDEN
        // enables the button and DISABLED disables it.
        if (isQuickSettingsBarEnabled() || settingStatus != SettingStatus.ENABLED)
            quickSettingButton.setEnabled(settingStatus != SettingStatus.DISABLED);
        // The disabled marker is updated on every real status change, whether or not the enabled
        // flag above was touched.
        quickSettingButton.setSettingIsDisabled(settingStatus == SettingStatus.DISABLED);
    }

    private void updateQuickSetting(VideoSettingsValues.FastMotionSpeedValues fastMotionSpeedValue) {
        setValue(fastMotionSpeedValue);
        // Only two icons exist: X2 gives ic_2x, and every other speed gives ic_4x.
        int fastMotionIcon = fastMotionSpeedValue.equals(VideoSettingsValues.FastMotionSpeedValues.X2) ?
                R.drawable.ic_2x : R.drawable.ic_4x;
        quickSettingButton.setIconResource(fastMotionIcon);
    }



    @Override public void fillSubOptions() {
        // Built once; each listener captures its own speed, dispatches only if that speed is not
        // already set, then animates either way.
        if (fastMotionValuesIconsAndListeners.isEmpty()) {
            for (int i = 0; i < VideoSettingsValues.FastMotionSpeedValues.values().length; i++) {
                VideoSettingsValues.FastMotionSpeedValues fastMotionSpeedValue = VideoSettingsValues.FastMotionSpeedValues.values()[i];
                fastMotionValuesIconsAndListeners.add(new Pair<>(getIconForQuickSettingSubOptionValue(fastMotionSpeedValue), (QuickSettingsSubOptionsBar.SubOptionListener)() -> {
                    if (!settingsStore.match(Settings.FastMotionSpeed.class, fastMotionSpeedValue)) {
                        dispatcher.dispatch(ChangeSettingAction.withValue(Settings.FastMotionSpeed.class, fastMotionSpeedValue));
                    }
                    quickSettingsPlugin.animateQuickSettingSubOptionSelection(quickSettingButton);
                }));
            }
        }
    }

    /**
     * Uses the same two-way split for the menu: X2 gives ic_2x_menu, and any other speed gives
     * ic_4x_menu.
     */
    private int getIconForQuickSettingSubOptionValue(VideoSettingsValues.FastMotionSpeedValues fastMotionSpeedValue) {
        return fastMotionSpeedValue.equals(VideoSettingsValues.FastMotionSpeedValues.X2) ?
                R.drawable.ic_2x_menu : R.drawable.ic_4x_menu;
    }

    // Exposes this quick setting as a plugin.
    public abstract static class PluginModule {
        static Plugin bindPlugin(FastMotionValueQuickSetting setting) {
            return setting;
        }
    }
}
