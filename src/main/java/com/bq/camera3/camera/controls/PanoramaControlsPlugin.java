/*
 * Drives the panorama capture controls of the camera screen from several stores. onCreate takes
 * the shared shutter and cancel buttons, then subscribes to settings, session, panorama and UI
 * flowables through track(). The first time panorama mode is selected, the panorama overlay is
 * inflated and its views are bound. While that mode is active, the shutter toggles start and stop
 * actions, status transitions animate the overlay in and out, and per-frame state feeds the
 * progress bar and warnings. A readiness check over session, camera and panorama engine status
 * gates the shutter, and the progress bar reports back through a listener that dispatches stop
 * actions and shows or hides movement warnings.
 */
package com.bq.camera3.camera.controls;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Size;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraController;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.panorama.CancelPanoramaAction;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState.PanoramaStatus;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.panorama.StartPanoramaAction;
import com.bq.camera3.camera.hardware.session.output.panorama.StopPanoramaAction;
import com.bq.camera3.camera.hardwarekeys.HardwareKey;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.views.PanoramaProgressBar;
import com.bq.camera3.camera.views.RotatableContainer;
import com.bq.camera3.camera.views.ShutterButton;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.DisplayUtils;
import com.bq.camera3.util.ViewAnimations;
import com.infinix.bqcamera.R;

public class PanoramaControlsPlugin extends SimplePlugin {

  private final RootViewControllerPlugin rootViewControllerPlugin;
  private final PreviewOverlayControlsPlugin previewOverlayControlsPlugin;
  private final CommonControlsPlugin commonControlsPlugin;
  private final SessionStore sessionStore;
  private final PanoramaStore panoramaStore;
  private final CameraStore cameraStore;
  private final CameraController cameraController;
  private final RotationStore rotationStore;
  private final SettingsStore settingsStore;

  /**
   * Obtained from the root view controller in onCreate, so this button is shared with other modes
   * and gets its panorama behaviour only while panorama mode is active.
   */
  private ShutterButton panoramaShutterButton;
  private ImageView cancelPanoramaButton;
  /**
   * This field and the other overlay views below stay null until the settings store first reports
   * panorama mode and the overlay is bound.
   */
  private PanoramaProgressBar panoramaProgressBar;
  private TextView panoramaInfoTextView;
  private TextView panoramaMessageTextView;
  private ImageView panoramaWarningDownIcon;
  private ImageView panoramaWarningUpIcon;
  private RotatableContainer panoramaControlsContainer;

  /**
   * Only stores its collaborators; no subscription or view work happens until onCreate.
   */
  PanoramaControlsPlugin(
      RootViewControllerPlugin rootViewControllerPlugin,
      PreviewOverlayControlsPlugin previewOverlayControlsPlugin,
      CommonControlsPlugin commonControlsPlugin,
      SessionStore sessionStore,
      PanoramaStore panoramaStore,
      CameraStore cameraStore,
      CameraController cameraController,
      RotationStore rotationStore,
      SettingsStore settingsStore) {
    this.rootViewControllerPlugin = rootViewControllerPlugin;
    this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
    this.commonControlsPlugin = commonControlsPlugin;
    this.sessionStore = sessionStore;
    this.panoramaStore = panoramaStore;
    this.cameraStore = cameraStore;
    this.cameraController = cameraController;
    this.rotationStore = rotationStore;
    this.settingsStore = settingsStore;
  }

  @Override public void onCreate(Activity activity, Bundle savedInstanceState) {
    super.onCreate(activity, savedInstanceState);
    panoramaShutterButton = rootViewControllerPlugin.getShutterButton();
    cancelPanoramaButton = rootViewControllerPlugin.getCancelButton();
    // Starts disabled; the readiness subscriptions are what enable it once session, camera and
    // engine agree.
    panoramaShutterButton.setEnabled(false);
    // Panorama tracking is subscribed before the session tracking that binds the overlay views, so
    // the panorama streams rely on their own status and mode filters rather than on view fields
    // being set.
    startTrackingPanoramaChanges();
    startTrackingSessionChanges();
    startTrackingUiChanges();
  }

