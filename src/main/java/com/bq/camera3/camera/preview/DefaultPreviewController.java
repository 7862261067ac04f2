/*
 * Drives the camera preview. The state methods each copy a PreviewState and set it READY only when
 * both a preview surface and a buffer size are known. onSessionOpened installs the repeating
 * preview request on the current session. 3A triggers and lost-buffer recovery both lead back into
 * onSessionOpened. Every submission first passes shouldSkipUpdate against the shared SessionStore
 * state. Completed frames are posted to the preview-frame handler and re-emitted through one
 * PublishProcessor, which consumers read via getPreviewFramesFlowable. High-frame-rate video
 * sessions turn each request into a high-speed burst list instead of a single request.
 */
package com.bq.camera3.camera.preview;

import io.reactivex.processors.PublishProcessor;
import timber.log.Timber;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;
import android.view.Surface;

import dagger.Lazy;

import io.reactivex.Flowable;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraState;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualMasterCameraLinkedAction;
import com.bq.camera3.camera.hardware.focusandexposure.Request3aTriggerAction;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfStatus;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionFailedAction;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStatusChangedAction;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.preview.PreviewRequestBuilder;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;

import java.util.List;

public class DefaultPreviewController implements PreviewController {

    /**
     * Written to only by zslCaptureCallback, together with resultListener; the plain preview
     * callback feeds neither matcher.
     */
    private final ImageMatcher zslResultListener;
    private final ImageMatcher resultListener;
    private final PreviewRequestBuilder previewRequestBuilders;
    private final SessionStore sessionStore;
    private final CameraStore cameraStore;
    private final SettingsStore settingsStore;
    private final VideoStore videoStore;
    private final Dispatcher dispatcher;
    /**
     * Lazy, so PhotoStore is first resolved on first use in selectResultCallback or onBufferLost,
     * not at construction.
     */
    private final Lazy<PhotoStore> photoStoreProvider;

    /**
     * One hot stream shared by every subscriber for the controller's lifetime; a subscriber sees
     * only frames published after it subscribes, and onNext always runs on the preview-frame
     * handler.
     */
    private PublishProcessor<TotalCaptureResult> resultSubject;
    /**
     * Read only in the AF branch of onTriggerAction.
     */
    private final Lazy<ThreeAStore> threeAStoreProvider;
    private final DualCameraStore dualCameraStore;
    /**
     * Supplies three handlers: the preview-controller handler for capture callbacks, the
     * preview-frame handler for publishing, and the main handler for buffer-loss refreshes.
     */
    private final HandlerProvider backgroundHandler;

    /**
     * Only stores collaborators; no camera call happens until onSessionOpened or a trigger runs.
     */
    public DefaultPreviewController(PreviewRequestBuilder previewRequestBuilders,
                                    SessionStore sessionStore,
                                    CameraStore cameraStore,
                                    ImageMatcher captureResultListener,
                                    ImageMatcher zslResultListener,
                                    SettingsStore settingsStore,
                                    VideoStore videoStore, Lazy<PhotoStore> photoStoreProvider,
                                    DualCameraStore dualCameraStore,
                                    Lazy<ThreeAStore> threeAStoreProvider,
                                    Dispatcher dispatcher, HandlerProvider backgroundHandler) {
        resultSubject = PublishProcessor.create();
        this.previewRequestBuilders = previewRequestBuilders;
        this.sessionStore = sessionStore;
        this.cameraStore = cameraStore;
        this.zslResultListener = zslResultListener;
        this.resultListener = captureResultListener;
        this.settingsStore = settingsStore;
        this.videoStore = videoStore;
        this.photoStoreProvider = photoStoreProvider;
        this.threeAStoreProvider = threeAStoreProvider;
        this.dualCameraStore = dualCameraStore;
        this.dispatcher = dispatcher;
        this.backgroundHandler = backgroundHandler;
    }

    @Override
    public PreviewState onSurfaceDestroyed(PreviewState state) {
        // Clearing texture, surface and size means both onSurfaceReady and onBufferSizeCalculated
        // must run again before the status can return to READY.
        PreviewState newState = new PreviewState(state);
        newState.status = PreviewState.Status.NOT_READY;
        newState.previewTexture = null;
        newState.previewSurface = null;
        newState.previewSize = null;
        return newState;
    }

