/*
 * Fills the injected fields of a BokehDualCameraStore after construction. injectMembers delegates
 * to injectStore, which rejects a null instance and passes the dispatcher provider to the shared
 * Store injector.
 */
package com.bq.camera3.camera.hardware.bokeh;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

public final class BokehDualCameraStore_MembersInjector implements dagger.MembersInjector<BokehDualCameraStore> {
  private final javax.inject.Provider<Dispatcher> dispatcherProvider;

  public BokehDualCameraStore_MembersInjector(
      javax.inject.Provider<Dispatcher> dispatcherProvider) {  
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static dagger.MembersInjector<BokehDualCameraStore> create(
      javax.inject.Provider<Dispatcher> dispatcherProvider) {  
    return new BokehDualCameraStore_MembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(BokehDualCameraStore instance) {  
    injectStore(instance);
  }

  /**
   * The explicit null check throws NullPointerException with a message, instead of failing later
   * inside the shared injector.
   */
  public void injectStore(BokehDualCameraStore instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
