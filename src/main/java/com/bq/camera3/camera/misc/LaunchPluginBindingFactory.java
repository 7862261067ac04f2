/*
 * Supplies a Plugin for Dagger by taking a LaunchPlugin from its provider and passing it through
 * LaunchPlugin.PluginAccessor.asPlugin.
 */
package com.bq.camera3.camera.misc;

import static dagger.internal.Preconditions.checkNotNull;

import com.bq.camera3.common.Plugin;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class LaunchPluginBindingFactory implements Factory<Plugin> {
  private final Provider<LaunchPlugin> pluginProvider;

  public LaunchPluginBindingFactory(Provider<LaunchPlugin> pluginProvider) {  assert pluginProvider != null;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public Plugin get() {  return newPlugin();  }

  public Plugin newPlugin() {
    // The provider is asked anew on each call, and a null from asPlugin throws a
    // NullPointerException with this message.
    return checkNotNull(
        LaunchPlugin.PluginAccessor.asPlugin(pluginProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<LaunchPlugin> pluginProvider) {  return new LaunchPluginBindingFactory(pluginProvider);  }
}
