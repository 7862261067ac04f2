/*
 * Creates BokehRequestBuilder instances for dependency injection from eight providers, one per
 * constructor argument. The providers are stored once at construction. Each get() asks every
 * provider for a value in constructor order and builds a fresh builder, so the builder receives
 * whatever instance each provider yields at that moment. create is a static shortcut that wraps
 * the same providers in a new factory.
 */
package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class BokehRequestBuilderFactory implements Factory<BokehRequestBuilder> {
  /**
   * Each field holds a provider rather than a value, so resolution is deferred until get() runs.
   */
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<BokehSingleCameraStore> singleCameraStoreProvider;

  private final Provider<LocationStore> locationStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  private final Provider<CaptureSettingsMapper> captureSettingsMapperProvider;

  private final Provider<PhotoCaptureLens> photoCaptureLensProvider;

  /**
   * The null checks are assert statements, so they only run when Java assertions are enabled.
   * Otherwise a null provider is stored and surfaces as a NullPointerException on the first get().
   */
  public BokehRequestBuilderFactory(
      Provider<CameraStore> cameraStoreProvider,
      Provider<BokehSingleCameraStore> singleCameraStoreProvider,
      Provider<LocationStore> locationStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<PhotoCaptureLens> photoCaptureLensProvider) {
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert singleCameraStoreProvider != null;
    this.singleCameraStoreProvider = singleCameraStoreProvider;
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

  /**
   * Builds a new BokehRequestBuilder on every call. The argument order must match the builder's
   * constructor, which takes the camera store first and the capture lens last.
   */
  @Override
  public BokehRequestBuilder get() {
    return new BokehRequestBuilder(
        cameraStoreProvider.get(),
        singleCameraStoreProvider.get(),
        locationStoreProvider.get(),
        rotationStoreProvider.get(),
        settingsStoreProvider.get(),
        zoomStoreProvider.get(),
        captureSettingsMapperProvider.get(),
        photoCaptureLensProvider.get());
  }

  /**
   * Equivalent to calling the constructor, but the return type is the Factory interface, so
   * callers do not depend on this class.
   */
  public static Factory<BokehRequestBuilder> create(
      Provider<CameraStore> cameraStoreProvider,
      Provider<BokehSingleCameraStore> singleCameraStoreProvider,
      Provider<LocationStore> locationStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<PhotoCaptureLens> photoCaptureLensProvider) {
    return new BokehRequestBuilderFactory(
        cameraStoreProvider,
        singleCameraStoreProvider,
        locationStoreProvider,
        rotationStoreProvider,
        settingsStoreProvider,
        zoomStoreProvider,
        captureSettingsMapperProvider,
        photoCaptureLensProvider);
  }
}
