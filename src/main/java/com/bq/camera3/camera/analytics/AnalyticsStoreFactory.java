/*
 * Builds a new AnalyticsStore on every get(). It pulls an AnalyticsController from the provider
 * and passes it to the store's constructor, then runs the members injector on the result so
 * injected fields are set before the store is returned. Nothing is cached, so each call yields a
 * distinct store.
 */
package com.bq.camera3.camera.analytics;

import dagger.internal.Factory;
import dagger.MembersInjector;
import javax.inject.Provider;
import dagger.internal.MembersInjectors;

/**
 * This class is used to provide an AnalyticsStore with its members injected
 */
public final class AnalyticsStoreFactory implements Factory<AnalyticsStore> {
  private final MembersInjector<AnalyticsStore> storeMembersInjector;
  private final Provider<AnalyticsController> dependencyProvider;

  public AnalyticsStoreFactory(
      MembersInjector<AnalyticsStore> storeMembersInjector,
      Provider<AnalyticsController> dependencyProvider) {
    // These asserts only run when assertions are enabled; otherwise a null argument is accepted
    // here and fails later inside newStore.
    assert storeMembersInjector != null;
    this.storeMembersInjector = storeMembersInjector;
    assert dependencyProvider != null;
    this.dependencyProvider = dependencyProvider;
  }

  public AnalyticsStore newStore(){
    // Construction must come first because member injection needs a live instance;
    // MembersInjectors.injectMembers runs the injector on the new store and returns that same
    // store.
    return MembersInjectors.injectMembers(storeMembersInjector, new AnalyticsStore(dependencyProvider.get()));
  }

  @Override
  public AnalyticsStore get() {
    return newStore();
  }
  public static Factory<AnalyticsStore> create(
      MembersInjector<AnalyticsStore> storeMembersInjector,
      Provider<AnalyticsController> dependencyProvider) {
    return new AnalyticsStoreFactory(storeMembersInjector, dependencyProvider);
  }
}
