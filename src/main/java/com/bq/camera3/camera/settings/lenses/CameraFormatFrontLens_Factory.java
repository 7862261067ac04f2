/*
 * Dagger Factory that builds a new CameraFormatFrontLens on every get(), taking the CameraStore
 * from the provider at that moment; it keeps no instance between calls.
 */
package com.bq.camera3.camera.settings.lenses;

import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;

import javax.inject.Provider;

public final class CameraFormatFrontLens_Factory implements Factory<CameraFormatFrontLens> {
  private final Provider<CameraStore> cameraStoreProvider;

  public CameraFormatFrontLens_Factory(Provider<CameraStore> cameraStoreProvider) {
    this.cameraStoreProvider = cameraStoreProvider;
  }

  @Override public CameraFormatFrontLens get() {
    return new CameraFormatFrontLens(cameraStoreProvider.get());
  }

  /**
   * Wraps the provider in a factory; no CameraStore is requested until get() runs.
   */
  public static Factory<CameraFormatFrontLens> create(Provider<CameraStore> cameraStoreProvider) {
    return new CameraFormatFrontLens_Factory(cameraStoreProvider);
  }
}
