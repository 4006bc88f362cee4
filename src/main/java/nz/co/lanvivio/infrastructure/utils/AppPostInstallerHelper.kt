package nz.co.lanvivio.infrastructure.utils

import android.content.Context

fun postInstallationCheck(context: Context) {
  val thisVersionCode = 87
  val thisVersionName = "1.10.9"
  val sharedPrefs = context.getSharedPreferences(
    "app_versions",
    Context.MODE_PRIVATE
  )
  val storedVersionCode = sharedPrefs.getInt("version_code", 0)
  val storedVersionName: String = sharedPrefs.getString(
    "version_name",
    ""
  ) ?: ""

  // Both code and name must match the stored values. Any change to either, including a downgrade,
  // reruns the cleanup below.
  if (storedVersionCode == thisVersionCode &&
    storedVersionName == thisVersionName
  ) {
    return // not first installation, don't do anything
  }

  // The following code runs only the first time a version is installed or upgraded.
  // Don't put recurrent postInstall routines anywhere except for below.
  deleteAllCachedImages(context)

  val cacheDir = context.cacheDir
  cacheDir.deleteRecursively()

  // The version is written only after the caches are cleared, so later launches skip the cleanup.
  val editor = sharedPrefs.edit()
  editor.putInt(
    "version_code",
    thisVersionCode
  )
  editor.putString(
    "version_name",
    thisVersionName
  )
  editor.apply()
}
