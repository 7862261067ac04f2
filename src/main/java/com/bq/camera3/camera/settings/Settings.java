/*
 * Declares the app's camera and preference settings as small nested classes, each giving a typed
 * default and, for many, a preference view built with ListPreferenceViewBuilder or
 * SwitchPreferenceViewBuilder. Several value() overrides ask LensUtils for the SupportLens tied to
 * the setting, and swap a stored value the lens does not support, or an UNDEFINED placeholder, for
 * the lens's filtered default. Settings tied to camera modes pass their modes to the
 * CameraAndModeAwareSetting constructor, while the rest extend CameraAwareSetting or
 * SimpleSetting. The preference views share the category strings "0" to "5" and the priority
 * constants at the end of the class, and some return null when the lens supports none of the
 * listed values.
 */
package com.bq.camera3.camera.settings;

import static com.bq.camera3.camera.hardware.session.output.CameraMode.FASTMOTION;
import static com.bq.camera3.camera.hardware.session.output.CameraMode.PHOTO_AUTO;
import static com.bq.camera3.camera.hardware.session.output.CameraMode.PHOTO_BEAUTY;
import static com.bq.camera3.camera.hardware.session.output.CameraMode.PHOTO_MANUAL;
import static com.bq.camera3.camera.hardware.session.output.CameraMode.SLOWMOTION;
import static com.bq.camera3.camera.hardware.session.output.CameraMode.TIMELAPSE;
import static com.bq.camera3.camera.hardware.session.output.CameraMode.VIDEO;

import com.bq.camera3.camera.settings.lenses.SupportLens;
import com.bq.camera3.camera.settings.mixin.CameraAndModeAwareSetting;
import com.bq.camera3.camera.settings.mixin.CameraAwareSetting;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.camera.settings.views.ListPreferenceViewBuilder;
import com.bq.camera3.camera.settings.views.PreferenceViewDefinition;
import com.bq.camera3.camera.settings.views.SwitchPreferenceViewBuilder;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.LensUtils;
import com.infinix.bqcamera.R;

import java.util.Arrays;

/**
 * Final holder with no instance members; every setting is a static nested class, so each one is
 * created on its own without an outer Settings instance.
 */
public final class Settings {
	
	/**
	 * Current camera mode, starting at PHOTO_AUTO. The enum is written fully qualified because
	 * this nested class has the same simple name, CameraMode, as the imported enum's class.
	 */
	public static final class CameraMode extends SimpleSetting<com.bq.camera3.camera.hardware.session.output.CameraMode> {
		@Override
		public com.bq.camera3.camera.hardware.session.output.CameraMode defaultValue() {
			return com.bq.camera3.camera.hardware.session.output.CameraMode.PHOTO_AUTO;
		}
	}
	
	/**
	 * Keeps its own stored mode, separate from CameraMode and VideoMode, and also starts at
	 * PHOTO_AUTO.
	 */
	public static final class PhotoMode extends SimpleSetting<com.bq.camera3.camera.hardware.session.output.CameraMode> {
		@Override
		public com.bq.camera3.camera.hardware.session.output.CameraMode defaultValue() {
			return com.bq.camera3.camera.hardware.session.output.CameraMode.PHOTO_AUTO;
		}
	}
	
	/**
	 * Uses the same mode enum as PhotoMode, but its default is VIDEO.
	 */
	public static final class VideoMode extends SimpleSetting<com.bq.camera3.camera.hardware.session.output.CameraMode> {
		@Override
		public com.bq.camera3.camera.hardware.session.output.CameraMode defaultValue() {
			return com.bq.camera3.camera.hardware.session.output.CameraMode.VIDEO;
		}
	}
	
	/**
	 * Camera id kept as a String; DEFAULT is public so other code can compare against the same "0"
	 * that defaultValue() returns.
	 */
	public static final class CameraId extends SimpleSetting<String> {
		public static final String DEFAULT = "0";
		
		@Override
		public String defaultValue() {
			return DEFAULT;
		}
	}

    /**
     * Boolean flag that starts false; this class adds no value() logic or preference view.
     */
    public static final class PhotoSolid extends SimpleSetting<Boolean> {
        @Override
        public Boolean defaultValue() {
            return false;
        }
    }
	
	/**
	 * Flash mode bound to PHOTO_AUTO, PHOTO_MANUAL and PHOTO_BEAUTY through the parent
	 * constructor, so no video mode is in its list. Its default is the UNDEFINED placeholder,
	 * which value() and rawValue() turn into a real mode through the lens.
	 */
	public static final class Flash extends CameraAndModeAwareSetting<PhotoSettingsValues.FlashValues> {
		public Flash() {
			super(PHOTO_AUTO, PHOTO_MANUAL, PHOTO_BEAUTY);
		}

