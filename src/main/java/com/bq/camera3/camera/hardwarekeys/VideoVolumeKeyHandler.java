package com.bq.camera3.camera.hardwarekeys;

import static com.bq.camera3.camera.hardware.session.SessionState.SessionStatus.READY;

import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.StartVideoRecordingAction;
import com.bq.camera3.camera.hardware.session.output.video.StopVideoRecordingAction;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.KeyCodeChecks;

/**
 * Handles keys in video mode. Recording toggles on key-down, and key-up only consumes the event.
 */
public class VideoVolumeKeyHandler implements HardwareKeysHandler {

    private final Dispatcher dispatcher;
    private final SessionStore sessionStore;
    private final VideoStore videoStore;
    private final SettingsStore settingsStore;

    public VideoVolumeKeyHandler(Dispatcher dispatcher, SessionStore sessionStore, VideoStore videoStore,
            SettingsStore settingsStore) {
        this.dispatcher = dispatcher;
        this.sessionStore = sessionStore;
        this.videoStore = videoStore;
        this.settingsStore = settingsStore;
    }

    @Override
    public boolean onKeyDown(final int keyCode) {
        if (KeyCodeChecks.isVolumeKey(keyCode)) {
            // We must consume these events so that the system doesn't adjust the ringer volume
            // upon key press

            switch (getVolumeKeyMode()) {
                case VOLUME:
                    return false; // Do no consume event so that system changes ringer volume
                // Toggling on down, not up, gives immediate start and stop. The key-up for the
                // same press is consumed with no action, so one press makes one toggle.
                case START_VIDEO:
                    startOrStopVideo(HardwareKey.VOLUME_KEY);
                    return true;
                // TAKE_PHOTO and ZOOM do nothing in this handler. They are only consumed so that
                // the system volume stays unchanged.
                case TAKE_PHOTO:
                    return true;
                case ZOOM:
                    return true;
                default:
                    return false;
            }
        } else if (KeyCodeChecks.isCameraKey(keyCode)) {
            startOrStopVideo(HardwareKey.CAMERA_KEY);
            return true; // Consume camera key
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
                case START_VIDEO:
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
        // Let all event repeats through, except for those that are bound to change the ringer volume
        if (KeyCodeChecks.isVolumeKey(keyCode)) {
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
     * Does nothing unless the session is READY. Stop is sent in both RECORDING and PAUSED, so a
     * paused recording ends and is not resumed.
     */
    private void startOrStopVideo(HardwareKey key) {
        SessionState sessionState = sessionStore.state();

        if (sessionState.status != READY) return;

        VideoState videoState = videoStore.state();

        switch (videoState.videoStatus) {
            case RECORDING:
            case PAUSED:
                dispatcher.dispatchOnUi(new StopVideoRecordingAction());
                break;
            // Every other video status starts a new recording, tagged with the key that triggered
            // it.
            default:
                dispatcher.dispatchOnUi(new StartVideoRecordingAction(key));
        }
    }

    private VideoSettingsValues.VolumeKeysVideoValues getVolumeKeyMode() {
        return settingsStore.getValueOf(Settings.VolumeKeysVideo.class);
    }

}
