/*
 * Copy-on-change snapshot of every setting keyed by its class, plus two flags the store uses for
 * reset and session restart. A change goes through withRawSetting, which copies the map and links
 * the new snapshot to an earlier one through oldState, so toString can print only what changed.
 * The nested Gson adapter writes the map as an array of kind/setting pairs, and on read it uses
 * each stored class name to pick that setting's adapter.
 */
package com.bq.camera3.camera.settings;

import com.bq.camera3.util.ObjectUtils;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class SettingsState {

    /**
     * Looked up by setting class; a missing key makes withRawSetting, match and the value getters
     * throw NullPointerException.
     */
    @NotNull public final Map<Class<? extends Setting<?>>, Setting<?>> settings;
    /**
     * Snapshot from before the first change in a chain; toString diffs against it and then clears
     * it.
     */
    @Nullable public SettingsState oldState = null;
    @NotNull public boolean resetSettings = false;
    @NotNull public boolean needRestartSessionAfterModeChange = false;

    public SettingsState(@NotNull Map<Class<? extends Setting<?>>, Setting<?>> settings) {
        this.settings = settings;
    }

    public SettingsState(SettingsState other) {
        // Copies the map so edits to the copy leave this state's map untouched, while the Setting
        // objects and oldState reference are shared.
        this.settings = new HashMap<>(other.settings);
        this.oldState = other.oldState;
        this.resetSettings = other.resetSettings;
        this.needRestartSessionAfterModeChange = other.needRestartSessionAfterModeChange;
    }

    /**
     * changes the value of a setting
     * @param key the setting key we are looking for
     * @param newValue the new value to set
     * @param <T> the value type
     * @return a new state with the new setting applied
     */
    public <T> SettingsState withSetting(Class<Setting<T>> key, T newValue) {
        return withRawSetting(key, newValue);
    }

    @SuppressWarnings("unchecked")
    public SettingsState withRawSetting(Class<? extends Setting<?>> key, Object newValue) {
        Setting before = settings.get(key);
        // Throws NullPointerException if this state has no setting for the key; the new Setting
        // comes from withValue on the current one.
        Setting<?> setting = before.withValue(newValue);

        SettingsState newState = new SettingsState(this);
        newState.settings.put(key, setting);

        // Only the first change in a chain records a predecessor, because the copy keeps any
        // oldState it inherited. Example: A has no oldState, B = A.withRawSetting(...) gets
        // oldState A, and C = B.withRawSetting(...) also gets A, so C diffs against the state
        // before the whole chain.
        if (newState.oldState == null) {
            newState.oldState = this;
            newState.oldState.oldState = null;
        }

        return newState;
    }

    /**
     * Lists only the settings that changed from the old state, if there is one.
     * The old state is cleared afterwards.
     * @return an optimized minified string state
     */
    @Override
    public String toString() {
        // Starts from every setting, then drops those equal to oldState's, so only changed
        // settings are printed.
        Map<Class<? extends Setting<?>>, Setting<?>> minMap = new HashMap<>();
        minMap.putAll(settings);
        if (oldState != null) {
            Map<Class<? extends Setting<?>>, Setting<?>> settingsMap = this.settings;
            settingsMap.forEach((k, v) -> {
                        // A setting is dropped only when oldState holds an equal value under the
                        // same key.
                        if (oldState.settings.containsValue(v) &&
                                oldState.settings.get(k).equals(v) ) {
                            minMap.remove(k, v);
                        }
                    }

            );
            // Printing has a side effect: oldState is cleared, so a second toString prints the
            // full map.
            this.oldState = null;
            // Empty here means no setting value differs, for example when only a flag changed.
            if (minMap.size() == 0) {
                return "SettingsState{ State change but not settings }";
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SettingsState{settings =");
        minMap.values()
                .forEach((s) -> {

                    sb.append("\n").append(s.toString());

                });
        if (resetSettings) {
            sb.append("\nResetSettings = true");
        }
        sb.append("}");
        return sb.toString();
    }

    public <T> boolean match(Class<? extends Setting<T>> key, T newValue) {
        // Goes through value(), which per the Setting contract can fail before the store
        // initialises the setting; a null value throws NullPointerException.
        return settings.get(key).value().equals(newValue);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValueOf(Class<? extends Setting<T>> key) {
        return (T) settings.get(key).value();
    }

    @SuppressWarnings("unchecked")
    public <T> T getDefaultValueOf(Class<? extends Setting<?>> key) {
        // The key is not tied to T, so T is inferred at the call site; a wrong type there fails
        // with ClassCastException.
        return (T) settings.get(key).defaultValue();
    }

    /**
     * a kind of json-with-type format is going to be used here.
     */
    public static final class SettingsTypeAdapter extends TypeAdapter<SettingsState> {

        @SuppressWarnings("unchecked")
        @Override public void write(JsonWriter jsonWriter, SettingsState settingsState)
                throws IOException {
            // Output shape: an object with a "settings" array whose items hold "kind" (the class
            // name) and "setting" (the Gson form of that setting).
            jsonWriter.beginObject();
            jsonWriter.name("settings").beginArray();
            for (Map.Entry<Class<? extends Setting<?>>, Setting<?>> entry
                    : settingsState.settings.entrySet()) {
                jsonWriter.beginObject();
                jsonWriter.name("kind").value(entry.getKey().getName());
                jsonWriter.name("setting");
                // Each setting is serialized by the adapter Gson has for its key class, so the
                // on-disk fields follow that class.
                SettingsDiskRepository.GSON.getAdapter((Class) entry.getKey())
                        .write(jsonWriter, entry.getValue());
                jsonWriter.endObject();
            }
            jsonWriter.endArray().endObject();
        }

        @SuppressWarnings("unchecked")
        @Override public SettingsState read(JsonReader jsonReader)
                throws IOException, MalformedJsonException, MalformedURLException,
                UnknownHostException {
            Map<Class<? extends Setting<?>>, Setting<?>> settings = new HashMap<>();

            long startTime = System.currentTimeMillis();

            // this also consumes it
            jsonReader.beginObject();

            // Names are checked in fixed positions, so the input must list them in the order
            // write() emits them.
            ObjectUtils.requireEqual("settings", jsonReader.nextName());

            jsonReader.beginArray();
            // Reads entries until the next token is not an object start, that is, until the array
            // ends.
            while (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {

                Class<? extends Setting<?>> key;
                Setting<?> setting;

                jsonReader.beginObject();
                ObjectUtils.requireEqual("kind", jsonReader.nextName());
                // Turns the stored class name back into a class through a cached lookup; that
                // class is both the map key and the choice of adapter below.
                key = (Class<? extends Setting<?>>) ObjectUtils
                        .<Setting<?>>loadClassCached(jsonReader.nextString());

                ObjectUtils.requireEqual("setting", jsonReader.nextName());
                setting = SettingsDiskRepository.GSON.getAdapter(key).read(jsonReader);
                settings.put(key, setting);
                // finished
                jsonReader.endObject();
            }

            jsonReader.endArray(); jsonReader.endObject();

            // Logs the parse time in milliseconds.
            Timber.d("Parsed SettingState object in %dms", System.currentTimeMillis() - startTime);
            return new SettingsState(settings);
        }

    }
}
