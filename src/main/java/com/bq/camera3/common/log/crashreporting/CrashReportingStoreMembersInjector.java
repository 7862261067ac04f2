/*
 * Sets the Flux dispatcher on an already constructed CrashReportingStore: injectMembers forwards
 * to injectStore, which rejects null and then delegates to Store_MembersInjector.injectDispatcher
 * with the held provider.
 */
package com.bq.camera3.common.log.crashreporting;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class CrashReportingStoreMembersInjector implements MembersInjector<CrashReportingStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public CrashReportingStoreMembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public void injectMembers(CrashReportingStore instance) {
    injectStore(instance);
  }

  public static MembersInjector<CrashReportingStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new CrashReportingStoreMembersInjector(dispatcherProvider);
  }

  /**
   * Injects the dispatcher into the given store.
   */
  public void injectStore(CrashReportingStore instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider itself is passed along rather than resolved here, so a Dispatcher is fetched
    // from it on every injection.
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
