/*
 * Sorts sizes largest area first, using Long areas; e.g. 4000x3000 (12,000,000) comes before
 * 1920x1080 (2,073,600).
 */
package com.bq.camera3.camera.hardware

import android.util.Size

import kotlin.comparisons.compareValues

class SizeAreaComparator : Comparator<Size> {
  override fun compare(o1: Size, o2: Size): Int = compareValues(o2.width.toLong()*o2.height, o1.width.toLong()*o1.height)
}
