package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;

/**
 * Provider-based factory: each get() or create() builds a new PrecaptureController from the
 * current provider values.
 */
public final class PrecaptureControllerFactory implements a.a.d_2 {
  private final javax.a.a_2<Dispatcher> dispatcherProvider;

  private final javax.a.a_2<CameraStore> cameraStoreProvider;

  private final javax.a.a_2<SessionStore> sessionStoreProvider;

  private final javax.a.a_2<PreviewStore> previewStoreProvider;

  private final javax.a.a_2<ThreeAStore> threeAStoreProvider;

  private final javax.a.a_2<SettingsStore> settingsStoreProvider;

  private final javax.a.a_2<HandlerProvider> handlerProvider;

  @Override
  public Object get() {
    return create();
  }

  public PrecaptureControllerFactory(javax.a.a_2<Dispatcher> dispatcherProvider, javax.a.a_2<CameraStore> cameraStoreProvider, javax.a.a_2<SessionStore> sessionStoreProvider, javax.a.a_2<PreviewStore> previewStoreProvider, javax.a.a_2<ThreeAStore> threeAStoreProvider, javax.a.a_2<SettingsStore> settingsStoreProvider, javax.a.a_2<HandlerProvider> handlerProvider) {  
    // These asserts run only when assertions are enabled, so a null provider may reach create()
    // unchecked otherwise.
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
   * Providers are read at creation, not when the factory is built.
   */
  public PrecaptureController create() {  
    return new PrecaptureController(dispatcherProvider.get(), cameraStoreProvider.get(), sessionStoreProvider.get(), previewStoreProvider.get(), threeAStoreProvider.get(), settingsStoreProvider.get(), handlerProvider.get());
  }

  public static a.a.d_2<PrecaptureController> createFactory(javax.a.a_2<Dispatcher> dispatcherProvider, javax.a.a_2<CameraStore> cameraStoreProvider, javax.a.a_2<SessionStore> sessionStoreProvider, javax.a.a_2<PreviewStore> previewStoreProvider, javax.a.a_2<ThreeAStore> threeAStoreProvider, javax.a.a_2<SettingsStore> settingsStoreProvider, javax.a.a_2<HandlerProvider> handlerProvider) {  
    return new PrecaptureControllerFactory(dispatcherProvider, cameraStoreProvider, sessionStoreProvider, previewStoreProvider, threeAStoreProvider, settingsStoreProvider, handlerProvider);
  }
}
