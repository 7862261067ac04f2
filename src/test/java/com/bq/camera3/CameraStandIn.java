/*
 * Builds the camera set a Robolectric test sees. install reads the current device profile, removes
 * every camera the shadow camera manager lists, then adds back camera "0", front camera "1" and,
 * when calibration is enabled, the aux back camera, each with characteristics from
 * characteristics. The boolean flash argument marks the main back camera, which alone gets RAW
 * output, autofocus, flash AE modes and a nonzero minimum focus distance. The int[][] highSpeed
 * rows ({quality, width, height, fps}) feed both the stream map's high-speed tables and extra
 * recording profiles. Recording profiles are registered for ids 0 and 1 only, so the aux camera
 * has none.
 */
package com.bq.camera3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.HighSpeedVideoConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import com.bq.camera3.config.CalibrationConfig;
import com.bq.camera3.util.DeviceUtils;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's cameras, on the host's side: a back camera "0" (which also gives RAW
 * frames) and a front camera "1", and on a device profile whose calibration names an aux camera,
 * that back camera too, with the characteristics the app reads (18:9 sizes on a profile with a
 * navigation bar, whose screen is 18:9), given to Robolectric's camera manager, and their
 * recording profiles; on a profile with slow motion the back camera's high-speed sizes and fps ranges.
 */
public final class CameraStandIn {

  /**
   * Output sizes every camera lists, widest first; SIZES[0], 4000x3000, also matches the active
   * array set below and is the only RAW size.
   */
  private static final Size[] SIZES = {
      new Size(4000, 3000), new Size(3840, 2160), new Size(1920, 1440), new Size(1920, 1080),
      new Size(1440, 1080), new Size(1280, 960), new Size(1280, 720), new Size(640, 480), new Size(320, 240)};

  /**
   * The stream map takes the camera HAL's formats: BLOB for JPEG, IMPLEMENTATION_DEFINED for
   * PRIVATE, and YCbCr_420_888 for YUV_420_888.
   */
  private static final int HAL_BLOB = 0x21;
  private static final int HAL_IMPLEMENTATION_DEFINED = 0x22;

  private CameraStandIn() {
  }

