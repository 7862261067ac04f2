/*
 * Exposes a PhotoControlsPlugin as a generic Plugin. Each get pulls a plugin from the provider,
 * passes it through PhotoControlsPlugin.PluginBinding.bindPlugin, and rejects a null result.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.common.Plugin;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PhotoControlsProviderFactory implements Factory {
  private final Provider<PhotoControlsPlugin> photoControlsPluginProvider;

  public PhotoControlsProviderFactory(Provider<PhotoControlsPlugin> photoControlsPluginProvider) {
    assert photoControlsPluginProvider != null;
    this.photoControlsPluginProvider = photoControlsPluginProvider;
  }

  @Override
  public Object get() {
    return provideControls();
  }

  public static Factory<Plugin> create(Provider<PhotoControlsPlugin> photoControlsPluginProvider) {
    return new PhotoControlsProviderFactory(photoControlsPluginProvider);
  }

  public Plugin provideControls() {
    // Preconditions.checkNotNull throws NullPointerException with this message if bindPlugin
    // returns null, so consumers of the Plugin never receive null.
    return Preconditions.checkNotNull(
        PhotoControlsPlugin.PluginBinding.bindPlugin(photoControlsPluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
