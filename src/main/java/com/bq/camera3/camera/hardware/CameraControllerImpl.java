/*
 * Opens and closes the Camera2 device for CameraStore, returning a copied CameraState with a
 * transitional status at once, while the real outcome arrives later as a CameraOpenedAction,
 * CameraClosedAction, CameraFailedAction or CameraNotFoundAction on the UI dispatcher. open starts
 * an IO-thread job that takes a one-permit semaphore, calls CameraManager.openCamera and blocks up
 * to 16 seconds for a callback; close takes the same semaphore synchronously, so it waits for a
 * running open job. The closeRequested flag lets a device that finishes opening after a pause be
 * closed instead of reported.
 */
package com.bq.camera3.camera.hardware;

import android.annotation.SuppressLint;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.CameraState.CameraStatus;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.HandlerProvider;

import dagger.Lazy;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraControllerImpl implements CameraController {

    /**
     * Single permit that serialises the IO-thread open job with close.
     */
    private final Semaphore cameraLock = new Semaphore(1);
    private final CameraManager cameraManager;
    private final DeviceConfig cameraConfig;
    private final Lazy<SettingsStore> lazySettingsStore;
    private final Dispatcher dispatcher;
    /**
     * Starts true, so OpenCameraAction and camera-id changes open nothing until the store handles
     * ON_RESUME and clears it.
     */
    private AtomicBoolean closeRequested = new AtomicBoolean(true);
    private final HandlerProvider backgroundHandlers;
    /**
     * Set just before openCamera and reset by any callback, an access exception, a timeout, an
     * interrupt or onOpenFailed; a new open that sees it true gives up.
     */
    private volatile boolean opening = false;

    public CameraControllerImpl(App application,
            Lazy<SettingsStore> lazySettingsStore,
            Dispatcher dispatcher, HandlerProvider backgroundHandlers) {
        this.cameraManager = application.getSystemService(CameraManager.class);
        // The profile supplies calibration.expectedCameraCount, which isCameraCountMismatch
        // compares with the found cameras.
        this.cameraConfig = DeviceUtils.getDeviceProfile();
        this.lazySettingsStore = lazySettingsStore;
        this.dispatcher = dispatcher;
        this.backgroundHandlers = backgroundHandlers;
    }

    @Override @SuppressLint("CheckResult")
    public CameraState open(CameraState state) {
        // OPENED, OPENING and SWITCHING are returned as they are, so repeated resume or open
        // actions start no second job.
        if (state.status.isUsable()) {
            return state;
        }
        // Fewer or more cameras than the profile expects: CameraNotFoundAction is already
        // dispatched and nothing is opened.
        if (isCameraCountMismatch(state)) {
            return state;
        }
        // Shallow copy, so maps, surface and device are shared with the old state.
        CameraState newState = new CameraState(state);

        // openCameraDevice reads this status on the IO thread and refuses unless it is OPENING or
        // SWITCHING.
        newState.status = CameraStatus.OPENING;
        // The device is opened on an IO thread. The lock, when it was taken, is released when that
        // work ends, whether it succeeds or fails. When the lock cannot be taken, acquireCameraLock
        // has already reported the failure.
        Completable.using(this::acquireCameraLock,
                locked -> locked ? Completable.fromAction(() -> openInBackground(newState)) : Completable.complete(),
                locked -> { if (locked) releaseCameraLock(); })
                .subscribeOn(Schedulers.io())
                .subscribe(CameraControllerImpl::doNothing, t -> onOpenFailed(t));
        // Returned before the device exists; the store keeps OPENING until CameraOpenedAction or
        // CameraFailedAction arrives.
        return newState;
    }

    /**
     * Runs on the IO thread while holding the camera lock and turns the blocking open result into
     * a UI action.
     */
    private void openInBackground(CameraState state) {
        // Blocks up to 16 seconds; null means refused, failed or interrupted, while a timeout
        // throws and ends in onOpenFailed.
        CameraDevice camera = openCameraDevice(state);

        // Checked after the blocking wait so that a pause arriving meanwhile closes the fresh
        // device rather than handing it to the store.
        if (isCloseRequested()) {
            Timber.d("Close requested while opening the camera, closing the new camera now");
            if (camera != null) {
                camera.close();
            }
            return;
        }

        if (camera != null) {
            dispatcher.dispatchOnUi(new CameraOpenedAction(camera));
        } else {
            // Any null result, including the early returns in openCameraDevice, is reported as a
            // failure, so the store moves to ERROR.
            dispatcher.dispatchOnUi(new CameraFailedAction("Open camera failed"));
        }
    }

    /**
     * Error path of the IO job, reached for example by the timeout exception; clearing opening
     * keeps a later open from being refused.
     */
    private void onOpenFailed(Throwable t) {
        opening = false;
        dispatcher.dispatchOnUi(new CameraFailedAction("Open camera failed"));
    }

    @Override
    public CameraState openForSwitch(CameraState cameraState) {
        // Overrides OPENING with SWITCHING on the state that open returned; openCameraDevice
        // accepts both statuses.
        CameraState newState = open(cameraState);
        newState.status = CameraStatus.SWITCHING;
        return newState;
    }

    /**
     * Example: expected 2 but only one id loaded gives true and a CameraNotFoundAction; before
     * loadCapabilities the map is empty, so any nonzero expectation mismatches.
     */
    private boolean isCameraCountMismatch(CameraState state) {
        if (cameraConfig.calibration.expectedCameraCount != state.availableCameras.size()) {
            Timber.e("Any camera module is not available. Expected available is " + cameraConfig
                    .calibration.expectedCameraCount + " but only found " + state.availableCameras
                    .size());
            dispatcher.dispatchOnUi(new CameraNotFoundAction());
            return true;
        }
        return false;
    }

    @Override
    public void setCloseRequested(boolean closeRequested) {
        this.closeRequested.set(closeRequested);
    }

    @Override
    public boolean isCloseRequested() {
        return closeRequested.get();
    }

    @Override
    public CameraState close(CameraState state) {
        // CLOSED and all three closing statuses return unchanged, so a second pause does not close
        // twice.
        if (state.status.isClosed()) {
            return state;
        }
        // Waits up to 16 seconds for a running open job; on timeout or interrupt a
        // CameraFailedAction is already dispatched and the device is left as it is.
        if (!acquireCameraLock()) {
            return state;
        }
        // Closes only the device recorded in the state; a device whose open is still in flight is
        // closed by the closeRequested checks in openInBackground or the store.
        closeCameraDevice(state);
        releaseCameraLock();

        CameraState newState = new CameraState(state);
        newState.status = CameraStatus.CLOSING;

        // Dispatched at the front of the UI queue, ahead of actions already waiting; the store's
        // handler then clears the device and sets CLOSED.
        dispatcher.dispatchOnUiAtFrontOfQueue(new CameraClosedAction());
        return newState;
    }

    @Override
    public CameraState reopen(CameraState state) {
        // The closing variant tells the CameraClosedAction handler why the device was closed; only
        // CLOSING_TO_REOPEN makes it dispatch OpenCameraAction.
        CameraState newState = close(state);
        newState.status = CameraStatus.CLOSING_TO_REOPEN;
        return newState;
    }

    @Override
    public CameraState closeForSwitch(CameraState state) {
        // The new camera is opened by CameraStore's camera-id subscription, which sees this closed
        // status and calls openForSwitch.
        CameraState newState = close(state);
        newState.status = CameraStatus.CLOSING_TO_SWITCH;
        return newState;
    }

    @Override
    public CameraState loadCapabilities(CameraState state) {
        // Fresh maps, because the shallow copy would otherwise write into the maps still held by
        // the old state.
        CameraState newState = new CameraState(state);
        newState.availableCameras = new HashMap<>();
        newState.capabilities = new HashMap<>();
        try {
            // Ids are processed in parallel, so cacheCharacteristics locks the new state while
            // writing; if the id list cannot be read, both maps stay empty.
            Arrays.stream(cameraManager.getCameraIdList())
                    .parallel()
                    .forEach((cameraId) -> cacheCharacteristics(newState, cameraId));
        } catch (CameraAccessException cae) {
            Timber.d(cae, "Error trying to obtain the camera capabilities");
        }
        return newState;
    }

    private void cacheCharacteristics(CameraState state, String cameraId) {
        try {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            Camera2Capabilities capabilities = new Camera2Capabilities(cameraId, characteristics);
            synchronized (state) {
                state.availableCameras.put(cameraId, characteristics);
                state.capabilities.put(cameraId, capabilities);
            }
        } catch (CameraAccessException cae) {
            // Wrapped because the lambda cannot throw a checked exception; it escapes
            // loadCapabilities, whose catch handles only CameraAccessException.
            throw new RuntimeException(cae);
        }
    }

    /**
     * Blocking open used by the IO job: returns the device, returns null when refused, failed or
     * interrupted, and throws on timeout.
     */
    @SuppressLint("MissingPermission") private CameraDevice openCameraDevice(final CameraState state) {
        // canOpenCamera holds the permission result from ActivityLaunchedAction.
        if (!state.canOpenCamera) {
            return null;
        }
        if (!state.status.isOpeningOrSwitching()) {
            return null;
        }
        if (isCameraCountMismatch(state)) {
            return null;
        }

        // An earlier openCamera whose callback has not yet arrived blocks any new one.
        if (opening) {
            Timber.d("Camera is already opening");
            return null;
        }
        // Zero permits: the wait below lasts until one of the three callbacks releases it.
        final Semaphore opened = new Semaphore(0);
        // One-slot array so the callback can hand the device back; both onOpened and the timeout
        // path lock on it.
        final CameraDevice[] devices = new CameraDevice[1];
        // Set when the wait below gives up; a device that opens after that is closed at once.
        final boolean[] abandoned = {false};
        try {
            opening = true;
            // Opens the id currently held in settings rather than one carried by the state; the
            // callbacks run on the background handler, not on this IO thread.
            cameraManager.openCamera(lazySettingsStore.get().getValueOf(Settings.CameraId.class),
                    new CameraDevice.StateCallback() {
                        @Override
                        public void onOpened(CameraDevice device) {
                            opening = false;
                            // Shares the lock with the timeout path, so a device arriving right
                            // after the wait gave up is closed rather than left open.
                            synchronized (devices) {
                                devices[0] = device;
                                if (abandoned[0]) {
                                    device.close();
                                }
                            }
                            opened.release();
                        }

                        @Override
                        public void onDisconnected(CameraDevice cameraDevice) {
                            opening = false;
                            // devices[0] stays null here, so the open returns null and is reported
                            // as a failure.
                            opened.release();
                            Timber.d("Camera disconnected: %s", cameraDevice.getId());
                        }

                        @Override
                        public void onError(CameraDevice device, int error) {
                            opening = false;
                            String message = CameraErrorCodes.describe(error);
                            Timber.e("Camera error: %d, %s", error, message);
                            opened.release();
                            // devices[0] stays null, so openInBackground also reports a failure
                            // after this one.
                            dispatcher.dispatchOnUi(new CameraFailedAction(
                                    "Camera open failed with error: " + message + ", code: "
                                            + error));
                        }
                    }, backgroundHandlers.getBackgroundHandler());

        } catch (CameraAccessException cae) {
            // openCamera threw before any callback, so nothing releases the semaphore and the wait
            // below runs until its timeout.
            opening = false;
            Timber.v(cae);
        }

        try {
            // 16 seconds converted to 16000 ms.
            if (!opened.tryAcquire(
                    TimeUnit.MILLISECONDS.convert(16, TimeUnit.SECONDS),
                    TimeUnit.MILLISECONDS)) {
                opening = false;
                synchronized (devices) {
                    // Marks the open as abandoned under the onOpened lock, then closes any device
                    // that arrived between the timeout and this block.
                    abandoned[0] = true;
                    if (devices[0] != null) {
                        devices[0].close();
                    }
                }
                // The exception leaves the Completable, so the using cleanup releases the lock and
                // onOpenFailed reports the failure.
                throw new IllegalStateException("Camera took more than 16000ms to open");
            }
        } catch (InterruptedException ex) {
            Timber.e("Error trying to retrieve the semaphore %s", ex);
            opening = false;
            return null;
        }
        Timber.d("Perform open completed, camera: %s", devices[0]);
        return devices[0];
    }

    /**
     * Only closes the device; the store clears cameraDevice when CameraClosedAction arrives.
     */
    private void closeCameraDevice(CameraState state) {
        if (state.cameraDevice != null) {
            state.cameraDevice.close();
            Timber.d("Closed camera: %s", state.cameraDevice.getId());
        } else {
            Timber.d("Trying to close camera but it was null (Nothing done)");
        }
    }

    /**
     * Shared by open and close, both waiting up to 16 seconds; every false return has already
     * dispatched a CameraFailedAction.
     */
    private boolean acquireCameraLock() {
        try {
            if (!cameraLock.tryAcquire(TimeUnit.MILLISECONDS.convert(16, TimeUnit.SECONDS),
                    TimeUnit.MILLISECONDS)) {
                dispatcher.dispatchOnUi((new CameraFailedAction("Tried to acquire camera lock but failed")));
                return false;
            }
            Timber.d("Camera Locked");
            return true;
        } catch (InterruptedException e) {
            dispatcher.dispatchOnUi((new CameraFailedAction("Interrupted while trying to acquire camera lock")));
            return false;
        }
    }

    private void releaseCameraLock() {
        Timber.d("Camera Unlocked");
        cameraLock.release();
    }

    /**
     * Completion handler for the fire-and-forget open subscription.
     */
    private static void doNothing() {
    }

}
