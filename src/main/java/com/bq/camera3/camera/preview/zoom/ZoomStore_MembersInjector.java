/*
 * Dagger members injector that sets the dispatcher on a ZoomStore through the shared Store
 * injector; ZoomStore's init subscriptions use that dispatcher.
 */
package com.bq.camera3.camera.preview.zoom;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

public final class ZoomStore_MembersInjector implements MembersInjector<ZoomStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public ZoomStore_MembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<ZoomStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new ZoomStore_MembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(ZoomStore instance) {
    // A null instance fails fast before any injection.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
