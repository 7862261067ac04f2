/*
 * Gathers device facts and controls a few device features for the camera. getDeviceInfo builds a
 * text report from the app version, the non-deprecated public field values of Build and
 * Build.VERSION, and total RAM; getBuildDisplayId parses the same field dump. getDeviceProfile
 * maps Build.DEVICE to a DeviceConfig on its first call and caches the result in a static field
 * for later calls. The remaining helpers set window brightness, switch the interruption filter to
 * none and back, and vibrate when the hardware has a vibrator.
 */
package com.bq.camera3.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.WindowManager;

import com.bq.camera3.config.DeviceConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class DeviceUtils {

    /**
     * Null until the first getDeviceProfile call. Only that method assigns it, and it returns
     * early once the field is set.
     */
    private static DeviceConfig cachedDeviceProfile;

    public static String getDeviceInfo(Context context) {
        StringBuilder info = new StringBuilder();

        // App info
        PackageManager manager = context.getPackageManager();
        try {
            // If the package is not found, the version line is left out and the report continues.
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            info.append("APP VERSION: ").append(packageInfo.versionName).append("\n");
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // Static Build and Build.VERSION class field values
        info.append(dumpStaticFields(Build.class));
        info.append(dumpStaticFields(Build.VERSION.class));

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is formatted without forced decimals, with no trailing newline. For
            // example, 3 GiB of bytes prints as "3.00G".
            info.append("RAM: ").append(ValueFormatter.formatBytesShort(memoryInfo.totalMem, false));
        }

        return info.toString();
    }

    private static String dumpStaticFields(Class<?> cls) {
        StringBuilder info = new StringBuilder();
        // field.get(null) throws for instance fields, and the catch drops them. Null, array and
        // blank values are also omitted, so each kept field yields one "NAME: value" line.
        for (Field field : cls.getFields()) {
            if (Modifier.isPublic(field.getModifiers()) && field.getAnnotation(Deprecated.class) == null) {
                try {
                    Object value = field.get(null);
                    if (value != null && !value.getClass().isArray()) {
                        String stringValue = value.toString();
                        if (!stringValue.trim().isEmpty()) {
                            info.append(field.getName()).append(": ").append(stringValue).append("\n");
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return info.toString();
    }

    /**
     * Relies on the "DISPLAY: value\n" line format from dumpStaticFields. Throws if no DISPLAY
     * line is present; only the value on that line is returned.
     */
    public static String getBuildDisplayId() {
        // Text after the DISPLAY label, up to the next field name containing DISPLAY
        String display = dumpStaticFields(Build.class).split("DISPLAY")[1];
        // Drops the ": " after the label and everything from the newline that ends the DISPLAY
        // line.
        display = display.substring(2, display.indexOf('\n'));
        return display;
    }

    /**
     * Matches Build.DEVICE case-insensitively against a fixed list of names, and several names
     * share a profile. An empty or unmatched name falls back to basicDevice.
     */
    public static DeviceConfig getDeviceProfile() {
        if (cachedDeviceProfile != null) {
            return cachedDeviceProfile;
        }

        String device = Build.DEVICE;
        if (TextUtils.isEmpty(device)) {
            cachedDeviceProfile = DeviceConfig.basicDevice;
        } else if ("jeiceplus".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.jeice;
        } else if ("zero6".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.zero6;
        } else if ("PQ6002".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.zero6;
        } else if ("PQ6001".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.zangyaPro;
        } else if ("PQ4002".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.towa;
        } else if ("PQ4001".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.jeice;
        } else if ("towa".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.towa;
        } else if ("Infinix-X620".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.zero6Full;
        } else if ("jeice".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.jeice;
        } else if ("zangya_sprout".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.zangya;
        } else if ("zangyapro_sprout".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.zangyaPro;
        } else if ("raditz_s".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.raditz;
        } else if ("nappa_s".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.nappa;
        } else if ("raditz".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.raditz;
        } else if ("nappa".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.nappa;
        } else if ("yamcha".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.yamcha;
        } else if ("yamchalite".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.yamchaLite;
        } else if ("bardock".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.bardock;
        } else if ("bardock-pro".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.bardockPremium;
        } else if ("Aquaris_X5_Plus".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.gohan;
        } else if ("chaozu".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.chaozu;
        } else if ("tenshi".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.tenshi;
        } else if ("chaozulite".equalsIgnoreCase(device)) {
            cachedDeviceProfile = DeviceConfig.chaozuLite;
        } else {
            cachedDeviceProfile = DeviceConfig.basicDevice;
        }
        return cachedDeviceProfile;
    }

    /**
     * Sets the window's screenBrightness: 0 to 1 sets the level, and a negative value follows the
     * system setting. The change applies only to this activity's window.
     */
    public static void setScreenBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        activity.getWindow().setAttributes(layoutParams);
    }

    /**
     * Returns the filter that was in force before the change, so the caller can later pass it to
     * restoreInterruptionFilter. Changing the filter requires notification policy access, and
     * without it the platform throws SecurityException.
     */
    public static int enableDoNotDisturb(NotificationManager notificationManager) {
        int previousFlag = notificationManager.getCurrentInterruptionFilter();
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        return previousFlag;
    }

    /**
     * Restores only while the filter is still none, so a filter changed in the meantime is left
     * alone.
     */
    public static void restoreInterruptionFilter(NotificationManager notificationManager, int filter) {
        if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE) {
            notificationManager.setInterruptionFilter(filter);
        }
    }

    /**
     * Returns without vibrating on devices that have no vibrator, and otherwise uses the
     * single-duration vibrate call.
     */
    public static void  vibrate(Activity activity, long timeMs) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (!vibrator.hasVibrator()) {
            return;
        }
        vibrator.vibrate(timeMs);
    }
}
