/*
 * Turns touch positions into camera metering regions and rescales rectangles between coordinate
 * spaces. A tap is normalized to 0..1 by normalizePoint. buildMeteringRectangles then maps each
 * point through transformPoint and mapPointToRect into the preview frame, corrects for mirroring
 * and orientation, and wraps a fixed-size box around it, clamped to the frame. scaleRects works in
 * bulk the other way: it fits the source bounds to the destination aspect ratio with
 * adjustRectToRatio before scaling. Box sizes come from computeMeteringSize or computeFocusSize,
 * and isFlashRequired decides flash from settings and the current 3A state.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a;

import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.util.ViewAnimations;

import java.util.ArrayList;
import java.util.List;

public class MeteringHelper {

  public static int defaultRegionSize = 4;
  /**
   * Source space for normalized points: its right and bottom of 1 make the mirror and rotation
   * flips work within 0..1.
   */
  public static Rect unitRect = new Rect(0, 0, 1, 1);

  /**
   * Divides by the region size without subtracting its left or top, so x and y must already be
   * relative to the region origin; a zero width or height gives Infinity or NaN.
   */
  public static PointF normalizePoint(float x, float y, Rect regionBounds) {
    float nX = x / regionBounds.width();
    float nY = y / regionBounds.height();
    return new PointF(nX, nY);
  }

  /**
   * Returns one rectangle per input point, in the same order, each with maximum weight; an empty
   * list gives an empty array.
   */
  public static MeteringRectangle[] buildMeteringRectangles(List<PointF> normalizedFocusPositions,
                                                            boolean mirrored, int orientation,
                                                            Rect previewFrame, Size meteringRegionSize) {
    // Integer halves: an odd side of 101 gives 50, so the box comes out 100 wide.
    int halfRegionWidth = meteringRegionSize.getWidth() / 2;
    int halfRegionHeight = meteringRegionSize.getHeight() / 2;

    MeteringRectangle[] result = new MeteringRectangle[normalizedFocusPositions.size()];

    for (int i = 0; i < normalizedFocusPositions.size(); i++) {
      PointF point = normalizedFocusPositions.get(i);
      PointF centroid = transformPoint(point, mirrored, orientation, previewFrame);

      // Each edge is clamped on its own, so near a frame edge the box shrinks instead of shifting:
      // centroid x 20 with half width 50 gives left 0 (not -30) and right 70.
      Rect focusArea = new Rect(
              clamp((int) centroid.x - halfRegionWidth, previewFrame.left, previewFrame.right),
              clamp((int) centroid.y - halfRegionHeight, previewFrame.top, previewFrame.bottom),
              clamp((int) centroid.x + halfRegionWidth, previewFrame.left, previewFrame.right),
              clamp((int) centroid.y + halfRegionHeight, previewFrame.top, previewFrame.bottom));

      result[i] = new MeteringRectangle(focusArea, MeteringRectangle.METERING_WEIGHT_MAX);
    }

    return result;
  }

  public static PointF transformPoint(PointF p, boolean mirrored, int orientation, Rect previewFrame) {
    return mapPointToRect(p.x, p.y, mirrored, orientation, unitRect, previewFrame);
  }

  // Maps a point given in sourceRect coordinates into destinationRect, applying mirroring and orientation.
  public static PointF mapPointToRect(float x, float y, boolean mirrored, int orientation, Rect sourceRect, Rect destinationRect) {

    float mappedX = x;
    float mappedY = y;

    // Mirroring flips x across the source width before any rotation is applied.
    if (mirrored) {
      mappedX = sourceRect.right - x;
    }

    // Orientations other than 90, 180 and 270, such as 0, leave the point unrotated.
    switch (orientation) {
      // Flips x and then swaps the axes; with mirroring on, the two x flips cancel. Example with
      // unitRect, point (0.25, 0.5), no mirroring and a 1000x750 destination at the origin: x
      // becomes 0.75, the swap gives (0.5, 0.75), and the scaling below yields (500, 563).
      case 90: {
        mappedX = sourceRect.right - mappedX;
        float temp = mappedX;

        mappedX = mappedY;
        mappedY = temp;
        break;

      }

      case 180: {
        mappedX = sourceRect.right - mappedX;
        // Uses the raw y, which still equals mappedY because only x has changed by this point.
        mappedY = sourceRect.bottom - y;
        break;
      }

      case 270: {
        float temp = sourceRect.bottom - y;

        mappedY = mappedX;
        mappedX = temp;
        break;
      }
    }


    // Scales into destinationRect and rounds to whole pixels; x is divided by sourceRect.bottom
    // and y by sourceRect.right, both 1 for unitRect.
    mappedX = Math.round(destinationRect.left + (mappedX / sourceRect.bottom) * destinationRect.width());
    mappedY = Math.round(destinationRect.top + (mappedY / sourceRect.right) * destinationRect.height());

    // Clamping to right - 1 and bottom - 1 keeps the point on a pixel inside the destination,
    // because a Rect's right and bottom edges are exclusive.
    mappedX = clamp((int) mappedX, destinationRect.left, destinationRect.right - 1);
    mappedY = clamp((int) mappedY, destinationRect.top, destinationRect.bottom - 1);

    return new PointF(mappedX, mappedY);
  }

  /**
   * When min exceeds max, the max test is checked first, so any n above max returns max.
   */
  public static int clamp(int n, int min, int max) {
    return n > max ? max : n < min ? min : n;
  }

  public static Rect toRect(Size s) {
    return new Rect(0, 0, s.getWidth(), s.getHeight());
  }

  /**
   * Always returns a new list of new Rects; a null for any argument gives an empty list instead of
   * an exception.
   */
  public static ArrayList<Rect> scaleRects(Rect[] rectList, Rect sourceRegionBounds, Rect destinationRegionBounds) {
    ArrayList<Rect> rects = new ArrayList<>();
    Rect scaled = new Rect();
    Rect correctedSourceRegionBounds = new Rect();

    if (rectList == null || destinationRegionBounds == null  || sourceRegionBounds == null) {
      return rects;
    }

    // Works on a copy, so the caller's sourceRegionBounds is not changed by the ratio correction.
    correctedSourceRegionBounds.set(sourceRegionBounds);

    adjustRectToRatio(
            ViewAnimations.AspectRatio.RATIO_FOUR_THREE, 
            correctedSourceRegionBounds,
            (float) destinationRegionBounds.width() / destinationRegionBounds.height());


    // Example: corrected bounds 4000x3000 at the origin and a 1000x750 destination give ratios of
    // 0.25, so (400,300,800,600) becomes (100,75,200,150).
    float sourceToDestinationWRatio = (float) destinationRegionBounds.width() / correctedSourceRegionBounds.width();
    float sourceToDestinationHRatio = (float) destinationRegionBounds.height() / correctedSourceRegionBounds.height();

    for (Rect rect : rectList) {
      // The scaled Rect is reused across iterations, so each result is copied into a fresh Rect to
      // keep list entries from sharing it.
      scaled.setEmpty();
      // Offsets are measured from the corrected source origin and are not shifted by
      // destinationRegionBounds' left or top.
      scaled.set(
              Math.round((rect.left - correctedSourceRegionBounds.left) * sourceToDestinationWRatio),
              Math.round((rect.top - correctedSourceRegionBounds.top) * sourceToDestinationHRatio),
              Math.round((rect.right - correctedSourceRegionBounds.left) * sourceToDestinationWRatio),
              Math.round((rect.bottom - correctedSourceRegionBounds.top) * sourceToDestinationHRatio));

      rects.add(new Rect(scaled.left, scaled.top, scaled.right, scaled.bottom));
    }

    return rects;
  }

  // Insets rect symmetrically to the given ratio unless targetRatio already matches it.
  public static void adjustRectToRatio(ViewAnimations.AspectRatio targetRatio, Rect rect, float overrideRatio) {
    // Changes rect in place, and the branch is picked by comparing overrideRatio with the
    // four-three value. In the width branch, a 4000x3000 rect with ratio 1 loses 1000 of width,
    // 500 per side, and becomes (500,0,3500,3000). A rect already narrower than the ratio gets a
    // negative inset and grows.
    if (!targetRatio.matchesValue(overrideRatio)) {
      if (overrideRatio < ViewAnimations.AspectRatio.RATIO_FOUR_THREE.value) {
        float correctRectWidth = rect.height() * overrideRatio;
        float insetX = rect.width() - correctRectWidth;

        rect.inset(Math.round(insetX / 2f), 0);
      } else {
        float correctRectHeight = rect.width() / overrideRatio;
        float insetY = rect.height() - correctRectHeight;

        rect.inset(0, Math.round(insetY / 2f));
      }
    }
  }

  public static Size computeMeteringSize(Rect previewRect) {
    // Square side is one eighth of the shorter preview side, truncated: 1920x1080 gives 135x135.
    int sideSize = (int) (Math.min(previewRect.width(), previewRect.height()) * 0.125f);
    return new Size(sideSize, sideSize);
  }

  public static Size computeFocusSize(Rect previewRect) {
    // Same formula as computeMeteringSize, so focus and metering boxes come out the same size.
    int sideSize = (int) (Math.min(previewRect.width(), previewRect.height()) * 0.125f);
    return new Size(sideSize, sideSize);
  }

  public static boolean isFlashRequired(SettingsState settingsState, ThreeAState threeAState) {
    PhotoSettingsValues.FlashValues flashSetting = settingsState.getValueOf(Settings.Flash.class);

    // OFF and any locked AF or AE state are checked first, so a lock overrides even ALWAYS_ON.
    if (flashSetting.equals(PhotoSettingsValues.FlashValues.OFF) ||
            threeAState.afState.status == AfStatus.LOCKED || threeAState.aeState.status == AeStatus.LOCKED) {
      return false;
    }

    if (flashSetting.equals(PhotoSettingsValues.FlashValues.ALWAYS_ON)) {
      return true;
    }

    if (flashSetting.equals(PhotoSettingsValues.FlashValues.AUTO)) {
      CaptureSettingsValues.HdrValues hdrValues = settingsState.getValueOf(CaptureSettings.Hdr.class);
      // Under AUTO, manual HDR turns flash off whatever the AE state is.
      if (hdrValues.isManualModeEnabled()) {
        return false;
      } else {
        // Otherwise flash follows AE: needed when AE reports FLASH_REQUIRED or PRECAPTURE.
        return threeAState.aeState.state == AeState.FLASH_REQUIRED ||
                threeAState.aeState.state == AeState.PRECAPTURE;
      }
    }

    // Any flash value other than OFF, ALWAYS_ON and AUTO gives no flash.
    return false;
  }
}
