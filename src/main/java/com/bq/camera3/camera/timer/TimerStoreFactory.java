/*
 * Builds a TimerStore from the controller provider and then runs the members injector on it. The
 * store's package-private constructor is reachable here because this factory shares its package.
 */
package com.bq.camera3.camera.timer;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class TimerStoreFactory implements Factory<TimerStore> {
  private final MembersInjector<TimerStore> membersInjector;
  private final Provider<TimerController> timerControllerProvider;

  public TimerStoreFactory(
      MembersInjector<TimerStore> membersInjector,
      Provider<TimerController> timerControllerProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert timerControllerProvider != null;
    this.timerControllerProvider = timerControllerProvider;
  }

  @Override
  public TimerStore get() {
    // Injection follows construction, so anything the injector sets is absent while the
    // constructor runs.
    return MembersInjectors.injectMembers(
        membersInjector, new TimerStore(timerControllerProvider.get()));
  }

  public static Factory<TimerStore> create(
      MembersInjector<TimerStore> membersInjector,
      Provider<TimerController> timerControllerProvider) {
    return new TimerStoreFactory(membersInjector, timerControllerProvider);
  }
}
