/*
 * NavBarViewProvider is a Dagger factory that exposes the NavBarPlugin as a generic Plugin. get()
 * obtains the plugin from its provider, passes it through NavBarBindings.providePlugin, and
 * refuses a null result.
 */
package com.bq.camera3.camera.preview;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import com.bq.camera3.common.Plugin;

public final class NavBarViewProvider implements Factory {
    private final Provider<NavBarPlugin> navBarPluginProvider;

    @Override
    public Object get() {
        return createPlugin();
    }

    public NavBarViewProvider(Provider<NavBarPlugin> navBarPluginProvider) {
        assert navBarPluginProvider != null;
        this.navBarPluginProvider = navBarPluginProvider;
    }

    public Plugin createPlugin() {
        // checkNotNull throws a NullPointerException carrying this message if providePlugin
        // returns null.
        return Preconditions.checkNotNull(NavBarPlugin.NavBarBindings.providePlugin(navBarPluginProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Plugin> create(Provider<NavBarPlugin> navBarPluginProvider) {
        return new NavBarViewProvider(navBarPluginProvider);
    }
}
