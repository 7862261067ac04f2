/*
 * Supplies Dagger with AuxCaptureRequestBuilder instances. The constructor, or the static create
 * helper, stores six providers. Every get() resolves them in order and passes the results to a new
 * AuxCaptureRequestBuilder, so each call yields a separate builder. Whether its store and mapper
 * references are shared with other builders depends on how those providers are scoped.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.AuxCameraCaptureLens;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AuxCaptureRequestBuilderFactory
    implements Factory<AuxCaptureRequestBuilder> {
  private final Provider<AuxCameraStore> auxCameraStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  private final Provider<CaptureSettingsMapper> captureSettingsMapperProvider;

  private final Provider<AuxCameraCaptureLens> auxCameraCaptureLensProvider;

  /**
   * Parameters follow the same order as the AuxCaptureRequestBuilder constructor and are stored
   * unchanged.
   */
  public AuxCaptureRequestBuilderFactory(
      Provider<AuxCameraStore> auxCameraStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<AuxCameraCaptureLens> auxCameraCaptureLensProvider) {
    // These asserts run only when assertions are enabled, so otherwise a null provider is stored
    // and fails only when get() calls it.
    assert auxCameraStoreProvider != null;
    this.auxCameraStoreProvider = auxCameraStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
    assert captureSettingsMapperProvider != null;
    this.captureSettingsMapperProvider = captureSettingsMapperProvider;
    assert auxCameraCaptureLensProvider != null;
    this.auxCameraCaptureLensProvider = auxCameraCaptureLensProvider;
  }

  @Override
  public AuxCaptureRequestBuilder get() {
    // Each provider's value goes to the constructor slot at the same position. Reordering these
    // arguments changes which dependency each builder field receives.
    return new AuxCaptureRequestBuilder(
        auxCameraStoreProvider.get(), 
        cameraStoreProvider.get(), 
        settingsStoreProvider.get(), 
        zoomStoreProvider.get(), 
        captureSettingsMapperProvider.get(), 
        auxCameraCaptureLensProvider.get());
  }

  /**
   * Static helper that only forwards its arguments to the constructor, in the same order.
   */
  public static Factory<AuxCaptureRequestBuilder> create(
      Provider<AuxCameraStore> auxCameraStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<AuxCameraCaptureLens> auxCameraCaptureLensProvider) {
    return new AuxCaptureRequestBuilderFactory(auxCameraStoreProvider, cameraStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, auxCameraCaptureLensProvider);
  }
}
