/*
 * Injects the shared flux Dispatcher into a newly constructed PreviewStore, delegating the field
 * work to the Store base type's members injector.
 */
package com.bq.camera3.camera.preview;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

public final class PreviewStoreMembersInjector implements dagger.MembersInjector<PreviewStore> {
  private final javax.inject.Provider<Dispatcher> dispatcherProvider;

  public PreviewStoreMembersInjector(javax.inject.Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static dagger.MembersInjector<PreviewStore> create(javax.inject.Provider<Dispatcher> dispatcherProvider) {
    return new PreviewStoreMembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(PreviewStore instance) {
    // Rejects a null store explicitly rather than failing later inside the delegate.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Passes the Dispatcher provider itself rather than a resolved Dispatcher, so when it is
    // resolved is up to the delegate.
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
