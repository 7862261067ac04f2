/*
 * Dagger Factory that builds a new FlashLens on every get(). It takes the CameraStore and the
 * PhotoStore from their providers at that moment and keeps no instance between calls.
 */
package com.bq.camera3.camera.settings.lenses;

import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;

import javax.inject.Provider;

public final class FlashLens_Factory implements Factory<FlashLens> {
  private final Provider<CameraStore> cameraStoreProvider;
  private final Provider<PhotoStore> photoStoreProvider;

  public FlashLens_Factory(Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider) {
    this.cameraStoreProvider = cameraStoreProvider;
    this.photoStoreProvider = photoStoreProvider;
  }

  @Override public FlashLens get() {
    return new FlashLens(cameraStoreProvider.get(), photoStoreProvider.get());
  }

  /**
   * Only wraps the two providers; nothing is requested from them until get() runs.
   */
  public static Factory<FlashLens> create(Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider) {
    return new FlashLens_Factory(cameraStoreProvider, photoStoreProvider);
  }
}
