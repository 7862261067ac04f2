/*
 * Builds a new BokehLowLightTooltip each time one is requested for dependency injection. The
 * constructor stores a members injector and one provider for each tooltip constructor argument.
 * Each get() call pulls the activity, the settings store and both bokeh stores from their
 * providers, constructs the tooltip with them, and runs the members injector on the new instance
 * before returning it. The static create method is a shorthand for the constructor.
 */
package com.bq.camera3.camera.tooltips;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

import javax.inject.Provider;

public final class BokehTooltipPresenterFactory implements Factory<BokehLowLightTooltip> {
  private final MembersInjector<BokehLowLightTooltip> membersInjector;

  private final Provider<Activity> activityProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<BokehDualCameraStore> bokehDualCameraStoreProvider;

  private final Provider<BokehSingleCameraStore> bokehSingleCameraStoreProvider;

  public BokehTooltipPresenterFactory(
      MembersInjector<BokehLowLightTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<BokehDualCameraStore> bokehDualCameraStoreProvider,
      Provider<BokehSingleCameraStore> bokehSingleCameraStoreProvider) {
    // Java asserts only run when assertions are enabled at runtime. With them off, a null argument
    // is stored without error and fails later inside get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert bokehDualCameraStoreProvider != null;
    this.bokehDualCameraStoreProvider = bokehDualCameraStoreProvider;
    assert bokehSingleCameraStoreProvider != null;
    this.bokehSingleCameraStoreProvider = bokehSingleCameraStoreProvider;
  }

  @Override
  public BokehLowLightTooltip get() {
    // Every provider is asked again on each call, so whether the stores are shared instances
    // depends on each provider's own scoping. Field injection happens after construction, so the
    // tooltip's constructor cannot see injected members.
    return MembersInjectors.injectMembers(membersInjector, new BokehLowLightTooltip(activityProvider.get(), settingsStoreProvider.get(), bokehDualCameraStoreProvider.get(), bokehSingleCameraStoreProvider.get()));
  }

  public static Factory<BokehLowLightTooltip> create(
      MembersInjector<BokehLowLightTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<BokehDualCameraStore> bokehDualCameraStoreProvider,
      Provider<BokehSingleCameraStore> bokehSingleCameraStoreProvider) {
    // Returns the same object the public constructor would build, typed as the Factory interface.
    return new BokehTooltipPresenterFactory(membersInjector, activityProvider, settingsStoreProvider, bokehDualCameraStoreProvider, bokehSingleCameraStoreProvider);
  }
}
