/*
 * Dagger factory for the VideoOutput binding backed by SlowMotionOutput. It passes the provider's
 * SlowMotionOutput through bindings.asSlowMotionOutput. Preconditions.checkNotNull rejects a null
 * result with a NullPointerException carrying the given message.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.camera.hardware.session.output.video.slowmotion.SlowMotionOutput;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class VideoModuleSecondaryFactory implements Factory<VideoOutput> {
  private final VideoStore.Bindings bindings;

  private final Provider<SlowMotionOutput> slowMotionOutputProvider;

  public VideoModuleSecondaryFactory(VideoStore.Bindings bindings,
      Provider<SlowMotionOutput> slowMotionOutputProvider) {
    // Checked only when assertions are enabled.
    assert bindings != null;
    this.bindings = bindings;
    assert slowMotionOutputProvider != null;
    this.slowMotionOutputProvider = slowMotionOutputProvider;
  }

  @Override
  public VideoOutput get() {
    return provide();
  }

  public VideoOutput provide() {
    // Each call gets a value from the slow-motion provider, then validates it.
    return Preconditions.checkNotNull(bindings.asSlowMotionOutput(slowMotionOutputProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VideoOutput> create(VideoStore.Bindings bindings,
      Provider<SlowMotionOutput> slowMotionOutputProvider) {
    return new VideoModuleSecondaryFactory(bindings, slowMotionOutputProvider);
  }
}
