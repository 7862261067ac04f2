/*
 * Drives video recording through reducer-style methods: each takes a VideoState and either returns
 * it unchanged when a guard fails or returns a copy with new status, timing and snapshot fields.
 * The recorder is a VideoOutput picked from an injected map by camera mode in withRecordingFlag
 * and kept in recordController, which the start, stop, pause, resume, reset and release paths then
 * drive, so withRecordingFlag has to run first. Snapshots use a JPEG ImageReader held in the
 * state, feeding an ImageMatcher, and a capture posted to the photo handler whose outcome comes
 * back as a dispatched action. Do Not Disturb is switched around recording when a setting asks for
 * it.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoCaptureSession;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehCaptureOptions;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyOptions;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrInfo;
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidState;
import com.bq.camera3.camera.hardware.session.output.photo.snapshot.SnapshotCapture;
import com.bq.camera3.camera.hardware.session.output.photo.snapshot.SnapshotStatusChangedAction;
import com.bq.camera3.camera.hardware.session.output.photo.wdr.WdrOptions;
import com.bq.camera3.camera.hardware.session.output.video.config.RecordingMode;
import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig;
import com.bq.camera3.camera.hardwarekeys.HardwareKey;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.IntentParser;

import timber.log.Timber;

import dagger.Lazy;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Holds the video controller and all the mutable information that is not stored in the store
 */
public class VideoOutputController implements VideoController {

    private final Context context;
    private final Dispatcher dispatcher;
    private final CameraStore cameraStore;
    private final SessionStore sessionStore;
    private final LocationStore locationStore;
    private final RotationStore rotationStore;
    private final SettingsStore settingsStore;
    private final StorageStore storageStore;
    private final ZoomStore zoomStore;
    /**
     * Resolved only on first use in withRecordingFlag; keyed by RecordingMode, which
     * toRecordingMode derives from the camera mode setting.
     */
    private final Lazy<Map<RecordingMode, VideoOutput>> recordControllerProviders;
    /**
     * Receives every image the snapshot ImageReader produces, on the capture processing thread.
     */
    private final ImageMatcher outputModeProvider;
    private final SnapshotCapture snapshotController;
    /**
     * Supplies three handlers: the photo controller handler for snapshot captures, the main
     * handler for the delayed recording start, and the capture processing handler for reader
     * callbacks.
     */
    private final HandlerProvider threads;

    /**
     * Fetched lazily the first time an interruption filter is applied, then reused.
     */
    private NotificationManager notificationManager;
    /**
     * Null until withRecordingFlag picks a VideoOutput; getFps, getFrameSize, supportsFps and
     * isRecording fall back when it is null, while the recording paths call it directly.
     */
    private VideoOutput recordController;
    /**
     * Filter saved when Do Not Disturb is switched on at recording start and put back at stop;
     * starts as INTERRUPTION_FILTER_ALL, so a restore without a prior save returns to that.
     */
    private int previousInterruptionFilter = NotificationManager.INTERRUPTION_FILTER_ALL;

