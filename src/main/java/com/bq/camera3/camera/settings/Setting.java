package com.bq.camera3.camera.settings;

import com.bq.camera3.camera.settings.views.PreferenceViewDefinition;

public interface Setting<T> {

    /**
     * Returns the value of the key and fails if the store is not initialized yet.
     * It must be initialized automatically by the store
     * @return the value
     */
    T value();

    /**
     * Returns the raw value of the key. Does not fail
     * @return the value
     */
    T rawValue();

    /**
     * your chance to set a default value for this setting
     * @return the default value
     */
    T defaultValue();

    /**
     * settings should return here some static definition
     * @return the preference definition for ui mapping
     */
    PreferenceViewDefinition<T> preferenceViewDefinition();

    /**
     * persistency of the value. If return true, the store will make it persistent.
     * BE AWARE: if you add runtime-only settings, make sure that they return false
     * @return true if the value must be stored
     */
    boolean persistent();

    /**
     * This defined what is the unique key of your value in the store. If the key changes but
     * you want it to preserve the old value, then keep this key the same as before
     * @return the key
     */
    default String key() {
        // The simple class name is the default key, so renaming a setting class changes its key
        // unless this is overridden.
        return getClass().getSimpleName();
    }

    /**
     * SettingsStore will call this just before init(), passing a configured context.
     * See SettingsContext for more information
     *
     * @param context the settings context holding access to the standard services to allow the
     *                Setting compute his default value, like the setting of another domain
     */
    void preInit(SettingsContext context);

    /**
     * This is the place to do your setting default magic. Check the other settings for
     * reference on how to do it
     * @param oldSetting the old setting, if any
     */
    void init(Setting<T> oldSetting);

    /**
     * Returns the context passed in preInit; resetToDefaultValues creates fresh instances that get
     * their own context.
     */
    SettingsContext getContext();

    /**
     * Returns a new setting holding the value; SettingsState.withRawSetting relies on this and
     * never mutates the old instance.
     */
    Setting<T> withValue(T value);
}
