/*
 * Dagger factory that supplies the VideoOutput binding for fast motion. It passes the
 * FastMotionVideoOutput from its provider through bindings.asFastMotionOutput.
 * Preconditions.checkNotNull turns a null result from that binding into a NullPointerException
 * with the given message, so get() never returns null.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.camera.hardware.session.output.video.fastmotion.FastMotionVideoOutput;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class VideoModuleFastMotionFactory implements Factory<VideoOutput> {
  private final VideoStore.Bindings bindings;

  private final Provider<FastMotionVideoOutput> fastMotionOutputProvider;

  public VideoModuleFastMotionFactory(VideoStore.Bindings bindings,
      Provider<FastMotionVideoOutput> fastMotionOutputProvider) {
    // Checked only when assertions are enabled.
    assert bindings != null;
    this.bindings = bindings;
    assert fastMotionOutputProvider != null;
    this.fastMotionOutputProvider = fastMotionOutputProvider;
  }

  @Override
  public VideoOutput get() {
    return provide();
  }

  public VideoOutput provide() {
    // A new FastMotionVideoOutput is requested from the provider on each call.
    return Preconditions.checkNotNull(bindings.asFastMotionOutput(fastMotionOutputProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoOutput> create(VideoStore.Bindings bindings,
      Provider<FastMotionVideoOutput> fastMotionOutputProvider) {
    return new VideoModuleFastMotionFactory(bindings, fastMotionOutputProvider);
  }
}
