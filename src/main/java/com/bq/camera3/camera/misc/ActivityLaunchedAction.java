/*
 * Immutable flux action carrying the result of an activity launch: whether the mandatory
 * permissions were granted, whether the launch came from a secure-camera intent, and the parsed
 * external capture, shortcut, code-scan and voice requests. Every field is public final and set
 * once in the constructor, so stores read them directly.
 */
package com.bq.camera3.camera.misc;

import com.bq.camera3.camera.codescanner.CodeScannerRequest;
import com.bq.camera3.camera.external.ExternalCameraRequest;
import com.bq.camera3.camera.shortcuts.AppShortcutRequest;
import com.bq.camera3.flux.Action;
import com.bq.camera3.util.GoogleVoiceRequest;

public class ActivityLaunchedAction implements Action {

    public final boolean permissionsGranted;
    public final boolean secureMode;
    public final ExternalCameraRequest externalCameraRequest;
    public final AppShortcutRequest appShortcutRequest;
    public final CodeScannerRequest codeScannerRequest;
    public final GoogleVoiceRequest googleVoiceRequest;

    public ActivityLaunchedAction(boolean permissionsGranted, boolean secureMode, ExternalCameraRequest externalCameraRequest, AppShortcutRequest appShortcutRequest, CodeScannerRequest codeScannerRequest, GoogleVoiceRequest googleVoiceRequest) {
        this.permissionsGranted = permissionsGranted;
        this.secureMode = secureMode;
        this.externalCameraRequest = externalCameraRequest;
        this.appShortcutRequest = appShortcutRequest;
        this.codeScannerRequest = codeScannerRequest;
        this.googleVoiceRequest = googleVoiceRequest;
    }

    @Override
    public String toString() {
        // Lists every field so a logged action shows the permission state and which requests came
        // with the launch.
        return "ActivityLaunchedAction{" + "permissionsGranted=" + permissionsGranted + ", " +
                "secureMode=" + secureMode + ", externalCameraRequest=" + externalCameraRequest +
                ", appShortcutRequest=" + appShortcutRequest + ", codeScannerRequest=" +
                codeScannerRequest + ", googleVoiceRequest=" + googleVoiceRequest + "}";
    }
}
