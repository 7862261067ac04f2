/*
 * Describes what a settings screen needs to show a setting. A list variant adds selectable values
 * and a dialog title, and a view-side interface can be refreshed from a newer setting.
 */
package com.bq.camera3.camera.settings.views;

import com.bq.camera3.camera.settings.Setting;

import java.util.List;

public interface PreferenceViewDefinition<T> {
    String getTitle();
    String getSummary();
    String getCategoryId();
    Setting<T> getSetting();
    /**
     * A true result tells SettingListPreference the click is handled, so its dialog does not open.
     */
    boolean onClick();
    int getPriority();

    interface SwitchPreferenceViewDefinition extends PreferenceViewDefinition<Boolean> {

    }

    interface ListPreferenceViewDefinition<T> extends PreferenceViewDefinition<T> {

        int getValueIndex();

        List<T> getValues();

        List<String> getValuesNames();

        String getDialogTitle();

        /**
         * Returns true when a filter was applied to the values and names.
         */
        boolean reevaluateValues();

    }

    interface ViewPreference {
        PreferenceViewDefinition getPreferenceViewDefinition();
        void update(Setting setting);
    }
}