		/**
		 * With a lens present, a stored UNDEFINED or a stored mode the lens rejects becomes
		 * lens.defaultFilteredValue(). For example, on first use the stored default UNDEFINED
		 * comes back as the lens default, while a stored mode the lens supports is returned
		 * unchanged. With no lens, the stored value is returned as is, and it can still be
		 * UNDEFINED. The cast assumes the lens for this setting yields a FlashValues.
		 */
		@Override
		public PhotoSettingsValues.FlashValues value() {
			SupportLens lens = LensUtils.getLens(this);
			
			if (lens != null && (super.value() == PhotoSettingsValues.FlashValues.UNDEFINED || !lens.supports(super.value()))) {
				return (PhotoSettingsValues.FlashValues) lens.defaultFilteredValue();
			}  
			
			return super.value();
		}

		/**
		 * Replaces only the UNDEFINED placeholder with the lens default. Unlike value(), a stored
		 * mode the lens does not support is passed through from the parent's rawValue().
		 */
		@Override
		public PhotoSettingsValues.FlashValues rawValue() {
			if (super.value() == PhotoSettingsValues.FlashValues.UNDEFINED) {
				SupportLens lens = LensUtils.getLens(this);
				return  (PhotoSettingsValues.FlashValues) lens.defaultFilteredValue();
			}
			
			return super.rawValue();
		}

		@Override
		public PhotoSettingsValues.FlashValues defaultValue() {
			return PhotoSettingsValues.FlashValues.UNDEFINED;
		}
	}

	/**
	 * Rear video quality; it uses the same UNDEFINED-default pattern as Flash, but as a
	 * SimpleSetting with no mode list.
	 */
	public static final class VideoRearQuality extends SimpleSetting<CommonSettingsValues.VideoQualityValues> {
		/**
		 * Same rule as Flash.value(): when a lens exists, UNDEFINED or a quality the lens does not
		 * support becomes the lens's filtered default; otherwise the stored value is returned.
		 */
		@Override
		public CommonSettingsValues.VideoQualityValues value() {
			SupportLens lens = LensUtils.getLens(this);

			if(lens != null && (super.value() == CommonSettingsValues.VideoQualityValues.UNDEFINED || !lens.supports(super.value()))) {
				return (CommonSettingsValues.VideoQualityValues) lens.defaultFilteredValue();
			}

			return super.value();
		}

		/**
		 * Only UNDEFINED is swapped for the lens default; any other stored quality comes from the
		 * parent's rawValue().
		 */
		@Override
		public CommonSettingsValues.VideoQualityValues rawValue() {
			if(super.value() == CommonSettingsValues.VideoQualityValues.UNDEFINED) {
				return (CommonSettingsValues.VideoQualityValues) LensUtils.getLens(this).defaultFilteredValue();
			}
			return super.rawValue();
		}

		@Override
		public CommonSettingsValues.VideoQualityValues defaultValue() {
			return CommonSettingsValues.VideoQualityValues.UNDEFINED;
		}

		/**
		 * List preference in category "1" at priority 25. It passes every VideoQualityValues
		 * constant, UNDEFINED included, with labels taken from pref_video_resolution_values.
		 */
		@Override
		public PreferenceViewDefinition<CommonSettingsValues.VideoQualityValues> preferenceViewDefinition() {
			return new ListPreferenceViewBuilder<CommonSettingsValues.VideoQualityValues>()
					.title(R.string.settings_pref_video_resolution_rear_title)
					.category("1")
					.setting(this)
					.priority(VIDEO_RESOLUTION_REAR_PRIORITY)
					.values(Arrays.asList(CommonSettingsValues.VideoQualityValues.values()))
					.valuesNames(R.array.pref_video_resolution_values)
					.dialogTitle(R.string.settings_pref_video_resolution_rear_title)
					.build();
		}
	}

	/**
	 * Front-camera twin of VideoRearQuality, with the same value() and rawValue() rules; its view
	 * differs only in title and in priority (30 instead of 25).
	 */
	public static final class VideoFrontQuality extends SimpleSetting<CommonSettingsValues.VideoQualityValues> {
		@Override
		public CommonSettingsValues.VideoQualityValues value() {
			SupportLens lens = LensUtils.getLens(this);

			if(lens != null && (super.value() == CommonSettingsValues.VideoQualityValues.UNDEFINED ||!lens.supports(super.value()))) {
				return (CommonSettingsValues.VideoQualityValues) lens.defaultFilteredValue();
			}

			return super.value();
		}

		@Override
		public CommonSettingsValues.VideoQualityValues rawValue() {
			if(super.value() == CommonSettingsValues.VideoQualityValues.UNDEFINED) {
				return (CommonSettingsValues.VideoQualityValues) LensUtils.getLens(this).defaultFilteredValue();
			}
			return super.rawValue();
		}