  /**
   * The result depends on the device profile in effect at the call, so calling it again after the
   * profile changes rebuilds every camera; the microphone is installed before any camera is added
   * back.
   */
  public static void install() {
    CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CAMERA_SERVICE);
    java.util.List<String> present;
    try {
      // getCameraIdList declares the checked CameraAccessException, which is rethrown unchecked so
      // install needs no throws clause.
      present = java.util.Arrays.asList(manager.getCameraIdList());
    } catch (android.hardware.camera2.CameraAccessException e) {
      throw new IllegalStateException(e);
    }
    // The phone's microphone.
    MicrophoneStandIn.install();
    CalibrationConfig calibration = DeviceUtils.getDeviceProfile().calibration;
    // With calibration disabled aux stays null and no third camera is added, whatever auxCameraId
    // holds.
    String aux = calibration.enabled ? calibration.auxCameraId : null;
    // The phone has the cameras of its profile, with the characteristics that profile asks for: the
    // cameras of an earlier start in this process (another profile's) go, and come back as this one's.
    for (String id : present) {
      shadowOf(manager).removeCamera(id);
    }
    // Every listed id has just been removed, so the list is emptied to match; each contains check
    // below therefore passes and all cameras are added afresh.
    present = java.util.Collections.emptyList();
    // On a phone with slow motion the back camera records at high speed: 1080p at 120 fps and 720p
    // at 180 fps.
    int[][] highSpeed = DeviceUtils.getDeviceProfile().slowMotion.available
        ? new int[][] {{CamcorderProfile.QUALITY_HIGH_SPEED_1080P, 1920, 1080, 120},
            {CamcorderProfile.QUALITY_HIGH_SPEED_720P, 1280, 720, 180}} : new int[0][];
    // Each highSpeed row is {quality, width, height, fps}; only camera "0" receives the rows,
    // while the front and aux cameras get an empty array and so no high-speed capability.
    if (!present.contains("0")) {
      shadowOf(manager).addCamera("0", characteristics(CameraMetadata.LENS_FACING_BACK, 90, true, highSpeed));
    }
    if (!present.contains("1")) {
      // Sensor orientation is 90 for back cameras and 270 for the front one; the front camera
      // passes false, so it has no flash, RAW or autofocus modes.
      shadowOf(manager).addCamera("1", characteristics(CameraMetadata.LENS_FACING_FRONT, 270, false, new int[0][]));
    }
    if (aux != null && !present.contains(aux)) {
      shadowOf(manager).addCamera(aux, characteristics(CameraMetadata.LENS_FACING_BACK, 90, false, new int[0][]));
    }
    // The recording profiles the phone's media server lists: 4K on the back camera, 1080p, 720p
    // and 480p on both, at 30 fps with H.264 video and AAC stereo audio.
    int[][] profiles = {{CamcorderProfile.QUALITY_2160P, 3840, 2160}, {CamcorderProfile.QUALITY_1080P, 1920, 1080},
        {CamcorderProfile.QUALITY_720P, 1280, 720}, {CamcorderProfile.QUALITY_480P, 720, 480}};
    // Camera indexes 0 and 1 are ints here and match the ids "0" and "1"; the 4K row is skipped
    // for camera 1. Video bit rate is width*height*8, so 1080p gets 1920*1080*8 = 16,588,800 bps.
    for (int camera = 0; camera <= 1; camera++) {
      for (int[] profile : profiles) {
        if (camera == 0 || profile[0] != CamcorderProfile.QUALITY_2160P) {
          ShadowCamcorderProfile.addProfile(camera, profile[0], ShadowCamcorderProfile.createProfile(30, profile[0],
              MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, profile[1] * profile[2] * 8, 30,
              profile[1], profile[2], MediaRecorder.AudioEncoder.AAC, 192000, 48000, 2));
        }
      }
    }
    // High-speed profiles go on camera 0 only, with the row's fps as frame rate: 720p records at
    // 180 fps with 1280*720*8 = 7,372,800 bps. Without slow motion highSpeed is empty and nothing
    // is added.
    for (int[] profile : highSpeed) {
      ShadowCamcorderProfile.addProfile(0, profile[0], ShadowCamcorderProfile.createProfile(30, profile[0],
          MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, profile[1] * profile[2] * 8, profile[3],
          profile[1], profile[2], MediaRecorder.AudioEncoder.AAC, 192000, 48000, 2));
    }
  }

  /**
   * Returns fresh characteristics for one camera; only width, height and fps of each highSpeed row
   * are read here, and the navigation-bar flag of the current profile decides the extra size.
   */
  private static CameraCharacteristics characteristics(int facing, int orientation, boolean flash,
      int[][] highSpeed) {
    CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
    ShadowCameraCharacteristics shadow = shadowOf(characteristics);
    StreamConfigurationMapBuilder streams = StreamConfigurationMapBuilder.newBuilder();
    // Copied into an ArrayList because Arrays.asList is fixed-size and the add below would throw
    // UnsupportedOperationException.
    java.util.List<Size> sizes = new java.util.ArrayList<>(java.util.Arrays.asList(SIZES));
    // Index 1 puts 4000x2000 right after 4000x3000, keeping the list ordered by width.
    if (DeviceUtils.getDeviceProfile().hasNavigationBar) {
      // A phone with a navigation bar has an 18:9 screen, and its cameras give 18:9 pictures.
      sizes.add(1, new Size(4000, 2000));
    }
    // Every size is offered as JPEG, YUV and PRIVATE output and as YUV input; the YUV input is
    // what the YUV_REPROCESSING capability below relies on.
    for (Size size : sizes) {
      streams.addOutputSize(HAL_BLOB, size);
      streams.addOutputSize(ImageFormat.YUV_420_888, size);
      streams.addOutputSize(HAL_IMPLEMENTATION_DEFINED, size);
      streams.addInputSize(ImageFormat.YUV_420_888, size);
    }
    // The main back camera also gives its sensor's RAW frames.
    if (flash) {
      streams.addOutputSize(ImageFormat.RAW_SENSOR, SIZES[0]);
    }
    StreamConfigurationMap map = streams.build();
    // The high-speed sizes with their fps ranges, as the camera lists them (Robolectric's builder has
    // none).
    HighSpeedVideoConfiguration[] configurations = new HighSpeedVideoConfiguration[highSpeed.length];
    // Each row becomes a configuration whose fps range is fixed at its fps, e.g. [120, 120] for
    // 1080p, with batch size 1; the two maps count how many configurations list each size and each
    // range. HighSpeedStandIn in CaptureSessionStandIn checks a request's range against these
    // ranges.
    for (int i = 0; i < highSpeed.length; i++) {
      configurations[i] = new HighSpeedVideoConfiguration(highSpeed[i][1], highSpeed[i][2], highSpeed[i][3],
          highSpeed[i][3], 1);
      ReflectionHelpers.<Map<Size, Integer>>getField(map, "mHighSpeedVideoSizeMap")
          .merge(configurations[i].getSize(), 1, Integer::sum);
      ReflectionHelpers.<Map<Range<Integer>, Integer>>getField(map, "mHighSpeedVideoFpsRangeMap")
          .merge(configurations[i].getFpsRange(), 1, Integer::sum);
    }
    // Set even when highSpeed is empty, so the map then holds an empty array of configurations.
    ReflectionHelpers.setField(map, "mHighSpeedVideoConfigurations", configurations);
    shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map);
    shadow.set(CameraCharacteristics.LENS_FACING, facing);
    shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
    // The flash flag also serves as the marker of the main back camera in the settings below.
    shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
    shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
        CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
    java.util.List<Integer> capabilities = new java.util.ArrayList<>(java.util.Arrays.asList(
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE,
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR,
        CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_YUV_REPROCESSING));
    // RAW is listed only where a RAW_SENSOR output size was added above; constrained high-speed
    // only where highSpeed rows exist.
    if (flash) {
      capabilities.add(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW);
    }
    if (highSpeed.length > 0) {
      capabilities.add(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO);
    }
    shadow.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
        capabilities.stream().mapToInt(Integer::intValue).toArray());
    // Without flash only AF_MODE_OFF is listed, matching the zero minimum focus distance set
    // further down.
    shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, flash
        ? new int[] {CameraMetadata.CONTROL_AF_MODE_OFF, CameraMetadata.CONTROL_AF_MODE_AUTO,
            CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO}
        : new int[] {CameraMetadata.CONTROL_AF_MODE_OFF});
    shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, flash
        ? new int[] {CameraMetadata.CONTROL_AE_MODE_OFF, CameraMetadata.CONTROL_AE_MODE_ON,
            CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH}
        : new int[] {CameraMetadata.CONTROL_AE_MODE_OFF, CameraMetadata.CONTROL_AE_MODE_ON});
    // Compensation runs from -12 to 12 steps of 1/2 EV, that is -6 EV to +6 EV.
    shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
    shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 2));
    shadow.set(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE, true);
    shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
        new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
    shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
    shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
    shadow.set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES,
        new int[] {CameraMetadata.CONTROL_SCENE_MODE_DISABLED, CameraMetadata.CONTROL_SCENE_MODE_HDR});
    shadow.set(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES,
        new int[] {CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF,
            CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON});
    // Sensitivity tops out at 3200, the value CaptureSessionStandIn reports for a dark scene while
    // AE is still searching (400 * 8).
    shadow.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 3200));
    // Exposure times are in nanoseconds: 100 µs up to 1 s.
    shadow.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(100_000L, 1_000_000_000L));
    shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
    shadow.set(CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL, 1023);
    // With 4x digital zoom the smallest crop of the 4000x3000 array is 1000x750.
    shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
    // A minimum focus distance of 0 marks a fixed-focus lens, so only the main back camera can
    // focus.
    shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, flash ? 10f : 0f);
    shadow.set(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE, 0.5f);
    shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES, new float[] {1.8f});
    shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, new int[] {0});
    shadow.set(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES, new int[] {0, 1, 2});
    shadow.set(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES, new int[] {0, 1});
    return characteristics;
  }
}
