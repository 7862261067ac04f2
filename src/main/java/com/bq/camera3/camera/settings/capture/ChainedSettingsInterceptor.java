/*
 * Works out the full SettingsState that follows when one setting changes, applying the knock-on
 * changes to related settings such as HDR, flash, microvideo, exposure, ISO, focus, face
 * detection, camera id, camera mode and the tuning dialogs. intercept checks which setting class
 * changed and hands the new value to one private handler. Each handler first writes the new value
 * with withRawSetting and then rewrites related settings. Many handlers check conditions against
 * currentSettings, the state before the change, while writing into alteredSettings, so the order
 * of those reads and writes matters. Exposure-related handlers finish through
 * processAutoExposureMode, which sets the auto-exposure mode from the flash value. Focus and mode
 * handlers go through processFaceDetectionValue, which sets face detection from the camera mode
 * and focus mode.
 */
package com.bq.camera3.camera.settings.capture;

import dagger.Lazy;

import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsInterceptor;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues.AutoFocusValues;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues.HdrValues;
import com.bq.camera3.camera.settings.lenses.CameraResolutionFrontLens;
import com.bq.camera3.camera.settings.lenses.CameraResolutionRearLens;
import com.bq.camera3.camera.settings.lenses.HdrLens;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues.CameraResolutionValues;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues.VideoQualityValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.FlashValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.JpegFormatValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.MicrovideoValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;

import java.util.Objects;

/**
 * {@link SettingsInterceptor} that adjusts related settings when a new setting value is intercepted.
 */
public class ChainedSettingsInterceptor implements SettingsInterceptor {

    /**
     * Supplies the default HDR value written when a flash change forces HDR out of a manual HDR
     * value; being a dagger Lazy, the lens is only obtained when get() is first called.
     */
    private Lazy<HdrLens> hdrLensLazy;
    /**
     * Supplies the default rear resolution written whenever the rear camera format changes.
     */
    private final Lazy<CameraResolutionRearLens> lazyCameraResolutionRearLens;
    /**
     * Supplies the default front resolution written whenever the front camera format changes.
     */
    private final Lazy<CameraResolutionFrontLens> lazyCameraResolutionFrontLens;

    public ChainedSettingsInterceptor(Lazy<HdrLens> hdrLensProvider,
                               Lazy<CameraResolutionRearLens> lazyCameraResolutionRearLens, Lazy<CameraResolutionFrontLens> lazyCameraResolutionFrontLens) {
        this.hdrLensLazy = hdrLensProvider;
        this.lazyCameraResolutionRearLens = lazyCameraResolutionRearLens;
        this.lazyCameraResolutionFrontLens = lazyCameraResolutionFrontLens;
    }