		@Override
		public CommonSettingsValues.VideoQualityValues defaultValue() {
			return CommonSettingsValues.VideoQualityValues.UNDEFINED;
		}

		@Override
		public PreferenceViewDefinition<CommonSettingsValues.VideoQualityValues> preferenceViewDefinition() {
			return new ListPreferenceViewBuilder<CommonSettingsValues.VideoQualityValues>()
					.title(R.string.settings_pref_video_resolution_front_title)
					.category("1")
					.setting(this)
					.priority(VIDEO_RESOLUTION_FRONT_PRIORITY)
					.values(Arrays.asList(CommonSettingsValues.VideoQualityValues.values()))
					.valuesNames(R.array.pref_video_resolution_values)
					.dialogTitle(R.string.settings_pref_video_resolution_front_title)
					.build();
		}
	}
	
	/**
	 * Torch setting bound through the parent constructor to VIDEO, TIMELAPSE, SLOWMOTION and
	 * FASTMOTION.
	 */
	public static final class VideoTorch extends CameraAndModeAwareSetting<VideoSettingsValues.VideoTorchValues> {
		public VideoTorch() {
			super(VIDEO, TIMELAPSE, SLOWMOTION, FASTMOTION);
		}

		/**
		 * Unlike Flash, a stored value the lens does not support falls back to defaultValue(),
		 * OFF, rather than to a lens default. With no lens, the stored value is returned.
		 */
		@Override
		public VideoSettingsValues.VideoTorchValues value() {
			SupportLens lens = LensUtils.getLens(this);

			if (lens != null && !lens.supports(super.value())) {
				return defaultValue();
			}

			return super.value();
		}

		@Override
		public VideoSettingsValues.VideoTorchValues defaultValue() {
			return VideoSettingsValues.VideoTorchValues.OFF;
		}
	}
	
	/**
	 * Microphone setting that starts ON; its mode list leaves out TIMELAPSE, which VideoTorch
	 * includes.
	 */
	public static final class VideoMicrophone extends CameraAndModeAwareSetting<VideoSettingsValues.VideoMicrophoneValues> {
		public VideoMicrophone() {
			super(VIDEO, SLOWMOTION, FASTMOTION);
		}
		
		@Override
		public VideoSettingsValues.VideoMicrophoneValues defaultValue() {
			return VideoSettingsValues.VideoMicrophoneValues.ON;
		}
	}
	
	/**
	 * Float interval starting at 1f; this class checks no range on stored values.
	 */
	public static final class TimeLapseFrameInterval extends CameraAwareSetting<Float> {
		@Override
		public Float defaultValue() {
			return 1f;
		}
	}
	
	/**
	 * Fast-motion speed starting at X2, with no lens check of its own.
	 */
	public static final class FastMotionSpeed extends CameraAwareSetting<VideoSettingsValues.FastMotionSpeedValues> {
		@Override
		public VideoSettingsValues.FastMotionSpeedValues defaultValue() {
			return VideoSettingsValues.FastMotionSpeedValues.X2;
		}
	}

	/**
	 * Timer bound to PHOTO_AUTO and PHOTO_MANUAL only; PHOTO_BEAUTY, which Flash includes, is left
	 * out.
	 */
	public static final class Timer extends CameraAndModeAwareSetting<PhotoSettingsValues.TimerValues> {
		public Timer() {
			super(PHOTO_AUTO, PHOTO_MANUAL);
		}
		
		@Override
		public PhotoSettingsValues.TimerValues defaultValue() {
			return PhotoSettingsValues.TimerValues.OFF;
		}
	}
	
	/**
	 * The default is read from the device profile on every call: microvideoDefault true gives
	 * AUTO, false gives OFF.
	 */
	public static final class Microvideo extends CameraAwareSetting<PhotoSettingsValues.MicrovideoValues> {
		@Override
		public PhotoSettingsValues.MicrovideoValues defaultValue() {
			return DeviceUtils.getDeviceProfile().microvideoDefault
					? PhotoSettingsValues.MicrovideoValues.AUTO
					: PhotoSettingsValues.MicrovideoValues.OFF;
		}
	}

	public static final class Grid extends SimpleSetting<CommonSettingsValues.GridValues> {
		@Override
		public CommonSettingsValues.GridValues defaultValue() {
			return CommonSettingsValues.GridValues.OFF;
		}
		
