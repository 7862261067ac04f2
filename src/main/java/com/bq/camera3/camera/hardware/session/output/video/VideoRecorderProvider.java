/*
 * Supplies a VideoOutput for injection by wrapping a MediaRecorderOutput: get() fetches one from
 * the provider on each call, passes it to VideoStore.Bindings.asMediaRecorderOutput, and rejects a
 * null result through Preconditions.checkNotNull.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoRecorderProvider implements Factory<VideoOutput> {
  private final VideoStore.Bindings videoStore;
  private final Provider<MediaRecorderOutput> sourceProvider;

  public VideoRecorderProvider(VideoStore.Bindings videoStore, Provider<MediaRecorderOutput> sourceProvider) {
    assert videoStore != null;
    this.videoStore = videoStore;
    assert sourceProvider != null;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public VideoOutput get() {
    return Preconditions.checkNotNull(videoStore.asMediaRecorderOutput(sourceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that only wraps the two providers; nothing is fetched until get() is
   * called.
   */
  public static Factory<VideoOutput> create(VideoStore.Bindings videoStore, Provider<MediaRecorderOutput> sourceProvider) {
    return new VideoRecorderProvider(videoStore, sourceProvider);
  }
}
