/*
 * Dagger factory that builds an AfAeLockPlugin. get fetches one object from each of the five
 * dependency providers and passes them to the constructor in its parameter order. It then runs the
 * members injector on the new plugin and returns it. Each call to get builds a fresh plugin, while
 * whether the dependencies are shared depends on their providers. create is a static shorthand for
 * the constructor.
 */
package com.bq.camera3.camera.hardware.focusandexposure;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.PreviewPlugin;
import com.bq.camera3.camera.settings.SettingsStore;
import javax.inject.Provider;

public final class AfAeLockPluginFactory implements Factory<AfAeLockPlugin> {
  /**
   * Applies any field or method injection to the plugin after its constructor has run.
   */
  private final MembersInjector<AfAeLockPlugin> membersInjector;
  private final Provider<ThreeAStore> threeAStoreProvider;
  private final Provider<SettingsStore> settingsStoreProvider;
  private final Provider<PhotoStore> photoStoreProvider;
  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;
  private final Provider<PreviewPlugin> previewPluginProvider;

  public AfAeLockPluginFactory(
      MembersInjector<AfAeLockPlugin> membersInjector,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<PreviewPlugin> previewPluginProvider) {
    // These null checks are Java asserts, so they only fire when assertions are enabled at run
    // time.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
    assert previewPluginProvider != null;
    this.previewPluginProvider = previewPluginProvider;
  }

  @Override
  public AfAeLockPlugin get() {
    // injectMembers runs the injector on the instance and returns that same instance. The provider
    // order here must match the constructor's parameters: ThreeAStore, SettingsStore, PhotoStore,
    // RootViewControllerPlugin, PreviewPlugin.
    return MembersInjectors.injectMembers(
        membersInjector,
        new AfAeLockPlugin(
            threeAStoreProvider.get(),
            settingsStoreProvider.get(),
            photoStoreProvider.get(),
            rootViewControllerPluginProvider.get(),
            previewPluginProvider.get()));
  }

  public static Factory<AfAeLockPlugin> create(
      MembersInjector<AfAeLockPlugin> membersInjector,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<PreviewPlugin> previewPluginProvider) {
    return new AfAeLockPluginFactory(
        membersInjector,
        threeAStoreProvider,
        settingsStoreProvider,
        photoStoreProvider,
        rootViewControllerPluginProvider,
        previewPluginProvider);
  }
}
