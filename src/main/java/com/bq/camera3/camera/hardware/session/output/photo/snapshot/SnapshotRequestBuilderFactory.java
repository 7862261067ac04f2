/*
 * Creates SnapshotRequestBuilder instances for Dagger from seven stored providers. Each get() call
 * builds a new builder and resolves six dependencies at once. The video store provider is wrapped
 * in DoubleCheck.lazy, so the VideoStore is fetched only when that builder first builds a request.
 * Construction and create() resolve nothing.
 */
package com.bq.camera3.camera.hardware.session.output.photo.snapshot;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.VideoCaptureLens;

import javax.inject.Provider;

public final class SnapshotRequestBuilderFactory implements Factory<SnapshotRequestBuilder> {
  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  /**
   * Never resolved directly in get(); it is only wrapped in a Lazy there.
   */
  private final Provider<VideoStore> videoStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  private final Provider<CaptureSettingsMapper> mapperProvider;

  private final Provider<VideoCaptureLens> videoCaptureLensProvider;

  /**
   * Only stores the providers; no dependency is resolved here.
   */
  public SnapshotRequestBuilderFactory(Provider<CameraStore> cameraStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> mapperProvider,
      Provider<VideoCaptureLens> videoCaptureLensProvider) {
    // Active only when Java assertions are enabled; otherwise a null provider is stored and fails
    // when get() uses it.
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
    assert mapperProvider != null;
    this.mapperProvider = mapperProvider;
    assert videoCaptureLensProvider != null;
    this.videoCaptureLensProvider = videoCaptureLensProvider;
  }

  @Override
  public SnapshotRequestBuilder get() {
    // DoubleCheck.lazy caches its first result, so one builder uses the same VideoStore instance
    // across all its requests, while a new builder from a later get() gets its own Lazy.
    return new SnapshotRequestBuilder(cameraStoreProvider.get(), rotationStoreProvider.get(), settingsStoreProvider.get(), DoubleCheck.lazy(videoStoreProvider), zoomStoreProvider.get(), mapperProvider.get(), videoCaptureLensProvider.get());
  }

  /**
   * A static shortcut for the constructor that returns the Factory interface type.
   */
  public static Factory<SnapshotRequestBuilder> create(Provider<CameraStore> cameraStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<ZoomStore> zoomStoreProvider,
      Provider<CaptureSettingsMapper> mapperProvider,
      Provider<VideoCaptureLens> videoCaptureLensProvider) {
    return new SnapshotRequestBuilderFactory(cameraStoreProvider, rotationStoreProvider, settingsStoreProvider, videoStoreProvider, zoomStoreProvider, mapperProvider, videoCaptureLensProvider);
  }
}
