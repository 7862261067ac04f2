/*
 * Turns hardware key presses during video into flux actions, picking the action from the
 * volume-keys video setting, which is read again on every event. The work happens on key down: a
 * volume key may toggle recording, dispatch a snapshot or step the zoom, and the camera key tries
 * to toggle recording. Key up only decides whether the event is consumed. Zoom also steps on each
 * repeat. Recording and zoom go through dispatchOnUi and need a READY session, and the shutter
 * button from the root view controller plugin gates volume-key recording.
 */
package com.bq.camera3.camera.hardwarekeys;

import static com.bq.camera3.camera.hardware.session.SessionState.SessionStatus.READY;

import android.view.KeyEvent;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.StartVideoRecordingAction;
import com.bq.camera3.camera.hardware.session.output.video.StopVideoRecordingAction;
import com.bq.camera3.camera.hardware.session.output.video.TakeSnapshotAction;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.zoom.DecreaseZoomAction;
import com.bq.camera3.camera.preview.zoom.IncreaseZoomAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.camera.views.ShutterButton;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.KeyCodeChecks;

public class VideoSnapshotVolumeKeyHandler implements HardwareKeysHandler {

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

    public VideoSnapshotVolumeKeyHandler(Dispatcher dispatcher, SessionStore sessionStore, VideoStore videoStore,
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
            switch (getVolumeKeyMode()) {
                case VOLUME:
                    return false; // Do no consume event so that system changes ringer volume
                case START_VIDEO:
                    // Only start or stop video if shutter button is enabled
                    if(shutterButton.isEnabled()){
                        toggleVideoRecording(HardwareKey.VOLUME_KEY);
                    }

                    return true; // Consume key
                case TAKE_PHOTO:
                    // The snapshot is dispatched on every key down in this mode, with no
                    // session-status or shutter-button check, and through dispatch rather than
                    // dispatchOnUi.
                    takeSnapshot();
                    return true; // Consume key
                case ZOOM:
                    // One zoom step per key down; holding the key adds more steps through
                    // onKeyRepeat.
                    adjustZoom(keyCode);
                    return true; // Consume key
                // Mode values not handled above are left unconsumed on key down, although onKeyUp
                // consumes them.
                default:
                    return false;
            }
        } else if (KeyCodeChecks.isCameraKey(keyCode)) {
            // Unlike the volume path, the camera key toggles recording without checking the
            // shutter button. It is consumed even when the session is not READY and nothing is
            // dispatched.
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
                // Every non-VOLUME mode was already acted on at key down, so key up only swallows
                // the event.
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
                    // Example: holding volume up in ZOOM mode sends one IncreaseZoomAction on key
                    // down, one more per repeat event, and none on key up.
                    adjustZoom(keyCode);
                    return true;
                case VOLUME:
                    // Do not consume to allow the default volume behavior
                    return false;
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
     * RECORDING and PAUSED both lead to a stop, and every other status starts a recording tagged
     * with the key that caused it. Nothing happens when the session is not READY.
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

    private void takeSnapshot() {
        dispatcher.dispatch(new TakeSnapshotAction());
    }

    /**
     * Not cached, so a settings change takes effect on the very next key event.
     */
    private VideoSettingsValues.VolumeKeysVideoValues getVolumeKeyMode() {
        return settingsStore.getValueOf(Settings.VolumeKeysVideo.class);
    }

}
