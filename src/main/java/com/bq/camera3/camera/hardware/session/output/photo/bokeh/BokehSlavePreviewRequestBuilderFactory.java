/*
 * Assembles a BokehSlavePreviewRequestBuilder from six providers. The constructor stores them, and
 * both get and createInstance create a new builder on every call by calling get once on each
 * provider, in constructor order. The static create method only wraps the constructor.
 */
package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.AuxCameraCaptureLens;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BokehSlavePreviewRequestBuilderFactory implements Factory {
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<DualCameraStore> dualCameraStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  private final Provider<CaptureSettingsMapper> captureSettingsMapperProvider;

  private final Provider<AuxCameraCaptureLens> auxCameraCaptureLensProvider;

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
  public BokehSlavePreviewRequestBuilderFactory(Provider<CameraStore> cameraStoreProvider,
      Provider<DualCameraStore> dualCameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider, Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<AuxCameraCaptureLens> auxCameraCaptureLensProvider) {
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
    assert auxCameraCaptureLensProvider != null;
    this.auxCameraCaptureLensProvider = auxCameraCaptureLensProvider;
  }

  /**
   * The argument order matches the builder constructor; all six types differ, so a swapped
   * argument would not compile.
   */
  public BokehSlavePreviewRequestBuilder createInstance() {
    return new BokehSlavePreviewRequestBuilder(
        cameraStoreProvider.get(),
        dualCameraStoreProvider.get(),
        settingsStoreProvider.get(),
        zoomStoreProvider.get(),
        captureSettingsMapperProvider.get(),
        auxCameraCaptureLensProvider.get()
    );
  }

  /**
   * Returns a typed Factory view of a newly created factory; nothing is shared between factories
   * created this way.
   */
  public static Factory<BokehSlavePreviewRequestBuilder> create(
      Provider<CameraStore> cameraStoreProvider,
      Provider<DualCameraStore> dualCameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<AuxCameraCaptureLens> auxCameraCaptureLensProvider) {
    return new BokehSlavePreviewRequestBuilderFactory(cameraStoreProvider, dualCameraStoreProvider, settingsStoreProvider, zoomStoreProvider, captureSettingsMapperProvider, auxCameraCaptureLensProvider);
  }
}
