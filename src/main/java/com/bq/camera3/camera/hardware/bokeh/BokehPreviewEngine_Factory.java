/*
 * Builds a BokehPreviewEngine from six providers. Each get() creates a new engine, resolving five
 * of the dependencies immediately. The PhotoStore is wrapped as a lazy handle so it is resolved
 * only when first used.
 */
package com.bq.camera3.camera.hardware.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsStore;

/**
 * Only the providers are stored, so constructing the factory resolves nothing.
 */
public final class BokehPreviewEngine_Factory implements dagger.internal.Factory<BokehPreviewEngine> {
  private final javax.inject.Provider<PreviewStore> previewStoreProvider;

  private final javax.inject.Provider<CameraStore> cameraStoreProvider;

  private final javax.inject.Provider<PhotoStore> photoStoreProvider;

  private final javax.inject.Provider<ThreeAStore> threeAStoreProvider;

  private final javax.inject.Provider<DualCameraStore> dualCameraStoreProvider;

  private final javax.inject.Provider<SettingsStore> settingsStoreProvider;

  public BokehPreviewEngine_Factory(
      javax.inject.Provider<PreviewStore> previewStoreProvider,
      javax.inject.Provider<CameraStore> cameraStoreProvider,
      javax.inject.Provider<PhotoStore> photoStoreProvider,
      javax.inject.Provider<ThreeAStore> threeAStoreProvider,
      javax.inject.Provider<DualCameraStore> dualCameraStoreProvider,
      javax.inject.Provider<SettingsStore> settingsStoreProvider) {  
    // These checks are Java asserts and only run when assertions are enabled.
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert dualCameraStoreProvider != null;
    this.dualCameraStoreProvider = dualCameraStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public BokehPreviewEngine get() {  
    // The order of the arguments must match the engine constructor. DoubleCheck.lazy defers and
    // caches the PhotoStore lookup. The engine reads the PhotoStore only inside processFrames,
    // when building the native call's final flag.
    return new BokehPreviewEngine(
        previewStoreProvider.get(),
        cameraStoreProvider.get(),
        dagger.internal.DoubleCheck.lazy(photoStoreProvider),
        threeAStoreProvider.get(),
        dualCameraStoreProvider.get(),
        settingsStoreProvider.get());
  }

  /**
   * Static factory that simply forwards the providers to the constructor. The generated component
   * calls this when wiring the graph.
   */
  public static dagger.internal.Factory<BokehPreviewEngine> create(
      javax.inject.Provider<PreviewStore> previewStoreProvider,
      javax.inject.Provider<CameraStore> cameraStoreProvider,
      javax.inject.Provider<PhotoStore> photoStoreProvider,
      javax.inject.Provider<ThreeAStore> threeAStoreProvider,
      javax.inject.Provider<DualCameraStore> dualCameraStoreProvider,
      javax.inject.Provider<SettingsStore> settingsStoreProvider) {  
    return new BokehPreviewEngine_Factory(
        previewStoreProvider,
        cameraStoreProvider,
        photoStoreProvider,
        threeAStoreProvider,
        dualCameraStoreProvider,
        settingsStoreProvider);
  }
}
