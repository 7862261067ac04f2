/*
 * Turns incoming launch intents into request objects for external capture, app shortcuts, code
 * scanning and voice requests, and each parser returns null when the intent is not its kind.
 * parseCaptureIntent rejects voice-category intents while parseVoiceIntent requires them, so those
 * two never both match one intent. Two helpers test whether the keyguard is locked and whether the
 * intent asks for a secure camera launch. Camera IDs are passed as the strings "0" and "1", with
 * "1" chosen for selfie shortcuts and front-camera voice requests.
 */
package com.bq.camera3.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.bq.camera3.camera.codescanner.CodeScannerRequest;
import com.bq.camera3.camera.external.ExternalCameraRequest;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.FlashValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.MicrovideoValues;
import com.bq.camera3.camera.shortcuts.AppShortcutRequest;
import com.bq.camera3.camera.storage.StorageStore;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class IntentParser {

    /**
     * Requires both a locked device and restricted input mode.
     */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isDeviceLocked() && keyguardManager.inKeyguardRestrictedInputMode();
    }

    public static boolean isSecureCameraIntent(Intent intent) {
        String action = intent.getAction();

        // Either secure action, or a true secure_camera extra, marks the launch as secure.
        return MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)
                || intent.getBooleanExtra("secure_camera", false);
    }

    /**
     * A video action gives VIDEO mode and an image-capture action gives PHOTO_AUTO; any other
     * action, or a voice category, returns null.
     */
    public static ExternalCameraRequest parseCaptureIntent(Intent intent) {
        String action = intent.getAction();

        CameraMode mode = null;
        if (intent.getCategories() == null || !intent.getCategories().contains(Intent.CATEGORY_VOICE)) {
            if (MediaStore.INTENT_ACTION_VIDEO_CAMERA.equals(action) || MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
                mode = CameraMode.VIDEO;
            } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)) {
                mode = CameraMode.PHOTO_AUTO;
            }
        }

        if (mode == null) {
            return null;
        }

        // The capture goes to a temporary file named "tmp" plus the current time in milliseconds.
        // EXTRA_OUTPUT, when it is present, is kept separately as the target.
        File dst = new File(StorageStore.TEMPORAL_PHOTOS_FOLDER, "tmp" + System.currentTimeMillis());

        Uri targetUri = null;
        // If the intent has no EXTRA_OUTPUT, targetUri stays null.
        if (intent.getExtras() != null && intent.getExtras().containsKey(MediaStore.EXTRA_OUTPUT)) {
            targetUri = intent.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
        }

        return new ExternalCameraRequest(dst, targetUri, mode, MicrovideoValues.OFF);
    }

    public static AppShortcutRequest parseShortcutIntent(Intent intent) {
        String action = intent.getAction();

        CameraMode cameraMode;
        String cameraId;
        if ("android.intent.action.ACTION_SHORTCUT_SELFIE".equals(action)) {
            cameraMode = CameraMode.PHOTO_AUTO;
            cameraId = "1";
        } else if ("android.intent.action.ACTION_SHORTCUT_VIDEO".equals(action)) {
            cameraMode = CameraMode.VIDEO;
            cameraId = "0";
        } else if ("android.intent.action.ACTION_SHORTCUT_PORTRAIT".equals(action)) {
            cameraMode = CameraMode.PORTRAIT;
            // Portrait picks camera "0" when the device profile's lens faces the rear, and "1"
            // otherwise.
            cameraId = DeviceUtils.getDeviceProfile().lens.isRearFacing() ? "0" : "1";
        } else {
            return null;
        }

        return new AppShortcutRequest(cameraMode, cameraId);
    }

    /**
     * The action must match exactly. Without a SCAN_FORMATS extra the request carries null
     * formats; otherwise it carries the comma-separated list with spaces around commas removed, so
     * "QR_CODE , EAN_13" gives [QR_CODE, EAN_13]. Both paths use manual photo mode, 16:9, and
     * flash and microvideo off.
     */
    public static CodeScannerRequest parseCodeScanIntent(Intent intent) {
        String action = intent.getAction();

        if (!"intent.action.ACTION_CODE_CAPTURE".equals(action)) {
            return null;
        }

        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey("SCAN_FORMATS")) {
            return new CodeScannerRequest(null, MicrovideoValues.OFF, CameraMode.PHOTO_MANUAL, CameraFormatValues.SIXTEEN_NINE, FlashValues.OFF);
        }
        List<String> formats = Arrays.asList(intent.getStringExtra("SCAN_FORMATS").split("\\s*,\\s*"));

        return new CodeScannerRequest(formats, MicrovideoValues.OFF, CameraMode.PHOTO_MANUAL, CameraFormatValues.SIXTEEN_NINE, FlashValues.OFF);
    }

    /**
     * Accepts only voice-category intents that have extras and carry the still-image or video
     * camera action.
     */
    public static GoogleVoiceRequest parseVoiceIntent(Intent intent) {
        String action = intent.getAction();
        Set<String> categories = intent.getCategories();

        if (categories == null || !categories.contains(Intent.CATEGORY_VOICE)) {
            return null;
        }

        if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action) && intent.getExtras() != null) {
            return parseVoicePhotoIntent(intent);
        } else if (MediaStore.INTENT_ACTION_VIDEO_CAMERA.equals(action) && intent.getExtras() != null) {
            return parseVoiceVideoIntent(intent);
        }
        return null;
    }

    private static GoogleVoiceRequest parseVoicePhotoIntent(Intent intent) {
        // Camera "1" is selected only when the extra's value is true.
        if (intent.getBooleanExtra("com.google.assistant.extra.USE_FRONT_CAMERA", false)) {
            return new GoogleVoiceRequest(CameraMode.PHOTO_AUTO, "1");
        } else {
            return new GoogleVoiceRequest(CameraMode.PHOTO_AUTO, "0");
        }
    }

    private static GoogleVoiceRequest parseVoiceVideoIntent(Intent intent) {
        // Makes the same camera choice as parseVoicePhotoIntent, but in VIDEO mode.
        if (intent.getBooleanExtra("com.google.assistant.extra.USE_FRONT_CAMERA", false)) {
            return new GoogleVoiceRequest(CameraMode.VIDEO, "1");
        } else {
            return new GoogleVoiceRequest(CameraMode.VIDEO, "0");
        }
    }


}
