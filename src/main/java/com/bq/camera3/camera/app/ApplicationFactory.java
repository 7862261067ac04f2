package com.bq.camera3.camera.app;

import a.a.i;

import android.app.Application;

/**
 * Provider associated to App.AppModule
 */
public final class ApplicationFactory implements a.a.d_2<Application> {
  private final App.AppModule module;

  public ApplicationFactory(App.AppModule module) {
    // The module is checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Application get() {
    return provideApplication();
  }

  public static a.a.d_2<Application> create(App.AppModule module) {
    return new ApplicationFactory(module);
  }

  public Application provideApplication() {
    // The application from the module, which must not be null.
    return i.a(module.application(),
                           "Cannot return null from a non-@Nullable @Provides method");
  }
}
