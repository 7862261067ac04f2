/*
 * Exposes the injected ThreeAPlugin as a generic Plugin through
 * ThreeAPlugin.PluginAdapter.asPlugin.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ThreeAPluginServiceFactory implements Factory<Plugin> {
  /**
   * Called once per get(), so each request asks it for a plugin afresh.
   */
  private final Provider<ThreeAPlugin> threeAPluginProvider;

  public ThreeAPluginServiceFactory(Provider<ThreeAPlugin> threeAPluginProvider) {
    assert threeAPluginProvider != null;
    this.threeAPluginProvider = threeAPluginProvider;
  }

  @Override
  public Plugin get() {
    // If the adapter returns null, this throws a NullPointerException with the message given.
    return Preconditions.checkNotNull(
        ThreeAPlugin.PluginAdapter.asPlugin(threeAPluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<ThreeAPlugin> threeAPluginProvider) {
    return new ThreeAPluginServiceFactory(threeAPluginProvider);
  }
}