		/**
		 * Category "4" at GRID_PRIORITY 67, which puts it between SELFIE_INDICATOR_PRIORITY (65)
		 * and ENABLE_SOUND_PRIORITY (70), even though Grid is declared earlier in this class.
		 */
		@Override
		public PreferenceViewDefinition<CommonSettingsValues.GridValues> preferenceViewDefinition() {
			return new ListPreferenceViewBuilder<CommonSettingsValues.GridValues>()
					.title(R.string.settings_pref_grid_title)
					.category("4")
					.setting(this)
					.priority(GRID_PRIORITY)
					.values(Arrays.asList(CommonSettingsValues.GridValues.values()))
					.valuesNames(R.array.pref_camera_grid_keys_entries)
					.dialogTitle(R.string.settings_pref_grid_title)
					.build();
		}
	}
	
	public static final class CameraFormatRear extends SimpleSetting<PhotoSettingsValues.CameraFormatValues> {
		@Override
		public synchronized PhotoSettingsValues.CameraFormatValues value() {
			SupportLens lens = LensUtils.getLens(this);

			if (lens != null && !lens.supports(super.value())) {
				return (PhotoSettingsValues.CameraFormatValues) lens.defaultFilteredValue();
			}

			return super.value();
		}
		
		@Override
		public PhotoSettingsValues.CameraFormatValues defaultValue() {
			return PhotoSettingsValues.CameraFormatValues.FOUR_THREE;
		}
		
		/**
		 * Returns null when LensUtils.supportsAny finds no CameraFormatValues constant the lens
		 * supports, so no list is built. Otherwise the view goes in category "0" at priority 5.
		 */
		@Override
		public PreferenceViewDefinition<PhotoSettingsValues.CameraFormatValues> preferenceViewDefinition() {
			SupportLens lens = LensUtils.getLens(this);

			if (!LensUtils.supportsAny(PhotoSettingsValues.CameraFormatValues.values(), lens)) {
				return null;
			}
			
			return new ListPreferenceViewBuilder<PhotoSettingsValues.CameraFormatValues>()
					.title(R.string.settings_pref_format_rear_title)
					.category("0")
					.setting(this)
					.priority(CAMERA_FORMAT_REAR_PRIORITY)
					.values(Arrays.asList(PhotoSettingsValues.CameraFormatValues.values()))
					.valuesNames(R.array.pref_camera_preview_entries)
					.dialogTitle(R.string.settings_pref_format_rear_title)
					.build();
		}
	}
	
	/**
	 * Front twin of CameraFormatRear, with the same synchronized lens fallback and null view; only
	 * the title and the priority (10) differ.
	 */
	public static final class CameraFormatFront extends SimpleSetting<PhotoSettingsValues.CameraFormatValues> {
		@Override
		public synchronized PhotoSettingsValues.CameraFormatValues value() {
			SupportLens lens = LensUtils.getLens(this);

			if (lens != null && !lens.supports(super.value())) {
				return (PhotoSettingsValues.CameraFormatValues) lens.defaultFilteredValue();
			}

			return super.value();
		}
		
		@Override
		public PhotoSettingsValues.CameraFormatValues defaultValue() {
			return PhotoSettingsValues.CameraFormatValues.FOUR_THREE;
		}
		
		@Override
		public PreferenceViewDefinition<PhotoSettingsValues.CameraFormatValues> preferenceViewDefinition() {
			SupportLens lens = LensUtils.getLens(this);

			if (!LensUtils.supportsAny(PhotoSettingsValues.CameraFormatValues.values(), lens)) {
				return null;
			}

			return new ListPreferenceViewBuilder<PhotoSettingsValues.CameraFormatValues>()
					.title(R.string.settings_pref_format_front_title)
					.category("0")
					.setting(this)
					.priority(CAMERA_FORMAT_FRONT_PRIORITY)
					.values(Arrays.asList(PhotoSettingsValues.CameraFormatValues.values()))
					.valuesNames(R.array.pref_camera_preview_entries)
					.dialogTitle(R.string.settings_pref_format_front_title)
					.build();
		}
	}
	
	/**
	 * Rear photo resolution starting at RES_16MP. Like the format settings, value() swaps a
	 * resolution the lens does not support for the lens default, and the view is null when the
	 * lens supports none of the values. Otherwise it sits in category "0" at priority 15.
	 */
	public static final class CameraResolutionRear extends SimpleSetting<CommonSettingsValues.CameraResolutionValues> {
		@Override
		public synchronized CommonSettingsValues.CameraResolutionValues value() {
			SupportLens lens = LensUtils.getLens(this);

			if (lens != null && !lens.supports(super.value())) {
				return (CommonSettingsValues.CameraResolutionValues) lens.defaultFilteredValue();
			}

			return super.value();
		}
		
		@Override
		public CommonSettingsValues.CameraResolutionValues defaultValue() {
			return CommonSettingsValues.CameraResolutionValues.RES_16MP;
		}
		