    /**
     * Only stores its arguments; the recording-mode map stays unresolved until withRecordingFlag.
     */
    public VideoOutputController(Context context, Dispatcher dispatcher,
            CameraStore cameraStore, SessionStore sessionStore,
            LocationStore locationStore, RotationStore rotationStore,
            SettingsStore settingsStore, StorageStore storageStore,
            ZoomStore zoomStore,
            Lazy<Map<RecordingMode, VideoOutput>> recordControllerProviders,
            ImageMatcher outputModeProvider, SnapshotCapture snapshotController,
            HandlerProvider threads) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.cameraStore = cameraStore;
        this.sessionStore = sessionStore;
        this.locationStore = locationStore;
        this.rotationStore = rotationStore;
        this.settingsStore = settingsStore;
        this.storageStore = storageStore;
        this.zoomStore = zoomStore;
        this.recordControllerProviders = recordControllerProviders;
        this.outputModeProvider = outputModeProvider;
        this.snapshotController = snapshotController;
        this.threads = threads;
    }

    @Override
    public VideoState takeSnapshot(VideoState state,
            TakeSnapshotAction action) {
        // Guards run in order and each returns the same state object, not a copy: stabilized 4K or
        // any stabilized recording at 60 fps or more, a snapshot already in progress, a camera not
        // OPENED, a session not READY, or no JPEG reader attached.
        if (isUltraHd4kStabilized() || isStabilizerEnabled()) {
            return state;
        }
        if (state.snapshotStatus == VideoState.SnapshotStatus.TAKING) {
            Timber.w("Snapshot action discarded, pipeline is still active");
            return state;
        }
        CameraState cameraState = cameraStore.state();
        if (cameraState.status != CameraState.CameraStatus.OPENED) {
            return state;
        }
        SessionState sessionState = sessionStore.state();
        if (sessionState.status != SessionState.SessionStatus.READY) {
            return state;
        }
        if (state.jpegImageReader == null) {
            Timber.i("Snapshot is not supported in this video configuration");
            return state;
        }
        // Status is marked TAKING on the returned copy before the capture runs, so a second
        // request arriving before the callback reports back is dropped by the TAKING check above.
        final VideoState newState = new VideoState(state);
        newState.snapshotStatus = VideoState.SnapshotStatus.TAKING;
        // The capture runs later on the photo controller handler; its outcome reaches the app only
        // through the SnapshotStatusChangedAction dispatched from the callback.
        threads.getPhotoControllerHandler().post(() -> performSnapshot(action));
        return newState;
    }

    /**
     * Builds the CaptureInfo when the posted task runs, not when the action was taken, so
     * location, rotation, zoom, grid, quality, format and storage reflect the stores at that later
     * moment.
     */
    private void performSnapshot(TakeSnapshotAction action) {
        PhotoCaptureSession.CaptureCallback captureCallback =
                new PhotoCaptureSession.CaptureCallback() {
                    @Override
                    public void onSuccess() {
                        dispatcher.dispatchOnUi(new SnapshotStatusChangedAction(
                                VideoState.SnapshotStatus.SUCCESS));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dispatcher.dispatchOnUi(new SnapshotStatusChangedAction(
                                VideoState.SnapshotStatus.ERROR, throwable));
                    }
                };
        // A 16:9 shutter-button capture with face beauty, HDR, bokeh, WDR, timer and mirror off.
        // Below 60 fps it is tagged RES_8MP, otherwise RES_2MP: at 30 fps, 30 < 60 picks 8MP; at
        // 60 fps it picks 2MP, in line with the 1080p reader attachImageReader uses at that rate.
        CaptureInfo captureInfo = new CaptureInfo.Builder(locationStore.getLocation(),
                rotationStore.state().rotation, false)
                .setGenerationTimestamp(action.generationTimestamp)
                .setPhotoCaptureType(CaptureType.SNAPSHOT)
                .setRearCamera(cameraStore.getCurrentCapabilities().isRearCamera())
                .setPhotoMode(CameraMode.VIDEO)
                .setMicrovideo(false)
                .setAspectRatio(PhotoSettingsValues.CameraFormatValues.SIXTEEN_NINE)
                .setResolution(getFps() < VideoSettingsValues.VideoFpsValues.FPS60.getFpsValue()
                        ? CommonSettingsValues.CameraResolutionValues.RES_8MP
                        : CommonSettingsValues.CameraResolutionValues.RES_2MP)
                .setJpegQuality(settingsStore.state().getValueOf(Settings.JpegQuality.class))
                .setFormat(settingsStore.state().getValueOf(Settings.JpegFormat.class))
                .setGeolocation(settingsStore.state().getValueOf(Settings.Location.class))
                .setFaceBeauty(new FaceBeautyOptions(PhotoSettingsValues.SkinWhiteningValues.OFF,
                        PhotoSettingsValues.FaceSlenderValues.OFF,
                        PhotoSettingsValues.EyeEnlargementValues.OFF))
                .setCaptureTriggerSource(HardwareKey.SHUTTER_BUTTON)
                .setHdrInfo(new HdrInfo(CaptureSettingsValues.HdrValues.OFF, 0, 0, false))
                .setPhotosolid(new PhotosolidState(false))
                .setBokeh(new BokehCaptureOptions(0))
                .setWdrInfo(new WdrOptions(false))
                .setTimer(PhotoSettingsValues.TimerValues.OFF)
                .setGrid(settingsStore.state().getValueOf(Settings.Grid.class))
                .setAfAeLockTogether(false)
                .setSecureMode(IntentParser.isKeyguardLocked(context))
                .setZoomLevel(zoomStore.state().currentZoom)
                .setStorageValues(settingsStore.state().getValueOf(Settings.StoragePosition.class))
                .setMirror(false)
                .build();
        snapshotController.capture(captureCallback, captureInfo);
    }

    /**
     * On success it clears error, sets IDLE and clears isRecorderReleasedForRestart; on an
     * IOException or IllegalStateException it stores the error and sets ERROR instead.
     */
    @Override
    public VideoState withRecordingFlag(VideoState state, boolean processFrames) {
        // Only logs; an already recording controller is not stopped before being replaced below.
        if (isRecording()) {
            Timber.w("Preparing a media recorder without releasing the previous one");
        }
        VideoState newState = new VideoState(state);
        try {
            // The first call here resolves the lazy map. toRecordingMode throws
            // UnsupportedOperationException for modes other than video, time lapse, slow and fast
            // motion, and the catch below does not cover it, so it reaches the caller.
            this.recordController = recordControllerProviders.get().get(toRecordingMode(
                    settingsStore.getValueOf(Settings.CameraMode.class)));
            this.recordController.start(processFrames);
            // Any reader from the previous configuration is closed first, so it is not left open
            // when a new one replaces it or when no reader suits the new settings.
            if (newState.jpegImageReader != null) {
                newState = closeReader(newState);
            }
            // A reader is attached only in plain VIDEO mode, not for stabilized 4K, and below 120
            // fps; e.g. 60 fps video gets a 1080p reader, while 120 fps gets none, so takeSnapshot
            // then returns early.
            if (settingsStore.match(Settings.CameraMode.class, CameraMode.VIDEO)
                    && !isUltraHd4kStabilized()
                    && getFps() < VideoSettingsValues.VideoFpsValues.FPS120.getFpsValue()) {
                newState = attachImageReader(newState);
            }
            newState.error = null;
            newState.videoStatus = VideoState.VideoStatus.IDLE;
            newState.isRecorderReleasedForRestart = false;
        } catch (IOException | IllegalStateException e) {
            Timber.d(e, "Could not create MediaRecorder");
            newState.error = e;
            newState.videoStatus = VideoState.VideoStatus.ERROR;
        }
        return newState;
    }

    /**
     * Releases the recorder: if it is recording and the state is active, applyState is tried
     * first, with pause2 as the fallback when that throws, then reset is called. Returns a plain
     * copy; callers set isRecorderReleasedForRestart themselves.
     */
    @Override
    public VideoState startState(VideoState state) {
        VideoState newState = new VideoState(state);
        if (recordController != null && recordController.isRecording()) {
            if (newState.videoStatus.isActive()) {
                try {
                    recordController.applyState(state);
                } catch (Exception e) {
                    // MediaRecorder stop may crash, ignore as we will release it
                    Timber.w("MediaRecorder stop crashed while releasing resources, "
                            + "ignoring as we're releasing the MediaRecording...");
                    recordController.pause2();
                }
            }
            // Reached whenever the controller reports recording, whether or not the state was
            // active.
            this.recordController.reset();
            Timber.d("MediaRecorder released");
        } else {
            Timber.d("MediaRecorder not released. Record controller is not prepared");
        }
        return newState;
    }

    /**
     * Same sequence as startState but ends with stop instead of reset; onRecorderError chooses
     * between the two.
     */
    @Override
    public VideoState resetRecorder(VideoState state) {
        VideoState newState = new VideoState(state);
        if (recordController != null && recordController.isRecording()) {
            if (newState.videoStatus.isActive()) {
                try {
                    recordController.applyState(state);
                } catch (Exception e) {
                    // MediaRecorder stop may crash, ignore as we will reset it
                    Timber.w("MediaRecorder stop crashed while reset, "
                            + "ignoring as we're resetting the MediaRecording...");
                    recordController.pause2();
                }
            }
            this.recordController.stop();
            Timber.d("MediaRecorder reset");
        } else {
            Timber.d("MediaRecorder not reset. Record controller is not prepared");
        }
        return newState;
    }

    @Override
    public VideoState withTriggerSource(VideoState state, HardwareKey hardwareKey) {
        // Each guard returns the input unchanged: camera not OPENED, session not READY, session
        // not safe, or a recording already active.
        if (cameraStore.state().status != CameraState.CameraStatus.OPENED) {
            return state;
        }
        if (sessionStore.state().status != SessionState.SessionStatus.READY) {
            return state;
        }
        if (!sessionStore.isSessionSafe()) {
            return state;
        }
        if (state.videoStatus.isActive()) {
            return state;
        }
        VideoState newState = new VideoState(state);
        // The config is read from the stores now, though it is handed to the recorder only when
        // the delayed task runs.
        VideoConfig.Builder builder = createRecorderConfig(hardwareKey);
        try {
            // Requires at least 100 * 1024 * 1024 = 104,857,600 bytes of internal space for video;
            // below that no recording starts, the status stays as it was and
            // MaxVideoFileSizeReachedAction is dispatched.
            if (storageStore.getInternalStorageAvailableSpaceForVideo() >= 100 * 1024 * 1024) {
                // In slow motion the controller is not started here.
                if (!settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION)) {
                    this.recordController.start(true);
                }
                // With sounds enabled the task waits 240 ms on the main handler, otherwise it is
                // posted with no delay.
                threads.getMainHandler().postDelayed(() -> startRecordingDelayed(builder),
                        settingsStore.getValueOf(Settings.EnableSounds.class) ? 240 : 0);
                Timber.d("MediaRecorder started");
                // startingTime is placed 240 ms ahead of now whether or not sounds are enabled;
                // stopRecording measures elapsed time from it.
                newState.startingTime = System.currentTimeMillis() + 240;
                newState.videoStatus = VideoState.VideoStatus.RECORDING;
            } else {
                Timber.w(
                        "MediaRecorder couldn't start recording as there's not enough " + "space");
                dispatcher.dispatchOnUi(new MaxVideoFileSizeReachedAction());
            }
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Timber.d(e, "Video recording could not be started");
            newState.videoStatus = VideoState.VideoStatus.ERROR;
        }
        // Reset on every path past the guards, including the low-space and error paths.
        newState.snapshotsTaken = 0;
        return newState;
    }

    /**
     * Runs on the main handler after the delay; Do Not Disturb is applied before the recorder is
     * handed the config.
     */
    private void startRecordingDelayed(VideoConfig.Builder builder) {
        applyInterruptionFilter(-100);
        recordController.setRecorderListener(builder);
    }

    @Override
    public VideoState stopRecording(VideoState state) {
        if (!state.videoStatus.isActive()) {
            return state;
        }
        if (!recordController.isRecording()) {
            return state;
        }
        // Elapsed time excludes pauses: e.g. startingTime 10,240, now 12,000 and pausedTime 1,000
        // gives 760 ms, above the 500 ms limit, so the saving path runs.
        long recordingTime =
                System.currentTimeMillis() - state.startingTime - state.pausedTime;

        // Restores the filter before the try, so it happens even if stopping fails.
        applyInterruptionFilter(100);
        VideoState newState = new VideoState(state);
        try {
            // Recordings of 500 ms or less skip SavingVideoAction and applyState and call pause2
            // instead, yet still end as STOPPED.
            if (recordingTime > 500) {
                dispatcher.dispatchOnUi(new SavingVideoAction());
                recordController.applyState(state);
                Timber.d("MediaRecorder stopped");
            } else {
                recordController.pause2();
                Timber.w("Video recording could not be stopped, mediaRecorder.stop() was"
                        + " called too early");
            }
            newState.pausedTime = 0;
            newState.videoStatus = VideoState.VideoStatus.STOPPED;
            // Only in slow motion at 120 fps or more, and only when the session is active and
            // safe, are the high-speed session's captures aborted and its repeating request
            // stopped; these calls can throw CameraAccessException.
            if (sessionStore.state().status.isActive() && sessionStore.isSessionSafe() && isHfrEnabled()) {
                sessionStore.state().highSpeedSession.abortCaptures();
                sessionStore.state().highSpeedSession.stopRepeating();
            }
        } catch (IllegalStateException e) {
            Timber.d(e, "Video recording could not be stopped");
            newState.videoStatus = VideoState.VideoStatus.ERROR;
        } catch (RuntimeException e) {
            recordController.pause2();
            Timber.d(e, "Video recording could not be stopped, mediaRecorder.stop() was called"
                    + " with no valid video data");
            newState.videoStatus = VideoState.VideoStatus.ERROR;
        } catch (CameraAccessException e) {
            Timber.d(e, "Cannot access camera");
            newState.videoStatus = VideoState.VideoStatus.ERROR;
        }
        return newState;
    }

    @Override
    public VideoState pauseRecording(VideoState state) {
        // Pausing needs a recording controller and a RECORDING state; otherwise the input is
        // returned as is.
        if (!recordController.isRecording()) {
            return state;
        }
        if (state.videoStatus != VideoState.VideoStatus.RECORDING) {
            return state;
        }

        VideoState newState = new VideoState(state);
        try {
            recordController.prepare2();
            // Pause start time is stored so resumeRecording can add the pause length to
            // pausedTime.
            newState.pauseStartingTime = System.currentTimeMillis();
            newState.videoStatus = VideoState.VideoStatus.PAUSED;
            // Clears any TAKING status so takeSnapshot is not blocked after the pause;
            // resumeRecording does the same.
            newState.snapshotStatus = VideoState.SnapshotStatus.IDLE;
        } catch (IllegalStateException e) {
            Timber.d(e, "Video recording could not be paused");
            newState.videoStatus = VideoState.VideoStatus.ERROR;
        }
        return newState;
    }

    @Override
    public VideoState resumeRecording(VideoState state) {
        if (!recordController.isRecording()) {
            return state;
        }
        if (state.videoStatus != VideoState.VideoStatus.PAUSED) {
            return state;
        }

        VideoState newState = new VideoState(state);
        try {
            recordController.release();
            // Adds the pause length: paused at 20,000 and resumed at 23,000 adds 3,000 ms, which
            // stopRecording then subtracts from the elapsed time.
            newState.pausedTime += System.currentTimeMillis() - state.pauseStartingTime;
            newState.videoStatus = VideoState.VideoStatus.RECORDING;
            newState.snapshotStatus = VideoState.SnapshotStatus.IDLE;
        } catch (IllegalStateException e) {
            Timber.d(e, "Video recording could not be resumed");
            newState.videoStatus = VideoState.VideoStatus.ERROR;
        }
        return newState;
    }

    @Override
    public VideoState switchCamera(VideoState state) {
        // Only closes the snapshot reader; withRecordingFlag attaches a new one for the next
        // configuration.
        return closeReader(new VideoState(state));
    }

    //MediaRecorder listener/state
    @Override
    public VideoState onRecorderError(VideoState state) {
        // Stops and saves what it can first; stopRecording returns the input unchanged when
        // nothing is active.
        VideoState newState = stopRecording(state);
        newState.snapshotStatus = VideoState.SnapshotStatus.IDLE;
        // Slow motion or a pending restart releases the recorder instead of resetting it
        if (settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION) || state.isMediaRecorderPendingToRestart) {
            newState = startState(newState);
            // isRecorderReleasedForRestart tells other parts of the app that a fresh recorder
            // must be prepared. withRecordingFlag clears it again.
            newState.isRecorderReleasedForRestart = true;
        } else {
            // Otherwise the recorder is stopped via resetRecorder and isRecorderReleasedForRestart
            // keeps its previous value.
            newState = resetRecorder(newState);
        }
        return newState;
    }

    @Override
    public VideoState onMaxFileSizeReached(VideoState state) {
        // Ignored unless a recording is active; the stop saves the current file before the
        // recorder is released for a new one.
        if (!state.videoStatus.isActive()) {
            return state;
        }
        //save file
        state = stopRecording(state);
        state.snapshotStatus = VideoState.SnapshotStatus.IDLE;
        //Restart MediaRecorder to generate a new file
        state = startState(state);
        state.isRecorderReleasedForRestart = true;
        return state;
    }

    /**
     * Sets ERROR and stores the throwable before releasing through startState, then flags that a
     * new recorder must be prepared.
     */
    @Override
    public VideoState withError(VideoState state, Throwable throwable) {
        VideoState newState = new VideoState(state);
        newState.videoStatus = VideoState.VideoStatus.ERROR;
        newState.error = throwable;
        newState = startState(newState);
        newState.isRecorderReleasedForRestart = true;
        return newState;
    }

    @Override
    public VideoState recreateRecorder(VideoState state) {
        VideoState newState = new VideoState(state);
        newState.isRecreatingMediaRecorderOnPrefChange = true;
        newState = startState(newState);
        newState.isRecorderReleasedForRestart = true;
        return newState;
    }

    @Override
    public VideoState recreateOnPrefChange(VideoState state) {
        VideoState newState = new VideoState(state);
        newState.isRecreatingMediaRecorderOnPrefChange = false;
        return newState;
    }

    /**
     * Counts successful snapshots; other statuses only replace the status. snapshotsTaken goes
     * back to 0 when withTriggerSource starts a new recording.
     */
    @Override
    public VideoState changeStatus(VideoState state,
            VideoState.SnapshotStatus status) {
        VideoState newState = new VideoState(state);
        newState.snapshotStatus = status;
        if (status == VideoState.SnapshotStatus.SUCCESS) {
            newState.snapshotsTaken++;
        }
        return newState;
    }

    /**
     * Unlike getFps and getFrameSize this does not check recordController for null, so it is only
     * callable after withRecordingFlag.
     */
    @Override
    public Surface getSurface() {
        return recordController.getSurface();
    }

    @Override
    public boolean supportsFps(int fps) {
        return recordController != null && recordController.supportsProfile(fps);
    }

    /**
     * True at 60 fps or more with the stabilizer setting on; takeSnapshot refuses snapshots in
     * that case.
     */
    @Override
    public boolean isStabilizerEnabled() {
        return getFps() >= VideoSettingsValues.VideoFpsValues.FPS60.getFpsValue()
                && settingsStore.match(Settings.VideoStabilizer.class, true);
    }

    /**
     * True only when the recorder reports the 4K quality size and the stabilizer setting is on;
     * before any controller exists the frame size is null, giving false.
     */
    public boolean isUltraHd4kStabilized() {
        return getFrameSize() == CommonSettingsValues.VideoQualityValues.RES_4K.getSize()
                && settingsStore.match(Settings.VideoStabilizer.class, true);
    }

    @Override
    public boolean isHfrEnabled() {
        return settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION)
                && settingsStore.getValueOf(CaptureSettings.VideoFps.class).getFpsValue()
                >= VideoSettingsValues.VideoFpsValues.FPS120.getFpsValue();
    }

    @Override
    public boolean isRecording() {
        return recordController != null && recordController.isRecording();
    }

    @Override
    public boolean isRecreating(VideoState state) {
        return settingsStore.getValueOf(Settings.CameraMode.class).isVideo() 
                && state.isRecreatingMediaRecorderOnPrefChange;
    }

    @Override
    public Size getFrameSize() {
        return recordController != null ? recordController.getSize2() : null;
    }

    @Override
    public float getFps() {
        // Falls back to 30 fps when no controller exists, so snapshot and reader choices made then
        // treat the recording as below 60 fps.
        return recordController != null ? recordController.getFrameRate() : 30f;
    }

    @Override
    public void releaseOutput() {
        // Deletes each direct entry of the temporary video folder; File.delete removes a directory
        // only when it is empty, and its result is not checked.
        if (storageStore.getTemporalVideoFolder().exists() && storageStore.getTemporalVideoFolder()
                .isDirectory()) {
            for (File file : storageStore.getTemporalVideoFolder().listFiles()) {
                file.delete();
            }
        }
    }

    @Override
    public void resumeOutput() {
        // When Do Not Disturb policy access is missing but recording without interruptions is on,
        // the UI is told the permission is not granted; otherwise nothing happens.
        if (!((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .isNotificationPolicyAccessGranted()) {
            if (settingsStore.getValueOf(Settings.RecordWithoutInterruptions.class)) {
                dispatcher.dispatchOnUi(new DoNotDisturbPermissionChangedAction(false));
            }
        }
    }

    /**
     * Mutates and returns the given state, so callers pass a copy. Below 60 fps the reader uses
     * the largest 16:9 size up to 4K of the current camera, otherwise the 1080p quality size.
     */
    private VideoState attachImageReader(VideoState state) {
        state.jpegImageReader = createImageReader(getFps()
                < VideoSettingsValues.VideoFpsValues.FPS60.getFpsValue()
                ? cameraStore.getCurrentCapabilities().getLargestSixteenNineSizeUpTo4K()
                : CommonSettingsValues.VideoQualityValues.RES_1080P.getSize());
        return state;
    }

    private ImageReader createImageReader(Size size) {
        // JPEG reader holding up to 3 images at once; its listener runs on the capture processing
        // handler.
        ImageReader imageReader = ImageReader
                .newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 3);
        imageReader
                .setOnImageAvailableListener(this::onImageAvailable, threads.getCaptureProcessingHandler());
        return imageReader;
    }

    private void onImageAvailable(final ImageReader imageReader) {
        // Each image is acquired as soon as it is announced and handed to the ImageMatcher.
        outputModeProvider.addImage(imageReader.acquireNextImage());
    }

    private VideoState closeReader(VideoState state) {
        // Always returns a new copy; the reader's surface is released before the reader is closed,
        // and the field is nulled so takeSnapshot sees no reader.
        VideoState newState = new VideoState(state);
        if (newState.jpegImageReader != null) {
            newState.jpegImageReader.getSurface().release();
            newState.jpegImageReader.close();
            newState.jpegImageReader = null;
        }
        return newState;
    }

    /**
     * A value of -100 switches Do Not Disturb on and stores what DeviceUtils.enableDoNotDisturb
     * returns as the filter to restore; any other value restores it. Nothing happens when the
     * setting is off or policy access is not granted.
     */
    private void applyInterruptionFilter(int volume) {
        if (!settingsStore.getValueOf(Settings.RecordWithoutInterruptions.class)) {
            return;
        }
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            if (volume == -100) {
                previousInterruptionFilter = DeviceUtils.enableDoNotDisturb(notificationManager);
            } else {
                DeviceUtils.restoreInterruptionFilter(notificationManager, previousInterruptionFilter);
            }
        }
    }

    /**
     * Maps the four video-type camera modes one to one; any other mode throws.
     */
    private RecordingMode toRecordingMode(CameraMode cameraMode) {
        switch (cameraMode) {
        case VIDEO:
            return RecordingMode.VIDEO;
        case TIMELAPSE:
            return RecordingMode.TIME_LAPSE;
        case SLOWMOTION:
            return RecordingMode.SLOW_MOTION;
        case FASTMOTION:
            return RecordingMode.FAST_MOTION;
        default:
            throw new UnsupportedOperationException(
                    "No video record type for output mode: " + cameraMode.name());
        }
    }

    /**
     * Quality comes from the rear or front setting depending on which camera is current; the other
     * options are read from the settings, zoom store and keyguard state at call time.
     */
    private VideoConfig.Builder createRecorderConfig(HardwareKey hardwareKey) {
        final boolean rearCamera = cameraStore.getCurrentCapabilities().isRearCamera();
        final CommonSettingsValues.VideoQualityValues videoQuality =
                rearCamera
                        ? settingsStore.getValueOf(Settings.VideoRearQuality.class)
                        : settingsStore.getValueOf(Settings.VideoFrontQuality.class);
        return new VideoConfig.Builder(rearCamera, videoQuality)
                .withZoomStep(zoomStore.state().currentZoom)
                .withHardwareKeys(hardwareKey)
                .withStabilized(IntentParser.isKeyguardLocked(context))
                .withMirrored(settingsStore.getValueOf(Settings.VideoStabilizer.class))
                .withVolumeKeys(settingsStore.getValueOf(Settings.VolumeKeysVideo.class))
                .withTorch(settingsStore.getValueOf(Settings.VideoTorch.class))
                .withMicrophone(settingsStore.getValueOf(Settings.VideoMicrophone.class))
                .withStorage(settingsStore.getValueOf(Settings.StoragePosition.class));
    }
}
