/*
 * Immutable description of one switch row: its display texts, category id, priority, the boolean
 * setting it edits, and a click hook whose result decides whether the switch's own toggle still
 * runs.
 */
package com.bq.camera3.camera.settings.views;

import com.bq.camera3.camera.settings.Setting;

import java.util.concurrent.Callable;

public class SwitchPreferenceViewImpl implements PreferenceViewDefinition.SwitchPreferenceViewDefinition {

    private final String title;
    private final String summary;
    private final String category;
    /**
     * Returns true to swallow the click; false lets the switch toggle normally.
     */
    private final Callable<Boolean> onClick;
    private final Setting setting;

    private int priority;

    public SwitchPreferenceViewImpl(String title, String summary, String category, Callable<Boolean> onClick, Setting setting, int priority) {
        this.title = title;
        this.summary = summary;
        this.category = category;
        this.onClick = onClick;
        this.setting = setting;
        this.priority = priority;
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
            // Any exception from the hook, checked or not, is rethrown wrapped in a
            // RuntimeException, so callers need no throws clause.
            return onClick.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Setting<Boolean> getSetting() {
        return setting;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