    /**
     * Matches the class with equals against each handled setting class and casts settingValue to
     * the type that handler expects, so the value's runtime type must match the class (for example
     * an Integer for Iso, a Long for ExposureTime) or the cast throws ClassCastException.
     */
    @Override
    public SettingsState intercept(SettingsState currentSettings, Class<? extends Setting<?>> settingClass, Object settingValue) {
        if (settingClass.equals(CaptureSettings.Iso.class)) {
            return processIsoChange(currentSettings, (Integer) settingValue);
        } else if (settingClass.equals(CaptureSettings.ExposureTime.class)) {
            return processExposureTimeChange(currentSettings, (Long) settingValue);
        } else if (settingClass.equals(CaptureSettings.ManualFocus.class)) {
            return processManualFocusChange(currentSettings, (Float) settingValue);
        } else if (settingClass.equals(CaptureSettings.Hdr.class)) {
            return processHdrChange(currentSettings, (HdrValues) settingValue);
        } else if (settingClass.equals(Settings.Microvideo.class)) {
            return processMicrovideoChange(currentSettings, (MicrovideoValues) settingValue);
        } else if (settingClass.equals(CaptureSettings.WhiteBalance.class)) {
            return processWhiteBalanceChange(currentSettings, (Integer) settingValue);
        } else if (settingClass.equals(CaptureSettings.ExposureCompensationInManualMode.class)) {
            return processManualExposureCompensationChange(currentSettings, (Integer) settingValue);
        } else if (settingClass.equals(CaptureSettings.ExposureCompensationInAutoMode.class)) {
            return processAutoExposureCompensationChange(currentSettings, (Integer) settingValue);
        } else if (settingClass.equals(CaptureSettings.FaceDetection.class)) {
            return processFaceDetectionChange(currentSettings, (Boolean) settingValue);
        } else if (settingClass.equals(CaptureSettings.FaceIsDetected.class)) {
            return processFaceIsDetectedChange(currentSettings, (Boolean) settingValue);
        } else if (settingClass.equals(CaptureSettings.AutoFocusMode.class)) {
            return processAutoFocusModeChange(currentSettings, (AutoFocusValues) settingValue);
        } else if (settingClass.equals(Settings.VideoFrontQuality.class)) {
            return processVideoFrontQualityChange(currentSettings, (VideoQualityValues) settingValue);
        } else if (settingClass.equals(Settings.VideoRearQuality.class)) {
            return processVideoRearQualityChange(currentSettings, (VideoQualityValues) settingValue);
        } else if (settingClass.equals(Settings.CameraMode.class)) {
            return processCameraModeChange(currentSettings, (CameraMode) settingValue);
        } else if (settingClass.equals(Settings.CameraId.class)) {
            return processCameraIdChange(currentSettings, (String) settingValue);
        } else if (settingClass.equals(Settings.Flash.class)) {
            return processFlashValueChange(currentSettings, (FlashValues) settingValue);
        } else if (settingClass.equals(Settings.CameraFormatRear.class)) {
            return processCameraFormatRearValueChange(currentSettings, (CameraFormatValues) settingValue);
        } else if (settingClass.equals(Settings.CameraFormatFront.class)) {
            return processCameraFormatFrontValueChange(currentSettings, (CameraFormatValues) settingValue);
        } else if (settingClass.equals(Settings.PhotosolidTuningDialog.class)) {
            return processPhotosolidTuningDialogChange(currentSettings, (Boolean) settingValue);
        } else if (settingClass.equals(Settings.HdrTuningDialog.class)) {
            return processHdrTuningDialogChange(currentSettings, (Boolean) settingValue);
        } else if (settingClass.equals(Settings.FaceBeautyTuningDialog.class)) {
            return processFaceBeautyTuningDialogChange(currentSettings, (Boolean) settingValue);
        } else if (settingClass.equals(Settings.CameraResolutionFront.class)) {
            return processCameraResolutionFrontValueChange(currentSettings, (CameraResolutionValues) settingValue);
        } else if (settingClass.equals(Settings.JpegFormat.class)) {
            return processJpegFormatValueChange(currentSettings, (JpegFormatValues) settingValue);
        } else {
            // Setting classes not listed above get no knock-on handling here, and null is
            // returned.
            return null;
        }
    }

    /**
     * Only enabling or selecting a manual HDR value triggers extra changes; any other HDR value is
     * just stored.
     */
    private SettingsState processHdrChange(SettingsState currentSettings, HdrValues hdr) {
        SettingsState alteredSettings = currentSettings.withRawSetting(CaptureSettings.Hdr.class, hdr);
        if (hdr.isEnabled()) {
            // Enabling HDR puts auto exposure compensation back to AUTO and moves a manually
            // selected microvideo value to AUTO.
            alteredSettings = alteredSettings.withRawSetting(CaptureSettings.ExposureCompensationInAutoMode.class, CaptureSettings.ExposureCompensationInAutoMode.AUTO);
            if (((MicrovideoValues) alteredSettings.getValueOf(Settings.Microvideo.class)).isManualModeEnabled()) {
                // Set Microvideo to auto if it was manually selected
                alteredSettings = alteredSettings.withRawSetting(Settings.Microvideo.class, MicrovideoValues.AUTO);
            }
        }
        // A manual HDR value resets every manual exposure control: exposure time AUTO, white
        // balance Integer.MIN_VALUE (the value processWhiteBalanceChange treats as not modified),
        // manual compensation AUTO and ISO 0 (the value processIsoChange treats as auto).
        if (hdr.isManualModeEnabled()) {
            if (alteredSettings.match(Settings.Flash.class, FlashValues.ALWAYS_ON)) {
                // Switch an always-on flash to auto if HDR manual values are selected
                alteredSettings = alteredSettings.withRawSetting(Settings.Flash.class, FlashValues.AUTO);
            }
            // The flash is adjusted before this call because processAutoExposureMode reads the
            // flash. Example: with flash ALWAYS_ON, picking manual HDR sets flash to AUTO, so the
            // auto-exposure mode becomes AUTO rather than ALWAYS_FLASH.
            alteredSettings = processAutoExposureMode(alteredSettings
                    .withRawSetting(CaptureSettings.ExposureTime.class, CaptureSettings.ExposureTime.AUTO)
                    .withRawSetting(CaptureSettings.WhiteBalance.class, Integer.MIN_VALUE)
                    .withRawSetting(CaptureSettings.ExposureCompensationInManualMode.class, CaptureSettings.ExposureCompensationInManualMode.AUTO)
                    .withRawSetting(CaptureSettings.Iso.class, 0)
            , CaptureSettingsValues.AutoExposureValues.ON);
        }
        return alteredSettings;
    }

