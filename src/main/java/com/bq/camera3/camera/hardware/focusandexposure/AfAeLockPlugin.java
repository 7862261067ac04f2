/*
 * Handles touches on the focus view once autofocus has reached a lock-type state, turning them
 * into flux actions that lock or move focus and exposure. onCreate looks up the view and installs
 * one touch listener. The listener filters by AF state and photo status, then routes by camera
 * mode. Photo-like modes get a press-drag-release gesture: exposure is unlocked, re-metered at the
 * dragged point and locked again on release. Video and panorama react only on release. The stores
 * are only read; every change goes out through dispatcher.dispatchOnUi.
 */
package com.bq.camera3.camera.hardware.focusandexposure;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfStatus;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.PreviewPlugin;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.views.FocusView;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.infinix.bqcamera.R;

public class AfAeLockPlugin extends SimplePlugin {

    private final ThreeAStore threeAStore;
    private final SettingsStore settingsStore;
    private final PhotoStore photoStore;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    private final PreviewPlugin previewPlugin;

    /**
     * Set in onCreate from the preview views container and null before that, so the gesture
     * handlers must only run after onCreate.
     */
    private FocusView focusView;

    /**
     * Package-private; instances come from the injection factory, which passes each store and
     * plugin from its provider.
     */
    AfAeLockPlugin(ThreeAStore threeAStore, SettingsStore settingsStore, PhotoStore photoStore,
                   RootViewControllerPlugin rootViewControllerPlugin, PreviewPlugin previewPlugin) {
        this.threeAStore = threeAStore;
        this.settingsStore = settingsStore;
        this.photoStore = photoStore;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
        this.previewPlugin = previewPlugin;
    }


    /**
     * Exposes this plugin as a {@link Plugin}.
     */
    public static abstract class PluginBridge {
        /**
         * Returns the same instance typed as Plugin, so the bridge factory can offer it as a
         * Plugin binding.
         */
        static Plugin asPlugin(AfAeLockPlugin plugin) {
            return plugin;
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle state) {
        super.onCreate(activity, state);

        this.focusView = rootViewControllerPlugin.getPreviewViewsContainer().findViewById(R.id.focus_view);
        // Returning false leaves the event to the view's own touch handling; returning true
        // consumes it, so the handlers below keep receiving the rest of the gesture.
        this.focusView.setOnTouchListener((v, event) -> {

            // Only AF state values 4 and 5 let the touch through; any other value ignores it.
            if (threeAStore.state().afState.state.getValue() != 4 &&
                    threeAStore.state().afState.state.getValue() != 5) {
                // AF/AE is not locked yet. So don't handle any touch events.
                return false;
            }

            if (photoStore.state().status == PhotoState.PhotoStatus.TAKING) {
                // Do not let AF or AE unlock while taking photo
                return false;
            }

            // Photo-like modes get the drag gesture, video and panorama get a release-only
            // handler, and any other mode leaves the touch unhandled.
            CameraMode cameraMode = settingsStore.getValueOf(Settings.CameraMode.class);
            if (cameraMode.isAutoManualOrBeauty()) {
                return handleGesturesForPhotoMode(event);
            } else if (cameraMode.isVideo() || cameraMode == CameraMode.PANORAMA) {
                return handleGesturesForVideoAndPanoMode(event);
            }

            return false;
        });
    }

    /**
     * A press re-requests both locks and switches exposure lock off, each move re-meters at the
     * finger, and release turns exposure lock back on. Always returns true, so every event of the
     * gesture is consumed, including ones this switch ignores.
     */
    private boolean handleGesturesForPhotoMode(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Show AF/AE lock icons.
                focusView.cancelHide();
                showAfAeLockIcons();

                // AF lock is requested only when AF is not already LOCKED, while the AE lock is
                // re-sent at the last AE touch point if there is one; exposure lock then stays off
                // until the finger lifts.
                if (threeAStore.state().afState.status != AfStatus.LOCKED) {
                    dispatcher.dispatchOnUi(new RequestAfLockAction());
                }
                if (threeAStore.state().aeState.touchPoint != null) {
                    dispatcher.dispatchOnUi(new RequestAeLockAction(threeAStore.state().aeState.touchPoint));
                }
                dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureLock.class, false));
                break;

