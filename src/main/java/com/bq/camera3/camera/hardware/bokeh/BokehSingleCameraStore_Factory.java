/*
 * Creates BokehSingleCameraStore instances for Dagger. Each get() resolves the settings, camera,
 * frame listener, handler and image matcher providers immediately. It wraps the preview and
 * session store providers in DoubleCheck.lazy, constructs the store with all seven values, and
 * then runs the members injector on the new instance before returning it.
 */
package com.bq.camera3.camera.hardware.bokeh;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.util.HandlerProvider;

public final class BokehSingleCameraStore_Factory implements dagger.internal.Factory<BokehSingleCameraStore> {
  private final dagger.MembersInjector<BokehSingleCameraStore> membersInjector;

  private final javax.inject.Provider<SettingsStore> settingsProvider;

  private final javax.inject.Provider<CameraStore> cameraProvider;

  private final javax.inject.Provider<PreviewStore> previewProvider;

  private final javax.inject.Provider<SessionStore> sessionProvider;

  /**
   * Supplies the BokehFrameListener passed to the store's constructor.
   */
  private final javax.inject.Provider<BokehFrameListener> engineProvider;

  /**
   * Supplies a HandlerProvider, which goes to the store's constructor in the sixth position.
   */
  private final javax.inject.Provider<HandlerProvider> featureFlagsProvider;

  /**
   * Supplies the ImageMatcher passed as the store's last constructor argument.
   */
  private final javax.inject.Provider<ImageMatcher> sessionOutputProvider;

  public BokehSingleCameraStore_Factory(
      dagger.MembersInjector<BokehSingleCameraStore> membersInjector,
      javax.inject.Provider<SettingsStore> settingsProvider,
      javax.inject.Provider<CameraStore> cameraProvider,
      javax.inject.Provider<PreviewStore> previewProvider,
      javax.inject.Provider<SessionStore> sessionProvider,
      javax.inject.Provider<BokehFrameListener> engineProvider,
      javax.inject.Provider<HandlerProvider> featureFlagsProvider,
      javax.inject.Provider<ImageMatcher> sessionOutputProvider) {  
    // Assertion checks only take effect when JVM assertions are enabled; a null provider otherwise
    // fails on the first get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
    assert cameraProvider != null;
    this.cameraProvider = cameraProvider;
    assert previewProvider != null;
    this.previewProvider = previewProvider;
    assert sessionProvider != null;
    this.sessionProvider = sessionProvider;
    assert engineProvider != null;
    this.engineProvider = engineProvider;
    assert featureFlagsProvider != null;
    this.featureFlagsProvider = featureFlagsProvider;
    assert sessionOutputProvider != null;
    this.sessionOutputProvider = sessionOutputProvider;
  }

  @Override
  public BokehSingleCameraStore get() {  
    // The order matters. The store is fully constructed first and injectMembers sets its injected
    // fields afterwards, so the constructor cannot rely on them. The preview and session stores
    // reach the constructor as Lazy values, so they are only looked up, and then cached, when the
    // store first calls get() on them.
    return dagger.internal.MembersInjectors.injectMembers(membersInjector, new BokehSingleCameraStore(
        settingsProvider.get(), cameraProvider.get(), dagger.internal.DoubleCheck.lazy(previewProvider), dagger.internal.DoubleCheck.lazy(sessionProvider), engineProvider.get(), featureFlagsProvider.get(), sessionOutputProvider.get()));  }

  /**
   * Static wiring entry point; its arguments follow the constructor's order exactly.
   */
  public static dagger.internal.Factory<BokehSingleCameraStore> create(
      dagger.MembersInjector<BokehSingleCameraStore> membersInjector,
      javax.inject.Provider<SettingsStore> settingsProvider,
      javax.inject.Provider<CameraStore> cameraProvider,
      javax.inject.Provider<PreviewStore> previewProvider,
      javax.inject.Provider<SessionStore> sessionProvider,
      javax.inject.Provider<BokehFrameListener> engineProvider,
      javax.inject.Provider<HandlerProvider> featureFlagsProvider,
      javax.inject.Provider<ImageMatcher> sessionOutputProvider) {  
    return new BokehSingleCameraStore_Factory(membersInjector, settingsProvider, cameraProvider, previewProvider, sessionProvider, engineProvider, featureFlagsProvider, sessionOutputProvider);
  }
}
