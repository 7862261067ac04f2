/*
 * Wires the portrait-mode bokeh wheel, its value indicator and the shutter button to store state.
 * This only happens on devices whose lens profile reports a dual camera or single-camera bokeh.
 * Each behaviour is a tracked subscription: a READY session in portrait configures the wheel from
 * the BokehBlur setting and writes user picks back through ChangeSettingAction. Session, photo and
 * combined store changes drive visibility and enablement, and entering portrait installs a shutter
 * click handler that dispatches TakePhotoAction. Preview overlay events (page change,
 * session-change animation, preview click) are subscribed first and recompute shutter enablement
 * with the same ControlsEnablement check plus the overlay's page and preview flags.
 */
package com.bq.camera3.camera.controls;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.TakePhotoAction;
import com.bq.camera3.camera.hardwarekeys.HardwareKey;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.views.DottedWheel;
import com.bq.camera3.camera.views.ShutterButton;
import com.bq.camera3.camera.views.WheelValueIndicator;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.PluginProperties;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.DeviceUtils;

/**
 * Shows, hides and enables the portrait mode components (bokeh dotted wheel, its value indicator and the shutter button).
 */
public class PortraitControlsPlugin extends SimplePlugin {
   private final PhotoStore photoStore;
   private final CameraStore cameraStore;
   private final SessionStore sessionStore;
   final SettingsStore settingsStore;
   private final PreviewStore previewStore;
   private final BokehDualCameraStore bokehDualCameraStore;
   private final BokehSingleCameraStore bokehSingleCameraStore;

   /**
    * Stays null on devices without bokeh support, because onCreate returns before these views are
    * looked up.
    */
   private DottedWheel bokehDottedWheel;
   WheelValueIndicator bokehValueIndicator;
   private final RootViewControllerPlugin rootViewControllerPlugin;
   private final PreviewOverlayControlsPlugin previewOverlayControlsPlugin;
   private final CommonControlsPlugin commonControlsPlugin;
   private ShutterButton photoShutterButton;

   PortraitControlsPlugin(PhotoStore photoStore,
                          CameraStore cameraStore,
                          SessionStore sessionStore,
                          SettingsStore settingsStore,
                          PreviewStore previewStore,
                          BokehDualCameraStore bokehDualCameraStore,
                          BokehSingleCameraStore bokehSingleCameraStore,
                          RootViewControllerPlugin rootViewControllerPlugin,
                          PreviewOverlayControlsPlugin previewOverlayControlsPlugin,
                          CommonControlsPlugin commonControlsPlugin) {
      this.photoStore = photoStore;
      this.cameraStore = cameraStore;
      this.sessionStore = sessionStore;
      this.settingsStore = settingsStore;
      this.previewStore = previewStore;
      this.bokehDualCameraStore = bokehDualCameraStore;
      this.bokehSingleCameraStore = bokehSingleCameraStore;
      this.rootViewControllerPlugin = rootViewControllerPlugin;
      this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
      this.commonControlsPlugin = commonControlsPlugin;
   }


   @Override
   public PluginProperties getProperties() {
      return PluginProperties.FULL;
   }

