/*
 * Exposes GoogleLensPlugin through the generic Plugin binding. Each get() asks the provider for an
 * instance and converts it with GoogleLensPluginUpcast.asBasePlugin.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class GoogleLensBindingFactory implements Factory<Plugin> {
  private final Provider<GoogleLensPlugin> provider;

  public GoogleLensBindingFactory(Provider<GoogleLensPlugin> provider) {
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public com.bq.camera3.common.Plugin get() {
    // A null from the upcast makes checkNotNull throw a NullPointerException with this message
    // instead of passing null on to consumers of the Plugin binding.
    return Preconditions.checkNotNull(
        GoogleLensPlugin.GoogleLensPluginUpcast.asBasePlugin(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<com.bq.camera3.common.Plugin> create(
      Provider<GoogleLensPlugin> provider) {
    return new GoogleLensBindingFactory(provider);
  }
}
