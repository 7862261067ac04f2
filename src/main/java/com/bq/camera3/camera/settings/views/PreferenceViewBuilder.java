/*
 * Base for fluent preference view builders. U is the concrete builder type, so each setter can
 * return it and chains keep subclass methods available. Titles and summaries are resolved from
 * string resource ids through the application instance.
 */
package com.bq.camera3.camera.settings.views;

import android.content.Context;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.settings.Setting;

import java.util.concurrent.Callable;

public abstract class PreferenceViewBuilder<T, U extends PreferenceViewBuilder<T, U>> {

    protected final Context context;
    protected String title;
    protected String summary;
    protected String category;
    /**
     * Defaults to a callback returning false, which SettingListPreference treats as not handled
     * and so opens its dialog.
     */
    protected Callable<Boolean> onClick = () -> false;
    protected Setting setting;
    protected int priority;

    public PreferenceViewBuilder() {
        // App.getInstance() must already be available when a builder is created.
        this.context = App.getInstance();
    }

    @SuppressWarnings("unchecked")
    public U title(int id) {
        this.title = context.getString(id);
        return (U) this;
    }

    @SuppressWarnings("unchecked")
    public U summary(int id) {
        this.summary = context.getString(id);
        return (U) this;
    }

    @SuppressWarnings("unchecked")
    public U category(String category) {
        this.category = category;
        return (U) this;
    }

    @SuppressWarnings("unchecked")
    public U onClick(Callable<Boolean> onClick) {
        this.onClick = onClick;
        return (U) this;
    }

    @SuppressWarnings("unchecked")
    public U setting(Setting setting) {
        this.setting = setting;
        return (U) this;
    }

    @SuppressWarnings("unchecked")
    public U priority(int priority) {
        this.priority = priority;
        return (U) this;
    }
}
