/*
 * Builds SettingsButtonQuickSetting instances from a members injector and four dependency
 * providers. Each get() call reads the QuickSettingsPlugin, SessionStore, CameraStore and
 * SettingsStore providers in that order and passes the values to the constructor. The new object
 * then goes through member injection before it is returned. No instance is kept, so every call
 * yields a new object. The static create method forwards its arguments to the constructor
 * unchanged.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class SettingsButtonQuickSettingFactory implements Factory<SettingsButtonQuickSetting> {
  private final MembersInjector<SettingsButtonQuickSetting> membersInjector;

  private final Provider<QuickSettingsPlugin> quickSettingsPluginProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public SettingsButtonQuickSettingFactory(
      MembersInjector<SettingsButtonQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPluginProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    // The asserts are checked only with assertions enabled; otherwise a null provider is kept and
    // the failure surfaces as a NullPointerException in get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert quickSettingsPluginProvider != null;
    this.quickSettingsPluginProvider = quickSettingsPluginProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public SettingsButtonQuickSetting get() {
    // The arguments are evaluated left to right, matching the constructor's parameter order.
    // injectMembers runs the members injector on the finished object and returns that same object,
    // so fields it injects are not available inside the constructor.
    return MembersInjectors.injectMembers(
        membersInjector,
        new SettingsButtonQuickSetting(
            quickSettingsPluginProvider.get(),
            sessionStoreProvider.get(),
            cameraStoreProvider.get(),
            settingsStoreProvider.get()));
  }

  /**
   * Forwards all five arguments to the constructor in the same order.
   */
  public static Factory<SettingsButtonQuickSetting> create(
      MembersInjector<SettingsButtonQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPluginProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    return new SettingsButtonQuickSettingFactory(
        membersInjector,
        quickSettingsPluginProvider,
        sessionStoreProvider,
        cameraStoreProvider,
        settingsStoreProvider);
  }
}
