package com.bq.camera3.camera.settings;

/**
 * Hook called from SettingsStore when we change a specific setting or setting set, so that
 * the logic between settings does not live in the core.
 */
public interface SettingsInterceptor {

    /**
     * Actually intercepts the settings changed clue. If it does not know how to handle the change
     * it must return null. Otherwise the new state with the change applied.
     * DO NOT NOTIFY THE CHANGE THROUGH THE DISPATCHER. you have to return it all together in the
     * same state pass as the original change.
     * @param oldState the old state
     * @param key the changed key
     * @param newValue the changed newValue
     * @return the new state
     */
    SettingsState intercept(SettingsState oldState,
            Class<? extends Setting<?>> key,
            Object newValue);
}
