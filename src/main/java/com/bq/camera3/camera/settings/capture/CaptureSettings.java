/*
 * Groups the capture settings as nested final classes, each fixing a value type, a default and
 * whether it persists. Most extend SimpleSetting. Some extend the camera-aware or
 * camera-and-mode-aware bases and pass the camera modes they apply to. Hdr and VideoFps default to
 * an UNDEFINED sentinel and consult the SupportLens returned by LensUtils.getLens, replacing the
 * stored value with the lens' default filtered value when needed. Other settings mark "auto" with
 * sentinels such as zero, Float.MIN_VALUE, Long.MIN_VALUE, Integer.MIN_VALUE, an empty shared list
 * or Range(0, 0).
 */
package com.bq.camera3.camera.settings.capture;

import android.graphics.PointF;
import android.util.Range;

import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.SimpleSetting;
import com.bq.camera3.camera.settings.lenses.SupportLens;
import com.bq.camera3.camera.settings.mixin.CameraAndModeAwareSetting;
import com.bq.camera3.camera.settings.mixin.CameraAwareSetting;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.util.LensUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings related to media capture (photos and videos)
 */
public final class CaptureSettings {

  /*
    ◉ Capture Mode
   */

    public static final class Hdr extends CameraAndModeAwareSetting<CaptureSettingsValues.HdrValues> {

        public Hdr() {
            // Hands PHOTO_AUTO and PHOTO_MANUAL to the mode-aware base, which withValue rebuilds
            // through this no-argument constructor.
            super(CameraMode.PHOTO_AUTO, CameraMode.PHOTO_MANUAL);
        }

        @Override
        public CaptureSettingsValues.HdrValues value() {
            // With no lens, the stored value is returned as is, even UNDEFINED. With a lens, a
            // stored UNDEFINED is returned only if the lens reports support for it; otherwise the
            // lens default is returned.
            SupportLens lens = LensUtils.getLens(this);
            // if the stored value is unsupported, falls back to the lens' default value
            if (lens != null && !lens.supports(super.value())) return (CaptureSettingsValues.HdrValues) lens.defaultFilteredValue();
            return super.value();
        }

        @Override
        public CaptureSettingsValues.HdrValues rawValue() {
            // Unlike value(), this only replaces UNDEFINED and skips the support check, so a
            // stored value the lens does not support is still returned here. The super.value()
            // call also triggers the lazy default first.
            if (super.value() == CaptureSettingsValues.HdrValues.UNDEFINED) return (CaptureSettingsValues.HdrValues) LensUtils.getLens(this).defaultFilteredValue();
            return super.rawValue();
        }

        @Override
        public CaptureSettingsValues.HdrValues defaultValue() {
            // UNDEFINED stands for no explicit choice, and the methods above turn it into the lens
            // default.
            return CaptureSettingsValues.HdrValues.UNDEFINED;
        }

    }

  /*
    ◉ Focus
   */

    public static final class AutoFocusMode extends SimpleSetting<CaptureSettingsValues.AutoFocusValues> {
        @Override
        public CaptureSettingsValues.AutoFocusValues defaultValue() {
            // Starts OFF, and persistent() returns false, overriding the SimpleSetting default of
            // true.
            return CaptureSettingsValues.AutoFocusValues.OFF;
        }

        @Override
        public boolean persistent() {
            return false;
        }

    }

    public static final class ManualFocus extends SimpleSetting<Float> {

        /**
         * Float.MIN_VALUE is the smallest positive float, not a negative number, so a focus value
         * exactly equal to it is read as OFF.
         */
        public static final Float OFF = Float.MIN_VALUE;

        @Override
        public Float defaultValue() {
            return OFF;
        }
    }

    public static final class AutoFocusRegions extends SimpleSetting<List<PointF>> {

        /**
         * Because value() keeps the default object, every instance left at its default shares this
         * one list, and adding to it would change all of them.
         */
        public static final List<PointF> AUTO = new ArrayList<PointF>();

        @Override
        public List<PointF> defaultValue() {
            return AUTO;
        }

        @Override
        public boolean persistent() {
            return false;
        }

    }

  /*
    ◉ Exposure Regions and Metering
   */

    public static final class AutoExposureMode extends CameraAndModeAwareSetting<CaptureSettingsValues.AutoExposureValues> {
        /**
         * Uses the no-argument mode-aware constructor, so no camera modes are passed here, unlike
         * Hdr.
         */
        @Override
        public CaptureSettingsValues.AutoExposureValues defaultValue() {
            return CaptureSettingsValues.AutoExposureValues.ON;
        }

        @Override
        public boolean persistent() {
            return false;
        }

    }

    public static final class AutoExposureRegions extends SimpleSetting<List<PointF>> {

        public static final List<PointF> AUTO = new ArrayList<PointF>();

        @Override
        public List<PointF> defaultValue() {
            return AUTO;
        }

        @Override
        public boolean persistent() {
            return false;
        }

    }

    public static final class AutoExposureLock extends SimpleSetting<Boolean> {

        @Override
        public Boolean defaultValue() {
            return false;
        }

        @Override
        public boolean persistent() {
            return false;
        }
    }

  /*
    ◉ Exposure
   */

    public static final class ExposureCompensationInManualMode extends SimpleSetting<Integer> {

        /**
         * Zero compensation is treated as auto. The manual-mode variant persists, while the
         * auto-mode variant below is camera-aware and not persistent.
         */
        public static final Integer AUTO = 0;

        @Override
        public Integer defaultValue() {
            return AUTO;
        }
    }

    public static final class ExposureCompensationInAutoMode extends CameraAwareSetting<Integer> {

        public static final Integer AUTO = 0;