    /**
     * Only the ON value forces HDR and flash OFF; AUTO and OFF are stored without other changes.
     */
    private SettingsState processMicrovideoChange(SettingsState currentSettings, MicrovideoValues microvideo) {
        SettingsState alteredSettings = currentSettings.withRawSetting(Settings.Microvideo.class, microvideo);
        // Turn off HDR and flash if microvideo is activated
        if (microvideo == MicrovideoValues.ON) {
            alteredSettings = alteredSettings
                    .withRawSetting(CaptureSettings.Hdr.class, HdrValues.OFF)
                    .withRawSetting(Settings.Flash.class, FlashValues.OFF);
        }
        return alteredSettings;
    }

    /**
     * ISO 0 is treated as auto ISO: exposure time returns to AUTO, and the auto-exposure mode is
     * recalculated from the current flash value.
     */
    private SettingsState processIsoChange(SettingsState currentSettings, Integer isoInt) {
        SettingsState alteredSettings = new SettingsState(currentSettings).withRawSetting(CaptureSettings.Iso.class, isoInt);
        if (isoInt == 0) {
            alteredSettings = alteredSettings
                    .withRawSetting(CaptureSettings.ExposureTime.class, CaptureSettings.ExposureTime.AUTO);
            alteredSettings = processAutoExposureMode(alteredSettings, CaptureSettingsValues.AutoExposureValues.ON);
        } else {
            // Any manual ISO turns HDR off, whatever the exposure time is.
            SettingsState valueWithHdrOff = alteredSettings.withRawSetting(CaptureSettings.Hdr.class, HdrValues.OFF);
            // The exposure time is checked in the state before this change. When it is still AUTO,
            // manual compensation is reset and flash forced OFF, so the auto-exposure mode works
            // out to ON. Example: ISO 0 to 400 with AUTO exposure gives HDR OFF, flash OFF and
            // auto-exposure mode ON.
            if (currentSettings.match(CaptureSettings.ExposureTime.class, CaptureSettings.ExposureTime.AUTO)) {
                valueWithHdrOff = processAutoExposureMode(valueWithHdrOff
                                .withRawSetting(CaptureSettings.ExposureCompensationInManualMode.class, CaptureSettings.ExposureCompensationInManualMode.AUTO)
                                // force flash off
                                .withRawSetting(Settings.Flash.class, FlashValues.OFF)
                        , CaptureSettingsValues.AutoExposureValues.ON);
            }
            alteredSettings = valueWithHdrOff;
        }
        return alteredSettings;
    }

    /**
     * HDR is only touched when the front camera id "1" is active. Choosing RES_20MP turns HDR OFF,
     * and leaving RES_20MP for another resolution brings HDR back to AUTO. Changing between two
     * other resolutions leaves HDR alone.
     */
    private SettingsState processCameraResolutionFrontValueChange(SettingsState currentSettings,
                                                                  CameraResolutionValues res) {
        SettingsState alteredSettings = new SettingsState(currentSettings).withRawSetting(Settings.CameraResolutionFront.class, res);
        if (currentSettings.match(Settings.CameraId.class, "1")) {
            if (res == CommonSettingsValues.CameraResolutionValues.RES_20MP) {
                alteredSettings = alteredSettings.withRawSetting(CaptureSettings.Hdr.class, CaptureSettingsValues.HdrValues.OFF);
            } else if (currentSettings.match(Settings.CameraResolutionFront.class, CommonSettingsValues.CameraResolutionValues.RES_20MP)) {
                alteredSettings = alteredSettings.withRawSetting(CaptureSettings.Hdr.class, CaptureSettingsValues.HdrValues.AUTO);
            }
        }
        return alteredSettings;
    }

