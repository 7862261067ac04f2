/*
 * Builds CrashReportingStore instances for Dagger in two steps. First, get constructs the store
 * from a ConnectivityStore, a Context and a CrashReportingController fetched from the providers.
 * It then hands the new object to the members injector, so the remaining fields are set before the
 * store is returned. The providers are queried afresh on each get call, so every call yields a new
 * store built from what they supply at that moment.
 */
package com.bq.camera3.common.log.crashreporting;

import android.content.Context;

import com.bq.camera3.common.connectivity.ConnectivityStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class CrashReportingStoreFactory implements Factory<com.bq.camera3.common.log.crashreporting.CrashReportingStore> {
  private final MembersInjector<com.bq.camera3.common.log.crashreporting.CrashReportingStore> crashReportingStoreMembersInjector;

  private final Provider<ConnectivityStore> connectivityStoreProvider;

  private final Provider<Context> contextProvider;

  /**
   * Named configProvider, but it supplies the CrashReportingController passed as the store's third
   * constructor argument.
   */
  private final Provider<CrashReportingController> configProvider;

  public CrashReportingStoreFactory(
      MembersInjector<com.bq.camera3.common.log.crashreporting.CrashReportingStore> crashReportingStoreMembersInjector,
      Provider<ConnectivityStore> connectivityStoreProvider, Provider<Context> contextProvider,
      Provider<CrashReportingController> configProvider) {
    assert crashReportingStoreMembersInjector != null;
    this.crashReportingStoreMembersInjector = crashReportingStoreMembersInjector;
    assert connectivityStoreProvider != null;
    this.connectivityStoreProvider = connectivityStoreProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert configProvider != null;
    this.configProvider = configProvider;
  }

  @Override
  public com.bq.camera3.common.log.crashreporting.CrashReportingStore get() {
    // Injection must follow construction; returning the bare constructor result would leave the
    // store's dispatcher field unset.
    return MembersInjectors.injectMembers(crashReportingStoreMembersInjector, new CrashReportingStore(connectivityStoreProvider.get(), contextProvider.get(), configProvider.get()));  }

  public static Factory<com.bq.camera3.common.log.crashreporting.CrashReportingStore> create(
      MembersInjector<com.bq.camera3.common.log.crashreporting.CrashReportingStore> crashReportingStoreMembersInjector,
      Provider<ConnectivityStore> connectivityStoreProvider, Provider<Context> contextProvider,
      Provider<CrashReportingController> configProvider) {
    return new CrashReportingStoreFactory(crashReportingStoreMembersInjector, connectivityStoreProvider, contextProvider, configProvider);
  }
}