  private void startTrackingSessionChanges() {
    // take(1) makes the overlay inflation run once, on the first settings state that selects
    // panorama mode.
    track(settingsStore.flowable()
        .filter(state -> state.match(Settings.CameraMode.class, CameraMode.PANORAMA))
        .take(1L)
        .subscribe(state -> {
          ViewStub panoramaViewStub = rootViewControllerPlugin.getPanoramaControlsViewStub();
          // A ViewStub can be inflated only once, so when the root controller returns no stub the
          // container is looked up in the existing controls tree instead.
          if (panoramaViewStub == null) {
            panoramaControlsContainer = (RotatableContainer) rootViewControllerPlugin.getCameraControlsRootView()
                .findViewById(R.id.panorama_controls_container);
          } else {
            panoramaControlsContainer = (RotatableContainer) panoramaViewStub.inflate();
          }
          panoramaProgressBar = (PanoramaProgressBar) panoramaControlsContainer.findViewById(R.id.panorama_progress_bar);
          panoramaInfoTextView = (TextView) panoramaControlsContainer.findViewById(R.id.panorama_info_textview);
          panoramaMessageTextView = (TextView) panoramaControlsContainer.findViewById(R.id.panorama_initial_message_textview);
          panoramaWarningUpIcon = (ImageView) panoramaControlsContainer.findViewById(R.id.panorama_up_warning_icon);
          panoramaWarningDownIcon = (ImageView) panoramaControlsContainer.findViewById(R.id.panorama_down_warning_icon);
        }));
    // distinctUntilChanged means listeners are installed or the overlay faded only when the mode
    // actually flips, not on every settings change.
    track(settingsStore.flowable()
        .map(state -> state.match(Settings.CameraMode.class, CameraMode.PANORAMA))
        .distinctUntilChanged()
        .subscribe(panoramaActivated -> {
          if (panoramaActivated) {
            panoramaShutterButton.setPanoramaMode();
            // Clears whatever touch listener was installed on the shared shutter, so only the
            // click handler below reacts in this mode.
            panoramaShutterButton.setOnTouchListener(null);
            panoramaShutterButton.setOnClickListener(v -> {
              // Taps are ignored until the session is READY. Among panorama statuses, IDLE starts
              // a capture and PANORAMA_IN_PROGRESS stops it. Every other status, such as finishing
              // or canceling, falls to the default branch, so repeated taps during teardown do
              // nothing.
              if (sessionStore.state().status != SessionState.SessionStatus.READY) return;
              switch (panoramaStore.state().status) {
                case IDLE:
                  dispatcher.dispatch(new StartPanoramaAction(HardwareKey.SHUTTER_BUTTON));
                  break;
                case PANORAMA_IN_PROGRESS:
                  dispatcher.dispatch(new StopPanoramaAction());
                  break;
                default:
                  break;
              }
            });
            cancelPanoramaButton.setOnClickListener(v -> dispatcher.dispatchOnUi(new CancelPanoramaAction()));
          } else {
            // The container and the views faded here are all assigned in the same one-time
            // subscription, so a null container means panorama mode was never entered and there is
            // nothing to hide.
            if (panoramaControlsContainer != null) {
              ViewAnimations.fadeOut(panoramaProgressBar, 300, 8);
              ViewAnimations.fadeOut(panoramaInfoTextView, 300, 4);
              ViewAnimations.fadeOut(panoramaMessageTextView, 300, 4);
            }
          }
        }));
    // Waits for the first session emission after the progress bar has been bound, then attaches
    // its listener exactly once.
    track(sessionStore.flowable()
        .filter(sessionState -> panoramaProgressBar != null)
        .take(1L)
        .subscribe(sessionState ->
            panoramaProgressBar.setOnPanoramaEventListener(new PanoramaProgressBar.PanoramaEventListener() {
              @Override
              public void onCaptureFinished() {
                // A finished sweep and an aborted one both end the same way, with a stop action
                // dispatched on the UI thread.
                dispatcher.dispatchOnUi(new StopPanoramaAction());
              }

              @Override
              public void hideWarnings() {
                hideWarningViews();
              }

              @Override
              public void showWarningDown() {
                showWarningDownInfo();
              }

              @Override
              public void showWarningUp() {
                showWarningUpInfo();
              }

              @Override
              public void onCaptureAborted() {
                dispatcher.dispatchOnUi(new StopPanoramaAction());
              }
            })));
  }

