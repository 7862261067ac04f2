/*
 * Builds a RootViewControllerPlugin for Dagger. get() fetches a RotationStore from its provider
 * and passes it to the plugin's constructor. It then runs the members injector on the new
 * instance, so constructor arguments are in place before field injection.
 */
package com.bq.camera3.camera.core;

import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import dagger.MembersInjector;

import com.bq.camera3.camera.rotation.RotationStore;

import javax.inject.Provider;

public final class RootViewControllerPluginFactory implements Factory<RootViewControllerPlugin> {
  private final MembersInjector<RootViewControllerPlugin> membersInjector;

  private final Provider<RotationStore> rotationStoreProvider;

  public RootViewControllerPluginFactory(
      MembersInjector<RootViewControllerPlugin> membersInjector,
      Provider<RotationStore> rotationStoreProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
  }

  @Override
  public RootViewControllerPlugin get() {
    // Nothing is cached: every get() call builds a new plugin and asks the provider for a
    // RotationStore again.
    return MembersInjectors.injectMembers(membersInjector, new RootViewControllerPlugin(rotationStoreProvider.get()));
  }

  public static Factory<RootViewControllerPlugin> create(
      MembersInjector<RootViewControllerPlugin> membersInjector,
      Provider<RotationStore> rotationStoreProvider) {
    return new RootViewControllerPluginFactory(membersInjector, rotationStoreProvider);
  }
}
