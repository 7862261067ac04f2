/*
 * Presents a MicrophoneQuickSetting as a common Plugin. Each get() takes a setting from the
 * wrapped provider and passes it to MicrophoneQuickSetting.PluginAccessor.toPlugin.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class MicrophoneQuickSettingProvider
    implements
      Factory<Plugin> {
  private final Provider<MicrophoneQuickSetting> microphoneQuickSettingProvider;

  public MicrophoneQuickSettingProvider(
      Provider<MicrophoneQuickSetting> microphoneQuickSettingProvider) {
    assert microphoneQuickSettingProvider != null;
    this.microphoneQuickSettingProvider = microphoneQuickSettingProvider;
  }

  @Override public Plugin get() {
    return provideMicrophoneQuickSetting();
  }

  public Plugin provideMicrophoneQuickSetting() {
    // A null from toPlugin is turned into a NullPointerException with this message, so get() never
    // returns null.
    return Preconditions.checkNotNull(MicrophoneQuickSetting.PluginAccessor.toPlugin(microphoneQuickSettingProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(
      Provider<MicrophoneQuickSetting> microphoneQuickSettingProvider) {
    return new MicrophoneQuickSettingProvider(microphoneQuickSettingProvider);
  }
}
