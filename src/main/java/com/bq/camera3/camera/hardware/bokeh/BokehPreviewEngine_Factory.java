package com.bq.camera3.camera.hardware.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsStore;

/**
 * Builds BokehPreviewEngine from providers; each call to get creates a new engine.
 */
public final class BokehPreviewEngine_Factory implements a.a.Factory<BokehPreviewEngine> {
  private final javax.a.Provider<PreviewStore> previewStoreProvider;

  private final javax.a.Provider<CameraStore> cameraStoreProvider;

  private final javax.a.Provider<PhotoStore> photoStoreProvider;

  private final javax.a.Provider<ThreeAStore> threeAStoreProvider;

  private final javax.a.Provider<DualCameraStore> dualCameraStoreProvider;

  private final javax.a.Provider<SettingsStore> settingsStoreProvider;

  public BokehPreviewEngine_Factory(
      javax.a.Provider<PreviewStore> previewStoreProvider,
      javax.a.Provider<CameraStore> cameraStoreProvider,
      javax.a.Provider<PhotoStore> photoStoreProvider,
      javax.a.Provider<ThreeAStore> threeAStoreProvider,
      javax.a.Provider<DualCameraStore> dualCameraStoreProvider,
      javax.a.Provider<SettingsStore> settingsStoreProvider) {  
    // The asserts only run with assertions enabled, so null providers are otherwise caught only
    // when used.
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
    return new BokehPreviewEngine(
        previewStoreProvider.get(),
        cameraStoreProvider.get(),
        a.a.DoubleCheck.b(photoStoreProvider),
        threeAStoreProvider.get(),
        dualCameraStoreProvider.get(),
        settingsStoreProvider.get());
  }

  /**
   * Static entry point that just wraps the providers; nothing is resolved until get is called.
   */
  public static a.a.Factory<BokehPreviewEngine> create(
      javax.a.Provider<PreviewStore> previewStoreProvider,
      javax.a.Provider<CameraStore> cameraStoreProvider,
      javax.a.Provider<PhotoStore> photoStoreProvider,
      javax.a.Provider<ThreeAStore> threeAStoreProvider,
      javax.a.Provider<DualCameraStore> dualCameraStoreProvider,
      javax.a.Provider<SettingsStore> settingsStoreProvider) {  
    return new BokehPreviewEngine_Factory(
        previewStoreProvider,
        cameraStoreProvider,
        photoStoreProvider,
        threeAStoreProvider,
        dualCameraStoreProvider,
        settingsStoreProvider);
  }
}
