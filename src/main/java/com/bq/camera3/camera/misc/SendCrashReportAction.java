/*
 * Flux action carrying which ErrorHandlingPlugin.CrashType to report; its toString labels it
 * ReportCrashAction.
 */
package com.bq.camera3.camera.misc;

import com.bq.camera3.flux.Action;

public class SendCrashReportAction implements Action {

    /**
     * Public and non-final, so the crash type can be reassigned after construction.
     */
    public ErrorHandlingPlugin.CrashType errorType;

    public SendCrashReportAction(ErrorHandlingPlugin.CrashType errorType) {
        this.errorType = errorType;
    }

    @Override
    public String toString() {
        return "ReportCrashAction{" +
                "errorType=" + errorType +
                '}';
    }
}
