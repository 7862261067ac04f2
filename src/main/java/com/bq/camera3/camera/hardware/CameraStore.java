/*
 * Flux store that owns CameraState and turns app actions into CameraController calls, saving each
 * returned state. Launch loads capabilities when permissions were granted, resume and pause open
 * and close the device, and the controller's later result actions set the final status. A camera
 * switch happens in two steps: SwitchCameraAction closes the device and changes the camera-id
 * setting, then a subscription to that setting opens the new camera. The controller's
 * closeRequested flag, set on pause, makes the store drop open requests and close devices that
 * arrive late.
 */
package com.bq.camera3.camera.hardware;

import android.hardware.camera2.CameraCharacteristics;

import com.bq.camera3.camera.app.LifeCycleAction;
import com.bq.camera3.camera.hardware.CameraState.CameraStatus;
import com.bq.camera3.camera.misc.ActivityLaunchedAction;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Store;

import dagger.Lazy;
import timber.log.Timber;

import java.util.Map;

public class CameraStore extends Store<CameraState> {

    private final CameraController cameraController;
    private final Lazy<SettingsStore> lazySettingsStore;

    CameraStore(CameraController cameraController, Lazy<SettingsStore> lazySettingsStore) {
        this.cameraController = cameraController;
        this.lazySettingsStore = lazySettingsStore;
    }

    @Override
    public void init() {
        // Loads capabilities only when permissions are granted; otherwise canOpenCamera stays
        // false and the open paths return early.
        dispatcher.subscribe(5, ActivityLaunchedAction.class, action -> {
            CameraState newState = new CameraState(state());
            newState.canOpenCamera = action.permissionsGranted;
            setState(action.permissionsGranted ? cameraController.loadCapabilities(newState) :
                    newState);
        });
        dispatcher.subscribe(5, LifeCycleAction.class)
                .subscribe(action -> {
                    if (!state().canOpenCamera) {
                        return;
                    }
                    switch (action.event) {
                        case ON_RESUME:
                            // Cleared before open so openInBackground does not close the new
                            // device.
                            cameraController.setCloseRequested(false);
                            setState(cameraController.open(state()));
                            break;
                        case ON_PAUSE:
                            // Set before close so that an open still in flight closes its device
                            // instead of reporting it.
                            cameraController.setCloseRequested(true);
                            setState(cameraController.close(state()));
                            break;
                    }
                });
        dispatcher.subscribe(OpenCameraAction.class, action -> {
            if (!state().canOpenCamera) {
                return;
            }
            // Ignored between pause and resume, including the OpenCameraAction that follows a
            // reopen.
            if (cameraController.isCloseRequested()) {
                return;
            }
            setState(cameraController.open(state()));
        });
        dispatcher.subscribe(ReopenCameraAction.class, action -> {
            if (!state().canOpenCamera) {
                return;
            }
            setState(cameraController.reopen(state()));
        });
        dispatcher.subscribe(CameraOpenedAction.class, action -> {
            // A device that opens after a pause is closed here, and the status is left unchanged.
            if (cameraController.isCloseRequested()) {
                Timber.d("Camera is currently being closed, ignore this action");
                if (action.camera != null) {
                    action.camera.close();
                }
                return;
            }
            CameraState newState = new CameraState(state());
            newState.cameraDevice = action.camera;
            newState.status = CameraStatus.OPENED;
            setState(newState);
        });
        dispatcher.subscribe(CameraClosedAction.class, action -> {
            // Read before CLOSED overwrites it, since the closing variant is the only record of
            // why the device was closed.
            boolean reopen = state().status == CameraStatus.CLOSING_TO_REOPEN;

            CameraState newState = new CameraState(state());
            newState.cameraDevice = null;
            newState.status = CameraStatus.CLOSED;
            setState(newState);

            if (reopen) {
                // Reopening goes through OpenCameraAction, so it is still dropped if a pause
                // arrived meanwhile.
                dispatcher.dispatchOnUi(new OpenCameraAction());
            }
        });
        // Any failure, including a lock timeout during close, sets ERROR; open proceeds from ERROR
        // because it is not usable.
        dispatcher.subscribe(CameraFailedAction.class, (action) -> {
            CameraState newState = new CameraState(state());
            newState.status = CameraStatus.ERROR;
            setState(newState);
        });
        dispatcher.subscribe(CameraNotFoundAction.class, (action) -> {
            CameraState newState = new CameraState(state());
            newState.status = CameraStatus.NOT_FOUND;
            setState(newState);
        });
        dispatcher.subscribe(5, SwitchCameraAction.class).subscribe(action -> {
            String currentCameraId = lazySettingsStore.get().getValueOf(Settings.CameraId.class);
            // Example: current "0" with "0" and "1" available gives "1"; with only "0" available
            // it gives "0" and the switch stops here.
            String nextCameraId = selectNextCamera(currentCameraId, state());
            if (nextCameraId.equals(currentCameraId)) {
                return;
            }
            // Closes first and then changes the setting; the subscription below sees a closed
            // status and calls openForSwitch.
            setState(cameraController.closeForSwitch(state()));
            dispatcher.dispatchOnUi(
                    ChangeSettingAction.withValue(Settings.CameraId.class, nextCameraId));
        });
        // scan serves only to pair the previous id with the new one; the first id passes through
        // without running the lambda, so the initial setting opens nothing.
        lazySettingsStore.get().flowable()
                .map(state -> state.getValueOf(Settings.CameraId.class))
                .distinctUntilChanged()
                .scan((oldCameraId, newCameraId) -> {
                    if (oldCameraId.equals(newCameraId)) {
                        return newCameraId;
                    }
                    if (!state().canOpenCamera) {
                        return newCameraId;
                    }
                    if (cameraController.isCloseRequested()) {
                        return newCameraId;
                    }
                    // Closed or closing means open for the new id; otherwise reopen, whose
                    // CameraClosedAction then dispatches OpenCameraAction.
                    if (state().status.isClosed()) {
                        setState(cameraController.openForSwitch(state()));
                    } else {
                        setState(cameraController.reopen(state()));
                    }
                    return newCameraId;
                })
                .subscribe();
    }

