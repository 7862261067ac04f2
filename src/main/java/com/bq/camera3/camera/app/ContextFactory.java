/*
 * Supplies the Context from App.AppModule. get() calls provideContext, which queries
 * module.context() on every call and throws a NullPointerException carrying the given message if
 * the module gives back null.
 */
package com.bq.camera3.camera.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

/**
 * Provider associated to App.AppModule
 */
public final class ContextFactory implements Factory<Context> {
  private final App.AppModule module;

  public ContextFactory(App.AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext();
  }

  public static Factory<Context> create(App.AppModule module) {
    return new ContextFactory(module);
  }

  public Context provideContext() {
    // Nothing is stored here, so each get() asks the module again.
    return Preconditions.checkNotNull(module.context(),
                           "Cannot return null from a non-@Nullable @Provides method");
  }
}
