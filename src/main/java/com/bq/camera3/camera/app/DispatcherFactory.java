/*
 * Supplies the flux Dispatcher from App.AppModule. get() calls provideDispatcher, which reads
 * module.dispatcher() on every call and throws a NullPointerException with the given message if
 * that returns null.
 */
package com.bq.camera3.camera.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.flux.Dispatcher;

/**
 * Provider associated to App.AppModule
 */
public final class DispatcherFactory implements Factory<Dispatcher> {
  private final App.AppModule module;

  public DispatcherFactory(App.AppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Dispatcher get() {
    return provideDispatcher();
  }

  public static Factory<Dispatcher> create(App.AppModule module) {
    return new DispatcherFactory(module);
  }

  public Dispatcher provideDispatcher() {
    // Callers share one dispatcher only if module.dispatcher() returns the same instance each
    // time; this factory keeps none.
    return Preconditions.checkNotNull(module.dispatcher(),
                           "Cannot return null from a non-@Nullable @Provides method");
  }
}
