/*
 * Provides a VideoFpsQuickSetting as a common Plugin. get() takes one setting from the wrapped
 * provider and converts it with VideoFpsQuickSetting.VideoFpsSettingAccess.toCommonSetting.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class VideoFpsQuickSettingProvider
    implements
      Factory<Plugin> {
  private final Provider<VideoFpsQuickSetting> videoFpsQuickSettingProvider;

  public VideoFpsQuickSettingProvider(
      Provider<VideoFpsQuickSetting> videoFpsQuickSettingProvider) {
    assert videoFpsQuickSettingProvider != null;
    this.videoFpsQuickSettingProvider = videoFpsQuickSettingProvider;
  }

  @Override public Plugin get() {
    return provideVideoFpsQuickSetting();
  }

  public Plugin provideVideoFpsQuickSetting() {
    // A null conversion result makes checkNotNull throw a NullPointerException with this message,
    // so callers never see null.
    return Preconditions.checkNotNull(VideoFpsQuickSetting.VideoFpsSettingAccess.toCommonSetting(videoFpsQuickSettingProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<VideoFpsQuickSetting> videoFpsQuickSettingProvider
      ) {
    return new VideoFpsQuickSettingProvider(videoFpsQuickSettingProvider);
  }
}
