// Stand-in for Fotoapparat (io.fotoapparat, not served; no camera on the device): a taken photo as a
// Bitmap with the rotation it must be turned back by.
package io.fotoapparat.result

import android.graphics.Bitmap

data class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int)
