/*
 * Adapts a SwitchCameraPlugin to the common Plugin type. Each get takes a plugin from the provider
 * and converts it with SwitchCameraPlugin.PluginBridge.asCommonPlugin.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.common.Plugin;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SwitchCameraProviderFactory implements Factory {
  private final Provider<SwitchCameraPlugin> switchCameraPluginProvider;

  public SwitchCameraProviderFactory(Provider<SwitchCameraPlugin> switchCameraPluginProvider) {
    assert switchCameraPluginProvider != null;
    this.switchCameraPluginProvider = switchCameraPluginProvider;
  }

  @Override
  public Object get() {
    return provideControls();
  }

  public static Factory<Plugin> create(Provider<SwitchCameraPlugin> switchCameraPluginProvider) {
    return new SwitchCameraProviderFactory(switchCameraPluginProvider);
  }

  public Plugin provideControls() {
    // If asCommonPlugin yields null, checkNotNull throws NullPointerException with this message
    // rather than passing null on.
    return Preconditions.checkNotNull(
        SwitchCameraPlugin.PluginBridge.asCommonPlugin(switchCameraPluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
