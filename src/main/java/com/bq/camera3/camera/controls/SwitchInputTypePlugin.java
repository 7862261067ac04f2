/*
 * Keeps a pair of photo and video mode-switch buttons in step with session, capture, timer, manual
 * exposure, rotation and settings state, and animates the swap when one is tapped. onCreate
 * subscribes to several store flowables. The first READY session fetches the buttons and the
 * shutter from the root view controller, and every other subscription filters on the button fields
 * being non-null, so no view is touched before that. A tap runs a scale-down, then a
 * slide-and-fade of the tapped button together with a scale-up of the other, and dispatches a
 * ChangeOutputModeAction when the scale-down starts. Only the button leading to the opposite input
 * type is left enabled and clickable, chosen from the current camera mode setting.
 */
package com.bq.camera3.camera.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;

import com.bq.camera3.camera.hardware.focusandexposure.common3a.ManualAeLoadState;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.ChangeOutputModeAction;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.camera.views.ShutterButton;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.SessionChecks;
import com.bq.camera3.util.TimerChecks;
import com.bq.camera3.util.ViewAnimations;

public class SwitchInputTypePlugin extends SimplePlugin {

    private final SessionStore sessionStore;
    private final PhotoStore photoStore;
    private final VideoStore videoStore;
    private final PanoramaStore panoramaStore;
    private final TimerStore timerStore;
    private final RotationStore rotationStore;
    private final SettingsStore settingsStore;
    private final ThreeAStore threeAStore;
    private final StorageStore storageStore;

    private final RootViewControllerPlugin rootViewControllerPlugin;
    private final dagger.Lazy<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin;

    /**
     * Emits the new camera mode from changeInputType each time a tap starts a switch; other code
     * reaches it through getChangingInputTypeStartedFlowable.
     */
    private final io.reactivex.processors.PublishProcessor<CameraMode> changingInputTypeStartedFlowable = io.reactivex.processors.PublishProcessor.create();

    /**
     * Null until the session first reaches READY, which is why every subscription below checks
     * these fields before using them.
     */
    private ImageButton switchPhotoInputTypeButton;
    private ImageButton switchVideoInputTypeButton;

    /**
     * Read only as the slide target for the button that fades out.
     */
    private ShutterButton shutterButton;

    /**
     * Package-private; the overlay plugin is held as a dagger.Lazy and is first resolved when
     * onCreate calls get().
     */
    SwitchInputTypePlugin(SessionStore sessionStore, PhotoStore photoStore,
                                 VideoStore videoStore, PanoramaStore panoramaStore,
                                 TimerStore timerStore, RotationStore rotationStore,
                                 SettingsStore settingsStore, ThreeAStore threeAStore,
                                 StorageStore storageStore,
                                 RootViewControllerPlugin rootViewControllerPlugin,
                                 dagger.Lazy<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin) {
        this.sessionStore = sessionStore;
        this.photoStore = photoStore;
        this.videoStore = videoStore;
        this.panoramaStore = panoramaStore;
        this.timerStore = timerStore;
        this.rotationStore = rotationStore;
        this.settingsStore = settingsStore;
        this.threeAStore = threeAStore;
        this.storageStore = storageStore;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
        this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // Nothing to set up while the code scanner is enabled.
        if (photoStore.state().codeScannerEnabled) {
            // Returning here leaves the button fields null and subscribes none of the streams
            // below.
            return;
        }

        // take(1) means the buttons are looked up and the click listeners are set only once, on
        // the first READY status; later READY emissions are ignored.
        track(sessionStore.flowable()
                .filter(sessionState -> sessionState.status == SessionState.SessionStatus.READY)
                .take(1L)
                .subscribe(sessionState -> {

                    switchPhotoInputTypeButton = rootViewControllerPlugin.getSwitchPhotoModeButton();
                    switchVideoInputTypeButton = rootViewControllerPlugin.getSwitchVideoModeButton();
                    shutterButton = rootViewControllerPlugin.getShutterButton();

                    // With a non-null externalCameraRequest both buttons are set GONE and no click
                    // listeners are attached.
                    if (storageStore.state().externalCameraRequest != null) {
                        setSwitchInputTypeVisibility(View.GONE);
                    } else {

                        rotateSwitchInputTypeButton();

                        // Each button passes itself as the view to fade out and the other button
                        // as the one to fade in.
                        switchPhotoInputTypeButton.setOnClickListener(view -> startAnimationChanges(switchPhotoInputTypeButton, switchVideoInputTypeButton));
                        switchVideoInputTypeButton.setOnClickListener(view -> startAnimationChanges(switchVideoInputTypeButton, switchPhotoInputTypeButton));
                    }
                }));

        // In PHOTO_MANUAL mode the switch is disabled while the manual AE load state is
        // DEFER_LOAD_MANUAL_AE_MODE and enabled for any other state; distinctUntilChanged makes it
        // react only when that state changes.
        track(threeAStore.flowable()
                .filter(__ -> switchPhotoInputTypeButton != null &&
                        switchVideoInputTypeButton != null &&
                        settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL))
                .map(threeAState -> threeAState.manualAeLoadState)
                .distinctUntilChanged()
                .subscribe(manualAeState -> setSwitchModeButtonEnabled(manualAeState != ManualAeLoadState.DEFER_LOAD_MANUAL_AE_MODE))
        );

