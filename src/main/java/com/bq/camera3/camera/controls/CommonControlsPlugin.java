/*
 * Picks background colors for the tab container, shutter area, quick-settings background and fake
 * navigation bar from the aspect ratio the current preview size matches, and animates all four
 * views to them together. updateLayoutColorsDependingOnAspectRatio reads the preview size from
 * PreviewStore and the capabilities of the selected camera id from CameraStore, then hands two
 * colors to updateLayoutColor. The last started AnimatorSet is kept in a field, so a new color
 * change cancels one still running before it starts.
 */
package com.bq.camera3.camera.controls;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.util.Size;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.util.ViewAnimations;
import com.infinix.bqcamera.R;

/**
 * Common plugin for layout control management
 * <p>
 * Manages animations of different components of camera layout depending on the selected
 * {@link ViewAnimations.AspectRatio}
 */
public class CommonControlsPlugin extends SimplePlugin {

    private final CameraStore cameraStore;
    private final PreviewStore previewStore;
    private final SettingsStore settingsStore;
    private final RootViewControllerPlugin rootViewControllerPlugin;

    /**
     * Only the most recently started set is kept; it is null until the first call to
     * updateLayoutColor.
     */
    private AnimatorSet shutterAreaAnimatorSet;

    CommonControlsPlugin(CameraStore cameraStore,
                         PreviewStore previewStore,
                         SettingsStore settingsStore,
                         RootViewControllerPlugin rootViewControllerPlugin) {

        this.cameraStore = cameraStore;
        this.previewStore = previewStore;
        this.settingsStore = settingsStore;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
    }

    /**
     * Does nothing while the preview size is unknown. The ratios are tested in the order 4:3,
     * 16:9, 3:2, 18:9 and the first match wins; a size matching none of them leaves the current
     * colors unchanged.
     */
    public void updateLayoutColorsDependingOnAspectRatio() {
        Size previewSize = previewStore.state().previewSize;
        if (previewSize == null) {
            return;
        }
        // The lookup yields null when the capabilities map has no entry for the selected camera
        // id, which is why the 16:9 branch checks for null before reading the display flag.
        CameraCapabilities cameraCapabilities = cameraStore.state().capabilities
                .get(settingsStore.getValueOf(Settings.CameraId.class));

        if (ViewAnimations.AspectRatio.RATIO_FOUR_THREE.matchesSize(previewSize)) {
            updateLayoutColor(activity.getColor(R.color.shutter_area_standard),
                    activity.getColor(R.color.shutter_area_standard));
        } else if (ViewAnimations.AspectRatio.RATIO_SIXTEEN_NINE.matchesSize(previewSize)) {
            // On a device reporting an 18:9 display, a 16:9 preview keeps the standard
            // quick-settings color; on other displays it gets the full-screen color.
            if (cameraCapabilities != null && cameraCapabilities.isEighteenNineDisplay()){
                updateLayoutColor(activity.getColor(R.color.shutter_area_full_screen),
                        activity.getColor(R.color.quick_settings_standard));
            } else {
                updateLayoutColor(activity.getColor(R.color.shutter_area_full_screen),
                        activity.getColor(R.color.quick_settings_full_screen));
            }
        } else if (ViewAnimations.AspectRatio.RATIO_THREE_TWO.matchesSize(previewSize)) {
            updateLayoutColor(activity.getColor(R.color.shutter_area_standard),
                    activity.getColor(R.color.quick_settings_full_screen));
        } else if (ViewAnimations.AspectRatio.RATIO_EIGHTEEN_NINE.matchesSize(previewSize)) {
            updateLayoutColor(activity.getColor(R.color.shutter_area_full_screen),
                    activity.getColor(R.color.quick_settings_full_screen));
        }
    }

    /**
     * The first color goes to the tab container and shutter area, the second to the quick-settings
     * background and the fake navigation bar. Each background animates over 100 ms.
     */
    public void updateLayoutColor(int shutterAreaColor, int quickSettingsColor) {
        // Cancelling first stops an older set from still writing to the same four backgrounds
        // while the new one runs.
        if (shutterAreaAnimatorSet != null && shutterAreaAnimatorSet.isRunning()) {
            shutterAreaAnimatorSet.cancel();
        }

        final ValueAnimator shutterOptionAnimator =
                ViewAnimations.animateBackground(rootViewControllerPlugin.getTabLayoutContainer(),
                        100, shutterAreaColor);

        final ValueAnimator shutterAreaAnimator =
                ViewAnimations.animateBackground(rootViewControllerPlugin.getShutterArea(), 100,
                        shutterAreaColor);

        final ValueAnimator quickSettingsAnimator =
                ViewAnimations.animateBackground(rootViewControllerPlugin.getQuickSettingsBackground(),
                        100, quickSettingsColor);

        final ValueAnimator fakeNavBarAnimator =
                ViewAnimations.animateBackground(rootViewControllerPlugin.getFakeNavBar(), 100,
                        quickSettingsColor);

        shutterAreaAnimatorSet = new AnimatorSet();
        shutterAreaAnimatorSet.playTogether(
                shutterOptionAnimator,
                shutterAreaAnimator,
                quickSettingsAnimator,
                fakeNavBarAnimator
        );
        shutterAreaAnimatorSet.start();
    }

    /**
     * Upcast helper to allow instances of this class to be returned as {@link Plugin} in types
     */
    public abstract static class CommonPluginUpcast {
        static Plugin asBasePlugin(CommonControlsPlugin plugin) {
            return plugin;
        }
    }
}
