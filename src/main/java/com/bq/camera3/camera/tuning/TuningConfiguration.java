/*
 * Holds mutable tuning state for photo capture: force flags for Photosolid, WDR and lucky shot,
 * plus one configuration object each for Photosolid, face beauty, WDR and lucky-shot capture
 * quality. The constructor fills every object with its type's defaults. Each update method then
 * swaps in a newly built object together with its related flags, instead of editing the existing
 * object. Fields are public, so readers see whatever the last update wrote.
 */
package com.bq.camera3.camera.tuning;

import android.annotation.SuppressLint;

import com.bq.camera3.camera.hardware.session.output.photo.capture.CaptureQuality;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyConfiguration;
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidConfig;
import com.bq.camera3.camera.hardware.session.output.photo.wdr.WdrConfiguration;

public class TuningConfiguration {

  public CaptureQuality luckyShotConfiguration;

  public boolean forceLuckyShot;

  public boolean saveHdrYuvCaptures;

  public boolean forceWdr;

  public WdrConfiguration wdrConfiguration;

  public boolean forcePhotosolid;

  public boolean photosolidOverride;

  public boolean disablePhotosolid;

  public boolean dumpPhotosolidPics;

  public PhotosolidConfig photosolidConfigurationRegion;

  public FaceBeautyConfiguration faceBeautyConfiguration;

  /**
   * Every flag starts false and every configuration starts from its type's defaults;
   * dumpPhotosolidPics is not set here and relies on Java's default of false.
   */
  public TuningConfiguration() {
    saveHdrYuvCaptures = false;
    wdrConfiguration = WdrConfiguration.createDefault();
    faceBeautyConfiguration = FaceBeautyConfiguration.createDefault();
    luckyShotConfiguration = CaptureQuality.defaults();
    this.photosolidConfigurationRegion = PhotosolidConfig.Defaults.defaults();
    this.forcePhotosolid = false;
    this.photosolidOverride = false;
    this.forceWdr = false;
    this.forceLuckyShot = false;
    this.disablePhotosolid = false;
  }

  @SuppressLint("BinaryOperationInTimber")
  void updatePhotosolidConfiguration(boolean captureBaseFrame,
                                     boolean photosolidOverride,
                                     boolean forcePhotosolid,
                                     boolean dumpPhotosolidPics,
                                     boolean disablePhotosolid,
                                     int minISO,
                                     float blurRadius,
                                     int capturesCount,
                                     int capturesMerged,
                                     int flexibility,
                                     float lumaStd,
                                     float chromaStd,
                                     int refineNR,
                                     int alphaBlendLevel,
                                     int contentAwareThreshold,
                                     double contentThreshold,
                                     float sigmaColor,
                                     float sigmaSpace,
                                     int eeGain,
                                     int eeThreshold,
                                     int eeNoiseLevel,
                                     int sharpnessGain,
                                     int sharpnessScale,
                                     float[] eeCoreValues,
                                     int[] yuvMatrix) {
    // The four flags are stored as given; the remaining arguments only feed the new
    // PhotosolidConfig.
    this.forcePhotosolid = forcePhotosolid;
    this.photosolidOverride = photosolidOverride;
    this.dumpPhotosolidPics = dumpPhotosolidPics;
    this.disablePhotosolid = disablePhotosolid;
    // Arguments go in PhotosolidConfig's constructor order, not this method's order. capturesCount
    // and capturesMerged come before blurRadius. captureBaseFrame is passed near the end as the
    // int 1 for true and 0 for false. When adding a parameter, match the constructor's position,
    // not its position in this signature.
    photosolidConfigurationRegion = new PhotosolidConfig(
        minISO,
        capturesCount,
        capturesMerged,
        blurRadius,
        flexibility,
        lumaStd,
        chromaStd,
        refineNR,
        alphaBlendLevel,
        contentAwareThreshold,
        contentThreshold,
        sigmaColor,
        sigmaSpace,
        eeGain,
        eeThreshold,
        eeNoiseLevel,
        sharpnessGain,
        captureBaseFrame ? 1 : 0,
        sharpnessScale,
        eeCoreValues,
        yuvMatrix);
  }

  void updateFaceBeautyConfiguration(int skinColor,
                                     int colordepth,
                                     int bright,
                                     int wipe,
                                     int white,
                                     int blurType,
                                     int blurRadius,
                                     int hsWipeWeight,
                                     int beauty,
                                     int value,
                                     int alpha1,
                                     int alpha2,
                                     int difference) {
    // Replaces the whole face beauty configuration; the thirteen ints are forwarded in the order
    // received, and no range checks are made here.
    faceBeautyConfiguration = new FaceBeautyConfiguration(skinColor, colordepth,
        bright, wipe, white,
        blurType, blurRadius,
        hsWipeWeight, beauty, value,
        alpha1, alpha2, difference);
  }

  void updateWdrConfiguration(boolean forceWdr,
                              int sigmaLevel,
                              int shadowContrastLevel,
                              int highlightContrastLevel,
                              int gainLevel) {
    this.forceWdr = forceWdr;
    // forceWdr is stored beside the configuration, not inside it; the four levels go to
    // WdrConfiguration in the order received.
    this.wdrConfiguration = new WdrConfiguration(sigmaLevel,
        shadowContrastLevel,
        highlightContrastLevel,
        gainLevel);
  }

  /**
   * Unlike the other update methods, this one is public, so code outside the package can change
   * the lucky-shot settings.
   */
  public void updateLuckyShotConfiguration(boolean forceLuckyShot, int luckyShotType) {
    this.forceLuckyShot = forceLuckyShot;
    // luckyShotType is wrapped in a new CaptureQuality, replacing the defaults set by the
    // constructor or by an earlier call.
    this.luckyShotConfiguration = new CaptureQuality(luckyShotType);
  }

  @Override
  public String toString() {
    // Gives a one-line dump of the configuration; each nested configuration contributes its own
    // toString.
    return "TuningConfiguration{" +
        "saveHdrYuvCaptures=" + saveHdrYuvCaptures +
        ", forcePhotosolid=" + forcePhotosolid +
        ", forceLuckyShot=" + forceLuckyShot +
        ", dumpPhotosolidPics=" + dumpPhotosolidPics +
        ", disablePhotosolid=" + disablePhotosolid +
        ", photosolidConfigurationRegion=" + photosolidConfigurationRegion +
        ", faceBeautyConfiguration=" + faceBeautyConfiguration +
        ", luckyShotConfiguration=" + luckyShotConfiguration +
        ", wdrConfiguration=" + wdrConfiguration +
        ", forceWdr=" + forceWdr +
        '}';
  }
}
