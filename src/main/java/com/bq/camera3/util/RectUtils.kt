/*
 * Gives a Rect's area as width times height, which RectAreaComparators sorts by.
 */
package com.bq.camera3.util

import android.graphics.Rect

fun Rect.area(): Int = this.width() * this.height()
