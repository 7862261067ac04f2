/*
 * Supplies ReprocessRequestBuilder instances through Dagger's Factory interface. It keeps one
 * Provider per builder dependency and, on each get, resolves them all and constructs a new
 * builder. The static create method wraps the seven Providers, and get delegates to provide.
 * Nothing is cached, so repeated lookups yield distinct builders unless the caller's scoping says
 * otherwise.
 */
package com.bq.camera3.camera.hardware.session.output.photo.photosolid;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PhotoCaptureLens;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ReprocessRequestBuilderFactory implements Factory<ReprocessRequestBuilder> {
  private final Provider<CameraStore> cameraStore;
  private final Provider<PhotoStore> photoStore;
  private final Provider<SettingsStore> settingsStore;
  private final Provider<RotationStore> rotationStore;
  private final Provider<ZoomStore> zoomStore;
  private final Provider<CaptureSettingsMapper> captureSettingsMapper;
  private final Provider<PhotoCaptureLens> photoCaptureLens;

  public ReprocessRequestBuilderFactory(Provider<CameraStore> cameraStore,
      Provider<PhotoStore> photoStore, Provider<SettingsStore> settingsStore,
      Provider<RotationStore> rotationStore, Provider<ZoomStore> zoomStore,
      Provider<CaptureSettingsMapper> captureSettingsMapper,
      Provider<PhotoCaptureLens> photoCaptureLens) {
    // The asserts only take effect with JVM assertions enabled. Without them, a null Provider
    // slips through and fails with a NullPointerException the first time provide calls get on it.
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert photoStore != null;
    this.photoStore = photoStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert rotationStore != null;
    this.rotationStore = rotationStore;
    assert zoomStore != null;
    this.zoomStore = zoomStore;
    assert captureSettingsMapper != null;
    this.captureSettingsMapper = captureSettingsMapper;
    assert photoCaptureLens != null;
    this.photoCaptureLens = photoCaptureLens;
  }

  /**
   * Each Provider is queried at call time, and the values are passed in the exact parameter order
   * of ReprocessRequestBuilder's constructor.
   */
  public ReprocessRequestBuilder provide() {
    return new ReprocessRequestBuilder(cameraStore.get(), photoStore.get(), settingsStore.get(),
        rotationStore.get(), zoomStore.get(), captureSettingsMapper.get(), photoCaptureLens.get());
  }

  /**
   * Static entry point that takes the same Providers in the same order as the constructor.
   */
  public static Factory<ReprocessRequestBuilder> create(Provider<CameraStore> cameraStore,
      Provider<PhotoStore> photoStore, Provider<SettingsStore> settingsStore,
      Provider<RotationStore> rotationStore, Provider<ZoomStore> zoomStore,
      Provider<CaptureSettingsMapper> captureSettingsMapper,
      Provider<PhotoCaptureLens> photoCaptureLens) {
    return new ReprocessRequestBuilderFactory(cameraStore, photoStore, settingsStore, rotationStore,
        zoomStore, captureSettingsMapper, photoCaptureLens);
  }

  @Override
  public ReprocessRequestBuilder get() {
    return provide();
  }
}
