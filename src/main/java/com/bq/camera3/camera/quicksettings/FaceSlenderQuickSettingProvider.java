/*
 * Exposes a FaceSlenderQuickSetting as a common Plugin. On each get() it takes a setting from the
 * wrapped provider, passes it through FaceSlenderQuickSetting.PluginModule.bindPlugin, and returns
 * the resulting Plugin.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FaceSlenderQuickSettingProvider
    implements
      Factory<Plugin> {
  private final Provider<FaceSlenderQuickSetting> faceSlenderQuickSettingProvider;

  public FaceSlenderQuickSettingProvider(
      Provider<FaceSlenderQuickSetting> faceSlenderQuickSettingProvider) {
    assert faceSlenderQuickSettingProvider != null;
    this.faceSlenderQuickSettingProvider = faceSlenderQuickSettingProvider;
  }

  @Override public Plugin get() {
    return provideFaceSlenderQuickSetting();
  }

  public Plugin provideFaceSlenderQuickSetting() {
    // A null result from bindPlugin makes checkNotNull throw a NullPointerException with this
    // message instead of returning null.
    return Preconditions.checkNotNull(FaceSlenderQuickSetting.PluginModule.bindPlugin(faceSlenderQuickSettingProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(
      Provider<FaceSlenderQuickSetting> faceSlenderQuickSettingProvider) {
    return new FaceSlenderQuickSettingProvider(faceSlenderQuickSettingProvider);
  }
}
