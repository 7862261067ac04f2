/*
 * Dagger factory that exposes a CodeScannerPlugin as a Plugin by passing the plugin from its
 * provider through the module's static providePlugin, which returns it unchanged.
 */
package com.bq.camera3.camera.codescanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.common.Plugin;

import javax.inject.Provider;

public final class CodeScannerPluginModuleFactory
    implements Factory<Plugin> {
  private final Provider<CodeScannerPlugin> pluginProvider;

  public CodeScannerPluginModuleFactory(Provider<CodeScannerPlugin> pluginProvider) {
    assert pluginProvider != null;
    this.pluginProvider = pluginProvider;
  }

  @Override
  public Plugin get() {
    // If providePlugin returns null, checkNotNull throws NullPointerException with this message
    // rather than returning it.
    return Preconditions.checkNotNull(
        CodeScannerPlugin.CodeScannerPluginModule.providePlugin(pluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<CodeScannerPlugin> pluginProvider) {
    return new CodeScannerPluginModuleFactory(pluginProvider);
  }
}
