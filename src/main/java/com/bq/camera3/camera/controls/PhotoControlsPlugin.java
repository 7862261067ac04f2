/*
 * Drives the photo shutter button, the cancel-timer button, the exposure compensation bar, the HDR
 * loading dots and the long-exposure progress ring in the auto, manual and beauty photo modes, by
 * reacting to several stores and dispatching actions. onCreate takes the views from the root view
 * controller and builds the long-press runnable, then starts each group of subscriptions, most of
 * them registered through track. A short shutter press dispatches a photo or starts the timer on
 * release. A press held past the long-press timeout starts a burst, and release or cancel stops
 * it. Shutter and exposure-bar enablement is recomputed from a CaptureReadinessState built from
 * session, camera, photo and 3A state, together with the overlay's page-change and preview-hidden
 * flags. The exposure bar maps its progress to a compensation value centred at half its max, and
 * several paths reset that setting to AUTO.
 */
package com.bq.camera3.camera.controls;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.Range;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfStatus;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.TakePhotoAction;
import com.bq.camera3.camera.hardware.session.output.photo.burst.StopBurstAction;
import com.bq.camera3.camera.hardware.session.output.photo.burst.TakeBurstAction;
import com.bq.camera3.camera.hardwarekeys.HardwareKey;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.preview.PreviewPlugin;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.timer.CancelTimerAction;
import com.bq.camera3.camera.timer.StartTimerAction;
import com.bq.camera3.camera.timer.TimerState;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.camera.views.ExposureCompensationBar;
import com.bq.camera3.camera.views.FocusView;
import com.bq.camera3.camera.views.LoadingDotsViews;
import com.bq.camera3.camera.views.ShutterButton;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.ViewAnimations;
import com.infinix.bqcamera.R;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PhotoControlsPlugin extends SimplePlugin {

    /**
     * One second expressed in nanoseconds (1,000,000,000). A manual exposure at or above this
     * length gets the animated progress ring around the shutter during capture.
     */
    private static final long LONG_EXPOSURE_TIME_PROGRESS_LIMIT = TimeUnit.SECONDS.toNanos(1L);

    private final SessionStore sessionStore;
    private final CameraStore cameraStore;
    private final PhotoStore photoStore;
    private final RotationStore rotationStore;
    private final SettingsStore settingsStore;
    private final TimerStore timerStore;
    private final ThreeAStore threeAStore;
    private final BatteryStore batteryStore;
    private final HandlerProvider handlers;
    private final PreviewStore previewStore;

    private final PreviewPlugin previewPlugin;
    private final PreviewOverlayControlsPlugin previewOverlayControlsPlugin;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    private final CommonControlsPlugin commonControlsPlugin;

    /**
     * Set to true only by the long-press runnable, once it has dispatched a burst. ACTION_UP and
     * ACTION_CANCEL read it to choose between stopping the burst and taking a single photo.
     */
    private boolean shutterButtonLongPressed = false;
    private ShutterButton photoShutterButton;
    private ProgressBar shutterButtonProgressBar;
    private ImageView cancelTimerButton;
    private FocusView focusView;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While true, the focus view
     * disappearing does not fade the exposure bar out from under the user's finger.
     */
    private boolean exposureBarTouched = false;
    private ExposureCompensationBar exposureCompensationBar;
    private LoadingDotsViews loadingDotsViews;
    /**
     * Holds the running progress animator so stopShutterProgressAnimation can cancel it. It is
     * null when no long-exposure animation is active.
     */
    private ObjectAnimator framesProgressBarAnimation;
    /**
     * Posted on the main handler with the long-press timeout on each ACTION_DOWN. It is removed on
     * cancel, on a short click and on camera switching so that a stale post cannot start a burst
     * later.
     */
    private Runnable shutterLongPressRunnable;

    /**
     * Only stores its collaborators. Nothing is subscribed and no view is touched until onCreate
     * runs.
     */
    PhotoControlsPlugin(SessionStore sessionStore,
                        CameraStore cameraStore,
                        PhotoStore photoStore,
                        RotationStore rotationStore,
                        SettingsStore settingsStore,
                        TimerStore timerStore,
                        ThreeAStore threeAStore,
                        BatteryStore batteryStore,
                        HandlerProvider handlers,
                        PreviewStore previewStore,
                        PreviewPlugin previewPlugin,
                        PreviewOverlayControlsPlugin previewOverlayControlsPlugin,
                        RootViewControllerPlugin rootViewControllerPlugin,
                        CommonControlsPlugin commonControlsPlugin) {
        this.sessionStore = sessionStore;
        this.cameraStore = cameraStore;
        this.photoStore = photoStore;
        this.rotationStore = rotationStore;
        this.settingsStore = settingsStore;
        this.timerStore = timerStore;
        this.threeAStore = threeAStore;
        this.batteryStore = batteryStore;
        this.handlers = handlers;
        this.previewStore = previewStore;
        this.previewPlugin = previewPlugin;
        this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
        this.commonControlsPlugin = commonControlsPlugin;
    }

    @Override
    public void onCreate(final Activity activity, final Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // The views must be fetched before the tracking methods below run, because their
        // subscribers and listeners dereference these fields directly.
        photoShutterButton = rootViewControllerPlugin.getShutterButton();
        shutterButtonProgressBar = rootViewControllerPlugin.getShutterButtonProgressBar();
        exposureCompensationBar = rootViewControllerPlugin.getExposureCompensationBar();
        cancelTimerButton = rootViewControllerPlugin.getCancelButton();
        loadingDotsViews = rootViewControllerPlugin.getLoadingDotsView();
        focusView = rootViewControllerPlugin.getPreviewViewsContainer().findViewById(R.id.focus_view);

        // Runs after the long-press delay, so it checks session readiness and the timer again,
        // since either may have changed while the post was pending. If a burst is not available
        // the flag stays false, and the later ACTION_UP falls through to a normal single capture.
        shutterLongPressRunnable = () -> {
            if (sessionStore.state().status != SessionState.SessionStatus.READY || timerStore.state().status == TimerState.TimerStatus.TICKING) {
                return;
            }
            if(isBurstAvailable()) {
                shutterButtonLongPressed = true;
                dispatcher.dispatch(new TakeBurstAction(HardwareKey.SHUTTER_BUTTON));
            }
        };
        startTrackingSessionChanges();
        startTrackingCameraChanges();
        startTrackingSettingsChanges();
        startTrackingPhotoChanges();
        startTrackingUiChanges();
        startTrackingTimerChanges();
        startTrackingFocusChanges();
    }

    private void startTrackingSessionChanges() {
        // take(1) limits exposure-bar initialization to the first READY session, so its listeners
        // are attached once even though sessions restart.
        track(sessionStore.flowable()
                .filter(session -> session.status == SessionState.SessionStatus.READY).take(1L)
                .subscribe(session -> initializeExposureCompensationSeekBar())
        );

        // distinctUntilChanged followed by the true-only filter installs the touch handling when
        // the mode first becomes auto, manual or beauty and again on each switch back into one of
        // them, not on every settings emission.
        track(settingsStore.flowable()
                .map(state -> state.getValueOf(Settings.CameraMode.class).isAutoManualOrBeauty())
                .distinctUntilChanged()
                .filter(enabled -> enabled)
                .subscribe(enabled -> {
                    photoShutterButton.setPhotoMode();
                    // Removing any click listener leaves the touch listener below as the only
                    // handler for presses.
                    photoShutterButton.setOnClickListener(null);

                    photoShutterButton.setOnTouchListener((v, event) -> {
                        // When the session is not ready the event is left unhandled and no pressed
                        // state or long-press post is set up.
                        if (sessionStore.state().status != SessionState.SessionStatus.READY) {
                            return false;
                        }

                        switch (event.getAction()) {
                            // Any earlier post is removed before the new one so that only one
                            // long-press check is pending. Returning true keeps this listener
                            // receiving the matching UP or CANCEL.
                            case MotionEvent.ACTION_DOWN:
                                photoShutterButton.setPressed(true);
                                shutterButtonLongPressed = false;
                                handlers.getMainHandler().removeCallbacks(shutterLongPressRunnable);
                                handlers.getMainHandler().postDelayed(shutterLongPressRunnable, ViewConfiguration.getLongPressTimeout());
                                return true;
                            // A cancelled gesture never takes a photo. It only stops a burst that
                            // the long-press runnable already started.
                            case MotionEvent.ACTION_CANCEL:
                                photoShutterButton.setPressed(false);
                                if (shutterButtonLongPressed) {
                                    dispatcher.dispatch(new StopBurstAction());
                                }
                                shutterButtonLongPressed = false;
                                handlers.getMainHandler().removeCallbacks(shutterLongPressRunnable);
                                break;
                            // If released before the long-press runnable fires, the flag is still
                            // false and onShutterButtonClick takes a photo or starts the timer. If
                            // the burst had started, it is stopped and no extra single photo is
                            // taken.
                            case MotionEvent.ACTION_UP:
                                photoShutterButton.setPressed(false);
                                photoShutterButton.animatePress();
                                if (shutterButtonLongPressed) {
                                    shutterButtonLongPressed = false;
                                    dispatcher.dispatch(new StopBurstAction());
                                    return true;
                                }
                                onShutterButtonClick();
                                break;
                            default:
                                break;
                        }
                        return false;
                    });

                    // dispatchOnUi is used for the cancel action, unlike the plain dispatch calls
                    // in the touch handler.
                    cancelTimerButton.setOnClickListener(v -> dispatcher.dispatchOnUi(new CancelTimerAction()));
                }));

        // Re-evaluated each time the session reaches READY, and acted on only when the
        // auto-or-beauty result changes. The bar is hidden for other modes, such as manual, and
        // whenever the code scanner is on.
        track(sessionStore.flowable()
                .filter((session) -> session.status == SessionState.SessionStatus.READY)
                .map(session -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO) || settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_BEAUTY))
                .distinctUntilChanged()
                .subscribe(enabled -> {
                    if(!enabled || photoStore.state().codeScannerEnabled) {
                        exposureCompensationBar.setVisibility(View.GONE);
                    }
                }));

    }

    private void startTrackingCameraChanges() {
        // Only transitions into SWITCHING while in a photo mode pass. The shutter is disabled and
        // any pending long-press is dropped so that no burst can be dispatched against the camera
        // being replaced.
        track(cameraStore.flowable()
                .map(cameraState -> cameraState.status)
                .distinctUntilChanged()
                .filter((status) -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoManualOrBeauty() && cameraStore.state().status == CameraState.CameraStatus.SWITCHING)
                .subscribe(status -> {
                    photoShutterButton.setEnabled(false);
                    handlers.getMainHandler().removeCallbacks(shutterLongPressRunnable);
                }));
    }

    private void startTrackingSettingsChanges() {
        // Fires only when the compensation setting changes to AUTO. It then recentres the bar on
        // the main thread so the slider matches the setting.
        track(settingsStore.flowable()
                .map(state -> state.getValueOf(CaptureSettings.ExposureCompensationInAutoMode.class))
                .distinctUntilChanged()
                .filter(integer -> integer.equals(CaptureSettings.ExposureCompensationInAutoMode.AUTO))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> resetExposureCompensationProgress())
        );
    }

    /**
     * The readiness check repeats the one in the touch listener because this method can be reached
     * after state changed. Removing the runnable ensures a short tap cannot also trigger a burst.
     */
    private void onShutterButtonClick() {
        if (sessionStore.state().status != SessionState.SessionStatus.READY) {
            return;
        }

        handlers.getMainHandler().removeCallbacks(shutterLongPressRunnable);

        final PhotoSettingsValues.TimerValues timerValue = settingsStore.getValueOf(Settings.Timer.class);
        // With the timer OFF a photo is requested at once. Otherwise StartTimerAction carries the
        // configured delay, and the timer subscription disables the shutter while it ticks.
        if (timerValue.equals(PhotoSettingsValues.TimerValues.OFF)) {
            dispatcher.dispatch(new TakePhotoAction(HardwareKey.SHUTTER_BUTTON));
        } else {
            dispatcher.dispatch(new StartTimerAction(timerValue.getTimerDelay(), HardwareKey.SHUTTER_BUTTON));
        }
    }


    private void startTrackingPhotoChanges() {

        // Any change in the five combined stores rebuilds the readiness snapshot.
        // distinctUntilChanged then skips snapshots that CaptureReadinessState considers equal to
        // the previous one.
        track(FluxUtil.combined(sessionStore, cameraStore, settingsStore, photoStore, threeAStore)
                .filter(store -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoManualOrBeauty())
                .map(store -> new CaptureReadinessState(
                        sessionStore.state().status,
                        cameraStore.state().status,
                        photoStore.state().status,
                        threeAStore.state().manualAeLoadState,
                        photoStore.state().bursting
                ))
                .distinctUntilChanged()
                .subscribe(readiness -> {
                    boolean inputEnabled = readiness.isReady &&
                            !previewOverlayControlsPlugin.isPageBeingChanged() &&
                            !previewOverlayControlsPlugin.isPreviewHidden();
                    // manualAeDeferred can keep the shutter enabled even when inputEnabled is
                    // false. The exposure bar always follows inputEnabled alone.
                    photoShutterButton.setEnabled(readiness.manualAeDeferred || inputEnabled);
                    exposureCompensationBar.setEnabled(inputEnabled);
                }));

        // In manual mode, when capture starts, the exposure time setting is read. The ring starts
        // only for exposures of one second or longer. For example, 2,000,000,000 ns passes and
        // 500,000,000 ns does not.
        track(photoStore.flowable()
                .map(photoState -> photoState.status)
                .distinctUntilChanged()
                .filter(status -> status == PhotoState.PhotoStatus.TAKING && settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL))
                .map(status -> settingsStore.<Long>getValueOf(CaptureSettings.ExposureTime.class))
                .filter(exposureTime -> exposureTime >= LONG_EXPOSURE_TIME_PROGRESS_LIMIT)
                .subscribe(exposureTime -> startShutterProgressAnimation(exposureTime)));

        // The same one-second filter is applied when a capture finishes, with the setting read
        // again at that moment, so short exposures never fade out a ring they did not start.
        track(photoStore.flowable()
                .map(photoState -> photoState.status)
                .distinctUntilChanged()
                .filter(PhotoState.PhotoStatus::isFinished)
                .map(status -> settingsStore.<Long>getValueOf(CaptureSettings.ExposureTime.class))
                .filter(exposureTime -> exposureTime >= LONG_EXPOSURE_TIME_PROGRESS_LIMIT)
                .subscribe(exposureTime -> stopShutterProgressAnimation()));


        // A single HDR capture, not a burst, shows the loading dots and pauses preview rendering
        // until the capture finishes.
        track(photoStore.flowable()
                .map(photoState -> photoState.status)
                .distinctUntilChanged()
                .filter(status -> status == PhotoState.PhotoStatus.TAKING && photoStore.isHdrEnabled() && !photoStore.state().bursting)
                .subscribe(status -> {
                    loadingDotsViews.setVisibility(View.VISIBLE);
                    loadingDotsViews.startAnimation();
                    previewPlugin.setRenderEnabled(false);
                }));

        // Checking that the dots are visible limits this to undoing the HDR branch above, so
        // preview rendering is re-enabled only if that branch disabled it.
        track(photoStore.flowable()
                .map(photoState -> photoState.status)
                .distinctUntilChanged()
                .filter((status) -> status.isFinished() && loadingDotsViews.getVisibility() == View.VISIBLE)
                .subscribe(status -> {
                    loadingDotsViews.stopAnimation();
                    loadingDotsViews.setVisibility(View.GONE);
                    previewPlugin.setRenderEnabled(true);
                }));

        // After every finished capture, a user-adjusted compensation goes back to AUTO. The
        // settings subscription above then recentres the bar.
        track(photoStore.flowable()
                .map(photoState -> photoState.status)
                .distinctUntilChanged()
                .filter((status) -> status.isFinished() && !settingsStore.match(CaptureSettings.ExposureCompensationInAutoMode.class, CaptureSettings.ExposureCompensationInAutoMode.AUTO))
                .subscribe(status -> dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.ExposureCompensationInAutoMode.class, CaptureSettings.ExposureCompensationInAutoMode.AUTO))));

        //Vibrate
        track(photoStore.flowable()
                .map(photoState -> photoState.bursting)
                .distinctUntilChanged()
                .filter(value -> value)
                .subscribe(value -> DeviceUtils.vibrate(activity, 100L)));

        // After the press animation the enabled state is recomputed with the same readiness rule
        // as elsewhere. While bursting the button stays enabled regardless of readiness.
        photoShutterButton.setAnimationPhotoButtonPressedListener(() -> {
            boolean shutterReadyState = new CaptureReadinessState(
                    sessionStore.state().status,
                    cameraStore.state().status,
                    photoStore.state().status,
                    threeAStore.state().manualAeLoadState,
                    photoStore.state().bursting
            ).isReady && !previewOverlayControlsPlugin.isPageBeingChanged() && !previewOverlayControlsPlugin.isPreviewHidden();
            photoShutterButton.setEnabled(photoStore.state().bursting || shutterReadyState);
        });

    }


    private void startTrackingUiChanges() {
        // When a session-change animation starts outside scanner mode and with a known preview
        // size, the shutter is re-enabled from current readiness and the layout colours are
        // refreshed for the aspect ratio.
        track(previewOverlayControlsPlugin.getChangeSessionAnimationStartedFlowable()
                .filter(value -> !photoStore.state().codeScannerEnabled && previewStore.state().previewSize != null)
                .filter(value -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoManualOrBeauty())
                .map(value -> new CaptureReadinessState(
                        sessionStore.state().status,
                        cameraStore.state().status,
                        photoStore.state().status,
                        threeAStore.state().manualAeLoadState,
                        photoStore.state().bursting
                ).isReady && !previewOverlayControlsPlugin.isPageBeingChanged() && !previewOverlayControlsPlugin.isPreviewHidden())
                .subscribe(enabled -> {
                    photoShutterButton.setEnabled(enabled);
                    commonControlsPlugin.updateLayoutColorsDependingOnAspectRatio();
                }));

        // The emitted value is treated as the page-changing flag, so the shutter is enabled only
        // when the page is not changing, the preview is shown and capture readiness holds.
        track(previewOverlayControlsPlugin.getChangingPageStartedFlowable()
                .filter(value -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoManualOrBeauty())
                .map(value -> new CaptureReadinessState(
                        sessionStore.state().status,
                        cameraStore.state().status,
                        photoStore.state().status,
                        threeAStore.state().manualAeLoadState,
                        photoStore.state().bursting
                ).isReady && !value && !previewOverlayControlsPlugin.isPreviewHidden())
                .subscribe(enabled -> photoShutterButton.setEnabled(enabled)));

        // When the session is ready and the scanner is off, leaving auto or beauty fades the
        // exposure bar out over 300 ms. Entering those modes does nothing here.
        track(settingsStore.flowable()
                .filter(value -> sessionStore.state().status == SessionState.SessionStatus.READY && !photoStore.state().codeScannerEnabled)
                .map(value -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO) || settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_BEAUTY))
                .distinctUntilChanged()
                .filter(value -> !value)
                .subscribe(value -> ViewAnimations.fadeOut(exposureCompensationBar, 300, View.GONE)));

        // Every rotation update turns the loading dots and the cancel-timer button to match the
        // device orientation.
        track(rotationStore.flowable().subscribe(state -> {
            loadingDotsViews.setOrientationDegrees(state.degrees);
            RotationUtil.rotate(cancelTimerButton, state.degrees);
        }));

    }

    private void startTrackingTimerChanges() {
        // Unlike the other filters, this one uses isAutoOrManual, so beauty mode does not pass.
        // scan is used only to compare each status with the previous one. The first status is
        // passed through without calling the accumulator, and all effects happen inside it, so
        // subscribe needs no consumer.
        track(timerStore.flowable()
                .filter(timerState -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoOrManual())
                .map(timerState -> timerState.status)
                .distinctUntilChanged()
                .scan((status, newStatus) -> {
                    // Leaving TICKING for any done status hides the cancel button. Only CANCELLED
                    // re-enables the shutter and resets compensation, because a completed timer
                    // leads into a capture whose own subscriptions handle that.
                    if (status == TimerState.TimerStatus.TICKING && newStatus.isDone()) {
                        ViewAnimations.scaleOut(cancelTimerButton, 300, View.GONE);

                        if (newStatus == TimerState.TimerStatus.CANCELLED) {
                            photoShutterButton.setEnabled(true);
                            if (!settingsStore.match(CaptureSettings.ExposureCompensationInAutoMode.class, CaptureSettings.ExposureCompensationInAutoMode.AUTO)) {
                                dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.ExposureCompensationInAutoMode.class, CaptureSettings.ExposureCompensationInAutoMode.AUTO));
                            }
                        }

                    } else if (newStatus == TimerState.TimerStatus.TICKING) {
                        // Entering TICKING shows the cancel button, blocks the shutter and hides
                        // the exposure bar. For example, a status followed by TICKING runs this
                        // branch, and TICKING followed by CANCELLED runs the one above.
                        ViewAnimations.scaleIn(cancelTimerButton, 300);
                        photoShutterButton.setEnabled(false);
                        exposureCompensationBar.setVisibility(View.GONE);
                    }

                    return newStatus;
                })
                .subscribe()
        );
    }

    private void startTrackingFocusChanges() {
        // The state is filtered on the computation scheduler, and only the fade is done on the
        // main thread. onBackpressureLatest on both sides drops intermediate 3A states when the
        // consumer falls behind.
        track(threeAStore.flowable()
                .onBackpressureLatest()
                .observeOn(Schedulers.computation())
                .filter(threeAState -> threeAState.afState.touchPoint != null && (settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO) || settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_BEAUTY)) && timerStore.state().status != TimerState.TimerStatus.TICKING && !photoStore.state().codeScannerEnabled)
                .map(threeAState -> threeAState.afState.touchPoint)
                .distinctUntilChanged()
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(focusPoint -> {
                    // Each new touch point in auto or beauty mode, with the timer idle and the
                    // scanner off, reveals the bar unless it is already visible.
                    if(exposureCompensationBar.getVisibility() != View.VISIBLE) {
                        ViewAnimations.fadeIn(exposureCompensationBar, 300);
                    }
                })
        );
    }


    private void startShutterProgressAnimation(long exposureTime) {
        // Converts nanoseconds to milliseconds. For example, 2,000,000,000 ns gives 2000, which is
        // used both as the bar max and as the animation duration, so the ring fills once over the
        // exposure. The accelerate interpolator makes it start slowly and speed up.
        int exposureTimeInMs = (int) (exposureTime / 1000000L);

        shutterButtonProgressBar.setMax(exposureTimeInMs);
        shutterButtonProgressBar.setProgress(0);
        shutterButtonProgressBar.setVisibility(View.VISIBLE);
        framesProgressBarAnimation = ObjectAnimator.ofInt(shutterButtonProgressBar, "progress", 0, exposureTimeInMs);
        framesProgressBarAnimation.setInterpolator(new AccelerateInterpolator());
        framesProgressBarAnimation.setDuration(exposureTimeInMs);

        framesProgressBarAnimation.start();
    }

    private void stopShutterProgressAnimation() {
        // The fade runs even if no animator exists, so hiding the ring never depends on the
        // animator reference being set.
        ViewAnimations.fadeOut(shutterButtonProgressBar, 300, View.GONE);

        if (framesProgressBarAnimation != null) {
            framesProgressBarAnimation.cancel();
            framesProgressBarAnimation = null;
        }
    }

    private void initializeExposureCompensationSeekBar() {
        String[] exposureCompensationValues = activity.getResources().getStringArray(R.array.pref_camera_exposure_compensation_values);
        // The range spans the first and last entries of the compensation value array. The max is
        // the sum of their absolute values, truncated to int. For example, -2 to 2 gives a max of
        // 4 with its centre at 2.
        Range<Float> exposureRangeReference = new Range<>(Float.parseFloat(exposureCompensationValues[0]), Float.parseFloat(exposureCompensationValues[exposureCompensationValues.length - 1]));
        exposureCompensationBar.setMax((int)(Math.abs(exposureRangeReference.getLower()) + Math.abs(exposureRangeReference.getUpper())));
        resetExposureCompensationProgress();

        exposureCompensationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shifts progress so the centre maps to zero. With a max of 4, progress 0 gives -2
                // and progress 4 gives +2. This also runs when the progress is set
                // programmatically, such as by resetExposureCompensationProgress.
                progress = progress - exposureCompensationBar.getMax() / 2;
                dispatcher.dispatch(ChangeSettingAction.withValue(CaptureSettings.ExposureCompensationInAutoMode.class, progress));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                exposureBarTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                exposureBarTouched = false;
                // After a drag ends, the bar is scheduled to hide only when the focus view is not
                // showing and autofocus is not locked. Otherwise it stays up beside the focus
                // indicator.
                if(focusView.getVisibility() != View.VISIBLE && threeAStore.state().afState.status != AfStatus.LOCKED) {
                    exposureCompensationBar.scheduleHide();
                }
            }
        });

        // Visibility changes are debounced by 100 ms. A hidden bar resets compensation to AUTO,
        // except while the timer ticks or a photo is being taken, so a user-chosen value survives
        // until that capture.
        exposureCompensationBar.getVisibilityFlowable().debounce(100L, TimeUnit.MILLISECONDS)
                .filter(visibility -> visibility != View.VISIBLE && timerStore.state().status != TimerState.TimerStatus.TICKING && photoStore.state().status != PhotoState.PhotoStatus.TAKING)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(visibility -> dispatcher.dispatch(ChangeSettingAction.withValue(CaptureSettings.ExposureCompensationInAutoMode.class, CaptureSettings.ExposureCompensationInAutoMode.AUTO)));

        // When the focus view disappears the bar is disabled and faded out, unless the user is
        // touching or dragging it. When the focus view reappears, any pending hide is cancelled.
        focusView.setOnFocusViewChangeListener(visibility -> {
            if(visibility == View.GONE && !exposureBarTouched && !exposureCompensationBar.isDragging()) {
                exposureCompensationBar.setEnabled(false);
                exposureCompensationBar.fadeOut();
            } else if( visibility == View.VISIBLE ) {
                exposureCompensationBar.cancelHide();
            }
        });

    }

    private void resetExposureCompensationProgress() {
        // Half the max corresponds to zero compensation in the onProgressChanged mapping above.
        exposureCompensationBar.setProgress(exposureCompensationBar.getMax() / 2);
    }

    private boolean isBurstAvailable() {
        boolean isPhotoManual = settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL);
        // 166,000,000 ns is 166 ms. For example, manual mode at 200 ms blocks bursts, while manual
        // at 100 ms or auto mode at any exposure depends only on the battery.
        boolean isExposeTimeAboveBurstThreshold = settingsStore.<Long>getValueOf(CaptureSettings.ExposureTime.class) >= 166000000L;

        //check the battery level for burst
        boolean sufficientBatteryLevel = batteryStore.state().status.isNotLow();

        return !(isPhotoManual && isExposeTimeAboveBurstThreshold) && sufficientBatteryLevel;
    }

    // Exposes this plugin as a generic Plugin
    public abstract static class PluginBinding {
        /**
         * Returns the same instance typed as Plugin, so it can be registered wherever generic
         * plugins are collected.
         */
        static Plugin bindPlugin(PhotoControlsPlugin plugin) {
            return plugin;
        }
    }

}
