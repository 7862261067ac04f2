package com.bq.camera3.camera.app;

import a.a.i;

import com.bq.camera3.flux.Dispatcher;

/**
 * Provider associated to App.AppModule
 */
public final class DispatcherFactory implements a.a.d_2<Dispatcher> {
  private final App.AppModule module;

  public DispatcherFactory(App.AppModule module) {
    // The module is checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public Dispatcher get() {
    return provideDispatcher();
  }

  public static a.a.d_2<Dispatcher> create(App.AppModule module) {
    return new DispatcherFactory(module);
  }

  public Dispatcher provideDispatcher() {
    // The dispatcher from the module, which must not be null.
    return i.a(module.dispatcher(),
                           "Cannot return null from a non-@Nullable @Provides method");
  }
}
