package com.bq.camera3.camera.hardware.session.output.photo.photosolid;

/**
 * Implemented by the object passed as nativeCallback to applyPhotosolid; the native side calls
 * back into it by name.
 */
public interface PhotosolidNativeCallback {

  /**
   * Used by Photosolid library to return the sharpest image Id index
   * @param index image selected
   */
  @SuppressWarnings("unused")
  void retrieveSharpestImageIndex(int index);
}
