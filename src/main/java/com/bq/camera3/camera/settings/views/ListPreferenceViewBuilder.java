/*
 * Fluent builder for list preference views. It adds the value list, display names and dialog title
 * to the common fields of PreferenceViewBuilder.
 */
package com.bq.camera3.camera.settings.views;

import java.util.Arrays;
import java.util.List;

public class ListPreferenceViewBuilder<T>
        extends PreferenceViewBuilder<T, ListPreferenceViewBuilder<T>> {

    private List<T> values;
    private List<String> valuesNames;
    private String dialogTitle;

    public PreferenceViewDefinition.ListPreferenceViewDefinition<T> build() {
        // values and valuesNames must match in order and length, and setting must be set first.
        // The created view filters both lists by position against the setting's context straight
        // away.
        return new ListPreferenceViewImpl<>(title, summary, category, onClick, setting, values, valuesNames, dialogTitle, priority);
    }

    public ListPreferenceViewBuilder<T> values(List<T> values) {
        this.values = values;
        return this;
    }

    /**
     * Resolves a string-array resource through the application context held by the base builder.
     */
    public ListPreferenceViewBuilder<T> valuesNames(int id) {
        String[] names = context.getResources().getStringArray(id);
        this.valuesNames = Arrays.asList(names);
        return this;
    }

    public ListPreferenceViewBuilder<T> dialogTitle(int id) {
        this.dialogTitle = context.getString(id);
        return this;
    }
}
