/*
 * Sets the dispatcher that CameraStore inherits from Store by delegating to Store_MembersInjector.
 * It has to run before init, which subscribes every handler through that dispatcher.
 */
package com.bq.camera3.camera.hardware;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class CameraStore_MembersInjector implements MembersInjector<CameraStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public CameraStore_MembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<CameraStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new CameraStore_MembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(CameraStore instance) {
    // Rejects a null store with an explicit message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
