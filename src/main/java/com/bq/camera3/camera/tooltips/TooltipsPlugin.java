/*
 * Shows a camera-mode label for a few seconds when the plugin starts or the camera mode changes.
 * At other times it shows the tooltips of the first priority group, in ascending priority order,
 * that has a tooltip whose shouldShow is true. onCreate binds the views, sorts the injected
 * tooltips and subscribes to many stores. Most subscriptions re-run updateTooltips, while
 * rotation, session and preview changes re-run updateTooltipsLayout to reposition everything for
 * the current angle and preview shape. While the mode label is visible every other tooltip stays
 * hidden, and a 3.5-second timer later hides the label and re-evaluates the groups.
 */
package com.bq.camera3.camera.tooltips;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.Flowable;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfStatus;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore;
import com.bq.camera3.camera.hardware.session.SessionState.SessionStatus;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState.PanoramaStatus;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.scenedetection.SceneDetectionState;
import com.bq.camera3.camera.scenedetection.SceneDetectionStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.views.RotatableContainer;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.PluginProperties;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.ViewAnimations.AspectRatio;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Plugin used to display camera tooltips on screen.
 */
public class TooltipsPlugin extends SimplePlugin {

    private final SessionStore sessionStore;
    private final PhotoStore photoStore;
    private final CameraStore cameraStore;
    private final RotationStore rotationStore;
    private final ThreeAStore threeAStore;
    private final SceneDetectionStore sceneDetectionStore;
    private final BokehDualCameraStore bokehDualCameraStore;
    private final BokehSingleCameraStore bokehSingleCameraStore;
    private final VideoStore videoStore;
    private final FaceDetectionStore faceDetectionStore;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    /**
     * After onCreate this list is sorted by ascending getPriority, so tooltips of equal priority
     * sit next to each other. The group walk in updateTooltips depends on that ordering.
     */
    private final List<Tooltip> tooltipList;

    @BindView(R.id.camera_mode_tooltip)
    TextView cameraModeTooltip;

    @BindView(R.id.priority_group_tooltip_container)
    LinearLayout priorityGroupTooltipContainer;

    /**
     * Obtained in onCreate from the root view controller. It stays null, like the bound views,
     * when the code scanner is enabled at creation.
     */
    private RotatableContainer tooltipRotatableContainer;
    /**
     * Pending timer that hides the camera-mode label. It is replaced each time the label is shown.
     */
    private Disposable hideCameraModeTooltipDisposable;
    private final SettingsStore settingsStore;
    private final PanoramaStore panoramaStore;
    private final PreviewStore previewStore;

    TooltipsPlugin(SessionStore sessionStore, PhotoStore photoStore, CameraStore cameraStore,
                   RotationStore rotationStore, SettingsStore settingsStore, ThreeAStore threeAStore,
                   PreviewStore previewStore, SceneDetectionStore sceneDetectionStore,
                   BokehDualCameraStore bokehDualCameraStore, BokehSingleCameraStore bokehSingleCameraStore,
                   VideoStore videoStore, PanoramaStore panoramaStore, FaceDetectionStore faceDetectionStore,
                   RootViewControllerPlugin rootViewControllerPlugin, Map<Class<?>, Tooltip> tooltipMap) {
        super();
        this.sessionStore = sessionStore;
        this.photoStore = photoStore;
        this.cameraStore = cameraStore;
        this.rotationStore = rotationStore;
        this.settingsStore = settingsStore;
        this.threeAStore = threeAStore;
        this.previewStore = previewStore;
        this.sceneDetectionStore = sceneDetectionStore;
        this.bokehDualCameraStore = bokehDualCameraStore;
        this.bokehSingleCameraStore = bokehSingleCameraStore;
        this.videoStore = videoStore;
        this.panoramaStore = panoramaStore;
        this.faceDetectionStore = faceDetectionStore;
        this.rootViewControllerPlugin = rootViewControllerPlugin;

        // Copies the map's values. Their order is whatever the map yields until onCreate sorts
        // them.
        this.tooltipList = new ArrayList<>(tooltipMap.values());
    }