        // Fires on each false-to-true change of resetSettings and shows the button that matches
        // the camera mode after the reset: in a video mode the photo button is visible, otherwise
        // the video button.
        track(settingsStore.flowable()
                .map(settingsState -> settingsState.resetSettings)
                .distinctUntilChanged()
                .filter(resetting -> resetting && switchPhotoInputTypeButton != null && switchVideoInputTypeButton != null)
                .subscribe(resetting ->
                        changeSwitchModeButtonIcon(((CameraMode) settingsStore.getValueOf(Settings.CameraMode.class)).isVideo())));

        // Re-checks whether capture is possible on any change to the photo, video, session or
        // panorama stores. distinctUntilChanged sits before the page-change and preview-hidden
        // checks, so a change in only those two does not reach the subscriber here.
        track(FluxUtil.combined(photoStore, videoStore, sessionStore, panoramaStore)
                .filter(__ -> switchPhotoInputTypeButton != null && switchVideoInputTypeButton != null)
                .map(__ ->
                        SessionChecks.canCapture(sessionStore.state().status, photoStore.state().status,
                                panoramaStore.state().status, videoStore.state().videoStatus))
                .distinctUntilChanged()
                .map(enable -> enable &&
                        !previewOverlayControlsPlugin.get().isPageBeingChanged() &&
                        !previewOverlayControlsPlugin.get().isPreviewHidden())
                .subscribe(enable -> {
                    setSwitchModeButtonEnabled(enable);
                    setSwitchModeButtonClickable(enable);
                }));

        // The emitted boolean is negated and combined with canCapture and preview visibility, so
        // the subscriber's changingPageStarted carries the resulting enable flag; for example an
        // emission of true yields false and disables and blocks both buttons.
        track(previewOverlayControlsPlugin.get().getChangingPageStartedFlowable()
                .filter(changingPageStarted -> switchPhotoInputTypeButton != null && switchVideoInputTypeButton != null)
                .map(changingPageStarted ->
                        SessionChecks.canCapture(sessionStore.state().status, photoStore.state().status,
                                panoramaStore.state().status, videoStore.state().videoStatus) &&
                                !changingPageStarted && !previewOverlayControlsPlugin.get().isPreviewHidden())
                .subscribe(changingPageStarted -> {
                    setSwitchModeButtonEnabled(changingPageStarted);
                    setSwitchModeButtonClickable(changingPageStarted);
                }));

        // The emitted value itself is unused. Each emission builds a pair: first is the same
        // enable rule as the capture stream, and second is whether a timer could start, which
        // decides if the current switch button is shown or hidden.
        track(previewOverlayControlsPlugin.get().getChangeSessionAnimationStartedFlowable()
                .filter(__ -> switchPhotoInputTypeButton != null && switchVideoInputTypeButton != null)
                .map(changingInputTypeStarted -> new Pair<>(
                        SessionChecks.canCapture(sessionStore.state().status, photoStore.state().status,
                                panoramaStore.state().status, videoStore.state().videoStatus) &&
                                !previewOverlayControlsPlugin.get().isPageBeingChanged() &&
                                !previewOverlayControlsPlugin.get().isPreviewHidden(),

                        TimerChecks.canStartTimer(panoramaStore.state().status, timerStore.state().status,
                                videoStore.state().videoStatus)
                ))
                .subscribe(booleanBooleanPair -> {
                    setSwitchModeButtonEnabled(booleanBooleanPair.first);
                    setSwitchModeButtonClickable(booleanBooleanPair.first);

                    if (booleanBooleanPair.second) {
                        showCurrentSwitchModeButton();
                    } else {
                        hideCurrentSwitchModeButton();
                    }
                }));

