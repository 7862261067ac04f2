/*
 * Adapts a PortraitControlsPlugin to the common Plugin type. Each get obtains a plugin from the
 * provider and converts it with PortraitControlsPlugin.PluginBridge.asCommonPlugin.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.common.Plugin;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PortraitControlsProviderFactory implements Factory {
  private final Provider<PortraitControlsPlugin> portraitControlsPluginProvider;

  public PortraitControlsProviderFactory(
      Provider<PortraitControlsPlugin> portraitControlsPluginProvider) {
    assert portraitControlsPluginProvider != null;
    this.portraitControlsPluginProvider = portraitControlsPluginProvider;
  }

  @Override
  public Object get() {
    return provideControls();
  }

  public static Factory<Plugin> create(Provider<PortraitControlsPlugin> portraitControlsPluginProvider) {
    return new PortraitControlsProviderFactory(portraitControlsPluginProvider);
  }

  public Plugin provideControls() {
    // A null from asCommonPlugin is turned into a NullPointerException with this message instead
    // of being handed to whatever consumes the Plugin.
    return Preconditions.checkNotNull(
        PortraitControlsPlugin.PluginBridge.asCommonPlugin(portraitControlsPluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
