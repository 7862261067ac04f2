package com.bq.camera3.util;

import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.lenses.SupportLens;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection of utils related to lenses.
 */

public final class LensUtils {

    /**
     * Apply a lens to a collection of items.
     *
     * @param items Collection of items to apply the lens
     * @param lens  Lens for the given type, if any
     * @param <T>   The type of the items
     * @return A new collection containing only items which match the lens according to {@link
     * SupportLens#supports(Object)}, this will return the same items if lens is null.
     */
    public static <T> ArrayList<T> filter(T[] items, SupportLens<T> lens) {
        if (lens == null) {
            // With no lens every item is kept, copied into a fresh list so the caller may modify
            // it without touching the array.
            return new ArrayList<>(Arrays.asList(items));
        } else {
            // Sized for the worst case, where the lens accepts every item.
            ArrayList<T> result = new ArrayList<>(items.length);
            for (T item : items) {
                // Keeps the input order; duplicates are kept as many times as they appear.
                if (lens.supports(item)) {
                    result.add(item);
                }
            }
            return result;
        }
    }

    /**
     * Check if a given lens supports any of the items in a collection.
     *
     * @param items Collection of items to apply the lens
     * @param lens  Lens for the given type, if any
     * @param <T>   The type of the items
     * @return True if the lens supports any item, or lens is null, false if no item is supported.
     */
    public static <T> boolean supportsAny(T[] items, SupportLens<T> lens) {
        if (lens == null) {
            // A missing lens means no restriction, so even an empty array counts as supported.
            return true;
        } else {
            for (T item : items) {
                if (lens.supports(item)) {
                    return true;
                }
            }
            // Reached for an empty array or when no item passes the lens.
            return false;
        }
    }

    /**
     * Copy the requested settings out of a settings map
     * @param settings A map with the settings, where the key is a specific class extending setting
     *                 and the value is an instance of that class
     * @param tags The tags of the settings to retrieve
     * @return A new map containing only the requested settings that are present in the given map
     */
    public static HashMap<Class<? extends Setting<?>>, Setting<?>> filterSettings(
            Map<Class<? extends Setting<?>>, Setting<?>> settings,
            List<Class<? extends Setting<?>>> tags) {
        HashMap<Class<? extends Setting<?>>, Setting<?>> output = new HashMap<>();
        for (Class<? extends Setting<?>> tag : tags) {
            // Tags absent from the map are skipped rather than stored with a null value.
            if (settings.containsKey(tag)) {
                output.put(tag, settings.get(tag));
            }
        }
        return output;
    }

    /**
     * Get the lens for a specific setting
     * @param setting Setting to search the lens
     * @param <T> The type of the setting
     * @return The lens for the given setting if declared in the context, null otherwise
     */
    @SuppressWarnings("unchecked")
    public static <T> SupportLens<T> getLens(Setting<T> setting) {
        // A setting with no context has no lens, which callers treat as supporting everything.
        if (setting.getContext() == null) {
            return null;
        } else {
            // The lens is looked up by the setting's concrete class; the cast is unchecked and
            // relies on the map pairing each class with a lens of its own value type.
            return (SupportLens<T>) setting.getContext().supportLensMap.get(setting.getClass());
        }
    }
}
