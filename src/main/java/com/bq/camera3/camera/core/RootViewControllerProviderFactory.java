/*
 * Exposes the RootViewControllerPlugin as a common Plugin: get() takes a plugin from the provider
 * and passes it through PluginBindings.asCommonPlugin.
 */
package com.bq.camera3.camera.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.common.Plugin;

import javax.inject.Provider;

public final class RootViewControllerProviderFactory implements Factory<Plugin> {
  private final Provider<RootViewControllerPlugin> provider;

  public RootViewControllerProviderFactory(Provider<RootViewControllerPlugin> provider) {
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public Plugin get() {
    // Dagger's checkNotNull throws NullPointerException with this message if the conversion yields
    // null, so callers never receive null.
    return Preconditions.checkNotNull(
        RootViewControllerPlugin.PluginBindings.asCommonPlugin(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<RootViewControllerPlugin> provider) {
    return new RootViewControllerProviderFactory(provider);
  }
}
