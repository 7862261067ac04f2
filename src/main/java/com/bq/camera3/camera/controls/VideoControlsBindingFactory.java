/*
 * Supplies the video controls plugin as a common Plugin. get() asks the injected provider for a
 * VideoControlsPlugin and passes it through PluginAccessor.asCommonPlugin. If that yields null,
 * checkNotNull throws a NullPointerException with the given message. create() is a static shortcut
 * for the constructor.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.common.Plugin;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class VideoControlsBindingFactory implements Factory<Plugin> {
  private final Provider<VideoControlsPlugin> provider;

  public VideoControlsBindingFactory(Provider<VideoControlsPlugin> provider) {
    assert provider != null;
    this.provider = provider;
  }

  @Override public Plugin get() {
    return Preconditions.checkNotNull(
        VideoControlsPlugin.PluginAccessor.asCommonPlugin(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<VideoControlsPlugin> provider) {
    return new VideoControlsBindingFactory(provider);
  }
}
