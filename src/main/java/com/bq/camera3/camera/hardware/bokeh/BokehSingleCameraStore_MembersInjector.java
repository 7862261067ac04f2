/*
 * Injects the Dispatcher into an already constructed BokehSingleCameraStore by delegating to the
 * shared Store_MembersInjector helper with this injector's dispatcher provider.
 */
package com.bq.camera3.camera.hardware.bokeh;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

public final class BokehSingleCameraStore_MembersInjector implements dagger.MembersInjector<BokehSingleCameraStore> {
  private final javax.inject.Provider<Dispatcher> dispatcherProvider;

  public BokehSingleCameraStore_MembersInjector(
      javax.inject.Provider<Dispatcher> dispatcherProvider) {  
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public void injectMembers(BokehSingleCameraStore instance) {
    // A null instance fails fast with an explicit NullPointerException before any field is
    // touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
      }

  public static dagger.MembersInjector<BokehSingleCameraStore> create(
      javax.inject.Provider<Dispatcher> dispatcherProvider) {  
    return new BokehSingleCameraStore_MembersInjector(dispatcherProvider);
  }
}
