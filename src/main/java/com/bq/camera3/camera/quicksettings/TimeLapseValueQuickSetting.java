/*
 * Builds the quick-settings button that picks the time-lapse capture rate, and shows it only in
 * TIMELAPSE mode. The constructor turns two parallel resource arrays, icons and frame intervals in
 * milliseconds, into an icon ID array and a capture-rate string array that share the same indexes.
 * onPluginsCreated adds the button to the quick-settings bar and subscribes to two streams. One
 * sets visibility from the camera mode once the camera is open, and the other copies the stored
 * TimeLapseFrameInterval into the button icon. A click lazily fills one sub-option per rate, each
 * of which dispatches ChangeSettingAction, and a long click restores the default.
 */
package com.bq.camera3.camera.quicksettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.content.res.TypedArray;
import android.util.Pair;
import android.view.View;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.flux.FluxUtil;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.List;

public class TimeLapseValueQuickSetting extends QuickSetting<Float> {
    /**
     * Resource IDs that share indexes with captureRateValues; entry 0 is the fallback icon for a
     * rate that matches no entry.
     */
    private final int[] icons;
    private final SettingsStore settingsStore;
    private final CameraStore cameraStore;
    /**
     * Built once, on the first click, by fillSubOptions and reused afterwards; each pair holds an
     * icon and the listener that selects its rate.
     */
    private List<Pair<Integer, QuickSettingsSubOptionsBar.SubOptionListener>> videoTimelapseValuesIconsAndListeners = new ArrayList<>();
    /**
     * Rates are kept as float strings, so an interval of 500 ms is stored as "2.0" and parsed back
     * by getCaptureRateValue.
     */
    private final String[] captureRateValues;
    private final QuickSettingsPlugin quickSettingsPlugin;

    TimeLapseValueQuickSetting(Activity activity, QuickSettingsPlugin quickSettingsPlugin, SettingsStore settingsStore, CameraStore cameraStore) {
        this.quickSettingsPlugin = quickSettingsPlugin;
        this.settingsStore = settingsStore;
        this.cameraStore = cameraStore;

        TypedArray typedArray = activity.getResources().obtainTypedArray(R.array.pref_video_time_lapse_icons);
        // Resource IDs are copied out so the TypedArray can be recycled right after; an entry that
        // is not a resource reads as 0.
        icons = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            icons[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();

        // Frame intervals in milliseconds are stored as captures per second
        int[] captureRateInts = activity.getResources().getIntArray(R.array.pref_video_time_lapse_values);
        captureRateValues = new String[captureRateInts.length];
        for (int i = 0; i < captureRateInts.length; i++) {
            // Worked example: 1000 ms gives 1.0 and 250 ms gives 4.0. Because this is float
            // division, a zero interval would give Infinity instead of throwing.
            captureRateValues[i] = String.valueOf(1000.0f / captureRateInts[i]);
        }
    }

    @Override
    public void onPluginsCreated() {
        // Icon
        quickSettingButton = new QuickSettingImageView(activity);
        quickSettingButton.setImageResource(R.drawable.ic_1s);
        quickSettingButton.setPriority(31);
        quickSettingButton.setVisibility(View.GONE);
        quickSettingButton.setImageTintList(activity.getColorStateList(R.color.selector_button_tint));
        // The list is filled before showOptions receives it, so the first click already shows
        // every rate.
        quickSettingButton.setOnClickListener(view -> {
            fillSubOptions();
            quickSettingsPlugin.getQuickSettingsSubOptionsBar().showOptions(
                    R.drawable.ic_time_lapse_quicksetting,
                    ()->quickSettingsPlugin.animateQuickSettingSubOptionSelection(view),
                    videoTimelapseValuesIconsAndListeners,
                    getIconForQuickSettingValue(settingsStore
                            .getValueOf(Settings.TimeLapseFrameInterval.class)));
            quickSettingsPlugin.animateQuickSettingSelection(view);
        });
        quickSettingButton.setOnLongClickListener((view) -> {
            // Resets the interval to its default, but dispatches only when the stored value
            // differs; returning true consumes the long press.
            if (!settingsStore.match(Settings.TimeLapseFrameInterval.class,
                    settingsStore.getDefaultValueOf(Settings.TimeLapseFrameInterval.class))) {
                dispatcher.dispatch(ChangeSettingAction.withValue(
                        Settings.TimeLapseFrameInterval.class,
                        settingsStore.getDefaultValueOf(Settings.TimeLapseFrameInterval.class)));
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
                    switch (settingsStore.getValueOf(Settings.CameraMode.class)) {
                        case TIMELAPSE:
                            setSettingStatus(SettingStatus.ENABLED); break;
                        default:
                            setSettingStatus(SettingStatus.HIDDEN); break;
                    }
                }));

        // Visual State
        track(settingsStore.flowable()
                .map(settingsState -> settingsState.getValueOf(
                        Settings.TimeLapseFrameInterval.class))
                .filter(quality -> !isValueAlreadySet(quality))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateQuickSetting)
        );
    }

    @Override
    public void setSettingStatus(SettingStatus status) {
        // Returning early on an unchanged status keeps repeated visibility emissions from touching
        // the view.
        if (status == getSettingStatus())
            return;

        super.setSettingStatus(status);

        quickSettingButton.setVisibility(status == SettingStatus.HIDDEN ? View.GONE : View.VISIBLE);
        // When the bar is disabled, an ENABLED status leaves the button's enabled flag as it is,
        // while HIDDEN and DISABLED always update it.
        if (isQuickSettingsBarEnabled() || status != SettingStatus.ENABLED)
            quickSettingButton.setEnabled(status != SettingStatus.DISABLED);
    }

    private void updateQuickSetting(Float captureRate) {
        setValue(captureRate);

        int iconId = getIconForQuickSettingValue(captureRate);
        quickSettingButton.setIconResource(iconId);
    }

    /**
     * Parsing the string back gives the same float the constructor computed, because
     * Float.toString round-trips exactly; i must be below captureRateValues.length.
     */
    public float getCaptureRateValue(int i) {
        return Float.parseFloat(captureRateValues[i]);
    }

    private int getIconForQuickSettingValue(Float captureRate) {
        // Exact float equality holds for rates taken from getCaptureRateValue; any other rate
        // falls back to icons[0].
        for (int i = 0; i < captureRateValues.length; i++) {
            if (captureRate.floatValue() == getCaptureRateValue(i)) {
                return icons[i];
            }
        }
        return icons[0];
    }

    @Override
    public void fillSubOptions() {
        if (videoTimelapseValuesIconsAndListeners.isEmpty()) {
            for (int i = 0; i < captureRateValues.length; i++) {
                // A fresh local on each pass, so each listener captures its own rate.
                Float captureRateValue = getCaptureRateValue(i);
                videoTimelapseValuesIconsAndListeners.add(new Pair<>(
                        getIconForQuickSettingValue(captureRateValue),
                        () -> {
                            if (!settingsStore.match(Settings.TimeLapseFrameInterval.class, captureRateValue)) {
                                dispatcher.dispatch(ChangeSettingAction.withValue(Settings.TimeLapseFrameInterval.class, captureRateValue));
                            }
                            quickSettingsPlugin.animateQuickSettingSubOptionSelection(quickSettingButton);
                        }));
            }
        }
    }

    /**
     * Returns the given setting typed as a Plugin.
     */
    public abstract static class SettingRef {
        static Plugin toCommonSetting(TimeLapseValueQuickSetting setting) {
            return setting;
        }
    }
}
