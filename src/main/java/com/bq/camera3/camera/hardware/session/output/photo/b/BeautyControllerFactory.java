/*
 * Supplies CaptureRequestFactory instances through Dagger's Factory interface. It keeps one
 * Provider for each of the eight dependencies, and every get() or create() call pulls a value from
 * each Provider and passes them, in constructor order, into a new CaptureRequestFactory. The
 * static create method is how callers build this Factory from the providers.
 */
package com.bq.camera3.camera.hardware.session.output.photo.b;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.jpeg.CaptureRequestFactory;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BeautyControllerFactory
        implements Factory<CaptureRequestFactory> {
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<LocationStore> locationStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  private final Provider<CaptureSettingsMapper> captureSettingsMapperProvider;

  private final Provider<PhotoCaptureLens> photoCaptureLensProvider;

  public BeautyControllerFactory(Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<LocationStore> locationStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<PhotoCaptureLens> photoCaptureLensProvider) {
    // These asserts only run when JVM assertions are enabled; otherwise a null Provider is stored
    // and the failure shows up as a NullPointerException at the first get() or create().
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
   * Builds a new CaptureRequestFactory on every call. Whether the stores passed in are shared
   * instances depends on what each Provider returns.
   */
  @Override
  public CaptureRequestFactory get() {
    return new CaptureRequestFactory(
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
   * Same result as get(). The argument order here and in get() must match the
   * CaptureRequestFactory constructor, because several parameters could be reordered by mistake
   * without any visible sign.
   */
  public CaptureRequestFactory create() {
    return new CaptureRequestFactory(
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
   * Wraps the eight providers in a new BeautyControllerFactory; nothing is pulled from them until
   * get() or create() is called.
   */
  public static Factory<CaptureRequestFactory> create(
      Provider<CameraStore> cameraStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<LocationStore> locationStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<PhotoCaptureLens> photoCaptureLensProvider) {
    return new BeautyControllerFactory(cameraStoreProvider, photoStoreProvider, locationStoreProvider, rotationStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, photoCaptureLensProvider);
  }
}
