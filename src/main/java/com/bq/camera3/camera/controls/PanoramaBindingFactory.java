/*
 * Lets PanoramaControlsPlugin be injected as a plain Plugin. Each get() fetches an instance from
 * the provider and converts it with PluginAccessor.asCommonPlugin.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PanoramaBindingFactory implements Factory<Plugin> {
  private final Provider<PanoramaControlsPlugin> provider;

  public PanoramaBindingFactory(Provider<PanoramaControlsPlugin> provider) {
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public com.bq.camera3.common.Plugin get() {
    // checkNotNull turns a null result from the accessor into a NullPointerException with this
    // message, so the Plugin binding never yields null.
    return Preconditions.checkNotNull(
        PanoramaControlsPlugin.PluginAccessor.asCommonPlugin(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<com.bq.camera3.common.Plugin> create(
      Provider<PanoramaControlsPlugin> provider) {
    return new PanoramaBindingFactory(provider);
  }
}
