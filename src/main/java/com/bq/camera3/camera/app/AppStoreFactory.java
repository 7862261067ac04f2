/*
 * Supplies the HandlerProvider from App.AppModule. get() calls provideAppStore, which reads
 * module.handlerProvider() on each call and throws a NullPointerException carrying the given
 * message if that value is null.
 */
package com.bq.camera3.camera.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.util.HandlerProvider;

/**
 * Provider associated to App.AppModule
 */

public final class AppStoreFactory implements Factory<HandlerProvider> {
  private final App.AppModule module;

  public AppStoreFactory(App.AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public HandlerProvider get() {
    return provideAppStore();
  }

  public static Factory<HandlerProvider> create(App.AppModule module) {
    return new AppStoreFactory(module);
  }

  /**
   * This factory keeps no copy; repeated calls return the same object only if the module does.
   */
  public HandlerProvider provideAppStore() {
    return Preconditions.checkNotNull(module.handlerProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
