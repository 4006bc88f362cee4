// Stand-in for Fotoapparat (io.fotoapparat, not served; no camera on the device): a taken picture.
// The photo is a plain solid colour of the picture resolution; the callback runs on the main
// thread, after takePicture() returned, as the library's does.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import io.fotoapparat.parameter.Resolution

class PhotoResult internal constructor(private val resolution: Resolution, private val color: Int) {

    fun toBitmap(sizeTransformer: (Resolution) -> Resolution = { it }): PendingResult<BitmapPhoto> =
        PendingResult {
            val size = sizeTransformer(resolution)
            val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(color)
            BitmapPhoto(bitmap, 0)
        }
}

class PendingResult<T> internal constructor(private val produce: () -> T) {

    fun whenAvailable(callback: (T?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(produce()) }
    }
}
