/*
 * Owns the SoundPool and decides which sound plays. Lifecycle actions build the pool on create,
 * mark it READY or IDLE on resume and pause, and release it on destroy. A headset change releases
 * the pool and rebuilds it on the matching audio stream. A play request is dropped unless the pool
 * is READY (burst beeps excepted) and sounds are enabled in settings. A sample that is not yet
 * loaded is kept as pending and plays when its SoundLoadedAction arrives. Status stays PLAYING
 * until a SoundFinishedAction 100 ms later restores READY.
 */
package com.bq.camera3.camera.sound;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import io.reactivex.Single;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.app.LifeCycleAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Store;
import com.infinix.bqcamera.R;

import java.util.concurrent.TimeUnit;
import timber.log.Timber;

public class SoundPlayerStore extends Store<SoundPlayerState> {

    /**
     * Entry order defines the slot indexes returned by getSoundIdIndexFromType, so inserting or
     * moving an entry means changing that switch too.
     */
    private final static int[] SOUND_RES = {
            R.raw.focus_complete,       // Focus completed (0)
            R.raw.pano_record,          // Panorama started (1) & panorama finalized (2)
            R.raw.video_record_start,   // Video record started (3)
            R.raw.video_record_stop,    // Video record stopped (4)
            R.raw.shutter_photo_v3,     // Capture (5) & burst sound (8)
            R.raw.beep_once,            // Beep once (6)
            R.raw.beep_twice,           // Beep twice (7)
    };

    private final App app;
    private final SettingsStore settingsStore;

    SoundPlayerStore(App app, SettingsStore settingsStore) {
        this.app = app;
        this.settingsStore = settingsStore;
    }

    @Override
    public void init() {
        dispatcher.subscribe(LifeCycleAction.class, action -> {
            switch (action.event) {
                case ON_CREATE:
                    // Builds the pool and starts loading every sound.
                    setState(initSoundPool(state()));
                    break;
                case ON_RESUME:
                    // Resume only sets the status back to READY and reuses the pool kept since
                    // pause. Nothing happens if the pool was never built.
                    if (state().soundPool != null && state().soundIds != null) {
                        SoundPlayerState temp = new SoundPlayerState(state());
                        temp.status = SoundPlayerState.Status.READY;
                        setState(temp);
                    }
                    break;
                case ON_PAUSE:
                    // Pause keeps the pool and its loaded samples but forgets pending and playing
                    // sounds. IDLE then blocks every request except burst beeps.
                    SoundPlayerState temp = new SoundPlayerState(state());
                    temp.soundBeingPlayed = -1;
                    temp.soundPendingToPlay = -1;
                    temp.status = SoundPlayerState.Status.IDLE;
                    setState(temp);
                    break;
                case ON_DESTROY:
                    setState(release(state()));
                    break;
            }
        });

        dispatcher.subscribe(PlaySoundAction.class, action -> setState(tryPlay(action.soundType, state())));

        dispatcher.subscribe(SoundFinishedAction.class, action -> {
            SoundPlayerState temp = new SoundPlayerState(state());
            temp.soundBeingPlayed = -1;
            // Reopens the player for new requests; the finished type itself is not checked.
            temp.status = SoundPlayerState.Status.READY;
            setState(temp);
        });

        dispatcher.subscribe(SoundLoadedAction.class, action -> setState(onSoundLoaded(action.sampleId, action.sampleStatus, state())));

        dispatcher.subscribe(HeadphonesStatusChangedAction.class, action -> {
            SoundPlayerState temp = new SoundPlayerState(state());
            temp.headphonesPlugged = action.headphonesPlugged;
            // Release runs before init so the old pool is freed. The new pool uses the stream
            // chosen from the updated headphonesPlugged flag.
            setState(initSoundPool(release(temp)));
        });
    }

    private SoundPlayerState initSoundPool(SoundPlayerState previous) {
        SoundPlayerState state = new SoundPlayerState(previous);

        // Plugged headphones select the music stream, otherwise the ring stream is used. For
        // example, with headphones unplugged, sounds follow the ring volume.
        int volType = previous.headphonesPlugged ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_RING;

        state.soundPool = new SoundPool.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setLegacyStreamType(volType)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();

        // Load results come back through the dispatcher as SoundLoadedAction, so they are handled
        // like any other state change.
        state.soundPool.setOnLoadCompleteListener((pool, sampleId, status) ->
                dispatcher.dispatch(new SoundLoadedAction(sampleId, status)));

        state.soundPendingToPlay = -1;
        state.soundBeingPlayed = -1;

        state.soundIds = new SoundSample[SOUND_RES.length];
        for (int i = 0; i < SOUND_RES.length; i++) {
            // load returns the sample id at once. loaded starts false and becomes true only when
            // the callback reports success.
            state.soundIds[i] = new SoundSample(state.soundPool.load(app, SOUND_RES[i], 1), false);
        }
        // READY is set before any load finishes; tryPlay handles unloaded samples by marking them
        // pending.
        state.status = SoundPlayerState.Status.READY;

        return state;
    }

    private SoundPlayerState release(SoundPlayerState previous) {
        Timber.v("Release soundPool");

        SoundPlayerState state = new SoundPlayerState(previous);

        // Clearing soundIds makes onSoundLoaded ignore load callbacks that arrive late.
        state.soundIds = null;
        state.soundBeingPlayed = -1;
        state.soundPendingToPlay = -1;
        state.status = SoundPlayerState.Status.IDLE;
        // The null check means calling release on an already released state only resets the fields
        // again.
        if (state.soundPool != null) {
            state.soundPool.release();
            state.soundPool = null;
        }

        return state;
    }

