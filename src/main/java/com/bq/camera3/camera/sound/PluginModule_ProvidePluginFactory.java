/*
 * Dagger factory that supplies the sound player plugin under the general Plugin type. Each get
 * takes an instance from the provider and passes it through PluginBindings.providePlugin. If that
 * yields null, it throws a NullPointerException with the given message.
 */
package com.bq.camera3.camera.sound;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.common.Plugin;

import javax.inject.Provider;

public final class PluginModule_ProvidePluginFactory implements Factory<Plugin> {
  private final Provider<SoundPlayerPlugin> pluginProvider;
  public PluginModule_ProvidePluginFactory(Provider<SoundPlayerPlugin> pluginProvider) {
    assert pluginProvider != null;
    this.pluginProvider = pluginProvider;
  }
  @Override
  public Plugin get() {
    return Preconditions.checkNotNull(SoundPlayerPlugin.PluginBindings.providePlugin(pluginProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }
  public static Factory<Plugin> create(Provider<SoundPlayerPlugin> pluginProvider) {
    return new PluginModule_ProvidePluginFactory(pluginProvider);
  }
}
