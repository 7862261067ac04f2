/*
 * Drives the video-mode controls of the camera screen from reactive store streams. In onCreate it
 * subscribes to the session, video, settings, battery and rotation stores and to the preview
 * overlay's animation flowables. It turns their changes into shutter enabling and animations,
 * pause/torch/snapshot visibility, the loading dots and the recording timers. Taps on the shutter,
 * pause, torch and snapshot buttons go the other way, as actions dispatched for the stores to
 * handle. Several streams use scan only to get a previous/current status pair: the work happens
 * inside the accumulator, and subscribe() is left empty. Shared mutable state is limited to the
 * running timer disposable, the timelapse start time and the frame progress animator.
 */
package com.bq.camera3.camera.controls;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.video.PauseVideoRecordingAction;
import com.bq.camera3.camera.hardware.session.output.video.ResumeVideoRecordingAction;
import com.bq.camera3.camera.hardware.session.output.video.StartVideoRecordingAction;
import com.bq.camera3.camera.hardware.session.output.video.StopVideoRecordingAction;
import com.bq.camera3.camera.hardware.session.output.video.TakeSnapshotAction;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerStore;
import com.bq.camera3.camera.hardwarekeys.HardwareKey;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.camera.views.LoadingDotsViews;
import com.bq.camera3.camera.views.RotatableContainer;
import com.bq.camera3.camera.views.ShutterButton;
import com.bq.camera3.camera.views.SnapshotButton;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SharedEvent;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.ValueFormatter;
import com.bq.camera3.util.ViewAnimations;
import com.infinix.bqcamera.R;

import java.util.concurrent.TimeUnit;

/**
 * Every subscription is wrapped in track(...), which is inherited from SimplePlugin; how and when
 * those subscriptions end is left to the base class.
 */
public class VideoControlsPlugin extends SimplePlugin {

    /**
     * Stores are used two ways: as streams to react to, and through state() snapshots read inside
     * callbacks. A callback therefore sees the value current at tap or emission time, not
     * necessarily the value that triggered the stream.
     */
    final SessionStore sessionStore;
    final CameraStore cameraStore;
    final SettingsStore settingsStore;
    private final CommonControlsPlugin commonControlsPlugin;
    private final VideoStore videoStore;
    final MediaMergerStore mediaMergerStore;
    private final BatteryStore batteryStore;
    private final RotationStore rotationStore;
    final PreviewOverlayControlsPlugin previewOverlayControlsPlugin;
    private final RootViewControllerPlugin rootViewControllerPlugin;

    /**
     * These fields stay null until ButterKnife.bind runs inside the first session emission, not in
     * onCreate, so code touching them must run after that first emission.
     */
    @BindView(R.id.recording_timer) LinearLayout recordingTimeLayout;
    @BindView(R.id.recording_time_text) TextView recordingTimeTextView;
    @BindView(R.id.pause_video_image) ImageView pauseRecordImageView;
    @BindView(R.id.record_video_image) ImageView resumeRecordImageView;
    @BindView(R.id.recording_time_indicator) ImageView recordingTimeIndicatorImageView;
    @BindView(R.id.time_lapse_recording_timer) LinearLayout recordingTimeLapseTimeLayout;
    @BindView(R.id.time_lapse_recording_time_text) TextView recordingTimeLapseTimeTextView;
    @BindView(R.id.time_lapse_frames_text) TextView framesTextView;
    @BindView(R.id.time_lapse_frames_progress_bar) ProgressBar framesProgressBar;
    /**
     * Assigned from the root view controller in the same one-shot session subscription that
     * performs the bind.
     */
    private SnapshotButton snapshotButton;
    private ImageView torchRecordingVideoButton;

    /**
     * Holds whichever timer was started last: startVideoTimer in non-timelapse modes,
     * startTimelapseTimer in timelapse. stopRecordingTimer disposes it.
     */
    private io.reactivex.disposables.Disposable videoTooltipTimerDisposable;
    /**
     * Wall-clock start of the current timelapse recording, set by startTimelapseTimer. The normal
     * timer instead reads startingTime and pausedTime from the video state.
     */
    private long startingTime = 0;
    /**
     * Repeating animator for the timelapse frame progress bar. It is non-null only between
     * startFrameProgressAnimation and stopFrameProgressAnimation.
     */
    private ObjectAnimator framesProgressBarAnimation;

    private RotatableContainer tooltipRotatableContainer;
    private FrameLayout pauseVideoButtonContainer;
    private LoadingDotsViews loadingDotsViews;
    ShutterButton videoShutterButton;

