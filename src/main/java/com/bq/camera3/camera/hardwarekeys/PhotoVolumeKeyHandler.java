package com.bq.camera3.camera.hardwarekeys;

import static com.bq.camera3.camera.hardware.session.SessionState.SessionStatus.READY;
import static com.bq.camera3.camera.hardware.session.output.photo.PhotoState.PhotoStatus.TAKING;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.TakePhotoAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.views.ShutterButton;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.KeyCodeChecks;

/**
 * Maps hardware key events to photo-mode actions according to the volume-keys photo setting. A
 * true return consumes the event, so the system takes no default action for it.
 */
public class PhotoVolumeKeyHandler implements HardwareKeysHandler {

    private final Dispatcher dispatcher;
    private final SessionStore sessionStore;
    private final PhotoStore photoStore;
    private final SettingsStore settingsStore;
    private final BokehDualCameraStore bokehDualCameraStore;
    private final BokehSingleCameraStore bokehSingleCameraStore;
    private final RootViewControllerPlugin rootViewControllerPlugin;

    /**
     * Fetched lazily on the first key-up, since the root view may not have a shutter button yet
     * when this handler is built.
     */
    private ShutterButton shutterButton;

    public PhotoVolumeKeyHandler(Dispatcher dispatcher, SessionStore sessionStore, PhotoStore photoStore,
            SettingsStore settingsStore, BokehDualCameraStore bokehDualCameraStore,
            BokehSingleCameraStore bokehSingleCameraStore, RootViewControllerPlugin rootViewControllerPlugin) {
        this.dispatcher = dispatcher;
        this.sessionStore = sessionStore;
        this.photoStore = photoStore;
        this.settingsStore = settingsStore;
        this.bokehDualCameraStore = bokehDualCameraStore;
        this.bokehSingleCameraStore = bokehSingleCameraStore;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
    }

    @Override
    public boolean onKeyDown(final int keyCode) {
        if (KeyCodeChecks.isVolumeKey(keyCode)) {
            // We must consume these events so that the system doesn't adjust the ringer volume
            // upon key press, but handle the processing once the key is released
            // (otherwise we have to override the whole system behavior)

            switch (getVolumeKeyMode()) {
                // Down, up and repeat must all agree on VOLUME: if any of them consumed the event,
                // the system volume change would be partial or lost.
                case VOLUME:
                    return false; // Do no consume event so that system changes ringer volume
                // The press is only swallowed here. The photo is taken on key-up, so one press
                // gives one capture and held-key repeats add none.
                case TAKE_PHOTO:
                    return true;
                case ZOOM:
                    return true;
                default:
                    return false;
            }
        } else if (KeyCodeChecks.isCameraKey(keyCode)) {
            // Consumed on down so the system does not act on it. The capture is dispatched on
            // key-up.
            return true; // Consume camera key
        }

        return false;
    }

    @Override
    public boolean onKeyUp(final int keyCode) {
        // Resolved here and not in the constructor. If the plugin still returns null, the
        // TAKE_PHOTO branch below throws a NullPointerException.
        if(shutterButton == null) {
            shutterButton = rootViewControllerPlugin.getShutterButton();
        }
        if (KeyCodeChecks.isVolumeKey(keyCode)) {
            // On key up, execute the actions bound to the corresponding settings value

            switch (getVolumeKeyMode()) {
                case VOLUME:
                    // We don't consume the volume event in this case
                    return false;
                case TAKE_PHOTO:
                    // Only take photo if shutter button is enabled
                    if(shutterButton.isEnabled()){
                        dispatchTakePhoto(HardwareKey.VOLUME_KEY);
                    }

                    return true;
                case ZOOM:
                    // Zoom is not acted on in photo mode, but the event is still consumed so the
                    // volume does not change.
                    return true;
                default:
                    // No important key action bound to this hardware key;
                    // simply consume the event to prevent any default action from being made
                    return true;
            }
        } else if (KeyCodeChecks.isCameraKey(keyCode)) {
            // Unlike the volume key, the camera key does not check the shutter button state. Only
            // the session, bokeh and in-progress guards apply.
            dispatchTakePhoto(HardwareKey.CAMERA_KEY);
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyRepeat(final int keyCode) {
        // Let all event repeats through, except for those that are bound to change the ringer volume
        if (KeyCodeChecks.isVolumeKey(keyCode)) {
            // Repeats are consumed in every mode but VOLUME, so holding the key never fires extra
            // actions.
            switch (getVolumeKeyMode()) {
                case VOLUME:
                    return false;
                default:
                    return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Both hardware keys share these guards. The request is dropped silently when they fail, with
     * nothing queued for later.
     */
    private void dispatchTakePhoto(HardwareKey key) {
        // Don't allow photo taking until session is ready, also prevent take photos when bokeh is active
        if (sessionStore.state().status != READY || isBokehModeActive()) {
            return;
        }

        // Avoid new take photo requests while current request is executing
        if (photoStore.state().status != TAKING) {
            dispatcher.dispatch(new TakePhotoAction(key));
        }
    }

    /**
     * Blocks capture only when a bokeh mode is on and its store reports a low-light condition.
     * Bokeh alone does not block it.
     */
    private boolean isBokehModeActive(){
        return settingsStore.isDualCamBokehMode() && bokehDualCameraStore.state().lowLight ||
                settingsStore.isSingleCamBokehMode() && bokehSingleCameraStore.state().isLowLightScenarioForBokeh;
    }

    /**
     * Read again on every event, so a settings change takes effect on the next key without
     * re-creating the handler.
     */
    private PhotoSettingsValues.VolumeKeysPhotoValues getVolumeKeyMode() {
        return settingsStore.getValueOf(Settings.VolumeKeysPhoto.class);
    }

}
