package com.bq.camera3.util

import android.graphics.Rect

import kotlin.jvm.JvmField

object RectAreaComparators {
    @JvmField
    val areaComparator: Comparator<Rect> = AreaComparator

    // Returns 1 when the first rect has the smaller area, -1 when it has the larger area, 0 otherwise
    private object AreaComparator: Comparator<Rect> {
        /**
         * Ties give 0, so sorting on it places each rect before any smaller one.
         */
        override fun compare(r1: Rect, r2: Rect): Int {
            return when {
                r1.area() > r2.area() -> -1
                r1.area() == r2.area() -> 0
                else -> 1
            }
        }
    }
}
