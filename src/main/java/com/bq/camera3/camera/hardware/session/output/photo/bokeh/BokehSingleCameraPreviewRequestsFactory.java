package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PreviewCaptureLens;

import a.a.d_2;

import javax.a.a_2;

/**
 * Provider that builds a new PortraitRequestBuilder on every get(). The factory itself caches
 * nothing.
 */
public final class BokehSingleCameraPreviewRequestsFactory implements d_2<PortraitRequestBuilder> {
  private final a_2<CameraStore> cameraStoreProvider;

  private final a_2<BokehSingleCameraStore> bokehStoreProvider;

  private final a_2<SettingsStore> settingsStoreProvider;

  private final a_2<ZoomStore> zoomStoreProvider;

  private final a_2<CaptureSettingsMapper> settingsMapperProvider;

  private final a_2<PreviewCaptureLens> previewLensProvider;

  /**
   * The null checks are Java assert statements, so they run only when assertions are enabled.
   * Otherwise a null provider fails later inside get().
   */
  public BokehSingleCameraPreviewRequestsFactory(a_2<CameraStore> cameraStoreProvider,
      a_2<BokehSingleCameraStore> bokehStoreProvider,
      a_2<SettingsStore> settingsStoreProvider, a_2<ZoomStore> zoomStoreProvider,
      a_2<CaptureSettingsMapper> settingsMapperProvider,
      a_2<PreviewCaptureLens> previewLensProvider) {  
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
    // Arguments follow the builder constructor's order. All six types are distinct, so a
    // misordered argument fails to compile.
    return new PortraitRequestBuilder(cameraStoreProvider.get(), bokehStoreProvider.get(), settingsStoreProvider.get(), zoomStoreProvider.get(), settingsMapperProvider.get(), previewLensProvider.get());
  }

  /**
   * Same as calling the constructor, but returned typed as the interface this factory implements.
   */
  public static d_2<PortraitRequestBuilder> create(a_2<CameraStore> cameraStoreProvider,
      a_2<BokehSingleCameraStore> bokehStoreProvider,
      a_2<SettingsStore> settingsStoreProvider, a_2<ZoomStore> zoomStoreProvider,
      a_2<CaptureSettingsMapper> settingsMapperProvider,
      a_2<PreviewCaptureLens> previewLensProvider) {  
    return new BokehSingleCameraPreviewRequestsFactory(cameraStoreProvider, bokehStoreProvider, settingsStoreProvider, zoomStoreProvider, settingsMapperProvider, previewLensProvider);
  }
}
