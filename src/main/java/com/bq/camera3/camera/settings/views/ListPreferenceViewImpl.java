/*
 * Holds what a list preference shows for one setting: title, summary, category, click handler,
 * priority, dialog title, and the parallel lists of values and display names. reevaluateValues
 * narrows both lists to what the setting's SupportLens from the context's supportLensMap accepts.
 * Once narrowed lists exist, the getters return them; otherwise they return the full lists. The
 * constructor runs this filtering once, and callers may run it again later.
 */
package com.bq.camera3.camera.settings.views;

import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.lenses.SupportLens;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ListPreferenceViewImpl<T>
        implements PreferenceViewDefinition.ListPreferenceViewDefinition<T> {

    private final String dialogTitle;
    private String title;
    private String summary;
    private String category;
    private Callable<Boolean> onClick;
    private final List<T> values;
    private final List<String> valuesNames;
    private List<T> filteredValues;
    private List<String> filteredValuesNames;
    private int priority;
    private final Setting setting;

    public ListPreferenceViewImpl(String title,
                                  String summary,
                                  String category,
                                  Callable<Boolean> onClick,
                                  Setting setting,
                                  List<T> values,
                                  List<String> valuesNames,
                                  String dialogTitle,
                                  int priority) {

        this.title = title;
        this.summary = summary;
        this.category = category;
        this.onClick = onClick;
        this.setting = setting;
        this.values = values;
        this.valuesNames = valuesNames;
        this.dialogTitle = dialogTitle;
        this.priority = priority;
        // Reads setting.getContext() immediately, so setting must not be null here.
        reevaluateValues();
    }

    @Override
    public int getValueIndex() {
        // Searches the filtered list with equals against the setting's current value. When the
        // value is absent it returns index 0, so the first entry is shown as selected.
        for (int i = 0; i < getValues().size(); i++) {
            if (getValues().get(i).equals(getSetting().value()))
                return i;
        }

        return 0;
    }

    @Override
    public List<T> getValues() {
        return filteredValues != null ? filteredValues : values;
    }

    @Override
    public List<String> getValuesNames() {
        return filteredValuesNames != null ? filteredValuesNames : valuesNames;
    }

    @Override
    public String getDialogTitle() {
        return dialogTitle;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getCategoryId() {
        return category;
    }

    @Override
    public boolean onClick() {
        try {
            // Exceptions thrown by the callback are wrapped in a RuntimeException.
            return onClick.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Setting<T> getSetting() {
        return setting;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    public boolean reevaluateValues() {
        SupportLens filter = getSetting().getContext().supportLensMap.get(this.setting.getClass());
        // Without a lens for this setting class nothing is filtered and false is returned; earlier
        // filtered lists, if any, stay in use.
        if (filter == null) {
            return false;
        } else {
            filteredValues = new ArrayList<>(values.size());
            filteredValuesNames = new ArrayList<>(valuesNames.size());

            for (T o : values) {
                if (filter.supports(o)) {
                    // indexOf finds the first equal element, so values must be distinct for names
                    // to stay aligned. Example: values A, B, C with names a, b, c and a lens
                    // supporting A and C give A, C and a, c.
                    int valueIndex = values.indexOf(o);
                    filteredValues.add(values.get(valueIndex));
                    filteredValuesNames.add(valuesNames.get(valueIndex));
                }
            }

            // True only reports that a lens was applied, not that the lists changed.
            return true;
        }
    }
}