		@Override
		public PreferenceViewDefinition<CommonSettingsValues.CameraResolutionValues> preferenceViewDefinition() {
			SupportLens lens = LensUtils.getLens(this);

			if (!LensUtils.supportsAny(CommonSettingsValues.CameraResolutionValues.values(), lens)) {
				return null;
			}

			return new ListPreferenceViewBuilder<CommonSettingsValues.CameraResolutionValues>()
					.title(R.string.settings_pref_resolution_rear_title)
					.category("0")
					.setting(this)
					.values(Arrays.asList(CommonSettingsValues.CameraResolutionValues.values()))
					.priority(CAMERA_RESOLUTION_REAR_PRIORITY)
					.valuesNames(R.array.pref_camera_pictureformat_labels)
					.dialogTitle(R.string.settings_pref_resolution_rear_title)
					.build();
		}
	}
	
	/**
	 * Differs from CameraResolutionRear in its default (RES_8MP), its title and its priority (20);
	 * the lens fallback and the null view work the same way.
	 */
	public static final class CameraResolutionFront extends SimpleSetting<CommonSettingsValues.CameraResolutionValues> {
		@Override
		public synchronized CommonSettingsValues.CameraResolutionValues value() {
			SupportLens lens = LensUtils.getLens(this);

			if (lens != null && !lens.supports(super.value())) {
				return (CommonSettingsValues.CameraResolutionValues) lens.defaultFilteredValue();
			}

			return super.value();
		}
		
		@Override
		public CommonSettingsValues.CameraResolutionValues defaultValue() {
			return CommonSettingsValues.CameraResolutionValues.RES_8MP;
		}
		
		@Override
		public PreferenceViewDefinition<CommonSettingsValues.CameraResolutionValues> preferenceViewDefinition() {

			SupportLens lens = LensUtils.getLens(this);

			if (!LensUtils.supportsAny(CommonSettingsValues.CameraResolutionValues.values(), lens)) {
				return null;
			}

			return new ListPreferenceViewBuilder<CommonSettingsValues.CameraResolutionValues>()
					.title(R.string.settings_pref_resolution_front_title)
					.category("0")
					.setting(this)
					.values(Arrays.asList(CommonSettingsValues.CameraResolutionValues.values()))
					.priority(CAMERA_RESOLUTION_FRONT_PRIORITY)
					.valuesNames(R.array.pref_camera_pictureformat_labels)
					.dialogTitle(R.string.settings_pref_resolution_front_title)
					.build();
		}
	}
	
	public static final class JpegFormat extends SimpleSetting<PhotoSettingsValues.JpegFormatValues> {
		/**
		 * Under this instance's monitor, a JPEG format the lens rejects becomes the lens's
		 * filtered default, while a supported or lens-less value passes through.
		 */
		@Override
		public synchronized PhotoSettingsValues.JpegFormatValues value() {
			SupportLens lens = LensUtils.getLens(this);

			if (lens != null && !lens.supports(super.value())) {
				return (PhotoSettingsValues.JpegFormatValues)lens.defaultFilteredValue();
			}

			return super.value();
		}
		
		@Override
		public PhotoSettingsValues.JpegFormatValues defaultValue() {
			return PhotoSettingsValues.JpegFormatValues.JPEG;
		}
		
		/**
		 * Null when the lens supports no JpegFormatValues constant; otherwise the view goes in
		 * category "2" at priority 35, just before JpegQuality at 40.
		 */
		@Override
		public PreferenceViewDefinition<PhotoSettingsValues.JpegFormatValues> preferenceViewDefinition() {
			SupportLens lens = LensUtils.getLens(this);

			if (!LensUtils.supportsAny(PhotoSettingsValues.JpegFormatValues.values(), lens)) {
				return null;
			}

			return new ListPreferenceViewBuilder<PhotoSettingsValues.JpegFormatValues>()
					.title(R.string.settings_pref_format_title)
					.category("2")
					.setting(this)
					.priority(JPEG_FORMAT_PRIORITY)
					.values(Arrays.asList(PhotoSettingsValues.JpegFormatValues.values()))
					.valuesNames(R.array.pref_camera_jpegformat_entries)
					.dialogTitle(R.string.settings_pref_format_title)
					.build();
		}
	}
	
	/**
	 * No lens check in value() or in the view: every JpegQualityValues constant is offered in
	 * category "2" at priority 40, starting at HIGH.
	 */
	public static final class JpegQuality extends SimpleSetting<PhotoSettingsValues.JpegQualityValues> {
		@Override
		public PhotoSettingsValues.JpegQualityValues defaultValue() {
			return PhotoSettingsValues.JpegQualityValues.HIGH;
		}
		
