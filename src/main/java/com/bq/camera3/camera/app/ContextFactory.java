package com.bq.camera3.camera.app;

import a.a.i;

import android.content.Context;

/**
 * Provider associated to App.AppModule
 */
public final class ContextFactory implements a.a.d_2<Context> {
  private final App.AppModule module;

  public ContextFactory(App.AppModule module) {
    // The module is checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext();
  }

  public static a.a.d_2<Context> create(App.AppModule module) {
    return new ContextFactory(module);
  }

  public Context provideContext() {
    // The context from the module, which must not be null.
    return i.a(module.context(),
                           "Cannot return null from a non-@Nullable @Provides method");
  }
}
