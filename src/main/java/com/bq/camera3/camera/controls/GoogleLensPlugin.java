/*
 * Manages the Google Lens button: its visibility, its enabled state, its rotation and its click
 * handling. All of this is set up only when the code scanner is off and the activity was not
 * started with a capture intent. onCreate creates the Lens API, asks it for availability through a
 * callback, and subscribes to several stores. The button reference is fetched only once the
 * session first reaches READY, so every other subscription and helper skips work while it is still
 * null. Visibility follows TimerChecks.canStartTimer once Lens reports status 0. The enabled state
 * follows SessionChecks.canCapture together with the overlay's page-change and hidden-preview
 * flags. onResume and onPause forward lifecycle calls to the API.
 */
package com.bq.camera3.camera.controls;

import timber.log.Timber;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.IntentParser;
import com.bq.camera3.util.SessionChecks;
import com.bq.camera3.util.TimerChecks;
import com.bq.camera3.util.ViewAnimations;
import com.infinix.bqcamera.R;

/**
 * Plugin that manages the Google Lens button and the Google Lens API
 */

public class GoogleLensPlugin extends SimplePlugin {

    private final SessionStore sessionStore;
    private final PhotoStore photoStore;
    private final VideoStore videoStore;
    private final PanoramaStore panoramaStore;
    private final TimerStore timerStore;
    private final RotationStore rotationStore;
    private final SettingsStore settingsStore;
    private final StorageStore storageStore;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    private final PreviewOverlayControlsPlugin previewOverlayControlsPlugin;

    /**
     * Stays null when onCreate skips setup; the lifecycle methods check for null before using it.
     */
    private com.google.lens.sdk.LensApi googleLensApi;
    // 0 means Google Lens is ready
    private int googleLensStatus = -1;
    /**
     * Null until the first READY session emission; every use of it is guarded by a null check.
     */
    private ImageButton googleLensButton;

