/*
 * Stores and finds PNG images in the app-private "images" directory, using file names built from a
 * source string with separators stripped. Lookup and bulk deletion share per-file flags in
 * "ResetCachePreferences". The first lookup of each name sets its flag and returns null. Later
 * lookups return the path if the file exists. Clearing the flags along with the directory starts
 * that cycle over.
 */
package nz.co.lanvivio.infrastructure.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.graphics.Bitmap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileOutputStream
import kotlin.io.deleteRecursively

/**
 * Expects a full path, such as the one saveImageToInternal returns, not a name relative to the
 * images directory.
 */
fun deleteImageFromInternal(fileName: String) {
    val file = File(fileName)
    val fileExist = file.exists()
    if (fileExist) {
        file.delete()
    }
}

fun asMilestoneImagePath(entry: String) = getImageNameToStore(entry) + "_milestone_badge.png"

fun asMilestoneThumbImagePath(entry: String) = getImageNameToStore(entry) + "_milestone_thumbnail.png"

fun asSelfieImagePath(entry: String) = getImageNameToStore(entry) + "_selfie_frame.png"

fun asSelfieThumbImagePath(entry: String) = getImageNameToStore(entry) + "_selfie_frame_thumbnail.png"

/**
 * Example: "a/b.png?v=2" becomes "abpngv2", giving "abpngv2_milestone_badge.png"; different
 * entries such as "a/b" and "ab" map to the same name.
 */
fun getImageNameToStore(entry: String) = entry.replace("/", "")
        .replace("?", "")
        .replace("=", "")
        .replace(".", "")

/**
 * Returns the absolute path even when compressing fails, and the close in finally runs either way.
 */
fun saveImageToInternal(fileName: String, bitmap: Bitmap, context: Context): String {
    val cw = ContextWrapper(context)
    val directory = cw.getDir("images", Context.MODE_PRIVATE)
    val file = File(directory, fileName)
    var fos: FileOutputStream? = null

    try {
        fos = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
    } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        e.printStackTrace()
    } finally {
        fos?.close()
    }
    return file.absolutePath
}

fun getImageFromInternal(fileName: String, context: Context): String? {
    val sharedPreferences = context.getSharedPreferences("ResetCachePreferences", Context.MODE_PRIVATE)
    // The default of false means the first lookup of a name, after install or after
    // deleteAllCachedImages, returns null even if the file exists.
    val hasResetCheck = sharedPreferences.getBoolean("hasResetLocalThumbnail" + fileName, false)

    // check if local images have been reset for this instance of image
    if (!hasResetCheck) {
        // overwrite with a new boolean pref
        val editResetSharePref = sharedPreferences.edit()
        editResetSharePref.putBoolean("hasResetLocalThumbnail" + fileName, true)
        editResetSharePref.apply()

        return null
    }

    val cw = ContextWrapper(context)
    val directory = cw.getDir("images", Context.MODE_PRIVATE)
    val file = File(directory, fileName)

    // First of all check if file exist.
    if (file.exists()) {
        return file.absolutePath
    }
    return null
}

/**
 * Deletes all cached image files stored on the Android device and resets [SharedPreferences].
 */
fun deleteAllCachedImages(context: Context) {
    val sharedPreferences = context.getSharedPreferences("ResetCachePreferences", Context.MODE_PRIVATE)

    sharedPreferences
            .edit()
            .clear()
            .apply()

    val cw = ContextWrapper(context)
    val fileDirectoryPath = cw.getDir("images", Context.MODE_PRIVATE)
    // This also removes the directory itself; getDir creates it again on its next call.
    fileDirectoryPath.deleteRecursively()
}
