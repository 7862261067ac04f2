/*
 * Builds SkinWhiteningQuickSetting instances. Each get() call reads the QuickSettingsPlugin,
 * CameraStore and SettingsStore providers in that order, passes the values to the constructor, and
 * then runs the members injector on the new object before returning it. Nothing is cached, so
 * every call constructs a new object. The static create method forwards to the constructor.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class SkinWhiteningQuickSettingFactory
    implements Factory<SkinWhiteningQuickSetting> {
  private final MembersInjector<SkinWhiteningQuickSetting> membersInjector;

  private final Provider<QuickSettingsPlugin> quickSettingsPluginProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public SkinWhiteningQuickSettingFactory(
      MembersInjector<SkinWhiteningQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPluginProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    // These null checks apply only when assertions are enabled at runtime; otherwise a null
    // provider leads to a NullPointerException at the first get().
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
  public SkinWhiteningQuickSetting get() {
    // Constructor arguments are evaluated left to right in declaration order. Member injection
    // happens strictly after construction, on the same object, which is the one returned.
    return MembersInjectors.injectMembers(
        membersInjector,
        new SkinWhiteningQuickSetting(
            quickSettingsPluginProvider.get(),
            cameraStoreProvider.get(),
            settingsStoreProvider.get()));
  }

  public static Factory<SkinWhiteningQuickSetting> create(
      MembersInjector<SkinWhiteningQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPluginProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    // Forwards the four arguments to the constructor unchanged.
    return new SkinWhiteningQuickSettingFactory(
        membersInjector, quickSettingsPluginProvider, cameraStoreProvider, settingsStoreProvider);
  }
}
