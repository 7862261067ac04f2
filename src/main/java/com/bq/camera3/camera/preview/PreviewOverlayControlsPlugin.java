/*
 * Covers the camera preview with an opaque view that fades in when a session or format changes and
 * fades out once frames arrive, and turns swipes on a ViewPager linked to the mode tab strip into
 * output-mode changes. Store subscriptions made in onCreate wait for the first READY session
 * before starting gesture, touch, session, capture, video and panorama tracking. A single touch
 * listener on the gesture detector layout hands each event to the focus view, the pager, an
 * exposure-bar drag, and tap or pinch detectors, whose results other plugins read from the public
 * flowables. Shared flags such as isPreviewHidden, pageIsBeingChanged, lockPager and
 * zoomGestureIsBeingHandled decide which of those handlers run. A page selection waits 400 ms
 * before ChangeOutputModeAction is dispatched, and finished captures trigger a short white-view
 * flash.
 */
package com.bq.camera3.camera.preview;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import io.reactivex.Completable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;
import timber.log.Timber;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Toast;

import io.reactivex.Flowable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.controls.SwitchInputTypePlugin;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.ChangeOutputModeAction;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.quicksettings.QuickSettingsBar;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.timer.TimerState;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.camera.views.ExposureCompensationBar;
import com.bq.camera3.camera.views.FocusView;
import com.bq.camera3.camera.views.ShutterButton;
import com.bq.camera3.camera.views.SlidingTabLayout;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SharedEvent;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.common.log.LoggerPlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.ViewAnimations;
import com.infinix.bqcamera.R;

import java.util.concurrent.TimeUnit;

/**
 * Handles the overlay controls for camera preview.
 */
public class PreviewOverlayControlsPlugin extends SimplePlugin {

    /**
     * Shared by the reveal animation in showPreview and the cover animation in hidePreview, so
     * both ease the same way.
     */
    private static final Interpolator UNBLOCK_PREVIEW_INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * The same SharedEvent object is emitted for both taps and long presses, and each gesture
     * callback overwrites its event first, so a subscriber that keeps the object sees later
     * gestures replace it.
     */
    private final SharedEvent<MotionEvent> sharedMotionEvent = SharedEvent.create();

    /**
     * Icon drawn over the cover view. setSwapViewIcon picks its image from the camera mode, the
     * rotation subscription turns it with the device, and showPreview sets it GONE once a reveal
     * finishes.
     */
    @BindView(R.id.preview_blocking_icon)
    ImageView swapIcon;
    /**
     * Cover over the preview. Alpha 1 hides the preview and alpha 0 shows it. showPreview,
     * hidePreview and the swipe interpolation only change its alpha, apart from onPause, which
     * also makes it VISIBLE.
     */
    @BindView(R.id.preview_blocking_view)
    View swapView;
    /**
     * Flashed by startFeedbackAnimation from 0.8 alpha down to 0 after a capture, and left GONE
     * the rest of the time.
     */
    @BindView(R.id.preview_feedback_view)
    View feedbackView;

    private ExposureCompensationBar exposureCompensationBar;
    private QuickSettingsBar quickSettings;
    private View quickSettingsBackground;
    private View shutterArea;
    private ShutterButton shutterButton;
    private SlidingTabLayout tabLayoutContainer;

    private final SessionStore sessionStore;
    private final PhotoStore photoStore;
    private final VideoStore videoStore;
    private final StorageStore storageStore;
    private final PanoramaStore panoramaStore;
    private final SettingsStore settingsStore;
    private final CameraStore cameraStore;
    private final TimerStore timerStore;
    private final PreviewStore previewStore;
    private final RotationStore rotationStore;
    private final BatteryStore batteryStore;
    private final PreviewPlugin previewPlugin;
    private final SwitchInputTypePlugin switchInputTypePlugin;
    private final RootViewControllerPlugin rootViewControllerPlugin;

    /**
     * Emits the shared tap event only when the tap-up falls inside the preview container's
     * vertical bounds.
     */
    @LoggerPlugin.LoggingIgnore
    private final PublishProcessor<SharedEvent<MotionEvent>> previewClickedProcessor = PublishProcessor.create();

    /**
     * Fed by onLongPress under the same vertical-bounds check that taps use.
     */
    @LoggerPlugin.LoggingIgnore
    private final PublishProcessor<SharedEvent<MotionEvent>> previewLongClickedProcessor = PublishProcessor.create();

    /**
     * Receives the detector's scale factor on every onScale call and once more from onScaleEnd.
     */
    @LoggerPlugin.LoggingIgnore
    private final PublishProcessor<Float> scaleGestureProcessor = PublishProcessor.create();

    /**
     * Emits true each time showPreview starts uncovering the preview, including when the cover is
     * already transparent.
     */
    private final PublishProcessor<Boolean> changeSessionAnimationStartedFlowable = PublishProcessor.create();
    /**
     * Emits true when a page change begins and false when it ends, so listeners can follow
     * pageIsBeingChanged.
     */
    private final PublishProcessor<Boolean> changingPageStartedFlowable = PublishProcessor.create();

    /**
     * Starts true because onCreate covers the preview at once. While it is true, non-move touches
     * are not fed to the pager and touches on the tab strip are consumed.
     */
    private boolean isPreviewHidden = true;
    /**
     * Set by an external camera request or by the code scanner, and nothing in this class sets it
     * back to false. While it is true, tab touches are swallowed and pager moves are not
     * forwarded.
     */
    private boolean lockPager = false;
    /**
     * True from the start of a swipe or a programmatic page move until the mode is applied or the
     * swipe returns to its starting page. While it is true, exposure drags and pinch handling are
     * skipped.
     */
    private boolean pageIsBeingChanged = false;
    /**
     * Set when a pinch begins and cleared on the next ACTION_UP, so fingers left down after a
     * pinch cannot drag the exposure bar or move the pager.
     */
    private boolean zoomGestureIsBeingHandled = false;

    /**
     * Chosen from the preview aspect ratio. updateViewForPhotoInputType uses it as the
     * starting-page colour when a swipe starts on the photo auto or manual tab.
     */
    private int photoShutterAreaColor;

    private ScaleGestureDetector scaleGestureDetector;

    private ObjectAnimator feedbackAnimator;

    private PreviewPagerAdapter adapter;
    private GestureDetector gestureDetector;

