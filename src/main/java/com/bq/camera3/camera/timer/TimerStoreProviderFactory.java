/*
 * Exposes the timer store as a Store<?>. get() takes a TimerStore from the provider and upcasts it
 * through TimerStoreModule.asStore. It throws a NullPointerException with the quoted message if
 * that returns null.
 */
package com.bq.camera3.camera.timer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.flux.Store;

import javax.inject.Provider;

public final class TimerStoreProviderFactory implements Factory<Store<?>> {
  private final Provider<TimerStore> timerStoreProvider;

  public TimerStoreProviderFactory(Provider<TimerStore> timerStoreProvider) {
    assert timerStoreProvider != null;
    this.timerStoreProvider = timerStoreProvider;
  }

  @Override
  public Store<?> get() {
    return Preconditions.checkNotNull(
        TimerStore.TimerStoreModule.asStore(timerStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Store<?>> create(Provider<TimerStore> timerStoreProvider) {
    return new TimerStoreProviderFactory(timerStoreProvider);
  }
}