    @Override
    public PluginProperties getProperties() {
        return PluginProperties.FULL;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // With the code scanner on, the plugin binds no views and subscribes to nothing. onStart
        // makes the same check and skips the mode label.
        if (photoStore.state().codeScannerEnabled) {
            return;
        }
        tooltipRotatableContainer = rootViewControllerPlugin.getTooltipContainer();
        // Binding must come before updateTooltips, which reads cameraModeTooltip and the group
        // container.
        ButterKnife.bind(this, tooltipRotatableContainer);

        tooltipList.forEach(Tooltip::show);
        // Sorting makes equal priorities contiguous. updateTooltips steps through the list one
        // whole group at a time and would split groups in an unsorted list.
        tooltipList.sort(Comparator.comparingInt(Tooltip::getPriority));

        updateTooltips();

        startTrackingSessionChanges();
        startTrackingPreviewChanges();
        startTrackingPhotoChanges();
        startTrackingUiChanges();
        startTrackingSettingsChanges();
        startTrackingBokehChanges();
        startTrackingScenesChanges();
        startTrackingFocusChanges();
        startTrackingFaceDetectionChanges();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!photoStore.state().codeScannerEnabled) {
            // Shows the label for the mode current at start. The settings subscription drops its
            // first emitted mode.
            showCameraModeTooltip(settingsStore.getValueOf(Settings.CameraMode.class));
        }
    }

    /**
     * Makes the showable tooltips of the first qualifying group visible and hides every tooltip of
     * another priority. Example with priorities 1, 1, 2: index 0 covers the two-member group. If
     * neither member shows, the container is hidden and index jumps by 2 to the priority-2
     * tooltip. If that one shows, all others are hidden, the container is hidden because the group
     * has one member, and the loop stops.
     */
    private void updateTooltips() {
        // While the mode label is up, everything else is hidden and group selection waits until
        // the timer clears the label.
        if (cameraModeTooltip.getVisibility() == View.VISIBLE) {
            hideTooltips();
            return;
        }
        for (int index = 0; index < tooltipList.size(); ) {
            Tooltip tooltip = tooltipList.get(index);
            int priorityGroupTooltips = tooltipsInPriorityGroup(tooltip);
            if (updatePriorityGroupTooltips(tooltip.getPriority())) {
                hideTooltipsWithDifferentPriority(tooltip.getPriority());
                // A single-member group does not use the shared container, so the container is
                // hidden even if an earlier pass showed it.
                if (priorityGroupTooltips == 1) {
                    priorityGroupTooltipContainer.setVisibility(View.GONE);
                }
                break;
            } else {
                priorityGroupTooltipContainer.setVisibility(View.GONE);
            }
            // Jumps past the rest of this group. This is correct only because the list is sorted.
            index += priorityGroupTooltips;
        }
    }

    /**
     * Shows or hides each tooltip of the given priority according to shouldShow, and returns true
     * if at least one became visible. The shared container is shown only when the group has more
     * than one member and one of them shows.
     */
    private boolean updatePriorityGroupTooltips(int priority) {
        boolean priorityGroupVisibleTooltips = false;
        for (Tooltip priorityGroupTooltip : tooltipList) {
            if (priorityGroupTooltip.getPriority() == priority) {
                int priorityGroupTooltips = tooltipsInPriorityGroup(priorityGroupTooltip);
                if (priorityGroupTooltip.shouldShow()) {
                    if (priorityGroupTooltips > 1) {
                        priorityGroupTooltipContainer.setVisibility(View.VISIBLE);
                    }
                    priorityGroupTooltip.makeVisible();
                    priorityGroupVisibleTooltips = true;
                } else {
                    priorityGroupTooltip.makeHidden();
                }
            }
        }
        return priorityGroupVisibleTooltips;
    }

    private void hideTooltips() {
        priorityGroupTooltipContainer.setVisibility(View.GONE);
        tooltipList.forEach(Tooltip::makeHidden);
    }

    private void hideTooltipsWithDifferentPriority(int priority) {
        for (Tooltip tooltip : tooltipList) {
            if (tooltip.getPriority() != priority) {
                tooltip.makeHidden();
            }
        }
    }

    /**
     * The count includes the given tooltip itself, so it is at least 1 for any tooltip in the
     * list.
     */
    private int tooltipsInPriorityGroup(Tooltip tooltip) {
        int priorityGroupCount = 0;
        for (Tooltip priorityGroupTooltip : tooltipList) {
            if (priorityGroupTooltip.getPriority() == tooltip.getPriority()) {
                priorityGroupCount++;
            }
        }
        return priorityGroupCount;
    }

    private void startTrackingSettingsChanges() {
        // Maps settings to the camera mode and drops the first emitted mode. After that it fires
        // only when the mode differs from the previous one, showing the label each time.
        track(settingsStore.flowable()
                .map(state -> state.getValueOf(Settings.CameraMode.class))
                .skip(1L)
                .distinctUntilChanged()
                .subscribe(this::showCameraModeTooltip));
    }

    private void startTrackingPreviewChanges() {
        // Re-lays out the tooltips when the preview size changes, because the portrait top margin
        // depends on the preview's aspect ratio. States with no size yet are ignored.
        track(previewStore.flowable()
                .filter(state -> state.previewSize != null)
                .map(state -> state.previewSize)
                .distinctUntilChanged()
                .subscribe(previewSize -> updateTooltipsLayout(rotationStore.state().orientation)));
    }

    /**
     * Layout and text are set before the label appears, then the other tooltips are hidden, and
     * the hide timer is restarted last.
     */
    private void showCameraModeTooltip(CameraMode cameraMode) {
        updateTooltipsLayout(rotationStore.state().orientation);
        setCameraModeText(cameraMode);
        cameraModeTooltip.setVisibility(View.VISIBLE);
        hideTooltips();
        setTimeTooltipShown();
    }

    private void startTrackingSessionChanges() {
        // distinctUntilChanged runs before the filter, so the layout is redone once per transition
        // into READY, and only when rotation is allowed at that moment.
        track(sessionStore.flowable()
                .map(sessionState -> sessionState.status)
                .distinctUntilChanged()
                .filter(sessionStatus -> sessionStatus == SessionStatus.READY && isTooltipRotationAllowed())
                .subscribe(sessionStatus -> updateTooltipsLayout(rotationStore.state().orientation)));
    }

    private void startTrackingUiChanges() {
        // Each rotation emission re-lays out the tooltips unless the current mode and recording or
        // panorama state forbid rotating them.
        track(rotationStore.flowable()
                .filter(state -> isTooltipRotationAllowed())
                .subscribe(state -> updateTooltipsLayout(state.orientation)));
    }

    private boolean isTooltipRotationAllowed() {
        // && binds tighter than ||, so this reads as one of three cases: a video mode with no
        // active recording, panorama while its status is IDLE, or any non-panorama photo mode.
        return (settingsStore.getValueOf(Settings.CameraMode.class).isVideo() && !videoStore.state()
                .videoStatus.isActive()) || settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA)
                && panoramaStore.state().status == PanoramaStatus.IDLE || settingsStore
                .getValueOf(Settings.CameraMode.class).isNonPanoramaPhoto();
    }

    private void startTrackingPhotoChanges() {
        // Applies to emissions from the photo, settings or three-A stores in non-panorama photo
        // modes. Equal consecutive values are dropped, and after 50 ms without a new one,
        // updateTooltips runs on the main thread, where the views may be changed.
        track(FluxUtil.combined(photoStore, settingsStore, threeAStore)
                .filter(store -> settingsStore.getValueOf(Settings.CameraMode.class).isNonPanoramaPhoto())
                .distinctUntilChanged()
                .debounce(50L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(store -> updateTooltips()));
        // In auto or manual mode this re-evaluates only when bursting switches to true. The end of
        // a burst triggers nothing here.
        track(photoStore.flowable()
                .filter(photoState -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoOrManual())
                .map(photoState -> photoState.bursting)
                .distinctUntilChanged()
                .filter(bursting -> bursting)
                .subscribe(bursting -> updateTooltips()));
    }

    private void startTrackingFocusChanges() {
        // Fires whenever the autofocus lock state flips, in either direction.
        track(threeAStore.flowable()
                .map(state -> state.afState.status == AfStatus.LOCKED)
                .distinctUntilChanged()
                .subscribe(focusLock -> updateTooltips()));
        // Only in PORTRAIT mode with camera id "0", this re-evaluates on each change of lens focus
        // distance.
        track(threeAStore.flowable()
                .filter(state -> settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT) && settingsStore
                        .match(Settings.CameraId.class, "0"))
                .map(state -> state.afState.lensFocusDistance)
                .distinctUntilChanged()
                .subscribe(focusDistance -> updateTooltips()));
    }

    private void startTrackingBokehChanges() {
        // The mapped value is true only when dual-camera bokeh mode is on and the store reports
        // low light. An update fires when that combined value flips, as seen at each store
        // emission.
        track(bokehDualCameraStore.flowable()
                .map(bokehState -> settingsStore.isDualCamBokehMode() && bokehState.lowLight)
                .distinctUntilChanged()
                .subscribe(lowLight -> updateTooltips()));
        // Same pattern for single-camera bokeh, keyed on its low-light scenario flag.
        track(bokehSingleCameraStore.flowable()
                .map(bokehState -> settingsStore.isSingleCamBokehMode() && bokehState.isLowLightScenarioForBokeh)
                .distinctUntilChanged()
                .subscribe(lowLight -> updateTooltips()));
    }

    private void startTrackingScenesChanges() {
        track(sceneDetectionStore.flowable()
                .map(SceneDetectionState::getCurrentScene)
                .distinctUntilChanged()
                .subscribe(scene -> updateTooltips()));
    }

    private void startTrackingFaceDetectionChanges() {
        // Only in PORTRAIT mode with camera id "0", this re-evaluates when the bokeh faces differ
        // from the last value seen.
        track(faceDetectionStore.flowable()
                .filter(state -> settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT) && settingsStore
                        .match(Settings.CameraId.class, "0"))
                .map(state -> state.bokehFaces)
                .distinctUntilChanged()
                .subscribe(faces -> updateTooltips()));
    }

    /**
     * Rotates the shared container to the given angle, then repositions the mode label and each
     * tooltip using margins derived from the current preview.
     */
    private void updateTooltipsLayout(int angle) {
        Pair<Integer, Integer> topOffsets = getTooltipTopMargins();
        int portraitTopOffset = topOffsets.first;
        int landscapeTopOffset = topOffsets.second;
        tooltipRotatableContainer.setAngle(angle);

        updateTooltipsLayoutParams(angle, cameraModeTooltip, portraitTopOffset, landscapeTopOffset);
        for (Tooltip tooltip : tooltipList) {
            View view = tooltip.getView();
            // Members of multi-tooltip groups are positioned through their parent view, so the
            // whole group moves as one. A null view is skipped.
            if (tooltipsInPriorityGroup(tooltip) > 1) {
                view = (View) view.getParent();
            }
            if (view != null) {
                updateTooltipsLayoutParams(angle, view, portraitTopOffset, landscapeTopOffset);
            }
        }
    }

    private void updateTooltipsLayoutParams(int angle, View tooltipView, int portraitTopOffset,
                                            int landscapeTopOffset) {
        // The cast requires the view to carry FrameLayout.LayoutParams; any other params class
        // throws ClassCastException.
        FrameLayout.LayoutParams cameraModeParams = (FrameLayout.LayoutParams) tooltipView
                .getLayoutParams();
        // Angles 0 and 270 anchor at the top, and 90 and 180 at the bottom. Angles 0 and 180 use
        // the portrait offset, and 90 and 270 use the landscape one. Any other angle reapplies the
        // existing gravity and margins unchanged.
        switch (angle) {
            case 0:
                cameraModeParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                cameraModeParams.setMargins(0, portraitTopOffset, 0, 0);
                break;
            case 90:
                cameraModeParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                cameraModeParams.setMargins(0, 0, 0, landscapeTopOffset);
                break;
            case 180:
                cameraModeParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                cameraModeParams.setMargins(0, 0, 0, portraitTopOffset);
                break;
            case 270:
                cameraModeParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                cameraModeParams.setMargins(0, landscapeTopOffset, 0, 0);
                break;
        }
        tooltipView.setLayoutParams(cameraModeParams);
    }

    /**
     * Returns the portrait and landscape offsets in pixels; the landscape one never changes. The
     * portrait offset switches from the standard to the full dimension only when all of these
     * hold: capabilities are known, a preview size exists, the mode is not panorama, and the
     * preview matches one of the listed ratios. Those are RATIO_EIGHTEEN_NINE on an eighteen-nine
     * display, RATIO_SIXTEEN_NINE on any other display, or RATIO_THREE_TWO on either. Panorama,
     * for example, always keeps the standard portrait margin.
     */
    private Pair<Integer, Integer> getTooltipTopMargins() {
        Resources resources = activity.getResources();
        int portraitTopOffset = resources.getDimensionPixelSize(R.dimen.tool_tip_margin_portrait_standard);
        int landscapeTopOffset = resources.getDimensionPixelSize(R.dimen.tool_tip_margin_landscape);
        Size bufferSize = previewStore.state().previewSize;

        boolean nonSquareBufferSize = !cameraStore.state().capabilities.isEmpty() && bufferSize != null &&
                !settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA) &&
                ((cameraStore.getCurrentCapabilities().isEighteenNineDisplay() && AspectRatio.RATIO_EIGHTEEN_NINE
                        .matchesSize(bufferSize)) ||
                        (!cameraStore.getCurrentCapabilities().isEighteenNineDisplay() && AspectRatio.RATIO_SIXTEEN_NINE
                                .matchesSize(bufferSize)) ||
                        AspectRatio.RATIO_THREE_TWO.matchesSize(bufferSize));

        if (nonSquareBufferSize) {
            portraitTopOffset = resources.getDimensionPixelSize(R.dimen.tool_tip_margin_portrait_full);
        }

        return new Pair<>(portraitTopOffset, landscapeTopOffset);
    }

    private void setTimeTooltipShown() {
        // Cancels any pending timer, so repeated mode changes restart the 3.5-second window
        // instead of letting an older timer hide the new label early.
        if (hideCameraModeTooltipDisposable != null && !hideCameraModeTooltipDisposable
                .isDisposed()) {
            hideCameraModeTooltipDisposable.dispose();
        }
        // On the main thread, the label is hidden first, because updateTooltips hides everything
        // while it is visible, and then the groups are re-evaluated.
        hideCameraModeTooltipDisposable = Flowable.timer(3500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    hideCameraModeTooltip();
                    updateTooltips();
                    hideCameraModeTooltipDisposable.dispose();
                });
    }

    private void hideCameraModeTooltip() {
        if (cameraModeTooltip.getVisibility() == View.VISIBLE) {
            cameraModeTooltip.setVisibility(View.GONE);
        }
    }

    private void setCameraModeText(CameraMode cameraMode) {
        // Produces "<video or photo indicator> | <mode display name>", choosing the indicator by
        // cameraMode.isVideo().
        cameraModeTooltip.setText(String.format("%s | %s", cameraMode.isVideo() ? activity.getResources()
                .getText(R.string.tool_tip_video_indicator) : activity.getResources()
                .getText(R.string.tool_tip_photo_indicator), cameraMode.getDisplayName(activity)));
    }

    /**
     * Exposes this plugin as a {@link Plugin}.
     */
    public abstract static class PluginModule {
        /**
         * Returns the same instance typed as Plugin.
         */
        static Plugin bindPlugin(TooltipsPlugin plugin) {
            return plugin;
        }
    }
}
