/*
 * Sets up the camera screen's container layout, binds its views into fields and hands them out
 * through getters so other plugins can attach behaviour to them. onCreate sets the content view
 * and binds the fields. It then sizes the shutter area once the tab layout and quick settings bar
 * have been measured, and subscribes to rotation updates that turn the shutter button. The class
 * also builds custom toasts placed relative to the tab layout and shows or hides a full-screen
 * tooltip that calls back into a ToolTipListener. Everything else depends on onCreate having run
 * first, since every bound field is null until then.
 */
package com.bq.camera3.camera.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bq.camera3.camera.quicksettings.QuickSettingsBar;
import com.bq.camera3.camera.quicksettings.QuickSettingsSubOptionsBar;
import com.bq.camera3.camera.rotation.RotationState;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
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
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.PluginProperties;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.DisplayUtils;
import com.bq.camera3.util.ViewAnimations;
import com.infinix.bqcamera.R;

public class RootViewControllerPlugin extends SimplePlugin {

	/**
	 * Source of rotation states; it is only read in onCreate, where its flowable drives the
	 * shutter button rotation.
	 */
	private final RotationStore rotationStore;

	/**
	 * Each field below is filled by ButterKnife.bind in onCreate from the view with the given id,
	 * and stays null until then.
	 */
	@BindView(R.id.pause_video_button_container) FrameLayout pauseVideoButton;
	@BindView(R.id.torch_recording_video_button) ImageButton torchRecordingVideoButton;
	@BindView(R.id.snapshot_button) SnapshotButton videoSnapshotButtonContainer;
	@BindView(R.id.shutter_button) ShutterButton shutterButton;
	@BindView(R.id.shutter_button_progress_bar) ProgressBar shutterButtonProgressBar;
	@BindView(R.id.google_lens_button) ImageButton googleLensButton;
	@BindView(R.id.full_screen_tool_tip_text) TextView toolTipText;
	@BindView(R.id.quick_settings_bar) QuickSettingsBar quickSettingsBar;
	@BindView(R.id.quick_settings_sub_options_bar) QuickSettingsSubOptionsBar quickSettingsSubOptionsBar;
	@BindView(R.id.full_screen_tool_tip_button) Button toolTipButton;
	@BindView(R.id.gesture_detector_layout) GestureDetectorLayout gestureDetectorLayout;
	@BindView(R.id.full_screen_tool_tip_group) Group toolTipGroup;
	@BindView(R.id.full_screen_tool_tip_title) TextView toolTipTitle;
	@BindView(R.id.photosolid_text) TextView photoSolidTextView;
	@BindView(R.id.full_screen_tool_tip_icon) ImageView toolTipIcon;
	@BindView(R.id.tab_layout) SlidingTabLayout tabLayoutContainer;
	@BindView(R.id.cancel_button) ImageView cancelButton;
	@BindView(R.id.google_disabled_toast) View googlePhotoDisabledToast;
	@BindView(R.id.loading_dots_view) LoadingDotsViews loadingDotsView;
	@BindView(R.id.panorama_controls_view_stub) ViewStub panoramaControlsViewStub;
	@BindView(R.id.debug_dialog_button) Button debugDialogButton;
	@BindView(R.id.quick_settings_background) View quickSettingsBackground;
	@BindView(R.id.bokeh_dotted_wheel) DottedWheel bokehDottedWheel;
	@BindView(R.id.bokeh_dotted_wheel_value_indicator) WheelValueIndicator bokehValueIndicator;
	@BindView(R.id.fake_nav_bar) View fakeNavBar;
	@BindView(R.id.manual_controls_wheel) ManualControlsWheel manualControlsWheel;
	@BindView(R.id.manual_control_auto_button) ImageView manualControlsAutoButton;
	@BindView(R.id.exposure_compensation_bar) ExposureCompensationBar exposureCompensationBar;
	@BindView(R.id.manual_controls_container) ViewGroup manualControlsContainer;
	@BindView(R.id.preview_container) ViewGroup previewViewsContainer;
	@BindView(R.id.zoom_dotted_wheel_container) ViewGroup zoomDottedWheelContainer;
	@BindView(R.id.zoom_dotted_wheel) DottedWheel zoomDottedWheel;
	@BindView(R.id.zoom_dotted_wheel_value_indicator) WheelValueIndicator zoomValueIndicator;
	@BindView(R.id.tooltips_rotatable_container) RotatableContainer tooltipRotatableContainer;
	@BindView(R.id.camera_controls_root_view) ViewGroup cameraControlsRootView;
	@BindView(R.id.shutter_area) View shutterArea;
	@BindView(R.id.thumbnail_button_container) ViewGroup thumbnailButtonContainer;
	@BindView(R.id.switch_camera_button) ImageButton switchCameraButton;
	@BindView(R.id.switch_input_type_photo_button) ImageButton switchPhotoModeButton;
	@BindView(R.id.switch_input_type_video_button) ImageButton switchVideoModeButton;

