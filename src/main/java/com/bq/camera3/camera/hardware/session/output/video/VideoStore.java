/*
 * Keeps the video recording state as a flux store. It turns dispatcher actions and changes in the
 * camera, session, settings, rotation, storage, battery and merger stores into calls on the
 * VideoController. Nearly every handler passes the current VideoState to a controller method and
 * publishes the returned state with setState, so the controller does the recording work while this
 * class decides when. init wires five groups of subscriptions, and many of them end in
 * recreateMediaRecorderOnPrefChange when a setting no longer matches the controller's frame size
 * or fps.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import io.reactivex.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

import android.util.Pair;
import android.util.Range;

import com.bq.camera3.camera.app.LifeCycleAction;
import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.hardware.CameraClosedAction;
import com.bq.camera3.camera.hardware.CameraOpenedAction;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.SwitchCameraAction;
import com.bq.camera3.camera.hardware.session.RestartSessionAction;
import com.bq.camera3.camera.hardware.session.SessionOpenedAction;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoCaptureSession;
import com.bq.camera3.camera.hardware.session.output.photo.snapshot.SnapshotCapture;
import com.bq.camera3.camera.hardware.session.output.photo.snapshot.SnapshotStatusChangedAction;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.FastMotionVideoOutput;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerState;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerStore;
import com.bq.camera3.camera.hardware.session.output.video.slowmotion.SlowMotionOutput;
import com.bq.camera3.camera.hardware.session.output.video.timelapse.TimeLapseRecorder;
import com.bq.camera3.camera.hardwarekeys.HardwareKey;
import com.bq.camera3.camera.misc.ActivityLaunchedAction;
import com.bq.camera3.camera.preview.FirstPreviewFrameShownAction;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;

import java.util.concurrent.TimeUnit;

public class VideoStore extends Store<VideoState> {

    private final CameraStore cameraStore;
    private final SessionStore sessionStore;
    private final SettingsStore settingsStore;
    private final RotationStore rotationStore;
    private final StorageStore storageStore;
    private final BatteryStore batteryStore;
    private final MediaMergerStore mediaMergerStore;

    /**
     * All recorder work goes through this controller. The other stores are only read to decide
     * when to call it, and the dispatcher is used to send follow-up actions.
     */
    private final VideoController videoController;

    public VideoStore(CameraStore cameraStore,
            SessionStore sessionStore,
            SettingsStore settingsStore,
            RotationStore rotationStore,
            StorageStore storageStore, BatteryStore batteryStore,
            MediaMergerStore mediaMergerStore, VideoController videoController) {
        this.cameraStore = cameraStore;
        this.sessionStore = sessionStore;
        this.settingsStore = settingsStore;
        this.rotationStore = rotationStore;
        this.storageStore = storageStore;
        this.batteryStore = batteryStore;
        this.mediaMergerStore = mediaMergerStore;

        this.videoController = videoController;
    }

    @Override public void init() {
        startTrackingAppFlowActions();
        startTrackingMediaRecorderChanges();
        startTrackingUiChanges();
        startTrackingSettingsChanges();
        startTrackingBatteryChanges();
    }

    private void startTrackingAppFlowActions() {
        // Once a camera opens in a video mode, the recording-for-setup flag is cleared in the
        // published state.
        dispatcher.subscribe(25, CameraOpenedAction.class)
                .filter(action -> isInVideoMode())
                .subscribe(action -> {
                    setState(videoController.withRecordingFlag(state(), false));
                });

        // A session created from a MediaRecorder for setup is released and recreated.
        dispatcher.subscribe(SessionOpenedAction.class)
                .filter(action -> isInVideoMode() && !isSlowMotion())
                .subscribe(action -> {
                    Timber.v("Session created from a MediaRecorder for setup. Release and recreate.",
                            new Object[0]);

                    // resetRecorder works on a copy of the state, and its return value is
                    // discarded, so this handler never replaces the store's state.
                    final VideoState newState = new VideoState(state());
                    videoController.resetRecorder(newState);
                });

        // The camera store runs first and leaves the camera open when there is no other camera.
        dispatcher.subscribe(25, SwitchCameraAction.class)
                .filter(action -> isInVideoMode() && !cameraStore.state().status.isOpen())
                .subscribe(action -> {
                    // Runs only in a video mode when the camera store has left the camera not
                    // open. The controller's switched state becomes the new state.
                    setState(videoController.switchCamera(state()));
                });
        // Reacts to camera-mode changes once the camera is usable. distinctUntilChanged drops
        // repeated modes, and scan hands each branch the previous and the current mode. scan has
        // no seed, so the first mode emitted passes through without running the lambda, and only
        // later changes are handled.
        track(FluxUtil.combined(settingsStore, cameraStore)
                .filter(_store -> cameraStore.state().status.isUsable())
                .map(_store -> settingsStore.getValueOf(Settings.CameraMode.class))
                .distinctUntilChanged()
                .scan((previousMode, currentMode) -> {
                    // The accumulator always returns currentMode, so each later comparison is made
                    // against the latest mode seen.
                    if (previousMode == currentMode) {
                        return currentMode;
                    }

                    // Entering slow motion while the camera is switching needs no handling here
                    final boolean firstVideoEnter = previousMode != CameraMode.SLOWMOTION
                            && currentMode == CameraMode.SLOWMOTION
                            && cameraStore.state().status == CameraState.CameraStatus.SWITCHING;
                    // For example, going from VIDEO to SLOWMOTION while the camera is SWITCHING
                    // returns here without touching state or restarting the session.
                    if (firstVideoEnter) {
                        return currentMode;
                    }

                    // Leaving video for a non-video mode pauses an active recording first, because
                    // startState is given the paused copy. No session restart is dispatched on
                    // this path.
                    if (previousMode.isVideo() && !currentMode.isVideo()) {
                        final VideoState newState = new VideoState(state());
                        final VideoState paused =
                                state().videoStatus.isActive() ?
                                videoController.pauseRecording(newState) :
                                newState;
                        setState(videoController.startState(paused));
                    } else if (!previousMode.isVideo() && currentMode.isVideo()) {
                        setState(videoController.withRecordingFlag(state(), false));
                        dispatcher.dispatchOnUi(new RestartSessionAction());

                    } else if (previousMode.isVideo() && currentMode.isVideo()) {
                        final VideoState newState = new VideoState(state());
                        final VideoState paused =
                                newState.videoStatus.isActive() ?
                                        videoController.pauseRecording(newState) :
                                        newState;
                        final VideoState started = videoController.startState(paused);

                        setState(videoController.withRecordingFlag(started, false));
                        dispatcher.dispatchOnUi(new RestartSessionAction());
                    }

                    return currentMode;
                })
                .subscribe());
        // Pairs the camera id with whether the mode is VIDEO at FPS30. On each change of the pair,
        // it sets AeTargetFpsRange to the camera's recording fps range when the flag is true and
        // to AUTO otherwise. For example, picking another fps in VIDEO turns the flag false, so
        // AUTO is dispatched.
        track(FluxUtil.combined(settingsStore, cameraStore)
                .filter(_store -> cameraStore.state().status.isUsable())
                .map(_store -> new Pair<>(settingsStore.getValueOf(Settings.CameraId.class),
                        settingsStore.match(Settings.CameraMode.class, CameraMode.VIDEO)
                                && settingsStore.match(CaptureSettings.VideoFps.class,
                                VideoSettingsValues.VideoFpsValues.FPS30)))
                .distinctUntilChanged()
                .subscribe(pair -> {
                    final Range<Integer> range = pair.second ?
                            cameraStore.getCurrentCapabilities().getRecordingFpsRange() :
                            CaptureSettings.AeTargetFpsRange.AUTO;
                    dispatcher.dispatchOnUi(
                            ChangeSettingAction.withValue(CaptureSettings.AeTargetFpsRange.class, range));
                }));

        dispatcher.subscribe(CameraClosedAction.class)
                .filter(action -> isInVideoMode())
                .subscribe(action -> {
                    // pauseRecording runs before startState, so an ongoing recording is paused
                    // before the state is reset when the camera closes in a video mode.
                    setState(videoController.startState(videoController.pauseRecording(state())));
                });

        dispatcher.subscribe(LifeCycleAction.class,
                action -> {
                    if (action.event == LifeCycleAction.Event.ON_START) {
                        // Media recorders are kept while merging or saving is in progress.
                        boolean releaseMediaRecorder =
                                mediaMergerStore.state().status != MediaMergerState.MergingStatus.PROCESSING;
                        if (storageStore.state().status == StorageState.Status.SAVING) {
                            releaseMediaRecorder = false;
                        }

                        if (releaseMediaRecorder) {
                            videoController.releaseOutput();
                        }
                    } else if (action.event == LifeCycleAction.Event.ON_RESUME) {
                        // ON_RESUME resumes the output unconditionally, even when ON_START kept
                        // the recorders because of merging or saving.
                        videoController.resumeOutput();
                    }
                });

        // Waits, while a preference-driven recreation is pending, for the session status to become
        // READY. It then applies recreateOnPrefChange after 100 ms. delay runs on RxJava's
        // computation scheduler by default, so observeOn moves setState back to the main thread.
        // distinctUntilChanged means a READY status that repeats without leaving READY fires only
        // once.
        track(sessionStore.flowable()
                .filter(_sessionState -> isRecreatingMediaRecorderOnPrefChange())
                .map(_sessionState -> _sessionState.status)
                .distinctUntilChanged()
                .filter(status -> status == SessionState.SessionStatus.READY)
                .delay(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(_sessionState -> setState(videoController.recreateOnPrefChange(state())))
        );

        // For a launch carrying a voice request whose output mode is video, waits for the first
        // preview frame shown while the session is READY and the camera OPENED. take(1) then sets
        // the trigger source to GOOGLE_ASSISTANT exactly once.
        dispatcher.subscribe(ActivityLaunchedAction.class)
                .filter(_action -> _action.googleVoiceRequest != null
                        && _action.googleVoiceRequest.getOutputMode().isVideo())
                .subscribe(_action -> dispatcher
                        .subscribe(75, FirstPreviewFrameShownAction.class)
                        .filter(_a -> sessionStore.state().status == SessionState.SessionStatus.READY
                                && cameraStore.state().status == CameraState.CameraStatus.OPENED)
                        .take(1)
                        .subscribe(_action2 -> setState(videoController
                                .withTriggerSource(state(), HardwareKey.GOOGLE_ASSISTANT)))
                );
    }

    private void startTrackingMediaRecorderChanges() {
        // A start action only stores its trigger source in the state through withTriggerSource.
        dispatcher.subscribe(StartVideoRecordingAction.class,
                action -> setState(videoController.withTriggerSource(state(),
                        action.triggerSource)));

        // Pause requests are dropped until recordingTimeoutFinished, that is, until more than one
        // second has passed beyond startingTime plus pausedTime.
        dispatcher.subscribe(PauseVideoRecordingAction.class)
                .filter(action -> recordingTimeoutFinished())
                .subscribe(action -> setState(videoController.pauseRecording(state())));

        dispatcher.subscribe(ResumeVideoRecordingAction.class,
                action -> setState(videoController.resumeRecording(state())));

        // A stop request is accepted only in a video mode, with the camera OPENED and after the
        // one-second guard. It is then handled by onRecorderError with the current state.
        dispatcher.subscribe(StopVideoRecordingAction.class)
                .filter(action -> isInVideoMode() &&
                        cameraStore.state().status == CameraState.CameraStatus.OPENED &&
                        recordingTimeoutFinished())
                .subscribe(action -> setState(videoController.onRecorderError(state())));

        dispatcher.subscribe(MediaRecorderErrorAction.class,
                action -> setState(videoController.withError(state(), action.error)));

        dispatcher.subscribe(MaxVideoFileSizeReachedAction.class,
                action -> setState(videoController.onMaxFileSizeReached(state())));

        dispatcher.subscribe(TakeSnapshotAction.class,
                action -> setState(videoController.takeSnapshot(state(), action)));

        // Snapshot status changes are applied only when the mode is exactly VIDEO, not in other
        // video modes.
        dispatcher.subscribe(SnapshotStatusChangedAction.class)
                .filter(action -> settingsStore.match(Settings.CameraMode.class, CameraMode.VIDEO))
                .subscribe(action -> setState(videoController.changeStatus(state(), action.status)));

        // Watches this store's own state. Each time isRecorderReleasedForRestart turns true, the
        // setup flag is cleared. distinctUntilChanged stops the setState inside from firing again
        // while the value stays true.
        track(flowable()
                .map(state -> state.isRecorderReleasedForRestart)
                .distinctUntilChanged()
                .filter(isPending -> isPending)
                .subscribe(isPending -> setState(videoController.withRecordingFlag(state(), false)))
        );
    }

    /**
     * Acts only in slow motion with the camera open or opening and the session READY. A rotation
     * change for which supportsFps is false rebuilds the recorder while recording is IDLE, and
     * rotations during recording are ignored.
     */
    private void startTrackingUiChanges() {
        // Recreate the slow motion recorder when the device rotation changes while idle
        track(FluxUtil.combined(rotationStore, sessionStore)
                .filter(_emitter -> isSlowMotion() &&
                        cameraStore.state().status.isOpenOrOpening() &&
                        sessionStore.state().status == SessionState.SessionStatus.READY)
                .map(_emitter -> rotationStore.state().rotation)
                .distinctUntilChanged()
                .filter(rotation -> state().videoStatus == VideoState.VideoStatus.IDLE
                        && !videoController.supportsFps(rotation))
                .subscribe(rotation -> recreateMediaRecorderOnPrefChange())
        );
    }

    /**
     * Each tracker watches one setting while the camera is open or opening. It calls
     * recreateMediaRecorderOnPrefChange only when the session is ready and the new value differs
     * from what the controller currently uses.
     */
    private void startTrackingSettingsChanges() {
        track(FluxUtil.combined(settingsStore, cameraStore)
                .filter(combined -> cameraStore.state().status.isOpenOrOpening())
                .map(combined -> settingsStore.getValueOf(Settings.VideoMicrophone.class))
                .distinctUntilChanged()
                .scan((previous, current) -> {
                    // The unseeded scan skips the first microphone value, so only a later change,
                    // made while the session is ready, recreates the recorder.
                    if (!previous.equals(current) && sessionStore.state().status.isReady()) {
                        recreateMediaRecorderOnPrefChange();
                    }
                    return current;
                })
                .subscribe()
        );

        // Front camera in VIDEO or TIMELAPSE: selecting a quality whose size differs from the
        // controller's frame size recreates the recorder, while reselecting the current size does
        // nothing.
        track(FluxUtil.combined(settingsStore, cameraStore)
                .filter(combined -> cameraStore.state().status.isOpenOrOpening() &&
                        (settingsStore.match(Settings.CameraMode.class, CameraMode.VIDEO) ||
                                settingsStore.match(Settings.CameraMode.class,
                                        CameraMode.TIMELAPSE)) &&
                        cameraStore.getCurrentCapabilities().isFrontFacing())
                .map(combined -> settingsStore.getValueOf(Settings.VideoFrontQuality.class))
                .distinctUntilChanged()
                .filter(value -> !value.getSize()
                        .equals(videoController.getFrameSize()) && sessionStore.state().status.isReady())
                .subscribe(value -> recreateMediaRecorderOnPrefChange()));

        // Same rule for the rear camera, using the rear quality setting.
        track(FluxUtil.combined(settingsStore, cameraStore)
                .filter(combined -> cameraStore.state().status.isOpenOrOpening() &&
                        (settingsStore.match(Settings.CameraMode.class, CameraMode.VIDEO) ||
                                settingsStore.match(Settings.CameraMode.class,
                                        CameraMode.TIMELAPSE)) &&
                        cameraStore.getCurrentCapabilities().isBackFacing())
                .map(combined -> settingsStore.getValueOf(Settings.VideoRearQuality.class))
                .distinctUntilChanged()
                .filter(value -> !value.getSize()
                        .equals(videoController.getFrameSize()) && sessionStore.state().status.isReady())
                .subscribe(value -> recreateMediaRecorderOnPrefChange())
        );

        // In VIDEO or SLOWMOTION, the selected fps value is compared as a float with getFps, and
        // any difference recreates the recorder when the session is ready.
        track(FluxUtil.combined(settingsStore, cameraStore)
                .filter(combined -> cameraStore.state().status.isOpenOrOpening() &&
                        (settingsStore.match(Settings.CameraMode.class, CameraMode.VIDEO) ||
                                settingsStore.match(Settings.CameraMode.class,
                                        CameraMode.SLOWMOTION)))
                .map(combined -> settingsStore.getValueOf(CaptureSettings.VideoFps.class))
                .distinctUntilChanged()
                .filter(value -> value.getFpsValue() != videoController.getFps()
                        && sessionStore.state().status.isReady())
                .subscribe(value -> recreateMediaRecorderOnPrefChange())
        );

        // A stabilizer change in VIDEO recreates the recorder only when the controller's frame
        // size is the RES_4K size or its fps equals the FPS60 value. In other configurations the
        // toggle leaves the recorder as it is.
        track(FluxUtil.combined(settingsStore, cameraStore)
                .filter(combined -> cameraStore.state().status.isOpenOrOpening() &&
                        settingsStore.match(Settings.CameraMode.class, CameraMode.VIDEO))
                .map(combined -> settingsStore.getValueOf(Settings.VideoStabilizer.class))
                .distinctUntilChanged()
                .filter(value -> sessionStore.state().status.isReady() &&
                        (getVideoController().getFrameSize()
                                == CommonSettingsValues.VideoQualityValues.RES_4K.getSize() ||
                                getVideoController().getFps()
                                        == VideoSettingsValues.VideoFpsValues.FPS60.getFpsValue())
                )
                .subscribe(value -> recreateMediaRecorderOnPrefChange())
        );
    }

    private void startTrackingBatteryChanges() {
        // While recording in 4K only a pending restart is flagged; otherwise the recorder
        // is recreated when the battery state allows or forbids 4K.
        track(FluxUtil.combined(cameraStore, batteryStore)
                .filter(combined -> cameraStore.state().status == CameraState.CameraStatus.OPENED
                        && isInVideoMode())
                .map(combined -> batteryStore.state().status.isNotLow())
                .distinctUntilChanged()
                .subscribe(batteryAvailable -> {
                    // For example, when the rear quality is set to RES_4K and the battery becomes
                    // low during recording, only isMediaRecorderPendingToRestart is set on a copy,
                    // and the recording is not interrupted.
                    if (state().videoStatus.isActive() &&
                            settingsStore.match(Settings.VideoRearQuality.class,
                                    CommonSettingsValues.VideoQualityValues.RES_4K)) {
                        final VideoState newState = new VideoState(state());
                        newState.isMediaRecorderPendingToRestart = true;
                        setState(newState);
                    } else if ((!batteryAvailable && videoController.getFrameSize()
                            == CommonSettingsValues.VideoQualityValues.RES_4K.getSize()) ||
                            (batteryAvailable &&
                                    videoController.getFrameSize()
                                            == CommonSettingsValues.VideoQualityValues.RES_1080P.getSize() &&
                                    settingsStore.match(Settings.VideoRearQuality.class,
                                            CommonSettingsValues.VideoQualityValues.RES_4K))) {
                        // Low battery with a 4K frame size, or battery back to normal with a 1080p
                        // frame size while rear quality is set to 4K, rebuilds the recorder. Any
                        // other combination leaves it unchanged.
                        recreateMediaRecorderOnPrefChange();
                    }
                }));
    }

    /**
     * Shared by the rotation, settings and battery trackers. It publishes whatever state
     * recreateRecorder returns.
     */
    private void recreateMediaRecorderOnPrefChange() {
        setState(videoController.recreateRecorder(state()));
    }

    public boolean isInVideoMode() {
        // True for any mode whose isVideo holds, not only VIDEO. Most handlers use it as their
        // filter.
        return settingsStore.getValueOf(Settings.CameraMode.class).isVideo();
    }

    private boolean isSlowMotion() {
        return settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION);
    }

    public boolean recordingTimeoutFinished() {
        // Compares wall-clock milliseconds. For example, startingTime 10000, pausedTime 500 and
        // now 11400 give 900, so the result is false and pause or stop requests are ignored.
        return System.currentTimeMillis() - state().startingTime - state().pausedTime > 1000;
    }

    public boolean isHfrVideoSession() {
        return videoController.isHfrEnabled();
    }

    public boolean isRecreatingMediaRecorderOnPrefChange() {
        // Feeds the session tracker, which calls recreateOnPrefChange once the session is READY
        // again.
        return videoController.isRecreating(state());
    }

    public float getCaptureRate() {
        // The capture rate is the controller's fps as it stands, so it changes after a recorder is
        // recreated with another fps.
        return videoController.getFps();
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * Exposes the store, the outputs and the controller as the types they are used through.
     */
    public static class Bindings {

        /**
         * Each method returns its argument unchanged and only widens its static type. asStore is
         * static, while the others are instance methods.
         */
        static Store<?> asStore(VideoStore _store) {
            return _store;
        }

        PhotoCaptureSession asPhotoOutput(SnapshotCapture _output) {
            return _output;
        }

        VideoOutput
        asSlowMotionOutput(SlowMotionOutput _output) {
            return _output;
        }

        VideoOutput
        asTimeLapseOutput(TimeLapseRecorder _output) {
            return _output;
        }

        VideoOutput asMediaRecorderOutput(MediaRecorderOutput _output) {
            return _output;
        }

        VideoOutput
        asFastMotionOutput(FastMotionVideoOutput _output) {
            return _output;
        }

        VideoController asVideoController(VideoOutputController _output) {
            return _output;
        }
    }
}
