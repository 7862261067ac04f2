/*
 * Supplies a PreviewController by first resolving a DefaultPreviewController from its provider and
 * then passing it to the module's providePreviewController, which chooses what is returned.
 */
package com.bq.camera3.camera.preview;

public final class PreviewProviderFactory implements dagger.internal.Factory<PreviewController> {
  private final PreviewStore.PreviewStoreModule module;
  private final javax.inject.Provider<DefaultPreviewController> defaultPreviewControllerProvider;
  public PreviewProviderFactory(PreviewStore.PreviewStoreModule module, javax.inject.Provider<DefaultPreviewController> defaultPreviewControllerProvider) {
    assert module != null;
    this.module = module;
    assert defaultPreviewControllerProvider != null;
    this.defaultPreviewControllerProvider = defaultPreviewControllerProvider;
  }

  @Override
  public PreviewController get() {
    // The default controller is resolved on every call, before the module runs. A null from the
    // module raises a NullPointerException with the given message.
    return dagger.internal.Preconditions.checkNotNull(module.providePreviewController(defaultPreviewControllerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<PreviewController> create(PreviewStore.PreviewStoreModule module, javax.inject.Provider<DefaultPreviewController> defaultPreviewControllerProvider) {
    return new PreviewProviderFactory(module, defaultPreviewControllerProvider);
  }
}
