/*
 * Supplies a PhotoCaptureSession for burst capture. It passes the BurstCaptureController from its
 * provider into the module's asBurstProcessor and refuses a null result.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.hardware.session.output.photo.burst.BurstCaptureController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BurstPhotoProvider implements Factory<PhotoCaptureSession> {
  private final PhotoStore.PhotoProviders module;

  private final Provider<BurstCaptureController> burstProvider;

  public BurstPhotoProvider(
      PhotoStore.PhotoProviders module,
      Provider<BurstCaptureController> burstProvider) {
    assert module != null;
    this.module = module;
    assert burstProvider != null;
    this.burstProvider = burstProvider;
  }

  @Override
  public PhotoCaptureSession get() {
    return provide();
  }

  /**
   * The controller is fetched first, so if burstProvider.get() throws, the module is never called.
   * A null session throws NullPointerException with the message shown.
   */
  public PhotoCaptureSession provide() {
    PhotoCaptureSession result = module.asBurstProcessor(burstProvider.get());
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<PhotoCaptureSession> create(
      PhotoStore.PhotoProviders module,
      Provider<BurstCaptureController> burstProvider) {
    return new BurstPhotoProvider(module, burstProvider);
  }
}
