/*
 * Supplies the HDR PhotoCaptureSession by giving the module's selectHdrProcessor lazy handles to
 * both an HdrPhotoOutput and an HdrCaptureProcessor2. Neither is built unless selectHdrProcessor
 * asks its handle for it. A null result throws NullPointerException.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrPhotoOutput;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrCaptureProcessor2;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class HdrProcessorProvider implements Factory<PhotoCaptureSession> {
  private final PhotoStore.PhotoProviders module;

  private final Provider<HdrPhotoOutput> hdrOutputProvider;

  private final Provider<HdrCaptureProcessor2> hdrProcessorProvider;

  public HdrProcessorProvider(
      PhotoStore.PhotoProviders module,
      Provider<HdrPhotoOutput> hdrOutputProvider,
      Provider<HdrCaptureProcessor2> hdrProcessorProvider) {
    assert module != null;
    this.module = module;
    assert hdrOutputProvider != null;
    this.hdrOutputProvider = hdrOutputProvider;
    assert hdrProcessorProvider != null;
    this.hdrProcessorProvider = hdrProcessorProvider;
  }

  @Override
  public PhotoCaptureSession get() {
    return provide();
  }

  public PhotoCaptureSession provide() {
    // DoubleCheck.lazy wraps each provider in a Lazy that calls get() at most once and then
    // returns the cached value. New Lazy objects are made on every provide(), so that caching
    // lasts only for one selection, not across calls.
    PhotoCaptureSession result = module.selectHdrProcessor(
        DoubleCheck.lazy(hdrOutputProvider), DoubleCheck.lazy(hdrProcessorProvider));
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<PhotoCaptureSession> create(
      PhotoStore.PhotoProviders module,
      Provider<HdrPhotoOutput> hdrOutputProvider,
      Provider<HdrCaptureProcessor2> hdrProcessorProvider) {
    return new HdrProcessorProvider(module, hdrOutputProvider, hdrProcessorProvider);
  }
}