        // Re-applies the current rotation to both buttons on every rotation state emission.
        track(rotationStore.flowable()
                .filter(rotationState -> switchPhotoInputTypeButton != null && switchVideoInputTypeButton != null)
                .subscribe(rotationState -> rotateSwitchInputTypeButton()));

        // Runs only while the session is READY and there is no external camera request;
        // distinctUntilChanged means a fade runs only when canStartTimer flips.
        track(FluxUtil.combined(panoramaStore, sessionStore, timerStore, videoStore)
                // Show or hide the switch mode button depending on panorama, timer and video state
                .filter(__ -> switchPhotoInputTypeButton != null && switchVideoInputTypeButton != null &&
                        sessionStore.state().status == SessionState.SessionStatus.READY &&
                        storageStore.state().externalCameraRequest == null)
                .map(__ -> TimerChecks.canStartTimer(panoramaStore.state().status, timerStore.state().status,
                        videoStore.state().videoStatus))
                .distinctUntilChanged()
                .subscribe(canStartTimer -> {
                    if (canStartTimer) {
                        showCurrentSwitchModeButton();
                    } else {
                        hideCurrentSwitchModeButton();
                    }
                }));
    }

    /**
     * Prepare animations to show Switch Mode buttons
     *
     * @param fadeOutInputType view to be hidden
     * @param fadeInInputType  view to be shown
     */
    private void startAnimationChanges(View fadeOutInputType, View fadeInInputType) {
        // Captured before any animator runs, so the slid-out button can be put back at its
        // original x once the slide ends.
        final float INITIAL_X = fadeOutInputType.getX();

        // All three sets are built up front; building the scale-up set immediately sets the
        // incoming view to 0.9 scale and zero alpha.
        final AnimatorSet scaleDownAnimatorSet = prepareScaleDownAnimation(fadeOutInputType);
        final AnimatorSet slideAndFadeOutAnimatorSet = prepareTranslateAndAlphaAnimation(fadeOutInputType);
        final AnimatorSet scaleUpAndFadeInAnimatorSet = prepareScaleUpAndAlphaAnimation(fadeInInputType);

        slideAndFadeOutAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After sliding onto the shutter and fading, the tapped button becomes INVISIBLE
                // and is reset to full scale, full alpha and its saved x, ready to be the fade-in
                // target on the next swap.
                fadeOutInputType.setVisibility(View.INVISIBLE);
                restoreImagesValues(fadeOutInputType, INITIAL_X);
            }
        });

        scaleDownAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Both buttons are made unclickable and the mode change is dispatched at the very
                // start of the first stage, so taps are refused while the swap plays, until
                // restoreImagesValues or a store subscription makes a button clickable again.
                setSwitchModeButtonClickable(false);
                changeInputType();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The slide-out and the scale-up start together only after the scale-down ends,
                // giving two 300 ms stages in a row.
                slideAndFadeOutAnimatorSet.start();
                scaleUpAndFadeInAnimatorSet.start();
                fadeInInputType.setVisibility(View.VISIBLE);
            }
        });

        scaleUpAndFadeInAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                fadeInInputType.setVisibility(View.VISIBLE);
            }
        });

        // Only the scale-down is started here; the other two sets are chained from its end
        // listener.
        scaleDownAnimatorSet.start();
    }

    /**
     * Prepare animation to scale up a view and fade in color
     *
     * @param fadeInInputTypeView view to be shown
     * @return Set of animations to apply to changing input type buttons
     */
    private AnimatorSet prepareScaleUpAndAlphaAnimation(View fadeInInputTypeView) {
        // With a single value, ofFloat animates from the property's value at start time, so the
        // setters below supply the 0.9 scale and zero alpha starting point for a rise to 1.
        final ObjectAnimator scalePhotoUpAnimX = ObjectAnimator.ofFloat(fadeInInputTypeView, View.SCALE_X, 1.0F);
        final ObjectAnimator scalePhotoUpAnimY = ObjectAnimator.ofFloat(fadeInInputTypeView, View.SCALE_Y, 1.0F);
        final ObjectAnimator photoAlphaAnimator = ObjectAnimator.ofFloat(fadeInInputTypeView, View.ALPHA, 1f);

        fadeInInputTypeView.setScaleX(0.9F);
        fadeInInputTypeView.setScaleY(0.9F);
        fadeInInputTypeView.setAlpha(0f);

        final AnimatorSet scaleUpAndFadeInAnimatorSet = new AnimatorSet();
        scaleUpAndFadeInAnimatorSet.playTogether(scalePhotoUpAnimX, scalePhotoUpAnimY, photoAlphaAnimator);
        scaleUpAndFadeInAnimatorSet.setDuration(300L);

        return scaleUpAndFadeInAnimatorSet;
    }


    /**
     * Prepare some animations to scale down a {@link View}
     *
     * @param fadeOutInputTypeView view to be scaled down
     * @return the animation set
     */
    private AnimatorSet prepareScaleDownAnimation(View fadeOutInputTypeView) {
        // Shrinks the view to 90% of its size; restoreImagesValues later puts the scale back to 1.
        ObjectAnimator scaleDownInputX = ObjectAnimator.ofFloat(fadeOutInputTypeView, View.SCALE_X, 0.9F);
        ObjectAnimator scaleDownInputY = ObjectAnimator.ofFloat(fadeOutInputTypeView, View.SCALE_Y, 0.9F);

        final AnimatorSet scaleDownAnimatorSet = new AnimatorSet();
        scaleDownAnimatorSet.playTogether(scaleDownInputX, scaleDownInputY);
        scaleDownAnimatorSet.setDuration(300L);
        scaleDownAnimatorSet.setInterpolator(new android.support.v4.view.animation.LinearOutSlowInInterpolator());

        return scaleDownAnimatorSet;
    }

    /**
     * Prepare some animations to slide a {@link View}
     *
     * @param fadeOutInputTypeView view to be slided
     * @return the animation set
     */
    private AnimatorSet prepareTranslateAndAlphaAnimation(View fadeOutInputTypeView) {
        // The target is the shutter button's x as read when the set is built.
        ObjectAnimator translateInputX = ObjectAnimator.ofFloat(fadeOutInputTypeView, View.X, shutterButton.getX());
        ObjectAnimator alphaOutPhotoAnimator = ObjectAnimator.ofFloat(fadeOutInputTypeView, View.ALPHA, 0f);

        // Slide towards the shutter button while fading out
        final AnimatorSet slideAndFadeOutAnimatorSet = new AnimatorSet();
        slideAndFadeOutAnimatorSet.playTogether(translateInputX, alphaOutPhotoAnimator);
        slideAndFadeOutAnimatorSet.setDuration(300L);
        slideAndFadeOutAnimatorSet.setInterpolator(new android.support.v4.view.animation.FastOutLinearInInterpolator());

        return slideAndFadeOutAnimatorSet;
    }

    /**
     * Restore position, scale and alpha values to the given{@link View}
     *
     * @param fadeOutInputTypeView view to restore values
     * @param initialX             position to place the value
     */
    private void restoreImagesValues(View fadeOutInputTypeView, float initialX) {
        // Needed because the same view is the fade-in target on the next swap, and
        // prepareScaleUpAndAlphaAnimation resets only scale and alpha, not x.
        fadeOutInputTypeView.setScaleX(1F);
        fadeOutInputTypeView.setScaleY(1F);

        fadeOutInputTypeView.setX(initialX);
        fadeOutInputTypeView.setAlpha(1f);

        // Undoes the unclickable state set when the scale-down started, for this button only.
        fadeOutInputTypeView.setClickable(true);
    }

    /**
     * Dispatches the change of output mode and publishes the new camera mode
     */
    private void changeInputType() {
        // The current mode is read before the new one is chosen; both go into the action.
        CameraMode oldCameraMode = settingsStore.state().getValueOf(Settings.CameraMode.class);
        String selectedCameraId = settingsStore.getValueOf(Settings.CameraId.class);

        final CameraMode newCameraMode;

        // From any video mode the target is whatever the PhotoMode setting holds, otherwise
        // whatever the VideoMode setting holds, rather than a fixed mode.
        if (settingsStore.state().getValueOf(Settings.CameraMode.class).isVideo()) {
            newCameraMode = settingsStore.state().getValueOf(Settings.PhotoMode.class);
        } else {
            newCameraMode = settingsStore.state().getValueOf(Settings.VideoMode.class);
        }

        // The action is dispatched before the processor emits, so subscribers to
        // changingInputTypeStartedFlowable hear of the change after the action has been sent.
        dispatcher.dispatch(new ChangeOutputModeAction(oldCameraMode, newCameraMode, selectedCameraId));
        changingInputTypeStartedFlowable.onNext(newCameraMode);
    }

    /**
     * Fades in the button for the opposite type only if it is currently INVISIBLE, first hiding
     * the other one. A button that is already visible or GONE is left alone, so the GONE state set
     * for an external camera request stays in place.
     */
    private void showCurrentSwitchModeButton() {
        if (settingsStore.getValueOf(Settings.CameraMode.class).isPhoto() &&
                switchVideoInputTypeButton.getVisibility() == View.INVISIBLE) {
            switchPhotoInputTypeButton.setVisibility(View.INVISIBLE);
            ViewAnimations.fadeIn(switchVideoInputTypeButton, 300);

        } else if (!settingsStore.getValueOf(Settings.CameraMode.class).isPhoto() &&
                switchPhotoInputTypeButton.getVisibility() == View.INVISIBLE) {
            switchVideoInputTypeButton.setVisibility(View.INVISIBLE);
            ViewAnimations.fadeIn(switchPhotoInputTypeButton, 300);
        }
    }

    /**
     * Fades out whichever button is VISIBLE, checking the video button first, and leaves it
     * INVISIBLE so showCurrentSwitchModeButton can bring it back later.
     */
    private void hideCurrentSwitchModeButton() {

        if (switchVideoInputTypeButton.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeOut(switchVideoInputTypeButton, 300, View.INVISIBLE);
        } else if (switchPhotoInputTypeButton.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeOut(switchPhotoInputTypeButton, 300, View.INVISIBLE);
        }

    }

    private void rotateSwitchInputTypeButton() {
        RotationUtil.applyRotation(switchVideoInputTypeButton, rotationStore.state().rotation);
        RotationUtil.applyRotation(switchPhotoInputTypeButton, rotationStore.state().rotation);
    }

    /**
     * Called only with GONE, to hide both buttons when there is an external camera request.
     */
    private void setSwitchInputTypeVisibility(int visibility) {
        switchVideoInputTypeButton.setVisibility(visibility);
        switchPhotoInputTypeButton.setVisibility(visibility);
    }

    /**
     * In a video mode the photo button is visible and the video button hidden, and the reverse
     * otherwise; INVISIBLE keeps their layout space.
     */
    private void changeSwitchModeButtonIcon(boolean isVideo) {
        switchVideoInputTypeButton.setVisibility(isVideo ? View.INVISIBLE : View.VISIBLE);
        switchPhotoInputTypeButton.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Skips the update only when both buttons already match the request. The button for the
     * current type is always disabled, so for example in photo mode after a call with true the
     * photo button is still disabled, and a repeated true still passes the check.
     */
    private void setSwitchModeButtonEnabled(boolean enabled) {
        if (switchVideoInputTypeButton.isEnabled() != enabled || switchPhotoInputTypeButton.isEnabled() != enabled) {
            boolean isPhotoMode = settingsStore.getValueOf(Settings.CameraMode.class).isPhoto();
            switchVideoInputTypeButton.setEnabled(enabled && isPhotoMode);
            switchPhotoInputTypeButton.setEnabled(enabled && !isPhotoMode);
        }
    }

    /**
     * Uses the same split as the enabled state: only the button leading to the other type is
     * clickable, the video one in photo mode and the photo one otherwise.
     */
    private void setSwitchModeButtonClickable(boolean enabled) {
        boolean isPhotoMode = settingsStore.getValueOf(Settings.CameraMode.class).isPhoto();
        switchVideoInputTypeButton.setClickable(enabled && isPhotoMode);
        switchPhotoInputTypeButton.setClickable(enabled && !isPhotoMode);
    }

    /**
     * Hands out the processor itself, so callers can both subscribe and call onNext.
     */
    public io.reactivex.processors.PublishProcessor<CameraMode> getChangingInputTypeStartedFlowable() {
        return changingInputTypeStartedFlowable;
    }

    /**
     * Exposes this plugin as a common {@link Plugin}
     */
    public static abstract class CommonPluginBridge {

        /**
         * Returns the same instance typed as Plugin, for code that needs the common interface.
         */
        static Plugin asCommonPlugin(SwitchInputTypePlugin plugin) {
            return plugin;
        }
    }

}
