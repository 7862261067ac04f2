/*
 * Fills the injected members of a PerformanceStore after it has been built. It holds a Dispatcher
 * provider and passes it to Store_MembersInjector, which sets the dispatcher field declared on the
 * base store. injectMembers takes a plain Object and casts it, so passing anything other than a
 * PerformanceStore throws ClassCastException.
 */
package com.bq.camera3.camera.performance;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PerformanceStoreMembersInjector implements MembersInjector {
  private final Provider<Dispatcher> dispatcherProvider;

  @Override public void injectMembers(Object instance) {
    injectPerformanceStore((PerformanceStore) instance);
  }

  public PerformanceStoreMembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<PerformanceStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new PerformanceStoreMembersInjector(dispatcherProvider);
  }

  /**
   * Rejects null before delegating, so the failure names the bad argument instead of surfacing
   * deeper in the base injector.
   */
  public void injectPerformanceStore(PerformanceStore store) {
    if (store == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    Store_MembersInjector.injectDispatcher(store, dispatcherProvider);
  }
}