		@Override
		public PreferenceViewDefinition<PhotoSettingsValues.JpegQualityValues> preferenceViewDefinition() {
			return new ListPreferenceViewBuilder<PhotoSettingsValues.JpegQualityValues>()
					.title(R.string.settings_pref_quality_title)
					.category("2")
					.setting(this)
					.priority(JPEG_QUALITY_PRIORITY)
					.values(Arrays.asList(PhotoSettingsValues.JpegQualityValues.values()))
					.valuesNames(R.array.pref_camera_jpegquality_entries)
					.dialogTitle(R.string.settings_pref_quality_title)
					.build();
		}
	}
	
	/**
	 * Starts at TAKE_PHOTO. It shares category "3" with VolumeKeysVideo, at priority 45 against
	 * 50.
	 */
	public static final class VolumeKeysPhoto extends SimpleSetting<PhotoSettingsValues.VolumeKeysPhotoValues> {
		@Override
		public PhotoSettingsValues.VolumeKeysPhotoValues defaultValue() {
			return PhotoSettingsValues.VolumeKeysPhotoValues.TAKE_PHOTO;
		}
		
		@Override
		public PreferenceViewDefinition<PhotoSettingsValues.VolumeKeysPhotoValues> preferenceViewDefinition() {
			return new ListPreferenceViewBuilder<PhotoSettingsValues.VolumeKeysPhotoValues>()
					.title(R.string.settings_pref_volumekeys_photo_title)
					.category("3")
					.setting(this)
					.priority(VOLUME_KEYS_PHOTO_PRIORITY)
					.values(Arrays.asList(PhotoSettingsValues.VolumeKeysPhotoValues.values()))
					.valuesNames(R.array.pref_camera_volume_keys_entries)
					.dialogTitle(R.string.settings_pref_volumekeys_photo_title)
					.build();
		}
	}
	
	/**
	 * Starts at START_VIDEO and offers every VolumeKeysVideoValues constant.
	 */
	public static final class VolumeKeysVideo extends SimpleSetting<VideoSettingsValues.VolumeKeysVideoValues> {
		@Override
		public VideoSettingsValues.VolumeKeysVideoValues defaultValue() {
			return VideoSettingsValues.VolumeKeysVideoValues.START_VIDEO;
		}
		
		@Override
		public PreferenceViewDefinition<VideoSettingsValues.VolumeKeysVideoValues> preferenceViewDefinition() {
			return new ListPreferenceViewBuilder<VideoSettingsValues.VolumeKeysVideoValues>()
					.title(R.string.settings_pref_volumekeys_video_title)
					.category("3")
					.setting(this)
					.priority(VOLUME_KEYS_VIDEO_PRIORITY)
					.values(Arrays.asList(VideoSettingsValues.VolumeKeysVideoValues.values()))
					.valuesNames(R.array.pref_video_volume_keys_entries)
					.dialogTitle(R.string.settings_pref_volumekeys_video_title)
					.build();
		}
	}
	
	/**
	 * The default comes from the device profile's locationDefault on every call. It is shown as a
	 * switch in category "2" at priority 55.
	 */
	public static final class Location extends SimpleSetting<Boolean> {
		@Override
		public Boolean defaultValue() {
			return DeviceUtils.getDeviceProfile().locationDefault;
		}
		
		@Override
		public PreferenceViewDefinition<Boolean> preferenceViewDefinition() {
			return new SwitchPreferenceViewBuilder()
					.title(R.string.settings_pref_recordlocation_title)
					.summary(R.string.settings_pref_recordlocation_summary)
					.category("2")
					.setting(this)
					.priority(LOCATION_PRIORITY)
					.build();
		}
	}
	
	public static final class StoragePosition extends SimpleSetting<PhotoSettingsValues.StorageValues> {
		@Override
		public PhotoSettingsValues.StorageValues defaultValue() {
			return PhotoSettingsValues.StorageValues.INTERNAL;
		}
		
		/**
		 * List in category "2" whose builder chain has no priority() call, so it gets whatever
		 * priority ListPreferenceViewBuilder uses when none is given.
		 */
		@Override
		public PreferenceViewDefinition<PhotoSettingsValues.StorageValues> preferenceViewDefinition() {
			return new ListPreferenceViewBuilder<PhotoSettingsValues.StorageValues>()
					.title(R.string.settings_pref_storageposition_title)
					.category("2")
					.setting(this)
					.values(Arrays.asList(PhotoSettingsValues.StorageValues.values()))
					.valuesNames(R.array.pref_camera_storageposition_entries)
					.dialogTitle(R.string.settings_pref_storageposition_title)
					.build();
		}
	}
	
	/**
	 * Switch that starts false, in category "4" at priority 60; SCREEN_ON_BRIGHTNESS is a public
	 * float kept next to it.
	 */
	public static final class ScreenBrightness extends SimpleSetting<Boolean> {
		public static final float SCREEN_ON_BRIGHTNESS = 1.0f;
		
		@Override
		public Boolean defaultValue() {
			return false;
		}
		
