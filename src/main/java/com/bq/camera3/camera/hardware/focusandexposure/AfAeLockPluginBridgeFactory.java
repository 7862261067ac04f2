/*
 * Dagger factory that provides the AfAeLockPlugin from its provider as a Plugin binding. get asks
 * the provider on each call, and checkNotNull throws with the given message if the result is null.
 */
package com.bq.camera3.camera.hardware.focusandexposure;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.common.Plugin;
import javax.inject.Provider;

public final class AfAeLockPluginBridgeFactory implements Factory<Plugin> {
  private final Provider<AfAeLockPlugin> pluginProvider;

  public AfAeLockPluginBridgeFactory(Provider<AfAeLockPlugin> pluginProvider) {
    // Java asserts only run when assertions are enabled.
    assert pluginProvider != null;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public Plugin get() {
    return Preconditions.checkNotNull(
        AfAeLockPlugin.PluginBridge.asPlugin(pluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<AfAeLockPlugin> pluginProvider) {
    return new AfAeLockPluginBridgeFactory(pluginProvider);
  }
}
