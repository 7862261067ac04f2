/*
 * Creates SceneTooltip instances for Dagger from an activity provider and a scene detection store
 * provider. Each request constructs the tooltip from both resolved values and then runs the
 * members injector on the new object before returning it.
 */
package com.bq.camera3.camera.tooltips;

import android.app.Activity;

import com.bq.camera3.camera.scenedetection.SceneDetectionStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class SceneDetectionTooltipFactory implements Factory<SceneTooltip> {
  private final MembersInjector<SceneTooltip> membersInjector;

  private final Provider<Activity> activityProvider;

  private final Provider<SceneDetectionStore> sceneDetectionStoreProvider;

  public SceneDetectionTooltipFactory(
      MembersInjector<SceneTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SceneDetectionStore> sceneDetectionStoreProvider) {
    // Without assertions enabled, a null provider is accepted here and fails only when
    // createInstance first calls get on it.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert sceneDetectionStoreProvider != null;
    this.sceneDetectionStoreProvider = sceneDetectionStoreProvider;
  }

  @Override
  public SceneTooltip get() {
    // No caching: each call builds and injects a new SceneTooltip.
    return createInstance();
  }

  public SceneTooltip createInstance() {
    // Both providers are resolved anew on every call, and the results are passed in constructor
    // order. Member injection runs last, on the constructed object.
    return MembersInjectors.injectMembers(
        membersInjector,
        new SceneTooltip(activityProvider.get(), sceneDetectionStoreProvider.get()));
  }

  /**
   * Static factory taking the same arguments as the constructor.
   */
  public static Factory<SceneTooltip> create(
      MembersInjector<SceneTooltip> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SceneDetectionStore> sceneDetectionStoreProvider) {
    return new SceneDetectionTooltipFactory(
        membersInjector, activityProvider, sceneDetectionStoreProvider);
  }
}
