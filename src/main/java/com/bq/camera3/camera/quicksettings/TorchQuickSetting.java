/*
 * Drives the video torch button in the quick settings bar. Three store subscriptions set its
 * status: camera mode and id decide whether it is shown, flash support hides it, and a low battery
 * disables it and forces the torch to OFF. A tap opens a sub-option bar built by fillSubOptions,
 * and a long press restores the default value. setSettingStatus turns each status into the
 * button's enabled state, disabled look, alpha and visibility. The subscriptions, the click
 * listener and setSettingStatus share isDisabledByLowBattery and the weakly held cache of
 * supported values.
 */
package com.bq.camera3.camera.quicksettings;

import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.lenses.SupportLens;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.LensUtils;
import com.infinix.bqcamera.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TorchQuickSetting extends QuickSetting<VideoSettingsValues.VideoTorchValues> {

    private final QuickSettingsPlugin quickSettingsPlugin;
    private final CameraStore cameraStore;
    private final SettingsStore settingsStore;
    private final BatteryStore batteryStore;
    private final Map<Class<?>, SupportLens<?>> supportLensMap;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    /**
     * Weakly held list of the torch values that the lens supports. When it is null or has been
     * collected, fillSubOptions rebuilds both the list and the listeners, and setSettingStatus
     * sets it to null on every call.
     */
    private WeakReference<ArrayList<VideoSettingsValues.VideoTorchValues>> weakTorchValues;
    /**
     * Pairs of sub-option icon and click listener passed to showOptions. The same list object is
     * cleared and refilled rather than replaced.
     */
    private List<Pair<Integer, QuickSettingsSubOptionsBar.SubOptionListener>> torchValuesIconsAndListeners = new ArrayList<>();
    /**
     * True only when the DISABLED status comes from a low battery. It keeps the button clickable
     * so a tap shows the toast, and it dims the button to 0.3 alpha in place of the disabled
     * style.
     */
    private boolean isDisabledByLowBattery = false;

    TorchQuickSetting(QuickSettingsPlugin quickSettingsPlugin, CameraStore cameraStore, SettingsStore settingsStore,
                      BatteryStore batteryStore, Map<Class<?>, SupportLens<?>> supportLensMap, RootViewControllerPlugin rootViewControllerPlugin) {
        this.quickSettingsPlugin = quickSettingsPlugin;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
        this.batteryStore = batteryStore;
        this.supportLensMap = supportLensMap;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
    }

    @Override
    public void onPluginsCreated() {
        // The button starts GONE and only becomes visible once a status other than HIDDEN arrives.
        quickSettingButton = new QuickSettingImageView(activity);
        quickSettingButton.setImageResource(R.drawable.ic_torch_on);
        quickSettingButton.setPriority(2);
        quickSettingButton.setVisibility(View.GONE);
        quickSettingButton.setImageTintList(activity.getColorStateList(R.color.selector_button_tint));
        quickSettingButton.setOnClickListener(v -> {
            // A tap on a disabled button only shows the low-battery toast. When the button is
            // disabled for any other reason, the tap does nothing.
            if (getSettingStatus() == SettingStatus.DISABLED) {
                if (isDisabledByLowBattery) {
                    rootViewControllerPlugin.createCustomToastAboveQuickSettings(R.string.low_battery_tooltip, Toast.LENGTH_SHORT).show();
                }
            } else {
                // The sub-options must be built before showOptions receives the list.
                fillSubOptions();
                quickSettingsPlugin.getQuickSettingsSubOptionsBar().showOptions(getIconForQuickSettingValue(settingsStore.getValueOf(Settings.VideoTorch.class)),
                        () -> quickSettingsPlugin.animateQuickSettingSubOptionSelection(v),
                        torchValuesIconsAndListeners, getIconForQuickSettingSubOptionValue(settingsStore.getValueOf(Settings.VideoTorch.class)));
                quickSettingsPlugin.animateQuickSettingSelection(v);
            }
        });
        quickSettingButton.setOnLongClickListener(v -> {
            fillSubOptions();
            // Resets to the store default only when the values the lens supports include OFF and
            // the current value differs from the default. Returning true consumes the long press.
            if (LensUtils.filter(VideoSettingsValues.VideoTorchValues.values(), (SupportLens<VideoSettingsValues.VideoTorchValues>) supportLensMap.get(Settings.VideoTorch.class)).contains(VideoSettingsValues.VideoTorchValues.OFF) && !settingsStore.match(Settings.VideoTorch.class, settingsStore.getDefaultValueOf(Settings.VideoTorch.class))) {
                dispatcher.dispatch(ChangeSettingAction.withValue(Settings.VideoTorch.class, settingsStore.getDefaultValueOf(Settings.VideoTorch.class)));
            }
            return true;
        });
        setTag(quickSettingButton);
        quickSettingsPlugin.getQuickSettingsBar().addView(quickSettingButton);

        // Re-evaluates visibility only while the camera is OPENED, and only when the (mode, camera
        // id) pair changes, so other setting changes are ignored. For example, a photo mode gives
        // HIDDEN, while video mode with a flash but a low battery gives DISABLED and switches the
        // torch to OFF.
        track(FluxUtil.combined(settingsStore, cameraStore).filter(store -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .map(store -> new Pair<>(settingsStore.getValueOf(Settings.CameraMode.class),
                        settingsStore.getValueOf(Settings.CameraId.class))).distinctUntilChanged()
                .subscribe(pair -> {
                    SettingStatus torchStatus = getSettingStatus();
                    if (pair.first.isVideo()) {
                        torchStatus = SettingStatus.ENABLED;
                    } else {
                        torchStatus = SettingStatus.HIDDEN;
                    }

                    // The flag is cleared before each re-evaluation so a result of ENABLED or
                    // HIDDEN does not carry a stale low-battery flag.
                    isDisabledByLowBattery = false;
                    // A camera without a flash hides the button even in video mode.
                    if (!cameraStore.getCurrentCapabilities().isFlashAvailable())  {
                        torchStatus = SettingStatus.HIDDEN;
                    } else if (torchStatus != SettingStatus.HIDDEN && !batteryStore.state().status.isNotLow()) {
                        torchStatus = SettingStatus.DISABLED;
                        isDisabledByLowBattery = true;
                        // OFF is dispatched only when the torch is not already OFF, which avoids a
                        // redundant setting change.
                        if (!settingsStore.match(Settings.VideoTorch.class, VideoSettingsValues.VideoTorchValues.OFF)) {
                            dispatcher.dispatchOnUi(ChangeSettingAction.withValue(Settings.VideoTorch.class, VideoSettingsValues.VideoTorchValues.OFF));
                        }
                    }
                    setSettingStatus(torchStatus);
                }));

        // Mirrors the store's torch value on the icon, skipping values already shown and skipping
        // while the button is hidden. The update runs on the main thread because it touches views.
        track(settingsStore.flowable().map(settingsState -> settingsState.getValueOf(Settings.VideoTorch.class))
                .filter(torchValue -> !isValueAlreadySet(torchValue) && getSettingStatus() != SettingStatus.HIDDEN)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(torchValue -> updateQuickSetting(torchValue)));

        // Follows battery level changes while the camera is open, the flash exists and the button
        // is visible. distinctUntilChanged on the boolean means only transitions between low and
        // not low reach the subscriber.
        track(FluxUtil.combined(cameraStore, batteryStore)
                .filter(store -> cameraStore.state().status == CameraState.CameraStatus.OPENED
                        && cameraStore.getCurrentCapabilities().isFlashAvailable()
                        && getSettingStatus() != SettingStatus.HIDDEN)
                .map(store -> batteryStore.state().status.isNotLow())
                .distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(enabled -> {
                    // When the battery goes low, the button is disabled and the torch is forced to
                    // OFF once. When it recovers, the button is re-enabled only if the low battery
                    // caused the disable, so a disable from another cause is left alone.
                    if (!enabled) {
                        if (getSettingStatus() != SettingStatus.DISABLED) {
                            isDisabledByLowBattery = true;
                            setSettingStatus(SettingStatus.DISABLED);
                            dispatcher.dispatchOnUi(ChangeSettingAction.withValue(Settings.VideoTorch.class, VideoSettingsValues.VideoTorchValues.OFF));
                        }
                    } else  {
                        if (getSettingStatus() != SettingStatus.ENABLED && isDisabledByLowBattery) {
                            isDisabledByLowBattery = false;
                            setSettingStatus(SettingStatus.ENABLED);
                        }
                    }
                }));
    }

    @Override
    public void setSettingStatus(SettingStatus status) {
        // The icon is refreshed whenever the button is not hidden, even if the status is
        // unchanged.
        VideoSettingsValues.VideoTorchValues torchValue = settingsStore.getValueOf(Settings.VideoTorch.class);
        if (status != SettingStatus.HIDDEN) {
            if (!isValueAlreadySet(torchValue)) {
                updateQuickSetting(torchValue);
            }
        }

        weakTorchValues = null;

        // The button stays enabled for a low-battery DISABLED status so that its click listener
        // can still show the toast. This step is skipped while the quick settings bar itself is
        // disabled.
        if (isQuickSettingsBarEnabled()) {
            quickSettingButton.setEnabled(status == SettingStatus.ENABLED || (status == SettingStatus.DISABLED && isDisabledByLowBattery));
        }
        // The disabled styling and the alpha are applied before the early return, so a change of
        // isDisabledByLowBattery alone still updates the look.
        quickSettingButton.setSettingIsDisabled(status == SettingStatus.DISABLED && !isDisabledByLowBattery);
        quickSettingButton.setAlpha(status == SettingStatus.DISABLED && isDisabledByLowBattery ? 0.3f : 1.0f);

        // When the status is unchanged, the parent status and the visibility are left untouched.
        if (status == getSettingStatus()) {
            return;
        }

        super.setSettingStatus(status);
        quickSettingButton.setVisibility(status == SettingStatus.HIDDEN ? View.GONE : View.VISIBLE);
    }

    /**
     * setValue records the value that isValueAlreadySet compares against, then the icon is swapped
     * to match.
     */
    private void updateQuickSetting(VideoSettingsValues.VideoTorchValues value) {
        setValue(value);
        int icon = getIconForQuickSettingValue(value);
        quickSettingButton.setIconResource(icon);
    }

    @Override
    public void fillSubOptions() {
        // Rebuilds only when the cache is empty. Each listener captures its own value, dispatches
        // a change only if that value differs from the store's value, and then animates the
        // selection.
        if (weakTorchValues == null || weakTorchValues.get() == null) {
            final SupportLens<VideoSettingsValues.VideoTorchValues> torchSettingSupportLens = (SupportLens<VideoSettingsValues.VideoTorchValues>) supportLensMap.get(Settings.VideoTorch.class);
            final ArrayList<VideoSettingsValues.VideoTorchValues> torchValues = LensUtils.filter(VideoSettingsValues.VideoTorchValues.values(), torchSettingSupportLens);
            weakTorchValues = new WeakReference<>(torchValues);
            torchValuesIconsAndListeners.clear();
            for (int i = 0; i < torchValues.size(); ++i) {
                final VideoSettingsValues.VideoTorchValues torchValue = torchValues.get(i);
                torchValuesIconsAndListeners.add(new Pair<>(getIconForQuickSettingSubOptionValue(torchValue), () -> {
                    if (!settingsStore.match(Settings.VideoTorch.class, torchValue)) {
                        dispatcher.dispatch(ChangeSettingAction.withValue(Settings.VideoTorch.class, torchValue));
                    }
                    quickSettingsPlugin.animateQuickSettingSubOptionSelection(quickSettingButton);
                }));
            }
        }
    }

    /**
     * OFF shows the torch-off icon, and every other value shows the torch-on icon.
     */
    private int getIconForQuickSettingValue(VideoSettingsValues.VideoTorchValues torchValue) {
        return (torchValue.equals(VideoSettingsValues.VideoTorchValues.OFF)) ? R.drawable.ic_torch_off : R.drawable.ic_torch_on;
    }

    private int getIconForQuickSettingSubOptionValue(VideoSettingsValues.VideoTorchValues torchValue) {
        return (torchValue.equals(VideoSettingsValues.VideoTorchValues.OFF)) ? R.drawable.ic_off : R.drawable.ic_on;
    }

    /**
     * Exposes a TorchQuickSetting as a Plugin.
     */
    public abstract static class TorchSettingAccess {
        static Plugin toCommonSetting(TorchQuickSetting quickSetting) {
            return quickSetting;
        }
    }

}
