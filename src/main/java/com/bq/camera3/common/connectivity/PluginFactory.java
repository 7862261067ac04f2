/*
 * Supplies the connectivity plugin as a plain Plugin: on each get it fetches the plugin from
 * pluginProvider and passes it through ConnectivityPlugin.PluginModule.
 */
package com.bq.camera3.common.connectivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.common.Plugin;

import javax.inject.Provider;

public final class PluginFactory implements Factory<Plugin> {
  private final Provider<ConnectivityPlugin> pluginProvider;

  public PluginFactory(Provider<ConnectivityPlugin> pluginProvider) {
    assert pluginProvider != null;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public Plugin get() {
    // providePlugin returns its argument unchanged, so this check fails only when pluginProvider
    // itself yields null.
    return Preconditions.checkNotNull(
        ConnectivityPlugin.PluginModule.providePlugin(pluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<ConnectivityPlugin> pluginProvider) {
    return new PluginFactory(pluginProvider);
  }
}