		@Override
		public PreferenceViewDefinition<Boolean> preferenceViewDefinition() {
			return new SwitchPreferenceViewBuilder()
					.title(R.string.settings_pref_screen_brightness_title)
					.summary(R.string.settings_pref_screen_brightness_summary)
					.category("4")
					.setting(this)
					.priority(SCREEN_BRIGHTNESS_PRIORITY)
					.build();
		}
	}
	
	/**
	 * Switch that starts false, in category "4" at priority 65.
	 */
	public static final class SelfieIndicator extends SimpleSetting<Boolean> {
		@Override
		public Boolean defaultValue() {
			return false;
		}
		
		@Override
		public PreferenceViewDefinition<Boolean> preferenceViewDefinition() {
			return new SwitchPreferenceViewBuilder()
					.title(R.string.settings_pref_selfieindicator_title)
					.summary(R.string.settings_pref_selfieindicator_summary)
					.category("4")
					.setting(this)
					.priority(SELFIE_INDICATOR_PRIORITY)
					.build();
		}
	}
	
	/**
	 * The default is read from the device profile's soundsDefault; the switch sits in category "5"
	 * at priority 70.
	 */
	public static final class EnableSounds extends SimpleSetting<Boolean> {
		@Override
		public Boolean defaultValue() {
			return DeviceUtils.getDeviceProfile().soundsDefault;
		}
		
		@Override
		public PreferenceViewDefinition<Boolean> preferenceViewDefinition() {
			return new SwitchPreferenceViewBuilder()
					.title(R.string.settings_pref_enablesounds_title)
					.summary(R.string.settings_pref_enablesounds_summary)
					.category("5")
					.setting(this)
					.priority(ENABLE_SOUND_PRIORITY)
					.build();
		}
	}
	
	public static final class VideoStabilizer extends SimpleSetting<Boolean> {
		/**
		 * Under this instance's monitor, a Boolean the lens does not support falls back to
		 * defaultValue(), false, and not to a lens default. For example, a stored true on a lens
		 * that rejects true reads as false.
		 */
		@Override
		public synchronized Boolean value() {
			SupportLens lens = LensUtils.getLens(this);
			
			if (lens != null && !lens.supports(super.value())) {
				return defaultValue();
			}
			
			return super.value();
		}
		
		@Override
		public Boolean defaultValue() {
			return false;
		}
		
		/**
		 * Only true is tested, so a lens that supports just false still gets null; otherwise the
		 * switch goes in category "5" at priority 75.
		 */
		@Override
		public PreferenceViewDefinition<Boolean> preferenceViewDefinition() {
			// Only shown when the lens supports turning stabilization on
			if (!LensUtils.supportsAny(new Boolean[]{true}, LensUtils.getLens(this))) {
				return null;
			}

			return new SwitchPreferenceViewBuilder()
					.title(R.string.pref_camera_dis_title)
					.summary(R.string.settings_pref_video_stabilizer_summary)
					.category("5")
					.setting(this)
					.priority(VIDEO_STABILIZER_PRIORITY)
					.build();
		}
	}

	/**
	 * Switch that starts false, in category "5" at priority 80.
	 */
	public static final class KeepHdrCapture extends SimpleSetting<Boolean> {
		@Override
		public Boolean defaultValue() {
			return false;
		}

		@Override
		public PreferenceViewDefinition<Boolean> preferenceViewDefinition() {
			return new SwitchPreferenceViewBuilder()
					.title(R.string.settings_pref_keepNormalHDRPhoto_title)
					.summary(R.string.settings_pref_keepNormalHDRPhoto_summary)
					.category("5")
					.setting(this)
					.priority(KEEP_HDR_CAPTURE_PRIORITY)
					.build();
		}
	}

	/**
	 * The default comes from the device profile's mirrorModeDefault; the switch sits in category
	 * "5" at priority 85.
	 */
	public static final class MirrorMode extends SimpleSetting<Boolean> {
		@Override
		public Boolean defaultValue() {
			return DeviceUtils.getDeviceProfile().mirrorModeDefault;
		}

		@Override
		public PreferenceViewDefinition<Boolean> preferenceViewDefinition() {
			return new SwitchPreferenceViewBuilder()
					.title(R.string.settings_pref_mirror_mode)
					.summary(R.string.settings_pref_mirror_mode_summary)
					.category("5")
					.setting(this)
					.priority(MIRROR_MODE_PRIORITY)
					.build();
		}
	}

	/**
	 * Switch that starts false. At priority 77 it falls between VideoStabilizer (75) and
	 * KeepHdrCapture (80) in category "5".
	 */
	public static final class RecordWithoutInterruptions extends SimpleSetting<Boolean> {

		@Override
		public Boolean defaultValue() {
			return false;
		}

