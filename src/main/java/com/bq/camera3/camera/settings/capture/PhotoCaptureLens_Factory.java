/*
 * Dagger factory that builds a new PhotoCaptureLens on each get, wrapping the settings store and
 * camera store providers with DoubleCheck.lazy so neither store is resolved until the lens asks
 * for it; create only stores the providers.
 */
package com.bq.camera3.camera.settings.capture;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

import javax.inject.Provider;

public final class PhotoCaptureLens_Factory implements Factory<PhotoCaptureLens> {
  private final Provider<SettingsStore> settingsStoreProvider;
  private final Provider<CameraStore> cameraStoreProvider;

  public PhotoCaptureLens_Factory(Provider<SettingsStore> settingsStoreProvider, Provider<CameraStore> cameraStoreProvider) {
    this.settingsStoreProvider = settingsStoreProvider;
    this.cameraStoreProvider = cameraStoreProvider;
  }

  @Override
  public PhotoCaptureLens get() {
    // Each lens gets its own Lazy wrappers, so the cached store is per lens instance.
    return new PhotoCaptureLens(DoubleCheck.lazy(settingsStoreProvider), DoubleCheck.lazy(cameraStoreProvider));
  }

  public static Factory<PhotoCaptureLens> create(Provider<SettingsStore> settingsStoreProvider, Provider<CameraStore> cameraStoreProvider) {
    return new PhotoCaptureLens_Factory(settingsStoreProvider, cameraStoreProvider);
  }
}
