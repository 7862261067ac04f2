/*
 * Creates a FocusLockTooltip for Dagger from two providers, an activity and a 3A store. On each
 * get it resolves both, constructs the tooltip, and then runs the members injector on it before
 * returning it.
 */
package com.bq.camera3.camera.tooltips;

import android.app.Activity;

import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class FocusTooltipFactory implements Factory<FocusLockTooltip> {
  private final MembersInjector<FocusLockTooltip> membersInjector;

  private final Provider<Activity> activityProvider;

  private final Provider<ThreeAStore> threeAStoreProvider;

  public FocusTooltipFactory(
      MembersInjector<FocusLockTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<ThreeAStore> threeAStoreProvider) {
    // When assertions are disabled, these null checks do nothing and a null provider fails only on
    // first use.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
  }

  @Override
  public FocusLockTooltip get() {
    // A new tooltip is built per call; nothing is cached.
    return createInstance();
  }

  public FocusLockTooltip createInstance() {
    // Construction comes first and member injection second, and injectMembers returns the same
    // object.
    return MembersInjectors.injectMembers(
        membersInjector, new FocusLockTooltip(activityProvider.get(), threeAStoreProvider.get()));
  }

  /**
   * Convenience static factory equivalent to calling the constructor.
   */
  public static Factory<FocusLockTooltip> create(
      MembersInjector<FocusLockTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<ThreeAStore> threeAStoreProvider) {
    return new FocusTooltipFactory(membersInjector, activityProvider, threeAStoreProvider);
  }
}
