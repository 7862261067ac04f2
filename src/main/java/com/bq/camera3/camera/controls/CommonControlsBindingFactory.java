/*
 * Supplies a CommonControlsPlugin wherever a plain Plugin is injected. Each get() takes one
 * instance from the wrapped provider and upcasts it through CommonPluginUpcast.asBasePlugin.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CommonControlsBindingFactory implements Factory<Plugin> {
  private final Provider<CommonControlsPlugin> provider;

  public CommonControlsBindingFactory(Provider<CommonControlsPlugin> provider) {
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public com.bq.camera3.common.Plugin get() {
    // Preconditions.checkNotNull throws a NullPointerException with this message if the upcast
    // returns null, so the Plugin binding never hands out null.
    return Preconditions.checkNotNull(
        CommonControlsPlugin.CommonPluginUpcast.asBasePlugin(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<com.bq.camera3.common.Plugin> create(Provider<CommonControlsPlugin> provider) {
    return new CommonControlsBindingFactory(provider);
  }
}
