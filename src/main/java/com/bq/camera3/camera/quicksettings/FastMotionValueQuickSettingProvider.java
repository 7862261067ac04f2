/*
 * Turns a FastMotionValueQuickSetting into a common Plugin for Dagger. get() delegates to
 * provideFastMotionValueQuickSetting, which pulls one setting from the wrapped provider and hands
 * it to FastMotionValueQuickSetting.PluginModule.bindPlugin.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FastMotionValueQuickSettingProvider
    implements
      Factory<Plugin> {
  private final Provider<FastMotionValueQuickSetting> fastMotionValueQuickSettingProvider;

  public FastMotionValueQuickSettingProvider(
      Provider<FastMotionValueQuickSetting> fastMotionValueQuickSettingProvider) {
    assert fastMotionValueQuickSettingProvider != null;
    this.fastMotionValueQuickSettingProvider = fastMotionValueQuickSettingProvider;
  }

  @Override public Plugin get() {
    return provideFastMotionValueQuickSetting();
  }

  public Plugin provideFastMotionValueQuickSetting() {
    // checkNotNull rejects a null Plugin by throwing a NullPointerException carrying this message,
    // so callers never receive null.
    return Preconditions.checkNotNull(FastMotionValueQuickSetting.PluginModule.bindPlugin(fastMotionValueQuickSettingProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(
      Provider<FastMotionValueQuickSetting> fastMotionValueQuickSettingProvider) {
    return new FastMotionValueQuickSettingProvider(fastMotionValueQuickSettingProvider);
  }
}
