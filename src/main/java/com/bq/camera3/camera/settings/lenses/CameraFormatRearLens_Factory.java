/*
 * Dagger Factory that builds a new CameraFormatRearLens on every get(), taking the CameraStore
 * from the provider at that moment; it keeps no instance between calls.
 */
package com.bq.camera3.camera.settings.lenses;

import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;

import javax.inject.Provider;

public final class CameraFormatRearLens_Factory implements Factory<CameraFormatRearLens> {
  private final Provider<CameraStore> cameraStoreProvider;

  public CameraFormatRearLens_Factory(Provider<CameraStore> cameraStoreProvider) {
    this.cameraStoreProvider = cameraStoreProvider;
  }

  @Override public CameraFormatRearLens get() {
    return new CameraFormatRearLens(cameraStoreProvider.get());
  }

  /**
   * Wraps the provider in a factory; no CameraStore is requested until get() runs.
   */
  public static Factory<CameraFormatRearLens> create(Provider<CameraStore> cameraStoreProvider) {
    return new CameraFormatRearLens_Factory(cameraStoreProvider);
  }
}
