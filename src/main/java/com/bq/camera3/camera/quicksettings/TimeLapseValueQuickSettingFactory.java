/*
 * Builds TimeLapseValueQuickSetting instances from an Android Activity and three other
 * dependencies. Each get() call reads the Activity, QuickSettingsPlugin, SettingsStore and
 * CameraStore providers in that order and passes the values to the constructor. The new object
 * then goes through member injection before it is returned. Every call yields a new object, since
 * none is stored. The static create method forwards to the constructor.
 */
package com.bq.camera3.camera.quicksettings;

import android.app.Activity;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class TimeLapseValueQuickSettingFactory implements Factory<TimeLapseValueQuickSetting> {
  private final MembersInjector<TimeLapseValueQuickSetting> membersInjector;

  /**
   * Supplies the Activity handed to each new setting; this factory reads it on every get() call
   * and does not hold the Activity itself.
   */
  private final Provider<Activity> activityProvider;

  private final Provider<QuickSettingsPlugin> quickSettingsPluginProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  public TimeLapseValueQuickSettingFactory(
      MembersInjector<TimeLapseValueQuickSetting> membersInjector,
      Provider<Activity> activityProvider,
      Provider<QuickSettingsPlugin> quickSettingsPluginProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CameraStore> cameraStoreProvider) {
    // The asserts take effect only when the JVM runs with assertions enabled; without them a null
    // provider is stored and get() then throws a NullPointerException.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert quickSettingsPluginProvider != null;
    this.quickSettingsPluginProvider = quickSettingsPluginProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
  }

  @Override
  public TimeLapseValueQuickSetting get() {
    // Arguments are evaluated left to right, so the Activity provider is read first and the camera
    // store last. injectMembers runs on the fully built object and returns it, so injected fields
    // are unset during construction.
    return MembersInjectors.injectMembers(
        membersInjector,
        new TimeLapseValueQuickSetting(
            activityProvider.get(),
            quickSettingsPluginProvider.get(),
            settingsStoreProvider.get(),
            cameraStoreProvider.get()));
  }

  public static Factory<TimeLapseValueQuickSetting> create(
      MembersInjector<TimeLapseValueQuickSetting> membersInjector,
      Provider<Activity> activityProvider,
      Provider<QuickSettingsPlugin> quickSettingsPluginProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CameraStore> cameraStoreProvider) {
    // Forwards all five arguments to the constructor in the same order.
    return new TimeLapseValueQuickSettingFactory(
        membersInjector,
        activityProvider,
        quickSettingsPluginProvider,
        settingsStoreProvider,
        cameraStoreProvider);
  }
}
