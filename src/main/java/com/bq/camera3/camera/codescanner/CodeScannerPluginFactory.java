/*
 * Dagger factory that, on each get, builds a CodeScannerPlugin from the photo store, rotation
 * store and root view controller plugin taken from their providers. It then runs the members
 * injector on the new plugin and returns it. The static create method gives the same factory typed
 * as the Factory interface.
 */
package com.bq.camera3.camera.codescanner;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.rotation.RotationStore;

import javax.inject.Provider;

public final class CodeScannerPluginFactory
    implements Factory<CodeScannerPlugin> {
  private final MembersInjector<CodeScannerPlugin> pluginInjector;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  public CodeScannerPluginFactory(
      MembersInjector<CodeScannerPlugin> pluginInjector,
      Provider<PhotoStore> photoStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // These asserts are active only when Java assertions are enabled; otherwise a null provider is
    // stored and fails only when get calls it.
    assert pluginInjector != null;
    this.pluginInjector = pluginInjector;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
  }

  @Override
  public CodeScannerPlugin get() {
    // Each call constructs a new plugin, so two get calls yield two separate plugins, each setting
    // up its own subscriptions in onCreate. The providers are read in constructor argument order
    // before injection runs.
    return MembersInjectors.injectMembers(
        pluginInjector,
        new CodeScannerPlugin(
            photoStoreProvider.get(),
            rotationStoreProvider.get(),
            rootViewControllerPluginProvider.get()));
  }

  /**
   * Static entry point equal to calling the constructor, returned as the Factory interface.
   */
  public static Factory<CodeScannerPlugin> create(
      MembersInjector<CodeScannerPlugin> pluginInjector,
      Provider<PhotoStore> photoStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    return new CodeScannerPluginFactory(
        pluginInjector,
        photoStoreProvider,
        rotationStoreProvider,
        rootViewControllerPluginProvider);
  }
}