    @Override
    public void onTriggerAction(Request3aTriggerAction.TriggerType triggerType) {
        // Returning here skips the trailing onSessionOpened as well, even though submitCapture and
        // onSessionOpened repeat these checks themselves.
        SessionState state = sessionStore.state();
        if (state.status != SessionState.SessionStatus.READY) {
            return;
        }
        if (!sessionStore.isSessionSafe()) {
            return;
        }
        try {
            if (triggerType == Request3aTriggerAction.TriggerType.AF) {
                // In auto, manual or beauty mode with AF already FOCUSING or TRIGGER_AF, an
                // argument-1 request (the same one AF_CANCEL sends) goes out first and the
                // repeating preview is reinstalled. Only then does the argument-0 request that
                // every AF trigger sends go out.
                if (settingsStore.getValueOf(Settings.CameraMode.class).isAutoManualOrBeauty() && (
                        threeAStoreProvider.get().state().afState.status == AfStatus.FOCUSING
                                || threeAStoreProvider.get()
                                .state().afState.status
                                == AfStatus.TRIGGER_AF)) {
                    submitCapture(previewRequestBuilders.buildAfTriggerRequest(1));
                    onSessionOpened();
                }
                submitCapture(previewRequestBuilders.buildAfTriggerRequest(0));
            } else if (triggerType == Request3aTriggerAction.TriggerType.AF_CANCEL) {
                submitCapture(previewRequestBuilders.buildAfTriggerRequest(1));
            } else if (triggerType == Request3aTriggerAction.TriggerType.PRECAPTURE) {
                submitCapture(previewRequestBuilders.buildPrecaptureRequest(0));
            } else if (triggerType == Request3aTriggerAction.TriggerType.AF_WITH_PRECAPTURE) {
                // The AF request goes before the precapture request; each passes through
                // submitCapture on its own, so each rechecks the session.
                submitCapture(previewRequestBuilders.buildAfTriggerRequest(0));
                submitCapture(previewRequestBuilders.buildPrecaptureRequest(0));
            }
        } catch (CameraAccessException e) {
            dispatcher.dispatchOnUi(new PhotoStatusChangedAction(PhotoState.PhotoStatus.ERROR));
        }
        // Reinstalls the repeating preview after every trigger that got past the early returns,
        // including when the catch above ran.
        onSessionOpened();
    }

    @Override
    public Flowable<TotalCaptureResult> getPreviewFramesFlowable() {
        // Returns the same processor every time, so subscribers can attach before any session
        // opens.
        return resultSubject;
    }

    @Override
    public PreviewState onSurfaceReady(PreviewState state, SurfaceTexture surfaceTexture) {
        PreviewState newState = new PreviewState(state);
        newState.previewTexture = surfaceTexture;
        newState.previewSurface = new Surface(surfaceTexture);
        // A new Surface wraps the texture on every call. For example, a texture arriving while the
        // size is still null gives NOT_READY, and the later onBufferSizeCalculated call then sets
        // READY.
        if (newState.previewSize != null) {
            newState.status = PreviewState.Status.READY;
        } else {
            newState.status = PreviewState.Status.NOT_READY;
        }
        return newState;
    }

    @Override
    public PreviewState onBufferSizeCalculated(PreviewState state, Size size) {
        PreviewState newState = new PreviewState(state);
        newState.previewSize = size;
        // Both must be present; passing a null size sets NOT_READY even when a surface exists.
        if (newState.previewSurface != null && newState.previewSize != null) {
            newState.status = PreviewState.Status.READY;
        } else {
            newState.status = PreviewState.Status.NOT_READY;
        }
        return newState;
    }

    @Override
    public PreviewState onModeChanged(PreviewState state) {
        // Only the status changes; surface and size are kept, so a later onSurfaceReady or
        // onBufferSizeCalculated recomputes READY.
        PreviewState newState = new PreviewState(state);
        newState.status = PreviewState.Status.NOT_READY;
        return newState;
    }