    private SettingsState processJpegFormatValueChange(SettingsState currentSettings,
                                                       JpegFormatValues jpegFormatValues) {
        SettingsState alteredSettings = currentSettings.withRawSetting(Settings.JpegFormat.class,
                jpegFormatValues);
        // Reads microvideo from the state before the change. isEnabled is used here, whereas
        // processMicrovideoChange checks only for ON.
        boolean microvideoIsOn = ((MicrovideoValues) currentSettings.getValueOf(Settings.Microvideo.class)).isEnabled();
        if (jpegFormatValues == JpegFormatValues.JPEG_AND_DNG && microvideoIsOn) {
            // Turn off Microvideo if JPEG+DNG option is selected
            alteredSettings = alteredSettings.withRawSetting(Settings.Microvideo.class,
                    MicrovideoValues.OFF);
        }
        return alteredSettings;
    }

    /**
     * Going to AUTO exposure time re-enables auto exposure. Going to any manual time turns HDR off
     * and calls processAutoExposureMode with OFF, which also forces the flash OFF.
     */
    private SettingsState processExposureTimeChange(SettingsState currentSettings, Long exposureTime) {
        SettingsState alteredSettings = new SettingsState(currentSettings).withRawSetting(CaptureSettings.ExposureTime.class, exposureTime);
        // ISO is read from the state before the change and unboxed, so the Iso setting must hold a
        // non-null Integer.
        int currentIso = (Integer) currentSettings.getValueOf(CaptureSettings.Iso.class);

        if (exposureTime.equals(CaptureSettings.ExposureTime.AUTO)) {
            alteredSettings = processAutoExposureMode(alteredSettings, CaptureSettingsValues.AutoExposureValues.ON);
            // Example: ISO 100 and exposure time back to AUTO gives ISO 0. ISO 400 keeps 400, so a
            // manual ISO survives a return to auto exposure time.
            if (currentIso == 0 || currentIso == 100) {
                // Force auto ISO if previous ISO was auto or 100
                alteredSettings = alteredSettings.withRawSetting(CaptureSettings.Iso.class, 0);
            }
        } else {
            alteredSettings = processAutoExposureMode(alteredSettings.withRawSetting(CaptureSettings.Hdr.class, HdrValues.OFF), CaptureSettingsValues.AutoExposureValues.OFF);

            // Example: ISO 0 and a manual exposure time gives ISO 100 plus manual compensation
            // AUTO. A manual ISO that is already set is kept.
            if (currentIso == 0) {
                // Set ISO 100 if previous ISO was auto
                alteredSettings = alteredSettings.withRawSetting(CaptureSettings.Iso.class, 100)
                        .withRawSetting(CaptureSettings.ExposureCompensationInManualMode.class, CaptureSettings.ExposureCompensationInManualMode.AUTO);
            }
        }
        return alteredSettings;
    }

    /**
     * ManualFocus.OFF hands focus back to continuous picture autofocus. Any other value switches
     * autofocus OFF so the manual distance applies.
     */
    private SettingsState processManualFocusChange(SettingsState currentSettings, Float value) {
        SettingsState alteredSettings = new SettingsState(currentSettings).withRawSetting(CaptureSettings.ManualFocus.class, value);

        if (value.equals(CaptureSettings.ManualFocus.OFF)) {
            // Set auto focus
            alteredSettings = alteredSettings.withRawSetting(CaptureSettings.AutoFocusMode.class, CaptureSettingsValues.AutoFocusValues.CONTINUOUS_PICTURE);
        } else {
            alteredSettings = alteredSettings.withRawSetting(CaptureSettings.AutoFocusMode.class, CaptureSettingsValues.AutoFocusValues.OFF);
            // The auto-exposure lock is also released when manual focus is used.
            alteredSettings = alteredSettings.withRawSetting(CaptureSettings.AutoExposureLock.class, false);
        }
        return alteredSettings;
    }

