/*
 * Supplies WdrCaptureRequestBuilder instances for dependency injection. It holds one Provider per
 * constructor argument, and on each get() it asks every provider for its value and builds a new
 * builder from them. Whether the stores inside are shared between builders depends on how each
 * provider is bound, not on this class. The static create method wraps the providers in a factory.
 */
package com.bq.camera3.camera.hardware.session.output.photo.wdr;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class WdrCaptureRequestBuilderFactory implements Factory<WdrCaptureRequestBuilder> {
  /**
   * Each provider is queried only inside get(), so dependencies are resolved lazily, once for
   * every builder made.
   */
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<LocationStore> locationStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  private final Provider<CaptureSettingsMapper> captureSettingsMapperProvider;

  private final Provider<PhotoCaptureLens> photoCaptureLensProvider;

  /**
   * The asserts reject null providers only when Java assertions are enabled; otherwise a null
   * provider is stored and fails only when get() calls it.
   */
  public WdrCaptureRequestBuilderFactory(
      Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<LocationStore> locationStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<PhotoCaptureLens> photoCaptureLensProvider) {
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

  /**
   * Builds a new WdrCaptureRequestBuilder on every call, passing values in the constructor's
   * parameter order; a provider that returns null passes that null straight through.
   */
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
   * Equivalent to the constructor but typed as the Factory interface, so callers need not know the
   * concrete class.
   */
  public static Factory<WdrCaptureRequestBuilder> create(
      Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<LocationStore> locationStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<PhotoCaptureLens> photoCaptureLensProvider) {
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
