/*
 * Supplies a PhotoCaptureSession for the aux camera path. It pulls an AuxPhotosolidOutput from its
 * provider, hands it to the module's asAuxCameraProcessor method and rejects a null result.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.hardware.auxcamera.AuxPhotosolidOutput;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AuxCameraPhotoProvider implements Factory<PhotoCaptureSession> {
  private final PhotoStore.PhotoProviders module;

  private final Provider<AuxPhotosolidOutput> auxCameraProvider;

  public AuxCameraPhotoProvider(
      PhotoStore.PhotoProviders module,
      Provider<AuxPhotosolidOutput> auxCameraProvider) {
    assert module != null;
    this.module = module;
    assert auxCameraProvider != null;
    this.auxCameraProvider = auxCameraProvider;
  }

  @Override
  public PhotoCaptureSession get() {
    return provide();
  }

  /**
   * Calls auxCameraProvider.get() on every invocation, so whether the same AuxPhotosolidOutput
   * comes back depends on that provider's scope. A null session from the module throws
   * NullPointerException with the message shown.
   */
  public PhotoCaptureSession provide() {
    PhotoCaptureSession result = module.asAuxCameraProcessor(auxCameraProvider.get());
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<PhotoCaptureSession> create(
      PhotoStore.PhotoProviders module,
      Provider<AuxPhotosolidOutput> auxCameraProvider) {
    return new AuxCameraPhotoProvider(module, auxCameraProvider);
  }
}
