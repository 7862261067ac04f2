/*
 * Creates a new PerflockStore with its no-argument constructor on each get call. It runs the given
 * members injector on that store before returning it. The field named storeProvider holds that
 * injector, not a provider.
 */
package com.bq.camera3.camera.hardware.perflock;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class PerflockStoreFactory implements Factory<PerflockStore> {
  private final MembersInjector<PerflockStore> storeProvider;

  public PerflockStoreFactory(MembersInjector<PerflockStore> storeProvider) {
    assert storeProvider != null;
    this.storeProvider = storeProvider;
  }

  @Override
  public PerflockStore get() {
    return MembersInjectors.injectMembers(storeProvider, new PerflockStore());
  }

  public static Factory<PerflockStore> create(MembersInjector<PerflockStore> storeProvider) {
    return new PerflockStoreFactory(storeProvider);
  }
}
