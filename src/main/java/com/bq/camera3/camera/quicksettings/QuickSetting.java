/*
 * Base for quick-settings plugins: holds the bar button, the current SettingStatus (HIDDEN until a
 * subclass sets it) and the last value drawn. Subclasses create quickSettingButton, add it to the
 * QuickSettingsBar, call setValue when redrawing, and check isValueAlreadySet to skip redundant
 * updates.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.PluginProperties;
import com.bq.camera3.common.SimplePlugin;

public abstract class QuickSetting<T> extends SimplePlugin {

    protected QuickSettingImageView quickSettingButton;

    private SettingStatus settingStatus = SettingStatus.HIDDEN;
    private T value;

    enum SettingStatus {
        ENABLED,
        DISABLED,
        HIDDEN
    }

    @Override
    public PluginProperties getProperties() {
        return PluginProperties.FULL;
    }

    /**
     * Tracked subscriptions go to the plugin's composite, which is disposed in onDestroy.
     */
    @Override
    public void track(io.reactivex.disposables.Disposable disposable) {
        super.track(disposable);
    }

    public void setTag(QuickSettingImageView quickSettingButton) {
        quickSettingButton.setTag(QuickSetting.this.getClass().getSimpleName());
        this.quickSettingButton.setTag(QuickSetting.this.getClass().getSimpleName());
    }

    public SettingStatus getSettingStatus() {
        return settingStatus;
    }

    public void setSettingStatus(SettingStatus settingStatus) {
        this.settingStatus = settingStatus;
    }

    /**
     * Calls equals on the argument, so a null argument throws; before any setValue the cache is
     * null and the result is false.
     */
    public <T> boolean isValueAlreadySet(T value) {
        return value.equals(this.value);
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void fillSubOptions() {
        // Implement if the QuickSettingSubOptions are dynamically created at opening QuickSetting
    }

    protected boolean isQuickSettingsBarEnabled() {
        // Needs the button to be a child of the QuickSettingsBar already; otherwise the cast or
        // call fails.
        return ((QuickSettingsBar) this.quickSettingButton.getParent()).isEnabled();
    }
}