	/**
	 * Package-private, so instances are created from within this package with the rotation store
	 * passed in.
	 */
	RootViewControllerPlugin(RotationStore rotationStore) {
		super();
		this.rotationStore = rotationStore;
	}

	@Override public PluginProperties getProperties() {
		return PluginProperties.LOW;
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// The superclass call comes first because the rest of the method uses this.activity, which
		// is not assigned anywhere in this class.
		super.onCreate(activity, savedInstanceState);

		// The layout must be set before binding; otherwise ButterKnife.bind would not find the
		// required views.
		this.activity.setContentView(R.layout.activity_container);

		ButterKnife.bind(this, this.activity);
		//Calculate the exact space for the shutter area and set it.
		measureShutterContainer();

		// Every rotation state emitted by the store rotates the shutter button to state.rotation;
		// the resulting subscription is handed to track.
		track(rotationStore.flowable().subscribe((RotationState state) -> RotationUtil
				.rotateView(shutterButton, state.rotation)));
	}

	/**
	 * Sizing is deferred to a pre-draw callback because the heights and screen position of the tab
	 * layout and quick settings bar are only known after layout. The listener stays attached
	 * across passes until both heights are non-zero, then resizes once and removes itself.
	 */
	private void measureShutterContainer() {
		shutterArea.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// A zero height means that view has not been laid out yet, so the
						// calculation is skipped and retried on the next pre-draw.
						if (tabLayoutContainer.getHeight() != 0 && quickSettingsBar.getHeight() != 0) {

							Size screenSize = DisplayUtils.getScreenSize(activity);
							int screenHeight = screenSize.getHeight();
							int screenWidth = screenSize.getWidth();

							// Height reserved for the preview: the screen width times the ratio
							// constant, truncated to an int.
							int ratioHeight = (int) (screenWidth * ViewAnimations.AspectRatio.RATIO_FOUR_THREE.value);
							int[] pos = new int[2];
							quickSettingsBar.getLocationOnScreen(pos);
							// pos[1] is the bar's top edge in screen coordinates, so everything
							// above the bar is counted in the subtraction below.
							int qsBarTopPosition = pos[1];
							// The shutter area gets what remains after the tab layout, the
							// preview, the space above the quick settings bar and the bar itself.
							// For example, a screen height of 2000, a tab layout of 100, a preview
							// of 1440, a bar top at 60 and a bar height of 120 give 2000 - 100 -
							// 1440 - 60 - 120 = 280. The result is not clamped, so it can go
							// negative.
							int availableShutterHeight = screenHeight - tabLayoutContainer.getHeight() - ratioHeight - qsBarTopPosition - quickSettingsBar.getHeight();

							// When the device profile reports a navigation bar, its height is also
							// subtracted, so a 130 navigation bar turns the 280 above into 150.
							if (DeviceUtils.getDeviceProfile().hasNavigationBar) {
								availableShutterHeight -= DisplayUtils.getNavigationBarHeight(activity);
							}

							ConstraintLayout.LayoutParams shutterAreaParams = (ConstraintLayout.LayoutParams) shutterArea.getLayoutParams();
							// The width is forced to the full screen width, replacing whatever the
							// layout declared.
							shutterAreaParams.width = screenWidth;
							shutterAreaParams.height = availableShutterHeight;

							shutterArea.setLayoutParams(shutterAreaParams);
							// Removing the listener after a successful resize stops the
							// calculation from running on every later frame.
							shutterArea.getViewTreeObserver().removeOnPreDrawListener(this);
						}
						// Returning false cancels the current draw pass on every call, including
						// the one that resizes; setLayoutParams requests a new layout, so drawing
						// resumes with the new size.
						return false;
					}
				}
		);
	}

	/**
	 * Resolves the string resource through the activity and delegates to the String overload.
	 */
	public Toast createCustomToastAboveQuickSettings(final int stringResId, final int duration) {
		return createCustomToastAboveQuickSettings(activity.getString(stringResId), duration);
	}

	/**
	 * Builds a toast with the rounded custom layout but does not show it; the caller must call
	 * show() on the result.
	 */
	public Toast createCustomToastAboveQuickSettings(final String toastText, final int duration) {

		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.rounded_custom_toast, null);

		TextView text = layout.findViewById(R.id.toast_text);
		text.setText(toastText);

		int screenHeight = DisplayUtils.getScreenSize(activity).getHeight();
		// With Gravity.BOTTOM the y offset is measured up from the screen bottom. The offset here
		// is the screen height minus tabLayoutContainer.getTop(), so a 2000 high screen with a top
		// of 1700 gives 300.
		int toastY = screenHeight - tabLayoutContainer.getTop();

		Toast toast = new Toast(activity);
		toast.setDuration(duration);
		toast.setGravity(Gravity.BOTTOM, 0, toastY);
		toast.setView(layout);

		return toast;
	}

	/**
	 * Fills the tooltip icon, title, description and button label, then fades the group in. The
	 * listener is only invoked when the button is clicked, so a null listener fails at click time
	 * rather than here.
	 */
	public void showFullScreenToolTip(@DrawableRes int drawableRes, String title, String description, String okText, ToolTipListener listener) {
		toolTipIcon.setImageResource(drawableRes);
		toolTipTitle.setText(title);
		toolTipText.setText(description);
		toolTipButton.setText(okText);
		toolTipButton.setOnClickListener(view -> listener.onToolTipButtonClicked());

		ViewAnimations.fadeIn(toolTipGroup, 150);
	}

	/**
	 * Clears everything showFullScreenToolTip set and drops the click listener, so the old
	 * listener cannot fire after hiding.
	 */
	public void hideFullScreenToolTip(boolean animate) {
		toolTipIcon.setImageDrawable(null);
		toolTipTitle.setText("");
		toolTipText.setText("");
		toolTipButton.setText("");
		toolTipButton.setOnClickListener(null);

		// The two paths end in different states: fadeOut is given View.GONE as the end visibility,
		// while the immediate path leaves the group INVISIBLE, which still takes layout space.
		if (animate) {
			ViewAnimations.fadeOut(toolTipGroup, 150, View.GONE);
		} else {
			toolTipGroup.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The getters from here on return the views bound in onCreate; called before onCreate, they
	 * return null.
	 */
	public ViewGroup getCameraControlsRootView() {
		return cameraControlsRootView;
	}

	public View getShutterArea() {
		return shutterArea;
	}

	public ViewGroup getPreviewViewsContainer() {
		return previewViewsContainer;
	}

	public RotatableContainer getTooltipContainer() {
		return tooltipRotatableContainer;
	}

	public ViewGroup getThumbnailButtonContainer() {
		return thumbnailButtonContainer;
	}

	public ImageView getCancelButton() {
		return cancelButton;
	}

	public ShutterButton getShutterButton() {
		return shutterButton;
	}

	public ProgressBar getShutterButtonProgressBar() {
		return shutterButtonProgressBar;
	}

	public ImageButton getSwitchCameraButton() {
		return switchCameraButton;
	}

	public ImageButton getSwitchPhotoModeButton() {
		return switchPhotoModeButton;
	}

	public ImageButton getSwitchVideoModeButton() {
		return switchVideoModeButton;
	}

	public ImageButton getGoogleLensButton() {
		return googleLensButton;
	}

	public ManualControlsWheel getManualControlsWheel() {
		return manualControlsWheel;
	}

	public ImageView getManualControlsAutoButton() {
		return manualControlsAutoButton;
	}

	public ExposureCompensationBar getExposureCompensationBar() {
		return exposureCompensationBar;
	}

	public ViewGroup getManualControlsContainer() {
		return manualControlsContainer;
	}

	public FrameLayout getPauseVideoButton() {
		return pauseVideoButton;
	}

	public ImageButton getTorchRecordingVideoButton() {
		return torchRecordingVideoButton;
	}

	public SnapshotButton getVideoSnapshotButtonContainer() {
		return videoSnapshotButtonContainer;
	}

	public QuickSettingsBar getQuickSettingsBar() {
		return quickSettingsBar;
	}

	public QuickSettingsSubOptionsBar getQuickSettingsSubOptionsBar() {
		return quickSettingsSubOptionsBar;
	}

	public View getQuickSettingsBackground() {
		return quickSettingsBackground;
	}

	public GestureDetectorLayout getGestureDetectorLayout() {
		return gestureDetectorLayout;
	}

	public SlidingTabLayout getTabLayoutContainer() {
		return tabLayoutContainer;
	}

	public ViewStub getPanoramaControlsViewStub() {
		return panoramaControlsViewStub;
	}

	public TextView getPhotoSolidTextView() {
		return photoSolidTextView;
	}

	public View getGooglePhotoDisabledToast() {
		return googlePhotoDisabledToast;
	}

	public LoadingDotsViews getLoadingDotsView() {
		return loadingDotsView;
	}

	public Button getDebugDialogButton() {
		return debugDialogButton;
	}

	public View getFakeNavBar() {
		return fakeNavBar;
	}

	public DottedWheel getBokehDottedWheel() {
		return bokehDottedWheel;
	}

	public WheelValueIndicator getBokehValueIndicator() {
		return bokehValueIndicator;
	}

	public ViewGroup getZoomDottedWheelContainer() {
		return zoomDottedWheelContainer;
	}

	public DottedWheel getZoomDottedWheel() {
		return zoomDottedWheel;
	}

	public WheelValueIndicator getZoomValueIndicator() {
		return zoomValueIndicator;
	}

	/**
	 * Callback for the full-screen tooltip button, wired up in showFullScreenToolTip.
	 */
	public interface ToolTipListener {
		void onToolTipButtonClicked();
	}

	/**
	 * Exposes an instance as the common Plugin type; the method returns its argument unchanged.
	 */
	public abstract static class PluginBindings {
		static Plugin asCommonPlugin(RootViewControllerPlugin instance) {
			return instance;
		}
	}
}
