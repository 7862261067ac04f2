/*
 * Sets the dispatcher of an AnalyticsStore. injectMembers forwards to injectStore, which rejects a
 * null store and then hands the store and the dispatcher provider to
 * Store_MembersInjector.injectDispatcher.
 */
package com.bq.camera3.camera.analytics;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * This class is used to inject the Store's depedencies in the store
 */
public final class AnalyticsStoreMembersInjector implements MembersInjector<AnalyticsStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public AnalyticsStoreMembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public void injectMembers(AnalyticsStore instance) {
    injectStore(instance);
  }

  public static MembersInjector<AnalyticsStore> create(
      Provider<Dispatcher> dispatcherProvider) {
    return new AnalyticsStoreMembersInjector(dispatcherProvider);
  }

  public void injectStore(AnalyticsStore store) {
    // Null is checked explicitly rather than by assert, so a null store throws even when
    // assertions are disabled.
    if (store == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider itself is passed, not a dispatcher, so when the dispatcher is fetched is
    // decided inside injectDispatcher.
    Store_MembersInjector.injectDispatcher(store, dispatcherProvider);
  }
}
