package com.bq.camera3.camera.hardware.session.output.buffer;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import com.bq.camera3.camera.hardware.session.output.photo.ImageAndResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Pairs images and results by sensor timestamp. Holds at most capacity matches and waiting images,
 * and twice that many results; the oldest are dropped first.
 */
public class ImageBuffer implements ImageMatcher {
  private final Object lock = new Object();
  private int capacity;
  private int resultCapacity;
  private final BlockingDeque<Image> images;
  private final BlockingDeque<TotalCaptureResult> results;
  private final BlockingDeque<ImageAndResult> matches;
  /**
   * Volatile because it is set outside the lock while the add methods read it.
   */
  private volatile int framesToDrop = 0;
  private Long sensorTimestamp;
  private long lastImageTimestamp;
  private TotalCaptureResult matchedResult;
  private Long resultTimestamp;
  private List<Image> pendingMatches;
  private List<Image> matchedImages;
  private ImageAndResult evicted;
  private Image evictedImage;
  private Comparator<ImageAndResult> timestampComparator;

  public ImageBuffer(int capacity) {
    this.capacity = capacity;
    // Results are kept twice as long as images, so a late image can still find its result.
    this.resultCapacity = capacity * 2;
    images = new LinkedBlockingDeque<>();
    results = new LinkedBlockingDeque<>();
    matches = new LinkedBlockingDeque<>();
    pendingMatches = new ArrayList<>();
    matchedImages = new ArrayList<>();
    timestampComparator = Comparator.comparing(
        image -> matchTimestamp(image));
  }

  private static Long matchTimestamp(ImageAndResult image) {
    return image.result.get(CaptureResult.SENSOR_TIMESTAMP);
  }

  @Override
  public void addResult(TotalCaptureResult result) {
    synchronized (lock) {
      sensorTimestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
      // Results are discarded while frames are being dropped, so dropped images never get a
      // partner.
      if (framesToDrop > 0 || sensorTimestamp == null) {
        return;
      }

      // This handles the case where the image with the given timestamp has already arrived.
      pendingMatches = pendingFor(sensorTimestamp);
      // Several waiting images can share one timestamp; each is paired with this result.
      if (!pendingMatches.isEmpty()) {
        // Remove all the matched images from the queue, so that even if other results
        // arrive and cause more multi-matches, they don't end up being re-used
        images.removeAll(pendingMatches);

        for (Image image : pendingMatches) {
          // Append all matching images together with the current result
          enqueueMatch(new ImageAndResult(image, result));
        }

        // Free up space
        pendingMatches.clear();
      }

      // The result is stored even after matching, so images arriving later with the same timestamp
      // also find it.
      enqueueResult(result);
    }
  }

  @Override
  public void addImage(Image image) {
    synchronized (lock) {
      lastImageTimestamp = imageTimestamp(image);

      // Each dropped image uses up one of the frames to drop; it is closed at once so the reader
      // can reuse its buffer.
      if (framesToDrop > 0) {
        framesToDrop--;
        image.close();
        Timber.v("Dropped Image Frame, %d left", framesToDrop);
        return;
      }

      // -1 means the timestamp could not be read, so the image could never be matched.
      if (lastImageTimestamp == -1) {
        image.close();
        Timber.v("Dropped image, wrong timestamp");
        return;
      }

      // In this case we didn't drop anything and we had a timestamp, therefore we
      // can proceed to do work with this image here.

      // First scan all the results currently available. If at least one has the timestamp,
      // then we can extract a match immediately.
      matchedResult = findResult(lastImageTimestamp);

      // If the it's a match, queue it.
      if (matchedResult != null) {
        enqueueMatch(new ImageAndResult(image, matchedResult));
      } else {  // Wait for the matching result to arrive
        enqueueImage(image);
      }
    }
  }

  // Waits up to the timeout for each match; returns null unless all required matches arrived.
  @Override
  public List<ImageAndResult> matchImages(int requiredMatches, int matchTimeout) {
    ArrayList<ImageAndResult> matched = new ArrayList<>();
    long before = System.currentTimeMillis();
    try {
      for (int i = 0; i < requiredMatches; i++) {
        // Waits the full timeout for each match, so the total wait can reach requiredMatches times
        // matchTimeout. Example: 3 matches at 500 ms can take 1500 ms.
        ImageAndResult match = matches.poll(matchTimeout, TimeUnit.MILLISECONDS);

        if (match != null) {
          matched.add(match);
        } else {
          // In case of major failure during capture (i.e. photos coming from
          // the Image Reader never arrive), we just return null. Callers
          // must handle that accordingly.
          Timber.e("Timeout waiting for image matching");
          break;
        }
      }
    } catch (InterruptedException e) {
      // An interrupt ends waiting early; the partial set is then closed and null is returned.
      Timber.e("Timeout waiting for image matching");
      Timber.e("Matched %d images from the total required of %d after %d ms", matched.size(), requiredMatches, System.currentTimeMillis() - before);
    }

    Timber.v(
        "Matched %d images from the total required of %d after %d ms",
        matched.size(),
        requiredMatches,
        System.currentTimeMillis() - before
    );

    // Check that we matched *all* the required images, or just return null.
    if (requiredMatches != matched.size()) {
      // Close pending resources
      for (ImageAndResult imageAndResult : matched) {
        imageAndResult.image.close();
      }
      return null;
    } else {
      // Return valid matches. Since matches are appended to the head
      // of the queue, they will be in reverse chronological order,
      // eg the first returned match will be the latest match of the set
      return matched;
    }
  }

  @Override
  public ImageAndResult matchOne(int matchTimeout) {
    // Null when nothing matched in time, otherwise the single match.
    List<ImageAndResult> matched = matchImages(1, matchTimeout);
    return matched != null ? matched.get(0) : null;
  }