    GoogleLensPlugin(SessionStore sessionStore,
                     PhotoStore photoStore,
                     VideoStore videoStore,
                     PanoramaStore panoramaStore,
                     TimerStore timerStore,
                     RotationStore rotationStore,
                     SettingsStore settingsStore,
                     StorageStore storageStore,
                     RootViewControllerPlugin rootViewControllerPlugin,
                     PreviewOverlayControlsPlugin previewOverlayControlsPlugin) {

        this.sessionStore = sessionStore;
        this.photoStore = photoStore;
        this.videoStore = videoStore;
        this.panoramaStore = panoramaStore;
        this.timerStore = timerStore;
        this.rotationStore = rotationStore;
        this.settingsStore = settingsStore;
        this.storageStore = storageStore;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
        this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // If the CodeScanner is enabled, GoogleLens is disabled
        if (!photoStore.state().codeScannerEnabled
                && IntentParser.parseCaptureIntent(activity.getIntent()) == null) {
            googleLensApi = new com.google.lens.sdk.LensApi(this.activity.getApplicationContext());
            // The callback parameter shadows the field and is copied into it. If the button has
            // not been fetched yet, showGoogleLensButton returns early; the timer-based
            // subscription further down shows the button once the session is READY and the button
            // exists.
            googleLensApi.checkLensAvailability(googleLensStatus -> {
                logGoogleLensStatus(googleLensStatus);
                this.googleLensStatus = googleLensStatus;
                if (this.googleLensStatus == 0) {
                    showGoogleLensButton(TimerChecks.canStartTimer(
                            panoramaStore.state().status,
                            timerStore.state().status,
                            videoStore.state().videoStatus
                    ));
                }
            });

            // take(1) runs this setup once per onCreate, on the first READY state that also has no
            // code scanner and no external camera request, so the click listener is attached only
            // once.
            track(sessionStore.flowable()
                    .filter(state -> state.status == SessionState.SessionStatus.READY)
                    .filter(state -> !photoStore.state().codeScannerEnabled && storageStore.state().externalCameraRequest == null)
                    .take(1L)
                    .subscribe(state -> {
                        googleLensButton = rootViewControllerPlugin.getGoogleLensButton();
                        // Applying the current rotation here puts the button in the right
                        // orientation from the start rather than waiting for the rotation
                        // subscription below.
                        RotationUtil.applyRotation(googleLensButton, rotationStore.state().rotation);
                        googleLensButton.setOnClickListener(v -> {
                            // The first click shows a tooltip. Confirming it launches Lens, hides
                            // the tooltip and stores GoogleLensToolTipShown as true, so later
                            // clicks go straight to launch.
                            if (settingsStore.match(Settings.GoogleLensToolTipShown.class, false)) {
                                rootViewControllerPlugin.showFullScreenToolTip(
                                        R.drawable.ic_google_lens,
                                        activity.getString(R.string.tool_tip_google_lens_title_text),
                                        activity.getString(R.string.tool_tip_google_lens_content_text),
                                        activity.getString(R.string.tool_tip_understood_button_text),
                                        () -> {
                                            googleLensApi.launchLensActivity(GoogleLensPlugin.this.activity);
                                            rootViewControllerPlugin.hideFullScreenToolTip(true);
                                            dispatcher.dispatch(ChangeSettingAction.withValue(
                                                    Settings.GoogleLensToolTipShown.class, true));
                                        }
                                );
                            } else {
                                googleLensApi.launchLensActivity(this.activity);
                            }
                        });
                    }));

            // distinctUntilChanged sits on the canCapture result alone, before the overlay flags
            // are added, so this stream updates the button only when capture availability flips.
            // Changes to the overlay flags are handled by the two page-change and animation
            // subscriptions below.
            track(
                    FluxUtil.combined(photoStore, videoStore, sessionStore, panoramaStore)
                            .filter(stores -> googleLensButton != null)
                            .map(stores -> SessionChecks.canCapture(
                                    sessionStore.state().status,
                                    photoStore.state().status,
                                    panoramaStore.state().status,
                                    videoStore.state().videoStatus
                            ))
                            .distinctUntilChanged()
                            .map(captureAvailable -> captureAvailable
                                    && !previewOverlayControlsPlugin.isPageBeingChanged()
                                    && !previewOverlayControlsPlugin.isPreviewHidden())
                            .subscribe(this::setGoogleLensButtonEnabled)
            );

            // The emitted value says whether a page change has started. true disables the button
            // whatever canCapture returns, and false re-enables it only if capture is possible and
            // the preview is not hidden.
            track(
                    previewOverlayControlsPlugin.getChangingPageStartedFlowable()
                            .filter(started -> googleLensButton != null)
                            .map(changingPageStarted -> SessionChecks.canCapture(
                                    sessionStore.state().status,
                                    photoStore.state().status,
                                    panoramaStore.state().status,
                                    videoStore.state().videoStatus
                            ) && !changingPageStarted
                                    && !previewOverlayControlsPlugin.isPreviewHidden())
                            .subscribe(this::setGoogleLensButtonEnabled)
            );

            // The emitted value is ignored. The enabled state is recomputed from the current store
            // statuses and the overlay plugin's page-change and preview-hidden flags.
            track(
                    previewOverlayControlsPlugin.getChangeSessionAnimationStartedFlowable()
                            .filter(animationStarted -> googleLensButton != null)
                            .map(animationStarted -> SessionChecks.canCapture(
                                    sessionStore.state().status,
                                    photoStore.state().status,
                                    panoramaStore.state().status,
                                    videoStore.state().videoStatus
                            ) && !previewOverlayControlsPlugin.isPageBeingChanged()
                                    && !previewOverlayControlsPlugin.isPreviewHidden())
                            .subscribe(this::setGoogleLensButtonEnabled)
            );

            track(
                    rotationStore.flowable()
                            .filter(state -> googleLensButton != null)
                            .subscribe(state -> RotationUtil.applyRotation(googleLensButton, state.rotation))
            );

            // This waits for both Lens readiness (status 0) and a READY session.
            // distinctUntilChanged stops a fade animation from being restarted on every store
            // emission when visibility has not changed.
            track(
                    FluxUtil.combined(panoramaStore, sessionStore, timerStore, videoStore)
                            .filter(stores -> googleLensButton != null
                                    && googleLensStatus == 0
                                    && sessionStore.state().status == SessionState.SessionStatus.READY)
                            .map(stores -> TimerChecks.canStartTimer(
                                    panoramaStore.state().status,
                                    timerStore.state().status,
                                    videoStore.state().videoStatus
                            ))
                            .distinctUntilChanged()
                            .subscribe(this::showGoogleLensButton)
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (googleLensApi != null && !photoStore.state().codeScannerEnabled
                && IntentParser.parseCaptureIntent(activity.getIntent()) == null) {
            // Pairs with the call in onPause. Both run under the same guard as construction in
            // onCreate, and only when the API was created there.
            googleLensApi.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (googleLensApi != null && !photoStore.state().codeScannerEnabled
                && IntentParser.parseCaptureIntent(activity.getIntent()) == null) {
            googleLensApi.onPause();
        }
    }

    private void setGoogleLensButtonEnabled(boolean enabled) {
        // setEnabled is called only when the value actually differs, since several streams may
        // push the same state.
        if (googleLensButton != null && googleLensButton.isEnabled() != enabled) {
            googleLensButton.setEnabled(enabled);
        }
    }

    private void showGoogleLensButton(boolean visible) {
        if (googleLensButton == null) {
            return;
        }

        // fadeIn runs even if the button is already visible. Hiding happens only from VISIBLE and
        // leaves the view INVISIBLE, so it keeps its layout space.
        if (visible) {
            ViewAnimations.fadeIn(googleLensButton, 300);
        } else if (googleLensButton.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeOut(googleLensButton, 300, View.INVISIBLE);
        }
    }

    /**
     * Status 0 is logged at info level and every other code as an error. A code with no case of
     * its own, such as 4, is logged with the undefined-status message and its number.
     */
    private void logGoogleLensStatus(int status) {
        switch (status) {
            case 0:
                Timber.i("Google Lens ready");
                break;
            case 1:
                Timber.e("Google Lens unavailable");
                break;
            case 2:
                Timber.e("Google Lens unavailable: Locale not supported");
                break;
            case 3:
                Timber.e("Google Lens unavailable: Device incompatible");
                break;
            case 5:
                Timber.e("Google Lens unavailable: Device locked");
                break;
            case 6:
                Timber.e("Google Lens unavailable: Unknown error");
                break;
            default:
                Timber.e("Google Lens unavailable: Undefined status error code: %d", status);
                break;
        }
    }

    /**
     * Upcast helper to allow instances of this class to be returned as {@link Plugin} in types
     */
    public abstract static class GoogleLensPluginUpcast {
        static Plugin asBasePlugin(GoogleLensPlugin plugin) {
            return plugin;
        }
    }
}
