/*
 * Dagger factory that builds a new HdrLens on each get(), taking the camera, storage and settings
 * stores from their providers at that moment.
 */
package com.bq.camera3.camera.settings.lenses;

import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;

import javax.inject.Provider;

public final class HdrLens_Factory implements Factory<HdrLens> {
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<StorageStore> storageStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public HdrLens_Factory(Provider<CameraStore> cameraStoreProvider,
      Provider<StorageStore> storageStoreProvider, Provider<SettingsStore> settingsStoreProvider) {
    this.cameraStoreProvider = cameraStoreProvider;
    this.storageStoreProvider = storageStoreProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public HdrLens get() {
    // The providers are queried here, not in the constructor, so the stores are resolved only when
    // a lens is asked for. No instance is cached, so each call returns a distinct lens.
    return new HdrLens(cameraStoreProvider.get(), storageStoreProvider.get(), settingsStoreProvider.get());
  }

  /**
   * Only wraps the three providers; none of them is called until get().
   */
  public static Factory<HdrLens> create(Provider<CameraStore> cameraStoreProvider,
      Provider<StorageStore> storageStoreProvider, Provider<SettingsStore> settingsStoreProvider) {
    return new HdrLens_Factory(cameraStoreProvider, storageStoreProvider, settingsStoreProvider);
  }
}
