package com.bq.camera3.camera.app;

import a.a.i;

import com.bq.camera3.util.HandlerProvider;

/**
 * Provider associated to App.AppModule
 */

public final class AppStoreFactory implements a.a.d_2<HandlerProvider> {
  private final App.AppModule module;

  public AppStoreFactory(App.AppModule module) {
    // The module is checked only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public HandlerProvider get() {
    return provideAppStore();
  }

  public static a.a.d_2<HandlerProvider> create(App.AppModule module) {
    return new AppStoreFactory(module);
  }

  public HandlerProvider provideAppStore() {
    // Despite the method name, this provides the module's handler provider, which must not be
    // null.
    return i.a(module.handlerProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
