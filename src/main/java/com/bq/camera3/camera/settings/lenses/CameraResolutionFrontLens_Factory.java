/*
 * Dagger Factory that builds a new CameraResolutionFrontLens on every get(). It pulls the
 * CameraStore and the SettingsStore from their providers at that moment and keeps no instance
 * between calls.
 */
package com.bq.camera3.camera.settings.lenses;

import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

import javax.inject.Provider;

public final class CameraResolutionFrontLens_Factory implements Factory<CameraResolutionFrontLens> {
  private final Provider<CameraStore> cameraStoreProvider;
  private final Provider<SettingsStore> settingsStoreProvider;

  public CameraResolutionFrontLens_Factory(Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    this.cameraStoreProvider = cameraStoreProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  /**
   * Both providers are asked in argument order on each call, so the lens always gets whatever
   * instances the providers hand out at that time.
   */
  @Override public CameraResolutionFrontLens get() {
    return new CameraResolutionFrontLens(cameraStoreProvider.get(), settingsStoreProvider.get());
  }

  /**
   * Only wraps the two providers; nothing is requested from them until get() runs.
   */
  public static Factory<CameraResolutionFrontLens> create(Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    return new CameraResolutionFrontLens_Factory(cameraStoreProvider, settingsStoreProvider);
  }
}
