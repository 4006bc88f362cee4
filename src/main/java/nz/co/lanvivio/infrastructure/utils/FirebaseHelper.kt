package nz.co.lanvivio.infrastructure.utils

import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import nz.co.lanvivio.app.R
import nz.co.lanvivio.ui.activities.BaseActivity

/**
 * Check the device to make sure it has the Google Play Services APK. If
 * it doesn't, display a dialog that allows users to download the APK from
 * the Google Play Store or enable it in the device's system settings.
 */
fun checkPlayServices(context: BaseActivity): Boolean {

    val api = GoogleApiAvailability.getInstance()
    val code = api.isGooglePlayServicesAvailable(context)
    // True only when services are ready. Both failure branches show a dialog and return false.
    if (code == ConnectionResult.SUCCESS) {
        return true
    } else if (api.isUserResolvableError(code)) {
        // Show the default Google Play Services error dialog which may still start an intent
        // on our behalf if the user can resolve the issue.
        api.getErrorDialog(context, code, 9000)?.show()
    } else {
        // No default Google Play Services error, display a message to the user.
        AlertDialog.Builder(context, R.style.Base_Theme_AppCompat_Dialog)
                .setTitle("Error")
                .setMessage("""
                            Play services are not supported on this device
                        """.trimIndent())
                .setPositiveButton(android.R.string.ok) { _, _ -> context.finish() }
                .show()
    }
    // Resolving the problem through the dialog does not change this result; the outcome arrives
    // later under request code 9000.
    return false
}

/**
 * A null token removes the key, so getInstanceId then returns null.
 */
fun setInstanceId(sharedPref: SharedPreferences, token: String?) {
    with(sharedPref.edit()) {
        putString("instance_id_pref", token)
        apply()
    }
}

fun getInstanceId(sharedPref: SharedPreferences): String? {
    return sharedPref.getString("instance_id_pref", null)
}

fun setFirebaseToken(sharedPref: SharedPreferences, token: String?) {
    with(sharedPref.edit()) {
        putString("firebase_token", token)
        apply()
    }
}

fun getFirebaseToken(sharedPref: SharedPreferences): String? {
    return sharedPref.getString("firebase_token", null)
}

/**
 * Stored as a set, so duplicates collapse and order is lost. Null removes the key, which
 * getNotificationTypes reads back as an empty list.
 */
fun setNotificationTypes(sharedPref: SharedPreferences, types: List<String>?) {
    with(sharedPref.edit()) {
        putStringSet("notification_types_pref", types?.toSet())
        apply()
    }
}

fun getNotificationTypes(sharedPref: SharedPreferences): List<String> {
    return sharedPref.getStringSet("notification_types_pref", null)?.toList()
            ?: mutableListOf()
}

fun getBundleForEvent(): Bundle {
    return Bundle()
}

fun getBundleForEvent(action: String): Bundle {
    return Bundle().apply {
        putString("Action", action)
    }
}

/**
 * Action and Label are the parameter names shared across these overloads; the booking variants add
 * booking_type and first_time.
 */
fun getBundleForEvent(action: String, label: String): Bundle {
    return Bundle().apply {
        putString("Action", action)
        putString("Label", label)
    }
}

fun getBundleForAppointmentBook(action: String, label: String, bookingType: String, firstTime: String): Bundle {
    return Bundle().apply {
        putString("Action", action)
        putString("Label", label)
        putString("booking_type", bookingType)
        putString("first_time", firstTime)
    }
}

fun getBundleForAppointmentBookNoCode(action: String, bookingType: String, firstTime: String): Bundle {
    return Bundle().apply {
        putString("Action", action)
        putString("booking_type", bookingType)
        putString("first_time", firstTime)
    }
}
