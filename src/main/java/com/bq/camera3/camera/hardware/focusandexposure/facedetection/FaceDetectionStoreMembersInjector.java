/*
 * Fills in the dispatcher of an already constructed FaceDetectionStore. It hands its dispatcher
 * provider to the shared Store_MembersInjector helper, so this store receives its dispatcher
 * through the same helper the other store injectors in this document use.
 */
package com.bq.camera3.camera.hardware.focusandexposure.facedetection;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class FaceDetectionStoreMembersInjector
    implements MembersInjector<FaceDetectionStore> {

  private final Provider<Dispatcher> dispatcherProvider;

  public FaceDetectionStoreMembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<FaceDetectionStore> create(
      Provider<Dispatcher> dispatcherProvider) {
    return new FaceDetectionStoreMembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(FaceDetectionStore instance) {
    // Null is rejected here with an explicit message before the helper is reached.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
