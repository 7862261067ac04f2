/*
 * Contract for pairing camera images with their capture results and handing the pairs to callers.
 * Callers feed images and results through addImage and addResult, and the match methods wait for
 * pairs up to a timeout, which ImageBuffer reads in milliseconds.
 */
package com.bq.camera3.camera.hardware.session.output.buffer;

import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.bq.camera3.camera.hardware.session.output.photo.ImageAndResult;

import java.util.List;

public interface ImageMatcher {
  /**
   * ImageBuffer returns null here unless all count pairs arrive in time.
   */
  List<ImageAndResult> matchImages(int count, int matchTimeout);

  ImageAndResult matchOne(int matchTimeout);

  void clear();

  void addResult(TotalCaptureResult result);

  void addImage(Image image);

  ImageAndResult peekMatch();

  List<ImageAndResult> matchSorted(int count, int matchTimeout);

  void setFramesToDrop(int framesToDrop);

  void setMaxImages(int maxImages);

  int size();

  /**
   * Unlike matchSorted, ImageBuffer's version may return fewer pairs than count.
   */
  List<ImageAndResult> matchPartial(int count, int matchTimeout);

  List<ImageAndResult> matchSortedDescending(int count, int matchTimeout);

  boolean isEmpty();
}
