/*
 * Builds a ThreeAController for dependency injection from four providers stored at construction.
 * Each get() reads the camera store, settings store and dispatcher right then and passes the photo
 * store as a lazy handle. It returns a new controller on every call, so any sharing comes from how
 * the providers are scoped.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FocusControllerFactory implements Factory<ThreeAController> {
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<Dispatcher> dispatcherProvider;

  public FocusControllerFactory(
      Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<Dispatcher> dispatcherProvider) {
    // These assert checks run only when assertions are enabled; with them off, a null provider is
    // stored and fails at the first get().
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  /**
   * The lazy handle calls photoStoreProvider at most once, on its own first get(), and caches the
   * result, so building the controller does not build the photo store.
   */
  @Override
  public ThreeAController get() {
    // The photo store is passed through DoubleCheck.lazy with its provider, not taken with get() like the
    // other three dependencies.
    return new ThreeAController(
        cameraStoreProvider.get(),
        dagger.internal.DoubleCheck.lazy(photoStoreProvider),
        settingsStoreProvider.get(),
        dispatcherProvider.get());
  }

  /**
   * Static shortcut equal to calling the constructor with the same arguments.
   */
  public static Factory<ThreeAController> create(
      Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<Dispatcher> dispatcherProvider) {
    return new FocusControllerFactory(
        cameraStoreProvider, photoStoreProvider, settingsStoreProvider, dispatcherProvider);
  }
}
