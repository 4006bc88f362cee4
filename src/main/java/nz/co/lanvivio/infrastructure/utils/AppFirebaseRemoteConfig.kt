/*
 * Checks whether this build is older than a minimum version published in Firebase Remote Config
 * and, if so, shows a blocking dialog that leads to the store listing. verifyForcedUpdate starts
 * an asynchronous fetch. Only after it succeeds does needsForcedUpdate compare the remote version
 * with the build's own and parse the dialog text from JSON. A non-null dialog item is the one
 * signal passed on to showAlertFrom.
 */
package nz.co.lanvivio.infrastructure.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson

class AppFirebaseRemoteConfig {
  companion object {
    fun verifyForcedUpdate(activity: Activity) {
      val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
      // The listener is tied to the activity, so the Task API drops it when the activity stops; a
      // failed fetch shows nothing.
      mFirebaseRemoteConfig.fetchAndActivate()
        .addOnCompleteListener(activity) { task ->
          if (task.isSuccessful) {
            val forceUpdateDialogItem = needsForcedUpdate(mFirebaseRemoteConfig)
            forceUpdateDialogItem?.let {
              showAlertFrom(forceUpdateDialogItem, activity)
            }
          }
        }
    }

    private fun needsForcedUpdate(config: FirebaseRemoteConfig):
      ForceUpdateDialogModel.ForceUpdateDialogItem? {
      // The subject is a fixed string, so this picks the production key.
      val minVersionKey = when ("nz.co.lanvivio.app") {
        "nz.co.lanvivio.app.test" -> "android_uat_app_version"
        "nz.co.lanvivio.app" -> "android_prod_app_version"
        else -> ""
      }
      if (minVersionKey == "") {
        return null
      }

      val minimumVersionString = config.getString(minVersionKey)
      // True only when the remote minimum is strictly greater than this build's version; equal
      // versions need no update.
      val isLanviVioNeedsUpdate = isHigherVersion(
        minimumVersionString,
        "1.10.9"
      )
      if (!isLanviVioNeedsUpdate) {
        return null
      }

      val gson = Gson()
      var forceUpdateDialogItem: ForceUpdateDialogModel.ForceUpdateDialogItem? = null
      val forceUpdateDialog = config.getString("force_update_dialog")

      // With no dialog JSON configured the result stays null, so no dialog appears even when the
      // version is too old.
      if (forceUpdateDialog.isNotEmpty()) {
        val forceUpdateItem = gson.fromJson(forceUpdateDialog, ForceUpdateDialogModel::class.java)
        forceUpdateDialogItem = forceUpdateItem.android
      }

      return forceUpdateDialogItem
    }

    /*
    * For ex: If isHigherVersion("1.3.1", "1.2.5")
    * is true, so make sure the user is forced to update.
    */
    private fun isHigherVersion(version1: String, version2: String): Boolean {
      // Parts are compared numerically after padding the shorter list with zeros: "1.11" against
      // "1.10.9" becomes [1,11,0] vs [1,10,9] and returns true at the second part. A non-numeric
      // part makes toInt throw NumberFormatException.
      val v1 = version1.split(".").map { it.toInt() }
      val v2 = version2.split(".").map { it.toInt() }
      val length = maxOf(v1.size, v2.size)
      val v1x = v1 + List(length - v1.size) { 0 }
      val v2x = v2 + List(length - v2.size) { 0 }

      (0 until length).forEach {
        if (v1x[it] > v2x[it]) return true
        if (v1x[it] < v2x[it]) return false
      }
      return false
    }

    private fun showAlertFrom(
      forceUpdateDialogItem: ForceUpdateDialogModel.ForceUpdateDialogItem,
      activity: Activity
    ) {
      // setCancelable(false) stops back presses and outside taps from dismissing the dialog.
      showAlertDialog(
        activity,
        forceUpdateDialogItem.title,
        forceUpdateDialogItem.message,
        forceUpdateDialogItem.buttonLabel,
        {
          // Tries the store app's market URI first and falls back to the web listing when no
          // activity can handle it.
          try {
            activity.startActivity(
              Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=nz.co.lanvivio.app")
              )
            )
          } catch (anfe: ActivityNotFoundException) {
            activity.startActivity(
              Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                  "https://play.google.com/store/apps/details?id=nz.co.lanvivio.app"
                )
              )
            )
          }
        },
        "",
        {}
      ).setCancelable(false).show()
    }
  }
}
