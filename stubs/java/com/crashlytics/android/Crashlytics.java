// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), which is not served.
// It does real local work only: each exception it is given is written, with its stack trace, to
// the Android log under the tag "Crashlytics". It sends nothing anywhere.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception recorded", throwable);
    }
}
