/*
 * Builds VideoOutputController instances for dependency injection: the constructor stores one
 * javax.inject Provider per controller argument, and get() resolves them in the controller's
 * parameter order to build a fresh controller on each call. The recording-mode map is not resolved
 * at that point; it is handed over wrapped by dagger's DoubleCheck.lazy, so its provider is
 * consulted only when the controller first calls get() on it. The static create method is a
 * shortcut to the constructor.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import android.content.Context;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.snapshot.SnapshotCapture;
import com.bq.camera3.camera.hardware.session.output.video.config.RecordingMode;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import javax.inject.Provider;

import java.util.Map;

/**
 * Implements dagger's Factory so the injector can ask it for controllers; it caches no controller,
 * so each get() yields a distinct instance that shares whatever the providers return.
 */
public final class VideoOutputControllerFactory implements Factory<VideoOutputController> {
  /**
   * Named contentProvider, but supplies the android Context passed as the controller's first
   * argument.
   */
  private final Provider<Context> contentProvider;

  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<LocationStore> locationStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<StorageStore> storageStoreProvider;

  private final Provider<ZoomStore> zoomStoreProvider;

  /**
   * Unlike the other providers, this one is not called by get() itself; it is wrapped lazily and
   * handed to the controller.
   */
  private final Provider<Map<RecordingMode, VideoOutput>> recordControllerProvidersProvider;

  private final Provider<ImageMatcher> outputModeProviderProvider;

  private final Provider<SnapshotCapture> snapshotControllerProvider;

  private final Provider<HandlerProvider> threadsProvider;

  public VideoOutputControllerFactory(Provider<Context> contentProvider,
                                      Provider<Dispatcher> dispatcherProvider,
                                      Provider<CameraStore> cameraStoreProvider,
                                      Provider<SessionStore> sessionStoreProvider,
                                      Provider<LocationStore> locationStoreProvider,
                                      Provider<RotationStore> rotationStoreProvider,
                                      Provider<SettingsStore> settingsStoreProvider,
                                      Provider<StorageStore> storageStoreProvider,
                                      Provider<ZoomStore> zoomStoreProvider,
                                      Provider<Map<RecordingMode, VideoOutput>> recordControllerProvidersProvider,
                                      Provider<ImageMatcher> outputModeProviderProvider,
                                      Provider<SnapshotCapture> snapshotControllerProvider,
                                      Provider<HandlerProvider> threadsProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails later, on the first get().
    assert contentProvider != null;
    this.contentProvider = contentProvider;
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert locationStoreProvider != null;
    this.locationStoreProvider = locationStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert storageStoreProvider != null;
    this.storageStoreProvider = storageStoreProvider;
    assert zoomStoreProvider != null;
    this.zoomStoreProvider = zoomStoreProvider;
    assert recordControllerProvidersProvider != null;
    this.recordControllerProvidersProvider = recordControllerProvidersProvider;
    assert outputModeProviderProvider != null;
    this.outputModeProviderProvider = outputModeProviderProvider;
    assert snapshotControllerProvider != null;
    this.snapshotControllerProvider = snapshotControllerProvider;
    assert threadsProvider != null;
    this.threadsProvider = threadsProvider;
  }

  @Override
  public VideoOutputController get() {  
    // DoubleCheck.lazy returns a Lazy that calls the map provider at most once and caches the
    // result, matching the Lazy field the controller reads in withRecordingFlag; all other
    // providers are resolved right here.
    return new VideoOutputController(contentProvider.get(), dispatcherProvider.get(), cameraStoreProvider.get(), sessionStoreProvider.get(), locationStoreProvider.get(), rotationStoreProvider.get(), settingsStoreProvider.get(), storageStoreProvider.get(), zoomStoreProvider.get(), DoubleCheck.lazy(recordControllerProvidersProvider), outputModeProviderProvider.get(), snapshotControllerProvider.get(), threadsProvider.get());  }

  public static Factory<VideoOutputController> create(Provider<Context> contentProvider,
                                                      Provider<Dispatcher> dispatcherProvider,
                                                      Provider<CameraStore> cameraStoreProvider,
                                                      Provider<SessionStore> sessionStoreProvider,
                                                      Provider<LocationStore> locationStoreProvider,
                                                      Provider<RotationStore> rotationStoreProvider,
                                                      Provider<SettingsStore> settingsStoreProvider,
                                                      Provider<StorageStore> storageStoreProvider,
                                                      Provider<ZoomStore> zoomStoreProvider,
                                                      Provider<Map<RecordingMode, VideoOutput>> recordControllerProvidersProvider,
                                                      Provider<ImageMatcher> outputModeProviderProvider,
                                                      Provider<SnapshotCapture> snapshotControllerProvider,
                                                      Provider<HandlerProvider> threadsProvider) {  
    // Returns the new factory typed as the Factory interface; it behaves the same as calling the
    // constructor.
    return new VideoOutputControllerFactory(contentProvider, dispatcherProvider, cameraStoreProvider, sessionStoreProvider, locationStoreProvider, rotationStoreProvider, settingsStoreProvider, storageStoreProvider, zoomStoreProvider, recordControllerProvidersProvider, outputModeProviderProvider, snapshotControllerProvider, threadsProvider);  }

}
