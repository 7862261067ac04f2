/*
 * Buffers images for the readers of one main format, logging any image whose format differs but
 * storing it all the same.
 */
package com.bq.camera3.camera.hardware.session.output.buffer;

import android.media.Image;

import timber.log.Timber;

/**
 * An ImageBuffer for the readers of one main image format. Images of other formats that the
 * capture routes to it (the RAW_SENSOR image beside a JPEG, the YUV frames an HDR capture
 * reroutes) are matched too: each capture picks its images by format.
 */
public class FormatImageMatcher extends ImageBuffer {

  /** Matches and waiting images kept before the oldest are evicted. */
  private static final int CAPACITY = 10;

  private final int format;

  public FormatImageMatcher(int format) {
    // Every instance gets the same capacity of 10, whatever format it serves.
    super(CAPACITY);
    this.format = format;
  }

  @Override
  public void addImage(Image image) {
    // The check only logs at verbose level and never rejects an image, so the super call is
    // reached for every image.
    if (image.getFormat() != format) {
      Timber.v("Image of format %d beside the main format %d", image.getFormat(), format);
    }
    super.addImage(image);
  }
}
