/*
 * Produces a BokehNoSceneTooltip on demand for Dagger. On each request it pulls an activity, a
 * settings store, a 3A store and a face detection store from their providers, constructs the
 * tooltip with them in that order, and then applies the members injector to the new object. The
 * constructor and the static create method only store the injector and the four providers. All the
 * real work happens lazily in createInstance.
 */
package com.bq.camera3.camera.tooltips;

import android.app.Activity;

import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class FocusFaceTooltipFactory implements Factory<BokehNoSceneTooltip> {
  private final MembersInjector<BokehNoSceneTooltip> membersInjector;

  private final Provider<Activity> activityProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ThreeAStore> threeAStoreProvider;

  private final Provider<FaceDetectionStore> faceDetectionStoreProvider;

  public FocusFaceTooltipFactory(
      MembersInjector<BokehNoSceneTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<FaceDetectionStore> faceDetectionStoreProvider) {
    // Assertions are off by default at run time, so a null provider can slip past these lines. It
    // then throws only when createInstance calls get on it.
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
  public BokehNoSceneTooltip get() {
    // Delegates straight to createInstance, so every call builds and injects a fresh tooltip.
    return createInstance();
  }

  public BokehNoSceneTooltip createInstance() {
    // The argument order must match the BokehNoSceneTooltip constructor parameters exactly. Member
    // injection runs only after construction finishes, and the same instance is returned.
    return MembersInjectors.injectMembers(
        membersInjector,
        new BokehNoSceneTooltip(
            activityProvider.get(),
            settingsStoreProvider.get(),
            threeAStoreProvider.get(),
            faceDetectionStoreProvider.get()));
  }

  /**
   * Static factory with the same parameters as the constructor.
   */
  public static Factory<BokehNoSceneTooltip> create(
      MembersInjector<BokehNoSceneTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<FaceDetectionStore> faceDetectionStoreProvider) {
    return new FocusFaceTooltipFactory(
        membersInjector,
        activityProvider,
        settingsStoreProvider,
        threeAStoreProvider,
        faceDetectionStoreProvider);
  }
}
