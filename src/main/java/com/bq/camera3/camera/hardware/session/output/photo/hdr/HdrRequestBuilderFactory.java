/*
 * Dagger-style factory that builds an HdrRequestBuilder from seven providers. The constructor
 * stores the providers, and each get() or create() call resolves all of them and constructs a new
 * builder. The static create wraps providers into a factory typed as Factory<HdrRequestBuilder>.
 */
package com.bq.camera3.camera.hardware.session.output.photo.hdr;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.HdrCaptureLens;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class HdrRequestBuilderFactory implements Factory {
  private final Provider<CameraStore> cameraStore;
  private final Provider<PhotoStore> photoStore;
  private final Provider<RotationStore> rotationStore;
  private final Provider<SettingsStore> settingsStore;
  private final Provider<ZoomStore> zoomStore;
  private final Provider<CaptureSettingsMapper> settingsMapper;
  private final Provider<HdrCaptureLens> hdrLens;

  @Override
  public Object get() {
    // The call delegates to create() with no caching, so every call produces a separate
    // HdrRequestBuilder, each reading the device profile in its own constructor.
    return create();
  }

  public HdrRequestBuilderFactory(Provider<CameraStore> cameraStore,
      Provider<PhotoStore> photoStore,
      Provider<RotationStore> rotationStore,
      Provider<SettingsStore> settingsStore,
      Provider<ZoomStore> zoomStore,
      Provider<CaptureSettingsMapper> settingsMapper,
      Provider<HdrCaptureLens> hdrLens) {
    // These asserts only run with assertions enabled. Otherwise a null provider is kept and fails
    // at the first create().
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert photoStore != null;
    this.photoStore = photoStore;
    assert rotationStore != null;
    this.rotationStore = rotationStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert zoomStore != null;
    this.zoomStore = zoomStore;
    assert settingsMapper != null;
    this.settingsMapper = settingsMapper;
    assert hdrLens != null;
    this.hdrLens = hdrLens;
  }

  public HdrRequestBuilder create() {
    // The arguments are positional and must match HdrRequestBuilder's constructor order: camera,
    // photo, rotation, settings, zoom, mapper, then lens.
    return new HdrRequestBuilder(cameraStore.get(),
        photoStore.get(),
        rotationStore.get(),
        settingsStore.get(),
        zoomStore.get(),
        settingsMapper.get(),
        hdrLens.get());
  }

  public static Factory<HdrRequestBuilder> create(Provider<CameraStore> cameraStore,
      Provider<PhotoStore> photoStore,
      Provider<RotationStore> rotationStore,
      Provider<SettingsStore> settingsStore,
      Provider<ZoomStore> zoomStore,
      Provider<CaptureSettingsMapper> settingsMapper,
      Provider<HdrCaptureLens> hdrLens) {
    // This stores the providers without resolving them, and resolution waits until the factory's
    // create() or get() is called.
    return new HdrRequestBuilderFactory(cameraStore, photoStore, rotationStore, settingsStore, zoomStore, settingsMapper, hdrLens);
  }

}