        @Override
        public Integer defaultValue() {
            return AUTO;
        }

        @Override
        public boolean persistent() {
            return false;
        }
    }

    public static final class ExposureTime extends SimpleSetting<Long> {

        /**
         * Long.MIN_VALUE can never be a real exposure time, which makes it a clear sentinel for
         * auto.
         */
        public static final Long AUTO = Long.MIN_VALUE;

        @Override
        public Long defaultValue() {
            return AUTO;
        }
    }

    public static final class Iso extends SimpleSetting<Integer> {

        /**
         * AUTO and SEMIAUTOMATIC_DISABLED share the value 0. These are int constants, and
         * defaultValue() autoboxes AUTO to an Integer.
         */
        public static final int AUTO = 0;

        public static final int SEMIAUTOMATIC_DISABLED = 0;
        public static final int SEMIAUTOMATIC_ENABLED  = 1;

        public static final int FULL_MANUAL_DEFAULT_VALUE = 100;

        @Override
        public Integer defaultValue() {
            return AUTO;
        }
    }

  /*
    ◉ White Balance
   */

    public static final class WhiteBalance extends SimpleSetting<Integer> {

        /**
         * Integer.MIN_VALUE marks automatic white balance and keeps it apart from any real value.
         */
        public static final int AUTO = Integer.MIN_VALUE;

        @Override
        public Integer defaultValue() {
            return AUTO;
        }

    }

  /*
    ◉ Face Detection
   */

    public static final class FaceDetection extends SimpleSetting<Boolean> {

        @Override
        public Boolean defaultValue() {
            // Face detection starts on and, with no override, keeps the persistent default of
            // true.
            return true;
        }

    }

    public static final class FacePriorityScene extends SimpleSetting<Boolean> {

        @Override
        public Boolean defaultValue() {
            return false;
        }

        @Override
        public boolean persistent() {
            return false;
        }

    }

    public static final class FaceIsDetected extends SimpleSetting<Boolean> {

        @Override
        public Boolean defaultValue() {
            return false;
        }

        @Override
        public boolean persistent() {
            return false;
        }

    }

  /*
    ◉ Effects
   */

    // Beauty
    public static final class SkinWhitening extends CameraAndModeAwareSetting<PhotoSettingsValues.SkinWhiteningValues> {
        public SkinWhitening() {
            // The three beauty effects all share the PHOTO_BEAUTY and PORTRAIT modes and default
            // to OFF.
            super(CameraMode.PHOTO_BEAUTY, CameraMode.PORTRAIT);
        }

        @Override
        public PhotoSettingsValues.SkinWhiteningValues defaultValue() {
            return PhotoSettingsValues.SkinWhiteningValues.OFF;
        }
    }

    // Beauty
    public static final class FaceSlender extends CameraAndModeAwareSetting<PhotoSettingsValues.FaceSlenderValues> {
        public FaceSlender() {
            super(CameraMode.PHOTO_BEAUTY, CameraMode.PORTRAIT);
        }

        @Override
        public PhotoSettingsValues.FaceSlenderValues defaultValue() {
            return PhotoSettingsValues.FaceSlenderValues.OFF;
        }
    }

    // Beauty
    public static final class EyeEnlargement extends CameraAndModeAwareSetting<PhotoSettingsValues.EyeEnlargementValues> {
        public EyeEnlargement() {
            super(CameraMode.PHOTO_BEAUTY, CameraMode.PORTRAIT);
        }

        @Override
        public PhotoSettingsValues.EyeEnlargementValues defaultValue() {
            return PhotoSettingsValues.EyeEnlargementValues.OFF;
        }
    }

  /*
    ◉ Video FPS & Video Slow Motion FPS
   */

    public static final class VideoFps extends CameraAndModeAwareSetting<VideoSettingsValues.VideoFpsValues> {

        /**
         * Applies only to VIDEO and SLOWMOTION, passed to the mode-aware base.
         */
        public VideoFps() { super(CameraMode.VIDEO, CameraMode.SLOWMOTION); }

        @Override
        public VideoSettingsValues.VideoFpsValues value() {
            // Unlike Hdr, UNDEFINED is replaced even if the lens claims to support it. For
            // example, an unset field lazily becomes UNDEFINED, a lens is present, and so the lens
            // default is returned.
            SupportLens lens = LensUtils.getLens(this);
            // if FPS is undefined or unsupported, falls back to the lens' default value
            if (lens != null &&
                    (super.value() == VideoSettingsValues.VideoFpsValues.UNDEFINED || !lens.supports(super.value())))
                return (VideoSettingsValues.VideoFpsValues) lens.defaultFilteredValue();
            return super.value();
        }

        @Override
        public VideoSettingsValues.VideoFpsValues rawValue() {
            // As in Hdr, only UNDEFINED is resolved through the lens, and an unsupported stored
            // rate is returned unchanged.
            if (super.value() == VideoSettingsValues.VideoFpsValues.UNDEFINED) return (VideoSettingsValues.VideoFpsValues) LensUtils.getLens(this).defaultFilteredValue();
            return super.rawValue();
        }

        @Override
        public VideoSettingsValues.VideoFpsValues defaultValue() {
            return VideoSettingsValues.VideoFpsValues.UNDEFINED;
        }

    }

  /*
    ◉ Aux
   */

    public static final class AeTargetFpsRange extends SimpleSetting<Range> {
            /**
             * A raw Range of (0, 0) stands for auto, and the setting is not persisted.
             */
            public static final Range AUTO = new Range(0, 0);

            @Override
            public Range defaultValue() {
                return AUTO;
            }

            @Override
            public boolean persistent() {
                return false;
            }

    }

}
