/*
 * Builds a SoundPlayerStore on every get call: it constructs one from the App and SettingsStore
 * providers, then runs the members injector on it before returning it. The static create method
 * only wraps the constructor.
 */
package com.bq.camera3.camera.sound;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.settings.SettingsStore;

import javax.inject.Provider;

public final class SoundPlayerStoreFactory implements Factory<SoundPlayerStore> {
  private final MembersInjector<SoundPlayerStore> membersInjector;

  private final Provider<App> appProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public SoundPlayerStoreFactory(MembersInjector<SoundPlayerStore> membersInjector,
      Provider<App> appProvider, Provider<SettingsStore> settingsStoreProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later, when get is called.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public SoundPlayerStore get() {
    return provideSoundPlayerStore();
  }

  public static Factory<SoundPlayerStore> create(MembersInjector<SoundPlayerStore> membersInjector,
      Provider<App> appProvider, Provider<SettingsStore> settingsStoreProvider) {
    return new SoundPlayerStoreFactory(membersInjector, appProvider, settingsStoreProvider);
  }

  public SoundPlayerStore provideSoundPlayerStore() {
    // Each call makes a new instance; MembersInjectors.injectMembers returns the same object after
    // injecting into it.
    return MembersInjectors.injectMembers(
        membersInjector, new SoundPlayerStore(appProvider.get(), settingsStoreProvider.get()));
  }
}
