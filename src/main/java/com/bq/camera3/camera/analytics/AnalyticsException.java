package com.bq.camera3.camera.analytics;

/**
 * This class will be used to manage the AnalyticsExceptions
 */
public class AnalyticsException extends Exception {

    /**
     * Carries only a message, with no cause.
     */
    public AnalyticsException(String str) {
        super(str);
    }
}
