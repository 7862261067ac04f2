/*
 * Supplies the timer mode ImageMatcher from the static
 * PhotoStore.PhotoProviders.createTimerModeSettings and rejects a null return with
 * NullPointerException.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TimerModeSettingsProvider implements Factory<ImageMatcher> {
  /**
   * Holds no fields, so create() always returns this shared instance. Each get() still calls the
   * static factory method anew.
   */
  private static final TimerModeSettingsProvider INSTANCE = new TimerModeSettingsProvider();

  @Override
  public ImageMatcher get() {
    return provideOutput();
  }

  public ImageMatcher provideOutput() {
    ImageMatcher result = PhotoStore.PhotoProviders.createTimerModeSettings();
    Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Factory<ImageMatcher> create() {
    return INSTANCE;
  }
}
