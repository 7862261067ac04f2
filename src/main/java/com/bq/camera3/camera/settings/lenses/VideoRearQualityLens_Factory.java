/*
 * Dagger factory that creates a new VideoRearQualityLens on each get(), taking the camera store
 * from its provider at that call.
 */
package com.bq.camera3.camera.settings.lenses;

import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;

import javax.inject.Provider;

public final class VideoRearQualityLens_Factory implements Factory<VideoRearQualityLens> {
  private final Provider<CameraStore> cameraStoreProvider;

  public VideoRearQualityLens_Factory(Provider<CameraStore> cameraStoreProvider) {
    this.cameraStoreProvider = cameraStoreProvider;
  }

  @Override
  public VideoRearQualityLens get() {
    return new VideoRearQualityLens(cameraStoreProvider.get());
  }

  /**
   * Wraps the provider without calling it, so the camera store is resolved only inside get().
   */
  public static Factory<VideoRearQualityLens> create(Provider<CameraStore> cameraStoreProvider) {
    return new VideoRearQualityLens_Factory(cameraStoreProvider);
  }
}
