/*
 * Builds SettingsStore instances for the injection graph. get() resolves the app, camera store and
 * interceptor from their providers and constructs the store. The settings-context provider is
 * wrapped in a lazy double-checked holder instead of being resolved at once. The new store then
 * goes through the members injector, which fills its injected fields before it is returned, so
 * callers never see a half-injected store. create() does the same job as the constructor.
 */
package com.bq.camera3.camera.settings;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.CameraStore;

import javax.inject.Provider;

public final class SettingsStore_Factory implements Factory<SettingsStore> {
  /**
   * Runs field injection on each store after the constructor, so fields the constructor does not
   * take still get set.
   */
  private final MembersInjector<SettingsStore> settingsStoreMembersInjector;

  private final Provider<App> contextProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SettingsInterceptor> settingsInterceptorProvider;

  private final Provider<SettingsContext> settingsContextProvider;

  public SettingsStore_Factory(
      MembersInjector<SettingsStore> settingsStoreMembersInjector,
      Provider<App> contextProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsInterceptor> settingsInterceptorProvider,
      Provider<SettingsContext> settingsContextProvider) {
    this.settingsStoreMembersInjector = settingsStoreMembersInjector;
    this.contextProvider = contextProvider;
    this.cameraStoreProvider = cameraStoreProvider;
    this.settingsInterceptorProvider = settingsInterceptorProvider;
    this.settingsContextProvider = settingsContextProvider;
  }

  @Override
  public SettingsStore get() {
    // DoubleCheck.lazy defers settingsContextProvider.get() until the store first asks the Lazy
    // for it, and then caches that one result; the other three providers are called right here,
    // once per get().
    return MembersInjectors.injectMembers(
        settingsStoreMembersInjector,
        new SettingsStore(
        contextProvider.get(),
        cameraStoreProvider.get(),
        settingsInterceptorProvider.get(),
        DoubleCheck.lazy(settingsContextProvider)));
  }

  public static Factory<SettingsStore> create(
      MembersInjector<SettingsStore> settingsStoreMembersInjector,
      Provider<App> contextProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsInterceptor> settingsInterceptorProvider,
      Provider<SettingsContext> settingsContextProvider) {
    return new SettingsStore_Factory(
        settingsStoreMembersInjector,
        contextProvider,
        cameraStoreProvider,
        settingsInterceptorProvider,
        settingsContextProvider);
  }
}
