/*
 * Drives the zoom UI, a dotted wheel, its container and a value indicator taken from the root view
 * controller, through subscriptions set up in onCreate. Store updates flow in: photo readiness
 * enables or disables the controls, zoom changes move the wheel and label, and timer ticks fade
 * the container. User input flows out as ChangeZoomAction dispatches from wheel selection,
 * indicator taps and pinch scaling. isZoomAllowed re-reads the current settings and photo state to
 * gate most streams. Every subscription is registered through track(), and onCreate must capture
 * the views before any of them fire.
 */
package com.bq.camera3.camera.controls;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.manualcontrols.ManualControlsPlugin;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.preview.zoom.ChangeZoomAction;
import com.bq.camera3.camera.preview.zoom.ZoomState;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.timer.TimerState;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.camera.views.DottedWheel;
import com.bq.camera3.camera.views.WheelValueIndicator;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.ViewAnimations;
import com.infinix.bqcamera.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;

public class ZoomControlsPlugin extends SimplePlugin {

    final ZoomStore zoomStore;
    private final PhotoStore photoStore;
    private final SessionStore sessionStore;
    private final CameraStore cameraStore;
    private final RotationStore rotationStore;
    private final SettingsStore settingsStore;
    private final TimerStore timerStore;
    private final PreviewOverlayControlsPlugin previewOverlayControlsPlugin;
    private final ManualControlsPlugin manualControlsPlugin;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    private ViewGroup zoomDottedWheelContainer;
    private DottedWheel zoomDottedWheel;
    private WheelValueIndicator zoomValueIndicator;
    /**
     * Resource text appended to the wheel value in the indicator label; it is loaded once in
     * onCreate.
     */
    private String zoomSuffix;

    ZoomControlsPlugin(PhotoStore photoStore,
                       SessionStore sessionStore,
                       SettingsStore settingsStore,
                       CameraStore cameraStore,
                       RotationStore rotationStore,
                       ZoomStore zoomStore,
                       TimerStore timerStore,
                       RootViewControllerPlugin rootViewControllerPlugin,
                       PreviewOverlayControlsPlugin previewOverlayControlsPlugin,
                       ManualControlsPlugin manualControlsPlugin) {
        this.photoStore = photoStore;
        this.sessionStore = sessionStore;
        this.settingsStore = settingsStore;
        this.cameraStore = cameraStore;
        this.rotationStore = rotationStore;
        this.zoomStore = zoomStore;
        this.timerStore = timerStore;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
        this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
        this.manualControlsPlugin = manualControlsPlugin;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // The views are captured before any tracking starts, because every subscriber below
        // dereferences these fields.
        zoomDottedWheelContainer = rootViewControllerPlugin.getZoomDottedWheelContainer();
        zoomDottedWheel = rootViewControllerPlugin.getZoomDottedWheel();
        zoomValueIndicator = rootViewControllerPlugin.getZoomValueIndicator();
        zoomSuffix = activity.getString(R.string.zoom_suffix);

        startTrackingUiChanges();
        startTrackingSessionChanges();

        // Photo updates are considered only while the current camera mode is auto or manual; in
        // other modes they are dropped and the last applied enabled state stays.
        // distinctUntilChanged applies the readiness flag only when it flips.
        track(photoStore.flowable()
                .filter(photoState -> ((CameraMode) settingsStore.getValueOf(Settings.CameraMode.class)).isAutoOrManual())
                .map(photoState -> photoState.status.isReady())
                .distinctUntilChanged()
                .subscribe(enabled -> {
                    zoomValueIndicator.setEnabled(enabled);
                    // The wheel gets the inverse flag for its look and the plain flag for input,
                    // so a not-ready photo state both greys it and blocks touches.
                    zoomDottedWheel.setVisuallyDisabled(!enabled);
                    zoomDottedWheel.setEnabled(enabled);
                }));

        // Update value indicator and wheel on zoom updates
        track(zoomStore.flowable()
                .filter(zoomState -> cameraStore.state().status != CameraState.CameraStatus.CLOSED)
                .map(zoomState -> Float.parseFloat(String.format(Locale.US, "%.1f", zoomState.currentZoom)))
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(zoom -> {
                    // The label shows the matching wheel entry's own text followed by the suffix,
                    // and the wheel selects that same entry.
                    zoomValueIndicator.setTextValue(getWheelValueForZoom(zoom) + zoomSuffix);
                    zoomDottedWheel.setSelectedValue(getWheelValueForZoom(zoom));
                }));

        // scan holds the previous status as its accumulator. With no seed, the first status passes
        // through without calling the lambda, so the initial state never animates. The bare
        // subscribe() is enough because all side effects happen inside scan.
        track(timerStore
                .flowable()
                .filter(timerState -> isZoomAllowed())
                .map(timerState -> timerState.status)
                .distinctUntilChanged()
                .scan((oldValue, newValue) -> {
                    // A done status fades the container back in only right after TICKING; a done
                    // status following any other status leaves visibility unchanged.
                    if (oldValue == TimerState.TimerStatus.TICKING && newValue.isDone()) {
                        ViewAnimations.fadeIn(zoomDottedWheelContainer, 300);
                    } else if (newValue == TimerState.TimerStatus.TICKING) {
                        ViewAnimations.fadeOut(zoomDottedWheelContainer, 300, View.GONE);
                    }
                    return newValue;
                })
                .subscribe());
    }

