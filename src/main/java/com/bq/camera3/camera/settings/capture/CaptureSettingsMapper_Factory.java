/*
 * Dagger factory that builds a new CaptureSettingsMapper on each get, passing it the CameraStore
 * the provider returns at that moment; create only wraps the provider.
 */
package com.bq.camera3.camera.settings.capture;

import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;

import javax.inject.Provider;

public final class CaptureSettingsMapper_Factory implements Factory<CaptureSettingsMapper> {
  private final Provider<CameraStore> cameraStoreProvider;

  public CaptureSettingsMapper_Factory(Provider<CameraStore> cameraStoreProvider) {
    this.cameraStoreProvider = cameraStoreProvider;
  }

  @Override
  public CaptureSettingsMapper get() {
    // The provider is queried on every get, not once per factory.
    return new CaptureSettingsMapper(cameraStoreProvider.get());
  }

  public static Factory<CaptureSettingsMapper> create(Provider<CameraStore> cameraStoreProvider) {
    return new CaptureSettingsMapper_Factory(cameraStoreProvider);
  }
}
