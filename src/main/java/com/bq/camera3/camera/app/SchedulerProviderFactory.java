/*
 * Supplies the SchedulerProvider from App.AppModule. get() delegates to provideSchedulerProvider,
 * which asks module.schedulerProvider() on every call and throws a NullPointerException with the
 * given message if the module returns null.
 */
package com.bq.camera3.camera.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.util.SchedulerProvider;

/**
 * Provider associated to the method of App.AppModule
 */
public final class SchedulerProviderFactory implements Factory<SchedulerProvider> {
  private final App.AppModule module;

  public SchedulerProviderFactory(App.AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SchedulerProvider get() {
    return provideSchedulerProvider();
  }

  public static Factory<SchedulerProvider> create(App.AppModule module) {
    return new SchedulerProviderFactory(module);
  }

  public SchedulerProvider provideSchedulerProvider() {
    // No instance is held here; whether each get() sees the same thread pools depends on the
    // module returning the same SchedulerProvider.
    return Preconditions.checkNotNull(module.schedulerProvider(),
                           "Cannot return null from a non-@Nullable @Provides method");
  }
}
