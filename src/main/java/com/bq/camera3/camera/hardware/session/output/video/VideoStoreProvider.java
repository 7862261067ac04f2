/*
 * Exposes the VideoStore as a generic Store<?> for injection: get() fetches the VideoStore from
 * its provider and passes it through the static VideoStore.Bindings.asStore, which needs no
 * Bindings instance, so this factory holds only the one provider.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.flux.Store;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoStoreProvider implements Factory<Store<?>> {
  private final Provider<VideoStore> videoStoreProvider;

  public VideoStoreProvider(Provider<VideoStore> videoStoreProvider) {
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
  }

  @Override
  public Store<?> get() {
    return Preconditions.checkNotNull(VideoStore.Bindings.asStore(videoStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Store<?>> create(Provider<VideoStore> videoStoreProvider) {
    return new VideoStoreProvider(videoStoreProvider);
  }
}