  private void startTrackingPanoramaChanges() {
    // scan passes each status along as the next prev, so every step compares two consecutive
    // distinct statuses. Without a seed, the very first status is emitted as is and triggers no
    // animation.
    track(panoramaStore.publishFlowable()
        .map(state -> state.status)
        .distinctUntilChanged()
        .scan((prev, curr) -> {
          // Only the IDLE to PANORAMA_IN_PROGRESS step animates the overlay in. Layout is
          // recomputed first, so the progress bar has its size for the current rotation and camera
          // before it fades in.
          if (curr == PanoramaStatus.PANORAMA_IN_PROGRESS &&
              prev == PanoramaStatus.IDLE) {
            // The panorama has been started. Animate control views.
            updatePanoramaControls(rotationStore.state().rotation, panoramaStore.isFrontCamera());
            ViewAnimations.fadeIn(panoramaMessageTextView, 300);
            ViewAnimations.fadeIn(panoramaProgressBar, 300);
            panoramaProgressBar.setDrawDirectionIndicatorsEnabled(true);
            panoramaProgressBar.setFrameResolution(getFrameResolutionByOrientation());

            panoramaShutterButton.showPanoramaInProgress(true);
            ViewAnimations.scaleIn(cancelPanoramaButton, 300);
          } else if ((curr == PanoramaStatus.IDLE && prev == PanoramaStatus.PANORAMA_IN_PROGRESS) ||
              ((curr == PanoramaStatus.PANORAMA_FINISHING || curr == PanoramaStatus.PANORAMA_CANCELING)
                  && prev == PanoramaStatus.PANORAMA_IN_PROGRESS)) {
            // Restore the shutter button; reset it directly when the camera is being closed.
            if (cameraController.isCloseRequested()) {
              panoramaShutterButton.resetState();
            } else {
              panoramaShutterButton.showPanoramaStopped(true);
            }
            panoramaProgressBar.reset();
            ViewAnimations.fadeOut(panoramaProgressBar, 300, 8);
            ViewAnimations.fadeOut(panoramaMessageTextView, 300, 4);
            ViewAnimations.scaleOut(cancelPanoramaButton, 300, 8);
            ViewAnimations.fadeOut(panoramaWarningDownIcon, 200, 4);
            ViewAnimations.fadeOut(panoramaWarningUpIcon, 200, 4);
            ViewAnimations.fadeOut(panoramaInfoTextView, 200, 4);
          }
          return curr;
        }).subscribe());

    // Per-update stream that is active only while panorama mode is selected and a capture is in
    // progress. Each state refreshes the too-fast warning, the direction and the progress preview
    // with its offsets.
    track(panoramaStore.flowable()
        .filter(state -> settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA) &&
            state.status == PanoramaStatus.PANORAMA_IN_PROGRESS)
        .subscribe(panoramaState -> {
          // Any result other than TOO_FAST clears the too-fast prompt. hideWarningTooFastInfo
          // leaves an up or down prompt in place.
          if (panoramaState.result == PanoramaState.PanoramaResult.TOO_FAST) {
            showWarningTooFastInfo();
          } else {
            hideWarningTooFastInfo();
          }
          // Remove the helper text if capture in progress
          if (panoramaState.progress > 0) panoramaMessageTextView.setVisibility(View.INVISIBLE);
          panoramaProgressBar.setDirection(panoramaState.direction);
          panoramaProgressBar.updateProgress(panoramaState.progress, panoramaState.previewBitmap, panoramaState.offsetX,
              panoramaState.offsetY);
        }));
    // distinctUntilChanged sits before the page and preview checks, so this stream re-emits only
    // when store readiness changes. Page-change and hidden-preview states are sampled at that
    // moment, and the UI subscriptions update the shutter for those events.
    track(FluxUtil.combined(sessionStore, cameraStore, panoramaStore)
        .filter(store -> settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA))
        .map(store -> PanoramaReadiness.isPanoramaReady(sessionStore.state().status,
            cameraStore.state().status,
            panoramaStore.state().engineStatus))
        .distinctUntilChanged()
        .map(ready -> ready &&
            !previewOverlayControlsPlugin.isPageBeingChanged() && !previewOverlayControlsPlugin.isPreviewHidden())
        .subscribe(ready -> panoramaShutterButton.setEnabled(ready)));
  }

  private void startTrackingUiChanges() {
    // When a session-change animation starts in panorama mode, readiness is recomputed from the
    // current stores and the overlay, and the common controls layout is made transparent.
    track(previewOverlayControlsPlugin.getChangeSessionAnimationStartedFlowable()
        .filter(started -> settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA))
        .map(started -> PanoramaReadiness.isPanoramaReady(sessionStore.state().status,
            cameraStore.state().status,
            panoramaStore.state().engineStatus) &&
            !previewOverlayControlsPlugin.isPageBeingChanged() && !previewOverlayControlsPlugin.isPreviewHidden())
        .subscribe(ready -> {
          panoramaShutterButton.setEnabled(ready);
          commonControlsPlugin.updateLayoutColor(activity.getColor(android.R.color.transparent),
              activity.getColor(android.R.color.transparent));
        }));
    // The emitted flag itself vetoes readiness. For example, started = true gives false even when
    // every store is ready, so the shutter stays disabled while a page is being changed.
    track(previewOverlayControlsPlugin.getChangingPageStartedFlowable()
        .filter(started -> settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA))
        .map(started -> PanoramaReadiness.isPanoramaReady(sessionStore.state().status,
            cameraStore.state().status,
            panoramaStore.state().engineStatus) &&
            !started && !previewOverlayControlsPlugin.isPreviewHidden())
        .subscribe(ready -> panoramaShutterButton.setEnabled(ready)));
  }

  /**
   * Returns the panorama size swapped when the sensor is mounted at 90 or 270 degrees and the
   * device is upright or upside down (0 or 180). For example, a W x H panorama with sensor 90 and
   * device 0 gives H x W. Any other combination keeps W x H.
   */
  private Size getFrameResolutionByOrientation() {
    int resolutionBySensorOrientation = cameraStore.getCurrentCapabilities().getSensorOrientation();
    int deviceOrientation = rotationStore.state().rotation;
    int resultingWidth = panoramaStore.state().panoramaSize.getWidth();
    int resultingHeight = panoramaStore.state().panoramaSize.getHeight();
    if (((resolutionBySensorOrientation == 90) || (resolutionBySensorOrientation == 270)) &&
        ((deviceOrientation == 180) || (deviceOrientation == 0))) {
      return new Size(resultingHeight, resultingWidth);
    }
    return new Size(resultingWidth, resultingHeight);
  }

  /**
   * Sizes and positions the container, the progress bar and the info text for one of the four
   * right-angle rotations. Front-camera captures use fixed selfie bar dimensions instead of the
   * computed ones.
   */
  private void updatePanoramaControls(int deviceOrientation, boolean front) {
    Resources res = activity.getResources();
    int panoramaInfoMarginTopPort = res.getDimensionPixelSize(R.dimen.panorama_info_text_margin_top_port);
    int panoramaInfoMarginBottomPort = res.getDimensionPixelSize(R.dimen.panorama_info_text_margin_bottom_port);
    int panoramaInfoMarginTopLand = res.getDimensionPixelSize(R.dimen.panorama_info_text_margin_top_land);
    int panoramaInfoMarginBottomLand = res.getDimensionPixelSize(R.dimen.panorama_info_text_margin_bottom_land);
    int panoramaProgressMarginTopLand = res.getDimensionPixelSize(R.dimen.panorama_progress_bar_margin_top_land);
    int panoramaContainerMarginPort = res.getDimensionPixelSize(R.dimen.panorama_controls_container_margin_port);
    int panoramaContainerMarginLandRight = res.getDimensionPixelSize(R.dimen.panorama_controls_container_margin_land_end);
    int panoramaContainerMarginLandLeft = res.getDimensionPixelSize(
        R.dimen.panorama_controls_container_margin_land_start);
    int tabsHeightTabMode = res.getDimensionPixelSize(R.dimen.tabs_tab_mode_height);
    int progressBarWidthSelfiePort = res.getDimensionPixelSize(R.dimen.panorama_progress_bar_selfie_width_port);
    int progressBarHeightSelfiePort = res.getDimensionPixelSize(R.dimen.panorama_progress_bar_selfie_height_port);
    int progressBarWidthSelfieLand = res.getDimensionPixelSize(R.dimen.panorama_progress_bar_selfie_width_land);
    int progressBarHeightSelfieLand = res.getDimensionPixelSize(R.dimen.panorama_progress_bar_selfie_height_land);

    Size screenSize = DisplayUtils.getScreenSize(activity);
    int progressBarMaxWidth;
    // Portrait uses the full screen width. Landscape uses three quarters of the screen height, so
    // a 2000 px tall screen gives a 1500 px maximum.
    if (deviceOrientation == 0 || deviceOrientation == 180) {
      progressBarMaxWidth = screenSize.getWidth();
    } else {
      double resultingWidthUnderScreen = (screenSize.getHeight() * 0.75);
      progressBarMaxWidth = (int) resultingWidthUnderScreen;
    }
    int progressBarWidth = progressBarMaxWidth - (2 * panoramaContainerMarginPort);

    Size previewSize = CommonSettingsValues.VideoQualityValues.RES_1080P.getSize();
    int maxPreviewHeight;
    if (deviceOrientation == 0 || deviceOrientation == 180) {
      maxPreviewHeight = previewSize.getWidth();
    } else {
      maxPreviewHeight = previewSize.getHeight();
    }
    // Scale the preview dimension to the progress bar width over a 7680px wide panorama, with a small gain
    double progressBarHeight = maxPreviewHeight * progressBarWidth / 7680 * 1.03;

    ConstraintLayout.LayoutParams progressBarContainerParams =
        (ConstraintLayout.LayoutParams) panoramaControlsContainer.getLayoutParams();
    ConstraintLayout.LayoutParams panoramaInfoLayoutParams =
        (ConstraintLayout.LayoutParams) panoramaInfoTextView.getLayoutParams();
    ConstraintLayout.LayoutParams progressBarLayoutParams =
        (ConstraintLayout.LayoutParams) panoramaProgressBar.getLayoutParams();

    // Rotates the container's content to the device angle before the margins below are applied.
    panoramaControlsContainer.setAngle(deviceOrientation);
    // A rotation outside 0, 90, 180 and 270 matches no case, and the layout params are reapplied
    // unchanged.
    switch (deviceOrientation) {
      case 0:
        // Set margins
        progressBarContainerParams.setMargins(panoramaContainerMarginPort, tabsHeightTabMode,
            panoramaContainerMarginPort, 0);
        // Resize panorama progress bar
        progressBarLayoutParams.width = front ? progressBarWidthSelfiePort : progressBarWidth;
        progressBarLayoutParams.height = front ? progressBarHeightSelfiePort : (int) progressBarHeight;
        // Set INFO text margins
        panoramaInfoLayoutParams.setMargins(0, panoramaInfoMarginTopPort, 0,
            panoramaInfoMarginBottomPort);
        // Set ProgressBar margins
        progressBarLayoutParams.setMargins(0, 0, 0, 0);
        break;
      case 90:
        // Set margins
        progressBarContainerParams.setMargins(0, panoramaContainerMarginLandLeft, 0,
            panoramaContainerMarginLandRight);
        // Resize panorama progress bar
        progressBarLayoutParams.width = front ? progressBarWidthSelfieLand : progressBarWidth;
        progressBarLayoutParams.height = front ? progressBarHeightSelfieLand : (int) progressBarHeight;
        // Set INFO text margins
        panoramaInfoLayoutParams.setMargins(0, panoramaInfoMarginTopLand, 0,
            panoramaInfoMarginBottomLand);
        // Set ProgressBar margins
        progressBarLayoutParams.setMargins(0, panoramaProgressMarginTopLand, 0, 0);
        break;
      case 180:
        // Set margins
        progressBarContainerParams.setMargins(panoramaContainerMarginPort, 0, panoramaContainerMarginPort, 0);
        // Resize panorama progress bar
        progressBarLayoutParams.width = front ? progressBarWidthSelfiePort : progressBarWidth;
        progressBarLayoutParams.height = front ? progressBarHeightSelfiePort : (int) progressBarHeight;
        // Set INFO text margins
        panoramaInfoLayoutParams.setMargins(0, panoramaInfoMarginTopPort, 0,
            panoramaInfoMarginBottomPort);
        // Set ProgressBar margins
        progressBarLayoutParams.setMargins(0, 0, 0, 0);
        break;
      case 270:
        progressBarContainerParams.setMargins(0, panoramaContainerMarginLandLeft, 0,
            panoramaContainerMarginLandRight);
        progressBarLayoutParams.width = front ? progressBarWidthSelfieLand : progressBarWidth;
        progressBarLayoutParams.height = front ? progressBarHeightSelfieLand : (int) progressBarHeight;
        panoramaInfoLayoutParams.setMargins(0, panoramaInfoMarginTopLand, 0,
            panoramaInfoMarginBottomLand);
        progressBarLayoutParams.setMargins(0, panoramaProgressMarginTopLand, 0, 0);
        break;
    }

    // The params are mutated in place, but setting them back is what requests a new layout for
    // each view.
    panoramaControlsContainer.setLayoutParams(progressBarContainerParams);
    panoramaProgressBar.setLayoutParams(progressBarLayoutParams);
    panoramaInfoTextView.setLayoutParams(panoramaInfoLayoutParams);
  }

  /**
   * Fades out both arrow icons, and fades the info text only when it shows a movement prompt. A
   * visible too-fast prompt is left for the per-frame stream to clear.
   */
  final void hideWarningViews() {
    ViewAnimations.fadeOut(panoramaWarningDownIcon, 200, 4);
    ViewAnimations.fadeOut(panoramaWarningUpIcon, 200, 4);
    if (panoramaInfoTextView.getVisibility() == View.VISIBLE) {
      if (!panoramaInfoTextView.getText().equals(activity.getString(R.string.pano_too_fast_prompt))) {
        ViewAnimations.fadeOut(panoramaInfoTextView, 200, 4);
      }
    }
  }

  private void showWarningTooFastInfo() {
    // The text is replaced even when already visible. The fade-in runs only when the view is
    // hidden, so it does not restart on every frame that is too fast.
    panoramaInfoTextView.setText(activity.getString(R.string.pano_too_fast_prompt));
    if (panoramaInfoTextView.getVisibility() != View.VISIBLE) {
      ViewAnimations.fadeIn(panoramaInfoTextView, 200);
    }
  }

  private void hideWarningTooFastInfo() {
    if (panoramaInfoTextView.getVisibility() == View.VISIBLE &&
        panoramaInfoTextView.getText().equals(activity.getString(R.string.pano_too_fast_prompt))) {
      // Hidden only while it still shows the too-fast prompt, so a movement prompt set by the
      // progress bar is not cleared by an ordinary frame.
      panoramaInfoTextView.setVisibility(View.INVISIBLE);
    }
  }

  final void showWarningUpInfo() {
    panoramaInfoTextView.setText(activity.getString(R.string.pano_move_up_prompt));
    // The text changes immediately, but the text and icon fade in only when both are hidden. While
    // another prompt is visible, only the wording switches and the up icon stays hidden.
    if (panoramaInfoTextView.getVisibility() != View.VISIBLE &&
        panoramaWarningUpIcon.getVisibility() != View.VISIBLE) {
      ViewAnimations.fadeIn(panoramaInfoTextView, 200);
      ViewAnimations.fadeIn(panoramaWarningUpIcon, 200);
    }
  }

  final void showWarningDownInfo() {
    panoramaInfoTextView.setText(activity.getString(R.string.pano_move_down_prompt));
    // Mirrors showWarningUpInfo for the downward prompt and its icon.
    if (panoramaInfoTextView.getVisibility() != View.VISIBLE &&
        panoramaWarningDownIcon.getVisibility() != View.VISIBLE) {
      ViewAnimations.fadeIn(panoramaInfoTextView, 200);
      ViewAnimations.fadeIn(panoramaWarningDownIcon, 200);
    }
  }

  // Exposes this plugin only through the common plugin type.
  public static class PluginAccessor {
    /**
     * Returns the same instance, widened to the common plugin type.
     */
    static Plugin asCommonPlugin(PanoramaControlsPlugin plugin) {
      return plugin;
    }
  }
}
