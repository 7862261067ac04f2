/*
 * Builds a new BokehDistanceTooltip each time one is requested for dependency injection. The
 * constructor stores a members injector and one provider for each tooltip constructor argument.
 * Each get() call pulls the activity, the settings store, the three-A store and the face detection
 * store from their providers, constructs the tooltip, and then applies field injection to it
 * before returning it. The static create method only wraps the constructor.
 */
package com.bq.camera3.camera.tooltips;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore;
import com.bq.camera3.camera.settings.SettingsStore;

import javax.inject.Provider;

public final class TooltipPresenterFactory implements Factory<BokehDistanceTooltip> {
  private final MembersInjector<BokehDistanceTooltip> membersInjector;

  private final Provider<Activity> activityProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ThreeAStore> threeAStoreProvider;

  private final Provider<FaceDetectionStore> faceDetectionStoreProvider;

  public TooltipPresenterFactory(
      MembersInjector<BokehDistanceTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<FaceDetectionStore> faceDetectionStoreProvider) {
    // These asserts check nothing unless assertions are enabled at runtime. Otherwise a null
    // provider is kept and only fails when get() calls it.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert faceDetectionStoreProvider != null;
    this.faceDetectionStoreProvider = faceDetectionStoreProvider;
  }

  @Override
  public BokehDistanceTooltip get() {
    // Providers are queried afresh per call, so instance sharing follows their scoping. Members
    // are injected only after the constructor has run.
    return MembersInjectors.injectMembers(membersInjector, new BokehDistanceTooltip(activityProvider.get(), settingsStoreProvider.get(), threeAStoreProvider.get(), faceDetectionStoreProvider.get()));
  }

  public static Factory<BokehDistanceTooltip> create(
      MembersInjector<BokehDistanceTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<FaceDetectionStore> faceDetectionStoreProvider) {
    return new TooltipPresenterFactory(membersInjector, activityProvider, settingsStoreProvider, threeAStoreProvider, faceDetectionStoreProvider);
  }
}
