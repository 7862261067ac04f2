/*
 * Dagger factory that builds FaceDetectionControllerImpl from four store providers. It resolves
 * them only when get() is called.
 */
package com.bq.camera3.camera.hardware.focusandexposure.facedetection;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class FaceDetectionControllerImpl_Factory implements Factory<FaceDetectionControllerImpl> {
  /**
   * Providers are kept instead of the stores themselves, so no store is fetched until a controller
   * is built.
   */
  private final Provider<ThreeAStore> threeAStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<BokehDualCameraStore> bokehStoreProvider;

  public FaceDetectionControllerImpl_Factory(Provider<ThreeAStore> threeAStoreProvider,
      Provider<CameraStore> cameraStoreProvider, Provider<SettingsStore> settingsStoreProvider,
      Provider<BokehDualCameraStore> bokehStoreProvider) {
    // These assertions run only when the JVM has assertions enabled.
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert bokehStoreProvider != null;
    this.bokehStoreProvider = bokehStoreProvider;
  }

  @Override
  public FaceDetectionControllerImpl get() {
    // Each call creates a new controller and fetches every store at that moment. Arguments follow
    // the constructor's order: 3A, camera, settings, bokeh.
    return new FaceDetectionControllerImpl(threeAStoreProvider.get(), cameraStoreProvider.get(), settingsStoreProvider.get(), bokehStoreProvider.get());
  }

  /**
   * Static entry point equivalent to calling the constructor.
   */
  public static Factory<FaceDetectionControllerImpl> create(Provider<ThreeAStore> threeAStoreProvider,
      Provider<CameraStore> cameraStoreProvider, Provider<SettingsStore> settingsStoreProvider,
      Provider<BokehDualCameraStore> bokehStoreProvider) {
    return new FaceDetectionControllerImpl_Factory(threeAStoreProvider, cameraStoreProvider, settingsStoreProvider, bokehStoreProvider);
  }
}