    /**
     * The camera mode, HDR and microvideo values that decide the knock-on changes are all read
     * from the state before the flash change.
     */
    private SettingsState processFlashValueChange(SettingsState currentSettings, FlashValues flash) {
        SettingsState alteredSettings = currentSettings.withRawSetting(Settings.Flash.class, flash);

        CameraMode cameraMode = currentSettings.getValueOf(Settings.CameraMode.class);
        HdrValues currentHdr = currentSettings.getValueOf(CaptureSettings.Hdr.class);
        MicrovideoValues currentMicrovideo = currentSettings.getValueOf(Settings.Microvideo.class);

        // Only PHOTO_MANUAL is affected: a flash value other than OFF puts exposure time back to
        // AUTO and ISO to 0, the auto ISO value.
        if (!flash.equals(FlashValues.OFF) && (cameraMode.equals(CameraMode.PHOTO_MANUAL))) {
            // Reset exposure time and ISO to auto if flash is not off in manual mode
            alteredSettings = alteredSettings.withRawSetting(CaptureSettings.ExposureTime.class, CaptureSettings.ExposureTime.AUTO);
            alteredSettings = alteredSettings.withRawSetting(CaptureSettings.Iso.class, 0);
        }

        // A manual HDR value is replaced by the lens's default value, not by OFF.
        if (flash.equals(FlashValues.AUTO) && currentHdr.isManualModeEnabled()) {
            // Reset Hdr to its default if flash is in auto mode
            alteredSettings = alteredSettings.withRawSetting(CaptureSettings.Hdr.class, this.hdrLensLazy.get().defaultFilteredValue());
        }

        if (flash.equals(FlashValues.AUTO) && currentMicrovideo.isManualModeEnabled()) {
            // Set microvideo auto if flash is in auto mode
            alteredSettings = alteredSettings.withRawSetting(Settings.Microvideo.class, MicrovideoValues.AUTO);
        }

        // For ALWAYS_ON, manual HDR gets the same reset as for AUTO flash. Microvideo is moved to
        // AUTO only when it was exactly ON.
        if (flash.equals(FlashValues.ALWAYS_ON)) {
            if (((HdrValues) currentSettings.getValueOf(CaptureSettings.Hdr.class)).isManualModeEnabled()) {
                // Reset Hdr to its default if flash is always on
                alteredSettings = alteredSettings.withRawSetting(CaptureSettings.Hdr.class, this.hdrLensLazy.get().defaultFilteredValue());
            }
            if (currentSettings.match(Settings.Microvideo.class, MicrovideoValues.ON)) {
                // Set microvideo auto if flash is always on
                alteredSettings = alteredSettings.withRawSetting(Settings.Microvideo.class, MicrovideoValues.AUTO);
            }
        }

        // This runs last so the auto-exposure mode matches the final flash value. It is always
        // called with ON, so after a flash change the auto-exposure mode is never OFF. Example:
        // flash ALWAYS_ON gives ALWAYS_FLASH.
        alteredSettings = processAutoExposureMode(alteredSettings, CaptureSettingsValues.AutoExposureValues.ON);


        return alteredSettings;
    }

    /**
     * Shared by the exposure, ISO, HDR and flash handlers. The flash is read from the state passed
     * in, so callers must write any flash change before calling this.
     */
    private SettingsState processAutoExposureMode(SettingsState currentSettings, CaptureSettingsValues.AutoExposureValues autoExposureMode) {
        SettingsState alteredSetting = new SettingsState(currentSettings);
        // OFF is stored as given, and the flash is forced OFF together with it.
        if (autoExposureMode.equals(CaptureSettingsValues.AutoExposureValues.OFF)) {
            // Turning auto exposure off also turns the flash off
            alteredSetting = alteredSetting.withRawSetting(CaptureSettings.AutoExposureMode.class, autoExposureMode);

            alteredSetting = alteredSetting.withRawSetting(Settings.Flash.class, FlashValues.OFF);
        } else {
            CaptureSettingsValues.AutoExposureValues value;
            // The mode passed in is replaced by one taken from the flash: AUTO gives AUTO,
            // ALWAYS_ON gives ALWAYS_FLASH, and OFF or any other value gives ON.
            switch (currentSettings.<FlashValues>getValueOf(Settings.Flash.class)) {
                case AUTO:
                    value = CaptureSettingsValues.AutoExposureValues.AUTO;
                    break;
                case ALWAYS_ON:
                    value = CaptureSettingsValues.AutoExposureValues.ALWAYS_FLASH;
                    break;
                case OFF:
                default:
                    value = CaptureSettingsValues.AutoExposureValues.ON;
                    break;
            }
            // Pick the auto exposure mode matching the flash value
            alteredSetting = alteredSetting.withRawSetting(CaptureSettings.AutoExposureMode.class, value);
        }
        return alteredSetting;
    }

    /**
     * Integer.MIN_VALUE marks automatic white balance, the same value processHdrChange writes. Any
     * other value turns HDR off. The comparison unboxes whiteBalance, so it must not be null.
     */
    private SettingsState processWhiteBalanceChange(SettingsState currentSettings, Integer whiteBalance) {
        SettingsState alteredSettings = currentSettings.withRawSetting(CaptureSettings.WhiteBalance.class, whiteBalance);
        if (whiteBalance != Integer.MIN_VALUE) {
            // Turn off HDR if white balance is modified
            alteredSettings = alteredSettings.withRawSetting(CaptureSettings.Hdr.class, HdrValues.OFF);
        }
        return alteredSettings;
    }

