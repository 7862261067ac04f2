/*
 * Turns hardware key presses during video into recording and zoom actions, picking the behaviour
 * from the volume-keys video setting, which is read on every event. Actions fire on key down: a
 * volume key in START_VIDEO mode toggles recording if the shutter button is enabled, and ZOOM
 * steps the zoom, as does each repeat while the key is held. The camera key toggles recording with
 * no shutter check. Both actions go through dispatchOnUi and are skipped unless the session is
 * READY; key up only decides consumption.
 */
package com.bq.camera3.camera.hardwarekeys;

import static com.bq.camera3.camera.hardware.session.SessionState.SessionStatus.READY;

import android.view.KeyEvent;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.StartVideoRecordingAction;
import com.bq.camera3.camera.hardware.session.output.video.StopVideoRecordingAction;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.zoom.DecreaseZoomAction;
import com.bq.camera3.camera.preview.zoom.IncreaseZoomAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.camera.views.ShutterButton;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.KeyCodeChecks;

public class VideoZoomVolumeKeyHandler implements HardwareKeysHandler {

    private final Dispatcher dispatcher;
    private final SessionStore sessionStore;
    private final VideoStore videoStore;
    private final SettingsStore settingsStore;
    private final RootViewControllerPlugin rootViewControllerPlugin;

    /**
     * Fetched lazily on the first key down and cached; the lookup is retried on later key downs
     * while it is still null.
     */
    private ShutterButton shutterButton;

    public VideoZoomVolumeKeyHandler(Dispatcher dispatcher, SessionStore sessionStore, VideoStore videoStore,
            SettingsStore settingsStore, RootViewControllerPlugin rootViewControllerPlugin) {
        this.dispatcher = dispatcher;
        this.sessionStore = sessionStore;
        this.videoStore = videoStore;
        this.settingsStore = settingsStore;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
    }

    @Override
    public boolean onKeyDown(final int keyCode) {
        if(shutterButton == null){
            shutterButton = rootViewControllerPlugin.getShutterButton();
        }

        if (KeyCodeChecks.isVolumeKey(keyCode)) {
            // We must consume these events so that the system doesn't adjust the ringer volume
            // upon key press

            switch (getVolumeKeyMode()) {
                case VOLUME:
                    return false; // Do no consume event so that system changes ringer volume
                case START_VIDEO:
                    // Only start or stop video if shutter button is enabled
                    if(shutterButton.isEnabled()){
                        toggleVideoRecording(HardwareKey.VOLUME_KEY);
                    }

                    return true; // Consume key
                // Photo mode triggers nothing in this handler. The key is swallowed on down, up
                // and repeat, so it neither changes the volume nor acts.
                case TAKE_PHOTO:
                    return true; // Consume key
                case ZOOM:
                    // One zoom step per key down; further steps come from onKeyRepeat while the
                    // key is held.
                    adjustZoom(keyCode);
                    return true;
                // Mode values not handled above are left unconsumed on key down, while onKeyUp
                // consumes them.
                default:
                    return false;
            }
        } else if (KeyCodeChecks.isCameraKey(keyCode)) {
            // The camera key skips the shutter-button check and is consumed even when nothing is
            // dispatched because the session is not READY.
            toggleVideoRecording(HardwareKey.CAMERA_KEY);
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyUp(final int keyCode) {
        if (KeyCodeChecks.isVolumeKey(keyCode)) {
            switch (getVolumeKeyMode()) {
                case VOLUME:
                    // We don't consume the volume event in this case
                    return false;
                // Key up never dispatches, so each press toggles recording exactly once, on its
                // down event.
                case START_VIDEO:
                    // Handled in onKeyDown
                    return true;
                case TAKE_PHOTO:
                    return true;
                case ZOOM:
                    // Handled in onKeyDown
                    return true;
                default:
                    // No important key action bound to this hardware key;
                    // simply consume the event to prevent any default action from being made
                    return true;
            }
        } else if (KeyCodeChecks.isCameraKey(keyCode)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyRepeat(final int keyCode) {
        if (KeyCodeChecks.isVolumeKey(keyCode)) {
            switch (getVolumeKeyMode()) {
                case ZOOM:
                    // Example: holding volume down in ZOOM mode dispatches one DecreaseZoomAction
                    // on key down, one per repeat event, and none on key up.
                    adjustZoom(keyCode);
                    return true;
                case VOLUME:
                    // Do not consume to allow the default volume behavior
                    return false;
                case TAKE_PHOTO:
                    return true;
                default:
                    return true;
            }
        } else {
            // Repeats of non-volume keys, the camera key included, are consumed without any
            // action.
            return true;
        }
    }

    /**
     * RECORDING and PAUSED both lead to a stop, and any other status starts a recording tagged
     * with the key source. It is a silent no-op unless the session is READY.
     */
    private void toggleVideoRecording(HardwareKey key) {
        SessionState sessionState = sessionStore.state();

        if (sessionState.status != READY) return;

        switch (videoStore.state().videoStatus) {
            case RECORDING:
            case PAUSED:
                dispatcher.dispatchOnUi(new StopVideoRecordingAction());
                break;
            default:
                dispatcher.dispatchOnUi(new StartVideoRecordingAction(key));
        }
    }

    private void adjustZoom(final int keyCode) {
        SessionState sessionState = sessionStore.state();

        if (sessionState.status != READY) return;

        // Only the two volume key codes map to zoom. Any other code that passed isVolumeKey is
        // logged as a warning and dispatches nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                dispatcher.dispatchOnUi(new IncreaseZoomAction());
                return;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                dispatcher.dispatchOnUi(new DecreaseZoomAction());
                return;
            default:
                timber.log.Timber.w("Unknown key received for volume key zoom action.");
                return;
        }
    }

    /**
     * Not cached, so a settings change applies from the very next key event.
     */
    private VideoSettingsValues.VolumeKeysVideoValues getVolumeKeyMode() {
        return settingsStore.getValueOf(Settings.VolumeKeysVideo.class);
    }

}
