package com.bq.camera3.camera.hardware.session.output.buffer;

import android.media.Image;

import timber.log.Timber;

/**
 * An ImageBuffer for one image format: images of any other format are closed at once and never
 * matched, so a matcher built for JPEG only ever pairs JPEG images with their results.
 */
public class FormatImageMatcher extends ImageBuffer {

  /** Matches and waiting images kept before the oldest are evicted. */
  private static final int CAPACITY = 10;

  private final int format;

  public FormatImageMatcher(int format) {
    super(CAPACITY);
    this.format = format;
  }

  @Override
  public void addImage(Image image) {
    if (image.getFormat() != format) {
      Timber.w("Image of format %d dropped, expected format %d", image.getFormat(), format);
      image.close();
      return;
    }
    super.addImage(image);
  }
}
