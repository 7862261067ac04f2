/*
 * Exposes PreviewOverlayControlsPlugin as a common Plugin. It passes each provided instance
 * through PluginCastHelper.asBasePlugin and throws a NullPointerException with the given message
 * if that returns null.
 */
package com.bq.camera3.camera.preview;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import com.bq.camera3.common.Plugin;

public final class PreviewOverlayControlsProvidesFactory implements Factory<Plugin> {
  private final Provider<PreviewOverlayControlsPlugin> pluginProvider;

  public PreviewOverlayControlsProvidesFactory(Provider<PreviewOverlayControlsPlugin> pluginProvider) {
    assert pluginProvider != null;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public Plugin get() {
    // Resolves a plugin and reruns the cast helper on every call.
    return Preconditions.checkNotNull(PreviewOverlayControlsPlugin.PluginCastHelper.asBasePlugin(pluginProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<PreviewOverlayControlsPlugin> pluginProvider) {
    return new PreviewOverlayControlsProvidesFactory(pluginProvider);
  }
}
