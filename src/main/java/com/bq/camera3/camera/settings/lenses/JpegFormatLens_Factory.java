/*
 * Dagger factory that creates a new JpegFormatLens on each get(), taking the camera store from its
 * provider at that call.
 */
package com.bq.camera3.camera.settings.lenses;

import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;

import javax.inject.Provider;

public final class JpegFormatLens_Factory implements Factory<JpegFormatLens> {
  private final Provider<CameraStore> cameraStoreProvider;

  public JpegFormatLens_Factory(Provider<CameraStore> cameraStoreProvider) {
    this.cameraStoreProvider = cameraStoreProvider;
  }

  @Override
  public JpegFormatLens get() {
    return new JpegFormatLens(cameraStoreProvider.get());
  }

  /**
   * Wraps the provider without calling it; nothing is resolved until get().
   */
  public static Factory<JpegFormatLens> create(Provider<CameraStore> cameraStoreProvider) {
    return new JpegFormatLens_Factory(cameraStoreProvider);
  }
}
