/*
 * Fills the photoStore field of a FaceBeautyTuningFragment from a Provider, implementing Dagger's
 * MembersInjector; create is a static shortcut for the constructor.
 */
package com.bq.camera3.camera.tuning;

import dagger.MembersInjector;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import javax.inject.Provider;

public final class FaceBeautyTuningFragmentInjector
      implements MembersInjector<FaceBeautyTuningFragment> {

  private final Provider<PhotoStore> photoStoreProvider;

  public FaceBeautyTuningFragmentInjector(Provider<PhotoStore> photoStoreProvider) {
    // The assert only runs when the JVM has assertions enabled; otherwise a null provider goes
    // unnoticed until injectMembers calls it.
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
  }

  public static MembersInjector<FaceBeautyTuningFragment> create(
        Provider<PhotoStore> photoStoreProvider) {
    return new FaceBeautyTuningFragmentInjector(photoStoreProvider);
  }

  @Override
  public void injectMembers(FaceBeautyTuningFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every injection, so whether fragments share one PhotoStore
    // depends on the provider's scope.
    instance.photoStore = photoStoreProvider.get();
  }
}
