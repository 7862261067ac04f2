/*
 * Supplies a Plugin for Dagger by taking an ErrorHandlingPlugin from its provider and passing it
 * through ErrorHandlingPlugin.PluginAccessor.asPlugin.
 */
package com.bq.camera3.camera.misc;

import static dagger.internal.Preconditions.checkNotNull;

import com.bq.camera3.common.Plugin;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ErrorHandlingPluginBindingFactory implements Factory<Plugin> {
  private final Provider<ErrorHandlingPlugin> pluginProvider;

  public ErrorHandlingPluginBindingFactory(Provider<ErrorHandlingPlugin> pluginProvider) {  assert pluginProvider != null;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public Plugin get() {  return newPlugin();  }

  public Plugin newPlugin() {
    // The provider is asked anew on each call, and a null from asPlugin throws a
    // NullPointerException carrying the given message.
    return checkNotNull(
        ErrorHandlingPlugin.PluginAccessor.asPlugin(pluginProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<ErrorHandlingPlugin> pluginProvider) {  return new ErrorHandlingPluginBindingFactory(pluginProvider);  }
}
