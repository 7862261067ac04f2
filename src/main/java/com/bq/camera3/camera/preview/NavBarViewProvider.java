package com.bq.camera3.camera.preview;

import com.bq.camera3.common.Plugin;

/**
 * Generated Dagger provider that exposes the NavBarPlugin as a Plugin.
 */
public final class NavBarViewProvider implements a.a.d_2 {
    private final javax.a.a_2<NavBarPlugin> navBarPluginProvider;

    @Override
    public Object get() {
        return createPlugin();
    }

    public NavBarViewProvider(javax.a.a_2<NavBarPlugin> navBarPluginProvider) {
        assert navBarPluginProvider != null;
        this.navBarPluginProvider = navBarPluginProvider;
    }

    public Plugin createPlugin() {
        // Fails with this message if the bindings return null.
        return a.a.i.a(NavBarPlugin.NavBarBindings.providePlugin(navBarPluginProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static a.a.d_2<Plugin> create(javax.a.a_2<NavBarPlugin> navBarPluginProvider) {
        return new NavBarViewProvider(navBarPluginProvider);
    }
}
