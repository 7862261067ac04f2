/*
 * Connects the quick-settings bar, its sub-options bar and their background to the camera's
 * stores, keeping the bars enabled only while a capture is possible and the preview page is
 * neither changing nor hidden. onCreate takes the three views from the root view controller and
 * subscribes to store and preview-overlay streams; the other methods read those fields, so they
 * must run after onCreate. Picking an icon hides the main bar behind the sub-options bar and tags
 * that bar with the icon's tag, while picking a sub-option or pressing back reverses this and
 * clears the tag. While the photo store reports the code scanner enabled, the selection and show
 * methods return without changing anything.
 */
package com.bq.camera3.camera.quicksettings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.PluginProperties;
import com.bq.camera3.common.SharedEvent;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.SessionChecks;
import com.bq.camera3.util.TimerChecks;
import com.bq.camera3.util.ViewAnimations;

public class QuickSettingsPlugin extends SimplePlugin {

    private final PhotoStore photoStore;
    private final CameraStore cameraStore;
    private final PanoramaStore panoramaStore;
    private final VideoStore videoStore;
    private final RotationStore rotationStore;
    private final TimerStore timerStore;
    private final SessionStore sessionStore;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    private final PreviewOverlayControlsPlugin previewOverlayControlsPlugin;

    /**
     * The three view fields are null until onCreate fills them from the root view controller.
     */
    private QuickSettingsBar quickSettingsBar;
    private QuickSettingsSubOptionsBar quickSettingsSubOptionsBar;
    private View quickSettingsBackground;

    QuickSettingsPlugin(PhotoStore photoStore, CameraStore cameraStore, PanoramaStore panoramaStore,
                        VideoStore videoStore, RotationStore rotationStore, TimerStore timerStore,
                        SessionStore sessionStore, RootViewControllerPlugin rootViewControllerPlugin,
                        PreviewOverlayControlsPlugin previewOverlayControlsPlugin) {
        this.photoStore = photoStore;
        this.cameraStore = cameraStore;
        this.panoramaStore = panoramaStore;
        this.videoStore = videoStore;
        this.rotationStore = rotationStore;
        this.timerStore = timerStore;
        this.sessionStore = sessionStore;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
        this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
    }

    @Override
    public PluginProperties getProperties() {
        return PluginProperties.FULL;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstance) {
        super.onCreate(activity, savedInstance);
        quickSettingsBar = rootViewControllerPlugin.getQuickSettingsBar();
        quickSettingsSubOptionsBar = rootViewControllerPlugin.getQuickSettingsSubOptionsBar();
        quickSettingsBackground = rootViewControllerPlugin.getQuickSettingsBackground();
        // The background is made visible at start and again each time showQuickSettingsBar runs
        // past its code-scanner check.
        quickSettingsBackground.setVisibility(View.VISIBLE);

        // distinctUntilChanged sits before the page and preview checks, so those are read only
        // when capture readiness flips and not on every store change.
        track(FluxUtil.combined(photoStore, videoStore, sessionStore, panoramaStore)
                .filter(store -> quickSettingsBar != null)
                .map(store ->
                        SessionChecks.canCapture(
                                sessionStore.state().status,
                                photoStore.state().status,
                                panoramaStore.state().status,
                                videoStore.state().videoStatus))
                .distinctUntilChanged()
                .map(ready -> ready && !previewOverlayControlsPlugin.isPageBeingChanged() && !previewOverlayControlsPlugin.isPreviewHidden())
                .subscribe(this::setQuickSettingsBarsEnabled)
        );

        // Only a change into SWITCHING reacts; repeated states are dropped by
        // distinctUntilChanged.
        track(cameraStore.flowable()
                .map(cameraState -> cameraState.status)
                .distinctUntilChanged()
                .filter(status -> status == CameraState.CameraStatus.SWITCHING)
                .subscribe(cameraStatus -> {
                    if (quickSettingsSubOptionsBar.getVisibility() == View.VISIBLE) {
                        // Passing false, true sets the main bar VISIBLE at once and hides the
                        // sub-options bar, closing any open sub-options while the camera switches.
                        showQuickSettingsBar(false, true);
                    }
                    setQuickSettingsBarsEnabled(false);
                })
        );

        track(previewOverlayControlsPlugin.getChangingPageStartedFlowable()
                .map(changingPage -> SessionChecks.canCapture(
                        sessionStore.state().status,
                        photoStore.state().status,
                        panoramaStore.state().status,
                        videoStore.state().videoStatus) && !changingPage && !previewOverlayControlsPlugin.isPreviewHidden())
                .subscribe(changing -> {
                    if (quickSettingsSubOptionsBar.getVisibility() == View.VISIBLE) {
                        // An open sub-options bar is closed when a page change starts, before the
                        // enable flag is applied.
                        showQuickSettingsBar(false, true);
                    }
                    setQuickSettingsBarsEnabled(changing);
                })
        );

        track(previewOverlayControlsPlugin.getChangeSessionAnimationStartedFlowable()
                .map(changingSession ->
                        SessionChecks.canCapture(
                                sessionStore.state().status,
                                photoStore.state().status,
                                panoramaStore.state().status,
                                videoStore.state().videoStatus) && !previewOverlayControlsPlugin.isPageBeingChanged() && !previewOverlayControlsPlugin.isPreviewHidden())
                .subscribe(this::setQuickSettingsBarsEnabled)
        );

        track(rotationStore.flowable().subscribe(rotationState -> {
            // Each rotation update turns the main bar's icons and the sub-options icons by the
            // same value.
            quickSettingsBar.rotateChildren(rotationState.rotation);
            quickSettingsSubOptionsBar.setIconRotation(rotationState.rotation);
        }));

        // Runs only while the session is READY; each change in whether a timer can start calls
        // showQuickSettingsBar(true, visible), so true fades the bar in and false fades it out.
        track(FluxUtil.combined(panoramaStore, sessionStore, timerStore, videoStore)
                .filter(store -> quickSettingsBar != null && sessionStore.state().status == SessionState.SessionStatus.READY)
                .map(store ->
                        TimerChecks.canStartTimer(
                                panoramaStore.state().status,
                                timerStore.state().status,
                                videoStore.state().videoStatus))
                .distinctUntilChanged()
                .subscribe(visible -> showQuickSettingsBar(true, visible)));

    }

