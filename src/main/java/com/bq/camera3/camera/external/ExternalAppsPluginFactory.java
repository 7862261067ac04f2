/*
 * Builds an ExternalAppsPlugin for Dagger. get() obtains a StorageStore from its provider,
 * constructs the plugin with it, and then runs the members injector on that instance before
 * returning it.
 */
package com.bq.camera3.camera.external;

import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import dagger.MembersInjector;

import com.bq.camera3.camera.storage.StorageStore;

import javax.inject.Provider;

public final class ExternalAppsPluginFactory implements Factory<ExternalAppsPlugin> {
  private final MembersInjector<ExternalAppsPlugin> membersInjector;

  private final Provider<StorageStore> storageStoreProvider;

  public ExternalAppsPluginFactory(
      MembersInjector<ExternalAppsPlugin> membersInjector, Provider<StorageStore> storageStoreProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert storageStoreProvider != null;
    this.storageStoreProvider = storageStoreProvider;
  }

  @Override
  public ExternalAppsPlugin get() {
    // Nothing is cached: each call returns a newly built plugin and asks the provider for a
    // StorageStore again.
    return MembersInjectors.injectMembers(membersInjector, new ExternalAppsPlugin(storageStoreProvider.get()));
  }

  public static Factory<ExternalAppsPlugin> create(
      MembersInjector<ExternalAppsPlugin> membersInjector, Provider<StorageStore> storageStoreProvider) {
    return new ExternalAppsPluginFactory(membersInjector, storageStoreProvider);
  }
}
