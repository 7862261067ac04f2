/*
 * Gives the pixel count in millions, rounded to a whole number; e.g. 4032x3024 gives 12.0.
 */
package com.bq.camera3.camera.hardware

import android.util.Size

inline fun Size.megapixels(): Double = Math.round((width * height) / 1000000.0).toDouble()
