/*
 * Publishes PreviewPlugin as a common Plugin. get() converts each provided instance with
 * PluginProvider.asCommonPlugin and throws a NullPointerException if that conversion yields null.
 */
package com.bq.camera3.camera.preview;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.bq.camera3.common.Plugin;

public final class PreviewPluginProvidesFactory implements Factory<Plugin> {
  private final Provider<PreviewPlugin> pluginProvider;

  public PreviewPluginProvidesFactory(Provider<PreviewPlugin> pluginProvider) {
    assert pluginProvider != null;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public Plugin get() {
    // Takes a new value from the provider on every call.
    return Preconditions.checkNotNull(
        PreviewPlugin.PluginProvider.asCommonPlugin(pluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");}

  public static Factory<Plugin> create(Provider<PreviewPlugin> pluginProvider) {
    return new PreviewPluginProvidesFactory(pluginProvider);
  }
}
