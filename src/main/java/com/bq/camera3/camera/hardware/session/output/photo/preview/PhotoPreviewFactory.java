/*
 * Supplies PreviewRequestBuilder objects to Dagger by taking one dependency from each of fourteen
 * stored providers. The constructor and the static create method only keep the providers, so
 * nothing is built until get() runs. Every get() call constructs a new builder and never reuses an
 * earlier one. Twelve dependencies are fetched on the spot, while the preview and photo stores are
 * handed over as Lazy wrappers that wait to look them up until the builder first needs them.
 */
package com.bq.camera3.camera.hardware.session.output.photo.preview;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.PreviewRequestFactory;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehMasterPreviewRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.PortraitRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.video.VideoCaptureRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.PreviewCaptureLens;

import javax.inject.Provider;

public final class PhotoPreviewFactory implements Factory<PreviewRequestBuilder> {
  /**
   * Providers are held unresolved here; each one is asked for an instance only inside get(), once
   * for each builder that is built.
   */
  private final Provider<CameraStore> cameraStore;

  /**
   * Never resolved eagerly: get() wraps this provider with DoubleCheck.lazy, so the PreviewStore
   * is looked up the first time the builder calls get on its Lazy, and that same instance is
   * returned on later calls.
   */
  private final Provider<PreviewStore> previewStore;

  /**
   * Wrapped the same way as the preview store, so the PhotoStore lookup waits until the builder
   * first uses it.
   */
  private final Provider<PhotoStore> photoStore;

  private final Provider<SettingsStore> settingsStore;

  private final Provider<PanoramaStore> panoramaStore;

  private final Provider<VideoStore> videoStore;

  private final Provider<ZoomStore> zoomStore;

  private final Provider<CaptureSettingsMapper> captureSettingsMapper;

  private final Provider<PreviewCaptureLens> previewCaptureLens;

  private final Provider<PanoramaRequestBuilder> panoramaSessionProvider;

  private final Provider<VideoCaptureRequestBuilder> videoOutputProvider;

  private final Provider<PreviewRequestFactory> beautyProvider;

  private final Provider<BokehMasterPreviewRequestBuilder> bokehProvider;

  private final Provider<PortraitRequestBuilder> bokehLensProvider;

  /**
   * Only stores the providers. Every parameter has a different type argument, so the compiler
   * rejects a provider passed in the wrong slot.
   */
  public PhotoPreviewFactory(Provider<CameraStore> cameraStore,
      Provider<PreviewStore> previewStore,
      Provider<PhotoStore> photoStore,
      Provider<SettingsStore> settingsStore,
      Provider<PanoramaStore> panoramaStore,
      Provider<VideoStore> videoStore,
      Provider<ZoomStore> zoomStore,
      Provider<CaptureSettingsMapper> captureSettingsMapper,
      Provider<PreviewCaptureLens> previewCaptureLens,
      Provider<PanoramaRequestBuilder> panoramaSessionProvider,
      Provider<VideoCaptureRequestBuilder> videoOutputProvider,
      Provider<PreviewRequestFactory> beautyProvider,
      Provider<BokehMasterPreviewRequestBuilder> bokehProvider,
      Provider<PortraitRequestBuilder> bokehLensProvider) {
    // These asserts run only when Java assertions are enabled. Without them a null provider is
    // stored and first shows up as a NullPointerException when get() calls it.
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert previewStore != null;
    this.previewStore = previewStore;
    assert photoStore != null;
    this.photoStore = photoStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert panoramaStore != null;
    this.panoramaStore = panoramaStore;
    assert videoStore != null;
    this.videoStore = videoStore;
    assert zoomStore != null;
    this.zoomStore = zoomStore;
    assert captureSettingsMapper != null;
    this.captureSettingsMapper = captureSettingsMapper;
    assert previewCaptureLens != null;
    this.previewCaptureLens = previewCaptureLens;
    assert panoramaSessionProvider != null;
    this.panoramaSessionProvider = panoramaSessionProvider;
    assert videoOutputProvider != null;
    this.videoOutputProvider = videoOutputProvider;
    assert beautyProvider != null;
    this.beautyProvider = beautyProvider;
    assert bokehProvider != null;
    this.bokehProvider = bokehProvider;
    assert bokehLensProvider != null;
    this.bokehLensProvider = bokehLensProvider;
  }

  @Override
  public PreviewRequestBuilder get() {
    // The argument order here must follow PreviewRequestBuilder's constructor. Twelve providers
    // are resolved right away on each call, and only the two Lazy wrappers defer their lookup.
    return new PreviewRequestBuilder(cameraStore.get(), DoubleCheck.lazy(previewStore), DoubleCheck.lazy(photoStore), settingsStore.get(), panoramaStore.get(), videoStore.get(), zoomStore.get(), captureSettingsMapper.get(), previewCaptureLens.get(), panoramaSessionProvider.get(), videoOutputProvider.get(), beautyProvider.get(), bokehProvider.get(), bokehLensProvider.get());
  }

  /**
   * A static entry point that does the same as the constructor. It returns the Factory interface
   * type, so callers do not depend on this concrete class.
   */
  public static Factory<PreviewRequestBuilder> create(Provider<CameraStore> cameraStore,
      Provider<PreviewStore> previewStore,
      Provider<PhotoStore> photoStore,
      Provider<SettingsStore> settingsStore,
      Provider<PanoramaStore> panoramaStore,
      Provider<VideoStore> videoStore,
      Provider<ZoomStore> zoomStore,
      Provider<CaptureSettingsMapper> captureSettingsMapper,
      Provider<PreviewCaptureLens> previewCaptureLens,
      Provider<PanoramaRequestBuilder> panoramaSessionProvider,
      Provider<VideoCaptureRequestBuilder> videoOutputProvider,
      Provider<PreviewRequestFactory> beautyProvider,
      Provider<BokehMasterPreviewRequestBuilder> bokehProvider,
      Provider<PortraitRequestBuilder> bokehLensProvider) {
    return new PhotoPreviewFactory(cameraStore, previewStore, photoStore, settingsStore, panoramaStore, videoStore, zoomStore, captureSettingsMapper, previewCaptureLens, panoramaSessionProvider, videoOutputProvider, beautyProvider, bokehProvider, bokehLensProvider);
  }
}