    /**
     * Objects.equals compares by value, so any compensation other than AUTO, including null, turns
     * HDR off.
     */
    private SettingsState processManualExposureCompensationChange(SettingsState currentSettings, Integer exposureCompensationInManualMode) {
        SettingsState alteredSettings = currentSettings.withRawSetting(CaptureSettings.ExposureCompensationInManualMode.class, exposureCompensationInManualMode);
        if (!Objects.equals(exposureCompensationInManualMode, CaptureSettings.ExposureCompensationInManualMode.AUTO)) {
            // Turn off HDR if exposure compensation is modified
            alteredSettings = alteredSettings.withRawSetting(CaptureSettings.Hdr.class, HdrValues.OFF);
        }
        return alteredSettings;
    }

    /**
     * Same rule as the manual-mode compensation: any value other than AUTO turns HDR off.
     */
    private SettingsState processAutoExposureCompensationChange(SettingsState currentSettings, Integer exposureCompensationInAutoMode) {
        SettingsState alteredSettings = currentSettings.withRawSetting(CaptureSettings.ExposureCompensationInAutoMode.class, exposureCompensationInAutoMode);
        if (!Objects.equals(exposureCompensationInAutoMode, CaptureSettings.ExposureCompensationInAutoMode.AUTO)) {
            // Turn off HDR if exposure compensation is modified
            alteredSettings = alteredSettings.withRawSetting(CaptureSettings.Hdr.class, HdrValues.OFF);
        }
        return alteredSettings;
    }

    /**
     * Turning face detection off also clears FaceIsDetected and FacePriorityScene. Turning it on
     * leaves both as they are until processFaceIsDetectedChange sets them.
     */
    private SettingsState processFaceDetectionChange(SettingsState currentSettings, Boolean faceDetection) {
        SettingsState alteredSettings = currentSettings.withRawSetting(CaptureSettings.FaceDetection.class, faceDetection);

        // faceDetection is unboxed here, so it must not be null.
        if (!faceDetection) {
            // Set face detected to false if cancelled.
            alteredSettings = alteredSettings.withRawSetting(CaptureSettings.FaceIsDetected.class, false)
                    .withRawSetting(CaptureSettings.FacePriorityScene.class, false);
        }
        return alteredSettings;
    }


    /**
     * Sets face detection from the camera mode. In portrait, auto or beauty modes it is on unless
     * autofocus is AUTO, and it goes through processFaceDetectionChange so the detected flags are
     * cleared when it is off. In other modes only the FaceDetection flag is set to false.
     */
    private SettingsState processFaceDetectionValue(SettingsState currentSettings) {
        SettingsState alteredSettings = new SettingsState(currentSettings);
        CameraMode cameraMode = currentSettings.getValueOf(Settings.CameraMode.class);
        if (cameraMode.isPortraitAutoOrBeauty()) {
            boolean faceDetection = !alteredSettings.match(CaptureSettings.AutoFocusMode.class, AutoFocusValues.AUTO);
            alteredSettings = processFaceDetectionChange(alteredSettings, faceDetection);
        } else {
            return alteredSettings.withRawSetting(CaptureSettings.FaceDetection.class, false);
        }
        return alteredSettings;
    }

    /**
     * FacePriorityScene always follows FaceIsDetected.
     */
    private SettingsState processFaceIsDetectedChange(SettingsState currentSettings, Boolean faceIsDetected) {
        return currentSettings.withRawSetting(CaptureSettings.FaceIsDetected.class, faceIsDetected)
                .withRawSetting(CaptureSettings.FacePriorityScene.class, faceIsDetected);
    }

    /**
     * AUTO focus turns face detection off directly. CONTINUOUS_PICTURE recalculates it from the
     * camera mode. Other focus values leave face detection unchanged.
     */
    private SettingsState processAutoFocusModeChange(SettingsState currentSettings, AutoFocusValues autoFocusMode) {
        SettingsState alteredSettings = currentSettings.withRawSetting(CaptureSettings.AutoFocusMode.class, autoFocusMode);
        if (autoFocusMode.equals(CaptureSettingsValues.AutoFocusValues.AUTO)) {
            alteredSettings = alteredSettings.withRawSetting(CaptureSettings.FaceDetection.class, false);
        } else if (autoFocusMode.equals(CaptureSettingsValues.AutoFocusValues.CONTINUOUS_PICTURE)) {
            alteredSettings = processFaceDetectionValue(alteredSettings);

        }
        return alteredSettings;
    }

