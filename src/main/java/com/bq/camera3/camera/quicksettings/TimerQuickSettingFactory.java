/*
 * Builds TimerQuickSetting instances. Each get() call reads the QuickSettingsPlugin, CameraStore
 * and SettingsStore providers in that order, passes the values to the constructor, and runs the
 * members injector on the result before returning it. No instance is cached, so every call builds
 * a new object. The static create method forwards to the constructor.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class TimerQuickSettingFactory implements Factory<TimerQuickSetting> {
  private final MembersInjector<TimerQuickSetting> membersInjector;

  private final Provider<QuickSettingsPlugin> quickSettingsPluginProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public TimerQuickSettingFactory(
      MembersInjector<TimerQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPluginProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    // These asserts run only with assertions enabled; otherwise a null provider surfaces as a
    // NullPointerException in get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert quickSettingsPluginProvider != null;
    this.quickSettingsPluginProvider = quickSettingsPluginProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public TimerQuickSetting get() {
    // The providers are queried left to right in the constructor's parameter order. Member
    // injection follows construction, and injectMembers returns that same object.
    return MembersInjectors.injectMembers(
        membersInjector,
        new TimerQuickSetting(
            quickSettingsPluginProvider.get(),
            cameraStoreProvider.get(),
            settingsStoreProvider.get()));
  }

  public static Factory<TimerQuickSetting> create(
      MembersInjector<TimerQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPluginProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    // Forwards the four arguments to the constructor unchanged.
    return new TimerQuickSettingFactory(
        membersInjector, quickSettingsPluginProvider, cameraStoreProvider, settingsStoreProvider);
  }
}
