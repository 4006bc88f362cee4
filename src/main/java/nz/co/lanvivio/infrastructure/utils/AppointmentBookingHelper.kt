package nz.co.lanvivio.infrastructure.utils

import android.content.SharedPreferences

/**
 * Returns the timestamp of the appointment that was last reserved, or 0 if none is stored.
 */
fun getAppointmentReservedAtMilliseconds(sharedPref: SharedPreferences): Long {
  return sharedPref.getLong(
    "LAST_RESERVED_APPOINTMENT_TIMESTAMP_KEY",
    0L
  )
}

/**
 * apply() writes to disk asynchronously. Reads through the same SharedPreferences see the new
 * value at once.
 */
fun setAppointmentReservedAtMilliseconds(sharedPref: SharedPreferences, milliSeconds: Long) {
  sharedPref.edit().putLong(
    "LAST_RESERVED_APPOINTMENT_TIMESTAMP_KEY",
    milliSeconds
  ).apply()
}

fun removeAppointmentReservedAtMilliseconds(sharedPref: SharedPreferences) {
  sharedPref.edit().remove("LAST_RESERVED_APPOINTMENT_TIMESTAMP_KEY").apply()
}
