/*
 * Assembles a BokehMasterPreviewRequestBuilder from six providers. The constructor stores the
 * providers, and both get and createInstance build a new builder on every call by calling get once
 * on each provider, in constructor order. The static create method only wraps the constructor.
 */
package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PreviewCaptureLens;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BokehMasterPreviewRequestBuilderFactory implements Factory {
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<DualCameraStore> dualCameraStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  private final Provider<CaptureSettingsMapper> captureSettingsMapperProvider;

  private final Provider<PreviewCaptureLens> previewCaptureLensProvider;

  /**
   * Returns a raw Object because the class implements the raw Factory type; the value is the same
   * new builder that createInstance returns.
   */
  @Override
  public Object get() {
    return createInstance();
  }

  /**
   * Each assert runs only when assertions are enabled, so otherwise a null provider is stored and
   * shows up only when createInstance calls get on it.
   */
  public BokehMasterPreviewRequestBuilderFactory(
      Provider<CameraStore> cameraStoreProvider,
      Provider<DualCameraStore> dualCameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<PreviewCaptureLens> previewCaptureLensProvider) {
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert dualCameraStoreProvider != null;
    this.dualCameraStoreProvider = dualCameraStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
    assert captureSettingsMapperProvider != null;
    this.captureSettingsMapperProvider = captureSettingsMapperProvider;
    assert previewCaptureLensProvider != null;
    this.previewCaptureLensProvider = previewCaptureLensProvider;
  }

  /**
   * The six provider types all differ, so placing an argument in the wrong position would not
   * compile; nothing is cached between calls.
   */
  public BokehMasterPreviewRequestBuilder createInstance() {
    return new BokehMasterPreviewRequestBuilder(
        cameraStoreProvider.get(),
        dualCameraStoreProvider.get(),
        settingsStoreProvider.get(),
        zoomStoreProvider.get(),
        captureSettingsMapperProvider.get(),
        previewCaptureLensProvider.get()
    );
  }

  /**
   * Returns a typed Factory view of a newly created factory; calling it twice gives two
   * independent factories.
   */
  public static Factory<BokehMasterPreviewRequestBuilder> create(
      Provider<CameraStore> cameraStoreProvider,
      Provider<DualCameraStore> dualCameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<PreviewCaptureLens> previewCaptureLensProvider) {
    return new BokehMasterPreviewRequestBuilderFactory(cameraStoreProvider, dualCameraStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, previewCaptureLensProvider);
  }
}
