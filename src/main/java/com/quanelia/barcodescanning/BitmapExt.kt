package com.quanelia.barcodescanning

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * A new bitmap turned clockwise by the given degrees.
 */
fun Bitmap.rotate(degrees: Float): Bitmap {
    val matrix = Matrix().apply { postRotate(degrees) }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}
