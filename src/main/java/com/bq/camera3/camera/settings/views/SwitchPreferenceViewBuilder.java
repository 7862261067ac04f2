/*
 * Packs the builder's title, summary, category, click hook, setting and priority into a
 * SwitchPreferenceViewImpl.
 */
package com.bq.camera3.camera.settings.views;

public class SwitchPreferenceViewBuilder extends PreferenceViewBuilder<Boolean, SwitchPreferenceViewBuilder> {

    public PreferenceViewDefinition.SwitchPreferenceViewDefinition build() {
        return new SwitchPreferenceViewImpl(title, summary, category, onClick, setting, priority);
    }
}
