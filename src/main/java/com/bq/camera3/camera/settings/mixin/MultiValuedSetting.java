/*
 * Base for settings whose value comes from a MultiValue of expression/value pairs. The settings
 * context arrives through preInit and is marked transient, so Java serialization skips it;
 * subclasses read it in init. withValue creates a new instance of the concrete class. That
 * instance carries a MultiValue built from this one with the new value set, plus the same context.
 */
package com.bq.camera3.camera.settings.mixin;

import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.SettingsContext;
import com.bq.camera3.camera.settings.expression.MultiValue;
import com.bq.camera3.camera.settings.views.PreferenceViewDefinition;
import com.bq.camera3.flux.Store;

import java.util.Map;

public abstract class MultiValuedSetting<T>
        implements Setting<T> {

    protected MultiValue<T> multiValue = new MultiValue<>();
    protected transient SettingsContext context;

    public T value() {
        return multiValue.value();
    }

    /**
     * Returns the same result as value(); both read the MultiValue.
     */
    public T rawValue() {
        return multiValue.value();
    }

    public SettingsContext getContext() {
        return context;
    }

    public void preInit(SettingsContext context) {
        this.context = context;

    }

    public Setting<T> withValue(T value) {
        try {
            // Needs an accessible no-argument constructor on the concrete class; any reflection
            // failure is rethrown as a RuntimeException. init is not called on the new instance
            // here.
            MultiValuedSetting<T> newSetting = (MultiValuedSetting<T>) this.getClass().newInstance();
            newSetting.multiValue = new MultiValue<>(this.multiValue);
            newSetting.multiValue.value(value);
            newSetting.context = this.context;
            return newSetting;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public MultiValue<T> getMultiValue() {
        return multiValue;
    }

    protected void initExpressions(Map<Class<?>, Store<?>> stores) {
        for (MultiValue.ExprValuePair<T> pair : multiValue.getExprValuePairs()) {
            pair.expression.init(stores);
        }
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MultiValuedSetting)) return false;

        MultiValuedSetting<?> that = (MultiValuedSetting<?>) o;

        // Context takes part in equality and hashCode, so equal pair lists under different
        // contexts compare unequal.
        if (multiValue != null ? !multiValue.equals(that.multiValue) : that.multiValue != null) return false;
        if (context != null ? !context.equals(that.context) : that.context != null) return false;

        return true;
    }

    public int hashCode() {
        int result = multiValue != null ? multiValue.hashCode() : 0;
        result = 31 * result + (context != null ? context.hashCode() : 0);
        return result;
    }

    @Override
    public PreferenceViewDefinition<T> preferenceViewDefinition() {
        // The default supplies no view definition; settings meant for the settings screen override
        // this.
        return null;
    }

    @Override
    public boolean persistent(){
        return true;
    }
}
