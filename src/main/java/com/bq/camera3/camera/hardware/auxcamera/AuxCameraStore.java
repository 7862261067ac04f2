/*
 * Holds the aux camera's state and decides when to open, close and run it, but only on device
 * profiles with HDR enabled. It listens to dispatcher actions from the controller and the
 * lifecycle, and to flows from the camera, session, 3A, battery and settings stores. The aux
 * camera opens after the first main preview frame when isRearAutoMode holds. Its session and image
 * reader are built only while auto exposure is locked and the battery is not low. Each change
 * starts from a copy of the current state, passes it through controller calls or reader helpers,
 * and stores the result with setState.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import com.bq.camera3.camera.app.LifeCycleAction;
import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAState;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AeStatus;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.preview.FirstPreviewFrameShownAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.AuxCameraCaptureLens;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.DeviceUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AuxCameraStore extends Store<AuxCameraState> {

    private final CameraStore cameraStore;
    private final SessionStore sessionStore;
    private final ThreeAStore threeAStore;
    private final SettingsStore settingsStore;
    private final BatteryStore batteryStore;
    private final AuxCameraController auxCameraController;
    private final CaptureSettingsMapper captureSettingsMapper;
    private final AuxCameraCaptureLens auxCameraCaptureLens;
    private final DeviceConfig deviceConfiguration;

    AuxCameraStore(CameraStore cameraStore, SessionStore sessionStore, ThreeAStore threeAStore, SettingsStore settingsStore,
                      BatteryStore batteryStore, AuxCameraController auxCameraController,
                      CaptureSettingsMapper captureSettingsMapper, AuxCameraCaptureLens auxCameraCaptureLens) {
        this.cameraStore = cameraStore;
        this.sessionStore = sessionStore;
        this.threeAStore = threeAStore;
        this.settingsStore = settingsStore;
        this.batteryStore = batteryStore;
        this.auxCameraController = auxCameraController;
        this.captureSettingsMapper = captureSettingsMapper;
        this.auxCameraCaptureLens = auxCameraCaptureLens;
        this.deviceConfiguration = DeviceUtils.getDeviceProfile();
    }

    @Override
    public void init() {
        // Without HDR no subscription is made, so the store keeps its initial state.
        if (!DeviceUtils.getDeviceProfile().hdrEnabled) {
            return;
        }

        trackMainCameraChanges();
        trackAuxCameraChanges();
        trackAuxSessionChanges();
        trackSettingsChanges();

        dispatcher.subscribe(LifeCycleAction.class, action -> {
            // Lifecycle events are ignored while the camera may not be opened.
            if (!cameraStore.state().canOpenCamera) {
                return;
            }
            if (action.event == LifeCycleAction.Event.ON_PAUSE) {
                // The closing flag is raised before closing, so an open still running on the io
                // thread discards its device. Resume clears the flag so the next first preview
                // frame can open again.
                auxCameraController.setClosing(true);
                if (isRearAutoMode()) {
                    setState(auxCameraController.close(state()));
                }
            } else if (action.event == LifeCycleAction.Event.ON_RESUME) {
                auxCameraController.setClosing(false);
            }
        });

        // Applies only in PHOTO_AUTO with the aux camera OPENED. The AE lock becomes a boolean,
        // and distinctUntilChanged reacts only to lock and unlock edges, not to every 3A update.
        threeAStore.flowable()
                .filter((io.reactivex.functions.Predicate<ThreeAState>) threeAState -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO) && state().auxCameraStatus == AuxCameraState.AuxCameraStatus.OPENED)
                .map((io.reactivex.functions.Function<ThreeAState, Boolean>) threeAState -> threeAState.aeState.status == AeStatus.LOCKED)
                .distinctUntilChanged()
                .subscribe((io.reactivex.functions.Consumer<Boolean>) lockedAE -> {
                    AuxCameraState newState = new AuxCameraState(state());
                    // On lock with enough battery, a reader is created and then a session. On
                    // unlock, the session closes before its reader is released. A lock while the
                    // battery is low changes nothing, and the battery flow below rebuilds the
                    // session once the battery recovers.
                    if (lockedAE) {
                        if (batteryStore.state().status.isNotLow()) {
                            newState = auxCameraController.createSession(createAuxCameraImageReaders(newState));
                        }
                    } else {
                        newState = releaseAuxCameraImageReaders(auxCameraController.closeSession(newState));
                    }
                    setState(newState);
                });

        // Stop aux session when there's no battery, restart it when the battery allows it again
        FluxUtil
                .combined(cameraStore, batteryStore)
                .filter((io.reactivex.functions.Predicate<Store<?>>) store -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .map((io.reactivex.functions.Function<Store<?>, Boolean>) store -> batteryStore.state().status.isNotLow())
                .distinctUntilChanged()
                .subscribe((io.reactivex.functions.Consumer<Boolean>) hasBattery -> {
                    // When the battery turns low, the session is torn down only if it is READY,
                    // and its reader is released after the session stops.
                    if (!hasBattery && state().auxSessionStatus == AuxCameraState.AuxSessionStatus.READY) {
                        AuxCameraState newState = new AuxCameraState(state());
                        setState(releaseAuxCameraImageReaders(auxCameraController.closeSession(newState)));
                    } else if (hasBattery) {
                        // When the battery recovers, the session is rebuilt only if AE is still
                        // locked, matching the rule in the 3A flow.
                        boolean lockedAE = threeAStore.state().aeState.status == AeStatus.LOCKED;
                        if (lockedAE && state().auxSessionStatus != AuxCameraState.AuxSessionStatus.READY) {
                            setState(auxCameraController.createSession(createAuxCameraImageReaders(state())));
                        }
                    }
                });
    }

    /**
     * Opens the aux camera once the main camera shows its first preview frame. This happens only
     * when the main camera is OPENED, its session is READY, no close is under way and
     * isRearAutoMode holds.
     */
    private void trackMainCameraChanges() {
        // Open aux camera if main camera is open
        dispatcher.subscribe(FirstPreviewFrameShownAction.class, action -> {
            if (!cameraStore.state().canOpenCamera) return;

            if (auxCameraController.isClosing() || cameraStore.state().status != CameraState.CameraStatus.OPENED
                    || sessionStore.state().status != SessionState.SessionStatus.READY) {
                timber.log.Timber.d("Camera is currently being closed, ignore this action");
            } else if (isRearAutoMode()) {
                setState(auxCameraController.open(state()));
            }
        });
    }

    private void trackAuxCameraChanges() {
        // An open that finishes after a pause began closes the device at once instead of storing
        // it. Otherwise the device is kept and the status becomes OPENED.
        dispatcher.subscribe(AuxCameraOpenedAction.class, action -> {
            if (auxCameraController.isClosing()) {
                // Closing the aux camera
                timber.log.Timber.d("Camera is currently being closed, ignore this action");
                if (action.camera != null) {
                    action.camera.close();
                }
            } else {
                AuxCameraState newState = new AuxCameraState(state());
                newState.auxCameraDevice = action.camera;
                newState.auxCameraStatus = AuxCameraState.AuxCameraStatus.OPENED;
                setState(newState);
            }
        });

        // Completes a close: the device and session references are dropped and the image reader is
        // released. The controller has already set both statuses to CLOSED.
        dispatcher.subscribe(AuxCameraClosedAction.class, action -> {
            AuxCameraState newState = new AuxCameraState(state());
            newState.auxCaptureSession = null;
            newState.auxCameraDevice = null;
            setState(releaseAuxCameraImageReaders(newState));
        });

        // Only the camera status changes, to ERROR; the session status and references are kept.
        dispatcher.subscribe(AuxCameraFailedAction.class, action -> {
            AuxCameraState newState = new AuxCameraState(state());
            newState.auxCameraStatus = AuxCameraState.AuxCameraStatus.ERROR;
            setState(newState);
        });
    }

    private void trackAuxSessionChanges() {
        dispatcher.subscribe(AuxCameraSessionOpenedAction.class, action -> {
            AuxCameraState newState = new AuxCameraState(state());
            newState.auxCaptureSession = action.session;
            newState.auxSessionStatus = AuxCameraState.AuxSessionStatus.READY;
            // The state is stored before UpdateAuxCameraPreviewAction is dispatched, so
            // startRepeating in that handler sees the READY session.
            setState(newState);
            dispatcher.dispatchOnUi(new UpdateAuxCameraPreviewAction());
        });

        // A session failure clears the session reference and marks the session ERROR.
        dispatcher.subscribe(AuxCameraSessionFailedAction.class, action -> {
            AuxCameraState newState = new AuxCameraState(state());
            newState.auxCaptureSession = null;
            newState.auxSessionStatus = AuxCameraState.AuxSessionStatus.ERROR;
            setState(newState);
        });

        dispatcher.subscribe(UpdateAuxCameraPreviewAction.class, action -> {
            auxCameraController.startRepeating(state());
        });
    }

    /**
     * Sets up three settings-driven flows. The last one samples settings every 100 ms on the main
     * thread, skips resets, and restarts the aux repeating request whenever the mapped capture
     * parameters change.
     */
    private void trackSettingsChanges() {
        // Close camera depending on the user choice (settings id) and camera mode in photo
        FluxUtil
                .combined(settingsStore, cameraStore)
                .filter((io.reactivex.functions.Predicate<Store<?>>) store -> !cameraStore.state().capabilities.isEmpty())
                .map((io.reactivex.functions.Function<Store<?>, AuxCameraConditions>) store ->
                        new AuxCameraConditions(settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO), settingsStore.match(Settings.CameraId.class, "1")))
                .distinctUntilChanged()
                .scan((previous, current) -> {
                    // scan compares each distinct AuxCameraConditions with the one before it. Only
                    // a switch from allowing to not allowing the aux camera closes it and releases
                    // its reader; the first value only seeds previous.
                    if (!current.allowAuxCamera() && previous.allowAuxCamera()) {
                        // Camera has changed, close the current aux camera for sure
                        AuxCameraState newState = new AuxCameraState(state());
                        // close is skipped when the status is already CLOSED, but the reader
                        // release runs either way.
                        newState = newState.auxCameraStatus != AuxCameraState.AuxCameraStatus.CLOSED
                                ? auxCameraController.close(newState) : newState;
                        setState(releaseAuxCameraImageReaders(newState));
                    }
                    return current;
                })
                .subscribe();

        // Recreate aux camera images with the same format as main camera
        FluxUtil
                .combined(settingsStore, cameraStore)
                .filter((io.reactivex.functions.Predicate<Store<?>>) store -> !cameraStore.state().capabilities.isEmpty() && isRearAutoMode())
                .map((io.reactivex.functions.Function<Store<?>, PhotoSettingsValues.CameraFormatValues>) store -> settingsStore.getValueOf(Settings.CameraFormatRear.class))
                .distinctUntilChanged()
                .skip(1L)
                .filter((io.reactivex.functions.Predicate<PhotoSettingsValues.CameraFormatValues>) camerFormatValues -> threeAStore.state().aeState.status == AeStatus.LOCKED)
                .subscribe((io.reactivex.functions.Consumer<PhotoSettingsValues.CameraFormatValues>) camerFormatValues -> {
                    // Only a format change after the first value (skip(1)), while AE is locked,
                    // rebuilds the session. The old session closes, its reader is released, a
                    // reader for the new format is made, and a new session starts.
                    setState(auxCameraController.closeSession(state()));
                    // state() is read again here, so it picks up the closed session stored by the
                    // previous line.
                    setState(auxCameraController.createSession(createAuxCameraImageReaders(releaseAuxCameraImageReaders(state()))));
                });

        // Set capture params
        settingsStore.flowable()
                .filter((io.reactivex.functions.Predicate<SettingsState>) state -> !cameraStore.state().capabilities.isEmpty() && isRearAutoMode())
                .sample(100L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter((io.reactivex.functions.Predicate<SettingsState>) state -> !state.resetSettings)
                .map((io.reactivex.functions.Function<SettingsState, Map>) state -> captureSettingsMapper.map(state.settings, auxCameraCaptureLens))
                .distinctUntilChanged()
                .subscribe((io.reactivex.functions.Consumer<Map>) newParams -> auxCameraController.startRepeating(state()));
    }

    /**
     * The size comes from the capabilities of the aux camera id in the device profile, taking the
     * first picture size listed for the current rear camera format.
     */
    private AuxCameraState createAuxCameraImageReaders(AuxCameraState state) {
        PhotoSettingsValues.CameraFormatValues cameraFormatValues = settingsStore.getValueOf(Settings.CameraFormatRear.class);
        AuxCameraState newState = new AuxCameraState(state);
        newState.imageReader = auxCameraController.createImageReader(
                deviceConfiguration.calibration.auxCameraId,
                cameraStore.state().capabilities.get(deviceConfiguration.calibration.auxCameraId).getPictureSizes().get(cameraFormatValues).get(0));
        return newState;
    }

    private AuxCameraState releaseAuxCameraImageReaders(AuxCameraState state) {
        AuxCameraState newState = new AuxCameraState(state);
        // Both the surface and the reader are released. A state with no reader passes through
        // unchanged apart from the copy.
        if (newState.imageReader != null) {
            newState.imageReader.getSurface().release();
            newState.imageReader.close();
            newState.imageReader = null;
        }

        return newState;
    }
    /**
     * True in PHOTO_AUTO when the CameraId setting is not "1".
     */
    private boolean isRearAutoMode() {
        return settingsStore.state().match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO)
                && !settingsStore.match(Settings.CameraId.class, "1");
    }

    /**
     * Upcasts for wiring: asStore exposes the store as a Store, and asController exposes the
     * implementation as the controller interface.
     */
    public static class StoreAccessor {
        static Store<?> asStore(AuxCameraStore store) {
            return store;
        }

        AuxCameraController asController(AuxCameraControllerImpl auxCameraController) {
            return auxCameraController;
        }
    }
}
