/*
 * Dagger factory that creates a new VideoFrontQualityLens on each get(), taking the camera store
 * from its provider at that call.
 */
package com.bq.camera3.camera.settings.lenses;

import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;

import javax.inject.Provider;

public final class VideoFrontQualityLens_Factory implements Factory<VideoFrontQualityLens> {
  private final Provider<CameraStore> cameraStoreProvider;

  public VideoFrontQualityLens_Factory(Provider<CameraStore> cameraStoreProvider) {
    this.cameraStoreProvider = cameraStoreProvider;
  }

  @Override
  public VideoFrontQualityLens get() {
    return new VideoFrontQualityLens(cameraStoreProvider.get());
  }

  /**
   * Wraps the provider without calling it, so the camera store is resolved only inside get().
   */
  public static Factory<VideoFrontQualityLens> create(Provider<CameraStore> cameraStoreProvider) {
    return new VideoFrontQualityLens_Factory(cameraStoreProvider);
  }
}