    public QuickSettingsBar getQuickSettingsBar() {
        return quickSettingsBar;
    }

    /**
     * Animate quick setting bar
     */
    public void animateQuickSettingSelection(final View view) {

        if (view == null) {
            return;
        }

        // While the code scanner is enabled the bars are not changed.
        if (photoStore.state().codeScannerEnabled) {
            return;
        }

        // If the main bar is already hidden, the sub-options bar is just shown without animation.
        if (quickSettingsBar.getVisibility() == View.GONE) {
            quickSettingsSubOptionsBar.setVisibility(View.VISIBLE);
        } else {
            // The tag links the open sub-options bar to this icon; onBackPressed finds the icon
            // again by it.
            quickSettingsSubOptionsBar.setTag(view.getTag());

            quickSettingsBar.animateSelection(view, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Tells the sub-options bar whether the chosen icon is the first visible
                    // child, the same test animateShowAll uses.
                    quickSettingsSubOptionsBar.animateSubOptionsIn(quickSettingsBar.getFirstVisibleView() == view);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The main bar stays GONE while the sub-options bar is open.
                    quickSettingsBar.setVisibility(View.GONE);
                }
            });
        }
    }

    public void animateQuickSettingSubOptionSelection(final View view) {

        if (view == null) {
            return;
        }

        if (photoStore.state().codeScannerEnabled) {
            return;
        }

        // Sub-options cannot be closed this way while video is recording.
        if (videoStore.state().videoStatus == VideoState.VideoStatus.RECORDING) {
            return;
        }

        // If the sub-options bar is already hidden, the main bar is just shown without animation.
        if (quickSettingsSubOptionsBar.getVisibility() == View.GONE) {
            quickSettingsBar.setVisibility(View.VISIBLE);
        } else {
            quickSettingsSubOptionsBar.animateSubOptionsOut(view, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The main bar fades back in while the sub-options bar animates out.
                    quickSettingsBar.animateShowAll(view);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    quickSettingsSubOptionsBar.setVisibility(View.GONE);
                    // Clearing the tag means onBackPressed will not match any icon until another
                    // one is picked.
                    quickSettingsSubOptionsBar.setTag(null);
                }
            });
        }
    }

    /**
     * Example: (false, true) shows the bar at once; (false, false) makes it INVISIBLE at once;
     * (true, true) fades it in over 300 ms; (true, false) fades it out to INVISIBLE, but only if
     * it is visible now.
     */
    public void showQuickSettingsBar(boolean isVisible, boolean anim) {

        if (photoStore.state().codeScannerEnabled) {
            return;
        }

        // Any open sub-options bar is hidden without animation in every case that gets past the
        // code-scanner check.
        quickSettingsSubOptionsBar.setVisibility(View.GONE);
        if (!isVisible) {
            quickSettingsBar.setVisibility(anim ? View.VISIBLE : View.INVISIBLE);
        } else {
            if (anim) {
                ViewAnimations.fadeIn(quickSettingsBar, 300);
            } else if (quickSettingsBar.getVisibility() == View.VISIBLE) {
                ViewAnimations.fadeOut(quickSettingsBar, 300, View.INVISIBLE);
            }
        }
        quickSettingsBackground.setVisibility(View.VISIBLE);
    }

    public QuickSettingsSubOptionsBar getQuickSettingsSubOptionsBar() {
        return quickSettingsSubOptionsBar;
    }

    /**
     * The main bar and the sub-options bar are always enabled or disabled together.
     */
    private void setQuickSettingsBarsEnabled(boolean enabled) {
        quickSettingsBar.setEnabled(enabled);
        quickSettingsSubOptionsBar.setEnabled(enabled);
    }

    @Override
    public void onBackPressed(SharedEvent<Void> sharedEvent) {
        // A back event already consumed elsewhere is ignored.
        if (sharedEvent.isConsumed()) {
            return;
        }
        if (quickSettingsSubOptionsBar != null && quickSettingsSubOptionsBar.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < quickSettingsBar.getChildCount(); i++) {
                // Tags are compared by identity, so only the icon whose tag object was stored on
                // the sub-options bar matches.
                if (quickSettingsBar.getChildAt(i).getTag() == quickSettingsSubOptionsBar.getTag()) {
                    animateQuickSettingSubOptionSelection(quickSettingsBar.getChildAt(i));
                }
            }
            // The event is consumed whenever the sub-options bar is visible, even if no icon
            // matched.
            sharedEvent.consume();
        } else {
            super.onBackPressed(sharedEvent);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // On stop an open sub-options bar is replaced by the main bar without animation, so the
        // bars return in their default state.
        if (quickSettingsSubOptionsBar.getVisibility() == View.VISIBLE) {
            quickSettingsSubOptionsBar.setVisibility(View.GONE);
            quickSettingsBar.setVisibility(View.VISIBLE);
        }
    }

    // Exposes this plugin as its base plugin type
    public abstract static class Module {
        static Plugin bindPlugin(QuickSettingsPlugin plugin) {
            return plugin;
        }
    }
}
