/*
 * Saves a bitmap or an image file into the shared MediaStore image collection as a PNG and returns
 * the new content URI as a string, or null on failure. The path overload decodes the file, passes
 * the Bitmap to the Bitmap overload and then recycles it. The Bitmap overload inserts a row,
 * writes the compressed bytes into it and requests a mini thumbnail. Before Lollipop it also
 * stores a 50x50 micro thumbnail through storeThumbnail.
 */
package nz.co.lanvivio.infrastructure.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.FileInputStream
import java.io.IOException

/**
 * An IOException while closing the stream is reported to Crashlytics instead of being thrown.
 */
fun insertImage(cr: ContentResolver, imagePath: String, name: String, description: String): String? {
    val source = FileInputStream(imagePath)

    try {
        val bm = BitmapFactory.decodeFile(imagePath)
        val result = insertImage(cr, bm, name, description)
        bm.recycle()
        return result

    } finally {
        try {
            source.close()
        } catch (ex: IOException) {
            FirebaseCrashlytics.getInstance().recordException(ex)
        }

    }
}

fun insertImage(cr: ContentResolver,
                source: Bitmap,
                title: String,
                description: String): String? {

    var url: Uri? = null
    val values = ContentValues()

    with(values) {
        put(MediaStore.Images.Media.TITLE, title)
        put(MediaStore.Images.Media.DESCRIPTION, description)
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    }

    try {
        // The row is inserted first because its URI is the target for the output stream; use
        // closes the stream after compression.
        url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

        cr.openOutputStream(url!!)?.use {
            source.compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        // parseId reads the numeric row id from the URI, which the thumbnail calls need.
        val id = ContentUris.parseId(url)
        // Get the thumbnail (will be created if it doesn't exist)
        val thumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            storeThumbnail(cr, thumb, id, 50f, 50f, MediaStore.Images.Thumbnails.MICRO_KIND)
        }

    }
    catch (e: Exception) {
        // On any exception, including a null insert result hitting !!, an inserted row is deleted
        // and null is returned.
        url?.let {
            cr.delete(it, null, null)
        }

        return null
    }

    return url?.toString()
}

/**
 * The two scale factors are independent, so aspect ratio is not kept: 512x384 with 50 and 50 gives
 * about 0.098 and 0.130, which yields 50x50. Returns the JPEG-written thumbnail, or null when no
 * stream opens or an IOException occurs.
 */
fun storeThumbnail(cr: ContentResolver,
                   source: Bitmap,
                   id: Long,
                   width: Float,
                   height: Float,
                   kind: Int): Bitmap? {

    // Create the matrix to scale it
    val matrix = Matrix()

    val scaleX = width / source.width
    val scaleY = height / source.height

    matrix.setScale(scaleX, scaleY)

    val thumb = Bitmap.createBitmap(source, 0, 0,
            source.width,
            source.height, matrix,
            true)

    val values = ContentValues(4)

    with(values) {
        put(MediaStore.Images.Thumbnails.KIND, kind)
        put(MediaStore.Images.Thumbnails.IMAGE_ID, id)
        put(MediaStore.Images.Thumbnails.HEIGHT, thumb.height)
        put(MediaStore.Images.Thumbnails.WIDTH, thumb.width)
    }

    val url = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values)

    try {
        val thumbOut = cr.openOutputStream(url!!)

        thumbOut?.apply {
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut)
            this.close()

            return thumb
        }
    }
    catch (ex: IOException) {
        return null
    }

    return null
}
