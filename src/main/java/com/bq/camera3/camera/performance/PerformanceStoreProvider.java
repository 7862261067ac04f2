/*
 * Dagger factory for PerformanceStore. Each get() pulls a TraceController from its provider and
 * passes it to the constructor. It then runs the members injector on the new store, so the
 * dispatcher is set before the store is returned. No instance is cached, so every call yields a
 * distinct store.
 */
package com.bq.camera3.camera.performance;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class PerformanceStoreProvider implements Factory {
  private final MembersInjector<PerformanceStore> membersInjector;
  private final Provider<TraceController> actionsProvider;

  @Override public Object get() {
    return createStore();
  }

  public PerformanceStoreProvider(MembersInjector<PerformanceStore> membersInjector, Provider<TraceController> actionsProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert actionsProvider != null;
    this.actionsProvider = actionsProvider;
  }

  public PerformanceStore createStore() {
    // Constructor injection happens first and field injection second; the store returned is the
    // one passed to the injector.
    return MembersInjectors.injectMembers(membersInjector, new PerformanceStore(actionsProvider.get()));
  }

  public static Factory<PerformanceStore> create(MembersInjector<PerformanceStore> membersInjector, Provider<TraceController> actionsProvider) {
    return new PerformanceStoreProvider(membersInjector, actionsProvider);
  }
}