    @Override
    public PreviewState onCameraIdChanged(PreviewState state) {
        PreviewState newState = new PreviewState(state);
        newState.status = PreviewState.Status.NOT_READY;
        return newState;
    }

    /**
     * Returns true when the session is not READY or not safe. In bokeh mode it also returns true
     * when the dual status is neither AUX_LINKED nor CAMERAS_LINKED. For example, bokeh mode with
     * AUX_LINKED proceeds, while bokeh mode with any other status skips.
     */
    private boolean shouldSkipUpdate(SessionState sessionState) {
        return sessionState.status != SessionState.SessionStatus.READY ||
                !sessionStore.isSessionSafe() || (
                settingsStore.isDualCamBokehMode() &&
                        (dualCameraStore.state()
                                .dualStatus != DualCameraState.DualStatus.AUX_LINKED
                                && dualCameraStore.state()
                                .dualStatus != DualCameraState.DualStatus.CAMERAS_LINKED));

    }

    @Override
    public void onSessionOpened() {
        SessionState sessionState = sessionStore.state();
        // Same guard as submitCapture.
        if (shouldSkipUpdate(sessionState)) {
            return;
        }
        try {
            // buildRequests must return at least one builder, since only index 0 is read.
            if (!videoStore.isHfrVideoSession()) {
                // A READY status does not guarantee a session object, so a null session is a
                // silent no-op.
                if (sessionState.captureSession == null) {
                    return;
                }
                // Replaces any running repeating request. The callback is chosen anew on each
                // call, so a change in ZSL eligibility takes effect at the next reinstall.
                sessionState.captureSession.setRepeatingRequest(
                        previewRequestBuilders
                                .buildRequests()
                                .get(0)
                                .build(), selectResultCallback(), backgroundHandler.getPreviewControllerHandler());
                // Past shouldSkipUpdate, bokeh mode implies AUX_LINKED or CAMERAS_LINKED, so this
                // dispatches only for AUX_LINKED, once the master preview is running.
                if (settingsStore.isDualCamBokehMode() &&
                        dualCameraStore.state().dualStatus != DualCameraState.DualStatus.CAMERAS_LINKED) {
                    dispatcher.dispatchOnUi(new DualMasterCameraLinkedAction());
                }
            } else {
                if (sessionState.highSpeedSession == null) {
                    return;
                }
                // High-speed sessions need the single request expanded into a burst list and
                // repeated with setRepeatingBurst; their results always go to
                // previewCaptureCallback, never the ZSL one.
                List<CaptureRequest> requests = sessionState.highSpeedSession
                        .createHighSpeedRequestList(previewRequestBuilders
                                .buildRequests()
                                .get(0)
                                .build());
                sessionState.highSpeedSession
                        .setRepeatingBurst(requests, previewCaptureCallback,
                                backgroundHandler
                                        .getPreviewControllerHandler());
                Timber.v("HFR Preview builder updated");
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            Timber.v(e);
            dispatcher.dispatchOnUi(new SessionFailedAction(sessionState.captureSession, e));
        } catch (IllegalStateException e) {
            Timber.d(e, "Camera closed when trying to update preview");
        }
    }

    /**
     * One-shot counterpart of onSessionOpened with the same guards; it leaves the repeating
     * request in place and sends high-speed requests as a burst. IllegalArgumentException is not
     * caught here, so it reaches the caller.
     */
    private void submitCapture(CaptureRequest request) {
        SessionState sessionState = sessionStore.state();
        if (shouldSkipUpdate(sessionState)) {
            return;
        }
        try {
            if (!videoStore.isHfrVideoSession()) {
                if (sessionState.captureSession == null) {
                    return;
                }
                sessionState.captureSession
                        .capture(request, selectResultCallback(),
                                backgroundHandler.getPreviewControllerHandler());
            } else {
                if (sessionState.highSpeedSession == null) {
                    return;
                }
                List<CaptureRequest> requests = sessionState.highSpeedSession
                        .createHighSpeedRequestList(request);
                sessionState.highSpeedSession
                        .captureBurst(requests, previewCaptureCallback,
                                backgroundHandler
                                        .getPreviewControllerHandler());
            }
        } catch (CameraAccessException e) {
            Timber.v(e);
            dispatcher.dispatchOnUi(new SessionFailedAction(sessionState.captureSession, e));
        } catch (IllegalStateException e) {
            Timber.d(e, "Camera closed when trying to update preview");
        }
    }

    /**
     * Decided per submission from previewCanUseZsl, so switching between ZSL and plain preview
     * takes effect on the next capture or reinstall.
     */
    private CameraCaptureSession.CaptureCallback selectResultCallback() {
        CameraCaptureSession.CaptureCallback callback;
        if (photoStoreProvider.get().previewCanUseZsl()) {
            Timber.d("Use zsl preview callback");
            callback = zslCaptureCallback;
        } else {
            Timber.d("Use preview callback");
            callback = previewCaptureCallback;
        }
        return callback;
    }

    /**
     * Drops results unless the session is READY. Otherwise it feeds both matchers synchronously on
     * the callback handler, then posts publication to the frame handler, so subscribers never run
     * on the callback thread.
     */
    private CameraCaptureSession.CaptureCallback zslCaptureCallback =
            new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request,
                                               TotalCaptureResult result) {
                    if (sessionStore.state().status != SessionState.SessionStatus.READY) {
                        return;
                    }
                    resultListener.addResult(result);
                    zslResultListener.addResult(result);
                    backgroundHandler.getPreviewFrameHandler()
                            .post(
                                    () -> publishResult(result));
                }