    /**
     * Only stores references. No subscription and no view lookup happens until onCreate.
     */
    VideoControlsPlugin(SessionStore sessionStore, VideoStore videoStore, MediaMergerStore mediaMergerStore, BatteryStore batteryStore,
                        CameraStore cameraStore, SettingsStore settingsStore, RotationStore rotationStore, PreviewOverlayControlsPlugin previewOverlayControlsPlugin, RootViewControllerPlugin rootViewControllerPlugin, CommonControlsPlugin commonControlsPlugin) {
        this.sessionStore = sessionStore;
        this.videoStore = videoStore;
        this.mediaMergerStore = mediaMergerStore;
        this.batteryStore = batteryStore;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
        this.rotationStore = rotationStore;
        this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
        this.commonControlsPlugin = commonControlsPlugin;
    }


    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // The loading dots, shutter and tooltip container are fetched before any tracker starts,
        // because the session and video streams touch them from their first emissions.
        loadingDotsViews = rootViewControllerPlugin.getLoadingDotsView();
        videoShutterButton = rootViewControllerPlugin.getShutterButton();
        tooltipRotatableContainer = rootViewControllerPlugin.getTooltipContainer();

        // Session tracking starts first. Its take(1) subscription binds the views and fetches the
        // snapshot, pause and torch buttons that the video, UI and battery trackers later use.
        startTrackingSessionChanges();
        startTrackingVideoChanges();
        startTrackingUiChanges();
        startTrackingSettingsChanges();
        startTrackingBatteryChanges();
    }

    /**
     * While the video status reports active, the back key stops the recording instead of being
     * passed on. The event is marked consumed and a stop action is dispatched. Any other status is
     * handled by the base plugin.
     */
    @Override
    public void onBackPressed(SharedEvent<Void> event) {
        VideoState.VideoStatus videoStatus = videoStore.state().videoStatus;

        if (videoStatus.isActive()) {
            // The event is consumed only if no one has consumed it yet, but the stop action is
            // dispatched in both cases.
            if (!event.isConsumed()) {
                event.consume();
            }
            dispatcher.dispatch(new StopVideoRecordingAction());
        }
        else {
            super.onBackPressed(event);
        }
    }

    /**
     * Sets up five subscriptions: one-time view binding with click listeners, hiding the loading
     * dots, choosing the shutter style per mode, shutter enabling, and installing the video
     * shutter click handler when a video mode is entered.
     */
    private void startTrackingSessionChanges() {
        // take(1) runs once, on the first session state whatever its status, so the bind and the
        // listener wiring happen exactly once per plugin.
        track(sessionStore.flowable()
                .take(1)
                .subscribe(state -> {
                    ButterKnife.bind(this, activity);
                    snapshotButton =  rootViewControllerPlugin.getVideoSnapshotButtonContainer();
                    // The snap animation plays on the tap itself. Whether the button can be tapped
                    // is decided by the snapshotStatus stream in startTrackingVideoChanges.
                    snapshotButton.setOnClickListener(v -> {
                        snapshotButton.playSnapAnimation();
                        dispatcher.dispatch(new TakeSnapshotAction());
                    });

                    pauseVideoButtonContainer = rootViewControllerPlugin.getPauseVideoButton();
                    pauseVideoButtonContainer.setOnClickListener(v -> {
                        // The status is read at tap time. When RECORDING, the pause/record icon
                        // swap animates only if recordingTimeoutFinished() is true, but the pause
                        // action is dispatched either way. When PAUSED, the swap always animates
                        // and a resume action is dispatched. Any other status makes the tap do
                        // nothing.
                        VideoState.VideoStatus videoStatus = videoStore.state().videoStatus;
                        if (videoStatus == VideoState.VideoStatus.RECORDING) {
                            if(videoStore.recordingTimeoutFinished())
                                startAnimationChanges(pauseRecordImageView, resumeRecordImageView);
                            dispatcher.dispatch(new PauseVideoRecordingAction());
                        } else if (videoStatus == VideoState.VideoStatus.PAUSED) {
                            startAnimationChanges(resumeRecordImageView, pauseRecordImageView);
                            dispatcher.dispatch(new ResumeVideoRecordingAction());
                        }
                    });

                    torchRecordingVideoButton = rootViewControllerPlugin.getTorchRecordingVideoButton();
                    torchRecordingVideoButton.setSoundEffectsEnabled(false);
                    torchRecordingVideoButton.setOnClickListener(v -> {
                        // Toggles from the stored setting, not from the button's selected flag,
                        // then mirrors the result into selected. Any value other than OFF counts
                        // as on and switches the torch to OFF.
                        if (settingsStore.match(Settings.VideoTorch.class, VideoSettingsValues.VideoTorchValues.OFF)) {
                            dispatcher.dispatch(ChangeSettingAction.withValue(Settings.VideoTorch.class, VideoSettingsValues.VideoTorchValues.ON));
                            torchRecordingVideoButton.setSelected(true);
                        }
                        else {
                            dispatcher.dispatch(ChangeSettingAction.withValue(Settings.VideoTorch.class, VideoSettingsValues.VideoTorchValues.OFF));
                            torchRecordingVideoButton.setSelected(false);
                        }
                    });
                }));

        // Runs only while the loading dots are visible. It hides them when the session status
        // moves from CLOSED or OPENING to READY. distinctUntilChanged means scan only sees real
        // transitions. scan's first item only seeds it without calling the lambda, so a first
        // READY on its own never hides the dots; CLOSED then READY does.
        track(sessionStore.flowable()
                .filter(s -> loadingDotsViews.getVisibility() == View.VISIBLE)
                .map(state -> state.status)
                .distinctUntilChanged()
                .scan((previous, current) -> {
                    if ((previous == SessionState.SessionStatus.CLOSED || previous == SessionState.SessionStatus.OPENING) && current == SessionState.SessionStatus.READY) {
                        loadingDotsViews.setVisibility(View.GONE);
                        loadingDotsViews.stopAnimation();
                    }
                    return current;
                })
                .subscribe()
        );

        // In video modes, each false-to-true edge of session readiness restyles the shutter:
        // slow-motion style in SLOWMOTION, plain video style otherwise. The mode filter sits
        // before distinctUntilChanged, so emissions in non-video modes never reach it.
        track(sessionStore.flowable()
                .filter(s -> settingsStore.getValueOf(Settings.CameraMode.class).isVideo())
                .map(state -> state.status == SessionState.SessionStatus.READY)
                .distinctUntilChanged()
                .filter(sessionReady -> sessionReady)
                .subscribe(sessionReady -> {
                    if (settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION)) {
                        videoShutterButton.setSlowMotionMode();
                    } else {
                        videoShutterButton.setVideoMode();
                    }
                }));


        // Combines four stores so that a change in any of them re-evaluates readiness.
        // SessionReadinessChecker decides from the session, camera and merger statuses plus
        // whether FASTMOTION is selected. The overlay flags are applied after
        // distinctUntilChanged, so a change in those flags alone does not emit here; the streams
        // in startTrackingUiChanges react to those instead.
        track(FluxUtil.combined(sessionStore, cameraStore, settingsStore, mediaMergerStore)
                .filter(state -> settingsStore.getValueOf(Settings.CameraMode.class).isVideo())
                .map(state ->
                        SessionReadinessChecker.isReadyForFastMotion(
                                sessionStore.state().status,
                                cameraStore.state().status,
                                settingsStore.match(Settings.CameraMode.class, CameraMode.FASTMOTION),
                                mediaMergerStore.state().status
                        )
                )
                .distinctUntilChanged()
                .map(sessionReady -> (sessionReady && !previewOverlayControlsPlugin.isPageBeingChanged() && !previewOverlayControlsPlugin.isPreviewHidden()))
                .subscribe(sessionReady -> {
                    // Skipped while the shutter is animating. The idle animation's end listener
                    // then sets the enabled state itself, using the same formula.
                    if (!videoShutterButton.isAnimating()) {
                        videoShutterButton.setEnabled(sessionReady);
                    }
                }));

        // On each switch into a video mode (a false-to-true edge), clears the shutter's touch
        // listener and installs the video click handler. That handler reads the session and video
        // statuses at tap time.
        track(settingsStore.flowable()
                .map(state -> state.getValueOf(Settings.CameraMode.class).isVideo())
                .distinctUntilChanged()
                .filter(cameraChanged -> cameraChanged)
                .subscribe(aVoid -> {
                    videoShutterButton.setOnTouchListener(null);
                    videoShutterButton.setOnClickListener(v -> {
                        // Taps do nothing unless the session is READY.
                        if (sessionStore.state().status != SessionState.SessionStatus.READY) {
                            return;
                        }

                        // RECORDING and PAUSED stop the recording. Every other status, including
                        // any not listed, starts a recording tagged as coming from the on-screen
                        // shutter button.
                        switch (videoStore.state().videoStatus) {
                            case RECORDING:
                            case PAUSED:
                                dispatcher.dispatch(new StopVideoRecordingAction());
                                break;

                            case IDLE:
                            case ERROR:
                            case STOPPED:
                            default:
                                dispatcher.dispatch(new StartVideoRecordingAction(HardwareKey.SHUTTER_BUTTON));
                                break;
                        }
                    });
                }));
    }

    /**
     * Starts seven videoStore subscriptions, each driving one part of the UI: shutter and snapshot
     * button, pause and torch buttons, normal timer, recording indicator icon, timelapse timer and
     * progress, HFR loading dots, and snapshot enabling. In each of them a RECORDING status whose
     * previous value was not PAUSED counts as a new start, so resuming from pause does not replay
     * the start effects.
     */
    private void startTrackingVideoChanges() {
        track(videoStore.flowable()
                .map(videoState -> videoState.videoStatus)
                .distinctUntilChanged()
                .filter(videoStatus -> videoStore.state().snapshotStatus != VideoState.SnapshotStatus.TAKING)
                .scan((previousVideoState, currentVideoState) -> {
                    // On a new start, the shutter animates to its recording look. The snapshot
                    // button scales in only in plain VIDEO mode, with a JPEG reader present and
                    // the stabilizer off. The control bar colours become transparent.
                    if (currentVideoState == VideoState.VideoStatus.RECORDING && previousVideoState != VideoState.VideoStatus.PAUSED) {
                        videoShutterButton.animateToRecording(true);
                        if (settingsStore.match(Settings.CameraMode.class, CameraMode.VIDEO)
                            && videoStore.state().jpegImageReader != null
                            && !videoStore.getVideoController().isStabilizerEnabled()) {
                            ViewAnimations.scaleIn(snapshotButton, 300);
                    }
                        commonControlsPlugin.updateLayoutColor(activity.getColor(android.R.color.transparent), activity.getColor(android.R.color.transparent));
                    } else if ((previousVideoState.isActive() && currentVideoState == VideoState.VideoStatus.STOPPED) || currentVideoState == VideoState.VideoStatus.IDLE || currentVideoState == VideoState.VideoStatus.ERROR) {
                        ViewAnimations.scaleOut(snapshotButton, 300, View.GONE);
                        commonControlsPlugin.updateLayoutColorsDependingOnAspectRatio();
                        // True in SLOWMOTION, or in FASTMOTION when the microphone setting is ON.
                        // animateToIdle receives its negation; for example, FASTMOTION with the
                        // microphone ON passes false.
                        boolean withoutAudio = settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION) ||
                                (settingsStore.match(Settings.CameraMode.class, CameraMode.FASTMOTION) && settingsStore.match(Settings.VideoMicrophone.class, VideoSettingsValues.VideoMicrophoneValues.ON));
                        videoShutterButton.animateToIdle(!withoutAudio, new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Re-enables the shutter once the idle animation ends. It uses the
                                // same readiness-and-overlay formula as the combined stream,
                                // because that stream skips setEnabled while the button is
                                // animating.
                                boolean enabled = SessionReadinessChecker.isReadyForFastMotion(
                                        sessionStore.state().status,
                                        cameraStore.state().status,
                                        settingsStore.match(Settings.CameraMode.class, CameraMode.FASTMOTION),
                                        mediaMergerStore.state().status) && !previewOverlayControlsPlugin.isPageBeingChanged() && !previewOverlayControlsPlugin.isPreviewHidden();
                                videoShutterButton.setEnabled(enabled);
                            }
                        });
                    }
                    return currentVideoState;
                })
                .subscribe());

        // Outside high-speed modes, shows the pause button and torch control on a new start, and
        // hides them on stop, idle or error.
        track(videoStore.flowable()
                .filter(s -> !settingsStore.getValueOf(Settings.CameraMode.class).isHighSpeed())
                .map(videoState -> videoState.videoStatus)
                .distinctUntilChanged()
                .scan((previousVideoState, currentVideoState) -> {
                    if (currentVideoState == VideoState.VideoStatus.RECORDING && previousVideoState != VideoState.VideoStatus.PAUSED) {
                        ViewAnimations.scaleIn(pauseVideoButtonContainer, 300);
                        ViewAnimations.scaleIn(pauseRecordImageView, 300);
                        if (cameraStore.getCurrentCapabilities().isFlashAvailable()) {
                            // The torch button is shown but enabled only when the battery is not
                            // low. Its selected state follows the stored torch setting, where
                            // anything other than OFF counts as selected.
                            boolean torchFlashEnabled = batteryStore.state().status.isNotLow();
                            ViewAnimations.fadeInWithEnable(torchRecordingVideoButton, 300, true, torchFlashEnabled);
                            if (settingsStore.match(Settings.VideoTorch.class, VideoSettingsValues.VideoTorchValues.OFF)) {
                                torchRecordingVideoButton.setSelected(false);
                            } else {
                                torchRecordingVideoButton.setSelected(true);
                            }
                        }
                    } else if (currentVideoState == VideoState.VideoStatus.STOPPED || currentVideoState == VideoState.VideoStatus.IDLE || currentVideoState == VideoState.VideoStatus.ERROR) {
                        // Only one icon is scaled out. The pause icon is checked first, so if it
                        // is visible the record icon is left as it is.
                        if (pauseRecordImageView.getVisibility() == View.VISIBLE)
                            ViewAnimations.scaleOut(pauseRecordImageView, 300, View.GONE);
                        else if (resumeRecordImageView.getVisibility() == View.VISIBLE)
                            ViewAnimations.scaleOut(resumeRecordImageView, 300, View.GONE);

                        ViewAnimations.scaleOut(pauseVideoButtonContainer, 300, View.GONE);

                        if (cameraStore.getCurrentCapabilities().isFlashAvailable()) {
                            ViewAnimations.scaleOut(torchRecordingVideoButton, 300, View.GONE);
                        }

                        // Clears the container's selected state so the next recording starts
                        // unselected.
                        pauseVideoButtonContainer.setSelected(false);
                    }
                    return currentVideoState;
                })
                .subscribe());

        // For non-timelapse modes. On a new start, it positions and shows the time layout, then
        // starts the one-second timer. On stop, idle or error, it hides the layout and disposes
        // the timer.
        track(videoStore.flowable()
                .filter(s -> !settingsStore.match(Settings.CameraMode.class, CameraMode.TIMELAPSE))
                .map(videoState -> videoState.videoStatus)
                .distinctUntilChanged()
                .scan((previousVideoState, currentVideoState) -> {
                    if (currentVideoState == VideoState.VideoStatus.RECORDING && previousVideoState != VideoState.VideoStatus.PAUSED) {
                        updateRecordingTimeLayout(rotationStore.state().orientation, CameraMode.VIDEO);
                        // The timer start is delayed 240 ms when the EnableSounds setting is on,
                        // and starts at once otherwise.
                        long delay = settingsStore.getValueOf(Settings.EnableSounds.class) ? 240 : 0;
                        // Single.timer emits on RxJava's computation scheduler, so startVideoTimer
                        // is called there. Its own ticks are moved to the main thread before any
                        // view is touched.
                        io.reactivex.Single.timer(delay, TimeUnit.MILLISECONDS)
                                .subscribe(aLong -> startVideoTimer());
                    } else if (currentVideoState == VideoState.VideoStatus.STOPPED || currentVideoState == VideoState.VideoStatus.IDLE || currentVideoState == VideoState.VideoStatus.ERROR) {
                        ViewAnimations.scaleOut(recordingTimeLayout, 300, View.GONE);
                        stopRecordingTimer(false);
                    }
                    return currentVideoState;
                })
                .subscribe());

        // While a recording is active outside timelapse, swaps the indicator icon between the
        // pause and recording drawables. Inactive statuses are filtered out before
        // distinctUntilChanged ever sees them.
        track(videoStore.flowable()
                .filter(s -> !settingsStore.match(Settings.CameraMode.class, CameraMode.TIMELAPSE) && s.videoStatus.isActive())
                .map(videoState -> videoState.videoStatus)
                .distinctUntilChanged()
                .subscribe(videoStatus -> {
                    switch (videoStatus) {
                        case PAUSED:
                            recordingTimeIndicatorImageView.setImageResource(R.drawable.ic_pause);
                            break;

                        case RECORDING:
                            recordingTimeIndicatorImageView.setImageResource(R.drawable.ic_recording_time);
                            break;

                        default:
                            break;
                    }
                }));

        // Timelapse counterpart of the timer stream. A new start launches the frame timer and the
        // progress sweep, then lays out the timelapse indicator. Stop, idle or error hide it at
        // once, with no animation, dispose the timer, reset the frames text and cancel the sweep.
        track(videoStore.flowable()
                .filter(s -> settingsStore.match(Settings.CameraMode.class, CameraMode.TIMELAPSE))
                .map(videoState -> videoState.videoStatus)
                .distinctUntilChanged()
                .scan((previousVideoState, currentVideoState) -> {
                    if (currentVideoState == VideoState.VideoStatus.RECORDING && previousVideoState != VideoState.VideoStatus.PAUSED) {
                        startTimelapseTimer();
                        startFrameProgressAnimation();
                        updateRecordingTimeLayout(rotationStore.state().orientation, CameraMode.TIMELAPSE);
                    } else if (currentVideoState == VideoState.VideoStatus.STOPPED || currentVideoState == VideoState.VideoStatus.IDLE || currentVideoState == VideoState.VideoStatus.ERROR) {
                        recordingTimeLapseTimeLayout.setVisibility(View.GONE);
                        stopRecordingTimer(true);
                        stopFrameProgressAnimation();
                    }
                    return currentVideoState;
                })
                .subscribe());

        // Applies only on devices whose profile offers slow motion and only during an HFR session.
        // A RECORDING-to-STOPPED or RECORDING-to-IDLE transition shows and animates the loading
        // dots. The session stream hides them again once the status goes from CLOSED or OPENING to
        // READY.
        track(videoStore.flowable()
                // Showing loader ONLY in HFR devices
                .filter(s -> DeviceUtils.getDeviceProfile().slowMotion.available && videoStore.isHfrVideoSession())
                .map(videoState -> videoState.videoStatus)
                .distinctUntilChanged()
                .scan((previousVideoState, currentVideoState) -> {
                    if (previousVideoState == VideoState.VideoStatus.RECORDING
                            && (currentVideoState == VideoState.VideoStatus.STOPPED
                            || currentVideoState == VideoState.VideoStatus.IDLE)) {

                        loadingDotsViews.setVisibility(View.VISIBLE);
                        loadingDotsViews.startAnimation();
                    }
                    return currentVideoState;
                })
                .subscribe()
        );

        // The snapshot button is disabled exactly while a snapshot is TAKING, and is re-enabled on
        // any other snapshot status.
        track(videoStore.flowable()
                .map(video -> video.snapshotStatus != VideoState.SnapshotStatus.TAKING)
                .distinctUntilChanged()
                .subscribe(enabled -> snapshotButton.setEnabled(enabled)));
    }

    /**
     * Three subscriptions: shutter enabling around session-change animations, shutter enabling
     * around page changes, and rotation of the dots, pause and torch controls.
     */
    private void startTrackingUiChanges() {
        // When a session-change animation starts in a video mode, recomputes shutter enabling,
        // including the overlay flags, and restores the aspect-ratio colours of the control bar.
        track(previewOverlayControlsPlugin.getChangeSessionAnimationStartedFlowable()
                .filter((session) -> settingsStore.getValueOf(Settings.CameraMode.class).isVideo())
                .map((session) -> SessionReadinessChecker.isReadyForFastMotion(
                        sessionStore.state().status,
                        cameraStore.state().status,
                        settingsStore.match(Settings.CameraMode.class, CameraMode.FASTMOTION),
                        mediaMergerStore.state().status) &&
                        !previewOverlayControlsPlugin.isPageBeingChanged() &&
                        !previewOverlayControlsPlugin.isPreviewHidden())
                .subscribe(enabled -> {
                    commonControlsPlugin.updateLayoutColorsDependingOnAspectRatio();
                    videoShutterButton.setEnabled(enabled);
                }));

        // Uses the emitted boolean in place of isPageBeingChanged(), so a true value disables the
        // shutter as soon as the page change starts.
        track(previewOverlayControlsPlugin.getChangingPageStartedFlowable()
                .filter(drawerOpen -> settingsStore.getValueOf(Settings.CameraMode.class).isVideo())
                .map(drawerOpening -> SessionReadinessChecker.isReadyForFastMotion(
                        sessionStore.state().status,
                        cameraStore.state().status,
                        settingsStore.match(Settings.CameraMode.class, CameraMode.FASTMOTION),
                        mediaMergerStore.state().status) &&
                        !drawerOpening && !previewOverlayControlsPlugin.isPreviewHidden())
                .subscribe(enabled -> videoShutterButton.setEnabled(enabled)));

        // Applies every rotation to the dots, the pause container and the torch button, whatever
        // the video status.
        track(rotationStore.flowable()
                .subscribe(rotationState -> {
                    loadingDotsViews.setOrientationDegrees(rotationState.rotation);
                    RotationUtil.applyRotation(pauseVideoButtonContainer, rotationState.rotation);
                    RotationUtil.applyRotation(torchRecordingVideoButton, rotationState.rotation);
                }));

    }

    /**
     * When the mode changes into a video mode while camera capabilities are empty, recolours the
     * control bar for the current aspect ratio. The capabilities filter runs before
     * distinctUntilChanged, so mode changes made while capabilities are present are not compared.
     */
    private void startTrackingSettingsChanges() {
        track(FluxUtil.combined(settingsStore, cameraStore)
                .filter(state -> cameraStore.state().capabilities.isEmpty())
                .map(state -> settingsStore.getValueOf(Settings.CameraMode.class))
                .distinctUntilChanged()
                .filter(CameraMode::isVideo)
                .subscribe((videoMode) -> commonControlsPlugin.updateLayoutColorsDependingOnAspectRatio()));
    }

    /**
     * Runs only while RECORDING on a camera with flash. On a change to low battery, it disables
     * and deselects the torch button and dispatches torch OFF. On recovery it only re-enables the
     * button, leaving the torch off. The work is moved to the main thread because it touches
     * views.
     */
    private void startTrackingBatteryChanges() {
        track(batteryStore.flowable()
                .filter(s -> videoStore.state().videoStatus == VideoState.VideoStatus.RECORDING && cameraStore.getCurrentCapabilities().isFlashAvailable())
                .map(battery -> battery.status.isNotLow())
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(batteryOk -> {
                    if(!batteryOk) {
                        torchRecordingVideoButton.setEnabled(false);
                        torchRecordingVideoButton.setSelected(false);
                        dispatcher.dispatchOnUi(ChangeSettingAction.withValue(Settings.VideoTorch.class, VideoSettingsValues.VideoTorchValues.OFF));
                    } else {
                        torchRecordingVideoButton.setEnabled(true);
                    }
                }));
    }

    /**
     * Swaps two icons in sequence. The current one shrinks to 0.9 and fades out over 300 ms; then
     * the other one, preset small and transparent, grows and fades in. The pause container is
     * unclickable from the start of the out set to the end of the in set, so taps cannot overlap
     * swaps. The outgoing icon's scale and alpha are restored at the end, ready for a later swap,
     * while INVISIBLE keeps it hidden.
     */
    private void startAnimationChanges(ImageView currentImageView, ImageView layoutToAppearImageView) {
        AnimatorSet outAnimatorSet = prepareScaleDownAndAlphaAnimation(currentImageView);
        // Building this set already makes the incoming icon VISIBLE, but at alpha 0, so it cannot
        // be seen until inAnimatorSet starts.
        AnimatorSet inAnimatorSet = prepareScaleUpAndAlphaAnimation(layoutToAppearImageView);

        outAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                pauseVideoButtonContainer.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                inAnimatorSet.start();
                currentImageView.setVisibility(View.INVISIBLE);
            }
        });

        inAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentImageView.setScaleX(1.0f);
                currentImageView.setScaleY(1.0f);
                currentImageView.setAlpha(1.0f);
                pauseVideoButtonContainer.setClickable(true);
            }
        });
        outAnimatorSet.start();
    }

    /**
     * Portrait margin depends on whether the device profile reports a navigation bar; landscape
     * margin is fixed. The tooltip container is rotated to the given angle. The mode then picks
     * the timelapse layout or the normal time layout, which is positioned and then scaled in over
     * 300 ms.
     */
    private void updateRecordingTimeLayout(int rotation, CameraMode cameraMode) {
        Resources resources = activity.getResources();
        int marginPortrait = resources.getDimensionPixelSize(DeviceUtils.getDeviceProfile().hasNavigationBar ? R.dimen.recording_time_margin_bottom_portrait_with_navbar : R.dimen.recording_time_margin_bottom_portrait);
        int marginLandscape = resources.getDimensionPixelSize(R.dimen.recording_time_margin_bottom_landscape);

        tooltipRotatableContainer.setAngle(rotation);

        if (cameraMode == CameraMode.TIMELAPSE) {
            updateIndicatorsLayout(rotation, recordingTimeLapseTimeLayout, marginPortrait, marginLandscape);
            ViewAnimations.scaleIn(recordingTimeLapseTimeLayout, 300);
        } else {
            updateIndicatorsLayout(rotation, recordingTimeLayout, marginPortrait, marginLandscape);
            ViewAnimations.scaleIn(recordingTimeLayout, 300);
        }
    }

    /**
     * Rotations 0 and 270 pin the view to the bottom, 90 and 180 to the top. 0 and 180 use the
     * portrait margin, 90 and 270 the landscape one. For example, 90 gives top gravity with a top
     * margin of marginLandscape. Any other value keeps the existing params but still reassigns
     * them. The cast requires the view's parent to give FrameLayout params.
     */
    private void updateIndicatorsLayout(int rotation, View linearLayout, int marginPortrait, int marginLandscape) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        switch (rotation) {
            case 0:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                layoutParams.setMargins(0, 0, 0, marginPortrait);
                break;

            case 90:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                layoutParams.setMargins(0, marginLandscape, 0, 0);
                break;

            case 180:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                layoutParams.setMargins(0, marginPortrait, 0, 0);
                break;

            case 270:
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                layoutParams.setMargins(0, 0, 0, marginLandscape);
                break;

            default:
                break;
        }
        linearLayout.setLayoutParams(layoutParams);
    }

    /**
     * Records the wall-clock start, then derives the frame interval as 1000 divided by the
     * TimeLapseFrameInterval setting, truncated to an int. For example, a setting of 2 gives 500
     * ms, and 3 gives 333.
     */
    private void startTimelapseTimer() {
        startingTime = System.currentTimeMillis();
        int frameIntervalMs = (int)(1000.0f / settingsStore.getValueOf(Settings.TimeLapseFrameInterval.class));

        // Ticks every 30 ms on the computation scheduler, so the frame count and progress follow
        // capture closely. The disposable replaces any previous one without disposing it first.
        videoTooltipTimerDisposable = io.reactivex.Observable.interval(30, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    VideoState.VideoStatus videoStatus = videoStore.state().videoStatus;
                    // While PAUSED the texts are left unchanged. The elapsed time is always
                    // measured from startingTime, with no pause subtracted.
                    if (videoStatus != VideoState.VideoStatus.PAUSED) {
                        long timeInMillis = (System.currentTimeMillis() - startingTime);
                        // Each tick of wall-clock time maps to output video time: every frame
                        // interval yields one frame, played back at 30 fps, so video time in
                        // milliseconds is taken as 30 * elapsed / interval. Example: with a 500 ms
                        // interval and 10 s elapsed, 20 frames have been captured and the value is
                        // 600.
                        long videoTimeMs = 30L * timeInMillis / frameIntervalMs;
                        recordingTimeLapseTimeTextView.setText(ValueFormatter.formatDuration(videoTimeMs,true, true));

                        // Whole frames captured so far: for example, 10 000 ms elapsed with a 500
                        // ms interval gives 20.
                        int frames = (int)(timeInMillis / frameIntervalMs);
                        String framesString = String.format(activity.getResources().getString(R.string.time_lapse_recording_timer_frames), frames);
                        framesTextView.setText(framesString);
                    }
                });
    }

    /**
     * The first update arrives one second after subscribing, then once per second on the main
     * thread. Elapsed time is now minus the store's startingTime minus its pausedTime, so pauses
     * recorded by the store are excluded. For example, a start 65 s ago with 5 s paused shows 60
     * 000 ms. While PAUSED the text is not updated.
     */
    private void startVideoTimer() {
        videoTooltipTimerDisposable = io.reactivex.Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    VideoState.VideoStatus videoStatus = videoStore.state().videoStatus;
                    if (videoStatus != VideoState.VideoStatus.PAUSED) {
                        long timeInMillis = (System.currentTimeMillis() - videoStore.state().startingTime) - videoStore.state().pausedTime;
                        recordingTimeTextView.setText(ValueFormatter.formatDuration(timeInMillis, false,false));
                    }
                });
    }

    /**
     * The bar's max and the animator's duration both equal the frame interval, and the animator
     * repeats forever. Each sweep from empty to full therefore lasts one interval; at 500 ms it
     * goes 0 to 500 in 500 ms. The sweep runs on its own clock and is not tied to actual captures.
     */
    private void startFrameProgressAnimation() {
        int frameIntervalMs = (int)(1000.0f / settingsStore.getValueOf(Settings.TimeLapseFrameInterval.class));

        framesProgressBar.setMax(frameIntervalMs);
        framesProgressBarAnimation = ObjectAnimator.ofInt(framesProgressBar, "progress", 0, frameIntervalMs);
        framesProgressBarAnimation.setDuration(frameIntervalMs);
        framesProgressBarAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        framesProgressBarAnimation.start();
    }

    /**
     * Progress is reset before the animator is cancelled. The null check means later calls only
     * reset the progress.
     */
    private void stopFrameProgressAnimation() {
        framesProgressBar.setProgress(0);
        if (framesProgressBarAnimation != null) {
            framesProgressBarAnimation.cancel();
            framesProgressBarAnimation = null;
        }
    }

    /**
     * Does nothing if no timer was ever started. Otherwise it disposes the timer and shows zero in
     * the normal time text, in both modes; in timelapse it also restores the frames text. The
     * disposable is not cleared, so a repeated call disposes an already disposed timer and resets
     * the texts again.
     */
    private void stopRecordingTimer(boolean isTimelapse) {
        if (videoTooltipTimerDisposable != null) {
            videoTooltipTimerDisposable.dispose();
            recordingTimeTextView.setText(ValueFormatter.formatDuration(0, false,false));
            if (isTimelapse) {
                framesTextView.setText(activity.getResources().getString(R.string.time_lapse_recording_timer_frames_start));
            }
        }
    }

    /**
     * Sets the start state immediately: scale 0.9, transparent, visible. Each single-value
     * animator reads its start from the property when the set starts, so the set animates from
     * that state to full size and opacity over 300 ms.
     */
    private AnimatorSet prepareScaleUpAndAlphaAnimation(View view) {
        ObjectAnimator scaleXUp = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f);
        ObjectAnimator scaleYUp = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f);
        ObjectAnimator alphaUp = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f);
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        view.setAlpha(0.0f);
        view.setVisibility(View.VISIBLE);

        AnimatorSet inAnimatorSet = new AnimatorSet();
        inAnimatorSet.playTogether(scaleXUp, scaleYUp, alphaUp);
        inAnimatorSet.setDuration(300);

        return inAnimatorSet;
    }

    /**
     * Nothing changes until the set starts. It then animates from the view's current scale and
     * alpha to 0.9 and fully transparent over 300 ms, without changing visibility.
     */
    private AnimatorSet prepareScaleDownAndAlphaAnimation(View view) {
        ObjectAnimator scaleXDown = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.9f);
        ObjectAnimator scaleYDown = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.9f);
        ObjectAnimator alphaDown = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f);

        AnimatorSet outAnimatorSet = new AnimatorSet();
        outAnimatorSet.playTogether(scaleXDown, scaleYDown, alphaDown);
        outAnimatorSet.setDuration(300);

        return outAnimatorSet;
    }

    /**
     * Gives code in this package the plugin instance typed as Plugin.
     */
    public static class PluginAccessor {
        static Plugin asCommonPlugin(VideoControlsPlugin videoControlsPlugin) {
            return videoControlsPlugin;
        }
    }
}
