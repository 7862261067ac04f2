/*
 * Fills in the dispatcher of an already built PerflockStore. It hands the dispatcher provider to
 * the shared Store_MembersInjector helper, the same path the face detection store injector
 * follows.
 */
package com.bq.camera3.camera.hardware.perflock;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PerflockStoreMembersInjector
    implements MembersInjector<PerflockStore> {

  private final Provider<Dispatcher> dispatcherProvider;

  public PerflockStoreMembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<PerflockStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new PerflockStoreMembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(PerflockStore instance) {
    // A null instance fails here with a clear message instead of deeper inside the helper.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
