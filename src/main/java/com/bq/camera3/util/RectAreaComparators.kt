package com.bq.camera3.util

import android.graphics.Rect

import kotlin.jvm.JvmField

object RectAreaComparators {
    @JvmField
    val areaComparator: Comparator<Rect> = AreaComparator

    // Returns 1 when the first rect has the smaller area, 0 otherwise
    private object AreaComparator: Comparator<Rect> {
        /**
         * Ties and larger first areas both give 0, so sorting on it places a rect before a smaller
         * one only when the smaller one is the first argument.
         */
        override fun compare(r1: Rect, r2: Rect): Int {
            return when {
                r1.area() >= r2.area() -> 0
                else -> 1
            }
        }
    }
}
