/*
 * Exposes a SoundPlayerStore as a generic Store<?>: each get takes a SoundPlayerStore from the
 * provider and passes it through SoundPlayerStore.StoreBindings.provideStore.
 */
package com.bq.camera3.camera.sound;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.flux.Store;

import javax.inject.Provider;

public final class SoundStoreFactory implements Factory<Store<?>> {
  private final Provider<SoundPlayerStore> soundPlayerStoreProvider;

  public SoundStoreFactory(Provider<SoundPlayerStore> soundPlayerStoreProvider) {
    assert soundPlayerStoreProvider != null;
    this.soundPlayerStoreProvider = soundPlayerStoreProvider;
  }

  @Override
  public Store<?> get() {
    return provideStore();
  }

  public static Factory<Store<?>> create(Provider<SoundPlayerStore> soundPlayerStoreProvider) {
    return new SoundStoreFactory(soundPlayerStoreProvider);
  }

  public Store<?> provideStore() {
    // If the binding method returns null, Preconditions.checkNotNull throws NullPointerException
    // with this message, so get never returns null.
    return Preconditions.checkNotNull(
        SoundPlayerStore.StoreBindings.provideStore(soundPlayerStoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
