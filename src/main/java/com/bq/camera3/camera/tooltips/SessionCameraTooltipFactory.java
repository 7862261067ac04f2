/*
 * Provides ExposureCompensationTooltip instances to Dagger. On each get it resolves four
 * providers, passes them to the tooltip constructor in a fixed order (activity, settings store,
 * session store, camera store), and then applies the members injector. The constructor and the
 * static create method only capture their arguments, so every tooltip is assembled lazily and
 * independently of earlier ones.
 */
package com.bq.camera3.camera.tooltips;

import android.app.Activity;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SessionCameraTooltipFactory implements Factory<ExposureCompensationTooltip> {
  private final MembersInjector<ExposureCompensationTooltip> membersInjector;

  private final Provider<Activity> activityProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  public SessionCameraTooltipFactory(
      MembersInjector<ExposureCompensationTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<CameraStore> cameraStoreProvider) {
    // Null providers are rejected here only when assertions are enabled. Otherwise the null is
    // stored and causes a NullPointerException on the first createInstance call.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
  }

  @Override
  public ExposureCompensationTooltip get() {
    // Delegates to createInstance, so successive calls return distinct tooltips.
    return createInstance();
  }

  public ExposureCompensationTooltip createInstance() {
    // The argument order must follow the ExposureCompensationTooltip constructor; swapping two
    // store providers of different types would not compile. Member injection happens after
    // construction, and the constructed object itself is returned.
    return MembersInjectors.injectMembers(
        membersInjector,
        new ExposureCompensationTooltip(
            activityProvider.get(),
            settingsStoreProvider.get(),
            sessionStoreProvider.get(),
            cameraStoreProvider.get()));
  }

  /**
   * Static factory mirroring the constructor one for one.
   */
  public static Factory<ExposureCompensationTooltip> create(
      MembersInjector<ExposureCompensationTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<CameraStore> cameraStoreProvider) {
    return new SessionCameraTooltipFactory(
        membersInjector,
        activityProvider,
        settingsStoreProvider,
        sessionStoreProvider,
        cameraStoreProvider);
  }
}
