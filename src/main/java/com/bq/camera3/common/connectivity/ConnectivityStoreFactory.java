/*
 * Creates a new ConnectivityStore on each get call and passes it through the members injector
 * before returning it.
 */
package com.bq.camera3.common.connectivity;

import dagger.MembersInjector;

import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class ConnectivityStoreFactory implements Factory<ConnectivityStore> {
  private final MembersInjector<ConnectivityStore> injector;

  public ConnectivityStoreFactory(MembersInjector<ConnectivityStore> injector) {
    assert injector != null;
    this.injector = injector;
  }

  @Override
  public ConnectivityStore get() {
    // init is not called here, so the returned store has its dispatcher but no subscription yet.
    return MembersInjectors.injectMembers(injector, new ConnectivityStore());
  }

  public static Factory<ConnectivityStore> create(MembersInjector<ConnectivityStore> injector) {
    return new ConnectivityStoreFactory(injector);
  }
}
