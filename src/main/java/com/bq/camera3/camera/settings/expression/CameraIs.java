/*
 * Tests whether the camera selected in the SettingsStore has a given id. init takes the
 * SettingsStore from the store map and must run before eval. eval compares the store's current
 * CameraId value with id on each call. ADAPTER stores the id as a bare JSON string.
 */
package com.bq.camera3.camera.settings.expression;

import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.ObjectUtils;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.util.Map;

public final class CameraIs implements Expression {

    public String id;

    /**
     * transient keeps the store out of reflective serialization. It stays null until init runs, so
     * eval before init throws NullPointerException.
     */
    private transient SettingsStore settingsStore;

    public CameraIs(String id) {
        this.id = id;
    }

    @Override
    public void init(Map<Class<?>, Store<?>> stores) {
        settingsStore = (SettingsStore) stores.get(SettingsStore.class);
    }

    @Override
    public boolean eval() {
        // The value is read on every call, so the result follows later camera switches without
        // another init.
        return ObjectUtils.equalsNullSafe(settingsStore.getValueOf(Settings.CameraId.class), id);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        CameraIs that = (CameraIs) other;
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "CameraIs:" + id;
    }

    public static final TypeAdapter<CameraIs> ADAPTER = new TypeAdapter<CameraIs>() {
        @Override public void write(JsonWriter out, CameraIs value) throws IOException {
            // The id is written as a plain string, and the enclosing wrapper adds the kind member
            // around it.
            out.value(value.id);
        }

        @Override public CameraIs read(JsonReader in) throws IOException {
            String id = in.nextString();
            return new CameraIs(id);
        }
    };
}