    /**
     * Null when the current id has no loaded capabilities, for example before permissions are
     * granted.
     */
    public CameraCapabilities getCurrentCapabilities() {
        String id = lazySettingsStore.get().getValueOf(Settings.CameraId.class);
        return state().capabilities.get(id);
    }

    /**
     * Toggles between ids "0" and "1" when the other id is available, otherwise keeps the current
     * id; any unknown or missing id falls back to the default camera.
     */
    private String selectNextCamera(String currentCameraId, CameraState state) {
        if (!state.availableCameras.containsKey(currentCameraId)) {
            return selectDefaultCamera(state.availableCameras);
        }
        switch (currentCameraId) {
            case "0":
                return state.availableCameras.containsKey("1") ? "1" : currentCameraId;
            case "1":
                return state.availableCameras.containsKey("0") ? "0" : currentCameraId;
            default:
                return selectDefaultCamera(state.availableCameras);
        }
    }

    /**
     * Picks the first id in HashMap iteration order whose camera is not front facing, else the
     * first id; with no cameras at all, next() throws NoSuchElementException.
     */
    private String selectDefaultCamera(Map<String, CameraCharacteristics> availableCameras) {
        for (String cameraId : availableCameras.keySet()) {
            CameraCharacteristics cameraCharacteristics = availableCameras.get(cameraId);
            if (!CameraUtils.isFrontFacing(cameraCharacteristics)) {
                return cameraId;
            }
        }
        return availableCameras.keySet().iterator().next();
    }

    /**
     * Exposes the store as a Store<?> and CameraControllerImpl as the CameraController for the
     * provider factories.
     */
    public static class CameraStoreModule {

        static Store<?> provideStore(CameraStore cameraStore) {
            return cameraStore;
        }

        CameraController provideController(CameraControllerImpl controller) {
            return controller;
        }
    }
}
