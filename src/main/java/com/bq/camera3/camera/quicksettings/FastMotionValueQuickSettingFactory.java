/*
 * Builds FastMotionValueQuickSetting objects for Dagger from a camera store, a settings store and
 * the quick settings plugin, each held as a Provider. Every get() resolves the three, constructs
 * the setting, and runs the members injector over it before returning. create() is the static way
 * to obtain the factory.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class FastMotionValueQuickSettingFactory
    implements
      Factory<FastMotionValueQuickSetting> {
  private final MembersInjector<FastMotionValueQuickSetting> membersInjector;

  private final Provider<CameraStore> cameraStore;

  private final Provider<SettingsStore> settingsStore;

  /**
   * This setting takes the plugin last, unlike most sibling factories; the fields and arguments
   * follow that order.
   */
  private final Provider<QuickSettingsPlugin> quickSettingsPlugin;

  public FastMotionValueQuickSettingFactory(
      MembersInjector<FastMotionValueQuickSetting> membersInjector,
      Provider<CameraStore> cameraStore, Provider<SettingsStore> settingsStore,
      Provider<QuickSettingsPlugin> quickSettingsPlugin) {
    // Assertions guard against null providers only when enabled; otherwise the null is kept until
    // newInstance() dereferences it.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert quickSettingsPlugin != null;
    this.quickSettingsPlugin = quickSettingsPlugin;
  }

  @Override public FastMotionValueQuickSetting get() {
    return newInstance();
  }

  public FastMotionValueQuickSetting newInstance() {
    // Builds a new object each time; the setting's constructor expects camera store, settings
    // store, then plugin, and swapping them would not compile.
    return MembersInjectors.injectMembers(membersInjector, new FastMotionValueQuickSetting(cameraStore.get(), settingsStore.get(), quickSettingsPlugin.get()));
  }

  public static Factory<FastMotionValueQuickSetting> create(
      MembersInjector<FastMotionValueQuickSetting> membersInjector,
      Provider<CameraStore> cameraStore, Provider<SettingsStore> settingsStore,
      Provider<QuickSettingsPlugin> quickSettingsPlugin) {
    return new FastMotionValueQuickSettingFactory(membersInjector, cameraStore, settingsStore, quickSettingsPlugin);
  }
}
