/*
 * Dagger factory that publishes FaceDetectionPlugin as a Plugin by passing the provided instance
 * through the module's providePlugin.
 */
package com.bq.camera3.camera.hardware.focusandexposure.facedetection;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FaceDetectionPluginProvidesFactory implements Factory<Plugin> {
  private final Provider<FaceDetectionPlugin> pluginProvider;

  public FaceDetectionPluginProvidesFactory(Provider<FaceDetectionPlugin> pluginProvider) {
    assert pluginProvider != null;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public Plugin get() {
    // checkNotNull throws with this message if the module method returns null.
    return Preconditions.checkNotNull(FaceDetectionPlugin.FaceDetectionPluginModule.providePlugin(pluginProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<FaceDetectionPlugin> pluginProvider) {
    return new FaceDetectionPluginProvidesFactory(pluginProvider);
  }
}
