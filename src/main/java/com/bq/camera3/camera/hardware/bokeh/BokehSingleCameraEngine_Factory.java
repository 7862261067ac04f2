/*
 * Builds a new BokehSingleCameraEngine for Dagger on each get(). The camera, rotation and settings
 * stores are fetched from their providers straight away. The preview store provider is instead
 * wrapped in DoubleCheck.lazy, so it is resolved on the engine's first get() of it and cached
 * after that.
 */
package com.bq.camera3.camera.hardware.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;

public final class BokehSingleCameraEngine_Factory implements dagger.internal.Factory<BokehSingleCameraEngine> {
  private final javax.inject.Provider<CameraStore> cameraStoreProvider;

  private final javax.inject.Provider<RotationStore> rotationStoreProvider;

  private final javax.inject.Provider<PreviewStore> previewStoreProvider;

  private final javax.inject.Provider<SettingsStore> settingsStoreProvider;

  public BokehSingleCameraEngine_Factory(
      javax.inject.Provider<CameraStore> cameraStoreProvider,
      javax.inject.Provider<RotationStore> rotationStoreProvider,
      javax.inject.Provider<PreviewStore> previewStoreProvider,
      javax.inject.Provider<SettingsStore> settingsStoreProvider) {  
    // Assertion checks only take effect when JVM assertions are enabled.
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public BokehSingleCameraEngine get() {  
    // Each call creates its own Lazy wrapper, so the cached preview store is per engine instance;
    // the preview store is not looked up until onImage first pushes a frame.
    return new BokehSingleCameraEngine(
        cameraStoreProvider.get(), rotationStoreProvider.get(), dagger.internal.DoubleCheck.lazy(previewStoreProvider), settingsStoreProvider.get());  }

  /**
   * Static wiring entry point that mirrors the constructor's four providers in the same order.
   */
  public static dagger.internal.Factory<BokehSingleCameraEngine> create(
      javax.inject.Provider<CameraStore> cameraStoreProvider,
      javax.inject.Provider<RotationStore> rotationStoreProvider,
      javax.inject.Provider<PreviewStore> previewStoreProvider,
      javax.inject.Provider<SettingsStore> settingsStoreProvider) {  
    return new BokehSingleCameraEngine_Factory(cameraStoreProvider, rotationStoreProvider, previewStoreProvider, settingsStoreProvider);
  }
}
