/*
 * Dagger factory that creates a new VideoStabilizerLens on each get(), taking the camera store
 * from its provider at that call.
 */
package com.bq.camera3.camera.settings.lenses;

import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;

import javax.inject.Provider;

public final class VideoStabilizerLens_Factory implements Factory<VideoStabilizerLens> {
  private final Provider<CameraStore> cameraStoreProvider;

  public VideoStabilizerLens_Factory(Provider<CameraStore> cameraStoreProvider) {
    this.cameraStoreProvider = cameraStoreProvider;
  }

  @Override
  public VideoStabilizerLens get() {
    return new VideoStabilizerLens(cameraStoreProvider.get());
  }

  /**
   * Only wraps the provider; nothing is resolved until get() runs.
   */
  public static Factory<VideoStabilizerLens> create(Provider<CameraStore> cameraStoreProvider) {
    return new VideoStabilizerLens_Factory(cameraStoreProvider);
  }
}
