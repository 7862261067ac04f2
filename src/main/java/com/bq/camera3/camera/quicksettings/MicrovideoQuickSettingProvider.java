/*
 * Exposes a MicrovideoQuickSetting as a common Plugin. get() pulls a setting from the wrapped
 * provider and converts it with MicrovideoQuickSetting.PluginAccessor.toPlugin.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class MicrovideoQuickSettingProvider
    implements
      Factory<Plugin> {
  private final Provider<MicrovideoQuickSetting> microvideoQuickSettingProvider;

  public MicrovideoQuickSettingProvider(
      Provider<MicrovideoQuickSetting> microvideoQuickSettingProvider) {
    assert microvideoQuickSettingProvider != null;
    this.microvideoQuickSettingProvider = microvideoQuickSettingProvider;
  }

  @Override public Plugin get() {
    return provideMicrovideoQuickSetting();
  }

  public Plugin provideMicrovideoQuickSetting() {
    // checkNotNull makes a null conversion result throw a NullPointerException with this message
    // instead of returning it.
    return Preconditions.checkNotNull(MicrovideoQuickSetting.PluginAccessor.toPlugin(microvideoQuickSettingProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(
      Provider<MicrovideoQuickSetting> microvideoQuickSettingProvider) {
    return new MicrovideoQuickSettingProvider(microvideoQuickSettingProvider);
  }
}
