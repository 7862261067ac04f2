/*
 * Hands out the App held by App.AppModule. get() calls provideApp, which asks the module on each
 * call and throws a NullPointerException with the given message if the module returns null.
 */
package com.bq.camera3.camera.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider associated to App.AppModule
 */
public final class AppFactory implements Factory<App> {
  private final App.AppModule module;

  public AppFactory(App.AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public App get() {
    return provideApp();
  }

  public static Factory<App> create(App.AppModule module) {
    return new AppFactory(module);
  }

  public App provideApp() {
    // This factory caches nothing; whether repeated calls return the same App depends on
    // module.app().
    return Preconditions.checkNotNull(module.app(),
                           "Cannot return null from a non-@Nullable @Provides method");
  }
}
