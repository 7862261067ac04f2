/*
 * Dagger factory that creates a new VideoTorchLens on each get(), taking the camera store from its
 * provider at that call.
 */
package com.bq.camera3.camera.settings.lenses;

import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;

import javax.inject.Provider;

public final class VideoTorchLens_Factory implements Factory<VideoTorchLens> {
  private final Provider<CameraStore> cameraStoreProvider;

  public VideoTorchLens_Factory(Provider<CameraStore> cameraStoreProvider) {
    this.cameraStoreProvider = cameraStoreProvider;
  }

  @Override
  public VideoTorchLens get() {
    return new VideoTorchLens(cameraStoreProvider.get());
  }

  /**
   * Wraps the provider without calling it, so the camera store is resolved only inside get().
   */
  public static Factory<VideoTorchLens> create(Provider<CameraStore> cameraStoreProvider) {
    return new VideoTorchLens_Factory(cameraStoreProvider);
  }
}
