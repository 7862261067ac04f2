/*
 * Dagger factory that gets a SessionStore from its provider, passes it through
 * SessionStoreModule.provideSessionStore and returns it as a Store<?>, failing if that result is
 * null.
 */
package com.bq.camera3.camera.hardware.session;

import com.bq.camera3.flux.Store;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SessionStoreFactory implements Factory<Store<?>> {
  private final Provider<SessionStore> storeProvider;

  public SessionStoreFactory(Provider<SessionStore> storeProvider) {
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public Store<?> get() {
    // Each get() asks storeProvider for a store again, so any reuse depends on that provider.
    return Preconditions.checkNotNull(
        SessionStore.SessionStoreModule.provideSessionStore(storeProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Store<?>> create(Provider<SessionStore> storeProvider) {
    return new SessionStoreFactory(storeProvider);
  }
}
