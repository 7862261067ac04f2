/*
 * Keeps the preview zoom factor as flux state, changing it from zoom actions and from camera open
 * events. Change, increase and decrease actions pass through isZoomAllowed and are clamped to
 * ZoomUtil's range by setZoomValue, while a settings restore resets zoom to the default. When the
 * camera mode or open status changes and the camera is open, portrait mode on a camera other than
 * id "1" starts at the portrait zoom, and any other case resets to the default.
 */
package com.bq.camera3.camera.preview.zoom;

import android.annotation.SuppressLint;
import android.util.Pair;

import dagger.Lazy;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.RestoreSettingsStateAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;

public class ZoomStore extends Store<ZoomState> {

    private final SettingsStore settingsStore;
    private final CameraStore cameraStore;
    private final Lazy<PhotoStore> lazyPhotoStore;

    ZoomStore(SettingsStore settingsStore, CameraStore cameraStore, Lazy<PhotoStore> lazyPhotoStore) {
        this.settingsStore = settingsStore;
        this.cameraStore = cameraStore;
        this.lazyPhotoStore = lazyPhotoStore;
    }

    @SuppressLint("CheckResult")
    @Override
    public void init() {

        dispatcher.subscribe(5, ChangeZoomAction.class)
                .filter(a -> isZoomAllowed())
                .subscribe(a -> setState(setZoomValue(a.getNewZoomValue())));

        // The step is relative to the current state, so 1.0 becomes 1.1, and at 8.0 the clamp
        // keeps the result at 8.0.
        dispatcher.subscribe(IncreaseZoomAction.class)
                .filter(a -> isZoomAllowed())
                .subscribe(a -> setState(setZoomValue(
                        state().currentZoom + ZoomUtil.ZOOM_STEP)));

        // At 1.0 a decrease gives 0.9, which setZoomValue clamps back to 1.0.
        dispatcher.subscribe(DecreaseZoomAction.class)
                .filter(a -> isZoomAllowed())
                .subscribe(a -> setState(setZoomValue(state().currentZoom - ZoomUtil.ZOOM_STEP)));

        dispatcher.subscribe(RestoreSettingsStateAction.class)
                .filter(a -> isZoomAllowed())
                .subscribe(a -> resetZoom());

        // The (mode, opened) pair is deduplicated before the opened filter, so zoom is set only
        // when the camera becomes opened or the mode changes while it is open; other store
        // emissions with the same pair are ignored.
        FluxUtil.combined(settingsStore, cameraStore)
                .map(p -> new Pair<>(settingsStore.getValueOf(Settings.CameraMode.class),
                        cameraStore.state().status == CameraState.CameraStatus.OPENED))
                .distinctUntilChanged()
                .filter(p -> p.second)
                .subscribe(p -> {
                    // This path does not go through isZoomAllowed, which rejects portrait, so the
                    // initial portrait zoom is applied here even though user zoom actions are
                    // blocked in that mode.
                    if (p.first == CameraMode.PORTRAIT &&
                            !settingsStore.match(Settings.CameraId.class, "1")) {
                        setState(setZoomValue(ZoomUtil.PORTRAIT_INIT_ZOOM));
                    } else {
                        resetZoom();
                    }
                });
    }

    /**
     * Clamps into [MIN_ZOOM, MAX_ZOOM] on a copy of the state, so 9.3 becomes 8 and 0.5 becomes 1;
     * the caller must still pass the result to setState.
     */
    private ZoomState setZoomValue(float newZoomValue) {
        ZoomState newState = new ZoomState(state());
        newState.currentZoom = newZoomValue < ZoomUtil.MIN_ZOOM ? ZoomUtil.MIN_ZOOM : (newZoomValue > ZoomUtil.MAX_ZOOM ? ZoomUtil.MAX_ZOOM : newZoomValue);
        return newState;
    }

    /**
     * Unlike setZoomValue, this publishes the new state itself.
     */
    private void resetZoom() {
        ZoomState newState = new ZoomState(state());
        newState.currentZoom = ZoomUtil.DEFAULT_ZOOM;
        setState(newState);
    }

    /**
     * The photo store is resolved lazily on the first check. Zoom is allowed only when the photo
     * store reports ready, the camera id is not "1", and the mode is not panorama, slow motion or
     * portrait.
     */
    private boolean isZoomAllowed() {
        return lazyPhotoStore.get().state().status.isReady() &&
                !settingsStore.match(Settings.CameraId.class, "1") &&
                !settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA) &&
                !settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION) &&
                !settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT);
    }

    /**
     * Exposes the zoom store as a generic store for dependency injection.
     */
    public static class ZoomStoreAccessor {
        static Store<?> asStore(ZoomStore store) {
            return store;
        }
    }
}