    /**
     * Marks the loaded sample and plays it if it is the sound pending to play.
     */
    private SoundPlayerState onSoundLoaded(int sampleId, int sampleStatus, SoundPlayerState previous) {
        // Load callbacks that arrive after release are dropped.
        if (previous.soundIds == null) {
            return previous;
        }
        SoundPlayerState temp = new SoundPlayerState(previous);
        // A failed load resets the sample id to 0, which makes the next tryPlay for that slot load
        // it again.
        if (sampleStatus != 0) {
            Timber.e("Loading failed for sound %d (status = %d)", sampleId, sampleStatus);
            for (SoundSample sound : temp.soundIds) {
                if (sound.getSampleId() == sampleId) {
                    sound.setSampleId(0);
                    break;
                }
            }
            return temp;
        }
        boolean shouldPlaySound = false;
        for (int i = 0; i < temp.soundIds.length; i++) {
            SoundSample sound = temp.soundIds[i];
            if (sound.getSampleId() == sampleId) {
                sound.setLoaded(true);
                // Compares slot indexes, not types. For example, a pending PANORAMA_FINALIZED maps
                // to slot 1 and plays when the panorama sample loads.
                shouldPlaySound = i == getSoundIdIndexFromType(state().soundPendingToPlay);
                break;
            }
        }
        if (shouldPlaySound) {
            // Built from state() rather than temp; the loaded flag still carries over because both
            // copies share the same SoundSample objects. Pending is cleared first so a later load
            // does not replay the sound.
            SoundPlayerState next = new SoundPlayerState(state());
            next.soundPendingToPlay = -1;
            temp = play(state().soundPendingToPlay, next);
        }
        return temp;
    }

    private SoundPlayerState tryPlay(int soundType, SoundPlayerState previous) {
        // Only READY accepts requests, so requests made while another sound is within its 100 ms
        // window are dropped. Burst beeps skip this check so that consecutive burst shots can each
        // beep.
        if (state().status != SoundPlayerState.Status.READY && soundType != SoundPlayerState.BEEP_BURST) {
            return previous;
        }
        if (state().soundPool == null) {
            return previous;
        }
        // The EnableSounds setting is read on each request, so toggling it takes effect at once.
        if (!(boolean) settingsStore.getValueOf(Settings.EnableSounds.class)) {
            return previous;
        }

        // Unknown types map to -1 and are rejected here.
        int idIndex = getSoundIdIndexFromType(soundType);
        if (idIndex < 0 || idIndex >= SOUND_RES.length) {
            Timber.e("Resource ID not found for action: %d in tryPlay()", soundType);
            return previous;
        }

        // A missing slot or a failed load (id 0) starts a fresh load, and the request becomes
        // pending until onSoundLoaded plays it. The new sample is written into the array that is
        // shared with previous.
        if (previous.soundIds[idIndex] == null || previous.soundIds[idIndex].getSampleId() == 0) {
            SoundPlayerState temp = new SoundPlayerState(previous);
            temp.soundIds[idIndex] = new SoundSample(temp.soundPool.load(app, SOUND_RES[idIndex], 1), false);
            temp.soundPendingToPlay = soundType;
            return temp;
        }

        // Only one sound can be pending, and a newer request overwrites an older one. For example,
        // a pending shutter followed by a video start request leaves only the video start pending.
        if (!previous.soundIds[idIndex].getLoaded()) {
            SoundPlayerState temp = new SoundPlayerState(previous);
            temp.soundPendingToPlay = soundType;
            return temp;
        }

        return play(soundType, previous);
    }

    @SuppressLint("CheckResult")
    private SoundPlayerState play(int soundType, SoundPlayerState previous) {
        // Checks again because play is also reached from onSoundLoaded, where the status may have
        // changed while the sample loaded.
        if (state().status != SoundPlayerState.Status.READY && soundType != SoundPlayerState.BEEP_BURST) {
            return previous;
        }
        if (state().soundPool == null) {
            return previous;
        }
        SoundPlayerState state = new SoundPlayerState(previous);

        state.soundBeingPlayed = soundType;
        state.status = SoundPlayerState.Status.PLAYING;
        Timber.v("Playing sound: %d", soundType);
        // Plays at full left and right volume, priority 0, no loop, normal rate.
        state.soundPool.play(state.soundIds[getSoundIdIndexFromType(soundType)].getSampleId(), 1, 1, 0, 0, 1);

        // The PLAYING status ends after a fixed 100 ms timer, not after the sample's length. The
        // subscription is not kept, hence the lint suppression.
        Single.just(0).delay(100L, TimeUnit.MILLISECONDS).subscribe(m -> dispatcher.dispatchOnUi(new SoundFinishedAction(soundType)));

        return state;
    }

    /**
     * Maps sound types to slots in SOUND_RES and soundIds; types that share a resource share a
     * slot.
     */
    private int getSoundIdIndexFromType(int type) {
        switch (type) {
            case SoundPlayerState.FOCUS_COMPLETE:
                return 0;
            case SoundPlayerState.PANORAMA:
            case SoundPlayerState.PANORAMA_FINALIZED:
                return 1;
            case SoundPlayerState.VIDEO_RECORD_START:
                return 2;
            case SoundPlayerState.VIDEO_RECORD_STOP:
                return 3;
            case SoundPlayerState.SHUTTER_PHOTO:
            case SoundPlayerState.BEEP_BURST:
                return 4;
            case SoundPlayerState.BEEP_ONCE:
                return 5;
            case SoundPlayerState.BEEP_TWICE:
                return 6;
        }
        // Any other value, including -1 for no pending sound, yields -1, which never matches a
        // slot index.
        return -1;
    }

    public static class StoreBindings {
        /**
         * Exposes the store under the general Store type.
         */
        static Store<?> provideStore(SoundPlayerStore store) {
            return store;
        }
    }
}
