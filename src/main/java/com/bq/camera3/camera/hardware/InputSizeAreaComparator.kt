/*
 * Orders sizes by descending pixel area, computed as Long so that large dimensions cannot overflow
 * Int.
 */
package com.bq.camera3.camera.hardware

import android.util.Size

import kotlin.comparisons.compareValues

class InputSizeAreaComparator : Comparator<Size> {
  override fun compare(o1: Size, o2: Size): Int = compareValues(o2.width.toLong()*o2.height, o1.width.toLong()*o1.height)
}
