/*
 * Builds a ConnectivityPlugin from the Activity supplied by activityProvider and then runs the
 * members injector on it. Each get call creates a new plugin, and with it a new broadcast
 * receiver.
 */
package com.bq.camera3.common.connectivity;

import dagger.MembersInjector;

import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import android.app.Activity;

import javax.inject.Provider;

public final class ConnectivityPluginFactory implements Factory<ConnectivityPlugin> {
  private final MembersInjector<ConnectivityPlugin> injector;

  private final Provider<Activity> activityProvider;

  public ConnectivityPluginFactory(
      MembersInjector<ConnectivityPlugin> injector, Provider<Activity> activityProvider) {
    assert injector != null;
    this.injector = injector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  @Override
  public ConnectivityPlugin get() {
    // Injection runs after the constructor, so fields that the injector fills are not yet set
    // while the constructor runs.
    return MembersInjectors.injectMembers(
        injector, new ConnectivityPlugin(activityProvider.get()));
  }

  public static Factory<ConnectivityPlugin> create(
      MembersInjector<ConnectivityPlugin> injector, Provider<Activity> activityProvider) {
    return new ConnectivityPluginFactory(injector, activityProvider);
  }
}