    /**
     * take(1) wires the listeners once, on the first READY session that allows zoom, and later
     * sessions keep them. If no READY emission ever passes isZoomAllowed, no listeners get
     * attached.
     */
    private void startTrackingSessionChanges() {
        track(sessionStore.flowable()
                .filter(sessionState -> sessionState.status == SessionState.SessionStatus.READY && isZoomAllowed())
                .take(1L)
                .subscribe(sessionState -> {
                    zoomValueIndicator.setAssociatedWheel(zoomDottedWheel);
                    zoomDottedWheel.setOnDottedWheelChangeListener(new DottedWheel.OnDottedWheelChangeListener() {
                        @Override
                        public void onValueSelected(CharSequence value) {
                            // Dispatches only when the picked value differs from the stored zoom.
                            // Because the store holds the unrounded value, a stored 1.97 with
                            // "2.0" selected still dispatches 2.0, while re-picking an exactly
                            // equal value does nothing.
                            if (((ZoomState)zoomStore.state()).currentZoom != Float.parseFloat(value.toString())) {
                                dispatcher.dispatch(new ChangeZoomAction(Float.parseFloat(value.toString())));
                            }
                        }

                        @Override
                        public void onValueSelectedWithIcon(CharSequence value, int resId) {
                        }
                    });

                    zoomValueIndicator.setOnClickListener(view -> {
                        // A tap toggles between 1x and 2x: exactly 1.0 goes to 2.0, and any other
                        // zoom, such as 1.5 or 3.0, goes back to 1.0.
                        float zoom = ((ZoomState)zoomStore.state()).currentZoom == 1.f ? 2.f : 1.f;
                        dispatcher.dispatch(new ChangeZoomAction(zoom));
                    });

                    zoomValueIndicator.setOnLongClickListener(view -> {
                        // A long press reveals the wheel, which the camera-change
                        // handler otherwise leaves closed.
                        ViewAnimations.fadeIn(zoomDottedWheel, 300);
                        // Returning true marks the long press as handled, so the tap listener
                        // above does not also fire.
                        return true;
                    });
                }));

        // Show or hide wheel on camera type changed
        track(FluxUtil.combined(settingsStore, sessionStore)
                .filter(store -> sessionStore.state().status == SessionState.SessionStatus.READY)
                .map(store -> new Pair<>(settingsStore.getValueOf(Settings.CameraId.class), settingsStore.getValueOf(Settings.CameraMode.class)))
                .distinctUntilChanged()
                .map(pair -> isZoomAllowed())
                .subscribe(value -> {
                    // This runs on each change of the camera id or mode pair while the session is
                    // READY, compared with Pair.equals. The wheel itself is always collapsed, and
                    // the container and indicator are shown only when zoom is allowed. For
                    // example, switching to camera id "1" hides both.
                    zoomDottedWheel.setVisibility(View.GONE);
                    zoomDottedWheelContainer.setVisibility(value ? View.VISIBLE : View.GONE);
                    zoomValueIndicator.setVisibility(value ? View.VISIBLE : View.GONE);
                }));
    }

