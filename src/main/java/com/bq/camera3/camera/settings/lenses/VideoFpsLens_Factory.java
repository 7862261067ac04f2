/*
 * Dagger factory that makes a new VideoFpsLens on every get(), reading the camera and settings
 * stores from their providers each time.
 */
package com.bq.camera3.camera.settings.lenses;

import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

import javax.inject.Provider;

public final class VideoFpsLens_Factory implements Factory<VideoFpsLens> {
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public VideoFpsLens_Factory(Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    this.cameraStoreProvider = cameraStoreProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public VideoFpsLens get() {
    // Nothing is cached, so each call returns a distinct lens over whatever stores the providers
    // hand back.
    return new VideoFpsLens(cameraStoreProvider.get(), settingsStoreProvider.get());
  }

  /**
   * Only wraps the two providers; neither is called until get().
   */
  public static Factory<VideoFpsLens> create(Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    return new VideoFpsLens_Factory(cameraStoreProvider, settingsStoreProvider);
  }
}
