/*
 * Supplies the BokehController binding by handing a provided BokehPreviewEngine to the module's
 * toController method. The module instance is kept, and each get() asks the engine provider anew.
 * A null result from toController throws NullPointerException.
 */
package com.bq.camera3.camera.hardware.bokeh;

public final class BokehEngineModule_ProvideEngineFactory implements dagger.internal.Factory<BokehController> {
  private final BokehDualCameraStore.DualCameraStoreBinding module;

  private final javax.inject.Provider<BokehPreviewEngine> engineProvider;

  public BokehEngineModule_ProvideEngineFactory(
      BokehDualCameraStore.DualCameraStoreBinding module,
      javax.inject.Provider<BokehPreviewEngine> engineProvider) {  
    assert module != null;
    this.module = module;
    assert engineProvider != null;
    this.engineProvider = engineProvider;
  }

  @Override
  public BokehController get() {  
    // Whatever toController returns becomes the controller that the rest of the graph receives.
    return dagger.internal.Preconditions.checkNotNull(module.toController(engineProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<BokehController> create(
      BokehDualCameraStore.DualCameraStoreBinding module,
      javax.inject.Provider<BokehPreviewEngine> engineProvider) {  
    return new BokehEngineModule_ProvideEngineFactory(module, engineProvider);
  }
}