    private void startTrackingUiChanges() {
        // Hide wheel on screen clicked
        track(previewOverlayControlsPlugin.getPreviewClickedFlowable()
                .filter(sharedEvent -> isZoomAllowed())
                .subscribe(event -> {
                    // A preview tap with the wheel open only closes it and marks the shared event
                    // consumed if nothing did so yet; with the wheel hidden the event is left
                    // untouched.
                    if (zoomDottedWheel.getVisibility() == View.VISIBLE) {
                        if (!event.isConsumed()) {
                            event.consume();
                        }
                        zoomDottedWheel.setVisibility(View.GONE);
                    }
                }));

        track(previewOverlayControlsPlugin.getScaleGestureFlowable()
                .filter(aFloat -> isZoomAllowed())
                .subscribe(scale -> {
                    // The pinch factor multiplies the stored zoom, so 2.0 with a scale of 1.1
                    // dispatches 2.2. The product is sent as is, without rounding or clamping
                    // here.
                    float zoom = ((ZoomState) zoomStore.state()).currentZoom;
                    zoom *= scale;
                    dispatcher.dispatch(new ChangeZoomAction(zoom));
                }));

        // Hide or show on manual controls shown
        track(manualControlsPlugin.getManualControlItemClickedFlowable()
                .filter(aBoolean -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL))
                .subscribe(manual -> {
                    // This runs only in PHOTO_MANUAL mode: true fades the container out and leaves
                    // it GONE, false fades it back in.
                    if (manual) {
                        ViewAnimations.fadeOut(zoomDottedWheelContainer, 300, View.GONE);
                    } else {
                        ViewAnimations.fadeIn(zoomDottedWheelContainer, 300);
                    }
                }));

        track(rotationStore.flowable()
                .subscribe(rotationState -> {
                    // Rotation is applied without the isZoomAllowed gate, so the wheel and
                    // indicator turn even while hidden.
                    zoomDottedWheel.setOrientationWithAnimation(rotationState.rotation);
                    zoomValueIndicator.setRotationWithAnimation(rotationState.rotation);
                }));
    }

    /**
     * Scans the wheel's entries for one whose parsed float exactly equals zoom and returns that
     * entry's own text. It returns null before onCreate sets the wheel or when nothing matches.
     * Exact equality holds because callers pass a value already rounded to one decimal; an entry
     * that is not numeric makes parseFloat throw NumberFormatException.
     */
    private CharSequence getWheelValueForZoom(float zoom) {
        if (zoomDottedWheel == null) {
            return null;
        }

        for (CharSequence value : zoomDottedWheel.getValues()) {
            float floatValue = Float.parseFloat(value.toString());
            if (floatValue == zoom) {
                return value;
            }
        }

        return null;
    }

    /**
     * Zoom is blocked while the code scanner is enabled, on camera id "1", and in PANORAMA,
     * SLOWMOTION and PORTRAIT modes. Store state is read on each call, so every filter using it
     * decides per emission.
     */
    private boolean isZoomAllowed() {
        return !photoStore.state().codeScannerEnabled && !settingsStore.match(Settings.CameraId.class, "1") && !settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA) && !settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION) && !settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT);
    }

    public abstract static class PluginAccessor {
        /**
         * Upcast used to bind this plugin as a plain Plugin; it returns the same object unchanged.
         */
        static Plugin asCommonPlugin(ZoomControlsPlugin bindTarget) {
            return bindTarget;
        }
    }
}