   @Override
   public void onCreate(Activity activity, Bundle savedInstanceState) {
      super.onCreate(activity, savedInstanceState);

      // On devices without bokeh support, nothing is fetched or subscribed here, not even the UI
      // event streams in startTrackingUiChanges.
      if (!DeviceUtils.getDeviceProfile().lens.getDualCamera() && !DeviceUtils.getDeviceProfile().lens.isSingleCameraBokeh()) {
         return;
      }

      final PortraitControlsPlugin plugin = this;

      bokehDottedWheel = rootViewControllerPlugin.getBokehDottedWheel();
      bokehValueIndicator = rootViewControllerPlugin.getBokehValueIndicator();
      photoShutterButton = rootViewControllerPlugin.getShutterButton();

      // Must run after the three view lookups above, because its subscribers dereference the wheel
      // and the shutter button.
      startTrackingUiChanges();
      //Portrait mode only.
      //Components : Bokeh Dotted Wheel
      track(sessionStore.flowable()
                      .filter(s -> s.status == SessionState.SessionStatus.READY && plugin.settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT))
                      .subscribe(s -> {
                         // Runs on every READY emission while in portrait, so the listener is
                         // replaced and the wheel re-selected from the current setting each time.
                         plugin.bokehValueIndicator.setAssociatedWheel(plugin.bokehDottedWheel);

                         plugin.bokehDottedWheel.setOnDottedWheelChangeListener(new DottedWheel.OnDottedWheelChangeListener() {
                            @Override
                            public void onValueSelected(CharSequence value) {
                               // Avoid setting the value to new settings value twice
                               if (!plugin.settingsStore.match(Settings.BokehBlur.class, Integer.parseInt(value.toString()))){
                                  // Wheel values must be integer strings; for example, picking "3"
                                  // dispatches BokehBlur = 3, while a non-numeric label would make
                                  // Integer.parseInt throw.
                                  plugin.dispatcher.dispatchOnUi(ChangeSettingAction.withValue(Settings.BokehBlur.class, Integer.parseInt(value.toString())));
                               }
                            }

                            @Override
                            public void onValueSelectedWithIcon(CharSequence value, int imageResId) {
                               plugin.bokehValueIndicator.setValueImage(imageResId);
                            }
                         });

                         // BokehBlur is stored as an integer but the wheel keys its values by
                         // string, so the setting is converted before the lookups below.
                         String initialBokehEffectValue = Integer.toString(plugin.settingsStore.getValueOf(Settings.BokehBlur.class));

                         // Initialize bokeh value indicator with the right icon for dotted wheel bokeh effect
                         if (plugin.bokehDottedWheel.getIconId(initialBokehEffectValue) != null) {
                            plugin.bokehValueIndicator.setValueImage(plugin.bokehDottedWheel.getIconId(initialBokehEffectValue));
                         }

                         plugin.bokehDottedWheel.setSelectedValue(initialBokehEffectValue);
                      })
      );

