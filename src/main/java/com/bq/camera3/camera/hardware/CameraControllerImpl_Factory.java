/*
 * Dagger factory that builds a new CameraControllerImpl on every get call, taking the app,
 * dispatcher and handler provider from their providers at that moment. The settings store is
 * wrapped with DoubleCheck.lazy, so its provider is called once, on the controller's first use,
 * and that instance is reused. The constructor asserts that each provider is non-null, a check
 * that runs only with assertions enabled.
 */
package com.bq.camera3.camera.hardware;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class CameraControllerImpl_Factory implements Factory<CameraControllerImpl> {
  private final Provider<App> appProvider;

  private final Provider<SettingsStore> lazySettingsStoreProvider;

  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<HandlerProvider> backgroundHandlersProvider;

  public CameraControllerImpl_Factory(
      Provider<App> appProvider,
      Provider<SettingsStore> lazySettingsStoreProvider,
      Provider<Dispatcher> dispatcherProvider,
      Provider<HandlerProvider> backgroundHandlersProvider) {
    assert appProvider != null;
    this.appProvider = appProvider;
    assert lazySettingsStoreProvider != null;
    this.lazySettingsStoreProvider = lazySettingsStoreProvider;
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert backgroundHandlersProvider != null;
    this.backgroundHandlersProvider = backgroundHandlersProvider;
  }

  @Override
  public CameraControllerImpl get() {
    // Each call yields a separate controller with its own lock and flags, so sharing one
    // controller depends on how this factory is scoped.
    return new CameraControllerImpl(
        appProvider.get(),
        DoubleCheck.lazy(lazySettingsStoreProvider),
        dispatcherProvider.get(),
        backgroundHandlersProvider.get());
  }

  /**
   * Static entry point equal to calling the constructor with the same providers.
   */
  public static Factory<CameraControllerImpl> create(
      Provider<App> appProvider,
      Provider<SettingsStore> lazySettingsStoreProvider,
      Provider<Dispatcher> dispatcherProvider,
      Provider<HandlerProvider> backgroundHandlersProvider) {
    return new CameraControllerImpl_Factory(
        appProvider, lazySettingsStoreProvider, dispatcherProvider, backgroundHandlersProvider);
  }
}
