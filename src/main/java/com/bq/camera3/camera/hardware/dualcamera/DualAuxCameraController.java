/*
 * Runs the auxiliary camera of a dual-camera setup beside the primary one, and routes frames from
 * its image readers to the master or slave matchers. Each lifecycle method takes a DualCameraState
 * and returns either that same state or a changed copy. It never changes the input. Slow or
 * asynchronous results (device opened, session configured, failures) come back as actions sent
 * through the dispatcher. The shared closing flag starts true, so no aux open is attempted until
 * setPaused(false) has been called.
 */
package com.bq.camera3.camera.hardware.dualcamera;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.CameraErrorCodes;
import com.bq.camera3.camera.hardware.session.CustomCaptureSessionKt;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSlavePreviewRequestBuilder;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.HandlerProvider;
import dagger.Lazy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class DualAuxCameraController implements DualCameraController {

    /**
     * Used only by performOpen, to open the aux camera id from the device calibration profile.
     */
    private final CameraManager cameraManager;
    private final Dispatcher dispatcher;
    /**
     * Receives frames from readers whose camera id is "0". Cleared together with slaveOutput
     * whenever the aux session or device goes away, so that unpaired frames do not stay behind.
     */
    private final ImageMatcher masterOutput;
    private final ImageMatcher slaveOutput;
    private Lazy<BokehSlavePreviewRequestBuilder> bokehRequests;
    private final HandlerProvider executors;

    /**
     * Written by setPaused and read on the io thread during an open, hence atomic. It starts true,
     * which makes isAuxCameraBusy report busy until the controller is unpaused.
     */
    private AtomicBoolean closing = new AtomicBoolean(true);

    public DualAuxCameraController(App app, Dispatcher dispatcher, ImageMatcher masterOutput, ImageMatcher slaveOutput,
                            Lazy<BokehSlavePreviewRequestBuilder> bokehRequests, HandlerProvider executors) {
        this.cameraManager = app.getSystemService(CameraManager.class);
        this.dispatcher = dispatcher;
        this.masterOutput = masterOutput;
        this.slaveOutput = slaveOutput;
        this.bokehRequests = bokehRequests;
        this.executors = executors;
    }

    @Override
    @SuppressLint("CheckResult")
    public DualCameraState onPrimaryCameraOpened(DualCameraState state) {
        if (isAuxCameraBusy()) {
            return state;
        }
        if (state.auxCameraStatus.isActive()) {
            return state;
        }
        final DualCameraState newState = new DualCameraState(state);
        newState.auxCameraStatus = DualCameraState.AuxCameraStatus.OPENING;
        io.reactivex.Completable.fromAction(() -> openDevice(newState))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(DualAuxCameraController::noop, this::onOpenFailed);
        return newState;
    }

    /**
     * The busy flag is checked both before and after the blocking open, because the controller can
     * be paused while the open is waiting. A device that arrives after a pause is closed here and
     * never announced.
     */
    private void openDevice(DualCameraState state) {
        if (isAuxCameraBusy()) {
            timber.log.Timber.d("Close requested while closing the old camera, won't open the new camera");
            return;
        }
        final CameraDevice device = performOpen(state);
        if (isAuxCameraBusy()) {
            timber.log.Timber.d("Close requested while switching during new open, closing the new camera now");
            if (device != null) device.close();
            return;
        }
        if (device != null) {
            dispatcher.dispatchOnUi(new DualAuxCameraOpenedAction(device));
        } else {
            dispatcher.dispatchOnUi(new DualAuxCameraFailedAction("Slave camera failed during opening"));
        }
    }

    private void onOpenFailed(Throwable throwable) {
        dispatcher.dispatchOnUi(new DualAuxCameraFailedAction("Aux camera failed during opening"));
    }

    /**
     * Closes the aux device and session rather than any primary device. Nothing happens if the aux
     * status is already CLOSED. Errors from stopRepeating are only logged, so the device is still
     * closed.
     */
    @Override
    public DualCameraState closePrimaryCamera(DualCameraState state) {
        if(state.auxCameraStatus == DualCameraState.AuxCameraStatus.CLOSED)
            return state;
        try {
            if(state.auxCaptureSession != null)
                state.auxCaptureSession.stopRepeating();
        }
        catch (Exception e) {
            timber.log.Timber.d(e,"Error stopping session for aux camera: ");
        }
        closeDevice(state);
        masterOutput.clear();
        slaveOutput.clear();
        DualCameraState newState = new DualCameraState(state);
        newState.auxCameraStatus = DualCameraState.AuxCameraStatus.CLOSED;
        newState.auxSessionStatus = DualCameraState.AuxSessionStatus.CLOSED;
        newState.dualStatus = DualCameraState.DualStatus.CAMERAS_UNLINKED;
        // Placed at the front of the UI queue so the closed action comes before any opened or
        // session actions still waiting there.
        dispatcher.dispatchOnUiAtFrontOfQueue(new DualAuxCameraClosedAction());
        return newState;
    }

    @Override
    public DualCameraState startAuxSession(DualCameraState state) {
        // The copy is made before the guards, but each guard returns the original state, so a
        // rejected call hands back the same instance.
        DualCameraState newState = new DualCameraState(state);
        if(state.auxCameraStatus != DualCameraState.AuxCameraStatus.OPENED)
            return state;
        if(state.auxCameraDevice == null)
            return state;
        if(state.auxSessionStatus == DualCameraState.AuxSessionStatus.READY)
            return state;

        final List<OutputConfiguration> configurations = new ArrayList<>();
        if(newState.imageReaderSlavePreview!=null)
            configurations.add(new OutputConfiguration(newState.imageReaderSlavePreview.getSurface()));
        if(newState.imageReaderSlaveSnapshot!=null)
            configurations.add(new OutputConfiguration(newState.imageReaderSlaveSnapshot.getSurface()));
        //session creation
        try {
            CustomCaptureSessionKt.createCustomCaptureSession(
                    state.auxCameraDevice,
                    null,
                    configurations,
                    DeviceUtils.getDeviceProfile().calibration.operatingMode,
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            timber.log.Timber.d("Capture session for aux camera configured");
                            dispatcher.dispatchOnUi(new DualAuxCameraSessionOpenedAction(session));
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            dispatcher.dispatchOnUi(new DualAuxCameraSessionFailedAction("Aux camera failed during opening session"));
                        }
                    },
                    executors.getBackgroundHandler()
            );
        }
        catch (Exception e) {
            timber.log.Timber.d(e,"Error starting session on aux camera: ");
            newState.auxCaptureSession = null;
            newState.auxSessionStatus = DualCameraState.AuxSessionStatus.ERROR;
            newState.dualStatus = DualCameraState.DualStatus.ERROR;
        }
        return newState;
    }

    @Override
    public DualCameraState onPrimarySessionOpened(DualCameraState state) {
        if (state.auxSessionStatus != DualCameraState.AuxSessionStatus.READY)
            return state;
        DualCameraState newState = new DualCameraState(state);
        try {
            if (newState.auxCaptureSession != null)
                newState.auxCaptureSession.stopRepeating();
        }
        catch (Exception e) {
            timber.log.Timber.d(e,"Error stopping session for aux camera: ");
        }
        newState.auxSessionStatus = DualCameraState.AuxSessionStatus.CLOSED;
        newState.dualStatus = DualCameraState.DualStatus.CAMERAS_UNLINKED;
        newState.auxCaptureSession = null;
        masterOutput.clear();
        slaveOutput.clear();
        dispatcher.dispatchOnUi(new DualAuxCameraSessionClosedAction());
        return newState;
    }

    @SuppressLint("MissingPermission")
    private CameraDevice performOpen(DualCameraState state) {
        // Guards against being given a state that is not in the middle of an open.
        // onPrimaryCameraOpened always passes a state set to OPENING.
        if (state.auxCameraStatus != DualCameraState.AuxCameraStatus.OPENING)
            return null;

        final Semaphore lock = new Semaphore(0);
        // A one-element array lets the anonymous callback hand the opened device back to this
        // method.
        final CameraDevice[] device = new CameraDevice[1];
        try {
            cameraManager.openCamera(DeviceUtils.getDeviceProfile().calibration.auxCameraId,
                    new CameraDevice.StateCallback() {

                        @Override
                        public void onOpened(CameraDevice camera) {
                            timber.log.Timber.d("Aux camera opened");
                            device[0] = camera;
                            lock.release();
                        }

                        @Override
                        public void onDisconnected(CameraDevice camera) {
                            timber.log.Timber.d("Aux camera disconnected");
                            lock.release();
                        }

                        @Override
                        public void onError(CameraDevice camera, int error) {
                            String errorMessage = CameraErrorCodes.getErrorName(error);
                            timber.log.Timber.e("Aux camera open error: %d, \ncode: %s", error, errorMessage);
                            lock.release();
                            // Besides waking the waiting thread, an open error is reported to the
                            // UI with its readable name and numeric code.
                            dispatcher.dispatchOnUi(new DualAuxCameraFailedAction("Aux camera error: " + errorMessage + ", code: " + error));
                        }

                        @Override
                        public void onClosed(CameraDevice camera) {
                            super.onClosed(camera);
                            timber.log.Timber.d("Aux camera closed");
                        }
                    }, executors.getBackgroundHandler());
        }
        catch (CameraAccessException e) {
            // An access failure is only logged. The wait below still runs.
            timber.log.Timber.v(e);
        }

        // block until one of the open callbacks releases the lock
        try {
            // If no callback arrives within 16 seconds, an exception is thrown. It propagates to
            // the Completable and ends in onOpenFailed.
            if (!lock.tryAcquire(16000, TimeUnit.MILLISECONDS)) {
                throw new IllegalStateException("Camera took more than 16000ms to open");
            }
        }
        catch (InterruptedException e) {
            timber.log.Timber.d(e, "Error trying to retrieve the semaphore: ");
            return null;
        }

        timber.log.Timber.d("Perform open completed for aux camera: %s", device[0].getId());
        return device[0];
    }

    private void closeDevice(DualCameraState state) {
        if(state.auxCameraDevice!=null) {
            state.auxCameraDevice.close();
            timber.log.Timber.d("Close performed for aux camera: %s", state.auxCameraDevice.getId());
        }
        else
            timber.log.Timber.d("Trying to close aux camera but it was null -> nothing done");
    }

    private static void noop() {
    }

    @Override
    public DualCameraState linkAuxCamera(DualCameraState state) {
        if(state.auxCameraStatus != DualCameraState.AuxCameraStatus.OPENED)
            return state;
        if(state.auxSessionStatus != DualCameraState.AuxSessionStatus.READY)
            return state;
        DualCameraState newState = new DualCameraState(state);
        // we kick off the repeat request to the cirrent settings
        try {
            // The request builder is fetched lazily, on first use.
            CaptureRequest.Builder builder = bokehRequests.get().createRequests().get(0);
            state.auxCaptureSession.setRepeatingRequest(builder.build(), captureCallback, executors.getPreviewControllerHandler());
            newState.dualStatus = DualCameraState.DualStatus.AUX_LINKED;
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            timber.log.Timber.d(e, "Slave camera failed on setRepeatingRequest: ");
            newState.dualStatus = DualCameraState.DualStatus.ERROR;
        }
        return newState;
    }

    @Override
    public void applyCaptureSettings(DualCameraState state) {
        if(state.auxCameraStatus != DualCameraState.AuxCameraStatus.OPENED ||
                state.auxSessionStatus != DualCameraState.AuxSessionStatus.READY ||
                state.dualStatus != DualCameraState.DualStatus.CAMERAS_LINKED
        )
            return;
        //update the preview with new configuration of the slave
        try {
            CaptureRequest.Builder builder = bokehRequests.get().createRequests().get(0);
            state.auxCaptureSession.setRepeatingRequest(builder.build(), captureCallback, executors.getPreviewControllerHandler());
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            timber.log.Timber.d(e, "Slave camera failed on updating its preview: ");
            dispatcher.dispatchOnUi(new DualAuxCameraSessionFailedAction("Update the session failed, cause: " + e));
        }
    }

    @Override
    public ImageReader createQueueImageReader(BlockingDeque<Image> queue, Size size) {
        ImageReader r = null;
        if(size!=null) {
            r = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888, 30);
            r.setOnImageAvailableListener(reader -> offerLatestImage(queue,reader), executors.getCaptureProcessingHandler());
        }
        return r;
    }

    // when the queue is full, the oldest image is dropped to make room for the newest one
    private static void offerLatestImage(BlockingDeque queue, ImageReader reader) {
        if(queue!=null) {
            final Image image = reader.acquireLatestImage();
            if(image==null)
                return;
            if (!queue.offerFirst(image)) {
                Image last = (Image) queue.removeLast();
                last.close();
                if (!queue.offerFirst(image)) {
                    image.close();
                }
            }
        }
    }

    @Override
    public ImageReader createImageReader(final String cameraId, Size size) {
        ImageReader r = null;
        if(size!=null) {
            r = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888, 5);
            r.setOnImageAvailableListener(reader -> handleImage(cameraId, reader), executors.getCaptureCallbackHandler());
        }
        return r;
    }

    private void handleImage(String cameraId, ImageReader reader) {
        final Image image = reader.acquireLatestImage();
        if(image==null)
            return;
        // Only the exact id "0" goes to the master matcher. Any other id goes to the slave
        // matcher.
        if (cameraId.equals("0"))
            masterOutput.addImage(image);
        else
            slaveOutput.addImage(image);
    }

    @Override
    public void setPaused(boolean paused) {
        closing.set(paused);
    }

    @Override
    public boolean isAuxCameraBusy() {
        return closing.get();
    }

    /**
     * Completed captures are not inspected. The callback only defers to the base class.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                                       CaptureRequest request,
                                       TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }
    };

}
