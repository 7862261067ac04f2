/*
 * Manages a quick-settings bar button for the video microphone setting. The button is shown only
 * while the opened camera is in a video, slow-motion or fast-motion mode, opens a sub-options bar
 * to pick a value, and resets the value to its default on long press. onPluginsCreated builds the
 * button, adds it to the quick settings bar and only then starts two tracked subscriptions: one
 * drives visibility through setSettingStatus, the other refreshes the icon through
 * updateQuickSetting. The value last drawn is cached in the base class, so icon updates happen
 * only when the stored setting differs from it. Value changes are dispatched as
 * ChangeSettingAction rather than written to the store.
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

public class MicrophoneQuickSetting extends QuickSetting {

    /**
     * Package-level hook that hands this setting out as a Plugin; it is abstract, so it is never
     * instantiated, and toPlugin is only an upcast.
     */
    public abstract static class PluginAccessor {
        static Plugin toPlugin(MicrophoneQuickSetting microphoneQuickSetting) {
            return microphoneQuickSetting;
        }
    }

    private final QuickSettingsPlugin quickSettingsPlugin;
    private final CameraStore cameraStore;
    private final SettingsStore settingsStore;

    /**
     * Icon resource and click listener for each microphone value, one pair per enum constant in
     * declaration order; filled lazily by fillSubOptions and reused on every later click.
     */
    private List<Pair<Integer, QuickSettingsSubOptionsBar.SubOptionListener>> microphoneValuesIconsAndListeners = new ArrayList<>();

    /**
     * Only stores collaborators; the button does not exist until onPluginsCreated runs, so
     * setSettingStatus must not be called before that.
     */
    MicrophoneQuickSetting(QuickSettingsPlugin quickSettingsPlugin, CameraStore cameraStore, SettingsStore settingsStore) {
        this.quickSettingsPlugin = quickSettingsPlugin;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
    }

    @Override
    public void onPluginsCreated() {

        // Create QuickSetting button
        quickSettingButton = new QuickSettingImageView(activity);
        quickSettingButton.setImageResource(R.drawable.ic_micro_off);
        quickSettingButton.setPriority(11);
        // Starts hidden to match the base class's initial HIDDEN status; the mode subscription
        // below is what makes it visible.
        quickSettingButton.setVisibility(View.GONE);

        quickSettingButton.setImageTintList(activity.getColorStateList(R.color.selector_button_tint));

        quickSettingButton.setOnClickListener(view -> {
            fillSubOptions();
            // The current value supplies both the bar icon (first argument) and the highlighted
            // sub-option icon (last argument); fillSubOptions must run first so the list passed
            // here is populated.
            quickSettingsPlugin.getQuickSettingsSubOptionsBar().showOptions
                    (
                            getIconForQuickSettingValue(settingsStore.getValueOf(Settings.VideoMicrophone.class)),
                            () -> quickSettingsPlugin.animateQuickSettingSubOptionSelection(view),
                            microphoneValuesIconsAndListeners,
                            getIconForQuickSettingSubOptionValue(settingsStore.getValueOf(Settings.VideoMicrophone.class))
                    );

            quickSettingsPlugin.animateQuickSettingSelection(view);
        });

        quickSettingButton.setOnLongClickListener((view) -> {
            // Dispatches only when the stored value differs from the default, so a long press on
            // an already-default setting produces no action; returning true consumes the press so
            // no click follows it.
            if (!settingsStore.match(Settings.VideoMicrophone.class, settingsStore.getDefaultValueOf(Settings.VideoMicrophone.class))) {
                dispatcher.dispatch(ChangeSettingAction.withValue(Settings.VideoMicrophone.class, settingsStore.getDefaultValueOf(Settings.VideoMicrophone.class)));
            }
            return true;
        });

        setTag(quickSettingButton);

        // Added to the bar before any subscription starts, because setSettingStatus reads the
        // button's parent as the QuickSettingsBar.
        quickSettingsPlugin.getQuickSettingsBar().addView(quickSettingButton);

        // Reacts only while the camera is OPENED, and distinctUntilChanged on the (mode, camera
        // id) pair ignores store emissions that change neither; switching camera within the same
        // mode still re-runs the switch.
        track(
                FluxUtil.combined
                        (
                                settingsStore,
                                cameraStore
                        )
                        .filter(store -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                        .map(store ->
                                new Pair<>
                                        (
                                                settingsStore.getValueOf(Settings.CameraMode.class),
                                                settingsStore.getValueOf(Settings.CameraId.class)
                                        )
                        )
                        .distinctUntilChanged()
                        .subscribe(pair ->
                        {
                            SettingStatus value = getSettingStatus();
                            // Video, slow-motion and fast-motion modes show the button, and any
                            // other mode hides it; for example, going from VIDEO to a photo mode
                            // emits a new pair and yields HIDDEN.
                            switch ((CameraMode) pair.first) {
                                case VIDEO:
                                case SLOWMOTION:
                                case FASTMOTION:
                                    value = SettingStatus.ENABLED;
                                    break;
                                default:
                                    value = SettingStatus.HIDDEN;
                                    break;
                            }
                            setSettingStatus(value);
                        })
        );


        // Drops values equal to the cached one, so the icon is redrawn only on real changes; the
        // update is moved to the Android main thread because it touches the view.
        track
                (
                        settingsStore
                                .flowable()
                                .map(settingsState -> settingsState.getValueOf(Settings.VideoMicrophone.class))
                                .filter(sharpnessValues -> !(isValueAlreadySet(sharpnessValues)))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::updateQuickSetting));
    }

    @Override
    public void setSettingStatus(SettingStatus settingStatus) {
        // Refreshes the icon whenever the new status is visible and the stored value differs from
        // the cached one, even when the status itself is unchanged and the method returns early
        // below.
        final VideoSettingsValues.VideoMicrophoneValues value = settingsStore.getValueOf(Settings.VideoMicrophone.class);
        if (settingStatus != SettingStatus.HIDDEN && !(isValueAlreadySet(value))) {
            updateQuickSetting(value);
        }

        // A repeated status stops here and leaves visibility and the enabled state untouched.
        if (settingStatus == getSettingStatus()) {
            return;
        }

        super.setSettingStatus(settingStatus);

        quickSettingButton.setVisibility(settingStatus == SettingStatus.HIDDEN ? View.GONE : View.VISIBLE);

        // An enabled setting only enables its button while the quick settings bar is enabled
        if (isQuickSettingsBarEnabled() || settingStatus != SettingStatus.ENABLED) {
            // Outside the ENABLED-with-disabled-bar case, the button is enabled for every status
            // except DISABLED, HIDDEN included, while it is GONE.
            quickSettingButton.setEnabled(settingStatus != (SettingStatus.DISABLED));
        }
        // The disabled look is set separately from the view's enabled flag, so it still applies
        // when the bar check above skipped setEnabled.
        quickSettingButton.setSettingIsDisabled(settingStatus == (SettingStatus.DISABLED));
    }

    /**
     * Caches the value first, so later isValueAlreadySet checks compare against what the icon now
     * shows.
     */
    private void updateQuickSetting(VideoSettingsValues.VideoMicrophoneValues newValue) {
        setValue(newValue);
        int idResource = getIconForQuickSettingValue(newValue);
        quickSettingButton.setIconResource(idResource);
    }

    @Override
    public void fillSubOptions() {
        // Builds the list only once; later calls find it non-empty and keep the same listeners,
        // which read the store at click time rather than at build time.
        if (microphoneValuesIconsAndListeners.isEmpty()) {
            for (int i = 0; i < VideoSettingsValues.VideoMicrophoneValues.values().length; i++) {
                VideoSettingsValues.VideoMicrophoneValues currentValue = VideoSettingsValues.VideoMicrophoneValues.values()[i];
                microphoneValuesIconsAndListeners.add
                        (
                                new Pair<>
                                        (
                                                getIconForQuickSettingSubOptionValue(currentValue),
                                                () ->
                                                {
                                                    // Picking the value already stored dispatches
                                                    // nothing but still plays the selection animation.
                                                    if (!settingsStore.match(Settings.VideoMicrophone.class, currentValue)) {
                                                        dispatcher.dispatch(ChangeSettingAction.withValue(Settings.VideoMicrophone.class, currentValue));
                                                    }
                                                    quickSettingsPlugin.animateQuickSettingSubOptionSelection(quickSettingButton);
                                                }
                                        )
                        );
            }
        }
    }

    /**
     * OFF maps to the off icon and every other microphone value maps to the on icon.
     */
    private int getIconForQuickSettingValue(VideoSettingsValues.VideoMicrophoneValues videoMicrophoneValue) {
        return videoMicrophoneValue.equals(VideoSettingsValues.VideoMicrophoneValues.OFF) ? R.drawable.ic_micro_off : R.drawable.ic_micro_on;
    }

    /**
     * Uses the same OFF-versus-rest split, but with the generic sub-option icons shown inside the
     * options bar.
     */
    private int getIconForQuickSettingSubOptionValue(VideoSettingsValues.VideoMicrophoneValues videoMicrophoneValue) {

        return videoMicrophoneValue.equals(VideoSettingsValues.VideoMicrophoneValues.OFF) ? R.drawable.ic_off : R.drawable.ic_on;

    }
}
