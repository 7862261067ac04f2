/*
 * Drives the switch camera button, unless the code scanner is enabled at creation, in which case
 * onCreate subscribes nothing. The button is fetched on the first READY session, which also
 * applies the current rotation and a click listener that dispatches SwitchCameraAction. Every
 * other subscription skips while the button field is null. Enablement is written by several
 * streams: capture readiness plus mode, overlay page and animation events, and the manual AE load
 * state in manual photo mode. Visibility follows whether a timer may start. Each stream calls
 * setSwitchCameraButtonEnabled directly, so the latest emission wins.
 */
package com.bq.camera3.camera.controls;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.SwitchCameraAction;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ManualAeLoadState;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.SessionChecks;
import com.bq.camera3.util.TimerChecks;
import com.bq.camera3.util.ViewAnimations;

/**
 * Controls the switch camera button: its visibility, enablement and rotation, and dispatches camera switches.
 *
 */
public class SwitchCameraPlugin extends SimplePlugin {
   private final SessionStore sessionStore;
   private final PhotoStore photoStore;
   private final VideoStore videoStore;

   private final PanoramaStore panoramaStore;
   private final TimerStore timerStore;

   private final RotationStore rotationStore;
   private final SettingsStore settingsStore;

   private final ThreeAStore threeAStore;

   /**
    * Null until the first READY session; every subscriber checks this before touching it.
    */
   private ImageButton switchCameraButton;

   private final RootViewControllerPlugin rootViewControllerPlugin;

   private final PreviewOverlayControlsPlugin previewOverlayControlsPlugin;

   SwitchCameraPlugin(SessionStore sessionStore, PhotoStore photoStore, VideoStore videoStore, PanoramaStore panoramaStore,
                      TimerStore timerStore, RotationStore rotationStore, SettingsStore settingsStore, ThreeAStore threeAStore,
                      RootViewControllerPlugin rootViewControllerPlugin, PreviewOverlayControlsPlugin previewOverlayControlsPlugin) {
      this.sessionStore = sessionStore;
      this.photoStore = photoStore;
      this.videoStore = videoStore;
      this.panoramaStore = panoramaStore;
      this.timerStore = timerStore;
      this.rotationStore = rotationStore;
      this.settingsStore = settingsStore;
      this.threeAStore = threeAStore;
      this.rootViewControllerPlugin = rootViewControllerPlugin;
      this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
   }

   @Override
   public void onCreate(Activity activity, Bundle savedInstanceState) {
      super.onCreate(activity, savedInstanceState);
      // Nothing to set up when the code scanner is enabled.
      if (photoStore.state().codeScannerEnabled) {
         return;
      }

      final SwitchCameraPlugin plugin = this;

      track(sessionStore.flowable()
            .filter(sessionState -> sessionState.status == SessionState.SessionStatus.READY)
            .take(1L)
            .subscribe(sessionState -> {
               switchCameraButton = rootViewControllerPlugin.getSwitchCameraButton();
               RotationUtil.applyRotation(switchCameraButton, rotationStore.state().rotation);
               switchCameraButton.setOnClickListener(view -> {
                  // Mode and camera id are read at click time, so the action always carries the
                  // settings current when tapped.
                  CameraMode cameraMode = settingsStore.getValueOf(Settings.CameraMode.class);
                  String cameraId = settingsStore.getValueOf(Settings.CameraId.class);
                  dispatcher.dispatch(new SwitchCameraAction(cameraMode, cameraId));
               });
            })
      );

      // Manual photo mode only.
      // Disable the switch camera button while the manual AE load is deferred.
      track(threeAStore.flowable()
            .filter(threeAState -> {
               // Lets the AE stream act only once the button exists and the mode is PHOTO_MANUAL.
               return plugin.switchCameraButton != null
                     && plugin.settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL);
            })
            .map(threeAState -> threeAState.manualAeLoadState)
            .distinctUntilChanged()
            .subscribe(manualAeLoad -> {
               // If the manual AE load is deferred, camera switching is not allowed.
               plugin.setSwitchCameraButtonEnabled(manualAeLoad != ManualAeLoadState.DEFER_LOAD_MANUAL_AE_MODE);
            }));

