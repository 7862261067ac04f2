/*
 * Tests whether the SettingsStore's current camera mode equals a given CameraMode. init takes the
 * SettingsStore from the store map and must run before eval, which reads the mode on each call.
 * ADAPTER writes the mode's name as a JSON string and reads it back through GSON's CameraMode
 * adapter.
 */
package com.bq.camera3.camera.settings.expression;

import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsDiskRepository;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.ObjectUtils;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Map;

public final class ModeIs implements Expression {

    public CameraMode mode;

    /**
     * Stays null until init runs, so eval before init throws NullPointerException.
     */
    private transient SettingsStore settingsStore;

    public ModeIs(CameraMode mode) {
        this.mode = mode;
    }

    @Override
    public void init(Map<Class<?>, Store<?>> stores) {
        settingsStore = (SettingsStore) stores.get(SettingsStore.class);
    }

    @Override
    public boolean eval() {
        return ObjectUtils.equalsNullSafe(settingsStore.getValueOf(Settings.CameraMode.class), mode);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        ModeIs that = (ModeIs) other;
        // Enum constants are singletons, so comparing identity is enough.
        return mode == that.mode;
    }

    @Override
    public int hashCode() {
        return mode.hashCode();
    }

    @Override
    public String toString() {
        return "ModeIs:" + mode;
    }

    public static final TypeAdapter<ModeIs> ADAPTER = new TypeAdapter<ModeIs>() {
        @Override public void write(JsonWriter out, ModeIs value) throws IOException {
            // For example, PORTRAIT is written as the string PORTRAIT inside the wrapper's exp
            // member.
            out.value(value.mode.name());
        }

        @Override public ModeIs read(JsonReader in) throws IOException {
            // GSON's CameraMode adapter is used as the counterpart of writing name().
            CameraMode mode = SettingsDiskRepository.GSON.getAdapter(CameraMode.class).read(in);
            return new ModeIs(mode);
        }
    };
}
