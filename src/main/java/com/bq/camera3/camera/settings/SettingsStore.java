/*
 * Holds the camera settings as a flux store. The first state merges freshly built defaults with
 * what was saved on disk, and dispatched actions then replace it with new SettingsState snapshots.
 * Each change goes through the SettingsInterceptor first so linked settings change together, and
 * falls back to a raw change when the interceptor returns null. Launches on behalf of other apps
 * can reset to defaults and turn off saving, while ON_STOP writes the state to disk when saving is
 * on. Flags on the state trigger one-shot follow-up actions, and a watch combined with the camera
 * store repairs settings whose value() differs from rawValue().
 */
package com.bq.camera3.camera.settings;

import dagger.Lazy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;

import io.reactivex.schedulers.Schedulers;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.app.LifeCycleAction;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.ChangeOutputModeAction;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.video.DoNotDisturbPermissionChangedAction;
import com.bq.camera3.camera.misc.ActivityLaunchedAction;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.ChainedSettingsInterceptor;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.storage.ResetStorageSettingAction;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;
import com.bq.camera3.flux.StoreProperties;
import com.bq.camera3.util.DeviceUtils;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SettingsStore extends Store<SettingsState> {

    /**
     * Version handed to the disk repository together with the migration strategy.
     */
    private static final int TARGET_SETTINGS_VERSION = 5;
    /**
     * Folder name used both under the cache dir and under the private files dir.
     */
    private static final String SETTINGS_FOLDER  = "settings";

    private final CameraStore cameraStore;
    private final SettingsInterceptor settingsInterceptor;

    private final SettingsDiskRepository repository;

    /**
     * Resolved lazily, on first use in initialState or resetToDefaultValues, not at construction.
     */
    private Lazy<SettingsContext> settingsContext;

    /**
     * Turned off for external camera, code scanner and voice launches, so ON_STOP does not save
     * those temporary settings.
     */
    private boolean persistOnExit = true;

    /**
     * Binding declarations: the chained interceptor serves as SettingsInterceptor, and this store
     * is offered as a Store<?> for the stores map.
     */
    public abstract class SettingsStoreModule {
        abstract SettingsInterceptor provideSettingsInterceptor(ChainedSettingsInterceptor
                interceptor);

        abstract Store<?> provideSettingsStoreToMap(SettingsStore store);
    }

    SettingsStore(App application, CameraStore cameraStore,
            SettingsInterceptor settingsInterceptor, Lazy<SettingsContext> settingsContext) {
        this.cameraStore = cameraStore;
        this.settingsInterceptor = settingsInterceptor;
        this.settingsContext = settingsContext;

        // Runs before the repository is created so the repository points at the folder as it is
        // after any move.
        File repositoryFolder = migrateSettingsFromCacheToPrivateFolder(application);
        repository = new SettingsDiskRepository(repositoryFolder, TARGET_SETTINGS_VERSION, new
                DefaultMigrationStrategy());
    }

    @Override
    protected StoreProperties createProperties() {
        return new StoreProperties(10, false);
    }

    /**
     * moves the settings folder from the cache dir to the private files dir if it is still
     * in the cache dir
     */
    private File migrateSettingsFromCacheToPrivateFolder(Context context) {
        File folder = new File(context.getCacheDir(), SETTINGS_FOLDER);
        // Only moves when the old cache folder exists; both branches return the folder under the
        // files dir.
        if (folder.exists()) {
            File newFolder = new File(context.getFilesDir(), SETTINGS_FOLDER);
            //noinspection ResultOfMethodCallIgnored
            folder.renameTo(newFolder);
            return newFolder;
        } else {
            return new File(context.getFilesDir(), SETTINGS_FOLDER);
        }
    }

    @Override
    protected SettingsState initialState() {
        // Every setting class found in the container classes, freshly instantiated.
        SettingsState defaultSettings = new SettingsState(createSettings());

        SettingsState persistedSettings;
        // A settings file that cannot be read is wiped and treated as empty, so every setting
        // starts from its default.
        try {
            persistedSettings = repository.readSettings();
        } catch (IOException e) {
            Timber.d(e, "Something went wrong reading the settings, wiping");
            repository.wipe();
            persistedSettings = new SettingsState(Collections.emptyMap());
        }
        // Iterates the defaults, not the persisted map, so saved entries for settings no longer in
        // the containers are dropped, and new settings get null as their old setting.
        for (Map.Entry<Class<? extends Setting<?>>, Setting<?>> entry : defaultSettings
                .settings.entrySet()) {
            Setting existing = persistedSettings.settings.get(entry.getKey());
            //noinspection unchecked
            Setting s = entry.getValue();
            // preInit must come before init, as the Setting contract requires; init receives the
            // persisted instance or null.
            s.preInit(settingsContext.get());
            //noinspection unchecked
            s.init(existing);
        }

        return defaultSettings;
    }

    @Override
    @SuppressLint("CheckResult")
    public void init() {
        // Only one launch request is honoured, checked in this order: external camera, app
        // shortcut, code scanner, voice; with none of them, saving is turned back on.
        dispatcher.subscribe(25, ActivityLaunchedAction.class, action -> {
            if (action.externalCameraRequest != null) {
                // External capture starts from defaults with the requested mode and microvideo,
                // and these are not saved on exit.
                persistOnExit = false;
                SettingsState newState = resetToDefaultValues();
                newState = applySettingsChange(newState, Settings.CameraMode.class,
                        action.externalCameraRequest.outputMode);
                newState = applySettingsChange(newState, Settings.Microvideo.class,
                        action.externalCameraRequest.microvideo);
                setState(newState);

            } else if (action.appShortcutRequest != null) {
                // A shortcut edits the current settings and still saves them; only values that
                // differ are applied, so the interceptor does not run for changes that change
                // nothing.
                persistOnExit = true;
                SettingsState appShortcutSetting = state();
                if (!appShortcutSetting
                        .match(Settings.CameraMode.class, action.appShortcutRequest.outputMode)) {
                    appShortcutSetting = applySettingsChange(appShortcutSetting,
                            Settings.CameraMode.class, action.appShortcutRequest.outputMode);
                }
                if (!appShortcutSetting
                        .match(Settings.CameraId.class, action.appShortcutRequest.cameraId)) {
                    appShortcutSetting = applySettingsChange(appShortcutSetting,
                            Settings.CameraId.class, action.appShortcutRequest.cameraId);
                }
                setState(appShortcutSetting);
            } else if (action.codeScannerRequest != null) {
                persistOnExit = false;
                // The code scanner also starts from defaults, then sets rear format, mode,
                // microvideo and flash in that order, each on the result of the previous change.
                SettingsState codeScannerSetting = resetToDefaultValues();
                codeScannerSetting = applySettingsChange(codeScannerSetting,
                        Settings.CameraFormatRear.class, action.codeScannerRequest.cameraFormatValues);
                codeScannerSetting = applySettingsChange(codeScannerSetting,
                        Settings.CameraMode.class, action.codeScannerRequest.outputMode);
                codeScannerSetting = applySettingsChange(codeScannerSetting,
                        Settings.Microvideo.class, action.codeScannerRequest.microvideoValues);
                codeScannerSetting = applySettingsChange(codeScannerSetting, Settings.Flash.class,
                        action.codeScannerRequest.flashValues);
                setState(codeScannerSetting);
            } else if (action.googleVoiceRequest != null) {
                persistOnExit = false;
                // Voice keeps the user's current settings but does not save them on exit.
                SettingsState googleVoiceSetting = state();
                if (!googleVoiceSetting
                        .match(Settings.CameraMode.class, action.googleVoiceRequest.getOutputMode())) {
                    googleVoiceSetting = applySettingsChange(googleVoiceSetting,
                            Settings.CameraMode.class, action.googleVoiceRequest.getOutputMode());
                }
                if (!googleVoiceSetting
                        .match(Settings.CameraId.class, action.googleVoiceRequest.getCameraId())) {
                    googleVoiceSetting = applySettingsChange(googleVoiceSetting,
                            Settings.CameraId.class, action.googleVoiceRequest.getCameraId());
                }
                // Mode and camera are published first; in auto photo mode the timer is then set to
                // three seconds on top of that published state with a second setState.
                setState(googleVoiceSetting);
                if (action.googleVoiceRequest.getOutputMode() == CameraMode.PHOTO_AUTO) {
                    googleVoiceSetting = state();
                    googleVoiceSetting = applySettingsChange(googleVoiceSetting,
                            Settings.Timer.class, PhotoSettingsValues.TimerValues.SECONDS_3);
                    setState(googleVoiceSetting);
                }

            } else {
                // A plain launch turns saving back on after an earlier launch for another app.
                persistOnExit = true;
            }
        });

        dispatcher.subscribe(RestoreSettingsToDefaultValuesAction.class, action -> {
            // The current mode is read before defaults are built, to decide whether the session
            // must restart.
            CameraMode actualMode = state().getValueOf(Settings.CameraMode.class);
            SettingsState defaultSetting = resetToDefaultValues();
            defaultSetting.resetSettings = true;
            // Example: leaving a mode that is neither auto nor manual for a default that is one of
            // them sets the restart flag, which fires one RestoreSessionStateAction.
            if (!actualMode.isAutoOrManual() && defaultSetting
                    .getValueOf(Settings.CameraMode.class).isAutoOrManual()) {
                defaultSetting.needRestartSessionAfterModeChange = true;
            }
            // Then forces auto photo mode and camera "0" through the interceptor, skipping
            // whichever already matches.
            if (!defaultSetting.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO)) {
                defaultSetting = applySettingsChange(defaultSetting, Settings.CameraMode.class,
                        CameraMode.PHOTO_AUTO);
            }
            if (!defaultSetting.match(Settings.CameraId.class, "0")) {
                defaultSetting = applySettingsChange(defaultSetting, Settings.CameraId.class,
                        "0");
            }
            setState(defaultSetting);
        });

        // listen to resetSettings and warn ourselves only once for the state
        flowable()
                .map(state -> state.resetSettings)
                .distinctUntilChanged()
                .filter(aBoolean -> aBoolean)
                .subscribe(aBoolean -> dispatcher.dispatchOnUi(new RestoreSettingsStateAction()));

        // listen to needRestartSessionAfterModeChange and warn ourselves only once for the state
        flowable()
                .map(state -> state.needRestartSessionAfterModeChange)
                .distinctUntilChanged()
                .filter(aBoolean -> aBoolean)
                .subscribe(aBoolean -> dispatcher.dispatchOnUi(new RestoreSessionStateAction()));

        dispatcher.subscribe(LifeCycleAction.class, action -> {
            switch (action.event) {
                case ON_RESUME:
                    // Publishes a fresh copy of the same settings on resume.
                    setState(new SettingsState(state()));
                    break;

                case ON_STOP:
                    if (persistOnExit) {
                        // An IOException wipes the stored settings; any other exception is only
                        // logged and the stored file is left as it was.
                        try {
                            repository.writeSettings(state());
                        } catch (IOException e) {
                            Timber.d(e, "Something went wrong writing the settings, wiping");
                            repository.wipe();
                        } catch (Exception e) {
                            Timber.d(e, "Something went wrong writing the settings");
                        }
                    }
                    break;

                default:
                    // do nothing
            }
        });

        // Applies the mode when it differs, or even when it matches while resetSettings is set, so
        // the interceptor's linked changes still run after a reset.
        dispatcher.subscribe(5, ChangeOutputModeAction.class)
                .filter(action -> !match(Settings.CameraMode.class, action.getMode()) ||
                        state().resetSettings)
                .subscribe(action -> setState(applySettingsChange(state(), Settings.CameraMode.class,
                        action.getMode())));

        // A multi-setting change is folded into one state and published with a single setState.
        dispatcher.subscribe(ChangeSettingAction.class,
                action -> setState(applySettingsChange(state(), action)));

        // Puts the storage position back to its default value through the interceptor.
        dispatcher.subscribe(ResetStorageSettingAction.class)
                .subscribe(action -> setState(applySettingsChange(state(), Settings.StoragePosition.class,
                        state().getDefaultValueOf(Settings.StoragePosition.class))));

        // Losing the do-not-disturb permission turns off recording without interruptions; granting
        // it changes nothing here.
        dispatcher.subscribe(DoNotDisturbPermissionChangedAction.class)
                .filter(action -> !action.isPermissionGranted)
                .subscribe(action -> setState(applySettingsChange(state(),
                        Settings.RecordWithoutInterruptions.class, false)));

        // Clears the flag so the distinctUntilChanged watch sees false again and can fire on the
        // next reset.
        dispatcher.subscribe(RestoreSettingsStateAction.class)
                .subscribe(action -> {
                    SettingsState newState = new SettingsState(state());
                    newState.resetSettings = false;
                    setState(newState);
                });

        // Clears the restart flag so that watch can fire again on the next mode change that needs
        // it.
        dispatcher.subscribe(RestoreSessionStateAction.class)
                .subscribe(action -> {
                    SettingsState newState = new SettingsState(state());
                    newState.needRestartSessionAfterModeChange = false;
                    setState(newState);
                });


        // Runs on the computation scheduler and only while the camera is open; sanity is checked
        // only when the mode and camera id pair changes, because distinctUntilChanged compares the
        // pairs by value.
        FluxUtil.combined(cameraStore, this)
                .observeOn(Schedulers.computation())
                .filter(__ -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .map(tuple -> new Pair<>(getValueOf(Settings.CameraMode.class),
                        getValueOf(Settings.CameraId.class)))
                .distinctUntilChanged()
                .map(__ -> checkSettingsSanity(state()))
                .filter(map -> !map.isEmpty())
                .subscribe(map -> {
                    Timber.i("Fixed corrupted settings: " + map);
                    // All repairs go out as one ChangeSettingAction, which comes back through the
                    // ChangeSettingAction subscriber above.
                    dispatcher.dispatchOnUi(ChangeSettingAction.withValues(map));
                });
    }

    /**
     * Applies every setting of the action through the interceptor, falling back to a raw change
     * when the interceptor does not handle it, and returns the end result without triggering
     * several setState calls or Actions.
     *
     * @param oldState the old state
     * @param action   the action to apply
     * @return the final state after applying the action and the interceptors
     */
    private SettingsState applySettingsChange(SettingsState oldState, ChangeSettingAction action) {
        SettingsState newState = oldState;
        for (Map.Entry<Class<? extends Setting<?>>, Object> entry :
                action.getSettingsMap().entrySet()) {
            Class<? extends Setting<?>> key = entry.getKey();
            Object newValue = entry.getValue();

            // The interceptor gets a copy so it can edit the map without touching newState; a null
            // result means it did not handle the key.
            SettingsState current = settingsInterceptor.intercept(new SettingsState(newState),
                    key, newValue);
            if (current != null) {
                newState = current;
            } else {
                // Entries apply in the map's iteration order, each on the result of the previous
                // one.
                newState = newState.withRawSetting(key, newValue);
            }
        }
        return newState;
    }

    private SettingsState applySettingsChange(SettingsState oldState,
            Class<? extends Setting<?>> key, Object newValue) {
        SettingsState current = settingsInterceptor.intercept(new SettingsState(oldState), key,
                newValue);
        // Same rule for a single key: the interceptor's state if it handled the change, otherwise
        // a raw change on the old state.
        return (current == null ? oldState.withRawSetting(key, newValue) : current);
    }

    @SuppressWarnings("unchecked") private HashMap<Class<? extends Setting<?>>, Setting<?>>
    createSettings() {
        HashMap<Class<? extends Setting<?>>, Setting<?>> settingMap = new HashMap<>();

        loadSettingsFromContainerClass(Settings.class, settingMap);
        loadSettingsFromContainerClass(CaptureSettings.class, settingMap);

        return settingMap;
    }

    private void loadSettingsFromContainerClass(Class containerClass,
            HashMap<Class<? extends Setting<?>>, Setting<?>> settingMap) {
        // getClasses lists only public member classes, so a setting must be a public nested class
        // with a no-arg constructor; any failure to create one throws RuntimeException and stops
        // state creation.
        for (Class<?> clazz : containerClass.getClasses()) {
            try {
                if (Setting.class.isAssignableFrom(clazz)) {
                    //noinspection unchecked
                    settingMap.put((Class<Setting<?>>) clazz, (Setting<?>) clazz.newInstance());
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Builds a new state with every setting recreated with its default value
     *
     * @return the state with all the default values
     */
    public SettingsState resetToDefaultValues() {
        // Rebuilds each setting the way initialState does but with a null old setting, so saved
        // values are ignored.
        HashMap<Class<? extends Setting<?>>, Setting<?>> settingMap = new HashMap<>();
        for (Map.Entry<Class<? extends Setting<?>>, Setting<?>> entry : state().settings
                .entrySet()) {
            Setting oldOne = entry.getValue();
            try {
                Setting s = oldOne.getClass().newInstance();
                s.preInit(settingsContext.get());
                s.init(null);
                settingMap.put(entry.getKey(), s);
            } catch (Exception e) {
                // A setting that cannot be rebuilt keeps its current instance, set to its default
                // value.
                Timber.w("Setting could not be reset: %s. Using current setting default value",
                        oldOne.getClass().getSimpleName());
                //noinspection unchecked
                settingMap.put(entry.getKey(), oldOne.withValue(oldOne.defaultValue()));
            }
        }
        // The new state has no oldState and both flags false; callers publish it with setState.
        return new SettingsState(settingMap);
    }

    public boolean isDualCamBokehMode() {
        // Portrait on camera "0" without rear single-camera bokeh. The two bokeh checks never both
        // hold: for portrait on camera "0", exactly one is true, depending on that device
        // capability.
        return match(Settings.CameraMode.class, CameraMode.PORTRAIT) &&
                match(Settings.CameraId.class, "0") &&
                !DeviceUtils.getDeviceProfile().lens.supportsRearSingleCameraBokeh();
    }

    public boolean isSingleCamBokehMode() {
        return match(Settings.CameraMode.class, CameraMode.PORTRAIT) &&
                (match(Settings.CameraId.class, "1") ||
                        DeviceUtils.getDeviceProfile().lens.supportsRearSingleCameraBokeh());
    }

    @SuppressWarnings("unchecked")
    private Map<Class<? extends Setting<?>>, Object> checkSettingsSanity(SettingsState state) {
        Map<Class<? extends Setting<?>>, Object> corruptedSettings = new HashMap<>();

        // A setting is corrupt when value() differs from rawValue(); value() is recorded as the
        // repair for that setting.
        SettingsState settingsState = new SettingsState(state);
        for (Map.Entry<Class<? extends Setting<?>>, Setting<?>> entry : settingsState.settings
                .entrySet()) {
            Setting<?> setting = entry.getValue();
            try {
                // An IllegalStateException from value() skips that setting instead of stopping the
                // check, and a null value() throws NullPointerException.
                Object sanityValue = setting.value();
                if (!sanityValue.equals(setting.rawValue())) {
                    // Uses the instance's class as the key, which matches how createSettings keys
                    // each instance.
                    corruptedSettings.put((Class) setting.getClass(), sanityValue);
                }
            } catch (IllegalStateException e) {
                // Filter intentional exceptions
            }
        }
        return corruptedSettings;
    }

    /**
     * Convenience reads of the current state; they fail the same way as SettingsState on a missing
     * key.
     */
    public <T> boolean match(Class<? extends Setting<T>> key, T newValue) {
        return state().match(key, newValue);
    }

    public <T> T getValueOf(Class<? extends Setting<T>> key) {
        return state().getValueOf(key);
    }

    public <T> T getDefaultValueOf(Class<? extends Setting<?>> key) {
        return state().getDefaultValueOf(key);
    }

    public SettingsDiskRepository getRepository() {
        return repository;
    }

    public SettingsInterceptor getSettingsInterceptor() {
        return settingsInterceptor;
    }

    /**
     * Overrides the choice made at launch until the next ActivityLaunchedAction sets it again.
     */
    public final void setPersistOnExit(boolean persistOnExit) {
        this.persistOnExit = persistOnExit;
    }
}
