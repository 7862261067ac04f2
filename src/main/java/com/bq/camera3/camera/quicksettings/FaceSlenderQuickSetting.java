/*
 * Adds a face-slender control to the quick settings bar, shown only while the camera is open in
 * PHOTO_BEAUTY or PORTRAIT mode. onPluginsCreated builds the button and wires two gestures: a
 * click opens the sub-options bar with one entry per FaceSlenderValues level, and a long click
 * dispatches the store's default value. Two tracked subscriptions then keep the button in step
 * with the stores. One turns combined settings and camera state into a visibility status. The
 * other pushes each new FaceSlender value into the button icon. Values change only through
 * ChangeSettingAction dispatches, and the button just follows the settings store.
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

public class FaceSlenderQuickSetting extends QuickSetting {

    private final SettingsStore settingsStore;
    private final QuickSettingsPlugin quickSettingsPlugin;
    private final CameraStore cameraStore;

    FaceSlenderQuickSetting(QuickSettingsPlugin quickSettingsPlugin, CameraStore cameraStore, SettingsStore settingsStore) {
        this.quickSettingsPlugin = quickSettingsPlugin;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
    }

    /**
     * Filled by fillSubOptions on first use and then reused; each pair holds a level icon for the
     * sub-options bar and the listener that selects that level.
     */
    private List<Pair<Integer, QuickSettingsSubOptionsBar.SubOptionListener>> faceSlenderValuesIconsAndListeners = new ArrayList<>();

    @Override public void onPluginsCreated() {
        quickSettingButton = new QuickSettingImageView(activity);
        quickSettingButton.setImageResource(R.drawable.ic_face_width);
        quickSettingButton.setPriority(41);
        quickSettingButton.setVisibility(View.GONE);
        quickSettingButton.setImageTintList(activity.getColorStateList(R.color.selector_button_tint));
        quickSettingButton.setOnClickListener(view -> {
            // Must run before showOptions, or the list passed below would still be empty on the
            // first click.
            fillSubOptions();
            // The first argument is the main icon for the current value; the last is its level
            // icon, so a MEDIUM value passes ic_face_width_2 and ic_lvl_2.
            quickSettingsPlugin.getQuickSettingsSubOptionsBar()
                    .showOptions(getIconForQuickSettingValue(settingsStore.getValueOf(CaptureSettings.FaceSlender.class)),
                            () -> quickSettingsPlugin.animateQuickSettingSubOptionSelection(view),
                            faceSlenderValuesIconsAndListeners,
                            getIconForQuickSettingSubOptionValue(settingsStore.getValueOf(CaptureSettings.FaceSlender.class)));
            quickSettingsPlugin.animateQuickSettingSelection(view);
        });
        quickSettingButton.setOnLongClickListener(view -> {
            // Dispatches only when the value differs from the default, so a long press at default
            // leaves the store alone; returning true consumes the press so the normal click does
            // not also fire.
            if (!settingsStore.match(CaptureSettings.FaceSlender.class, settingsStore.getDefaultValueOf(CaptureSettings.FaceSlender.class))) {
                dispatcher.dispatch(ChangeSettingAction.withValue(CaptureSettings.FaceSlender.class,
                        settingsStore.getDefaultValueOf(CaptureSettings.FaceSlender.class)));
            }
            return true;
        });

        setTag(quickSettingButton);
        quickSettingsPlugin.getQuickSettingsBar().addView(quickSettingButton);

        // Emissions are ignored until the camera status is OPENED, and distinctUntilChanged
        // recomputes the status only when the camera mode actually changes, not on every settings
        // update.
        track(FluxUtil.combined(settingsStore, cameraStore)
                .filter(store -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .map(store -> settingsStore.getValueOf(Settings.CameraMode.class))
                .distinctUntilChanged()
                .subscribe((CameraMode cameraMode) -> {
                    SettingStatus newStatus;
                    // For example, switching from PHOTO to PORTRAIT gives ENABLED, while any mode
                    // other than the two listed hides the button.
                    switch (cameraMode) {
                        case PHOTO_BEAUTY:
                        case PORTRAIT:
                            newStatus = SettingStatus.ENABLED;
                            break;
                        default:
                            newStatus = SettingStatus.HIDDEN;
                    }
                    setSettingStatus(newStatus);
                }));

        // The filter skips values the button already holds; observeOn keeps updateQuickSetting,
        // which changes a view, on the main thread.
        track(settingsStore.flowable()
                .map(state -> state.getValueOf(CaptureSettings.FaceSlender.class))
                .filter(value -> !isValueAlreadySet(value))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateQuickSetting));
    }

    @Override
    public void setSettingStatus(SettingStatus settingStatus) {
        PhotoSettingsValues.FaceSlenderValues faceSlenderValue = settingsStore.getValueOf(CaptureSettings.FaceSlender.class);
        // The icon is refreshed even when the status is unchanged, so a value that changed while
        // the button was hidden appears when it becomes visible again.
        if (settingStatus != SettingStatus.HIDDEN && !isValueAlreadySet(faceSlenderValue))
            updateQuickSetting(faceSlenderValue);
        // Returning after the icon refresh avoids repeating the visibility and enabled updates for
        // an unchanged status.
        if (settingStatus == getSettingStatus())
            return;
        super.setSettingStatus(settingStatus);
        quickSettingButton.setVisibility(settingStatus == SettingStatus.HIDDEN ? View.GONE : View.VISIBLE);
        // If the bar is disabled, an ENABLED status leaves the enabled flag untouched; HIDDEN sets
        // it to true and DISABLED sets it to false whatever the bar state.
        if (isQuickSettingsBarEnabled() || settingStatus != SettingStatus.ENABLED)
            quickSettingButton.setEnabled(settingStatus != SettingStatus.DISABLED);
    }

    private void updateQuickSetting(PhotoSettingsValues.FaceSlenderValues faceSlenderValue) {
        setValue(faceSlenderValue);
        int faceSlenderIcon = getIconForQuickSettingValue(faceSlenderValue);
        quickSettingButton.setIconResource(faceSlenderIcon);
    }



    /**
     * Each listener reads the store when it is tapped, so the list built once stays correct after
     * later value changes.
     */
    @Override public void fillSubOptions() {
        if (faceSlenderValuesIconsAndListeners.isEmpty()) {
            for (int i = 0; i < PhotoSettingsValues.FaceSlenderValues.values().length; i++) {
                PhotoSettingsValues.FaceSlenderValues faceSlenderValue = PhotoSettingsValues.FaceSlenderValues.values()[i];
                // Each listener captures its own enum value. It dispatches only if that level is
                // not already set, and it plays the selection animation in either case.
                faceSlenderValuesIconsAndListeners.add(new Pair<>(getIconForQuickSettingSubOptionValue(faceSlenderValue), (QuickSettingsSubOptionsBar.SubOptionListener)() -> {
                    if (!settingsStore.match(CaptureSettings.FaceSlender.class, faceSlenderValue)) {
                        dispatcher.dispatch(ChangeSettingAction.withValue(CaptureSettings.FaceSlender.class, faceSlenderValue));
                    }
                    quickSettingsPlugin.animateQuickSettingSubOptionSelection(quickSettingButton);
                }));
            }
        }
    }

    /**
     * Maps a level to the button's own icon, for example LOW to ic_face_width_1; the icon stays 0
     * for any constant not listed.
     */
    private int getIconForQuickSettingValue(PhotoSettingsValues.FaceSlenderValues faceSlenderValue) {
        int icon = 0;
        switch (faceSlenderValue) {
            case OFF:
                icon = R.drawable.ic_face_width_0;
                break;
            case LOW:
                icon = R.drawable.ic_face_width_1;
                break;
            case MEDIUM:
                icon = R.drawable.ic_face_width_2;
                break;
            case HIGH:
                icon = R.drawable.ic_face_width_3;
                break;
        }
        return icon;
    }

    /**
     * Parallel mapping for the sub-options bar using the level drawables, for example HIGH to
     * ic_lvl_3.
     */
    private int getIconForQuickSettingSubOptionValue(PhotoSettingsValues.FaceSlenderValues faceSlenderValue) {
        int icon = 0;
        switch (faceSlenderValue) {
            case OFF:
                icon = R.drawable.ic_lvl_0;
                break;
            case LOW:
                icon = R.drawable.ic_lvl_1;
                break;
            case MEDIUM:
                icon = R.drawable.ic_lvl_2;
                break;
            case HIGH:
                icon = R.drawable.ic_lvl_3;
                break;
        }
        return icon;
    }

    // Exposes this quick setting as a plugin.
    public abstract static class PluginModule {
        static Plugin bindPlugin(FaceSlenderQuickSetting setting) {
            return setting;
        }
    }
}
