/*
 * Supplies a PhotoCaptureSession for beauty capture. The BeautyYuvCapture from its provider is
 * passed to the module's asBeautyProcessor, and a null result is rejected.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.hardware.session.output.photo.beauty.BeautyYuvCapture;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BeautyPhotoProvider implements Factory<PhotoCaptureSession> {
  private final PhotoStore.PhotoProviders module;

  private final Provider<BeautyYuvCapture> beautyProvider;

  public BeautyPhotoProvider(
      PhotoStore.PhotoProviders module,
      Provider<BeautyYuvCapture> beautyProvider) {
    // These asserts only run when Java assertions are enabled. Otherwise a null argument is stored
    // silently and fails later as a NullPointerException inside provide().
    assert module != null;
    this.module = module;
    assert beautyProvider != null;
    this.beautyProvider = beautyProvider;
  }

  @Override
  public PhotoCaptureSession get() {
    return provide();
  }

  public PhotoCaptureSession provide() {
    PhotoCaptureSession result = module.asBeautyProcessor(beautyProvider.get());
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<PhotoCaptureSession> create(
      PhotoStore.PhotoProviders module,
      Provider<BeautyYuvCapture> beautyProvider) {
    return new BeautyPhotoProvider(module, beautyProvider);
  }
}
