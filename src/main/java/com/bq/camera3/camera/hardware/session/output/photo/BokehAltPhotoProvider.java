/*
 * Supplies a PhotoCaptureSession for the single-camera bokeh path. It passes a
 * BokehSingleCameraProcessor from its provider to the module's asBokehAltProcessor and rejects a
 * null result.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSingleCameraProcessor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BokehAltPhotoProvider implements Factory<PhotoCaptureSession> {
  private final PhotoStore.PhotoProviders module;

  private final Provider<BokehSingleCameraProcessor> bokehAltProvider;

  public BokehAltPhotoProvider(
      PhotoStore.PhotoProviders module,
      Provider<BokehSingleCameraProcessor> bokehAltProvider) {
    assert module != null;
    this.module = module;
    assert bokehAltProvider != null;
    this.bokehAltProvider = bokehAltProvider;
  }

  @Override
  public PhotoCaptureSession get() {
    return provide();
  }

  public PhotoCaptureSession provide() {
    PhotoCaptureSession result = module.asBokehAltProcessor(bokehAltProvider.get());
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  /**
   * Only wraps the two providers in a new factory. Each later get() on that factory calls
   * provide(), which asks bokehAltProvider for an instance every time.
   */
  public static Factory<PhotoCaptureSession> create(
      PhotoStore.PhotoProviders module,
      Provider<BokehSingleCameraProcessor> bokehAltProvider) {
    return new BokehAltPhotoProvider(module, bokehAltProvider);
  }
}