  // Same as matchImages but may return a list with less elements than requested if timeout is reached.
  // Returns null only if nothing was matched.
  public List<ImageAndResult> collectAvailable(int count, int timeout) {
    ArrayList<ImageAndResult> matched = new ArrayList<>();
    long before = System.currentTimeMillis();
    try {
      for (int i = 0; i < count; i++) {
        ImageAndResult match = matches.poll(timeout, TimeUnit.MILLISECONDS);
        if (match != null) {
          matched.add(match);
        } else {
          Timber.e("Timeout waiting for image matching");
          break;
        }
      }
    } catch (InterruptedException e) {
      Timber.e("Timeout waiting for image matching");
    }

    if (matched.isEmpty()) {
      Timber.e("Matched 0 images from the total required of %d after %d ms", count, System.currentTimeMillis() - before);
      return null;
    }

    // A short list is returned, not discarded; the caller owns and must close every image in it.
    if (count != matched.size()) {
      Timber.e("Matched %d images from the total required of %d after %d ms", matched.size(), count, System.currentTimeMillis() - before);
    } else {
      Timber.v("Matched %d images from the total required of %d after %d ms", matched.size(), count, System.currentTimeMillis() - before);
    }

    return matched;
  }

  @Override
  public List<ImageAndResult> matchSorted(int count, int matchTimeout) {
    List<ImageAndResult> matches = matchImages(count, matchTimeout);
    if (matches != null) {
      try {
        if (matches.size() > 1) {
          // Sorts oldest first by sensor timestamp.
          matches.sort(timestampComparator);
        }
      } catch (IllegalStateException e) {
        matches.forEach(imageAndResult -> {
          imageAndResult.image.close();
        });
        return null;
      }
    }
    return matches;
  }

  @Override
  public List<ImageAndResult> matchPartial(int count, int matchTimeout) {
    List<ImageAndResult> matches = collectAvailable(count, matchTimeout);
    if (matches != null) {
      try {
        if (matches.size() > 1) {
          matches.sort(timestampComparator);
        }
      } catch (IllegalStateException e) {
        matches.forEach(imageAndResult -> imageAndResult.image.close());
        return null;
      }
    }
    return matches;
  }

  @Override
  public List<ImageAndResult> matchSortedDescending(int count, int matchTimeout) {
    List<ImageAndResult> matches = matchImages(count, matchTimeout);
    if (matches != null) {
      try {
        if (matches.size() > 1) {
          // Newest first, the same order in which the matches were queued.
          matches.sort(timestampComparator.reversed());
        }
      } catch (IllegalStateException e) {
        matches.forEach(imageAndResult -> imageAndResult.image.close());
        return null;
      }
    }
    return matches;
  }

  @Override
  public void clear() {
    synchronized (lock) {
      // Close the pending matches and pending images
      matches.forEach(imageAndResult -> {
        imageAndResult.image.close();
      });
      images.forEach(image -> image.close());
      images.clear();

      // Clear the queue of results, images, and matches
      results.clear();
      matches.clear();

      // Reset everything

      sensorTimestamp = null;
      // Set to the unreadable-timestamp value.
      lastImageTimestamp = -1L;
      resultTimestamp = null;
      matchedResult = null;
      pendingMatches.clear();
      matchedImages.clear();
      evicted = null;
      evictedImage = null;
    }
  }

  @Override
  public ImageAndResult peekMatch() {
    return matches.peek();
  }

  @Override
  public int size() {
    return matches.size();
  }

  @Override
  public boolean isEmpty() {
    return matches.isEmpty();
  }

  @Override
  public void setFramesToDrop(int framesToDrop) {
    this.framesToDrop = framesToDrop;
  }

  /**
   * Changes how many matches and waiting images are kept; results again keep twice as many. The
   * new limit applies from the next image or result added.
   */
  @Override
  public void setMaxImages(int maxImages) {
    synchronized (lock) {
      this.capacity = maxImages;
      this.resultCapacity = maxImages * 2;
    }
  }

  private void enqueueMatch(ImageAndResult match) {
    // New matches go to the head and the oldest are evicted from the tail; poll reads from the
    // head, so the newest match is handed out first.
    matches.offerFirst(match);

    // Clean up over capacity values for the match queue
    while (matches.size() > capacity) {
      evicted = matches.removeLast();
      // An evicted match's image is closed, since nothing else can reach it.
      evicted.image.close();
    }
  }

  private void enqueueImage(Image image) {
    images.offerFirst(image);

    // Clean old images
    while (images.size() > capacity) {
      evictedImage = images.removeLast();
      evictedImage.close();
    }
  }

  private void enqueueResult(TotalCaptureResult result) {
    results.offerFirst(result);
    while (results.size() > resultCapacity) {
      // Results are only dropped, not closed; they hold no image buffer.
      results.removeLast();
    }
  }

  private TotalCaptureResult findResult(long timestamp) {
    for (TotalCaptureResult result : results) {
      resultTimestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
      // Compares values of boxed Long, so equal timestamps match even when the objects differ.
      if (resultTimestamp != null && timestamp != -1 && resultTimestamp == timestamp) {
        return result;
      }
    }
    return null;
  }

  /**
   * Adds to the shared matchedImages list, which addResult clears after use; results from earlier
   * calls would otherwise remain.
   */
  private List<Image> pendingFor(long timestamp) {
    for (Image image : images) {
      if (imageTimestamp(image) == timestamp) {
        matchedImages.add(image);
      }
    }
    return matchedImages;
  }

  private long imageTimestamp(Image image) {
    try {
      return image.getTimestamp();
    } catch (Exception e) {
      Timber.v(e);
    }
    return -1;
  }
}
