/*
 * Dagger factory for VideoCaptureRequestBuilder, holding one provider for each of its seven
 * dependencies. newInstance resolves the camera, settings and zoom stores, the mapper and the lens
 * immediately. It wraps the video and preview store providers with DoubleCheck.lazy, so those
 * stores are looked up on first use and that value is then cached inside the builder. A new
 * builder is created on every get(), and create() wraps the providers into a factory.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.VideoCaptureLens;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class VideoCaptureRequestBuilderFactory implements Factory<VideoCaptureRequestBuilder> {
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<VideoStore> videoStoreProvider;

  private final Provider<PreviewStore> previewStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  private final Provider<CaptureSettingsMapper> captureSettingsMapperProvider;

  private final Provider<VideoCaptureLens> videoCaptureLensProvider;

  public VideoCaptureRequestBuilderFactory(Provider<CameraStore> cameraStoreProvider,
      Provider<VideoStore> videoStoreProvider, Provider<PreviewStore> previewStoreProvider,
      Provider<SettingsStore> settingsStoreProvider, Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<VideoCaptureLens> videoCaptureLensProvider) {
    // Null checks run only with assertions enabled.
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
    assert captureSettingsMapperProvider != null;
    this.captureSettingsMapperProvider = captureSettingsMapperProvider;
    assert videoCaptureLensProvider != null;
    this.videoCaptureLensProvider = videoCaptureLensProvider;
  }

  @Override
  public VideoCaptureRequestBuilder get() {
    // Same path as newInstance, so every caller gets a fresh builder.
    return newInstance();
  }

  public VideoCaptureRequestBuilder newInstance() {
    // Each builder gets its own Lazy wrappers, so their cached values are not shared between
    // builders.
    return new VideoCaptureRequestBuilder(cameraStoreProvider.get(), DoubleCheck.lazy(videoStoreProvider), DoubleCheck.lazy(previewStoreProvider),settingsStoreProvider.get(), 
        zoomStoreProvider.get(), captureSettingsMapperProvider.get(), videoCaptureLensProvider.get());
  }

  public static Factory<VideoCaptureRequestBuilder> create(
      Provider<CameraStore> cameraStoreProvider, Provider<VideoStore> videoStoreProvider, Provider<PreviewStore> previewStoreProvider,
      Provider<SettingsStore> settingsStoreProvider, Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> captureSettingsMapperProvider,
      Provider<VideoCaptureLens> videoCaptureLensProvider) {
    // Returns the factory through the Factory interface.
    return new VideoCaptureRequestBuilderFactory(cameraStoreProvider, videoStoreProvider, previewStoreProvider, settingsStoreProvider, 
        zoomStoreProvider, captureSettingsMapperProvider, videoCaptureLensProvider);
  }
}
