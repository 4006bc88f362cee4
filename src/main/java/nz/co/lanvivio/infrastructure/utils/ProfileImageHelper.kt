/*
 * Saves and deletes profile images through saveImageToInternal and deleteImageFromInternal, naming
 * new files by current epoch milliseconds plus ".png".
 */
package nz.co.lanvivio.infrastructure.utils

import android.content.Context
import android.graphics.Bitmap

import nz.co.lanvivio.infrastructure.data.network.UserInfoModel

fun deleteProfileImage(fileName: String) {
    deleteImageFromInternal(fileName)
}

fun saveProfileImage(userInfo: UserInfoModel, bitmap: Bitmap, context: Context): String {
    val filename = "${System.currentTimeMillis()}.png"

    return saveImageToInternal(filename, bitmap, context)
}
