/*
 * Chooses a camera preview size from the sizes a device offers, for a given screen size.
 * chooseSize keeps only sizes that match the screen's aspect-ratio bucket and fit inside the
 * screen and the height cap. It then splits them into those meeting the minimum width and height
 * and those that do not. pickBest prefers exact aspect matches, then the closest aspect
 * difference, and breaks ties by area through AreaComparator.
 */
package com.bq.camera3.camera.preview;

import android.util.Pair;
import android.util.Size;

import com.bq.camera3.util.ViewAnimations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class PreviewSizeChooser {
  static Size chooseSize(List<Size> availablePreviewSizes,
      int minPreviewWidth, int minPreviewHeight,
      Size screenSize, int maxPreviewHeight) {
    List<Pair<Size, Double>> bigEnought = new ArrayList<>();
    List<Pair<Size, Double>> notBigEnought = new ArrayList<>();
    int totalWidth = screenSize.getWidth();
    int totalHeight = screenSize.getHeight();
    ViewAnimations.AspectRatio screenRatio = chooseRatio(screenSize);
    for (Size previewSize : availablePreviewSizes) {
      // Example: screen 1920x1080 (about 1.778) and preview 1280x720 give 0; preview 1440x1080
      // (about 1.333) gives about 0.444.
      double difference =
          Math.abs((double) totalWidth / totalHeight - (double) previewSize.getWidth()
              / previewSize.getHeight());
      // A size must match the screen's ratio bucket, be no larger than the screen in either
      // dimension and be no taller than maxPreviewHeight.
      if (screenRatio.matchesSize(previewSize) && previewSize.getWidth() <= totalWidth
          && previewSize.getHeight() <= totalHeight
          && previewSize.getHeight() <= maxPreviewHeight) {
        if (previewSize.getWidth() >= minPreviewWidth && previewSize.getHeight() >= minPreviewHeight) {
          bigEnought.add(new Pair<>(previewSize, difference));
        } else {
          notBigEnought.add(new Pair<>(previewSize, difference));
        }
      }
    }
    // Pick the smallest of those big enough. If there is no one big enough, pick the
    // largest of those not big enough.
    if (bigEnought.size() > 0) {
      // Among sizes that meet the minimums, the smallest area wins; among those that fall short,
      // the largest wins.
      return pickBest(bigEnought, false);
    } else if (notBigEnought.size() > 0) {
      return pickBest(notBigEnought, true);
    } else {
      Timber.e("Couldn't find any suitable preview size");
      // Reached when no size passes the filter; an empty input list makes this get throw
      // IndexOutOfBoundsException.
      return availablePreviewSizes.get(0);
    }
  }

  /**
   * Picks the aspect ratio that matches the given size.
   */
  private static ViewAnimations.AspectRatio chooseRatio(Size size) {
    // Tried from the longest ratio down; a size that matches none of the three falls back to
    // four-three.
    if (ViewAnimations.AspectRatio.RATIO_EIGHTEEN_NINE.matchesSize(size)) {
      return ViewAnimations.AspectRatio.RATIO_EIGHTEEN_NINE;
    } else if (ViewAnimations.AspectRatio.RATIO_SIXTEEN_NINE.matchesSize(size)) {
      return ViewAnimations.AspectRatio.RATIO_SIXTEEN_NINE;
    } else if (ViewAnimations.AspectRatio.RATIO_THREE_TWO.matchesSize(size)) {
      return ViewAnimations.AspectRatio.RATIO_THREE_TWO;
    }
    // RATIO_FOUR_THREE by default
    return ViewAnimations.AspectRatio.RATIO_FOUR_THREE;
  }

  /**
   * Compares aspect differences
   */
  private static int compareAspectDiff(Pair<Size, Double> s1, Pair<Size, Double> s2) {
    return s1.second.compareTo(s2.second);
  }

  /**
   * Selects the best sized-preview from candidates.
   */
  private static Size pickBest(List<Pair<Size, Double>> candidates, boolean preferLarger) {
    // Sorts the caller's list in place, smallest aspect difference first, which the tie loop below
    // relies on.
    Collections.sort(candidates, PreviewSizeChooser::compareAspectDiff);
    List<Size> perfectMatches = new ArrayList<>();
    List<Pair<Size, Double>> remainingCandidates = new ArrayList<>();
    for (Pair<Size, Double> candidate : candidates) {
      // An exact zero is needed; near-zero differences from rounding go to the remaining list.
      if (candidate.second == 0) {
        // Perfect match
        perfectMatches.add(candidate.first);
        continue;
      }
      remainingCandidates.add(candidate);
    }
    if (!perfectMatches.isEmpty()) {
      return preferLarger ? Collections.max(perfectMatches, new AreaComparator())
          : Collections.min(perfectMatches, new AreaComparator());
    }
    List<Size> bestRatioMatches = new ArrayList<>();
    // Despite its name, this holds the smallest aspect difference. The list is non-empty here
    // because the candidates were non-empty and none matched exactly.
    double bestWidth = remainingCandidates.get(0).second;
    for (Pair<Size, Double> candidate : remainingCandidates) {
      // Keep only those tied with the smallest aspect difference
      if (candidate.second != bestWidth) {
        break;
      }
      bestRatioMatches.add(candidate.first);
    }
    return preferLarger ? Collections.max(bestRatioMatches, new AreaComparator())
        : Collections.min(bestRatioMatches, new AreaComparator());
  }

  public static final class AreaComparator implements Comparator<Size> {
    @Override
    public int compare(Size lhs, Size rhs) {
      return compareArea(lhs, rhs);
    }

    public int compareArea(Size lhs, Size rhs) {
      // Areas are multiplied as long so large sizes cannot overflow int before the subtraction.
      return Long.signum(
          (long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
    }
  }
}
