/*
 * Supplies the face detection store as a generic Store<?>. On each get call it asks the provider
 * for a FaceDetectionStore and passes it through the module's provideStore method. A null from
 * provideStore throws with the given message instead of reaching the caller. create is a static
 * shorthand for the constructor.
 */
package com.bq.camera3.camera.hardware.focusandexposure.facedetection;

import com.bq.camera3.flux.Store;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FaceDetectionBaseStoreFactory implements Factory<Store<?>> {
  private final Provider<FaceDetectionStore> faceDetectionStoreProvider;

  public FaceDetectionBaseStoreFactory(Provider<FaceDetectionStore> faceDetectionStoreProvider) {
    // This assert only runs when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later inside get.
    assert faceDetectionStoreProvider != null;
    this.faceDetectionStoreProvider = faceDetectionStoreProvider;
  }

  @Override
  public Store<?> get() {
    return Preconditions.checkNotNull(
        FaceDetectionStore.FaceDetectionStoreModule.provideStore(faceDetectionStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Store<?>> create(
      Provider<FaceDetectionStore> faceDetectionStoreProvider) {
    return new FaceDetectionBaseStoreFactory(faceDetectionStoreProvider);
  }
}
