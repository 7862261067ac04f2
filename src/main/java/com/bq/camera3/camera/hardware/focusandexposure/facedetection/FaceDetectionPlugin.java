/*
 * Drives the on-screen face overlay from the face detection store and the 3A autofocus state.
 * onCreate looks up the FaceView and then starts three tracked subscriptions. One draws or hides
 * faces whenever the face list changes. One switches the overlay between its focusing and success
 * looks as the passive autofocus state changes. One dispatches the FaceIsDetected setting whenever
 * the list turns empty or non-empty. Subscriptions that touch the view do their filtering on the
 * computation scheduler and their view calls on the Android main thread.
 */
package com.bq.camera3.camera.hardware.focusandexposure.facedetection;

import android.app.Activity;
import android.os.Bundle;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfState;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.views.FaceView;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.infinix.bqcamera.R;

public class FaceDetectionPlugin extends SimplePlugin {

    private final RootViewControllerPlugin rootViewControllerPlugin;
    private final PhotoStore photoStore;
    private final FaceDetectionStore faceDetectionStore;
    private final ThreeAStore threeAStore;
    private final SettingsStore settingsStore;
    private final CameraStore cameraStore;

    private FaceView faceView;

    /* package */ FaceDetectionPlugin(RootViewControllerPlugin rootViewControllerPlugin,
                                      CameraStore cameraStore,
                                      PhotoStore photoStore,
                                      ThreeAStore threeAStore,
                                      FaceDetectionStore faceDetectionStore,
                                      SettingsStore settingsStore) {
        this.rootViewControllerPlugin = rootViewControllerPlugin;
        this.cameraStore = cameraStore;
        this.photoStore = photoStore;
        this.threeAStore = threeAStore;
        this.faceDetectionStore = faceDetectionStore;
        this.settingsStore = settingsStore;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // The view must be found before the subscriptions start, since their callbacks use
        // faceView directly.
        faceView = rootViewControllerPlugin.getPreviewViewsContainer().findViewById(R.id.face_view);
        startTrackingAfChanges();
        startTrackingUiChanges();
    }

    private void startTrackingAfChanges() {
        // Reacts only while the camera is not closed, the mode is portrait-auto-or-beauty, faces
        // are present and the code scanner is off. These checks read the other stores at the
        // moment each 3A state arrives.
        track(threeAStore
                .flowable()
                .onBackpressureLatest()
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter(threeAState -> cameraStore.state().status != CameraState.CameraStatus.CLOSED
                        && settingsStore.getValueOf(Settings.CameraMode.class).isPortraitAutoOrBeauty()
                        && !faceDetectionStore.state().faces.isEmpty()
                        && !photoStore.state().codeScannerEnabled)
                .map(threeAState -> threeAState.afState.state)
                .distinctUntilChanged()
                .filter((io.reactivex.functions.Predicate<AfState>) afState ->
                        afState == AfState.PASSIVE_FOCUSED
                                || afState == AfState.PASSIVE_SCAN)
                .onBackpressureLatest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(afState -> {
                    // PASSIVE_FOCUSED shows the success look and PASSIVE_SCAN shows focusing.
                    if (afState == AfState.PASSIVE_FOCUSED) {
                        faceView.showSuccess();
                    } else if (afState == AfState.PASSIVE_SCAN
                            || afState == AfState.PASSIVE_UNFOCUSED) {
                        faceView.showFocusing();
                    }
                }));
    }

    private void startTrackingUiChanges() {
        track(faceDetectionStore
                .flowable()
                .onBackpressureLatest()
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(state -> state.faces)
                .distinctUntilChanged()
                .onBackpressureLatest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(facesDetectedList -> {
                    // An empty list hides the overlay rather than drawing no faces.
                    if (facesDetectedList.isEmpty()) {
                        faceView.hideFaces();
                    } else {
                        faceView.setFaces(facesDetectedList);
                    }
                }));

        track(faceDetectionStore.flowable().onBackpressureLatest()
                .map(state -> state.faces.isEmpty()).distinctUntilChanged().scan((validPrevious, validCurrent) -> {
                    if (validPrevious && !validCurrent) {
                        dispatcher.dispatchOnUi(ChangeSettingAction
                                .withValue(CaptureSettings.FaceIsDetected.class, true));
                    } else if (!validPrevious && validCurrent) {
                        dispatcher.dispatchOnUi(ChangeSettingAction
                                .withValue(CaptureSettings.FaceIsDetected.class, false));
                    }
                    return validCurrent;
        }).subscribe());
    }

    /**
     * Module method that exposes this plugin as a Plugin binding.
     */
    public static abstract class FaceDetectionPluginModule {

        static Plugin providePlugin(FaceDetectionPlugin plugin) {
            return plugin;
        }
    }
}
