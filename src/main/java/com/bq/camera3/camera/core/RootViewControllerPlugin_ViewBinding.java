/*
 * Connects a RootViewControllerPlugin to the views of an inflated layout and later disconnects it.
 * The constructor looks up each view id under the given source view and writes the result straight
 * into a field of the plugin, so those fields must be reachable from this package. unbind() then
 * sets each of those fields back to null and drops the plugin. The two calls form a pair: one
 * construction, then at most one unbind, since a second unbind throws.
 */
package com.bq.camera3.camera.core;

import android.support.constraint.Group;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bq.camera3.camera.quicksettings.QuickSettingsBar;
import com.bq.camera3.camera.quicksettings.QuickSettingsSubOptionsBar;
import com.bq.camera3.camera.views.DottedWheel;
import com.bq.camera3.camera.views.ExposureCompensationBar;
import com.bq.camera3.camera.views.GestureDetectorLayout;
import com.bq.camera3.camera.views.LoadingDotsViews;
import com.bq.camera3.camera.views.ManualControlsWheel;
import com.bq.camera3.camera.views.RotatableContainer;
import com.bq.camera3.camera.views.ShutterButton;
import com.bq.camera3.camera.views.SlidingTabLayout;
import com.bq.camera3.camera.views.SnapshotButton;
import com.bq.camera3.camera.views.WheelValueIndicator;
import com.infinix.bqcamera.R;

public class RootViewControllerPlugin_ViewBinding implements Unbinder {
  /**
   * The plugin whose fields are filled. It is kept until unbind() so that the same instance can be
   * cleared, and it is set to null there to mark the binding as released.
   */
  private RootViewControllerPlugin target;

