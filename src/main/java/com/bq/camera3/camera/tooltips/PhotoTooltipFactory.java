/*
 * Builds BurstTooltip objects for Dagger from an activity provider and a photo store provider.
 * Each get constructs a new tooltip from the two resolved values, then applies the members
 * injector to it and returns the same object.
 */
package com.bq.camera3.camera.tooltips;

import android.app.Activity;

import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class PhotoTooltipFactory implements Factory<BurstTooltip> {
  private final MembersInjector<BurstTooltip> membersInjector;

  private final Provider<Activity> activityProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  public PhotoTooltipFactory(
      MembersInjector<BurstTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<PhotoStore> photoStoreProvider) {
    // These asserts guard against null providers only when assertions are turned on at run time.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
  }

  @Override
  public BurstTooltip get() {
    // Calls createInstance, so a new tooltip is returned each time.
    return createInstance();
  }

  public BurstTooltip createInstance() {
    // The activity comes before the photo store, matching the BurstTooltip constructor. Injection
    // of members happens after construction.
    return MembersInjectors.injectMembers(
        membersInjector, new BurstTooltip(activityProvider.get(), photoStoreProvider.get()));
  }

  /**
   * Static equivalent of the constructor.
   */
  public static Factory<BurstTooltip> create(
      MembersInjector<BurstTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<PhotoStore> photoStoreProvider) {
    return new PhotoTooltipFactory(membersInjector, activityProvider, photoStoreProvider);
  }
}
