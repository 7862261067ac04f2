/*
 * Turns capture state changes into sound requests and reports headset plug events. Once created,
 * the plugin follows the photo, video and panorama stores, compares each new status with the
 * previous one, and dispatches a PlaySoundAction on the UI thread for start and end transitions.
 * SoundPlayerStore decides whether the sound actually plays. A broadcast receiver, registered only
 * between onResume and onPause, turns headset intents into HeadphonesStatusChangedAction.
 */
package com.bq.camera3.camera.sound;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.util.DeviceUtils;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.functions.Consumer;

public class SoundPlayerPlugin extends SimplePlugin {

    private final PhotoStore photoStore;
    private final VideoStore videoStore;
    private final PanoramaStore panoramaStore;

    private final BroadcastReceiver headphonesReceiver;

    SoundPlayerPlugin(PhotoStore photoStore, VideoStore videoStore, PanoramaStore panoramaStore) {
        this.photoStore = photoStore;
        this.videoStore = videoStore;
        this.panoramaStore = panoramaStore;

        // Created once in the constructor so that the same instance is both registered and
        // unregistered.
        this.headphonesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    // The headset plug broadcast reports 1 in its "state" extra when a headset is
                    // connected and 0 when it is not.
                    int state = intent.getExtras().getInt("state");
                    dispatcher.dispatch(new HeadphonesStatusChangedAction(state == 1));
                }
            }
        };
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // Shutter sound when a photo capture starts or ends.

        track(photoStore.flowable()
                .map((Function<PhotoState, PhotoState.PhotoStatus>) state -> state.status)
                .distinctUntilChanged()
                .filter((Predicate<PhotoState.PhotoStatus>) status -> !photoStore.state().bursting)
                .scan((previousStatus, currentStatus) -> {
                    // scan passes the first status through unchanged, so the status present at
                    // subscription never plays a sound; each later distinct, non-burst status is
                    // compared with the one before. Without delayed feedback, the shutter sounds
                    // as soon as a capture enters TAKING.
                    boolean startCapture = currentStatus == PhotoState.PhotoStatus.TAKING
                            && !photoStore.state().needDelayedPhotoTakenFeedback;
                    // With delayed feedback, the shutter waits until TAKING moves to a finished or
                    // delaying status. For example, with the flag set, IDLE to TAKING is silent
                    // and TAKING to finished plays the shutter.
                    boolean endCapture = previousStatus == PhotoState.PhotoStatus.TAKING
                            && (currentStatus.isFinished() || currentStatus.isDelaying())
                            && photoStore.state().needDelayedPhotoTakenFeedback;
                    if (startCapture || endCapture) {
                        dispatcher.dispatchOnUi(new PlaySoundAction(SoundPlayerState.SHUTTER_PHOTO));
                    }
                    // Returning the current status makes it the previous one for the next
                    // comparison.
                    return currentStatus;
                })
                .subscribe());

        // Burst beeps depend on the device profile and fire once per distinct photosTaken value
        // while bursting. For example, counts 1, 2, 3 give three beeps, and repeated states with
        // the same count are skipped.
        track(photoStore.flowable()
                .filter((Predicate<PhotoState>) state -> DeviceUtils.getDeviceProfile().burstSoundEnabled)
                .filter((Predicate<PhotoState>) state -> photoStore.state().bursting)
                .map((Function<PhotoState, Integer>) state -> state.photosTaken)
                .distinctUntilChanged()
                .subscribe((Consumer<Integer>) count ->
                        dispatcher.dispatchOnUi(new PlaySoundAction(SoundPlayerState.BEEP_BURST)))
        );

        track(videoStore.flowable()
                .map((Function<VideoState, VideoState.VideoStatus>) state -> state.videoStatus)
                .distinctUntilChanged()
                .scan((previousStatus, currentStatus) -> {
                    // The start sound plays only when recording begins from IDLE or STOPPED; any
                    // other route into RECORDING stays silent.
                    if ((previousStatus == VideoState.VideoStatus.IDLE || previousStatus == VideoState.VideoStatus.STOPPED)
                            && currentStatus == VideoState.VideoStatus.RECORDING) {
                        dispatcher.dispatchOnUi(new PlaySoundAction(SoundPlayerState.VIDEO_RECORD_START));
                    } else if (previousStatus.isActive()
                            && (currentStatus == VideoState.VideoStatus.STOPPED
                            || currentStatus == VideoState.VideoStatus.IDLE)) {
                        // The stop sound plays when any status whose isActive is true falls back
                        // to STOPPED or IDLE.
                        dispatcher.dispatchOnUi(new PlaySoundAction(SoundPlayerState.VIDEO_RECORD_STOP));
                    }
                    return currentStatus;
                })
                .subscribe());

        track(panoramaStore.flowable()
                .map((Function<PanoramaState, PanoramaState.PanoramaStatus>) state -> state.status)
                .distinctUntilChanged()
                .scan((previousStatus, currentStatus) -> {
                    // The start sound plays on IDLE to in-progress; the finalized sound plays when
                    // in-progress moves to a status whose isFinishing is true.
                    if (previousStatus == PanoramaState.PanoramaStatus.IDLE
                            && currentStatus == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS) {
                        dispatcher.dispatchOnUi(new PlaySoundAction(SoundPlayerState.PANORAMA));
                    } else if (previousStatus == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS
                            && currentStatus.isFinishing()) {
                        dispatcher.dispatchOnUi(new PlaySoundAction(SoundPlayerState.PANORAMA_FINALIZED));
                    }
                    return currentStatus;
                })
                .subscribe());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Headphones status changed
        IntentFilter headphonesFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Registered here and removed in onPause, so headset events are seen only while resumed.
        // The two calls must stay paired, because unregisterReceiver throws for a receiver that is
        // not registered.
        activity.registerReceiver(headphonesReceiver, headphonesFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterReceiver(headphonesReceiver);
    }

    public static abstract class PluginBindings {

        /**
         * Exposes the plugin under the Plugin type for the generated factory.
         */
        static Plugin providePlugin(SoundPlayerPlugin plugin) {
            return plugin;
        }
    }

}
