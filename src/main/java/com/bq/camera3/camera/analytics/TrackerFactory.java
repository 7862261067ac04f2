/*
 * Supplies a FirebaseAnalyticsController built from the Context provider. get() delegates to
 * newTracker, which fetches a context and constructs a fresh controller on every call, so no
 * controller is shared between callers.
 */
package com.bq.camera3.camera.analytics;

import android.content.Context;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * This class is used to provide a FirebaseAnalyticsController
 */
public final class TrackerFactory implements Factory<FirebaseAnalyticsController> {
  private final Provider<Context> contextProvider;

  public TrackerFactory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    // The Context is read at each get(), not at construction time.
    this.contextProvider = contextProvider;
  }

  public FirebaseAnalyticsController newTracker(){
    return new FirebaseAnalyticsController(contextProvider.get());
  }

  @Override
  public FirebaseAnalyticsController get() {
    return newTracker();
  }
  public static Factory<FirebaseAnalyticsController> create(Provider<Context> contextProvider) {
    return new TrackerFactory(contextProvider);
  }
}