    /**
     * Any front video quality change resets the frame rate to FPS30.
     */
    private SettingsState processVideoFrontQualityChange(SettingsState currentSettings, VideoQualityValues value) {
        return currentSettings
                .withRawSetting(Settings.VideoFrontQuality.class, value)
                .withRawSetting(CaptureSettings.VideoFps.class, VideoSettingsValues.VideoFpsValues.FPS30);
    }

    /**
     * Any rear video quality change resets the frame rate to FPS30, the same as for the front
     * camera.
     */
    private SettingsState processVideoRearQualityChange(SettingsState currentSettings, VideoQualityValues value) {
        return currentSettings
                .withRawSetting(Settings.VideoRearQuality.class, value)
                .withRawSetting(CaptureSettings.VideoFps.class, VideoSettingsValues.VideoFpsValues.FPS30);
    }

    /**
     * The rear resolution is replaced by the lens's default for the new format, so a previously
     * chosen resolution is not kept.
     */
    private SettingsState processCameraFormatRearValueChange(SettingsState currentSettings,
                                                             CameraFormatValues format) {
        return currentSettings
                .withRawSetting(Settings.CameraFormatRear.class, format)
                .withRawSetting(Settings.CameraResolutionRear.class, this.lazyCameraResolutionRearLens.get().defaultFilteredValueForFormat(format));
    }

    /**
     * The front resolution is replaced by the lens's default for the new format.
     */
    private SettingsState processCameraFormatFrontValueChange(SettingsState currentSettings,
                                                              CameraFormatValues format) {
        return currentSettings
                .withRawSetting(Settings.CameraFormatFront.class, format)
                .withRawSetting(Settings.CameraResolutionFront.class, this.lazyCameraResolutionFrontLens.get().defaultFilteredValueForFormat(format));
    }

    private SettingsState processCameraModeChange(SettingsState currentSettings, CameraMode cameraMode) {
        // The previous mode is read before it is overwritten, because the session-restart decision
        // needs both modes.
        CameraMode previousCameraMode = (CameraMode) currentSettings.getValueOf(Settings.CameraMode.class);
        SettingsState alteredSettings = currentSettings.withRawSetting(Settings.CameraMode.class, cameraMode);
        switch (cameraMode) {
            // Auto, portrait and beauty modes release the auto-exposure lock and recalculate face
            // detection. Portrait is the only one of them that keeps the auto exposure
            // compensation.
            case PHOTO_AUTO:
                alteredSettings = processFaceDetectionValue(alteredSettings.withRawSetting(CaptureSettings.ExposureCompensationInAutoMode.class, CaptureSettings.ExposureCompensationInAutoMode.AUTO)
                        .withRawSetting(CaptureSettings.AutoExposureLock.class, false));
                break;
            case PORTRAIT:
                alteredSettings = processFaceDetectionValue(alteredSettings
                        .withRawSetting(CaptureSettings.AutoExposureLock.class, false));
                break;
            case PHOTO_BEAUTY:
                alteredSettings = processFaceDetectionValue(alteredSettings.withRawSetting(CaptureSettings.ExposureCompensationInAutoMode.class, CaptureSettings.ExposureCompensationInAutoMode.AUTO)
                        .withRawSetting(CaptureSettings.AutoExposureLock.class, false));
                break;
            // Manual mode turns face detection and the auto-exposure lock off, and moves off
            // camera id "1" to "0". processCameraIdChange moves manual mode back to PHOTO_AUTO
            // when camera "1" is selected.
            case PHOTO_MANUAL:
                alteredSettings = alteredSettings.withRawSetting(CaptureSettings.FaceDetection.class, false)
                        .withRawSetting(CaptureSettings.AutoExposureLock.class, false);
                if (alteredSettings.match(Settings.CameraId.class, "1")) {
                    alteredSettings = alteredSettings.withRawSetting(Settings.CameraId.class, "0");
                }
                break;
            // Panorama and slow motion also move from camera id "1" to "0". All other modes keep
            // the camera id.
            case PANORAMA:
            case SLOWMOTION:
                if (alteredSettings.match(Settings.CameraId.class, "1")) {
                    alteredSettings = alteredSettings.withRawSetting(Settings.CameraId.class, "0");
                }
                break;
            default:
                break;
        }
        // Stores the new mode as the photo or video mode according to its category. A mode that is
        // neither leaves both unchanged.
        if (cameraMode.isPhoto()) {
            alteredSettings = alteredSettings.withRawSetting(Settings.PhotoMode.class, cameraMode);
        } else if (cameraMode.isVideo()) {
            alteredSettings = alteredSettings.withRawSetting(Settings.VideoMode.class, cameraMode);
        }
        // The flag is only ever set to true here, never cleared.
        if (needToRestartSessionAfterModeChange(previousCameraMode, cameraMode)) {
            alteredSettings.needRestartSessionAfterModeChange = true;
        }
        return alteredSettings;
    }

