/*
 * Adapts a SwitchInputTypePlugin to the common Plugin type. Each get takes a plugin from the
 * provider, converts it with SwitchInputTypePlugin.CommonPluginBridge.asCommonPlugin, and refuses
 * a null result.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.common.Plugin;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SwitchInputTypeProviderFactory implements Factory {
  private final Provider<SwitchInputTypePlugin> switchInputTypePluginProvider;

  public SwitchInputTypeProviderFactory(
      Provider<SwitchInputTypePlugin> switchInputTypePluginProvider) {
    assert switchInputTypePluginProvider != null;
    this.switchInputTypePluginProvider = switchInputTypePluginProvider;
  }

  @Override
  public Object get() {
    return provideControls();
  }

  public static Factory<Plugin> create(
      Provider<SwitchInputTypePlugin> switchInputTypePluginProvider) {
    return new SwitchInputTypeProviderFactory(switchInputTypePluginProvider);
  }

  public Plugin provideControls() {
    // checkNotNull throws NullPointerException with this message if asCommonPlugin returns null,
    // so a null never leaves this factory.
    return Preconditions.checkNotNull(
        SwitchInputTypePlugin.CommonPluginBridge.asCommonPlugin(switchInputTypePluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
