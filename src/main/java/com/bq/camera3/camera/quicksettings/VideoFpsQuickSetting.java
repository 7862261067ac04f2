/*
 * Drives the video frame-rate button in the quick settings bar. It is shown for the rear camera in
 * VIDEO mode and for SLOWMOTION mode, and it is disabled when the lens leaves at most one frame
 * rate. Status is re-evaluated when camera mode, camera id or video quality changes while the
 * camera is open. Separate subscriptions drop the cached value list and update the icon when the
 * fps setting changes. A tap shows the sub-options built by fillSubOptions, and a long press
 * restores the lens's default value. The subscriptions, setSettingStatus,
 * setDisabledOnOneOptionAvailable and fillSubOptions all read or reset the weakly held value list.
 */
package com.bq.camera3.camera.quicksettings;

import android.util.Pair;
import android.view.View;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.lenses.SupportLens;
import com.bq.camera3.camera.settings.lenses.VideoFpsLens;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.LensUtils;
import com.infinix.bqcamera.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoFpsQuickSetting extends QuickSetting<VideoSettingsValues.VideoFpsValues> {

    private final QuickSettingsPlugin quickSettingsPlugin;
    private final CameraStore cameraStore;
    private final SettingsStore settingsStore;
    private final VideoFpsLens videoFpsLens;
    /**
     * Weakly held list of the frame rates that the lens supports. setSettingStatus sets it to
     * null, resetFpsValues clears its referent, and fillSubOptions rebuilds it when either has
     * happened.
     */
    private WeakReference<ArrayList<VideoSettingsValues.VideoFpsValues>> weakVideoFpsValues;
    /**
     * Pairs of sub-option icon and listener handed to showOptions. The list is cleared and
     * refilled in place.
     */
    private List<Pair<Integer, QuickSettingsSubOptionsBar.SubOptionListener>> videoFpsValuesIconsAndListeners = new ArrayList<>();

    VideoFpsQuickSetting(QuickSettingsPlugin quickSettingsPlugin, CameraStore cameraStore, SettingsStore settingsStore,
                         VideoFpsLens videoFpsLens) {
        this.quickSettingsPlugin = quickSettingsPlugin;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
        this.videoFpsLens = videoFpsLens;
    }

    @Override
    public void onPluginsCreated() {
        quickSettingButton = new QuickSettingImageView(activity);
        quickSettingButton.setImageResource(R.drawable.ic_fps_30_with_text);
        quickSettingButton.setPriority(32);
        quickSettingButton.setVisibility(View.GONE);
        quickSettingButton.setImageTintList(activity.getColorStateList(R.color.selector_button_tint));
        quickSettingButton.setOnClickListener(v -> {
            fillSubOptions();
            // The header icon is always ic_fps_on. Only the highlighted sub-option depends on the
            // current value.
            quickSettingsPlugin.getQuickSettingsSubOptionsBar().showOptions(R.drawable.ic_fps_on, () ->
                            quickSettingsPlugin.animateQuickSettingSubOptionSelection(v),
                            videoFpsValuesIconsAndListeners, getIconForQuickSettingSubOptionValue(settingsStore.getValueOf(CaptureSettings.VideoFps.class)));
            quickSettingsPlugin.animateQuickSettingSelection(v);
        });
        quickSettingButton.setOnLongClickListener(v -> {
            fillSubOptions();
            // Resets to videoFpsLens.defaultFilteredValue() only when that value is among the
            // filtered rates and is not already selected. Returning true consumes the long press.
            if (LensUtils.filter(VideoSettingsValues.VideoFpsValues.values(), videoFpsLens).contains(videoFpsLens.defaultFilteredValue()) && !settingsStore.match(CaptureSettings.VideoFps.class, videoFpsLens.defaultFilteredValue())) {
                dispatcher.dispatch(ChangeSettingAction.withValue(CaptureSettings.VideoFps.class, videoFpsLens.defaultFilteredValue()));
            }
            return true;
        });

        setTag(quickSettingButton);
        quickSettingsPlugin.getQuickSettingsBar().addView(quickSettingButton);

        // The RatioInfo key holds mode, camera id and video quality, and distinctUntilChanged
        // compares consecutive keys with equals. A quality change therefore also re-evaluates the
        // status.
        track(FluxUtil.combined(settingsStore, cameraStore)
                .filter(store -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .map(store -> new RatioInfo(settingsStore.getValueOf(Settings.CameraMode.class),
                        settingsStore.getValueOf(Settings.CameraId.class), getVideoQuality()))
                .distinctUntilChanged().subscribe(info -> {
                    SettingStatus videoFpsStatus = getSettingStatus();
                    // The cache is refreshed here because setDisabledOnOneOptionAvailable calls
                    // get() on it without a null check.
                    weakVideoFpsValues = new WeakReference<>(LensUtils.filter(VideoSettingsValues.VideoFpsValues.values(), videoFpsLens));

                    // VIDEO on a front camera hides the button. Rear VIDEO and SLOWMOTION are
                    // enabled only with at least two rates, so a lens that leaves just FPS30 gives
                    // a size of 1, which means DISABLED. Any other mode gives HIDDEN.
                    switch (info.cameraMode) {
                        case VIDEO:
                            if (cameraStore.getCurrentCapabilities().isFrontFacing()) {
                                videoFpsStatus = SettingStatus.HIDDEN;
                            } else {
                                videoFpsStatus = setDisabledOnOneOptionAvailable();
                            }
                            break;
                        case SLOWMOTION:
                            videoFpsStatus = setDisabledOnOneOptionAvailable();
                            break;
                        default:
                            videoFpsStatus = SettingStatus.HIDDEN;
                    }
                    setSettingStatus(videoFpsStatus);
                }));

        // Any change of the fps value in VIDEO or SLOWMOTION drops the cached list, so the next
        // fillSubOptions rebuilds the sub-options.
        track(settingsStore.flowable().filter(state -> (cameraStore.state().status == CameraState.CameraStatus.OPENED
                && (settingsStore.match(Settings.CameraMode.class, CameraMode.VIDEO)
                || settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION)))).map(state -> state.getValueOf(CaptureSettings.VideoFps.class))
                .distinctUntilChanged().subscribe(value -> resetFpsValues()));

        // Mirrors the fps value on the icon while in VIDEO or SLOWMOTION, skipping values already
        // shown, and runs on the main thread.
        track(settingsStore.flowable().filter(state -> (cameraStore.state().status == CameraState.CameraStatus.OPENED
                && (settingsStore.match(Settings.CameraMode.class, CameraMode.VIDEO)
                || settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION)))).map(state -> state.getValueOf(CaptureSettings.VideoFps.class))
                .filter(value -> !isValueAlreadySet(value))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(value -> updateQuickSetting(value)));
    }

    /**
     * Requires weakVideoFpsValues to be non-null. When the referent has been collected, the list
     * is recomputed from the lens, and zero or one rate gives DISABLED.
     */
    private SettingStatus setDisabledOnOneOptionAvailable() {
        List<VideoSettingsValues.VideoFpsValues> fpsValues = weakVideoFpsValues.get();
        if (fpsValues == null) {
            fpsValues = LensUtils.filter(VideoSettingsValues.VideoFpsValues.values(), videoFpsLens);
        }
        if (fpsValues.size() <= 1) {
            return SettingStatus.DISABLED;
        } else {
            return SettingStatus.ENABLED;
        }
    }

    /**
     * Clearing the referent makes get() return null, which is what fillSubOptions checks before
     * rebuilding.
     */
    private void resetFpsValues() {
        if (weakVideoFpsValues != null && weakVideoFpsValues.get() != null) {
            weakVideoFpsValues.clear();
        }
    }

    /**
     * Uses the front or rear quality setting depending on the current camera.
     */
    private CommonSettingsValues.VideoQualityValues getVideoQuality(){
        if(cameraStore.getCurrentCapabilities().isFrontFacing()) {
            return settingsStore.getValueOf(Settings.VideoFrontQuality.class);
        } else {
            return settingsStore.getValueOf(Settings.VideoRearQuality.class);
        }
    }

    @Override
    public void setSettingStatus(SettingStatus status) {
        if (status != SettingStatus.HIDDEN) {
            VideoSettingsValues.VideoFpsValues videoFpsValue = settingsStore.getValueOf(CaptureSettings.VideoFps.class);
            if (!isValueAlreadySet(videoFpsValue)) {
                updateQuickSetting(videoFpsValue);
            }
        }

        // Reset on every call, including calls where the status is unchanged.
        weakVideoFpsValues = null;

        // Unlike the torch, the enabled state and the disabled styling change only on a real
        // status change.
        if (status == getSettingStatus()) {
            return;
        }

        super.setSettingStatus(status);
        quickSettingButton.setVisibility(status == SettingStatus.HIDDEN ? View.GONE : View.VISIBLE);
        // Traced: HIDDEN sets enabled to true, DISABLED sets false, and ENABLED sets true only
        // while the bar is enabled, so an ENABLED status never re-enables the button on a disabled
        // bar.
        if (isQuickSettingsBarEnabled() || status != SettingStatus.ENABLED) {
            quickSettingButton.setEnabled(status != SettingStatus.DISABLED);
        }
        quickSettingButton.setSettingIsDisabled(status == SettingStatus.DISABLED);
    }

    private void updateQuickSetting(VideoSettingsValues.VideoFpsValues value) {
        setValue(value);
        int icon = getIconForQuickSettingValue(value);
        quickSettingButton.setIconResource(icon);
    }

    @Override
    public void fillSubOptions() {
        if (weakVideoFpsValues == null || weakVideoFpsValues.get() == null) {
            // The lens here is looked up in the app component's support-lens map under
            // CaptureSettings.VideoFps, not taken from the injected videoFpsLens.
            final SupportLens<VideoSettingsValues.VideoFpsValues> fpsValuesSupportLens = (SupportLens<VideoSettingsValues.VideoFpsValues>) getAppComponent().getSupportLenses().get(CaptureSettings.VideoFps.class);
            final ArrayList<VideoSettingsValues.VideoFpsValues> fpsValues = LensUtils.filter(VideoSettingsValues.VideoFpsValues.values(), fpsValuesSupportLens);
            weakVideoFpsValues = new WeakReference<>(fpsValues);
            videoFpsValuesIconsAndListeners.clear();
            for (int i = 0; i < fpsValues.size(); ++i) {
                final VideoSettingsValues.VideoFpsValues fpsValue = fpsValues.get(i);
                videoFpsValuesIconsAndListeners.add(new Pair<>(getIconForQuickSettingSubOptionValue(fpsValue), () -> {
                    if (!settingsStore.match(CaptureSettings.VideoFps.class, fpsValue)) {
                        dispatcher.dispatch(ChangeSettingAction.withValue(CaptureSettings.VideoFps.class, fpsValue));
                    }
                    quickSettingsPlugin.animateQuickSettingSubOptionSelection(quickSettingButton);
                }));
            }
        }
    }

    /**
     * Any rate other than the four listed maps to 0, which means no icon resource.
     */
    private int getIconForQuickSettingSubOptionValue(VideoSettingsValues.VideoFpsValues fpsValue) {
        switch (fpsValue) {
            case FPS30:
                return R.drawable.ic_fps_30;
            case FPS60:
                return R.drawable.ic_fps_60;
            case FPS120:
                return R.drawable.ic_fps_120;
            case FPS180:
                return R.drawable.ic_fps_180;
            default:
                return 0;
        }
    }

    private int getIconForQuickSettingValue(VideoSettingsValues.VideoFpsValues fpsValue) {
        switch (fpsValue) {
            case FPS30:
                return R.drawable.ic_fps_30_with_text;
            case FPS60:
                return R.drawable.ic_fps_60_with_text;
            case FPS120:
                return R.drawable.ic_fps_120_with_text;
            case FPS180:
                return R.drawable.ic_fps_180_with_text;
            default:
                return 0;
        }
    }

    /**
     * Exposes a VideoFpsQuickSetting as a Plugin.
     */
    public abstract static class VideoFpsSettingAccess {
        static Plugin toCommonSetting(VideoFpsQuickSetting quickSetting) {
            return quickSetting;
        }
    }

}