    /**
     * && binds tighter than ||, so the result is false only when both modes are PHOTO_AUTO or
     * PHOTO_MANUAL. Example: PHOTO_AUTO to PHOTO_MANUAL gives false, and PHOTO_AUTO to PORTRAIT
     * gives true.
     */
    private boolean needToRestartSessionAfterModeChange(CameraMode previousValue, CameraMode currentValue) {
        return previousValue != CameraMode.PHOTO_AUTO && previousValue != CameraMode.PHOTO_MANUAL || currentValue != CameraMode.PHOTO_AUTO && currentValue != CameraMode.PHOTO_MANUAL;
    }

    /**
     * Every camera id change resets auto exposure compensation to AUTO. Only id "1" gets the extra
     * checks below, and both of them read the state before the change.
     */
    private SettingsState processCameraIdChange(SettingsState currentSettings, String cameraId) {
        SettingsState alteredSettings = currentSettings
                .withRawSetting(Settings.CameraId.class, cameraId)
                .withRawSetting(CaptureSettings.ExposureCompensationInAutoMode.class, CaptureSettings.ExposureCompensationInAutoMode.AUTO);

        if (cameraId.equals("1")) {
            if (currentSettings.match(Settings.CameraResolutionFront.class, CameraResolutionValues.RES_20MP)) {
                // HDR is turned off with the 20MP front resolution
                alteredSettings = alteredSettings.withRawSetting(CaptureSettings.Hdr.class, HdrValues.OFF);
            }

            // The mode is switched without going through processCameraModeChange, so face
            // detection and the session-restart flag are not recalculated here.
            if (currentSettings.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL)) {
                // Manual mode is not used with the front camera, switch to auto photo mode
                alteredSettings = alteredSettings.withRawSetting(Settings.CameraMode.class, CameraMode.PHOTO_AUTO)
                        .withRawSetting(Settings.PhotoMode.class, CameraMode.PHOTO_AUTO);
            }
        }

        return alteredSettings;
    }

    /**
     * The HDR, Photosolid and FaceBeauty tuning dialogs exclude one another: turning one on turns
     * the other two off. Turning one off leaves the others unchanged. value is unboxed, so it must
     * not be null.
     */
    private SettingsState processHdrTuningDialogChange(SettingsState currentSettings, Boolean value) {
        currentSettings = currentSettings.withRawSetting(Settings.HdrTuningDialog.class, value);
        if (value) {
            currentSettings = currentSettings
                    .withRawSetting(Settings.FaceBeautyTuningDialog.class, false)
                    .withRawSetting(Settings.PhotosolidTuningDialog.class, false);
        }
        return currentSettings;
    }

    /**
     * Same exclusive rule: turning the Photosolid dialog on turns the FaceBeauty and HDR dialogs
     * off.
     */
    private SettingsState processPhotosolidTuningDialogChange(SettingsState currentSettings, Boolean value) {
        currentSettings = currentSettings.withRawSetting(Settings.PhotosolidTuningDialog.class, value);
        if (value) {
            currentSettings = currentSettings
                    .withRawSetting(Settings.FaceBeautyTuningDialog.class, false)
                    .withRawSetting(Settings.HdrTuningDialog.class, false);
        }
        return currentSettings;
    }

    /**
     * Same exclusive rule: turning the FaceBeauty dialog on turns the HDR and Photosolid dialogs
     * off.
     */
    private SettingsState processFaceBeautyTuningDialogChange(SettingsState currentSettings, Boolean value) {
        currentSettings = currentSettings.withRawSetting(Settings.FaceBeautyTuningDialog.class, value);
        if (value) {
            currentSettings = currentSettings
                    .withRawSetting(Settings.HdrTuningDialog.class, false)
                    .withRawSetting(Settings.PhotosolidTuningDialog.class, false);
        }
        return currentSettings;
    }
}
