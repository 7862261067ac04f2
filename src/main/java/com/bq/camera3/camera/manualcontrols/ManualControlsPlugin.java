/*
 * Shows a row of manual control buttons, a value wheel and an auto button while the camera is in
 * manual photo mode. Session, settings, photo, timer, rotation and preview-tap streams decide when
 * these views fade in or out. The buttons are built once, the first time the session is ready in
 * manual mode. Clicking a button opens the wheel for that control, and wheel movements dispatch
 * change actions for its setting. The auto button or a long press switches the setting back to its
 * default. manualControlsMap, the order-sorted descriptor list and the single wheelValueListener
 * subscription are shared by every handler.
 */
package com.bq.camera3.camera.manualcontrols;

import android.app.Activity;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues;
import com.bq.camera3.camera.timer.TimerState;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.camera.views.ManualControlsWheel;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.LensUtils;
import com.bq.camera3.util.ViewAnimations;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ManualControlsPlugin extends SimplePlugin {

    /**
     * One second in nanoseconds; a capture at or above this exposure time hides the controls while
     * it runs.
     */
    private static final long LONG_EXPOSURE_TIME_PROGRESS_LIMIT = TimeUnit.SECONDS.toNanos(1);

    private final SessionStore sessionStore;
    private final CameraStore cameraStore;
    private final PhotoStore photoStore;
    private final TimerStore timerStore;
    private final SettingsStore settingsStore;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    private final PreviewOverlayControlsPlugin previewOverlayControlsPlugin;
    /**
     * Emits true when a button opens the wheel and false when the wheel is closed.
     */
    private final PublishProcessor<Boolean> manualControlItemClickedFlowable = PublishProcessor.create();
    private final List<ManualControlDescriptor> manualControlDescriptorList = new ArrayList<>();
    private final RotationStore rotationStore;

    /**
     * Resolved only once, when the session first becomes ready in manual mode.
     */
    private dagger.Lazy<Set<ManualControlDescriptor>> lazyManualControlDescriptorSet;
    private ViewGroup manualControlButtonsContainer;
    /**
     * Empty until the buttons are built, so every lookup before then returns null.
     */
    private HashMap<CaptureRequest.Key, TextView> manualControlsMap = new HashMap<>();
    private ManualControlsWheel manualControlWheel;
    private ImageView manualControlAutoButton;
    /**
     * The one active wheel subscription; it is disposed before each button click replaces it.
     */
    private Disposable wheelValueListener;

    ManualControlsPlugin(SessionStore sessionStore, CameraStore cameraStore, PhotoStore photoStore, TimerStore timerStore,
                         SettingsStore settingsStore, RootViewControllerPlugin rootViewControllerPlugin,
                         PreviewOverlayControlsPlugin previewOverlayControlsPlugin,
                         dagger.Lazy<Set<ManualControlDescriptor>> manualControlDescriptorSet,
                         RotationStore rotationStore) {
        this.sessionStore = sessionStore;
        this.cameraStore = cameraStore;
        this.photoStore = photoStore;
        this.timerStore = timerStore;
        this.settingsStore = settingsStore;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
        this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
        this.lazyManualControlDescriptorSet = manualControlDescriptorSet;
        this.rotationStore = rotationStore;

        Collections.sort(manualControlDescriptorList, (m1, m2) -> Integer.compare(m1.getOrder(), m2.getOrder()));
    }

    @Override
    public void onCreate(Activity activity, Bundle state) {
        super.onCreate(activity, state);

        manualControlButtonsContainer = rootViewControllerPlugin.getManualControlsContainer();
        manualControlWheel = rootViewControllerPlugin.getManualControlsWheel();
        manualControlWheel.setVisibility(View.GONE);
        manualControlAutoButton = rootViewControllerPlugin.getManualControlsAutoButton();
        // Acts only on the selected button, and selectItem keeps at most one selected. If that
        // setting is at its default (auto), the wheel's current index is applied as a manual
        // value; otherwise the setting is switched to auto.
        manualControlAutoButton.setOnClickListener(button -> {
            for (Map.Entry<CaptureRequest.Key, TextView> entry : manualControlsMap.entrySet()) {
                if (entry.getValue().isSelected()) {
                    TextView textView = entry.getValue();
                    ManualControlDescriptor descriptor = getDescriptorFromList(entry.getKey());
                    if (isAutoValueSet(descriptor)) {
                        setWheelValue(manualControlWheel.getSelectedItem(), textView, descriptor);
                    } else {
                        setAutoValue(textView, descriptor);
                    }
                }
            }
        });

        startTrackingSessionChanges();
        startTrackingPhotoChanges();
        startTrackingSettingsChanges();
        startTrackingUiChanges();
        startTrackingTimerChanges();
    }

    private void startTrackingSessionChanges() {
        // Builds the buttons once, at the first emission where the session is READY, capabilities
        // are loaded, video stabilization is supported and the mode is PHOTO_MANUAL; take(1) ends
        // the subscription after that.
        track(FluxUtil.combined(sessionStore, cameraStore, settingsStore)
                .filter(s -> sessionStore.state().status == SessionState.SessionStatus.READY
                        && !cameraStore.state().capabilities.isEmpty()
                        && cameraStore.getCurrentCapabilities().isVideoStabilizationSupported()
                        && settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL))
                .take(1)
                .subscribe(s -> {
                    // Sorting by getOrder matters because initManualControlButton appends each
                    // button to the container: orders 3, 1, 2 give buttons in the order 1, 2, 3.
                    manualControlDescriptorList.addAll(lazyManualControlDescriptorSet.get());
                    Collections.sort(manualControlDescriptorList, (m1, m2) -> Integer.compare(m1.getOrder(), m2.getOrder()));
                    for (ManualControlDescriptor manualControlDescriptor : manualControlDescriptorList) {
                        manualControlsMap.put(manualControlDescriptor.getKey(), initManualControlButton(manualControlDescriptor));
                    }
                    // The rotation stream may have emitted before these buttons existed, so the
                    // current rotation is applied to them here.
                    RotationUtil.rotate(manualControlButtonsContainer, rotationStore.state().rotation);
                    updateButtonsState();
                })
        );

        // Runs on every settings emission, with no distinct filter. Controls show only in manual
        // photo mode on camera id "0" with the code scanner off; in any other case they are hidden
        // and deselected.
        track(settingsStore.flowable()
                .map(settings -> !photoStore.state().codeScannerEnabled
                        && settings.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL)
                        && settings.match(Settings.CameraId.class, "0"))
                .subscribe(active -> {
                    if (active) {
                        showManualControls();
                    } else {
                        hideManualControls();
                        deselectAllManualControls();
                    }
                })
        );
    }

    private void startTrackingPhotoChanges() {
        // After the status filter, each item is whether the wheel is visible. scan skips its
        // function for the first item; after that, the first argument is the wheel visibility at
        // the previous status change and the second is the visibility now. Returning the second
        // makes it the first argument next time.
        track(photoStore.publishFlowable()
                .map(photoState -> photoState.status)
                .distinctUntilChanged()
                .map(photoStatus -> manualControlWheel.getVisibility() == View.VISIBLE)
                .scan((active, photoStatus) -> {
                    if (!settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL)) {
                        return photoStatus;
                    }

                    Long exposureTime = settingsStore.getValueOf(CaptureSettings.ExposureTime.class);

                    // Controls are hidden during a capture only for long exposures or bursts. For
                    // example, 2,000,000,000 ns is at least the 1,000,000,000 ns limit, so they
                    // hide. When the capture finishes they show again, and the wheel comes back if
                    // it was visible at the previous status change.
                    if (photoStore.state().status == PhotoState.PhotoStatus.TAKING
                            && (exposureTime >= LONG_EXPOSURE_TIME_PROGRESS_LIMIT || photoStore.state().bursting)) {
                        hideManualControls();
                    } else if (photoStore.state().status.isFinished()) {
                        showManualControls();
                        if (active) {
                            ViewAnimations.fadeIn(manualControlWheel, 300);
                            ViewAnimations.fadeIn(manualControlAutoButton, 300);
                        }
                    }

                    return photoStatus;
                })
                .subscribe()
        );
    }

    private void startTrackingSettingsChanges() {
        // Only these six capture settings are kept, so distinctUntilChanged ignores changes to any
        // other setting. Labels, enabled state and icons are refreshed only in manual photo mode.
        track(settingsStore.flowable()
                .map(settings -> LensUtils.filterSettings(settings.settings, Arrays.asList(
                        CaptureSettings.ManualFocus.class,
                        CaptureSettings.AutoFocusMode.class,
                        CaptureSettings.WhiteBalance.class,
                        CaptureSettings.Iso.class,
                        CaptureSettings.ExposureTime.class,
                        CaptureSettings.ExposureCompensationInManualMode.class
                )))
                .distinctUntilChanged()
                .filter(map -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL))
                .subscribe(map -> {
                    updateButtonsLabels();
                    updateButtonsState();
                    updateButtonsIcons();
                }));

        // Turning HDR to any value but OFF closes the wheel. This is skipped while the buttons are
        // not built yet (empty map) or while manual focus is the open control.
        track(settingsStore.flowable()
                .map(settings -> settings.getValueOf(CaptureSettings.Hdr.class))
                .distinctUntilChanged()
                .filter(hdrValues -> !manualControlsMap.isEmpty() &&
                        !isManualFocusSelected() &&
                        !hdrValues.equals(CaptureSettingsValues.HdrValues.OFF))
                .subscribe(hdrValues -> {
                    // Disposing first stops wheel events during the fade-out from dispatching more
                    // changes.
                    disposeListener();
                    ViewAnimations.fadeOut(manualControlWheel, 300, View.INVISIBLE);
                    ViewAnimations.fadeOut(manualControlAutoButton, 300, View.INVISIBLE);
                    deselectAllManualControls();
                }
                ));
    }

    private void startTrackingUiChanges() {
        track(rotationStore.flowable().subscribe(rotation -> {
            RotationUtil.rotate(manualControlButtonsContainer, rotation.rotation);
            RotationUtil.rotate(manualControlAutoButton, rotation.rotation);
            manualControlWheel.setOrientation(rotation.orientation);
        }));
        // Emissions are dropped while the code scanner is on, so the last mode decision stays in
        // effect. distinctUntilChanged reacts only to entering or leaving manual mode.
        track(settingsStore.flowable()
                .filter(settings -> !photoStore.state().codeScannerEnabled)
                .map(settings -> settings.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL))
                .distinctUntilChanged()
                .subscribe(active -> {
                    if (active) {
                        showManualControls();
                        updateButtonsLabels();
                    } else {
                        hideManualControls();
                        deselectAllManualControls();
                    }
                })
        );

        // A preview tap while the wheel is visible marks the shared event consumed if it is not
        // already, then closes the wheel and deselects every button.
        track(previewOverlayControlsPlugin.getPreviewClickedFlowable()
                .subscribe(motionEventShareEvent -> {
                    if (manualControlWheel.getVisibility() == View.VISIBLE) {
                        if (!motionEventShareEvent.isConsumed()) {
                            motionEventShareEvent.consume();
                        }

                        deselectAllManualControls();
                        ViewAnimations.fadeOut(manualControlWheel, 300, View.INVISIBLE);
                        ViewAnimations.fadeOut(manualControlAutoButton, 300, View.INVISIBLE);
                        manualControlItemClickedFlowable.onNext(false);
                    }
                })
        );
    }

    private void startTrackingTimerChanges() {
        // Compares each timer status with the previous one. Going from TICKING to a done status
        // shows the controls again, but only under the same capability gate and manual mode used
        // to build them. Any TICKING status hides them.
        track(timerStore.flowable()
                .map(t -> t.status)
                .scan((last, current) -> {
                    if (last == TimerState.TimerStatus.TICKING && current.isDone()) {

                        final boolean isManualMode = settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL);
                        final boolean manualControlFlag = !cameraStore.state().capabilities.isEmpty()
                                && cameraStore.getCurrentCapabilities().isVideoStabilizationSupported();

                        if (manualControlFlag && isManualMode) {
                            showManualControls();
                        }
                    } else if (current == TimerState.TimerStatus.TICKING) {
                        hideManualControls();
                    }

                    return current;
                })
                .subscribe()
        );
    }

    private void showManualControls() {
        // Skipped when the container is already visible, so repeated show calls do not start a new
        // fade.
        if (manualControlButtonsContainer.getVisibility() != View.VISIBLE) {
            ViewAnimations.fadeIn(manualControlButtonsContainer, 300);
        }
    }

    private void hideManualControls() {
        // INVISIBLE rather than GONE keeps the views' layout space while they are hidden.
        ViewAnimations.fadeOut(manualControlButtonsContainer, 300, View.INVISIBLE);
        ViewAnimations.fadeOut(manualControlWheel, 300, View.INVISIBLE);
        ViewAnimations.fadeOut(manualControlAutoButton, 300, View.INVISIBLE);
    }

    /**
     * Clears selection only; the wheel's visibility is left as it is.
     */
    private void deselectAllManualControls() {
        for (int i = 0; i < manualControlButtonsContainer.getChildCount(); i++) {
            View view = manualControlButtonsContainer.getChildAt(i);
            if (view.isSelected()) {
                view.setSelected(false);
            }
        }
    }

    public Flowable<Boolean> getManualControlItemClickedFlowable() {
        return manualControlItemClickedFlowable;
    }

    /**
     * Called once per descriptor when buttons are built. The view is inflated without a parent and
     * appended to the container at the end. The tag holds the key's string form.
     */
    private TextView initManualControlButton(ManualControlDescriptor item) {
        TextView button = (TextView) LayoutInflater.from(activity)
                .inflate(R.layout.manual_controls_item, null);
        button.setTag(item.getKey().toString());
        // Must come before the getters below, which return the arrays this call fills.
        item.loadValues(activity.getResources(), cameraStore.getCurrentCapabilities());
        final String[] values = item.getValues();
        final String[] labels = item.getLabels();

        button.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconResId(), 0, 0);
        // Values must be non-empty numeric strings, or parseFloat throws. With values {"3200",
        // "100"}, 3200 > 100, so the list counts as descending, which findClosestIndex is told.
        boolean descendingOrder = Float.parseFloat(values[0]) > Float.parseFloat(values[values.length - 1]);
        // Read once here and kept by the click listener for the life of the button.
        Object defaultValue = settingsStore.getDefaultValueOf(item.getSettingClass());

        updateButtonLabel(item, button);

        // Each click disposes the previous wheel subscription, then toggles this button and clears
        // all others. When the button ends up selected, the wheel and auto button fade in, the
        // auto button is hidden for exposure compensation, and true is emitted. When it ends up
        // deselected, they fade out and false is emitted.
        button.setOnClickListener(view -> {
            disposeListener();
            selectItem(item.getKey());
            manualControlWheel.resetEdgeImages();

            if (button.isSelected()) {
                ViewAnimations.fadeIn(manualControlWheel, 300);
                ViewAnimations.fadeIn(manualControlAutoButton, 300);
                if (item.getKey().equals(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION)) {
                    manualControlAutoButton.setVisibility(View.INVISIBLE);
                } else {
                    manualControlAutoButton.setVisibility(View.VISIBLE);
                }
                manualControlItemClickedFlowable.onNext(true);
            } else {
                ViewAnimations.fadeOut(manualControlWheel, 300, View.INVISIBLE);
                ViewAnimations.fadeOut(manualControlAutoButton, 300, View.INVISIBLE);
                manualControlItemClickedFlowable.onNext(false);
            }

            if (item.getKey().equals(CaptureRequest.LENS_FOCUS_DISTANCE)) {
                manualControlWheel.setEdgeImages(R.drawable.ic_focus_macro, R.drawable.ic_focus_landscape);
            }
            // The wheel is reloaded with this control's labels on every click, since other buttons
            // share it.
            manualControlWheel.setValuesAndSuffix(labels, item.getUnit());
            Object value = settingsStore.state().settings.get(item.getSettingClass()).value();
            boolean isValueDefault = value.equals(defaultValue);
            // At the default (auto), the wheel points at the descriptor's default value for the
            // current capabilities; otherwise it points at the entry closest to the stored value.
            int currentValueIndex = ManualControlsFormatter.findClosestIndex(values,
                    isValueDefault
                            ? item.getDefaultValue(cameraStore.getCurrentCapabilities())
                            : value.toString(),
                    descendingOrder);

            manualControlWheel.setSelectedItem(currentValueIndex);
            manualControlWheel.setShowOnlyValues(shouldShowInnerValues(item));
            // At default, the wheel is greyed and the auto button shown as selected.
            manualControlWheel.setVisuallyDisabled(value.equals(defaultValue));

            manualControlAutoButton.setSelected(value.equals(defaultValue));

            // Debounce keeps only the position the wheel stays at for 100 ms. RxJava's debounce
            // emits on its computation scheduler, so results are moved back to the main thread
            // before views are touched.
            wheelValueListener = manualControlWheel.getValuesFlowable()
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(i -> setWheelValue(i, button, item));
        });
        // A long press sets auto whether or not the button is selected. Returning true consumes
        // the long press, so no click also fires.
        button.setOnLongClickListener(view -> {
            setAutoValue(button, item);
            return true;
        });
        manualControlButtonsContainer.addView(button);

        return button;
    }

    private void disposeListener() {
        // Null until the first button click.
        if (wheelValueListener != null) {
            wheelValueListener.dispose();
        }
    }

    /**
     * True only when the focus-distance button exists and is the selected one.
     */
    private boolean isManualFocusSelected() {
        for (Map.Entry<CaptureRequest.Key, TextView> entry : manualControlsMap.entrySet()) {
            if (entry.getKey().equals(CaptureRequest.LENS_FOCUS_DISTANCE) && entry.getValue().isSelected()) {
                return true;
            }
        }

        return false;
    }

    private void updateButtonsLabels() {
        for (ManualControlDescriptor item : manualControlDescriptorList) {
            updateButtonLabel(item, manualControlsMap.get(item.getKey()));
        }
    }

    /**
     * At the default, the button shows the auto label. Otherwise it shows the label of the entry
     * closest to the stored value plus the unit, trimmed: label "100" with an empty unit gives
     * "100 ", which trims to "100".
     */
    private void updateButtonLabel(ManualControlDescriptor descriptor, TextView button) {
        String[] values = descriptor.getValues();
        Object value = settingsStore.state().settings.get(descriptor.getSettingClass()).value();

        if (value.equals(settingsStore.getDefaultValueOf(descriptor.getSettingClass()))) {
            button.setText(descriptor.getAutoLabel(activity.getResources()));
        } else {
            boolean descendingOrder = Float.parseFloat(values[0]) > Float.parseFloat(values[values.length - 1]);
            int index = ManualControlsFormatter.findClosestIndex(values, value.toString(), descendingOrder);
            String currentValueString = getLabelForValue(descriptor, values[index]);
            button.setText((currentValueString + ' ' + descriptor.getUnit()).trim());
        }
    }

    private void updateButtonsState() {
        // Exposure counts as manual when ISO is not 0 or exposure time is not AUTO. The
        // compensation button is then disabled and drawn at half opacity. The null check covers
        // calls before the buttons exist.
        boolean exposureIsManual = !settingsStore.match(CaptureSettings.Iso.class, 0) || !settingsStore.match(CaptureSettings.ExposureTime.class, CaptureSettings.ExposureTime.AUTO);

        TextView exposureCompensationButton = manualControlsMap.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION);
        if (exposureCompensationButton != null) {
            exposureCompensationButton.setEnabled(!exposureIsManual);
            exposureCompensationButton.setAlpha(exposureIsManual ? 0.5f : 1f);
        }
    }

    private void updateButtonsIcons() {
        // Both the ISO and exposure-time buttons switch to their active icons only when exposure
        // time is manual.
        boolean isExposureTimeManual = !settingsStore.match(CaptureSettings.ExposureTime.class, CaptureSettings.ExposureTime.AUTO);

        TextView isoButton = manualControlsMap.get(CaptureRequest.SENSOR_SENSITIVITY);
        TextView exposureButton = manualControlsMap.get(CaptureRequest.SENSOR_EXPOSURE_TIME);

        if (isoButton != null) {
            int res = isExposureTimeManual ? R.drawable.selector_iso_active_button : R.drawable.selector_iso_button;
            isoButton.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
        }
        if (exposureButton != null) {
            int res = isExposureTimeManual ? R.drawable.selector_exposure_time_active_button : R.drawable.selector_exposure_time_button;
            exposureButton.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
        }
    }

    private boolean shouldShowInnerValues(ManualControlDescriptor item) {
        return item.getKey().equals(CaptureRequest.SENSOR_SENSITIVITY)//ISO
                || item.getKey().equals(CaptureRequest.SENSOR_EXPOSURE_TIME); //Shutter Speed
    }

    /**
     * Exposure compensation takes its labels from a resource array, not the descriptor. Labels are
     * matched by position to the entry in the values array that equals value exactly, so the two
     * arrays must line up. An empty string is returned when nothing matches.
     */
    private String getLabelForValue(ManualControlDescriptor item, Object value) {
        String[] values;
        if (item.getKey().equals(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION)) {
            values = activity.getResources().getStringArray(R.array.pref_camera_exposure_compensation_labels);
        } else {
            values = item.getLabels();
        }

        String[] keys = item.getValues();
        String result = "";
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(value.toString())) {
                result = values[i];
                break;
            }
        }
        return result;
    }

    /**
     * Linear search by key; returns null when no descriptor has that key.
     */
    private ManualControlDescriptor getDescriptorFromList(CaptureRequest.Key key) {
        ManualControlDescriptor request = null;

        for (ManualControlDescriptor descriptor : manualControlDescriptorList) {
            if (descriptor.getKey().equals(key)) {
                request = descriptor;
                break;
            }
        }

        return request;
    }

    /**
     * Auto means the stored value equals the store's default for that setting.
     */
    private boolean isAutoValueSet(ManualControlDescriptor descriptor) {
        return settingsStore.state()
                .settings.get(descriptor.getSettingClass())
                .value()
                .equals(settingsStore.getDefaultValueOf(descriptor.getSettingClass()));
    }

    /**
     * i indexes the descriptor's values. Leaving auto clears the auto button and un-greys the
     * wheel before the change action is dispatched.
     */
    private void setWheelValue(Integer i, TextView textView, ManualControlDescriptor descriptor) {
        final String[] values = descriptor.getValues();
        manualControlAutoButton.setSelected(false);
        manualControlWheel.setVisuallyDisabled(false);
        dispatcher.dispatchOnUi(descriptor.createChangeAction(values[i]));
        textView.setSelected(true);
    }

    /**
     * The auto button and the greyed wheel are updated only when this button is the open one; for
     * a long press on another button, only its text and the setting change. The text is set right
     * away, before the store emits the new setting.
     */
    private void setAutoValue(TextView textView, ManualControlDescriptor descriptor) {
        if (textView.isSelected()) {
            manualControlAutoButton.setSelected(true);
            manualControlWheel.setVisuallyDisabled(true);
        }
        textView.setText(descriptor.getAutoLabel(activity.getResources()));
        dispatcher.dispatch(descriptor.getAutoChangeAction());
    }

    /**
     * Toggles the target button and clears every other child, so at most one button is selected.
     * Every child of the container must be a TextView, because of the cast.
     */
    private void selectItem(CaptureRequest.Key key) {
        TextView manualControlItem = manualControlsMap.get(key);
        for (int j = 0; j < manualControlButtonsContainer.getChildCount(); j++) {
            TextView childView = (TextView) manualControlButtonsContainer.getChildAt(j);
            if (manualControlItem.equals(childView)) {
                if (childView.isSelected()) {
                    childView.setSelected(false);
                } else {
                    childView.setSelected(true);
                }
            } else {

                if (childView.isSelected()) {
                    childView.setSelected(false);
                }
            }
        }
    }
}
