// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which is not
// served. It does real local work only: it hands out local Trace objects that time themselves and
// write their duration and attributes to the Android log. It sends nothing anywhere.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public final class FirebasePerformance {

    private static FirebasePerformance instance;

    private FirebasePerformance() {
    }

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) {
            instance = new FirebasePerformance();
        }
        return instance;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
