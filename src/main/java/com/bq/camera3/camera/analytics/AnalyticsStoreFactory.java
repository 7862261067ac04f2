package com.bq.camera3.camera.analytics;

/**
 * This class is used to provide an AnalyticsStore with its members injected
 */
public final class AnalyticsStoreFactory implements a.a.d_2<AnalyticsStore> {
  /**
   * Sets the dispatcher on each new store after construction.
   */
  private final a.b_2<AnalyticsStore> storeMembersInjector;
  private final javax.a.a_2<AnalyticsController> dependencyProvider;

  public AnalyticsStoreFactory(
      a.b_2<AnalyticsStore> storeMembersInjector,
      javax.a.a_2<AnalyticsController> dependencyProvider) {
    assert storeMembersInjector != null;
    this.storeMembersInjector = storeMembersInjector;
    assert dependencyProvider != null;
    this.dependencyProvider = dependencyProvider;
  }

  public AnalyticsStore newStore(){
    // The store is built with its controller and then has its members injected before being
    // returned.
    return a.a.h.a(storeMembersInjector, new AnalyticsStore(dependencyProvider.get()));
  }

  @Override
  public AnalyticsStore get() {
    return newStore();
  }
  public static a.a.d_2<AnalyticsStore> create(
      a.b_2<AnalyticsStore> storeMembersInjector,
      javax.a.a_2<AnalyticsController> dependencyProvider) {
    return new AnalyticsStoreFactory(storeMembersInjector, dependencyProvider);
  }
}
