// Stand-in for com.google.firebase.perf.metrics.Trace of Firebase Performance Monitoring, which is
// not served. It does real local work only: it measures the time between start() and stop() with
// the monotonic clock, keeps its attributes, and writes the result to the Android log under the
// tag "FirebasePerformance". It sends nothing anywhere.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {

    private static final String TAG = "FirebasePerformance";

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private long startNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startNanos = SystemClock.elapsedRealtimeNanos();
    }

    public void putAttribute(String attribute, String value) {
        // Keeps every attribute unchecked, while Firebase Performance allows at most five custom
        // attributes per trace and limits the length of their names and values.
        attributes.put(attribute, value);
    }

    public void stop() {
        if (startNanos < 0) {
            Log.w(TAG, "trace " + name + " stopped before it was started");
            return;
        }
        long elapsedMs = (SystemClock.elapsedRealtimeNanos() - startNanos) / 1000000L;
        Log.i(TAG, "trace " + name + " took " + elapsedMs + " ms " + attributes);
        startNanos = -1;
    }
}
