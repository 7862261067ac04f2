/*
 * Supplies a PhotoCaptureSession for bokeh capture by handing the BokehCaptureController from its
 * provider to the module's asBokehProcessor. A null result throws NullPointerException.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehCaptureController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BokehPhotoProvider implements Factory<PhotoCaptureSession> {
  private final PhotoStore.PhotoProviders module;

  private final Provider<BokehCaptureController> bokehProvider;

  public BokehPhotoProvider(
      PhotoStore.PhotoProviders module,
      Provider<BokehCaptureController> bokehProvider) {
    assert module != null;
    this.module = module;
    assert bokehProvider != null;
    this.bokehProvider = bokehProvider;
  }

  /**
   * Delegates to provide(), so the Provider interface and direct callers share the same null
   * check. Nothing is cached here, so each call goes back through bokehProvider and the module.
   */
  @Override
  public PhotoCaptureSession get() {
    return provide();
  }

  public PhotoCaptureSession provide() {
    PhotoCaptureSession result = module.asBokehProcessor(bokehProvider.get());
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<PhotoCaptureSession> create(
      PhotoStore.PhotoProviders module,
      Provider<BokehCaptureController> bokehProvider) {
    return new BokehPhotoProvider(module, bokehProvider);
  }
}
