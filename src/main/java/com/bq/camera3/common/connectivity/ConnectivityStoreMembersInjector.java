/*
 * Injects the flux Dispatcher into a ConnectivityStore by delegating to the Store base class
 * injector, since ConnectivityStore declares no fields of its own.
 */
package com.bq.camera3.common.connectivity;

import dagger.MembersInjector;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import javax.inject.Provider;

public final class ConnectivityStoreMembersInjector implements MembersInjector<ConnectivityStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public ConnectivityStoreMembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<ConnectivityStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new ConnectivityStoreMembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(ConnectivityStore instance) {
    // A null store is rejected before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Passes the provider itself rather than a Dispatcher instance to the shared Store injector.
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
