/*
 * Dagger factory for the FaceDetectionController binding. Each get() pulls a
 * FaceDetectionControllerImpl from its provider and passes it to the store module's provide
 * method, which returns that instance.
 */
package com.bq.camera3.camera.hardware.focusandexposure.facedetection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FaceDetectionControllerFactory implements Factory<FaceDetectionController> {
  private final FaceDetectionStore.FaceDetectionStoreModule module;

  private final Provider<FaceDetectionControllerImpl> controllerProvider;

  public FaceDetectionControllerFactory(FaceDetectionStore.FaceDetectionStoreModule module,
      Provider<FaceDetectionControllerImpl> controllerProvider) {
    assert module != null;
    this.module = module;
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
  }

  @Override
  public FaceDetectionController get() {
    // checkNotNull throws with this message if the module method ever yields null, so callers
    // never receive a null controller.
    return Preconditions.checkNotNull(module.provideFaceDetectionController(controllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FaceDetectionController> create(
      FaceDetectionStore.FaceDetectionStoreModule module,
      Provider<FaceDetectionControllerImpl> controllerProvider) {
    return new FaceDetectionControllerFactory(module, controllerProvider);
  }
}