    private ViewPager pager;

    private View fakeNavBar;

    /**
     * Pending 400 ms timer from changeModeAfterDelay. It is null when no mode change is waiting.
     */
    private Disposable changeModeDisposable;

    private FocusView focusView;

    /**
     * Only stores its collaborators. Views and subscriptions are set up in onCreate, and the pager
     * is created in onResume.
     */
    public PreviewOverlayControlsPlugin(SessionStore sessionStore,
                                        PhotoStore photoStore,
                                        VideoStore videoStore,
                                        StorageStore storageStore,
                                        PanoramaStore panoramaStore,
                                        SettingsStore settingsStore,
                                        CameraStore cameraStore,
                                        TimerStore timerStore,
                                        PreviewStore previewStore,
                                        RotationStore rotationStore,
                                        BatteryStore batteryStore,
                                        PreviewPlugin previewPlugin,
                                        SwitchInputTypePlugin switchInputTypePlugin,
                                        RootViewControllerPlugin rootViewControllerPlugin) {
        this.sessionStore = sessionStore;
        this.photoStore = photoStore;
        this.videoStore = videoStore;
        this.storageStore = storageStore;
        this.panoramaStore = panoramaStore;
        this.settingsStore = settingsStore;
        this.cameraStore = cameraStore;
        this.timerStore = timerStore;
        this.previewStore = previewStore;
        this.rotationStore = rotationStore;
        this.batteryStore = batteryStore;
        this.previewPlugin = previewPlugin;
        this.switchInputTypePlugin = switchInputTypePlugin;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // Binds the views before anything else runs, because hidePreview below already animates
        // swapView.
        ButterKnife.bind(this, this.activity);

        // These views belong to RootViewControllerPlugin. This plugin only recolours them, changes
        // their visibility and reads their state.
        shutterButton = rootViewControllerPlugin.getShutterButton();
        shutterArea = rootViewControllerPlugin.getShutterArea();
        quickSettings = rootViewControllerPlugin.getQuickSettingsBar();
        quickSettingsBackground = rootViewControllerPlugin.getQuickSettingsBackground();
        tabLayoutContainer = rootViewControllerPlugin.getTabLayoutContainer();
        fakeNavBar = rootViewControllerPlugin.getFakeNavBar();
        exposureCompensationBar = rootViewControllerPlugin.getExposureCompensationBar();
        focusView = rootViewControllerPlugin.getPreviewViewsContainer().findViewById(R.id.focus_view);

        // Duration 0 with no icon makes the cover opaque at once, so the preview starts hidden
        // without a visible fade.
        hidePreview(false, false);

        // While an external camera request is present, swiping between modes is locked for as long
        // as this plugin lives.
        track(storageStore.flowable().subscribe(storageState -> {
            if (storageState.externalCameraRequest != null) {
                lockPager = true;
            }
        }));

        // take(1) reacts only to the first state with the scanner on. It locks the pager and hides
        // the capture controls once, and later scanner changes are not observed.
        track(photoStore.flowable().filter(photoState -> photoState.codeScannerEnabled)
                .take(1L)
                .map(photoState -> photoState.codeScannerEnabled)
                .subscribe(isCodeScanner -> {
                    lockPager = true;
                    updateUiForCodeScannerMode();
                }));


        //Workaround for ensuring proper pager selected index while changing between a manual
        // photo mode and a photo auto mode.
        track(settingsStore.flowable().map(state -> state.getValueOf(Settings.CameraMode.class)).distinctUntilChanged()
                .scan((previousMode, currentMode) -> {
                    // scan passes the first mode through unchanged and then returns each current
                    // mode, so this condition always compares two consecutive distinct modes. On a
                    // manual-to-auto change where the pager is not already on the auto tab, the
                    // move is wrapped in true/false page-change signals.
                    if (previousMode == CameraMode.PHOTO_MANUAL
                            && currentMode == CameraMode.PHOTO_AUTO
                            && getTabPositionForOutputMode(currentMode) != pager.getCurrentItem()) {

                        pageIsBeingChanged = true;
                        changingPageStartedFlowable.onNext(pageIsBeingChanged);

                        pager.setCurrentItem(getTabPositionForOutputMode(currentMode));

                        pageIsBeingChanged = false;
                        changingPageStartedFlowable.onNext(pageIsBeingChanged);
                    }
                    return currentMode;
                })
                .subscribe());

        // skip(1) drops the mode present at subscription time. Later mode changes that do not
        // restart the session reveal the preview through an 800 ms timer rather than through a
        // first frame.
        track(settingsStore.flowable().map(state -> state.getValueOf(Settings.CameraMode.class)).distinctUntilChanged()
                .skip(1L)
                .filter(mode -> !settingsStore.state().needRestartSessionAfterModeChange)
                .subscribe(mode -> initCountDownToShowPreview()));

        // take(1) means these trackers start once, on the first READY session.
        // startTrackingGestures runs before startInterceptingTouchEvents because the touch
        // listener uses both detectors it creates.
        track(sessionStore.flowable().filter(sessionState -> sessionState.status == SessionState.SessionStatus.READY)
                .take(1L)
                .subscribe(sessionState -> {
                    startTrackingGestures();
                    startTrackingSessionChanges();
                    startTrackingPhotoAndVideoStatusChanges();
                    startInterceptingTouchEvents();
                    startTrackingInputTypeChanges();
                    startTrackingVideoChanges();
                    startTrackingPanoramaChanges();
                }));

        // Keeps the swap icon upright by rotating it for every orientation the rotation store
        // reports.
        track(rotationStore.flowable()
                .subscribe(rotationState -> RotationUtil.rotateView(swapIcon, rotationState.orientation)));

        // combined emits on a change from either store, and distinctUntilChanged shows the toast
        // only when the battery state flips to low while the camera is open. For example, ok, ok,
        // low gives one toast, and low, ok, low gives two.
        track(FluxUtil.combined(cameraStore, batteryStore)
                .filter(store -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .map(store -> batteryStore.state().status.isNotLow())
                .distinctUntilChanged()
                .subscribe(batteryOk -> {
                    if (!batteryOk) {
                        rootViewControllerPlugin
                                .createCustomToastAboveQuickSettings(R.string.low_battery_tooltip,
                                        Toast.LENGTH_SHORT).show();
                    }
                })
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pager is rebuilt when the adapter's photo or video family no longer fits the saved
        // mode (for example an adapter in PHOTO while the mode is VIDEO), on the first resume when
        // no pager exists, or when the pager index is not the mode's tab.
        boolean recreateAdapter = false;
        CameraMode currentMode = settingsStore.getValueOf(Settings.CameraMode.class);
        if (adapter != null && ((adapter.getMode() == PreviewPagerAdapter.Mode.PHOTO && !currentMode.isPhoto())
            || (adapter.getMode() == PreviewPagerAdapter.Mode.VIDEO && !currentMode.isVideo()))) {
            recreateAdapter = true;
        }
        if (pager == null || recreateAdapter || getTabPositionForOutputMode(currentMode) != pager.getCurrentItem()) {
            setupFakeTabsAdapter();
        }
    }

    private void startTrackingInputTypeChanges() {
        // Runs when the photo/video input switch starts. The preview and icon are covered at once,
        // the adapter is refilled for the new family, and the pager jumps to the mode's tab. The
        // tab strip stays INVISIBLE until showPreview fades it back in.
        track(switchInputTypePlugin.getChangingInputTypeStartedFlowable().subscribe(mode -> {
            pageIsBeingChanged = true;
            changingPageStartedFlowable.onNext(pageIsBeingChanged);

            tabLayoutContainer.refresh();
            setSwapViewIcon(mode);
            hidePreview(false, true);
            adapter.setCaptureMode(mode);
            adapter.notifyDataSetChanged();
            pager.setCurrentItem(getTabPositionForOutputMode(mode));
            // The switch has already dispatched the mode change: the pager's move schedules none.
            cancelChangeModeDisposable();
            tabLayoutContainer.setVisibility(View.INVISIBLE);
            // Binds the tab strip to the pager again so it shows the pages the adapter now holds.
            tabLayoutContainer.setViewPager(pager);

            pageIsBeingChanged = false;
            changingPageStartedFlowable.onNext(pageIsBeingChanged);
        }));
    }

    private void startTrackingPhotoAndVideoStatusChanges() {
        // Flashes once when a recording ends, that is a move from RECORDING to IDLE or STOPPED
        // while the session is READY. There is no distinctUntilChanged, so repeated RECORDING
        // states compare RECORDING with RECORDING and do nothing. A recording that was PAUSED
        // before it stopped does not flash.
        track(videoStore.flowable().map(state -> state.videoStatus)
                .scan((previousStatus, currentStatus) -> {
                    if (previousStatus.equals(VideoState.VideoStatus.RECORDING) &&
                            (currentStatus.equals(VideoState.VideoStatus.IDLE)
                                    || currentStatus.equals(VideoState.VideoStatus.STOPPED))
                            && sessionStore.state().status == SessionState.SessionStatus.READY) {
                        startFeedbackAnimation();
                    }
                    return currentStatus;
                })
                .subscribe());

        // In VIDEO mode, distinctUntilChanged followed by the isFinished filter gives one flash
        // each time a video snapshot reaches a finished status.
        track(videoStore.flowable().filter(videoState ->
                settingsStore.match(Settings.CameraMode.class, CameraMode.VIDEO))
                .map(videoState -> videoState.snapshotStatus)
                .distinctUntilChanged()
                .filter(VideoState.SnapshotStatus::isFinished)
                .subscribe(status -> startFeedbackAnimation()));

        // Photo flashes apply to non-panorama photo modes only. Statuses seen while bursting are
        // dropped, so they never become scan's previous value.
        track(photoStore.flowable()
                .filter(photoState -> settingsStore.getValueOf(Settings.CameraMode.class).isNonPanoramaPhoto())
                .map(photoState -> photoState.status)
                .distinctUntilChanged()
                .filter(status -> !photoStore.state().bursting)
                .scan((previousStatus, currentStatus) -> {
                    // Two cases. Without delayed feedback, the flash fires when TAKING begins.
                    // With delayed feedback, it fires on the move from TAKING to a finished status
                    // or ERROR. For example, IDLE to TAKING flashes immediately only when
                    // needDelayedPhotoTakenFeedback is false.
                    boolean shouldAnimateForTaking = currentStatus == PhotoState.PhotoStatus.TAKING
                            && !photoStore.state().needDelayedPhotoTakenFeedback;
                    boolean shouldAnimateForDone = previousStatus == PhotoState.PhotoStatus.TAKING
                            && (currentStatus.isFinished() || currentStatus == PhotoState.PhotoStatus.ERROR)
                            && photoStore.state().needDelayedPhotoTakenFeedback;

                    if (shouldAnimateForTaking || shouldAnimateForDone) {
                        startFeedbackAnimation();
                    }
                    return currentStatus;
                })
                .subscribe()
        );
    }

    private void startTrackingGestures() {
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // Passes ACTION_DOWN to the pager so it can track a drag that follows. Returning
                // true makes the touch listener report ACTION_DOWN as consumed.
                pager.onTouchEvent(event);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                // Only updates the shared event. Click emission happens in onSingleTapUp, so a tap
                // is published without waiting for the double-tap timeout.
                sharedMotionEvent.setEvent(event);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                sharedMotionEvent.setEvent(event);
                if (gestureIsInsidePreviewRect(event.getX(), event.getY())) {
                    previewClickedProcessor.onNext(sharedMotionEvent);
                }
                // The superclass returns false here, so the touch listener still falls through to
                // the pager branch on this ACTION_UP.
                return super.onSingleTapUp(event);
            }

            @Override
            public void onLongPress(MotionEvent event) {
                sharedMotionEvent.setEvent(event);
                if (gestureIsInsidePreviewRect(event.getX(), event.getY())) {
                    previewLongClickedProcessor.onNext(sharedMotionEvent);
                }
            }
        });

        scaleGestureDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Emits the per-callback factor, which is relative to the previous callback rather
                // than to the start of the pinch.
                scaleGestureProcessor.onNext(detector.getScaleFactor());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Raises the flag that suppresses exposure drags and pager moves until the next
                // ACTION_UP clears it in the touch listener.
                zoomGestureIsBeingHandled = true;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                scaleGestureProcessor.onNext(detector.getScaleFactor());
            }
        });
    }

    private void startTrackingSessionChanges() {

        // distinctUntilChanged plus the true filter covers the preview with an animation once per
        // transition into a closing camera state.
        track(cameraStore.flowable()
                .map(cameraState -> cameraState.status.isClosing())
                .distinctUntilChanged()
                .filter(value -> value)
                .subscribe(value -> hidePreview(true, false)));

        // Each session's first frame uncovers the preview. This is the main path that ends a cover
        // started by a session or format change.
        track(previewPlugin.getFirstFrameForSessionFlowable()
                .subscribe(timestamp -> showPreview()));

        // 4:3 previews use the standard shutter-area colour and 16:9 or 18:9 previews use the
        // full-screen colour. Any other ratio keeps the previous colour.
        track(previewStore.flowable().filter(previewState -> previewState.previewSize != null)
                .map((previewState -> previewState.previewSize))
                .distinctUntilChanged()
                .subscribe(size -> {
                    if (ViewAnimations.AspectRatio.RATIO_FOUR_THREE.matchesSize(size)) {
                        photoShutterAreaColor = activity.getColor(R.color.shutter_area_standard);
                    } else if (ViewAnimations.AspectRatio.RATIO_SIXTEEN_NINE.matchesSize(size)
                            || ViewAnimations.AspectRatio.RATIO_EIGHTEEN_NINE.matchesSize(size)) {
                        photoShutterAreaColor = activity.getColor(R.color.shutter_area_full_screen);
                    }
                }));

        // A front-camera format change after the initial value covers the preview at once, but
        // only outside video mode and when no switch, photo capture or panorama is running. The
        // cover stays until a later showPreview.
        track(settingsStore.flowable()
                .map(state -> state.getValueOf(Settings.CameraFormatFront.class))
                .distinctUntilChanged()
                .skip(1L)
                .filter(values -> cameraStore.getCurrentCapabilities().isFrontFacing() && !videoStore.isInVideoMode())
                .filter(values -> !cameraStore.state().status.isSwitching()
                        && photoStore.state().status != PhotoState.PhotoStatus.TAKING
                        && panoramaStore.state().status != PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS)
                .subscribe(values -> hidePreview(false, false)));

        // Same rule as the front format subscription above, applied to the rear camera's format
        // setting.
        track(settingsStore.flowable()
                .map(state -> state.getValueOf(Settings.CameraFormatRear.class))
                .distinctUntilChanged()
                .skip(1L)
                .filter(values -> !cameraStore.getCurrentCapabilities().isFrontFacing() && !videoStore.isInVideoMode())
                .filter(values -> !cameraStore.state().status.isSwitching()
                        && photoStore.state().status != PhotoState.PhotoStatus.TAKING
                        && panoramaStore.state().status != PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS)
                .subscribe(values -> hidePreview(false, false)));
    }

    private void startTrackingVideoChanges() {
        // Tabs fade out when recording starts, except when recording resumes from PAUSED. They
        // fade back in when an active status ends in STOPPED, IDLE or ERROR. Statuses that arrive
        // while a snapshot is TAKING are dropped and never become scan's previous value.
        track(videoStore.flowable().map(state -> state.videoStatus)
                .distinctUntilChanged()
                .filter(previousStatus -> videoStore.state().snapshotStatus != VideoState.SnapshotStatus.TAKING)
                .scan((previousStatus, currentStatus) -> {
                    if (currentStatus == VideoState.VideoStatus.RECORDING
                            && previousStatus != VideoState.VideoStatus.PAUSED) {
                        ViewAnimations.fadeOut(rootViewControllerPlugin.getTabLayoutContainer(),
                                300, View.INVISIBLE);
                    } else if (previousStatus.isActive()
                            && (currentStatus == VideoState.VideoStatus.STOPPED
                            || currentStatus == VideoState.VideoStatus.IDLE
                            || currentStatus == VideoState.VideoStatus.ERROR)) {
                        ViewAnimations.fadeInWithEnable(rootViewControllerPlugin.getTabLayoutContainer(),
                                300, true, true);
                    }
                    return currentStatus;
                })
                .subscribe());
    }

    private void startTrackingPanoramaChanges() {
        // Tabs fade out on entry to PANORAMA_IN_PROGRESS and fade back in on any exit from it.
        // distinctUntilChanged keeps repeated states from triggering either fade.
        track(panoramaStore.flowable().map(state -> state.status)
                .distinctUntilChanged()
                .scan((previousStatus, currentStatus) -> {
                    if (currentStatus == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS
                            && previousStatus != PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS) {
                        ViewAnimations.fadeOut(rootViewControllerPlugin.getTabLayoutContainer(),
                                300, View.INVISIBLE);
                    } else if (previousStatus == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS
                            && currentStatus != PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS) {
                        ViewAnimations.fadeInWithEnable(rootViewControllerPlugin.getTabLayoutContainer(),
                                300, true, true);
                    }
                    return currentStatus;
                })
                .subscribe());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupFakeTabsAdapter() {
        // Creates a new full-size pager inside the gesture detector layout. The tab strip mirrors
        // its pages, and the touch listener feeds it events by hand.
        pager = new ViewPager(activity);
        pager.setTag("ViewPagerTag");
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pager.setLayoutParams(layoutParams);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        rootViewControllerPlugin.getGestureDetectorLayout().addView(pager);
        CameraMode initialMode = settingsStore.getValueOf(Settings.CameraMode.class);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // initialPosition is the page the current swipe started from. The colour and alpha
            // interpolation measures against it, and onPageScrollStateChanged compares against it
            // to detect a swipe that returned to where it began.
            int initialPosition = getTabPositionForOutputMode(initialMode);
            int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Zero pixels means the pager rests exactly on a page, so there is nothing to
                // blend. This also keeps position + 1 from being read on the last page.
                if (positionOffsetPixels == 0) {
                    return;
                }

                // Blending is skipped in code scanner mode, and also once the cover is VISIBLE and
                // fully opaque.
                if (!photoStore.state().codeScannerEnabled
                        && (swapView.getVisibility() != View.VISIBLE || swapView.getAlpha() != 1)) {
                    updateViewsFromScrollPosition(initialPosition, position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // initialPosition moves here only when the selection happened with no scroll in
                // progress, that is a programmatic setCurrentItem. Every selection restarts the
                // 400 ms mode-change timer.
                setSwapViewIcon(adapter.getCaptureModeAt(position));
                if (scrollState == ViewPager.SCROLL_STATE_IDLE && initialPosition != pager.getCurrentItem()) {
                    initialPosition = pager.getCurrentItem();
                }
                changeModeAfterDelay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // On IDLE, a swipe that ended on its starting page uncovers the preview and ends
                // the page change. A swipe that ended elsewhere makes the new page the next start.
                // The page change for the new page ends in changeToNewMode.
                scrollState = state;

                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (initialPosition == pager.getCurrentItem()) {
                        showPreview();

                        pageIsBeingChanged = false;
                        changingPageStartedFlowable.onNext(false);
                    } else {
                        initialPosition = pager.getCurrentItem();
                    }
                }

                // Dragging or settling raises the page-change flag once per swipe. The
                // !pageIsBeingChanged check keeps the true signal from repeating between the two
                // states.
                if ((state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING)
                        && !pageIsBeingChanged) {
                    pageIsBeingChanged = true;
                    changingPageStartedFlowable.onNext(pageIsBeingChanged);
                }
            }
        });

        // The adapter's photo or video family comes from the mode saved at this point, which
        // onResume later compares against.
        adapter = new PreviewPagerAdapter(activity, settingsStore.state().getValueOf(Settings.CameraMode.class));
        pager.setAdapter(adapter);
        tabLayoutContainer.setViewPager(pager);

        if (storageStore.state().externalCameraRequest != null) {
            tabLayoutContainer.setIsExternalApp(true);
        }

        // Returning true consumes tab-strip touches while the preview is covered, the pager is
        // locked or a capture is running, so tabs cannot be tapped then.
        tabLayoutContainer.setOnTouchListener((v, event) -> isPreviewHidden || lockPager || cameraIsBusy());

        // Selecting the saved mode's tab triggers onPageSelected, which also schedules a mode
        // change through changeModeAfterDelay.
        pager.setCurrentItem(getTabPositionForOutputMode(initialMode));

        adapter.notifyDataSetChanged();

        // Runs when resetSettings goes from true to false. If the pager still shows a video tab
        // while the reset mode is a photo mode, the adapter is refilled for photo inside a
        // page-change bracket. In every case the pager then moves to the mode's tab.
        track(settingsStore.flowable()
                .map(state -> state.resetSettings)
                .distinctUntilChanged()
                .scan((previous, current) -> {
                    if (previous && !current) {
                        CameraMode cameraMode = settingsStore.getValueOf(Settings.CameraMode.class);
                        if (adapter.getCaptureModeAt(pager.getCurrentItem()).isVideo() && cameraMode.isPhoto()) {
                            pageIsBeingChanged = true;
                            changingPageStartedFlowable.onNext(pageIsBeingChanged);
                            adapter.setCaptureMode(cameraMode);
                            adapter.notifyDataSetChanged();
                            pager.setCurrentItem(getTabPositionForOutputMode(cameraMode));
                            tabLayoutContainer.refresh();
                            pageIsBeingChanged = false;
                            changingPageStartedFlowable.onNext(pageIsBeingChanged);
                        }
                        pager.setCurrentItem(getTabPositionForOutputMode(cameraMode));
                    }
                    return current;
                })
                .subscribe());
    }

    /**
     * Debounces selections. Each call cancels the pending timer, and the mode is read from the
     * pager's current item when the timer fires. For example, two tab changes 300 ms apart produce
     * one dispatch, for the final page, 400 ms after the second.
     */
    private void changeModeAfterDelay() {
        cancelChangeModeDisposable();

        changeModeDisposable = Completable
                .timer(400L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    changeToNewMode(adapter.getCaptureModeAt(pager.getCurrentItem()));
                    changeModeDisposable = null;
                });
    }

    /**
     * Disposes the pending timer and clears the field. It does nothing when no timer is pending.
     */
    private void cancelChangeModeDisposable() {
        if (changeModeDisposable != null && !changeModeDisposable.isDisposed()) {
            changeModeDisposable.dispose();
            changeModeDisposable = null;
        }
    }

    private void changeToNewMode(CameraMode mode) {
        // When the page lands on the mode that is already active while a page change is in
        // progress (swiping away and back), only the cover is lifted. Otherwise the preview is
        // marked hidden and the change is dispatched with the saved mode as the previous one. Both
        // paths end the page change.
        if (settingsStore.match(Settings.CameraMode.class, mode) && pageIsBeingChanged) {
            showPreview();
        } else {
            isPreviewHidden = true;
            String cameraId = settingsStore.getValueOf(Settings.CameraId.class);
            CameraMode previousMode = settingsStore.state().getValueOf(Settings.CameraMode.class);
            dispatcher.dispatch(new ChangeOutputModeAction(previousMode, mode, cameraId));

        }
        pageIsBeingChanged = false;
        changingPageStartedFlowable.onNext(pageIsBeingChanged);
    }

    private void setSwapViewIcon(CameraMode mode) {
        // In code scanner mode the icon is left untouched and its visibility unchanged.
        boolean codeScannerEnabled = photoStore.state().codeScannerEnabled;
        if (codeScannerEnabled) {
            return;
        }
        switch (mode) {
            case PHOTO_AUTO:
                swapIcon.setImageResource(R.drawable.ic_transition_auto);
                break;
            case PHOTO_MANUAL:
                swapIcon.setImageResource(R.drawable.ic_transition_manual);
                break;
            case PHOTO_BEAUTY:
            case PORTRAIT:
                swapIcon.setImageResource(R.drawable.ic_transition_portrait);
                break;
            case PANORAMA:
                swapIcon.setImageResource(R.drawable.ic_transition_panorama);
                break;
            case VIDEO:
                swapIcon.setImageResource(R.drawable.ic_transition_video);
                break;
            case SLOWMOTION:
                swapIcon.setImageResource(R.drawable.ic_transition_slow_motion);
                break;
            case FASTMOTION:
                swapIcon.setImageResource(R.drawable.ic_transition_fast_motion);
                break;
            case TIMELAPSE:
                swapIcon.setImageResource(R.drawable.ic_transition_timelapse);
                break;
            // Unlisted modes keep the previous image, but the icon is still made visible below.
            default:
                break;
        }
        swapIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Photo modes take their tab index from PreviewMode, and video modes take theirs from the
     * preview package's CameraMode enum. Any other mode throws IllegalArgumentException rather
     * than returning -1.
     */
    private int getTabPositionForOutputMode(CameraMode cameraMode) {
        int tabPosition;
        switch (cameraMode) {
            case PHOTO_AUTO:
                tabPosition = PreviewMode.PHOTO_AUTO.getTabIndex();
                break;
            case PHOTO_MANUAL:
                tabPosition = PreviewMode.PHOTO_MANUAL.getTabIndex();
                break;
            case PHOTO_BEAUTY:
                tabPosition = PreviewMode.PHOTO_BEAUTY.getTabIndex();
                break;
            case PORTRAIT:
                tabPosition = PreviewMode.PHOTO_PORTRAIT.getTabIndex();
                break;
            case PANORAMA:
                tabPosition = PreviewMode.PANORAMA.getTabIndex();
                break;
            case VIDEO:
                tabPosition = com.bq.camera3.camera.preview.CameraMode.VIDEO.getTabPosition();
                break;
            case SLOWMOTION:
                tabPosition = com.bq.camera3.camera.preview.CameraMode.SLOWMOTION.getTabPosition();
                break;
            case FASTMOTION:
                tabPosition = com.bq.camera3.camera.preview.CameraMode.FASTMOTION.getTabPosition();
                break;
            case TIMELAPSE:
                tabPosition = com.bq.camera3.camera.preview.CameraMode.TIMELAPSE.getTabPosition();
                break;
            default:
                tabPosition = -1;
        }

        if (tabPosition == -1) {
            throw new IllegalArgumentException("Unrecognized output mode: " + cameraMode);
        }

        return tabPosition;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void startInterceptingTouchEvents() {
        // The intercept listener answers true for every event, and the touch listener below
        // decides where each event goes.
        rootViewControllerPlugin.getGestureDetectorLayout().addInterceptTouchListener((v, event) -> true);
        rootViewControllerPlugin.getGestureDetectorLayout().addTouchListener(new View.OnTouchListener() {
            // These values persist across the events of one gesture. downY is the anchor every
            // exposure drag is measured from.
            float downY, currentY, deltaY;
            boolean scrolling = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int actionMasked = event.getActionMasked();

                // getAction equals ACTION_UP only when the last finger lifts. The flag is cleared
                // before the checks below, so that final ACTION_UP already gets the single-finger
                // handling.
                if (event.getAction() == MotionEvent.ACTION_UP  && zoomGestureIsBeingHandled) {
                    zoomGestureIsBeingHandled = false;
                }

                PointF tapPoint = adjustTouchPointInPreviewCoordinates(event.getX(), event.getY());
                // Non-move touches inside the focus view's area return false at once, so this
                // listener does not consume them and none of the handlers below see them.
                if (focusView.isTouchInFocusArea(tapPoint) && actionMasked != MotionEvent.ACTION_MOVE) {
                    return false;
                }

                // Non-move events reach the pager here while the preview is visible. Move events
                // reach it only through the final branch, and only when nothing is scrolling.
                // Pager errors are logged, not rethrown.
                if (actionMasked != MotionEvent.ACTION_MOVE && !isPreviewHidden) {
                    try {
                        pager.onTouchEvent(event);
                    } catch (IllegalArgumentException e) {
                        Timber.e("Error processing the touch event in the ViewPager: " + e);
                    }
                }

                // The exposure drag needs a single finger, no page change and no active pinch.
                if (!pageIsBeingChanged
                        && !scaleGestureDetector.isInProgress()
                        && event.getPointerCount() == 1
                        && !zoomGestureIsBeingHandled) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downY = event.getY();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            scrolling = false;
                            if (exposureCompensationBar.getVisibility() == View.VISIBLE) {
                                exposureCompensationBar.stopDrag();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            currentY = event.getY();
                            deltaY = currentY - downY;

                            // The delta is measured from ACTION_DOWN, not from the previous move,
                            // and must exceed 15 px. For example, with down at y=400, a move to
                            // 410 is ignored and a move to 420 calls dragBy(20).
                            if (deltaY != 0 && Math.abs(deltaY) > 15 && exposureCompensationBar.getVisibility() == View.VISIBLE) {
                                exposureCompensationBar.dragBy(deltaY);
                                scrolling = true;
                            }
                            break;
                    }
                }

                // Any of these conditions keeps move events away from the pager, so an exposure
                // drag, a pinch, a lock or a busy camera cannot also turn the page.
                boolean isScrolling = scrolling || zoomGestureIsBeingHandled
                        || lockPager || cameraIsBusy();

                try {
                    // Order matters. Multi-finger events go to the scale detector first,
                    // everything else goes to the tap detector, and only then to the pager. The
                    // scale detector therefore never receives single-finger events.
                    if (event.getPointerCount() > 1
                            && !pageIsBeingChanged
                            && scaleGestureDetector.onTouchEvent(event)) {
                        return true;

                    } else if (gestureDetector.onTouchEvent(event)) {
                        return true;

                    } else if (!isScrolling && !isPreviewHidden && pager.onTouchEvent(event)) {
                        return true;
                    }
                } catch (IllegalArgumentException e) {
                    Timber.e("Error processing the touch event: " + e);
                    return false;
                }

                return false;
            }
        });

    }

    /**
     * Hides the shutter area, tabs and quick settings for code scanner mode. The shutter button is
     * removed from layout with GONE rather than INVISIBLE.
     */
    private void updateUiForCodeScannerMode() {
        shutterArea.setVisibility(View.INVISIBLE);
        tabLayoutContainer.setVisibility(View.INVISIBLE);
        quickSettings.setVisibility(View.INVISIBLE);
        quickSettingsBackground.setVisibility(View.INVISIBLE);
        shutterButton.setVisibility(View.GONE);
    }

    /**
     * Only views that are currently visible are recoloured. The quick settings background is
     * recoloured when the quick settings bar itself is visible.
     */
    private void updateShutterAreaColor(@ColorInt int color) {
        if (tabLayoutContainer.getVisibility() == View.VISIBLE) {
            tabLayoutContainer.setBackgroundColor(color);
        }
        if (shutterArea.getVisibility() == View.VISIBLE) {
            shutterArea.setBackgroundColor(color);
        }
        if (quickSettings.getVisibility() == View.VISIBLE) {
            quickSettingsBackground.setBackgroundColor(color);
        }
    }

    /**
     * During video-family swipes the background colour does not change, because both ends of the
     * blend are the standard colour. Only the cover alpha changes: 0 on the starting page and 1 on
     * the others.
     */
    private void updateViewForVideoInputType(int initialPosition, int position, float positionOffset) {
        ArgbEvaluator colorEvaluator = new ArgbEvaluator();
        FloatEvaluator evaluator = new FloatEvaluator();

        @ColorInt int standardColor = activity.getColor(R.color.shutter_area_standard);

        float[] shutterButtonAlphas = new float[com.bq.camera3.camera.preview.CameraMode.getAvailableModes().length];
        for (int i = 0; i < shutterButtonAlphas.length; i++) {
            shutterButtonAlphas[i] = i == initialPosition ? 0.0f : 1.0f;
        }

        shutterArea.setBackgroundColor((int) colorEvaluator.evaluate(positionOffset, standardColor, standardColor));
        tabLayoutContainer.setBackgroundColor((int) colorEvaluator.evaluate(positionOffset, standardColor, standardColor));
        quickSettingsBackground.setBackgroundColor((int) colorEvaluator.evaluate(positionOffset, standardColor, standardColor));
        // Alpha is blended between the two pages on either side of the swipe. For example,
        // starting on page 1 at position 0 with offset 0.5, the ends are 1 and 0, giving 0.5.
        swapView.setAlpha((float) evaluator.evaluate(positionOffset, shutterButtonAlphas[position], shutterButtonAlphas[position + 1]));
        if (swapView.getVisibility() == View.VISIBLE) {
            swapIcon.setAlpha(evaluator.evaluate(positionOffset, shutterButtonAlphas[position], shutterButtonAlphas[position + 1]));
        }
    }

    private void updateViewForPhotoInputType(int initialPosition, int position, float positionOffset) {
        ArgbEvaluator colorEvaluator = new ArgbEvaluator();
        FloatEvaluator evaluator = new FloatEvaluator();

        // The starting page gets the aspect-ratio colour when it is photo auto or manual, and the
        // full-screen colour for other photo tabs. Every other page gets the standard colour, and
        // the offset blends between neighbours.
        @ColorInt int[] tabColors = new int[PreviewMode.getTabAvailableModes().length];

        final int photoAutoIndex = PreviewMode.PHOTO_AUTO.getTabIndex();
        final int photoManualIndex = PreviewMode.PHOTO_MANUAL.getTabIndex();

        for (int i = 0; i < tabColors.length; i++) {
            if (i == initialPosition) {
                tabColors[i] = initialPosition == photoAutoIndex || initialPosition == photoManualIndex
                        ? photoShutterAreaColor
                        : activity.getColor(R.color.shutter_area_full_screen);
            } else {
                tabColors[i] = activity.getColor(R.color.shutter_area_standard);
            }
        }

        // Same alpha rule as video: 0 on the starting page and 1 elsewhere, so the cover fades in
        // as the swipe leaves its start.
        float[] shutterButtonAlphas = new float[PreviewMode.getTabAvailableModes().length];
        for (int i = 0; i < shutterButtonAlphas.length; i++) {
            shutterButtonAlphas[i] = i == initialPosition ? 0.0f : 1.0f;
        }

        shutterArea.setBackgroundColor((int) colorEvaluator.evaluate(positionOffset, tabColors[position], tabColors[position + 1]));
        tabLayoutContainer.setBackgroundColor((int) colorEvaluator.evaluate(positionOffset, tabColors[position], tabColors[position + 1]));
        quickSettingsBackground.setBackgroundColor((int) colorEvaluator.evaluate(positionOffset, tabColors[position], tabColors[position + 1]));
        swapView.setAlpha(evaluator.evaluate(positionOffset, shutterButtonAlphas[position], shutterButtonAlphas[position + 1]));
        swapIcon.setAlpha(evaluator.evaluate(positionOffset, shutterButtonAlphas[position], shutterButtonAlphas[position + 1]));

        // The fake navigation bar follows the blended colour only while it is visible.
        if (fakeNavBar.getVisibility() == View.VISIBLE) {
            fakeNavBar.setBackgroundColor((int) colorEvaluator.evaluate(positionOffset, tabColors[position], tabColors[position + 1]));
        }
    }

    private void updateViewsFromScrollPosition(int initialPosition, int position, float positionOffset) {
        // Offsets near either end snap to it. For example, 0.97 becomes 1, 0.10 becomes 0, and 0.5
        // stays as it is, so small movements leave the starting page uncovered.
        if (positionOffset > .95) {
            positionOffset = 1f;
        } else if (positionOffset < .15) {
            positionOffset = 0f;
        }

        // The photo or video blend is chosen by the mode of the starting page, not the page being
        // scrolled toward.
        if (adapter.getCaptureModeAt(initialPosition).isPhoto()) {
            updateViewForPhotoInputType(initialPosition, position, positionOffset);
        } else {
            updateViewForVideoInputType(initialPosition, position, positionOffset);
        }
    }

    /**
     * Read by other plugins to know whether the cover currently hides the preview.
     */
    public boolean isPreviewHidden() {
        return isPreviewHidden;
    }

    public boolean isPageBeingChanged() {
        return pageIsBeingChanged;
    }

    private void initCountDownToShowPreview() {
        // The timer runs off the main thread, and observeOn moves showPreview back to it, because
        // showPreview touches views.
        track(Flowable
                .timer(800L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timestamp -> showPreview()));
    }

    private void showPreview() {
        // If the cover is already transparent, there is no animation. Only the first reveal after
        // a hide dispatches FirstPreviewFrameShownAction, but the started signal is emitted every
        // time.
        if (swapView.getAlpha() == 0) {
            if (isPreviewHidden) {
                isPreviewHidden = false;
                dispatcher.dispatch(new FirstPreviewFrameShownAction());
            }

            changeSessionAnimationStartedFlowable.onNext(true);
            return;
        }

        // Otherwise the cover fades from its current alpha to 0 over 100 ms, together with the
        // icon when the icon is visible.
        ObjectAnimator hideAnimation = ObjectAnimator.ofFloat(swapView, View.ALPHA, swapView.getAlpha(), 0.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(100L);
        animatorSet.setInterpolator(UNBLOCK_PREVIEW_INTERPOLATOR);

        if (swapIcon.getVisibility() == View.VISIBLE) {
            ObjectAnimator hideSwapIconAnimation = ObjectAnimator.ofFloat(swapIcon, View.ALPHA, swapIcon.getAlpha(), 0.0f);
            animatorSet.playTogether(hideAnimation, hideSwapIconAnimation);
        } else {
            animatorSet.play(hideAnimation);
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The flag drops when the fade starts rather than when it ends, so touches reach
                // the pager during the fade. Tabs hidden by an input-type switch fade back in here
                // unless the code scanner is on.
                isPreviewHidden = false;
                if (tabLayoutContainer.getVisibility() == View.INVISIBLE
                        && !photoStore.state().codeScannerEnabled) {
                    ViewAnimations.fadeIn(tabLayoutContainer, 100);
                }
                changeSessionAnimationStartedFlowable.onNext(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (swapIcon.getVisibility() == View.VISIBLE) {
                    swapIcon.setVisibility(View.GONE);
                }
                // Every animated reveal dispatches the action when it finishes, after the icon has
                // been set GONE.
                dispatcher.dispatch(new FirstPreviewFrameShownAction());
            }
        });

        animatorSet.start();
    }

    @Override
    public void onPause() {
        // Marks the preview hidden before pausing. When the camera is closing, the cover is made
        // fully opaque at once, with the current mode's icon, instead of being animated.
        isPreviewHidden = true;
        if (cameraStore.state().status.isClosing()) {
            swapView.setVisibility(View.VISIBLE);
            swapView.setAlpha(1);
            setSwapViewIcon(settingsStore.getValueOf(Settings.CameraMode.class));
        }

        super.onPause();
    }

    /**
     * Fades the cover from its current alpha to 1. animate=false uses duration 0. The icon is
     * included only on request, and otherwise keeps its current alpha. The cover's visibility is
     * never changed here.
     */
    private void hidePreview(boolean animate, boolean includeSwapIcon) {
        ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(swapView, View.ALPHA, swapView.getAlpha(), 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(animate ? 100L : 0L);
        animatorSet.setInterpolator(UNBLOCK_PREVIEW_INTERPOLATOR);

        if (includeSwapIcon) {
            ObjectAnimator fadeInSwapIconAnimation = ObjectAnimator.ofFloat(swapIcon, View.ALPHA, swapIcon.getAlpha(), 1.0f);
            animatorSet.playTogether(fadeInAnimation, fadeInSwapIconAnimation);
        } else {
            animatorSet.play(fadeInAnimation);
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Colours go back to standard and the flag is set when the fade starts, so touch
                // handling treats the preview as hidden during the fade.
                updateShutterAreaColor(activity.getColor(R.color.shutter_area_standard));
                if (!isPreviewHidden) {
                    isPreviewHidden = true;
                }
            }
        });

        animatorSet.start();
    }

    private void startFeedbackAnimation() {
        // Android's cancel also invokes the old listener's onAnimationEnd synchronously, which
        // hides the view and clears the field before the new animator is assigned below.
        if (feedbackAnimator != null && feedbackAnimator.isRunning()) {
            feedbackAnimator.cancel();
        }

        // A hardware layer is used only while the 250 ms fade runs, and is removed in
        // onAnimationEnd.
        feedbackView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        feedbackAnimator = ObjectAnimator.ofFloat(feedbackView, View.ALPHA, 0.8f, 0);
        feedbackAnimator.setDuration(250);
        feedbackAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {
                feedbackView.setVisibility(View.VISIBLE);
            }
            @Override public void onAnimationEnd(Animator animation) {
                feedbackView.setVisibility(View.GONE);
                feedbackAnimator.removeAllListeners();
                feedbackAnimator = null;
                feedbackView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
        feedbackAnimator.start();
    }

    /**
     * Only the vertical range is checked, and x is ignored. For example, a container at y=100 with
     * height 800 accepts taps with y from 100 to 900.
     */
    private boolean gestureIsInsidePreviewRect(float eventX, float eventY) {
        return eventY <= previewPlugin.getPreviewContainer().getY()
                + previewPlugin.getPreviewContainer().getHeight()
                && eventY >= previewPlugin.getPreviewContainer().getY();
    }

    /**
     * Converts layout coordinates into the preview container's space by subtracting its position,
     * which is the space isTouchInFocusArea is given.
     */
    private PointF adjustTouchPointInPreviewCoordinates(float x, float y) {
        ViewGroup previewContainer = previewPlugin.getPreviewContainer();
        return new PointF(x - previewContainer.getX(), y - previewContainer.getY());
    }

    /**
     * Emits the shared event on taps inside the preview bounds. See sharedMotionEvent for how the
     * event object is reused.
     */
    public Flowable<SharedEvent<MotionEvent>> getPreviewClickedFlowable() {
        return previewClickedProcessor;
    }

    /**
     * Factors are relative to the previous callback, so a subscriber that wants the total zoom has
     * to multiply them together.
     */
    public Flowable<Float> getScaleGestureFlowable() {
        return scaleGestureProcessor;
    }

    /**
     * Returns the processor itself rather than a Flowable view, so callers can also push values
     * into it.
     */
    public PublishProcessor<Boolean> getChangeSessionAnimationStartedFlowable() {
        return changeSessionAnimationStartedFlowable;
    }

    /**
     * Like the getter above, this exposes the processor directly. Values arrive in true/false
     * pairs around each page change.
     */
    public PublishProcessor<Boolean> getChangingPageStartedFlowable() {
        return changingPageStartedFlowable;
    }
    /**
     * True while a photo is being taken, a timer is ticking, a recording is active, a panorama is
     * in progress, a session is opening or the camera is transitioning. Tab taps and pager moves
     * are blocked while it is true.
     */
    private boolean cameraIsBusy() {
        return photoStore.state().status == PhotoState.PhotoStatus.TAKING
                || timerStore.state().status == TimerState.TimerStatus.TICKING
                || videoStore.state().videoStatus.isActive()
                || panoramaStore.state().status == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS
                || sessionStore.state().status == SessionState.SessionStatus.OPENING
                || cameraStore.state().status.isTransitioning();
    }

    /**
     * Returns the given plugin typed as the Plugin interface, with no other effect.
     */
    public static class PluginCastHelper {
        static Plugin asBasePlugin(PreviewOverlayControlsPlugin plugin) {
            return plugin;
        }
    }
}
