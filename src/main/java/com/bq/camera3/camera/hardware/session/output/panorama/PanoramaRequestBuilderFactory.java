/*
 * Dependency-injection factory for PanoramaRequestBuilder. It keeps a provider for each dependency
 * and builds a new builder on every get call. The camera store, settings store, mapper and lens
 * are resolved right away. The panorama and preview stores are passed as lazies and are only
 * resolved when they are first used.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PanoramaCaptureLens;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class PanoramaRequestBuilderFactory implements Factory<PanoramaRequestBuilder> {
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<PanoramaStore> panoramaStoreProvider;

  private final Provider<PreviewStore> previewStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<CaptureSettingsMapper> captureSettingsMapperProvider;

  private final Provider<PanoramaCaptureLens> panoramaCaptureLensProvider;

  public PanoramaRequestBuilderFactory(
      Provider<CameraStore> cameraStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<PanoramaCaptureLens> panoramaCaptureLensProvider) {
    // These asserts only run when Java assertions are enabled; otherwise a null provider fails
    // later, at get time.
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert panoramaStoreProvider != null;
    this.panoramaStoreProvider = panoramaStoreProvider;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert captureSettingsMapperProvider != null;
    this.captureSettingsMapperProvider = captureSettingsMapperProvider;
    assert panoramaCaptureLensProvider != null;
    this.panoramaCaptureLensProvider = panoramaCaptureLensProvider;
  }

  @Override
  public PanoramaRequestBuilder get() {
    // DoubleCheck.lazy resolves each store on its first get and caches it inside that lazy. This
    // delay lets the builder be created before the panorama and preview stores exist.
    return new PanoramaRequestBuilder(
        cameraStoreProvider.get(),
        DoubleCheck.lazy(panoramaStoreProvider),
        DoubleCheck.lazy(previewStoreProvider),
        settingsStoreProvider.get(),
        captureSettingsMapperProvider.get(),
        panoramaCaptureLensProvider.get());
  }

  /**
   * Static entry point that does the same as the constructor and returns the result typed as the
   * Factory interface.
   */
  public static Factory<PanoramaRequestBuilder> create(
      Provider<CameraStore> cameraStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<PanoramaCaptureLens> panoramaCaptureLensProvider) {
    return new PanoramaRequestBuilderFactory(
        cameraStoreProvider,
        panoramaStoreProvider,
        previewStoreProvider,
        settingsStoreProvider,
        captureSettingsMapperProvider,
        panoramaCaptureLensProvider);
  }
}
