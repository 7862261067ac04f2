/*
 * Holds the photo capture state as public mutable fields. These cover the image readers and ZSL
 * writer, the capture status, the photo size and count, and flags for burst, microvideo, HDR,
 * flash and code scanning, plus the active PhotoCaptureSession. A fresh instance starts IDLE with
 * firstCapture true, every other flag false, photosTaken at zero and its own TuningConfiguration.
 * The copy constructor copies every field shallowly, so only primitives and the enum become
 * independent.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import android.media.ImageReader;
import android.media.ImageWriter;
import android.util.Size;

import com.bq.camera3.camera.tuning.TuningConfiguration;

/**
 * Photo State
 */
public class PhotoState {
  /**
   * Capture lifecycle. IDLE, SUCCESS and ERROR are the only values for which isFinished and
   * isReady are both true. TAKING and the two delaying states make both false.
   */
  public enum PhotoStatus {
    IDLE, TAKING, SUCCESS, SUCCESS_DELAYING_DNG, DELAYING_LOW_MEMORY, ERROR;

    public boolean isFinished() {
      return this == IDLE || this == SUCCESS || this == ERROR;
    }

    public boolean isReady() {
      return this != TAKING && this != SUCCESS_DELAYING_DNG && this != DELAYING_LOW_MEMORY;
    }

    /**
     * True only for SUCCESS_DELAYING_DNG and DELAYING_LOW_MEMORY, the two states that are neither
     * finished nor TAKING.
     */
    public boolean isDelaying() {
      return this == SUCCESS_DELAYING_DNG || this == DELAYING_LOW_MEMORY;
    }
  }

  public ImageReader yuvImageReader;

  public ImageReader rawImageReader;

  public ImageReader jpegImageReader;

  public ImageReader thumbnailImageReader;

  public ImageWriter zslImageWriter;

  public ImageReader codeScannerImageReader;

  public PhotoStatus status = PhotoStatus.IDLE;

  public Size photoSize;

  public int photosTaken;

  public boolean bursting = false;

  public boolean firstCapture = true;

  public boolean microvideoRecording = false;

  public PhotoCaptureSession controller;

  public boolean needPhotosolid = false;

  public boolean sceneAutoHdrReady = false;

  public boolean needDelayedPhotoTakenFeedback = false;

  public boolean photoWithFlashBeingTaken = false;

  public boolean takingHdrNeededCaptures = false;

  public TuningConfiguration tuningConfiguration = new TuningConfiguration();

  // For CodeScanning
  public boolean codeScannerEnabled = false;

  public com.google.zxing.Result lastScannedCode;

  public PhotoState() {
  }

  /**
   * Every field is assigned by reference. Mutating the shared TuningConfiguration, controller or a
   * reader through the copy also changes what the original sees.
   */
  public PhotoState(PhotoState original) {
    yuvImageReader = original.yuvImageReader;
    rawImageReader = original.rawImageReader;
    jpegImageReader = original.jpegImageReader;
    thumbnailImageReader = original.thumbnailImageReader;
    zslImageWriter = original.zslImageWriter;
    codeScannerImageReader = original.codeScannerImageReader;
    status = original.status;
    photoSize = original.photoSize;
    photosTaken = original.photosTaken;
    bursting = original.bursting;
    firstCapture = original.firstCapture;
    microvideoRecording = original.microvideoRecording;
    controller = original.controller;
    needPhotosolid = original.needPhotosolid;
    sceneAutoHdrReady = original.sceneAutoHdrReady;
    photoWithFlashBeingTaken = original.photoWithFlashBeingTaken;
    needDelayedPhotoTakenFeedback = original.needDelayedPhotoTakenFeedback;
    takingHdrNeededCaptures = original.takingHdrNeededCaptures;
    tuningConfiguration = original.tuningConfiguration;
    codeScannerEnabled = original.codeScannerEnabled;
    lastScannedCode = original.lastScannedCode;
  }

  /**
   * Some booleans are printed with an is prefix, such as isFirstCapture for firstCapture, so log
   * text does not match field names exactly.
   */
  @Override
  public String toString() {
    return "PhotoState{" +
        "yuvImageReader=" + yuvImageReader +
        ", rawImageReader=" + rawImageReader +
        ", jpegImageReader=" + jpegImageReader +
        ", thumbnailImageReader=" + thumbnailImageReader +
        ", zslImageWriter=" + zslImageWriter +
        ", codeScannerImageReader=" + codeScannerImageReader +
        ", status=" + status +
        ", photoSize=" + photoSize +
        ", photosTaken=" + photosTaken +
        ", bursting=" + bursting +
        ", isFirstCapture=" + firstCapture +
        ", microvideoRecording=" + microvideoRecording +
        ", needDelayedPhotoTakenFeedback=" + needDelayedPhotoTakenFeedback +
        ", isPhotoWithFlashBeingTaken=" + photoWithFlashBeingTaken +
        ", takingHdrNeededCaptures=" + takingHdrNeededCaptures +
        ", controller=" + controller +
        ", needPhotosolid=" + needPhotosolid +
        ", isSceneAutoHdrReady=" + sceneAutoHdrReady +
        ", tuningConfiguration=" + tuningConfiguration +
        ", isCodeScannerEnabled=" + codeScannerEnabled +
        ", lastScannedCode=" + lastScannedCode +
        '}';
  }
}
