/*
 * Supplies HdrTooltip instances to Dagger. Each request reads the activity, settings store and
 * photo store providers, passes the three values to the HdrTooltip constructor in that order, and
 * then lets the members injector complete any field or method injection. The factory holds no
 * state beyond the injector and providers, so it builds each instance independently.
 */
package com.bq.camera3.camera.tooltips;

import android.app.Activity;

import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class PhotoSettingsTooltipFactory implements Factory<HdrTooltip> {
  private final MembersInjector<HdrTooltip> membersInjector;

  private final Provider<Activity> activityProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  public PhotoSettingsTooltipFactory(
      MembersInjector<HdrTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<PhotoStore> photoStoreProvider) {
    // Effective only with assertions enabled. A null otherwise surfaces later as a
    // NullPointerException inside createInstance.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
  }

  @Override
  public HdrTooltip get() {
    // Each call yields a separate, freshly injected HdrTooltip.
    return createInstance();
  }

  public HdrTooltip createInstance() {
    // The provider values are fetched in constructor-parameter order. Member injection follows
    // construction, so constructor code cannot see injected fields.
    return MembersInjectors.injectMembers(
        membersInjector,
        new HdrTooltip(
            activityProvider.get(), settingsStoreProvider.get(), photoStoreProvider.get()));
  }

  /**
   * Static form of the constructor with identical parameters.
   */
  public static Factory<HdrTooltip> create(
      MembersInjector<HdrTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<PhotoStore> photoStoreProvider) {
    return new PhotoSettingsTooltipFactory(
        membersInjector, activityProvider, settingsStoreProvider, photoStoreProvider);
  }
}