		@Override
		public PreferenceViewDefinition<Boolean> preferenceViewDefinition() {
			return new SwitchPreferenceViewBuilder()
					.title(R.string.settings_pref_record_without_interruptions_title)
					.summary(R.string.settings_pref_record_without_interruptions_summary)
					.category("5")
					.setting(this)
					.priority(RECORD_WITHOUT_INTERRUPTIONS_PRIORITY)
					.build();
		}
	}

	/**
	 * Boolean that starts false and whose preferenceViewDefinition() returns null, so it builds no
	 * view; HdrTuningDialog and FaceBeautyTuningDialog below follow the same pattern.
	 */
	public static final class PhotosolidTuningDialog extends SimpleSetting<Boolean> {

		@Override
		public Boolean defaultValue() {
			return false;
		}

		@Override
		public PreferenceViewDefinition<Boolean> preferenceViewDefinition() {
			return null;
		}
	}

	public static final class HdrTuningDialog extends SimpleSetting<Boolean> {

		@Override
		public Boolean defaultValue() {
			return false;
		}

		@Override
		public PreferenceViewDefinition<Boolean> preferenceViewDefinition() {
			return null;
		}
	}

	public static final class FaceBeautyTuningDialog extends SimpleSetting<Boolean> {

		@Override
		public Boolean defaultValue() {
			return false;
		}

		@Override
		public PreferenceViewDefinition<Boolean> preferenceViewDefinition() {
			return null;
		}
	}

	/**
	 * Boolean flag that starts false and does not override preferenceViewDefinition(), so it uses
	 * whatever the parent provides; GoogleLensToolTipShown and MicrovideosToolTipShown are built
	 * the same way.
	 */
	public static final class PortraitShortcutEvaluated extends SimpleSetting<Boolean> {

		@Override
		public Boolean defaultValue() {
			return false;
		}
	}

	public static final class GoogleLensToolTipShown extends SimpleSetting<Boolean> {

		@Override
		public Boolean defaultValue() {
			return false;
		}
	}

	public static final class MicrovideosToolTipShown extends SimpleSetting<Boolean> {

		@Override
		public Boolean defaultValue() {
			return false;
		}
	}

	/**
	 * Integer setting whose default comes from BOKEH_BLUR_DEFAULT_VALUE. That constant has package
	 * access, so other classes in this package can read the same number.
	 */
	public static final class BokehBlur extends CameraAwareSetting<Integer> {
		static final int BOKEH_BLUR_DEFAULT_VALUE = 63;
		@Override
		public Integer defaultValue() {
			return BOKEH_BLUR_DEFAULT_VALUE;
		}
	}
	
	/**
	 * Holds both Boolean values, true first.
	 */
	private static final Boolean[] DEFAULT_BOOLEAN_VALUES = {true, false};
	
	/**
	 * Priorities for the preference views. Most are spaced by five, and GRID_PRIORITY (67) and
	 * RECORD_WITHOUT_INTERRUPTIONS_PRIORITY (77) sit inside gaps; so a new value needs to be
	 * unique among these to keep its place between neighbours.
	 */
	private static final int CAMERA_FORMAT_REAR_PRIORITY = 5;
	private static final int CAMERA_FORMAT_FRONT_PRIORITY = 10;
	private static final int CAMERA_RESOLUTION_REAR_PRIORITY = 15;
	private static final int CAMERA_RESOLUTION_FRONT_PRIORITY = 20;
	private static final int VIDEO_RESOLUTION_REAR_PRIORITY = 25;
	private static final int VIDEO_RESOLUTION_FRONT_PRIORITY = 30;
	private static final int JPEG_FORMAT_PRIORITY = 35;
	private static final int JPEG_QUALITY_PRIORITY = 40;
	private static final int VOLUME_KEYS_PHOTO_PRIORITY = 45;
	private static final int VOLUME_KEYS_VIDEO_PRIORITY = 50;
	private static final int LOCATION_PRIORITY = 55;
	private static final int SCREEN_BRIGHTNESS_PRIORITY = 60;
	private static final int SELFIE_INDICATOR_PRIORITY = 65;
	private static final int GRID_PRIORITY = 67;
	private static final int ENABLE_SOUND_PRIORITY = 70;
	private static final int VIDEO_STABILIZER_PRIORITY = 75;
	private static final int RECORD_WITHOUT_INTERRUPTIONS_PRIORITY = 77;
	private static final int KEEP_HDR_CAPTURE_PRIORITY = 80;
	private static final int MIRROR_MODE_PRIORITY = 85;
	private static final int PHOTOSOLID_DIALOG_PRIORITY = 90;
	private static final int HDR_DIALOG_PRIOTIRY = 95;
	private static final int FACE_BEAUTY_DIALOG_PRIORITY = 100;
}
