/*
 * Exposes a PreviewStore as a generic Store by resolving it from its provider and passing it
 * through the module's static asStore method.
 */
package com.bq.camera3.camera.preview;

import com.bq.camera3.flux.Store;

public final class PreviewStoreProviderFactory implements dagger.internal.Factory<Store<?>> {
  private final javax.inject.Provider<PreviewStore> previewStoreProvider;
  public PreviewStoreProviderFactory(javax.inject.Provider<PreviewStore> previewStoreProvider) {
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
  }

  @Override
  public Store<?> get() {
    // A new resolution happens on every get; a null from asStore raises a NullPointerException
    // with the given message.
    return dagger.internal.Preconditions.checkNotNull(PreviewStore.PreviewStoreModule.asStore(previewStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static dagger.internal.Factory<Store<?>> create(javax.inject.Provider<PreviewStore> previewStoreProvider) {
    return new PreviewStoreProviderFactory(previewStoreProvider);
  }
}
