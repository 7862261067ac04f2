/*
 * Dagger factory that builds a PrecaptureController from seven injected providers, resolving each
 * provider only when create is called.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;

/**
 * Implements the raw Factory type, so get returns Object; callers wanting a typed result use
 * create or the typed factory from createFactory.
 */
public final class PrecaptureControllerFactory implements dagger.internal.Factory {
  /**
   * Providers are stored, not resolved, so constructing this factory calls no provider's get.
   */
  private final javax.inject.Provider<Dispatcher> dispatcherProvider;

  private final javax.inject.Provider<CameraStore> cameraStoreProvider;

  private final javax.inject.Provider<SessionStore> sessionStoreProvider;

  private final javax.inject.Provider<PreviewStore> previewStoreProvider;

  private final javax.inject.Provider<ThreeAStore> threeAStoreProvider;

  private final javax.inject.Provider<SettingsStore> settingsStoreProvider;

  private final javax.inject.Provider<HandlerProvider> handlerProvider;

  /**
   * Delegates to create, so each get builds a new controller.
   */
  @Override
  public Object get() {
    return create();
  }

  public PrecaptureControllerFactory(javax.inject.Provider<Dispatcher> dispatcherProvider, javax.inject.Provider<CameraStore> cameraStoreProvider, javax.inject.Provider<SessionStore> sessionStoreProvider, javax.inject.Provider<PreviewStore> previewStoreProvider, javax.inject.Provider<ThreeAStore> threeAStoreProvider, javax.inject.Provider<SettingsStore> settingsStoreProvider, javax.inject.Provider<HandlerProvider> handlerProvider) {  
    // These checks run only when Java assertions are enabled. Otherwise a null provider is stored
    // and fails later in create with a NullPointerException.
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert handlerProvider != null;
    this.handlerProvider = handlerProvider;
  }

  /**
   * Calls every provider's get at this moment, in constructor-parameter order, and returns a new,
   * uncached PrecaptureController. Whether the stores are shared depends on the providers.
   */
  public PrecaptureController create() {  
    return new PrecaptureController(dispatcherProvider.get(), cameraStoreProvider.get(), sessionStoreProvider.get(), previewStoreProvider.get(), threeAStoreProvider.get(), settingsStoreProvider.get(), handlerProvider.get());
  }

  /**
   * Static helper returning this factory typed as Factory<PrecaptureController>, unlike the raw
   * type the class declares.
   */
  public static dagger.internal.Factory<PrecaptureController> createFactory(javax.inject.Provider<Dispatcher> dispatcherProvider, javax.inject.Provider<CameraStore> cameraStoreProvider, javax.inject.Provider<SessionStore> sessionStoreProvider, javax.inject.Provider<PreviewStore> previewStoreProvider, javax.inject.Provider<ThreeAStore> threeAStoreProvider, javax.inject.Provider<SettingsStore> settingsStoreProvider, javax.inject.Provider<HandlerProvider> handlerProvider) {  
    return new PrecaptureControllerFactory(dispatcherProvider, cameraStoreProvider, sessionStoreProvider, previewStoreProvider, threeAStoreProvider, settingsStoreProvider, handlerProvider);
  }
}
