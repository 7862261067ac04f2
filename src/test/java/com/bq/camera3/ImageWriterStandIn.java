/*
 * Carries frames from an ImageWriter to reprocess requests: initializeImageWriter gives each
 * writer a queue registered under its surface, queueInputImage appends the Frame behind each
 * image, and take() hands the capture session the oldest one.
 */
package com.bq.camera3;

import android.media.Image;
import android.media.ImageWriter;
import android.view.Surface;

import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of an ImageWriter on a reprocessable session's input surface: the
 * images the app queues (frames of its image readers) wait in the camera's input stream, in order,
 * until a reprocess request of the session takes the oldest (see CaptureSessionStandIn). As on the
 * device, a queued image leaves its reader and is closed.
 */
@Implements(ImageWriter.class)
public class ImageWriterStandIn {

  /**
   * Weakly keyed by surface and synchronized, as writers and the capture session reach it from
   * different threads.
   */
  private static final Map<Surface, Queue<ImageReaderStandIn.Frame>> INPUTS =
      Collections.synchronizedMap(new WeakHashMap<>());

  private Queue<ImageReaderStandIn.Frame> input;

  @Implementation
  protected void initializeImageWriter(Surface surface, int maxImages, boolean useSurfaceImageFormatInfo,
      int imageFormat, int hardwareBufferFormat, int dataSpace, int width, int height, long usage) {
    // A new writer on the same surface replaces the earlier queue, and with it any frames still
    // waiting there.
    input = new ConcurrentLinkedQueue<>();
    INPUTS.put(surface, input);
  }

  @Implementation
  protected void queueInputImage(Image image) {
    if (image == null) {
      throw new IllegalArgumentException("image shouldn't be null");
    }
    // The Frame is taken before the image is closed; its data stays shared, so the queued frame
    // outlives the image.
    input.add(ImageReaderStandIn.SurfaceImageStandIn.frameOf(image));
    image.close();
  }

  /** The oldest frame queued to the writer on the input surface, or null when none waits. */
  static ImageReaderStandIn.Frame take(Surface surface) {
    // A null or unknown surface gives null, the same as an empty queue.
    Queue<ImageReaderStandIn.Frame> queue = surface != null ? INPUTS.get(surface) : null;
    return queue != null ? queue.poll() : null;
  }
}
