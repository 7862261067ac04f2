/*
 * Exposes the TooltipsPlugin as a generic Plugin for Dagger by passing it through
 * TooltipsPlugin.PluginModule.bindPlugin on each request.
 */
package com.bq.camera3.camera.tooltips;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TooltipsPluginProvider implements Factory<Plugin> {
  private final Provider<TooltipsPlugin> pluginProvider;

  public TooltipsPluginProvider(Provider<TooltipsPlugin> pluginProvider) {
    assert pluginProvider != null;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public Plugin get() {
    return createInstance();
  }

  public Plugin createInstance() {
    // checkNotNull throws a NullPointerException carrying this message if bindPlugin returns null.
    // Otherwise it returns the bound plugin unchanged.
    return Preconditions.checkNotNull(
        TooltipsPlugin.PluginModule.bindPlugin(pluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<TooltipsPlugin> pluginProvider) {
    // Static factory wrapping the constructor.
    return new TooltipsPluginProvider(pluginProvider);
  }
}
