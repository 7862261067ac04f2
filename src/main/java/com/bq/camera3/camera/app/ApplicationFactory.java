/*
 * Supplies the Android Application held by App.AppModule. get() delegates to provideApplication,
 * which reads module.application() on every call and throws a NullPointerException with the given
 * message when the module returns null.
 */
package com.bq.camera3.camera.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.app.Application;

/**
 * Provider associated to App.AppModule
 */
public final class ApplicationFactory implements Factory<Application> {
  private final App.AppModule module;

  public ApplicationFactory(App.AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Application get() {
    return provideApplication();
  }

  public static Factory<Application> create(App.AppModule module) {
    return new ApplicationFactory(module);
  }

  public Application provideApplication() {
    // This factory does no caching; identity across calls follows whatever the module returns.
    return Preconditions.checkNotNull(module.application(),
                           "Cannot return null from a non-@Nullable @Provides method");
  }
}
