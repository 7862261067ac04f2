package com.bq.camera3.camera.analytics;

import android.content.Context;

/**
 * This class is used to provide a FirebaseAnalyticsController
 */
public final class TrackerFactory implements a.a.d_2<FirebaseAnalyticsController> {
  private final javax.a.a_2<Context> contextProvider;

  public TrackerFactory(javax.a.a_2<Context> contextProvider) {
    // The check runs only with assertions enabled, so a null provider is not rejected at run time
    // otherwise.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public FirebaseAnalyticsController newTracker(){
    // Every call builds a new controller; nothing is cached.
    return new FirebaseAnalyticsController(contextProvider.get());
  }

  @Override
  public FirebaseAnalyticsController get() {
    return newTracker();
  }
  public static a.a.d_2<FirebaseAnalyticsController> create(javax.a.a_2<Context> contextProvider) {
    return new TrackerFactory(contextProvider);
  }
}
