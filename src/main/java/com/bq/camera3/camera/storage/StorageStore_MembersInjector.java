/*
 * Sets the Dispatcher on an already built StorageStore by delegating to
 * Store_MembersInjector.injectDispatcher. A null instance is rejected with NullPointerException
 * before anything is injected.
 */
package com.bq.camera3.camera.storage;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class StorageStore_MembersInjector implements MembersInjector<StorageStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public StorageStore_MembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<StorageStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new StorageStore_MembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(StorageStore instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Passes the provider itself rather than a resolved Dispatcher, and the shared Store injector
    // resolves it.
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
