/*
 * Supplies a VideoOutput for injection: each get() asks the TimeLapseRecorder provider for an
 * instance and hands it to VideoStore.Bindings.asTimeLapseOutput, and Preconditions.checkNotNull
 * turns a null result into an exception with the given message.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.camera.hardware.session.output.video.timelapse.TimeLapseRecorder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class VideoOutputProvider implements Factory<VideoOutput> {
  private final VideoStore.Bindings videoStore;
  private final Provider<TimeLapseRecorder> videoSource;

  public VideoOutputProvider(VideoStore.Bindings videoStore, Provider<TimeLapseRecorder> videoSource) {
    // The asserts run only when assertions are enabled; otherwise a null argument is stored and
    // fails at the first get().
    assert videoStore != null;
    this.videoStore = videoStore;
    assert videoSource != null;
    this.videoSource = videoSource;
  }

  @Override
  public VideoOutput get() {
    return Preconditions.checkNotNull(videoStore.asTimeLapseOutput(videoSource.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoOutput> create(VideoStore.Bindings videoStore, Provider<TimeLapseRecorder> videoSource) {
    return new VideoOutputProvider(videoStore, videoSource);
  }
}