                private void publishResult(TotalCaptureResult result) {
                    resultSubject.onNext(result);
                }

                @Override
                public void onCaptureBufferLost(final CameraCaptureSession session,
                                                final CaptureRequest request,
                                                final Surface target, final long frameNumber) {
                    onBufferLost(session, request, target, frameNumber);
                }
            };

    /**
     * Unlike the ZSL callback, it publishes every result with no session-status check and feeds no
     * matcher.
     */
    private CameraCaptureSession.CaptureCallback previewCaptureCallback =
            new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session,
                                               CaptureRequest request,
                                               TotalCaptureResult result) {
                    backgroundHandler.getPreviewFrameHandler()
                            .post(
                                    () -> publishResult(result));
                }

                private void publishResult(TotalCaptureResult result) {
                    resultSubject.onNext(result);
                }

                @Override
                public void onCaptureBufferLost(final CameraCaptureSession session,
                                                final CaptureRequest request,
                                                final Surface target, final long frameNumber) {
                    onBufferLost(session, request, target, frameNumber);
                }
            };

    /**
     * Ignores lost buffers in video mode, while a photo is TAKING, or when the session is not
     * READY. Otherwise it logs the loss and schedules a preview reinstall.
     */
    @SuppressLint("DefaultLocale")
    private void onBufferLost(final CameraCaptureSession session, final
    CaptureRequest request, final Surface target, final long frameNumber) {
        if (settingsStore.getValueOf(Settings.CameraMode.class).isVideo()) {
            // Lost buffers are only handled outside video mode
            return;
        }
        if (photoStoreProvider.get().state().status == PhotoState.PhotoStatus.TAKING) {
            return;
        }
        SessionState sessionState = sessionStore.state();
        if (sessionState.status != SessionState.SessionStatus.READY) {
            return;
        }

        Timber
                .w(
                        "[onCaptureBufferLost] Callback called, data -> session: %s, request: %s, target: " +
                                "%s, frame number: %d",
                        session, request, target, frameNumber);
        // Posted instead of called, so the reinstall runs on the main handler rather than the
        // capture-callback handler.
        backgroundHandler.getMainHandler().post(this::refreshPreview);
    }

    /**
     * onSessionOpened reapplies its own guards, so a session that closed between posting and
     * running is left alone.
     */
    private void refreshPreview() {
        Timber.w("[onCaptureBufferLost] Updating preview...");
        onSessionOpened();
        Timber.w("[onCaptureBufferLost] Preview updated");
    }
}
