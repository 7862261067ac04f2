/*
 * Exposes the manual-controls plugin as a generic Plugin. get delegates to getCommonPlugin, which
 * takes a ManualControlsPlugin from its provider and passes it through
 * ManualControlsFactory.asCommonPlugin, which returns the same object typed as Plugin.
 */
package com.bq.camera3.camera.manualcontrols;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.common.Plugin;

import javax.inject.Provider;

public final class ManualControlsCommonPluginFactory implements Factory<Plugin> {
    private final Provider<ManualControlsPlugin> manualControlsPluginProvider;

    public ManualControlsCommonPluginFactory(Provider<ManualControlsPlugin> manualControlsPluginProvider) {
        assert manualControlsPluginProvider != null;
        this.manualControlsPluginProvider = manualControlsPluginProvider;
    }

    public Plugin get() {
        return getCommonPlugin();
    }

    public static Factory<Plugin> create(Provider<ManualControlsPlugin> manualControlsPluginProvider) {
        return new ManualControlsCommonPluginFactory(manualControlsPluginProvider);
    }

    public Plugin getCommonPlugin() {
        // checkNotNull throws NullPointerException with this message if the upcast result is null,
        // so a null plugin fails here rather than later.
        return Preconditions.checkNotNull(ManualControlsFactory.asCommonPlugin(manualControlsPluginProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