  /**
   * Lookups run in the order written and stop at the first failure. ButterKnife's findRequiredView
   * throws IllegalStateException when an id is absent under source, and the AsType variant also
   * throws when the view cannot be cast to the given class; the quoted field description appears
   * in the message. Fields assigned before the failing lookup keep their values.
   */
  public RootViewControllerPlugin_ViewBinding(RootViewControllerPlugin target, View source) {
    this.target = target;

    target.cameraControlsRootView = Utils.findRequiredViewAsType(source, R.id.camera_controls_root_view, "field 'cameraControlsRootView'", ViewGroup.class);
    target.manualControlsContainer = Utils.findRequiredViewAsType(source, R.id.manual_controls_container, "field 'manualControlsContainer'", ViewGroup.class);
    // This lookup, and those for quickSettingsBackground, googlePhotoDisabledToast and fakeNavBar,
    // use findRequiredView rather than the AsType variant. Any view class is accepted there, and
    // only presence is checked.
    target.shutterArea = Utils.findRequiredView(source, R.id.shutter_area, "field 'shutterArea'");
    target.quickSettingsBackground = Utils.findRequiredView(source, R.id.quick_settings_background, "field 'quickSettingsBackground'");
    target.quickSettingsBar = Utils.findRequiredViewAsType(source, R.id.quick_settings_bar, "field 'quickSettingsBar'", QuickSettingsBar.class);
    target.quickSettingsSubOptionsBar = Utils.findRequiredViewAsType(source, R.id.quick_settings_sub_options_bar, "field 'quickSettingsSubOptionsBar'", QuickSettingsSubOptionsBar.class);
    target.thumbnailButtonContainer = Utils.findRequiredViewAsType(source, R.id.thumbnail_button_container, "field 'thumbnailButtonContainer'", ViewGroup.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'cancelButton'", ImageView.class);
    target.shutterButton = Utils.findRequiredViewAsType(source, R.id.shutter_button, "field 'shutterButton'", ShutterButton.class);
    target.shutterButtonProgressBar = Utils.findRequiredViewAsType(source, R.id.shutter_button_progress_bar, "field 'shutterButtonProgressBar'", ProgressBar.class);
    target.switchCameraButton = Utils.findRequiredViewAsType(source, R.id.switch_camera_button, "field 'switchCameraButton'", ImageButton.class);
    target.switchPhotoModeButton = Utils.findRequiredViewAsType(source, R.id.switch_input_type_photo_button, "field 'switchPhotoModeButton'", ImageButton.class);
    target.switchVideoModeButton = Utils.findRequiredViewAsType(source, R.id.switch_input_type_video_button, "field 'switchVideoModeButton'", ImageButton.class);
    target.googleLensButton = Utils.findRequiredViewAsType(source, R.id.google_lens_button, "field 'googleLensButton'", ImageButton.class);
    target.manualControlsWheel = Utils.findRequiredViewAsType(source, R.id.manual_controls_wheel, "field 'manualControlsWheel'", ManualControlsWheel.class);
    target.manualControlsAutoButton = Utils.findRequiredViewAsType(source, R.id.manual_control_auto_button, "field 'manualControlsAutoButton'", ImageView.class);
    target.exposureCompensationBar = Utils.findRequiredViewAsType(source, R.id.exposure_compensation_bar, "field 'exposureCompensationBar'", ExposureCompensationBar.class);
    // The id and field names differ here and on the snapshot line below. The view with id
    // pause_video_button_container is stored as a FrameLayout in pauseVideoButton, and id
    // snapshot_button is stored as a SnapshotButton in videoSnapshotButtonContainer.
    target.pauseVideoButton = Utils.findRequiredViewAsType(source, R.id.pause_video_button_container, "field 'pauseVideoButton'", FrameLayout.class);
    target.torchRecordingVideoButton = Utils.findRequiredViewAsType(source, R.id.torch_recording_video_button, "field 'torchRecordingVideoButton'", ImageButton.class);
    target.videoSnapshotButtonContainer = Utils.findRequiredViewAsType(source, R.id.snapshot_button, "field 'videoSnapshotButtonContainer'", SnapshotButton.class);
    target.previewViewsContainer = Utils.findRequiredViewAsType(source, R.id.preview_container, "field 'previewViewsContainer'", ViewGroup.class);
    target.tooltipRotatableContainer = Utils.findRequiredViewAsType(source, R.id.tooltips_rotatable_container, "field 'tooltipRotatableContainer'", RotatableContainer.class);
    target.tabLayoutContainer = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayoutContainer'", SlidingTabLayout.class);
    target.gestureDetectorLayout = Utils.findRequiredViewAsType(source, R.id.gesture_detector_layout, "field 'gestureDetectorLayout'", GestureDetectorLayout.class);
    // Android removes a ViewStub from the hierarchy once it is inflated, so this lookup only
    // succeeds while the stub is still uninflated.
    target.panoramaControlsViewStub = Utils.findRequiredViewAsType(source, R.id.panorama_controls_view_stub, "field 'panoramaControlsViewStub'", ViewStub.class);
    target.photoSolidTextView = Utils.findRequiredViewAsType(source, R.id.photosolid_text, "field 'photoSolidTextView'", TextView.class);
    target.googlePhotoDisabledToast = Utils.findRequiredView(source, R.id.google_disabled_toast, "field 'googlePhotoDisabledToast'");
    target.loadingDotsView = Utils.findRequiredViewAsType(source, R.id.loading_dots_view, "field 'loadingDotsView'", LoadingDotsViews.class);
    target.debugDialogButton = Utils.findRequiredViewAsType(source, R.id.debug_dialog_button, "field 'debugDialogButton'", Button.class);
    // A ConstraintLayout Group draws nothing itself; it refers to other views by id, and changing
    // its visibility applies to the views it references.
    target.toolTipGroup = Utils.findRequiredViewAsType(source, R.id.full_screen_tool_tip_group, "field 'toolTipGroup'", Group.class);
    target.toolTipIcon = Utils.findRequiredViewAsType(source, R.id.full_screen_tool_tip_icon, "field 'toolTipIcon'", ImageView.class);
    target.toolTipTitle = Utils.findRequiredViewAsType(source, R.id.full_screen_tool_tip_title, "field 'toolTipTitle'", TextView.class);
    target.toolTipText = Utils.findRequiredViewAsType(source, R.id.full_screen_tool_tip_text, "field 'toolTipText'", TextView.class);
    target.toolTipButton = Utils.findRequiredViewAsType(source, R.id.full_screen_tool_tip_button, "field 'toolTipButton'", Button.class);
    target.fakeNavBar = Utils.findRequiredView(source, R.id.fake_nav_bar, "field 'fakeNavBar'");
    target.bokehDottedWheel = Utils.findRequiredViewAsType(source, R.id.bokeh_dotted_wheel, "field 'bokehDottedWheel'", DottedWheel.class);
    target.bokehValueIndicator = Utils.findRequiredViewAsType(source, R.id.bokeh_dotted_wheel_value_indicator, "field 'bokehValueIndicator'", WheelValueIndicator.class);
    target.zoomDottedWheelContainer = Utils.findRequiredViewAsType(source, R.id.zoom_dotted_wheel_container, "field 'zoomDottedWheelContainer'", ViewGroup.class);
    target.zoomDottedWheel = Utils.findRequiredViewAsType(source, R.id.zoom_dotted_wheel, "field 'zoomDottedWheel'", DottedWheel.class);
    target.zoomValueIndicator = Utils.findRequiredViewAsType(source, R.id.zoom_dotted_wheel_value_indicator, "field 'zoomValueIndicator'", WheelValueIndicator.class);
  }

  /**
   * Releases the plugin's view references so the plugin no longer keeps the views alive after
   * their layout is discarded. After this call every bound field reads null for any plugin code
   * that touches it.
   */
  @Override
  public void unbind() {
    // The plugin is copied to a local before this.target is cleared, so the fields can still be
    // reached through it below.
    RootViewControllerPlugin target = this.target;
    // Second and later calls end here because the first call set this.target to null, so unbind
    // throws rather than being repeatable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears exactly the fields the constructor assigned, one for one, so a field added to the
    // constructor needs a matching line here.
    target.cameraControlsRootView = null;
    target.manualControlsContainer = null;
    target.shutterArea = null;
    target.quickSettingsBackground = null;
    target.quickSettingsBar = null;
    target.quickSettingsSubOptionsBar = null;
    target.thumbnailButtonContainer = null;
    target.cancelButton = null;
    target.shutterButton = null;
    target.shutterButtonProgressBar = null;
    target.switchCameraButton = null;
    target.switchPhotoModeButton = null;
    target.switchVideoModeButton = null;
    target.googleLensButton = null;
    target.manualControlsWheel = null;
    target.manualControlsAutoButton = null;
    target.exposureCompensationBar = null;
    target.pauseVideoButton = null;
    target.torchRecordingVideoButton = null;
    target.videoSnapshotButtonContainer = null;
    target.previewViewsContainer = null;
    target.tooltipRotatableContainer = null;
    target.tabLayoutContainer = null;
    target.gestureDetectorLayout = null;
    target.panoramaControlsViewStub = null;
    target.photoSolidTextView = null;
    target.googlePhotoDisabledToast = null;
    target.loadingDotsView = null;
    target.debugDialogButton = null;
    target.toolTipGroup = null;
    target.toolTipIcon = null;
    target.toolTipTitle = null;
    target.toolTipText = null;
    target.toolTipButton = null;
    target.fakeNavBar = null;
    target.bokehDottedWheel = null;
    target.bokehValueIndicator = null;
    target.zoomDottedWheelContainer = null;
    target.zoomDottedWheel = null;
    target.zoomValueIndicator = null;
  }
}
