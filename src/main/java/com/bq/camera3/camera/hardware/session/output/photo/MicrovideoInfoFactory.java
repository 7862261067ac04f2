/*
 * Dagger factory for a MicrovideoSession. Each call to get runs provideMicrovideoInfo, which draws
 * a MicrovideoEncoder from its provider and hands it to
 * PhotoStore.PhotoProviders.provideMicrovideoInfo. A null result makes Preconditions.checkNotNull
 * throw a NullPointerException with the message shown.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.camera.hardware.session.output.photo.microvideo.MicrovideoEncoder;
import com.bq.camera3.camera.hardware.session.output.photo.microvideo.MicrovideoSession;

import javax.inject.Provider;

public final class MicrovideoInfoFactory implements Factory<MicrovideoSession> {
  private final PhotoStore.PhotoProviders photoStore;
  private final Provider<MicrovideoEncoder> microvideoProvider;

  public MicrovideoInfoFactory(PhotoStore.PhotoProviders photoStore, Provider<MicrovideoEncoder> microvideoProvider) {
    // These asserts check the arguments only when Java assertions are enabled; otherwise a null is
    // stored and causes a NullPointerException on the first provide call.
    assert photoStore != null;
    this.photoStore = photoStore;
    assert microvideoProvider != null;
    this.microvideoProvider = microvideoProvider;
  }

  @Override
  public MicrovideoSession get() {
    return provideMicrovideoInfo();
  }

  public MicrovideoSession provideMicrovideoInfo() {
    return Preconditions.checkNotNull(photoStore.provideMicrovideoInfo(microvideoProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MicrovideoSession> create(PhotoStore.PhotoProviders photoStore, Provider<MicrovideoEncoder> microvideoProvider) {
    return new MicrovideoInfoFactory(photoStore, microvideoProvider);
  }
}
