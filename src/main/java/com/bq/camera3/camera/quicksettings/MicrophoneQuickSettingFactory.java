/*
 * Builds MicrophoneQuickSetting objects for Dagger from stored providers for the quick settings
 * plugin, camera store and settings store. Each get() resolves those three, constructs the
 * setting, then runs the members injector over it and returns it. create() is the static entry
 * point for wiring.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class MicrophoneQuickSettingFactory
    implements
      Factory<MicrophoneQuickSetting> {
  /**
   * Applied to each new setting once its constructor has run, to fill its injected members.
   */
  private final MembersInjector<MicrophoneQuickSetting> membersInjector;

  private final Provider<QuickSettingsPlugin> quickSettingsPlugin;

  private final Provider<CameraStore> cameraStore;

  private final Provider<SettingsStore> settingsStore;

  public MicrophoneQuickSettingFactory(
      MembersInjector<MicrophoneQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPlugin,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore) {
    // Asserts only work with assertions enabled; otherwise a null provider is kept until the first
    // get() calls it.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert quickSettingsPlugin != null;
    this.quickSettingsPlugin = quickSettingsPlugin;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
  }

  @Override public MicrophoneQuickSetting get() {
    return newInstance();
  }

  public MicrophoneQuickSetting newInstance() {
    // Builds a new setting on each call; arguments go in the order the MicrophoneQuickSetting
    // constructor declares.
    return MembersInjectors.injectMembers(membersInjector, new MicrophoneQuickSetting(quickSettingsPlugin.get(), cameraStore.get(), settingsStore.get()));
  }

  public static Factory<MicrophoneQuickSetting> create(
      MembersInjector<MicrophoneQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPlugin, Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore) {
    return new MicrophoneQuickSettingFactory(membersInjector, quickSettingsPlugin, cameraStore, settingsStore);
  }
}
