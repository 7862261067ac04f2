/*
 * Supplies the thumbnail plugin as a generic Plugin. Each get() asks the injected provider for a
 * ThumbnailPlugin and passes it through PluginAccessor.asCommonPlugin. If that yields null, it
 * throws a NullPointerException carrying the quoted message.
 */
package com.bq.camera3.camera.thumbnail;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.common.Plugin;

import javax.inject.Provider;

public final class ThumbnailPluginProviderFactory implements Factory<Plugin> {
  private final Provider<ThumbnailPlugin> pluginProvider;

  public ThumbnailPluginProviderFactory(Provider<ThumbnailPlugin> pluginProvider) {
    assert pluginProvider != null;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public Plugin get() {
    return Preconditions.checkNotNull(
        ThumbnailPlugin.PluginAccessor.asCommonPlugin(pluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<ThumbnailPlugin> pluginProvider) {
    return new ThumbnailPluginProviderFactory(pluginProvider);
  }
}
