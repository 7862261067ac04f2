/*
 * Supplies a BokehFrameListener to Dagger: each get() asks the engine provider for a
 * BokehSingleCameraEngine and passes it to the binding module's toController, and the object that
 * returns is what callers receive.
 */
package com.bq.camera3.camera.hardware.bokeh;

public final class BokehModule_ProvideEngineFactory implements dagger.internal.Factory<BokehFrameListener> {
  private final BokehSingleCameraStore.SingleCameraStoreBinding module;

  private final javax.inject.Provider<BokehSingleCameraEngine> engineProvider;

  public BokehModule_ProvideEngineFactory(
      BokehSingleCameraStore.SingleCameraStoreBinding module,
      javax.inject.Provider<BokehSingleCameraEngine> engineProvider) {  
    // These asserts only run when JVM assertions are enabled; otherwise a null argument is stored
    // and fails later inside get().
    assert module != null;
    this.module = module;
    assert engineProvider != null;
    this.engineProvider = engineProvider;
  }

  @Override
  public BokehFrameListener get() {  
    // A null from toController is turned into a NullPointerException with this message instead of
    // being handed to the dependent.
    return dagger.internal.Preconditions.checkNotNull(
        module.toController(engineProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static wiring entry point, equivalent to calling the constructor with the same two arguments.
   */
  public static dagger.internal.Factory<BokehFrameListener> create(
      BokehSingleCameraStore.SingleCameraStoreBinding module,
      javax.inject.Provider<BokehSingleCameraEngine> engineProvider) {  
    return new BokehModule_ProvideEngineFactory(module, engineProvider);
  }
}
