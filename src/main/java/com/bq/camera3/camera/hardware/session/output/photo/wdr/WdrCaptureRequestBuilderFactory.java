package com.bq.camera3.camera.hardware.session.output.photo.wdr;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens;

import a.a.d_2;
import javax.a.a_2;

/**
 * Builds a WdrCaptureRequestBuilder from providers and resolves every dependency again on each
 * get().
 */
public final class WdrCaptureRequestBuilderFactory implements d_2<WdrCaptureRequestBuilder> {
  private final a_2<CameraStore> cameraStoreProvider;

  private final a_2<PhotoStore> photoStoreProvider;

  private final a_2<LocationStore> locationStoreProvider;

  private final a_2<RotationStore> rotationStoreProvider;

  private final a_2<SettingsStore> settingsStoreProvider;

  private final a_2<ZoomStore> zoomStoreProvider;

  private final a_2<CaptureSettingsMapper> captureSettingsMapperProvider;

  private final a_2<PhotoCaptureLens> photoCaptureLensProvider;

  public WdrCaptureRequestBuilderFactory(
      a_2<CameraStore> cameraStoreProvider,
      a_2<PhotoStore> photoStoreProvider,
      a_2<LocationStore> locationStoreProvider,
      a_2<RotationStore> rotationStoreProvider,
      a_2<SettingsStore> settingsStoreProvider,
      a_2<ZoomStore> zoomStoreProvider,
      a_2<CaptureSettingsMapper> captureSettingsMapperProvider,
      a_2<PhotoCaptureLens> photoCaptureLensProvider) {
    // These checks are skipped unless assertions are enabled at runtime.
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert locationStoreProvider != null;
    this.locationStoreProvider = locationStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
    assert captureSettingsMapperProvider != null;
    this.captureSettingsMapperProvider = captureSettingsMapperProvider;
    assert photoCaptureLensProvider != null;
    this.photoCaptureLensProvider = photoCaptureLensProvider;
  }

  @Override
  public WdrCaptureRequestBuilder get() {
    return new WdrCaptureRequestBuilder(
        cameraStoreProvider.get(),
        photoStoreProvider.get(),
        locationStoreProvider.get(),
        rotationStoreProvider.get(),
        settingsStoreProvider.get(),
        zoomStoreProvider.get(),
        captureSettingsMapperProvider.get(),
        photoCaptureLensProvider.get());
  }

  /**
   * A static helper that returns a new factory wrapping the given providers.
   */
  public static d_2<WdrCaptureRequestBuilder> create(
      a_2<CameraStore> cameraStoreProvider,
      a_2<PhotoStore> photoStoreProvider,
      a_2<LocationStore> locationStoreProvider,
      a_2<RotationStore> rotationStoreProvider,
      a_2<SettingsStore> settingsStoreProvider,
      a_2<ZoomStore> zoomStoreProvider,
      a_2<CaptureSettingsMapper> captureSettingsMapperProvider,
      a_2<PhotoCaptureLens> photoCaptureLensProvider) {
    return new WdrCaptureRequestBuilderFactory(
        cameraStoreProvider,
        photoStoreProvider,
        locationStoreProvider,
        rotationStoreProvider,
        settingsStoreProvider,
        zoomStoreProvider,
        captureSettingsMapperProvider,
        photoCaptureLensProvider);
  }
}
