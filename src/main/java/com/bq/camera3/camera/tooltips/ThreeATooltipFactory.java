/*
 * Builds FlashTooltip objects for Dagger. Each request reads an activity, a settings store and a
 * 3A store from their providers, constructs the tooltip with them in that order, and then runs the
 * members injector on it. Apart from the injector and providers, the factory keeps no state.
 */
package com.bq.camera3.camera.tooltips;

import android.app.Activity;

import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ThreeATooltipFactory implements Factory<FlashTooltip> {
  private final MembersInjector<FlashTooltip> membersInjector;

  private final Provider<Activity> activityProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ThreeAStore> threeAStoreProvider;

  public ThreeATooltipFactory(
      MembersInjector<FlashTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider) {
    // These null checks take effect only under enabled assertions. A null provider otherwise fails
    // later, inside createInstance.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
  }

  @Override
  public FlashTooltip get() {
    // Each call builds and injects a new FlashTooltip rather than reusing one.
    return createInstance();
  }

  public FlashTooltip createInstance() {
    // Constructor arguments are resolved in parameter order. injectMembers then completes field or
    // method injection and returns the same instance.
    return MembersInjectors.injectMembers(
        membersInjector,
        new FlashTooltip(
            activityProvider.get(), settingsStoreProvider.get(), threeAStoreProvider.get()));
  }

  /**
   * Static equivalent of the public constructor.
   */
  public static Factory<FlashTooltip> create(
      MembersInjector<FlashTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider) {
    return new ThreeATooltipFactory(
        membersInjector, activityProvider, settingsStoreProvider, threeAStoreProvider);
  }
}
