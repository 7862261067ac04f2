/*
 * Base for settings that hold one value and fall back to defaultValue() whenever that value is
 * null. The SettingsContext arrives through preInit and should be set before the setting is used.
 * A changed value is never written into an existing object: withValue builds a new instance of the
 * same concrete class through reflection and carries over only the value and the context. Equality
 * and hash code are built from the context and the value together.
 */
package com.bq.camera3.camera.settings;

import com.bq.camera3.camera.settings.views.PreferenceViewDefinition;

/**
 * Base setting holding a single value that falls back to its default value when unset.
 */
public abstract class SimpleSetting<T> implements Setting<T> {

    private T value;
    /**
     * Transient, so the context is left out of Java serialization and only the value is written;
     * after reading a setting back, preInit must supply the context again.
     */
    protected transient SettingsContext context;

    @Override
    public void preInit(SettingsContext context) {
        this.context = context;
    }

    @Override
    public SettingsContext getContext() {
        return context;
    }

    @Override
    public void init(Setting<T> other) {
        if (other == null) {
            value = defaultValue();
        } else {
            this.value = other.value();
        }
    }

    @Override
    public synchronized T value() {
        if (this.value == null) {
            value = defaultValue();
        }
        return this.value;
    }

    @Override
    public synchronized T rawValue() {
        if (this.value == null) {
            value = defaultValue();
        }
        return value;
    }

    @Override
    public Setting<T> withValue(T value) {
        try {
            // newInstance needs an accessible no-argument constructor, so each subclass must keep
            // one. Anything its constructor sets up, such as the camera modes passed by mode-aware
            // settings, is rebuilt fresh, and any reflection failure surfaces as a
            // RuntimeException.
            SimpleSetting<T> newSetting = (SimpleSetting<T>) this.getClass().newInstance();
            newSetting.value = value;
            newSetting.context = this.context;
            return newSetting;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public PreferenceViewDefinition<T> preferenceViewDefinition() {
        return null;
    }

    @Override
    public String toString() {
        return String.format("%s = %s", this.getClass().getSimpleName(), this.value.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof SimpleSetting)) return false;
        SimpleSetting<?> that = (SimpleSetting<?>) o;
        if (context != null ? !context.equals(that.context) : that.context != null) return false;
        return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode() {
        // Standard 31-based mix of the two hashes, for example a null context and a value hash of
        // 5 give 31 * 0 + 5 = 5, which keeps it consistent with equals.
        int result = context != null ? context.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public boolean persistent() {
        // Defaults to persistent; many of the capture settings override this to return false.
        return true;
    }

}
