/*
 * Handles activity start-up and new intents. For secure-camera intents it flags the window to show
 * over the lock screen, it adds the portrait shortcut once, and it dispatches
 * ActivityLaunchedAction with the parsed intent requests and the current permission state. When
 * mandatory permissions are missing it requests them, then dispatches the action again once they
 * are granted or finishes the activity. Location permission is requested only while the camera is
 * open and the Location setting is on. A screen-off receiver and an onStop check finish the
 * activity in the cases described below.
 */
package com.bq.camera3.camera.misc;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.ObservableSource;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.shortcuts.PortraitShortcuts;
import com.bq.camera3.camera.storage.ResetMediaItemsInformation;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.IntentParser;
import com.infinix.bqcamera.R;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

import timber.log.Timber;

public class LaunchPlugin extends SimplePlugin {

    /**
     * Launch proceeds only when all of these are granted; arePermissionsGranted checks them in
     * this order and stops at the first missing one.
     */
    private static final String[] MANDATORY_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Requested only while the Location setting is on; onLocationPermissionsResult reads the
     * rationale flag from the first entry only.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private final SettingsStore settingsStore;
    private final CameraStore cameraStore;
    private final StorageStore storageStore;
    private final RxPermissions rxPermissionsInstance;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    /**
     * Created in onCreate and unregistered in onDestroy, so onDestroy relies on onCreate having
     * run.
     */
    private BroadcastReceiver screenReceiver;