      //Components : Switch camera button
      track(FluxUtil.combined(photoStore, videoStore, sessionStore, panoramaStore)
                      .filter(s -> plugin.switchCameraButton != null)
                      .map(s -> {
                         // modesToDisableSwitchButton returns true when the mode is neither
                         // PANORAMA nor SLOWMOTION. For example, in PANORAMA it is false, so the
                         // result is false whatever canCapture says.
                         boolean matches = modesToDisableSwitchButton();
                         boolean canCapture = SessionChecks.canCapture(sessionStore.state().status, photoStore.state().status, panoramaStore.state().status, videoStore.state().videoStatus);
                         return matches && canCapture;
                      })
                      .distinctUntilChanged()
                      .map(isVisibleAndEnabled -> isVisibleAndEnabled && !plugin.previewOverlayControlsPlugin.isPageBeingChanged() && !plugin.previewOverlayControlsPlugin.isPreviewHidden())
                      .subscribe(isVisibleAndEnabled -> plugin.setSwitchCameraButtonEnabled(isVisibleAndEnabled))
      );

      // On each page-change event, recomputes the same mode and capture check as above and asks
      // the overlay for its current page and preview flags, ignoring the emitted value.
      track(previewOverlayControlsPlugin.getChangingPageStartedFlowable()
            .filter(b -> plugin.switchCameraButton != null)
            .map(b -> {
                  boolean modes = modesToDisableSwitchButton();
                  boolean visibleEnablement = SessionChecks.canCapture(plugin.sessionStore.state().status,
                        photoStore.state().status,
                        panoramaStore.state().status,
                        videoStore.state().videoStatus);

                  return modes && visibleEnablement
                        && !plugin.previewOverlayControlsPlugin.isPageBeingChanged()
                        && !plugin.previewOverlayControlsPlugin.isPreviewHidden();
               }
            )
            .subscribe(isVisibleAndEnabled -> plugin.setSwitchCameraButtonEnabled(isVisibleAndEnabled))
      );

      // The session-change animation recomputes the same check, so the button reflects overlay
      // state as soon as the animation starts.
      track(previewOverlayControlsPlugin.getChangeSessionAnimationStartedFlowable()
            .filter(isChangeAnimationStarted -> plugin.switchCameraButton != null)
            .map(isEventConsumed -> {
                  boolean modes = modesToDisableSwitchButton();
                  boolean visibleEnablement = SessionChecks.canCapture(plugin.sessionStore.state().status,
                        photoStore.state().status,
                        panoramaStore.state().status,
                        videoStore.state().videoStatus);

                  return modes && visibleEnablement
                        && !plugin.previewOverlayControlsPlugin.isPageBeingChanged()
                        && !plugin.previewOverlayControlsPlugin.isPreviewHidden();
               }
            )
            .subscribe(isVisibleAndEnabled -> plugin.setSwitchCameraButtonEnabled(isVisibleAndEnabled))
      );

      // Re-applies rotation on every rotation emission after the first READY; the first READY
      // applies the rotation current at that moment.
      track(rotationStore.flowable()
                      .filter(rotationState -> plugin.switchCameraButton != null)
                      .subscribe(state -> RotationUtil.applyRotation(plugin.switchCameraButton, state.rotation))
      );

      //Components : Switch camera button
      track(FluxUtil.combined(panoramaStore, sessionStore, timerStore, videoStore)
                      .filter(s -> plugin.switchCameraButton != null && sessionStore.state().status == SessionState.SessionStatus.READY)
                      .map(s -> TimerChecks.canStartTimer(panoramaStore.state().status, timerStore.state().status, videoStore.state().videoStatus))
                      .distinctUntilChanged()
                      .subscribe(visible -> showSwitchCameraButton(visible))
      );
   }

   /**
    * Sets the enabled state of the switch camera button when it differs from the current one.
    *
    * @param enabled The target enabled state.
    */
   private void setSwitchCameraButtonEnabled(boolean enabled) {
      // Skips setEnabled when the state already matches, which the several competing streams
      // trigger often.
      if (switchCameraButton.isEnabled() != enabled) {
         switchCameraButton.setEnabled(enabled);
      }
   }

   /**
    * True means the current mode allows switching cameras, despite the method's name.
    */
   private boolean modesToDisableSwitchButton() {
      return !settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA) && !settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION);
   }

   private void showSwitchCameraButton(boolean isVisible) {
      // Can be reached before the first READY session has assigned the button.
      if(switchCameraButton == null) return;
      if (isVisible) {
         // Fades in over 300 and passes the mode check as the final argument.
         ViewAnimations.fadeInWithEnable(switchCameraButton, 300, true, modesToDisableSwitchButton());
      } else {
         // Fades out only from VISIBLE, and ends as INVISIBLE so the button keeps its layout
         // space.
         if (switchCameraButton.getVisibility() == View.VISIBLE) {
            ViewAnimations.fadeOut(switchCameraButton, 300, View.INVISIBLE);
         }
      }
   }

   /**
    * Exposes the plugin as a common Plugin through a package-private static accessor.
    */
   public abstract static class PluginBridge {
      static Plugin asCommonPlugin(SwitchCameraPlugin plugin) {
         return plugin;
      }
   }
}
