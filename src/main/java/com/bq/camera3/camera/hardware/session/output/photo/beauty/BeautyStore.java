/*
 * Keeps the beauty-mode image readers and the preview frame loop in step with camera, session and
 * settings state. Subscriptions set up in init create readers when the camera opens in
 * PHOTO_BEAUTY mode or the mode is entered, rebuild them when the active camera's format or
 * resolution changes, and release them on close or when leaving the mode, dispatching
 * RestartSessionAction so the session picks up new surfaces. When settings, camera and session
 * together report beauty mode on an opened camera with a ready session, the engine is initialized
 * and a loop on its own thread feeds queued preview Images into the engine's processFrame. The
 * preview reader and that loop share lastImagesQueue, and both release paths close and clear it.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import android.annotation.SuppressLint;
import android.media.Image;
import android.util.Pair;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraClosedAction;
import com.bq.camera3.camera.hardware.CameraOpenedAction;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.CameraUtils;
import com.bq.camera3.camera.hardware.session.RestartSessionAction;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;

import timber.log.Timber;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class BeautyStore extends Store<BeautyState> {

  private final CameraStore cameraStore;
  private final SessionStore sessionStore;
  private final SettingsStore settingsStore;
  private final BeautyEngine beautyController;

  /**
   * Bounded to two Images. The preview reader from createQueueReader is handed this deque, and the
   * frame loop takes from its tail with removeLast.
   */
  private final BlockingDeque<Image> lastImagesQueue = new LinkedBlockingDeque<>(2);

  /**
   * Non-null while the frame loop runs; trackCamerasFrames checks it to avoid starting a second
   * loop, and the loop sets it back to null when it stops itself.
   */
  private Disposable previewProcessDisposable;

  BeautyStore(CameraStore cameraStore, SessionStore sessionStore,
              SettingsStore settingsStore, BeautyEngine beautyController) {
    this.cameraStore = cameraStore;
    this.sessionStore = sessionStore;
    this.settingsStore = settingsStore;
    this.beautyController = beautyController;
  }

  @Override public void init() {
    trackPrimaryCameraChanges();
    trackSettingsChanges();
  }

  @SuppressLint("CheckResult")
  private void trackPrimaryCameraChanges() {
    // The mode filter reads settings when the action arrives, so opening or closing a camera
    // outside PHOTO_BEAUTY leaves the readers untouched.
    dispatcher.subscribe(25, CameraOpenedAction.class)
        .filter(action -> settingsStore.state().match(Settings.CameraMode.class, CameraMode.PHOTO_BEAUTY))
        .subscribe(action -> setState(createImageReaders(state())));

    dispatcher.subscribe(CameraClosedAction.class)
        .filter(action -> settingsStore.state().match(Settings.CameraMode.class, CameraMode.PHOTO_BEAUTY))
        .subscribe(action -> setState(releaseImageReaders(state())));
  }

  @SuppressLint("CheckResult")
  private void trackSettingsChanges() {
    // Enable/disable controller with the session state
    FluxUtil.combined(settingsStore, sessionStore, cameraStore)
        .map(state -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_BEAUTY)
            && cameraStore.state().status == CameraState.CameraStatus.OPENED
            && sessionStore.state().status == SessionState.SessionStatus.READY)
        .distinctUntilChanged()
        .subscribe(enabled -> {
          // distinctUntilChanged above means initialize and release run only on transitions, not
          // on every state emission from the three stores.
          if (enabled) {
            setState(beautyController.initialize(state()));
            // If initialize leaves previewStatus anything other than READY, no frame loop is
            // started on this transition.
            if (state().previewStatus == BeautyState.PreviewStatus.READY) {
              trackCamerasFrames();
            }
          } else {
            setState(beautyController.release(state()));
          }
        });

    // Change image sources when the camera mode changes
    FluxUtil.combined(settingsStore, cameraStore)
        .filter(state -> cameraStore.state().status.isOpenOrOpening())
        .map(state -> settingsStore.getValueOf(Settings.CameraMode.class))
        .distinctUntilChanged()
        .scan((previous, current) -> {
          // scan without a seed emits the first mode unchanged and never calls this lambda for it,
          // so the mode the camera opens with is handled by the CameraOpenedAction subscription
          // instead.
          if (previous == current) {
            return current;
          }
          // Example: PHOTO then PHOTO_BEAUTY creates readers and restarts the session;
          // PHOTO_BEAUTY then PHOTO only releases readers and dispatches no restart here.
          if (previous != CameraMode.PHOTO_BEAUTY &&
              current == CameraMode.PHOTO_BEAUTY) {
            // Create readers needed once we are inside beauty mode
            setState(createImageReaders(state()));
            dispatcher.dispatchOnUi(new RestartSessionAction());
          } else if (previous == CameraMode.PHOTO_BEAUTY &&
              current != CameraMode.PHOTO_BEAUTY) {
            // Release readers when we go out from beauty mode
            setState(releaseImageReaders(state()));
          }
          // The returned value becomes previous on the next call.
          return current;
        })
        .subscribe();

    // Change image sources when the rear camera format or resolution changes
    settingsStore.flowable().filter(state -> settingsStore.match(Settings.CameraMode.class,
                CameraMode.PHOTO_BEAUTY) &&
            settingsStore.getValueOf(Settings.CameraId.class).equals("0"))
        .map(state -> {
          // android.util.Pair compares both members in equals, so distinctUntilChanged passes the
          // pair on when either the format or the resolution changes.
          PhotoSettingsValues.CameraFormatValues format = settingsStore.getValueOf(Settings.CameraFormatRear.class);
          CommonSettingsValues.CameraResolutionValues resolution = settingsStore.getValueOf(Settings.CameraResolutionRear.class);
          return Pair.create(format, resolution);
        })
        .distinctUntilChanged()
        .filter(entry -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
        .subscribe(entry -> {
          // Old readers are released first so their surfaces and queued Images are freed before
          // replacements are created; a restart is dispatched only when the session is active.
          setState(createImageReaders(releaseImageReaders(state())));
          if (sessionStore.state().status.isActive()) {
            dispatcher.dispatchOnUi(new RestartSessionAction());
          }
        });

    // Change image sources when the front camera format or resolution changes
    settingsStore.flowable().filter(state -> settingsStore.match(Settings.CameraMode.class,
                CameraMode.PHOTO_BEAUTY) &&
            settingsStore.getValueOf(Settings.CameraId.class).equals("1"))
        .map(state -> {
          // Front-camera counterpart of the rear block, used when the camera id is "1".
          PhotoSettingsValues.CameraFormatValues format = settingsStore.getValueOf(Settings.CameraFormatFront.class);
          CommonSettingsValues.CameraResolutionValues resolution = settingsStore.getValueOf(Settings.CameraResolutionFront.class);
          return Pair.create(format, resolution);
        })
        .distinctUntilChanged()
        .filter(entry -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
        .subscribe(entry -> {
          setState(createImageReaders(releaseImageReaders(state())));
          if (sessionStore.state().status.isActive()) {
            dispatcher.dispatchOnUi(new RestartSessionAction());
          }
        });

    // Forward the beauty settings to the controller
    settingsStore.flowable().filter(state -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_BEAUTY))
        .map(state -> settingsStore.getValueOf(CaptureSettings.SkinWhitening.class))
        .distinctUntilChanged().subscribe(beautyController::setSkinWhitening);

    // Each beauty value reaches the engine only while in PHOTO_BEAUTY and only when it differs
    // from the last one forwarded, so a value changed outside the mode is sent when the mode is
    // entered again.
    settingsStore.flowable().filter(state -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_BEAUTY))
        .map(state -> settingsStore.getValueOf(CaptureSettings.FaceSlender.class))
        .distinctUntilChanged().subscribe(beautyController::setFaceSlender);

    settingsStore.flowable().filter(state -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_BEAUTY))
        .map(state -> settingsStore.getValueOf(CaptureSettings.EyeEnlargement.class))
        .distinctUntilChanged().subscribe(beautyController::setEyeEnlargement);
  }

  /**
   * Camera id "0" takes the rear format and resolution; any other id takes the front ones. The
   * preview reader is sized from the format alone and fills lastImagesQueue, while the snapshot
   * reader takes the closest size the camera's capabilities offer for format and resolution.
   */
  private BeautyState createImageReaders(BeautyState state) {
    String cameraId = settingsStore.getValueOf(Settings.CameraId.class);
    PhotoSettingsValues.CameraFormatValues format = cameraId.equals("0")
        ? settingsStore.getValueOf(Settings.CameraFormatRear.class)
        : settingsStore.getValueOf(Settings.CameraFormatFront.class);
    CommonSettingsValues.CameraResolutionValues resolution = cameraId.equals("0")
        ? settingsStore.getValueOf(Settings.CameraResolutionRear.class)
        : settingsStore.getValueOf(Settings.CameraResolutionFront.class);
    CameraCapabilities cameraCapabilities = cameraStore.state().capabilities.get(cameraId);
    BeautyState newState = new BeautyState(state);
    newState.imageReaderPreview = beautyController.createQueueReader(lastImagesQueue,
        CameraUtils.pictureSizeFor(format));
    newState.imageReaderSnapshot = beautyController.createReader(cameraId,
        cameraCapabilities.findClosestPreviewSize(format, resolution.toString()));
    return newState;
  }

  /**
   * Each reader's surface is released before the reader is closed, and the field is nulled so a
   * second call skips it. With no readers, only the queue is emptied.
   */
  private BeautyState releaseImageReaders(BeautyState state) {
    BeautyState newState = new BeautyState(state);
    if (newState.imageReaderPreview != null) {
      newState.imageReaderPreview.getSurface().release();
      newState.imageReaderPreview.close();
      newState.imageReaderPreview = null;
    }
    if (newState.imageReaderSnapshot != null) {
      newState.imageReaderSnapshot.getSurface().release();
      newState.imageReaderSnapshot.close();
      newState.imageReaderSnapshot = null;
    }
    // Queued Images are closed before clearing, so none stays open after the readers go away.
    lastImagesQueue.forEach(Image::close);
    lastImagesQueue.clear();
    return newState;
  }

  /**
   * Returns early while a loop is running, so repeated enable transitions never start a second
   * loop.
   */
  @SuppressLint("CheckResult")
  private void trackCamerasFrames() {
    if (previewProcessDisposable != null) {
      return;
    }
    // generate calls this lambda again for each request; when the queue is empty it emits nothing
    // and is called again at once, which is why the loop polls without pause.
    previewProcessDisposable = Flowable.<Image>generate(emitter -> {
      boolean notReady = state().previewStatus != BeautyState.PreviewStatus.READY;
      // Once previewStatus leaves READY, the loop closes queued Images and disposes itself;
      // holding the engine's lock keeps this from interleaving with any code that synchronizes on
      // the same object.
      if (notReady && previewProcessDisposable != null && !previewProcessDisposable.isDisposed()) {
        lastImagesQueue.forEach(Image::close);
        lastImagesQueue.clear();
        // Dispose while holding the controller lock
        synchronized (beautyController.getLock()) {
          Timber.v("Disposing preview processor for beauty mode");
          previewProcessDisposable.dispose();
          previewProcessDisposable = null;
        }
      } else if (!lastImagesQueue.isEmpty()) {
        // removeLast takes the newest Image; an older one left in the deque is taken in a later
        // round.
        emitter.onNext(lastImagesQueue.removeLast());
      }
    })
        .onBackpressureDrop(image -> {
          Timber.v("Dropping images in beautified preview due to backpressure");
          if (image != null) {
            image.close();
          }
        })
        // On a thread of its own: the loop polls without pause, which starved the computation
        // timers sharing its thread
        .subscribeOn(Schedulers.newThread())
        .doOnError(error -> Timber.e("Error obtaining frames for the beautified preview: " + error))
        .retry()
        .subscribe(beautyController::processFrame);
  }

  /**
   * asStore hands out this store typed as Store<?>, and createController returns the given
   * BeautyPreviewEngine typed as BeautyEngine.
   */
  public static class BeautyStoreAccess {
    static Store<?> asStore(BeautyStore store) {
      return store;
    }

    BeautyEngine createController(BeautyPreviewEngine beautyController) {
      return beautyController;
    }
  }
}