    LaunchPlugin(Activity activity, SettingsStore settingsStore, CameraStore cameraStore,
                 StorageStore storageStore, RootViewControllerPlugin rootViewControllerPlugin) {
        // RxPermissions needs a FragmentActivity; the cast throws for any other activity type.
        rxPermissionsInstance = new RxPermissions(((FragmentActivity) activity));
        this.settingsStore = settingsStore;
        this.storageStore = storageStore;
        this.cameraStore = cameraStore;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // The launching intent is handled here; later intents arrive through onNewIntent.
        handleAppLaunch(activity.getIntent());

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                // Display 0 is the default display; the activity finishes only when it is really
                // off and the launch is secure or an external capture request, so normal sessions
                // survive screen-off.
                if (dm.getDisplay(0).getState() == Display.STATE_OFF
                        && (storageStore.state().secureMode ||
                        storageStore.state().externalCameraRequest != null)) {
                    // In secure mode or with an external request, finish the activity once the screen is off
                    dispatcher.dispatch(new ResetMediaItemsInformation());
                    activity.finish();
                }
            }
        };

        activity.registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also covers leaving the activity while still lacking a permission, for example to the
        // app settings screen: the activity finishes rather than staying half-started.
        if (!areMandatoryPermissionsGranted()) {
            Timber.w("Permissions are not granted, finish activity");
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(screenReceiver);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Each new intent goes through the full launch handling again and dispatches its own
        // ActivityLaunchedAction.
        handleAppLaunch(intent);
    }

    private void handleAppLaunch(Intent intent) {
        // When launched with a secure camera intent, show the activity over the lock screen
        if (IntentParser.isSecureCameraIntent(intent)) {
            final Window window = activity.getWindow();
            final WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            window.setAttributes(params);
        }

        // Runs only while PortraitShortcutEvaluated is false, and the setting is set true whether
        // or not the device supports portrait or depth, so this check happens once.
        if (settingsStore.match(Settings.PortraitShortcutEvaluated.class, false)) {
            if (DeviceUtils.getDeviceProfile().lens.getPortraitSupported() ||
                    DeviceUtils.getDeviceProfile().lens.getDepthSupported()) {
                PortraitShortcuts.addPortraitShortcut(activity);
            }
            dispatcher.dispatch(ChangeSettingAction.withValue(Settings.PortraitShortcutEvaluated.class, true));
        }

        // Dispatched at once even without permissions; if the later request succeeds, a second
        // action follows, e.g. false on launch and then true after the user grants all three.
        final boolean permissionsGranted = areMandatoryPermissionsGranted();
        dispatchAppLaunch(intent, permissionsGranted);

        // Ensure location permissions are granted if the location setting was enabled
        if (!areLocationPermissionsGranted()) {
            // Waits for a store change with the camera OPENED, maps to the Location setting and
            // deduplicates; firstElement ends the chain the first time the setting is on while
            // permission is missing, so at most one request is made per call.
            track(FluxUtil.combined(settingsStore, cameraStore)
                    .filter((Predicate<Store<?>>) store -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                    .map((Function<Store<?>, Boolean>) store -> settingsStore.getValueOf(Settings.Location.class))
                    .distinctUntilChanged()
                    .filter((Predicate<Boolean>) settingEnabled -> settingEnabled && !arePermissionsGranted(LOCATION_PERMISSIONS))
                    .firstElement()
                    .flatMapObservable((Function) ((Function<Boolean, ObservableSource>) settingEnabled -> rxPermissionsInstance.request(LOCATION_PERMISSIONS)))
                    .subscribe((Consumer<Boolean>) permissionsGranted1 -> onLocationPermissionsResult(permissionsGranted1)));
        }

        // If the mandatory permissions are not granted, request them and finish the activity if they are denied
        if (permissionsGranted) {
            return;
        }

        // requestEach emits one Permission per name, and toList waits for all three so the
        // decision below sees every result together.
        track(rxPermissionsInstance.requestEach(MANDATORY_PERMISSIONS)
                .toList()
                .subscribe(permissions -> onMandatoryPermissionsResult(intent, permissions)));
    }

    private void onLocationPermissionsResult(Boolean permissionsGranted) {
        if (!permissionsGranted) {
            // Android reports a rationale as true when the user denied but can still be asked, and
            // as false once they chose not to be asked again.
            final boolean userDeniedAskAgain =
                    activity.shouldShowRequestPermissionRationale(LOCATION_PERMISSIONS[0]);
            handleDeniedPermissions(userDeniedAskAgain);
            // The setting is switched off so Location does not stay enabled without the
            // permission.
            dispatcher.dispatch(ChangeSettingAction.withValue(Settings.Location.class, false));
        }
    }

    private void onMandatoryPermissionsResult(Intent intent, List<Permission> permissions) {
        // The granted state is rechecked with the system rather than taken from the list.
        if (areMandatoryPermissionsGranted()) {
            dispatchAppLaunch(intent, true);
        } else {
            boolean userDeniedAskAgain = false;
            for (Permission permission : permissions) {
                // One denied permission that can still be asked for is enough to choose the toast
                // over the settings screen.
                if (!permission.granted && permission.shouldShowRequestPermissionRationale) {
                    userDeniedAskAgain = true;
                }
            }
            handleDeniedPermissions(userDeniedAskAgain);
            activity.finish(); // Needed permissions are not granted, finish activity
        }
    }

    private void handleDeniedPermissions(boolean userDeniedAskAgain) {
        if (userDeniedAskAgain) {
            rootViewControllerPlugin.createCustomToastAboveQuickSettings(
                    R.string.missing_required_permission, Toast.LENGTH_SHORT).show();
        } else {
            // The permissions can't be requested again, so the user is sent to the system's app settings
            sendUserToAppSettings();
        }
    }

    private void dispatchAppLaunch(Intent intent, boolean permissionsGranted) {
        // Each request is parsed independently from the same intent.
        dispatcher.dispatch(new ActivityLaunchedAction(permissionsGranted,
                IntentParser.isSecureCameraIntent(intent),
                IntentParser.parseCaptureIntent(intent),
                IntentParser.parseShortcutIntent(intent),
                IntentParser.parseCodeScanIntent(intent),
                IntentParser.parseVoiceIntent(intent)));
    }

    private void sendUserToAppSettings() {
        final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens this app's own details page in system settings.
        final Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
    }

    private boolean areMandatoryPermissionsGranted() {
        return arePermissionsGranted(MANDATORY_PERMISSIONS);
    }

    private boolean areLocationPermissionsGranted() {
        return arePermissionsGranted(LOCATION_PERMISSIONS);
    }

    /**
     * Returns true for an empty array; logs and returns false at the first permission not granted.
     */
    private boolean arePermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Timber.e("Permission was not granted: %s", permission);
                return false;
            }
        }
        return true;
    }

    /**
     * PluginAccessor enables scoping
     * {@link PluginAccessor#asPlugin(LaunchPlugin)} to be used only from within
     * this package
     */
    public static abstract class PluginAccessor {

        /**
         * Returns the same instance upcast to Plugin.
         */
        static Plugin asPlugin(final LaunchPlugin plugin) {
            return plugin;
        }
    }
}
