/*
 * Supplies a VideoController for injection: every get() pulls a VideoOutputController from its
 * provider and returns what VideoStore.Bindings.asVideoController makes of it, failing through
 * Preconditions.checkNotNull if that is null.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoSessionProvider implements Factory<VideoController> {
  private final VideoStore.Bindings videoStore;
  private final Provider<VideoOutputController> sourceProvider;

  public VideoSessionProvider(VideoStore.Bindings videoStore, Provider<VideoOutputController> sourceProvider) {
    assert videoStore != null;
    this.videoStore = videoStore;
    assert sourceProvider != null;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public VideoController get() {
    // The provider is asked on each call, so whether repeated calls share one controller depends
    // on that provider's scope.
    return Preconditions.checkNotNull(videoStore.asVideoController(sourceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoController> create(VideoStore.Bindings videoStore, Provider<VideoOutputController> sourceProvider) {
    return new VideoSessionProvider(videoStore, sourceProvider);
  }
}
