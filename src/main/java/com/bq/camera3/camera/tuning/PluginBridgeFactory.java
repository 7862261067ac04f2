/*
 * Supplies the TuningOptionsPlugin as a plain Plugin through Dagger's Factory interface. get
 * delegates to providePluginBridge, which takes the plugin from its provider and passes it through
 * PluginBridge.providePlugin, an identity upcast. A null result is rejected.
 */
package com.bq.camera3.camera.tuning;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.bq.camera3.common.Plugin;
import javax.inject.Provider;

public final class PluginBridgeFactory implements Factory<Plugin> {
  private final Provider<TuningOptionsPlugin> tuningOptionsPluginProvider;

  public PluginBridgeFactory(Provider<TuningOptionsPlugin> tuningOptionsPluginProvider) {
    assert tuningOptionsPluginProvider != null;
    this.tuningOptionsPluginProvider = tuningOptionsPluginProvider;
  }

  @Override
  public Plugin get() {
    return providePluginBridge();
  }

  public static Factory<Plugin> create(Provider<TuningOptionsPlugin> tuningOptionsPluginProvider) {
    return new PluginBridgeFactory(tuningOptionsPluginProvider);
  }

  public Plugin providePluginBridge() {
    // checkNotNull throws a NullPointerException with this message if the result is null, so
    // callers of get never receive null.
    return Preconditions.checkNotNull(
        TuningOptionsPlugin.PluginBridge.providePlugin(tuningOptionsPluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
