/*
 * Drives the auxiliary camera through the camera2 API and reports each outcome as an Action on the
 * dispatcher. Opening does not block the caller: open marks the state OPENING, then a background
 * task waits for the device callback and dispatches AuxCameraOpenedAction or
 * AuxCameraFailedAction. Session creation is also asynchronous and is answered by session opened
 * or failed actions. Images from the reader and results from the repeating request both go to the
 * shared ImageMatcher, which close, closeSession and createImageReader clear. The atomic closing
 * flag lets a pause cut short an open that is already under way.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.CameraErrorCodes;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.HandlerProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AuxCameraControllerImpl implements AuxCameraController {
    private final CameraManager cameraManager;
    private final Dispatcher dispatcher;
    private final ImageMatcher outputHandler;
    private final dagger.Lazy<AuxCaptureRequestBuilder> requestProvider;
    private final HandlerProvider threads;
    private final DeviceConfig deviceConfiguration;

    /**
     * Starts true, so no open proceeds until setClosing(false) is called. It is read on the io
     * thread in performOpen and set through setClosing, hence atomic.
     */
    private AtomicBoolean closing = new AtomicBoolean(true);

    /**
     * The camera manager comes from the app's system services, and the device profile is read once
     * here.
     */
    public AuxCameraControllerImpl(App app, Dispatcher dispatcher, ImageMatcher multiCameraOutput,
                                   dagger.Lazy<AuxCaptureRequestBuilder> requestProvider, HandlerProvider threads) {
        this.cameraManager = app.getSystemService(CameraManager.class);
        this.dispatcher = dispatcher;
        this.outputHandler = multiCameraOutput;
        this.requestProvider = requestProvider;
        this.threads = threads;
        this.deviceConfiguration = DeviceUtils.getDeviceProfile();
    }

    @SuppressLint("CheckResult")
    @Override
    public AuxCameraState open(AuxCameraState state) {
        // If the status reports active, the same state object comes back and no second open task
        // starts.
        if (state.auxCameraStatus.isActive()) {
            return state;
        }
        AuxCameraState newState = new AuxCameraState(state);
        newState.auxCameraStatus = AuxCameraState.AuxCameraStatus.OPENING;
        // The blocking open runs on the RxJava io scheduler, and the caller gets the OPENING state
        // at once; the device arrives later through AuxCameraOpenedAction. Any exception thrown in
        // performOpen, including the open timeout, ends in onOpenError.
        io.reactivex.Completable.fromAction(() -> performOpen(newState))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(() -> noOp(), exception -> onOpenError(exception));
        return newState;
    }

    private static void noOp() {}

    /**
     * The closing flag is checked twice: once before opening, and again after the blocking open
     * returns, because a pause may arrive during a wait of up to 16000 ms. In that case the fresh
     * device is closed here instead of being published.
     */
    private void performOpen(AuxCameraState state) {
        if (isClosing()) {
            timber.log.Timber.d("Close requested while closing the old camera, won't open the new camera");
        } else {
            CameraDevice camera = openCameraDevice(state);
            if (isClosing()) {
                timber.log.Timber.d("Close requested while switching during new open, closing the new camera now");
                if (camera != null) {
                    camera.close();
                }
            } else if (camera != null) {
                dispatcher.dispatchOnUi(new AuxCameraOpenedAction(camera));
            } else {
                dispatcher.dispatchOnUi(new AuxCameraFailedAction("Aux camera failed during opening"));
            }
        }
    }

    private void onOpenError(Throwable exception) {
        dispatcher.dispatchOnUi(new AuxCameraFailedAction("Aux camera failed during opening"));
    }

    @Override
    public AuxCameraState close(AuxCameraState state) {
        // Any status other than CLOSED, including OPENING and ERROR, goes through the teardown
        // below.
        if (state.auxCameraStatus == AuxCameraState.AuxCameraStatus.CLOSED) {
            return state;
        }
        // Stop session
        try {
            // Repeating is stopped before the device closes. Any exception is only logged, so
            // teardown continues.
            if (state.auxCaptureSession != null)
                state.auxCaptureSession.stopRepeating();
        } catch (Exception e) {
            timber.log.Timber.d(e, "Error stopping session for aux camera: ");
        }
        closeCameraDevice(state);
        outputHandler.clear();

        // The returned state still holds the device and session references. The store's
        // AuxCameraClosedAction handler nulls them and releases the image reader.
        AuxCameraState newState = new AuxCameraState(state);
        newState.auxCameraStatus = AuxCameraState.AuxCameraStatus.CLOSED;
        newState.auxSessionStatus = AuxCameraState.AuxSessionStatus.CLOSED;
        // Dispatched at the front of the UI queue, so that cleanup runs ahead of actions already
        // queued.
        dispatcher.dispatchOnUiAtFrontOfQueue(new AuxCameraClosedAction());
        return newState;
    }

    @Override
    public AuxCameraState createSession(AuxCameraState state) {
        // Returns the incoming state untouched unless the camera is OPENED, has a device and has
        // no READY session. The session status is not changed here; it becomes READY or ERROR only
        // when the actions dispatched from the callbacks below are handled.
        AuxCameraState newState = new AuxCameraState(state);
        if (state.auxCameraStatus != AuxCameraState.AuxCameraStatus.OPENED)
            return state;
        if (state.auxCameraDevice == null)
            return state;
        if (state.auxSessionStatus == AuxCameraState.AuxSessionStatus.READY)
            return state;
        // Start session
        try {
            // Configure capture callbacks, outputs
            List<Surface> outputs = new ArrayList<>();
            // The only output is the image reader surface. With no reader, the list is empty.
            if (newState.imageReader != null) {
                outputs.add(newState.imageReader.getSurface());
            }
            state.auxCameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    timber.log.Timber.d("Capture session for aux camera configured");
                    dispatcher.dispatchOnUi(new AuxCameraSessionOpenedAction(session));
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    dispatcher.dispatchOnUi(new AuxCameraSessionFailedAction("Aux camera failed during opening session"));
                }
            }, threads.getBackgroundHandler());
        } catch (CameraAccessException e) {
            // An access failure is logged, and the copied state is still returned with no failure
            // action dispatched.
            timber.log.Timber.d(e, "Error starting session on aux camera: ");
        }
        return newState;
    }

    @Override
    public AuxCameraState closeSession(AuxCameraState state) {
        // Only a READY session is torn down; any other status returns the same state.
        if (state.auxSessionStatus != AuxCameraState.AuxSessionStatus.READY) {
            return state;
        }
        AuxCameraState newState = new AuxCameraState(state);

        // Stop session
        try {
            if (newState.auxCaptureSession != null)
                newState.auxCaptureSession.stopRepeating();
        } catch (Exception e) {
            timber.log.Timber.d(e, "Error stopping session for aux camera: ");
        }
        // Unlike createSession, the status becomes CLOSED synchronously here. The matcher is also
        // cleared, so nothing this session left in it remains.
        newState.auxSessionStatus = AuxCameraState.AuxSessionStatus.CLOSED;
        newState.auxCaptureSession = null;
        outputHandler.clear();
        dispatcher.dispatchOnUi(new AuxCameraSessionClosedAction());
        return newState;
    }

    @Override
    public void startRepeating(AuxCameraState state) {
        // Needs both an OPENED device and a READY session; otherwise nothing is sent.
        if (state.auxCameraStatus != AuxCameraState.AuxCameraStatus.OPENED
                || state.auxSessionStatus != AuxCameraState.AuxSessionStatus.READY) {
            return;
        }
        // Start preview
        try {
            // A new request is built from the first builder on every call and replaces any earlier
            // repeating request on the session. Results arrive on the preview controller handler.
            CaptureRequest.Builder builder = requestProvider.get().createRequests().get(0);
            state.auxCaptureSession.setRepeatingRequest(builder.build(), captureCallback, threads.getPreviewControllerHandler());
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException | NullPointerException e) {
            // Failures, including a null session, are logged and swallowed.
            timber.log.Timber.d(e, "Aux camera failed on setRepeatingRequest: ");
        }
    }

    @SuppressLint("MissingPermission")
    private CameraDevice openCameraDevice(AuxCameraState state) {
        // Returning null for a state that is no longer OPENING makes performOpen dispatch
        // AuxCameraFailedAction.
        if (state.auxCameraStatus != AuxCameraState.AuxCameraStatus.OPENING) {
            return null;
        }
        // openCamera answers asynchronously on the background handler. The zero-permit semaphore
        // lets this io thread wait until onOpened, onDisconnected or onError releases it. The
        // one-element array carries the device out of the anonymous callback.
        final Semaphore semaphore = new Semaphore(0);
        final CameraDevice[] camera = new CameraDevice[1];
        try {
            // The camera id comes from the calibration section of the device profile.
            cameraManager.openCamera(DeviceUtils.getDeviceProfile().calibration.auxCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice fCamera) {
                    timber.log.Timber.d("Aux camera opened");
                    camera[0] = fCamera;
                    semaphore.release();
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    timber.log.Timber.d("Aux camera disconnected");
                    semaphore.release();
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    String errorString = CameraErrorCodes.getErrorName(error);
                    timber.log.Timber.e("Aux camera open error: %d, \ncode: %s", error, errorString);
                    semaphore.release();
                    // Besides releasing the waiting thread, onError dispatches its own failure
                    // action carrying the error name and numeric code.
                    dispatcher.dispatchOnUi(new AuxCameraFailedAction("Aux camera error: " + errorString + ", code: " + error));
                }

                @Override
                public void onClosed(CameraDevice camera) {
                    super.onClosed(camera);
                    timber.log.Timber.d("Aux camera closed");
                }
            }, threads.getBackgroundHandler());
        } catch (CameraAccessException e) {
            // If openCamera itself throws, no callback releases the semaphore, so the wait below
            // runs to its 16000 ms limit.
            timber.log.Timber.d(e, "Error in aux camera");
        }

        try {
            // A timeout throws IllegalStateException, which leaves performOpen and reaches
            // onOpenError. An interrupt returns null instead.
            if (!semaphore.tryAcquire(16000L, TimeUnit.MILLISECONDS))
                throw new IllegalStateException("Camera took more than 16000ms to open");
        } catch (InterruptedException e) {
            timber.log.Timber.d(e, "Error trying to retrieve the semaphore: ");
            return null;
        }
        timber.log.Timber.d("Perform open completed for aux camera: %s", camera[0].getId());
        return camera[0];
    }

    private void closeCameraDevice(AuxCameraState state) {
        // A null device is only logged.
        if (state.auxCameraDevice != null) {
            state.auxCameraDevice.close();
            timber.log.Timber.d("Close performed for aux camera: %s", state.auxCameraDevice.getId());
        } else {
            timber.log.Timber.d("Trying to close aux camera but it was null -> nothing done");
        }
    }

    /**
     * Each completed repeating-request result is handed to the matcher.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            outputHandler.addResult(result);
        }
    };

    /**
     * Runs on the capture processing handler and hands each acquired image to the matcher.
     */
    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            Image image = imageReader.acquireNextImage();
            if (image != null) {
                outputHandler.addImage(image);
            } else {
                timber.log.Timber.e("OnImageAvailable : image is null");
            }
        }
    };

    @Override
    public ImageReader createImageReader(String cameraId, Size size) {
        ImageReader result = null;

        // The matcher is cleared before any new reader exists, even when size is null.
        outputHandler.clear();

        // A null size yields no reader, and createSession then configures no outputs.
        if (size != null) {
            // Produces YUV_420_888 frames at the given size and holds at most capture.maxFrames
            // images at once.
            result = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888, deviceConfiguration.capture.maxFrames);
            result.setOnImageAvailableListener(imageAvailableListener, threads.getCaptureProcessingHandler());
        }
        return result;
    }

    @Override
    public void setClosing(boolean aClosing) {
        closing.set(aClosing);
    }

    @Override
    public boolean isClosing() {
        return closing.get();
    }
}
