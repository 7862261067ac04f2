/*
 * Sets the dispatcher on a PanoramaStore after it has been constructed, by delegating to the
 * shared Store injector. A null instance is rejected with a NullPointerException.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PanoramaStoreMembersInjector implements MembersInjector<PanoramaStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public PanoramaStoreMembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<PanoramaStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new PanoramaStoreMembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(PanoramaStore instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Passes the provider itself rather than a dispatcher, so the shared injector decides when to
    // resolve it.
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
