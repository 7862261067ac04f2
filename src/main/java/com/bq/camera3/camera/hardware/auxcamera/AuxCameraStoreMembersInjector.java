/*
 * Fills the injectable members of an AuxCameraStore. injectMembers delegates to injectStore, which
 * rejects a null instance with a NullPointerException and then passes the dispatcher provider to
 * Store_MembersInjector.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AuxCameraStoreMembersInjector
    implements MembersInjector<AuxCameraStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public AuxCameraStoreMembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<AuxCameraStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new AuxCameraStoreMembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(AuxCameraStore instance) {
    injectStore(instance);
  }

  public void injectStore(AuxCameraStore instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider itself is handed over, not a resolved Dispatcher, so resolution is left to that
    // call.
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
