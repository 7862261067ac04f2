/*
 * Rect extensions that change one edge or move the whole rectangle. moveTo halves with integer
 * division, so a width of 5 centred at x 10 spans 8 to 13.
 */
package com.bq.ralrator.util

import android.graphics.Rect

/**
 * Keeps left and moves right so the rectangle is width wide.
 */
fun Rect.setWidth(width: Int) {
    right = left + width
}

/**
 * Keeps top and moves bottom so the rectangle is height high.
 */
fun Rect.setHeight(height: Int) {
    bottom = top + height
}

/**
 * Moves the rectangle, keeping its size, so that its centre lands on (centerX, centerY).
 */
fun Rect.moveTo(centerX: Int, centerY: Int) {
    offsetTo(centerX - width() / 2, centerY - height() / 2)
}