      // The map emits for every READY session, but distinctUntilChanged passes only transitions.
      // True only shows the indicator; the wheel keeps its current visibility. False hides both,
      // for example when switching from portrait to photo or turning on the code scanner.
      track(sessionStore.flowable()
                      .filter(s -> s.status == SessionState.SessionStatus.READY)
                      .map(s -> !plugin.photoStore.state().codeScannerEnabled && plugin.settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT))
                      .distinctUntilChanged()
                      .subscribe(isVisible -> {
                         if (isVisible) {
                            plugin.bokehValueIndicator.setVisibility(View.VISIBLE);
                         } else {
                            plugin.bokehDottedWheel.setVisibility(View.GONE);
                            plugin.bokehValueIndicator.setVisibility(View.GONE);
                         }
                      })
      );

      // Components: Bokeh Dotted Wheel and Bokeh Value Indicator enablement
      track(photoStore.flowable()
                      .filter(s -> plugin.settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT))
                      .map(s -> s.status.isReady())
                      .distinctUntilChanged()
                      .subscribe(enabled -> {
                         plugin.bokehValueIndicator.setEnabled(enabled);
                         // The wheel gets both a visual disabled state and a real one, so it looks
                         // inactive and also ignores input.
                         plugin.bokehDottedWheel.setVisuallyDisabled(!enabled);
                         plugin.bokehDottedWheel.setEnabled(enabled);
                      })
      );

      // Components: shutter button
      track(FluxUtil.combined(photoStore, cameraStore, sessionStore, bokehDualCameraStore, bokehSingleCameraStore)
            .filter(s -> plugin.settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT))
            .map(s -> ControlsEnablement.isEnabled(sessionStore.state().status,
                  cameraStore.state().status,
                  photoStore.state().status,
                  plugin.settingsStore.match(Settings.CameraId.class, "1"),
                  bokehDualCameraStore.state().lowLight,
                  bokehSingleCameraStore.state().isLowLightScenarioForBokeh))
            .distinctUntilChanged()
            .map(enabled -> enabled && !plugin.previewOverlayControlsPlugin.isPageBeingChanged() && !plugin.previewOverlayControlsPlugin.isPreviewHidden())
            .subscribe(enabled -> plugin.setShutterButtonEnabled(enabled)));

      // Components: shutter button click handling when entering portrait mode
      track(settingsStore.flowable()
            .map(state -> state.match(Settings.CameraMode.class, CameraMode.PORTRAIT))
            .distinctUntilChanged()
            .filter(isPortrait -> isPortrait)
            .subscribe(isPortrait -> {
               plugin.photoShutterButton.prepareForPhoto();
               plugin.photoShutterButton.setOnClickListener(view -> {
                  // Clicks are ignored until the session is READY, so no photo is requested
                  // mid-configuration.
                  if (plugin.sessionStore.state().status != SessionState.SessionStatus.READY) {
                     return;
                  }
                  plugin.photoShutterButton.animateCapture();
                  plugin.dispatcher.dispatch(new TakePhotoAction(HardwareKey.SHUTTER_BUTTON));
               });
               // Clears any touch listener left on the shared shutter button by another mode.
               plugin.photoShutterButton.setOnTouchListener(null);
            }));
   }

   /**
    * Subscribes to the preview overlay's session-animation, page-change and preview-click streams.
    * Each enablement subscriber acts only in portrait.
    */
   private void startTrackingUiChanges() {
      final PortraitControlsPlugin plugin = this;

      // Update shutter button enablement when the change session animation starts
      track(previewOverlayControlsPlugin.getChangeSessionAnimationStartedFlowable()
            .filter(animationStarted -> !photoStore.state().codeScannerEnabled && previewStore.state().previewSize != null)
            .filter(isChangeAnimationStarted -> plugin.settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT))
            .map(isEventConsumed -> {
                  boolean visibleEnablement = ControlsEnablement.isEnabled(sessionStore.state().status,
                        cameraStore.state().status,
                        photoStore.state().status,
                        plugin.settingsStore.match(Settings.CameraId.class, "1"),
                        bokehDualCameraStore.state().lowLight,
                        bokehSingleCameraStore.state().isLowLightScenarioForBokeh);

                  return visibleEnablement && !plugin.previewOverlayControlsPlugin.isPageBeingChanged() && !plugin.previewOverlayControlsPlugin.isPreviewHidden();
               }
            )
            .subscribe(isEventConsumed -> {
               plugin.setShutterButtonEnabled(isEventConsumed);
               // Besides enablement, the start of a session-change animation also refreshes layout
               // colours for the aspect ratio.
               plugin.commonControlsPlugin.updateLayoutColorsDependingOnAspectRatio();
            })
      );

      // Disable shutter button while the page is changing
      track(previewOverlayControlsPlugin.getChangingPageStartedFlowable()
            .filter(isPageChanging -> plugin.settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT))
            .map(isPageChangingStarted -> {
                  boolean visibleEnablement = ControlsEnablement.isEnabled(sessionStore.state().status,
                        cameraStore.state().status,
                        photoStore.state().status,
                        plugin.settingsStore.match(Settings.CameraId.class, "1"),
                        bokehDualCameraStore.state().lowLight,
                        bokehSingleCameraStore.state().isLowLightScenarioForBokeh);

                  // Uses the emitted page-change flag rather than asking the overlay. For example,
                  // an emitted true always disables the button, even if ControlsEnablement passes.
                  return visibleEnablement && !isPageChangingStarted && !plugin.previewOverlayControlsPlugin.isPreviewHidden();
               }
            )
            .subscribe(isEventConsumed -> plugin.setShutterButtonEnabled(isEventConsumed))
      );

      // Hide the bokeh dotted wheel when the preview is clicked
      track(previewOverlayControlsPlugin.getPreviewClickedFlowable()
                      .subscribe(sharedMotionEventSharedEvent -> {
                         // Hide Bokeh Dotted Wheel
                         if (plugin.bokehDottedWheel.getVisibility() == View.VISIBLE) {
                            if (!sharedMotionEventSharedEvent.isConsumed()) {
                               sharedMotionEventSharedEvent.consume();
                            }
                            plugin.bokehDottedWheel.setVisibility(View.GONE);
                         }
                      }
                      )
      );
   }

   /**
    * Sets the state unconditionally, even when it already matches.
    */
   private void setShutterButtonEnabled(boolean isEnabled) {
      photoShutterButton.setEnabled(isEnabled);
   }

   /**
    * Exposes the plugin as a common Plugin through a package-private static accessor.
    */
   public abstract static class PluginBridge {
      static Plugin asCommonPlugin(PortraitControlsPlugin plugin) {
         return plugin;
      }
   }

}
