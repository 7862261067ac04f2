/*
 * Supplies the zoom controls plugin as a common Plugin. get() asks the injected provider for a
 * ZoomControlsPlugin and passes it through PluginAccessor.asCommonPlugin. If that yields null,
 * checkNotNull throws a NullPointerException with the given message. create() is a static shortcut
 * for the constructor.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.common.Plugin;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ZoomControlsBindingFactory implements Factory<Plugin> {
  private final Provider<ZoomControlsPlugin> provider;

  public ZoomControlsBindingFactory(Provider<ZoomControlsPlugin> provider) {
    assert provider != null;
    this.provider = provider;
  }

  @Override public Plugin get() {
    return Preconditions.checkNotNull(
        ZoomControlsPlugin.PluginAccessor.asCommonPlugin(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<ZoomControlsPlugin> provider) {
    return new ZoomControlsBindingFactory(provider);
  }
}
