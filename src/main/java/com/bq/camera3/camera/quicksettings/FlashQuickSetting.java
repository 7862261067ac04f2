/*
 * Drives the flash button in the quick settings bar. A click opens a sub-options bar of
 * lens-filtered flash values, and a long click resets the value to the lens default. Three tracked
 * streams keep the button in step with the stores: camera mode and camera id decide whether it is
 * enabled or hidden, the stored flash value drives the icon, and changes in battery level disable
 * the button and force the flash OFF. The isDisabledByLowBattery flag is shared by those streams,
 * the click handlers and setSettingStatus, which uses it to tell a battery lock apart from other
 * disabled states. Sub-option entries are cached behind a weak reference that setSettingStatus
 * drops so fillSubOptions rebuilds them.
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
import com.bq.camera3.camera.settings.lenses.FlashLens;
import com.bq.camera3.camera.settings.lenses.SupportLens;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.LensUtils;
import com.infinix.bqcamera.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlashQuickSetting extends QuickSetting {
    private final QuickSettingsPlugin quickSettingsPlugin;
    private final CameraStore cameraStore;
    private final SettingsStore settingsStore;
    private final BatteryStore batteryStore;
    private final Map<Class<?>, SupportLens<?>> supportLensMap;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    private final FlashLens flashLens;

    /**
     * Holds the filtered value list only weakly; fillSubOptions treats a null field or a collected
     * list as the signal to rebuild flashValuesIconsAndListeners.
     */
    private WeakReference<ArrayList<PhotoSettingsValues.FlashValues>> weakFlashValues;
    /**
     * Icon and click-handler pairs handed to the sub-options bar; fillSubOptions clears and
     * refills this same list instance rather than replacing it.
     */
    private List<Pair<Integer, QuickSettingsSubOptionsBar.SubOptionListener>> flashValuesIconsAndListeners = new ArrayList<>();
    /**
     * True only while a stream has disabled the button for low battery; it lets a DISABLED button
     * still take clicks to show the tooltip, and it lets the battery stream re-enable only what it
     * locked itself.
     */
    private boolean isDisabledByLowBattery = false;

    FlashQuickSetting(QuickSettingsPlugin quickSettingsPlugin, CameraStore cameraStore, SettingsStore
            settingsStore, BatteryStore batteryStore, Map<Class<?>, SupportLens<?>> supportLensMap,
                      RootViewControllerPlugin rootViewControllerPlugin, FlashLens flashLens) {
        this.quickSettingsPlugin = quickSettingsPlugin;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
        this.batteryStore = batteryStore;
        this.supportLensMap = supportLensMap;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
        this.flashLens = flashLens;
    }

    @Override
    public void onPluginsCreated() {

        quickSettingButton = new QuickSettingImageView(activity);
        quickSettingButton.setImageResource(R.drawable.ic_flash_on);
        quickSettingButton.setPriority(1);
        quickSettingButton.setVisibility(View.GONE);
        quickSettingButton.setImageTintList(activity.getColorStateList(R.color.selector_button_tint));
        quickSettingButton.setOnClickListener(v -> {
            // A battery-locked button stays clickable so this branch can show the tooltip; in any
            // disabled case the sub-options bar is not opened.
            if (getSettingStatus() == SettingStatus.DISABLED) {
                if (isDisabledByLowBattery) {
                    rootViewControllerPlugin.createCustomToastAboveQuickSettings(R.string.low_battery_tooltip, Toast
                            .LENGTH_SHORT).show();
                }
                return;
            }

            // Entries are filled before showOptions so the bar gets the current list; the stored
            // value is looked up once for the main icon set and once for the sub-option icon set.
            fillSubOptions();
            quickSettingsPlugin.getQuickSettingsSubOptionsBar().showOptions(
                    getIconForQuickSettingValue(settingsStore.getValueOf(Settings.Flash.class)),
                    () -> quickSettingsPlugin.animateQuickSettingSubOptionSelection(v),
                    flashValuesIconsAndListeners,
                    getIconForQuickSettingSubOptionValue(settingsStore.getValueOf(Settings.Flash.class)));

            quickSettingsPlugin.animateQuickSettingSelection(v);
        });
        quickSettingButton.setOnLongClickListener(v ->{
            // Consuming the long press without acting keeps a battery-locked button from changing
            // the value.
            if (isDisabledByLowBattery){
                return true;
            }
            fillSubOptions();
            // Switches to the lens default only when the lens offers that value and it is not
            // already stored, so a long press while on the default dispatches nothing.
            if (LensUtils.filter(PhotoSettingsValues.FlashValues.values(), flashLens).contains(flashLens.defaultFilteredValue())
                    && !settingsStore.match(Settings.Flash.class, flashLens.defaultFilteredValue())) {
                dispatcher.dispatch(ChangeSettingAction.withValue(Settings.Flash.class,
                        flashLens.defaultFilteredValue()));
            }
            return true;
        });
        setTag(quickSettingButton);
        quickSettingsPlugin.getQuickSettingsBar().addView(quickSettingButton);

        // Runs only while the camera is OPENED; mapping to a pair of mode and camera id, followed
        // by distinctUntilChanged, means the status is re-evaluated only when either of them
        // changes, not on every store emission.
        track(FluxUtil.combined(cameraStore, settingsStore)
                .filter(b -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .map(b -> new Pair<>(settingsStore.getValueOf(Settings.CameraMode.class),
                        settingsStore.getValueOf(Settings.CameraId.class)))
                .distinctUntilChanged().subscribe(mode -> {
                    SettingStatus state = getSettingStatus();
                    switch (mode.first) {
                        case PHOTO_AUTO:
                        case PHOTO_MANUAL:
                        case PHOTO_BEAUTY:
                            state = SettingStatus.ENABLED;
                            break;
                        default:
                            state = SettingStatus.HIDDEN;
                            break;
                    }
                    // Reset before the new decision so a hidden or flash-less camera never carries
                    // over a battery lock from the previous mode.
                    isDisabledByLowBattery = false;
                    // If the camera doesn't support it the setting is hidden.
                    if (!cameraStore.getCurrentCapabilities().isFlashAvailable()) {
                        state = SettingStatus.HIDDEN;
                        // If the battery is too low the setting is disabled
                    } else if (state != SettingStatus.HIDDEN && !batteryStore.state().status.isNotLow()){
                        state = SettingStatus.DISABLED;
                        isDisabledByLowBattery = true;
                        // Forcing OFF is skipped when the flash is already OFF, so no redundant
                        // action is dispatched.
                        if (!settingsStore.match(Settings.Flash.class, PhotoSettingsValues.FlashValues.OFF)) {
                            dispatcher.dispatchOnUi(ChangeSettingAction.withValue(Settings.Flash.class, PhotoSettingsValues.FlashValues.OFF));
                        }
                    }
                    setSettingStatus(state);
                }));

        // observeOn moves the icon update onto the Android main thread, where view changes must
        // happen.
        track(settingsStore.flowable()
                .map(state -> state.getValueOf(Settings.Flash.class))
                .filter(value -> !isValueAlreadySet(value))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateQuickSetting));

        // Fires only when the battery's isNotLow flag flips, and only while the button can matter:
        // camera open, flash available and the button not hidden.
        track(FluxUtil.combined(cameraStore, batteryStore)
                .filter(b -> cameraStore.state().status == CameraState.CameraStatus.OPENED &&
                        cameraStore.getCurrentCapabilities().isFlashAvailable() &&
                        getSettingStatus() != SettingStatus.HIDDEN)
                .map(b -> batteryStore.state().status.isNotLow())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isBatteryOk -> {
                    if (!isBatteryOk) {
                        // An already DISABLED button is skipped, so a disable from another cause
                        // is not relabelled as a battery lock.
                        if (getSettingStatus() != SettingStatus.DISABLED) {
                            isDisabledByLowBattery = true;
                            setSettingStatus(SettingStatus.DISABLED);
                            if (!settingsStore.match(Settings.Flash.class, PhotoSettingsValues.FlashValues.OFF)) {
                                dispatcher.dispatchOnUi(ChangeSettingAction.withValue(Settings.Flash.class, PhotoSettingsValues.FlashValues.OFF));
                            }
                        }
                    } else {
                        // Re-enables only a button that was locked for battery. For example,
                        // isBatteryOk true with status DISABLED and the flag false leaves the
                        // button disabled.
                        if (getSettingStatus() != SettingStatus.ENABLED && isDisabledByLowBattery) {
                            isDisabledByLowBattery = false;
                            setSettingStatus(SettingStatus.ENABLED);
                        }
                    }
                }));

    }

    @Override
    public void setSettingStatus(SettingStatus settingStatus) {
        // The icon is refreshed from the store whenever the button is going to be shown.
        PhotoSettingsValues.FlashValues actualValue = settingsStore.getValueOf(Settings.Flash.class);
        if (settingStatus != SettingStatus.HIDDEN && !isValueAlreadySet(actualValue)) {
            updateQuickSetting(actualValue);
        }
        // Dropping the cache forces the next fillSubOptions to rebuild the entries.
        weakFlashValues = null;
        // These view updates run before the early return, so a change to isDisabledByLowBattery
        // alone still changes the look. With DISABLED and the flag true, the button stays enabled
        // so it can show the tooltip; with DISABLED and the flag false, it is disabled.
        if (isQuickSettingsBarEnabled()) {
            quickSettingButton.setEnabled(settingStatus == SettingStatus.ENABLED ||
                    (settingStatus == SettingStatus.DISABLED && isDisabledByLowBattery));
        }
        // The disabled mark goes only to non-battery disables; a battery lock is shown instead as
        // alpha 0.3.
        quickSettingButton.setSettingIsDisabled(settingStatus == SettingStatus.DISABLED && !isDisabledByLowBattery);
        quickSettingButton.setAlpha((settingStatus == SettingStatus.DISABLED && isDisabledByLowBattery) ? 0.3f : 1);
        // Superclass status and button visibility change only when the status actually changes.
        if (settingStatus == getSettingStatus()) {
            return;
        }
        super.setSettingStatus(settingStatus);
        quickSettingButton.setVisibility(settingStatus == SettingStatus.HIDDEN ? View.GONE : View.VISIBLE);
    }

    @Override
    public void fillSubOptions() {
        // Rebuilds when the cache was never filled, was dropped by setSettingStatus, or its list
        // was garbage collected.
        if (weakFlashValues == null || weakFlashValues.get() == null) {
            ArrayList<PhotoSettingsValues.FlashValues> flashValues = LensUtils.filter(PhotoSettingsValues.FlashValues.values(), flashLens);
            weakFlashValues = new WeakReference<>(flashValues);
            flashValuesIconsAndListeners.clear();
            for (int i = 0; i < flashValues.size(); i++) {
                final PhotoSettingsValues.FlashValues finalValue = flashValues.get(i);
                // Each listener captures its own value and dispatches only if it differs from the
                // stored one; the animation runs either way.
                flashValuesIconsAndListeners.add(new Pair<>(getIconForQuickSettingSubOptionValue(finalValue), () -> {
                    if(!settingsStore.match(Settings.Flash.class, finalValue)){
                        dispatcher.dispatch(ChangeSettingAction.withValue(Settings.Flash.class, finalValue));
                    }
                    quickSettingsPlugin.animateQuickSettingSubOptionSelection(quickSettingButton);
                }));
            }
        }
    }

    /**
     * Passes the value to setValue and swaps the main button icon to match it.
     */
    private void updateQuickSetting(PhotoSettingsValues.FlashValues value) {
        setValue(value);
        // Update quick setting button
        int iconId = getIconForQuickSettingValue(value);
        quickSettingButton.setIconResource(iconId);
    }

    /**
     * Values not listed map to 0; a null argument throws NullPointerException from the enum
     * switch.
     */
    private int getIconForQuickSettingValue(PhotoSettingsValues.FlashValues flashValues) {
        int iconId = 0;
        switch (flashValues) {
            case OFF:
                iconId = R.drawable.ic_flash_off;
                break;
            case AUTO:
                iconId = R.drawable.ic_flash_auto;
                break;
            case ALWAYS_ON:
                iconId = R.drawable.ic_flash_on;
                break;
        }
        return iconId;
    }

    /**
     * The same mapping for the sub-option icons; unlisted values also give 0.
     */
    private int getIconForQuickSettingSubOptionValue(PhotoSettingsValues.FlashValues flashValues) {
        int iconId = 0;
        switch (flashValues) {
            case OFF:
                iconId = R.drawable.ic_off;
                break;
            case AUTO:
                iconId = R.drawable.ic_auto;
                break;
            case ALWAYS_ON:
                iconId = R.drawable.ic_on;
                break;
        }
        return iconId;
    }

    public abstract static class SettingAccessor {
        /**
         * Returns the same instance typed as Plugin.
         */
        static Plugin toCommon(FlashQuickSetting subject) {
            return subject;
        }
    }
}
