/*
 * Builds a new BokehMoveCloserTooltip every time it is asked, acting as a Dagger factory. Four
 * providers are read at creation time and passed to the tooltip constructor in a fixed order:
 * activity, settings store, 3A store, face detection store. The members injector then fills in any
 * injected fields or methods on the finished object. Both the static create method and the public
 * constructor only capture the injector and providers, so nothing is built until get is called.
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

public final class FaceExposureTooltipFactory implements Factory<BokehMoveCloserTooltip> {
  private final MembersInjector<BokehMoveCloserTooltip> membersInjector;

  private final Provider<Activity> activityProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ThreeAStore> threeAStoreProvider;

  private final Provider<FaceDetectionStore> faceDetectionStoreProvider;

  public FaceExposureTooltipFactory(
      MembersInjector<BokehMoveCloserTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<FaceDetectionStore> faceDetectionStoreProvider) {
    // These checks run only when the JVM has assertions enabled. Otherwise a null argument is
    // stored as is, and it fails with a NullPointerException only when get first dereferences it.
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
  public BokehMoveCloserTooltip get() {
    // No instance is cached here, so two calls return two distinct tooltips.
    return createInstance();
  }

  public BokehMoveCloserTooltip createInstance() {
    // The constructor runs before member injection, so the tooltip constructor cannot rely on
    // injected fields. injectMembers hands back the same object it was given.
    return MembersInjectors.injectMembers(
        membersInjector,
        new BokehMoveCloserTooltip(
            activityProvider.get(),
            settingsStoreProvider.get(),
            threeAStoreProvider.get(),
            faceDetectionStoreProvider.get()));
  }

  /**
   * Static entry point that mirrors the constructor one for one.
   */
  public static Factory<BokehMoveCloserTooltip> create(
      MembersInjector<BokehMoveCloserTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<FaceDetectionStore> faceDetectionStoreProvider) {
    return new FaceExposureTooltipFactory(
        membersInjector,
        activityProvider,
        settingsStoreProvider,
        threeAStoreProvider,
        faceDetectionStoreProvider);
  }
}
