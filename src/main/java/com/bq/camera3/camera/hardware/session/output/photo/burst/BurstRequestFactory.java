/*
 * Supplies CaptureRequestFactory instances through dependency injection from eight providers.
 * These are the camera, photo, location, settings, zoom and preview stores, plus the capture
 * settings mapper and photo capture lens. Providers are stored once and resolved on every get(),
 * which constructs a new CaptureRequestFactory each time.
 */
package com.bq.camera3.camera.hardware.session.output.photo.burst;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class BurstRequestFactory implements Factory<CaptureRequestFactory> {
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<LocationStore> locationStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  private final Provider<PreviewStore> previewStoreProvider;

  /**
   * The mapper and lens providers supply the same pair of types that BokehRequestBuilder uses to
   * turn user settings into request keys.
   */
  private final Provider<CaptureSettingsMapper> captureSettingsMapperProvider;

  private final Provider<PhotoCaptureLens> photoCaptureLensProvider;

  /**
   * The null checks are asserts and only run with assertions enabled, so otherwise a null provider
   * goes unnoticed until get().
   */
  public BurstRequestFactory(
      Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<LocationStore> locationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<PhotoCaptureLens> photoCaptureLensProvider) {
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert locationStoreProvider != null;
    this.locationStoreProvider = locationStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert captureSettingsMapperProvider != null;
    this.captureSettingsMapperProvider = captureSettingsMapperProvider;
    assert photoCaptureLensProvider != null;
    this.photoCaptureLensProvider = photoCaptureLensProvider;
  }

  /**
   * Argument order follows CaptureRequestFactory's constructor. Every provider here has a
   * different type, so a misordering would fail to compile rather than mix up stores.
   */
  @Override
  public CaptureRequestFactory get() {
    return new CaptureRequestFactory(
        cameraStoreProvider.get(),
        photoStoreProvider.get(),
        locationStoreProvider.get(),
        settingsStoreProvider.get(),
        zoomStoreProvider.get(),
        previewStoreProvider.get(),
        captureSettingsMapperProvider.get(),
        photoCaptureLensProvider.get());
  }

  /**
   * Returns a new factory over the given providers, the same as the constructor, typed as the
   * Factory interface.
   */
  public static Factory<CaptureRequestFactory> create(
      Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<LocationStore> locationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<PhotoCaptureLens> photoCaptureLensProvider) {
    return new BurstRequestFactory(
        cameraStoreProvider,
        photoStoreProvider,
        locationStoreProvider,
        settingsStoreProvider,
        zoomStoreProvider,
        previewStoreProvider,
        captureSettingsMapperProvider,
        photoCaptureLensProvider);
  }
}
