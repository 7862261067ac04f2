// Stand-in for the Google Lens SDK class com.google.lens.sdk.LensApi (the SDK is not served from
// Maven Central). It does real local work only: it asks the PackageManager whether a Lens
// activity resolves on this device, checks the keyguard, and launches that activity. It sends
// nothing anywhere and gives no canned answers.
package com.google.lens.sdk;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class LensApi {

    /** Availability codes passed to {@link LensAvailabilityCallback}. */
    public static final int LENS_READY = 0;
    public static final int LENS_UNAVAILABLE = 1;
    public static final int LENS_UNAVAILABLE_LOCALE_NOT_SUPPORTED = 2;
    public static final int LENS_UNAVAILABLE_DEVICE_INCOMPATIBLE = 3;
    public static final int LENS_UNAVAILABLE_DEVICE_LOCKED = 5;
    public static final int LENS_UNAVAILABLE_UNKNOWN_ERROR = 6;

    /** Package of the Google Lens app whose launch activity is looked up. */
    static final String LENS_PACKAGE = "com.google.ar.lens";

    /** Receives the availability code from {@link #checkLensAvailability}. */
    public interface LensAvailabilityCallback {
        void onAvailabilityStatusFetched(int status);
    }

    private final Context context;
    private boolean resumed;

    public LensApi(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Works out the availability on this device and reports it on the main thread. */
    public void checkLensAvailability(LensAvailabilityCallback callback) {
        final int status = availability();
        new Handler(Looper.getMainLooper()).post(() -> callback.onAvailabilityStatusFetched(status));
    }

    /** Starts the Lens activity from the given activity, if one resolves. */
    public void launchLensActivity(Activity activity) {
        Intent intent = lensIntent();
        if (intent != null && availability() == LENS_READY) {
            activity.startActivity(intent);
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    private int availability() {
        try {
            KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguard != null && keyguard.isKeyguardLocked()) {
                return LENS_UNAVAILABLE_DEVICE_LOCKED;
            }
            Intent intent = lensIntent();
            if (intent == null) {
                return LENS_UNAVAILABLE;
            }
            return intent.resolveActivity(context.getPackageManager()) != null ? LENS_READY : LENS_UNAVAILABLE;
        } catch (RuntimeException e) {
            return LENS_UNAVAILABLE_UNKNOWN_ERROR;
        }
    }

    private Intent lensIntent() {
        PackageManager packageManager = context.getPackageManager();
        return packageManager == null ? null : packageManager.getLaunchIntentForPackage(LENS_PACKAGE);
    }
}
