/*
 * Supplies a Plugin for Dagger by taking a ScreenBrightnessPlugin from its provider and passing it
 * through ScreenBrightnessPluginModule.bindPlugin, which returns it unchanged.
 */
package com.bq.camera3.camera.misc;

import static dagger.internal.Preconditions.checkNotNull;

import com.bq.camera3.common.Plugin;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ScreenBrightnessPluginBindingFactory implements Factory<Plugin> {
  private final Provider<ScreenBrightnessPlugin> pluginProvider;

  public ScreenBrightnessPluginBindingFactory(Provider<ScreenBrightnessPlugin> pluginProvider) {  assert pluginProvider != null;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public Plugin get() {  return newPlugin();  }

  public Plugin newPlugin() {
    // bindPlugin hands back its argument, so a null can come only from the provider, and it raises
    // a NullPointerException with this message.
    return checkNotNull(
        ScreenBrightnessPlugin.ScreenBrightnessPluginModule.bindPlugin(pluginProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<ScreenBrightnessPlugin> pluginProvider) {  return new ScreenBrightnessPluginBindingFactory(pluginProvider);  }
}