            case MotionEvent.ACTION_MOVE:
                // The finger is clamped to the preview and made relative to its top-left corner;
                // inside the focus ring it snaps to the AF touch point instead, when one exists,
                // so exposure meters at the focus spot.
                PointF mapping = adjustTouchPointInsidePreviewBounds(new PointF(event.getX(), event.getY()));
                if (focusView.isPointInFocusRing(event.getX(), event.getY()) &&
                        threeAStore.state().afState.touchPoint != null) {
                    mapping = new PointF(threeAStore.state().afState.touchPoint.x, threeAStore.state().afState.touchPoint.y);
                }
                focusView.setExposurePosition(mapping.x, mapping.y);

                // The exposure marker and the AE lock request use the same point.
                dispatcher.dispatchOnUi(new RequestAeLockAction(new PointF(mapping.x, mapping.y)));
                break;

            case MotionEvent.ACTION_UP:
                // locking exposure should be called no matter Focus is Locked or not.
                dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureLock.class, true));
                break;
        }

        return true;
    }

    /**
     * Only ACTION_UP acts, but down and move events are still consumed because true is returned.
     * The focus-lock icon is turned on when AF is not yet LOCKED, that is, when this tap is about
     * to lock, and turned off otherwise.
     */
    private boolean handleGesturesForVideoAndPanoMode(MotionEvent event) {
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_UP:
                focusView.cancelHide();
                focusView.setDimmed(true);
                focusView.cancelDim();
                focusView.setFocusLocked(threeAStore.state().afState.status != AfStatus.LOCKED);
                if (threeAStore.state().afState.status != AfStatus.LOCKED) {
                    // Not AF locked yet, so lock AF / AE.
                    focusView.scheduleDim(2 * 1000);
                    dispatcher.dispatchOnUi(new RequestAfLockAction());
                    if (threeAStore.state().aeState.touchPoint != null) {
                        dispatcher.dispatchOnUi(new RequestAeLockAction(threeAStore.state().aeState.touchPoint));
                    }
                    dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureLock.class, true));
                } else {
                    // Lock already in place, so update 3a according to the new point.
                    dispatcher.dispatchOnUi(new ProcessClickOnPreviewFor3aAction(threeAStore.state().afState.touchPoint));
                }
                break;
        }

        return true;
    }


    /**
     * Turns on both lock indicators; called on every photo-mode press before the lock requests go
     * out.
     */
    private void showAfAeLockIcons() {
        focusView.setExposureLocked(true);
        focusView.setFocusLocked(true);
    }

    /**
     * Mutates the given point, clamping x and y to the container's left/right and top/bottom
     * positions within its parent, then returns a new point offset by left and top. Example: with
     * left 0, top 100, right 1080 and bottom 1540, a touch at (1200, 50) is clamped to (1080, 100)
     * and returns (1080, 0).
     */
    public PointF adjustTouchPointInsidePreviewBounds(PointF touchPoint) {
        ViewGroup previewContainer = previewPlugin.getPreviewContainer();
        if (touchPoint.x > previewContainer.getRight()) {
            touchPoint.x = previewContainer.getRight();
        } else if (touchPoint.x < previewContainer.getLeft()) {
            touchPoint.x = previewContainer.getLeft();
        }

        if (touchPoint.y > previewContainer.getBottom()) {
            touchPoint.y = previewContainer.getBottom();
        } else if (touchPoint.y < previewContainer.getTop()) {
            touchPoint.y = previewContainer.getTop();
        }
        return new PointF(touchPoint.x - previewContainer.getLeft(),
                touchPoint.y - previewContainer.getTop());
    }


}
