/*
 * Supplies a FaceBeautyProcessor by asking the processor provider for an implementation and
 * passing it through the module's provides method.
 */
package com.bq.camera3.camera.hardware.session.output.photo.facebeauty;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FaceBeautyModuleProvider implements Factory<FaceBeautyProcessor> {
  private final FaceBeautyModule module;
  private final Provider<FaceBeautyProcessorImpl> processorProvider;

  public FaceBeautyModuleProvider(FaceBeautyModule module, Provider<FaceBeautyProcessorImpl> processorProvider) {
    // These checks run only when Java assertions are enabled; otherwise null arguments are stored
    // silently and fail later in get().
    assert module != null;
    this.module = module;
    assert processorProvider != null;
    this.processorProvider = processorProvider;
  }

  @Override
  public FaceBeautyProcessor get() {
    // A null from the module becomes a NullPointerException carrying this message rather than a
    // null result.
    return Preconditions.checkNotNull(module.provideFaceBeautyProcessor(processorProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FaceBeautyProcessor> create(FaceBeautyModule module, Provider<FaceBeautyProcessorImpl> processorProvider) {
    return new FaceBeautyModuleProvider(module, processorProvider);
  }
}
