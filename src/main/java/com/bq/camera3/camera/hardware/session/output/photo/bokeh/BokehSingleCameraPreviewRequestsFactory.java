/*
 * Supplies PortraitRequestBuilder instances through Dagger's Factory interface. The constructor
 * stores six providers, and each get() call resolves every provider at that moment and passes the
 * results to a brand-new builder. create is a static shortcut that wraps the same providers in a
 * new factory and returns it typed as the interface.
 */
package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PreviewCaptureLens;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BokehSingleCameraPreviewRequestsFactory implements Factory<PortraitRequestBuilder> {
  /**
   * Resolved on every get(), not once at construction, so whether builders share one CameraStore
   * depends on how this provider's binding is scoped.
   */
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<BokehSingleCameraStore> bokehStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  private final Provider<CaptureSettingsMapper> settingsMapperProvider;

  /**
   * Like the other five providers, this one is only read in get(), so all six must stay non-null
   * for the factory's whole life.
   */
  private final Provider<PreviewCaptureLens> previewLensProvider;

  public BokehSingleCameraPreviewRequestsFactory(Provider<CameraStore> cameraStoreProvider,
      Provider<BokehSingleCameraStore> bokehStoreProvider,
      Provider<SettingsStore> settingsStoreProvider, Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> settingsMapperProvider,
      Provider<PreviewCaptureLens> previewLensProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored as is and fails with a NullPointerException later, when get() calls it.
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert bokehStoreProvider != null;
    this.bokehStoreProvider = bokehStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
    assert settingsMapperProvider != null;
    this.settingsMapperProvider = settingsMapperProvider;
    assert previewLensProvider != null;
    this.previewLensProvider = previewLensProvider;
  }

  @Override
  public PortraitRequestBuilder get() {  
    // Argument order must match the PortraitRequestBuilder constructor: camera store, bokeh store,
    // settings, zoom, settings mapper, preview lens. Each call returns a new builder, so builders
    // never share mutable state through this factory.
    return new PortraitRequestBuilder(cameraStoreProvider.get(), bokehStoreProvider.get(), settingsStoreProvider.get(), zoomStoreProvider.get(), settingsMapperProvider.get(), previewLensProvider.get());
  }

  public static Factory<PortraitRequestBuilder> create(Provider<CameraStore> cameraStoreProvider,
      Provider<BokehSingleCameraStore> bokehStoreProvider,
      Provider<SettingsStore> settingsStoreProvider, Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> settingsMapperProvider,
      Provider<PreviewCaptureLens> previewLensProvider) {  
    // Same as calling the constructor directly. Returning the Factory interface keeps callers from
    // depending on this concrete class.
    return new BokehSingleCameraPreviewRequestsFactory(cameraStoreProvider, bokehStoreProvider, settingsStoreProvider, zoomStoreProvider, settingsMapperProvider, previewLensProvider);
  }
}
