/*
 * Keeps the signed-in user's session in SharedPreferences: the user record as Gson JSON, the
 * access token, the last email, an outdated-app flag and the time of the last user-info fetch
 * attempt. setUserInfo also records the email. The profile image and notes keys are built from
 * that email, so those values follow whoever was stored last. Notes live in a separate preferences
 * file. doLocalLogout resets preferences and then empties five DBFlow tables.
 */
package nz.co.lanvivio.infrastructure.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.raizlabs.android.dbflow.sql.language.Delete

import java.util.Date

import nz.co.lanvivio.infrastructure.data.db.entities.AppointmentDetailsEntity
import nz.co.lanvivio.infrastructure.data.db.entities.AvailableDateEntity
import nz.co.lanvivio.infrastructure.data.db.entities.DonationHistoryEntity
import nz.co.lanvivio.infrastructure.data.db.entities.FavouriteLocationEntity
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity
import nz.co.lanvivio.infrastructure.data.network.UserInfoModel
import nz.co.lanvivio.infrastructure.data.view.MyNotesViewModel

fun getUserInfo(sharedPref: SharedPreferences): UserInfoModel? {
    val json = sharedPref.getString("user_info", null)

    // A missing key gives null. setUserInfo(null) stores Gson's JSON for null, which parses back
    // to null, so a logged-out state also reads as null.
    return if (json != null) {
        return Gson().fromJson(json, UserInfoModel::class.java)
    } else {
        null
    }
}

fun setUserInfo(sharedPref: SharedPreferences, model: UserInfoModel?) {
    sharedPref.edit().putString("user_info", Gson().toJson(model)).apply()
    // Falls back to an empty string when the model or its email is null, so per-user keys then
    // start with just the suffix.
    setLastUserEmail(sharedPref, model?.email ?: "")
}

fun getAccessToken(sharedPref: SharedPreferences): String? {
    return sharedPref.getString("access_token", null)
}

fun setAccessToken(sharedPref: SharedPreferences, accessToken: String?) {
    sharedPref.edit().putString("access_token", accessToken).apply()
}

fun getLastUserEmail(sharedPref: SharedPreferences): String? {
    return sharedPref.getString("last_email_address", null)
}

fun setLastUserEmail(sharedPref: SharedPreferences, email: String?) {
    sharedPref.edit().putString("last_email_address", email).apply()
}

fun getIsAppOutdated(sharedPref: SharedPreferences): Boolean {
    return sharedPref.getBoolean("is_app_outdated_pref", false)
}

fun setIsAppOutdated(sharedPref: SharedPreferences, isOutdated: Boolean) {
    sharedPref.edit().putBoolean("is_app_outdated_pref", isOutdated).apply()
}

fun getLastUserInfoFetchAttemptTimestamp(sharedPref: SharedPreferences): Date? {
    val timestamp = sharedPref.getLong("last_user_info_fetch_attempt_pref", 0L)

    // 0 is the getLong default when no attempt was ever recorded, so it maps to null rather than
    // to the epoch.
    return if (timestamp == 0L) {
        null
    } else {
        Date(timestamp)
    }
}

fun getMyProfileImage(sharedPref: SharedPreferences): String? {
    // Returns null when no email is stored; otherwise the key is the email plus the suffix, as in
    // "<email>_my_profile_image_pref".
    val currentEmail = getLastUserEmail(sharedPref) ?: return null

    return sharedPref.getString(currentEmail + "_my_profile_image_pref", null)
}

fun setMyProfileImage(sharedPref: SharedPreferences, fileName: String) {
    val currentEmail = getLastUserEmail(sharedPref)

    sharedPref.edit().putString(currentEmail + "_my_profile_image_pref", fileName).apply()
}

fun setLastUserInfoFetchAttemptTimestamp(sharedPref: SharedPreferences) {
    sharedPref.edit().putLong("last_user_info_fetch_attempt_pref", System.currentTimeMillis()).apply()
}

fun doLocalLogout(sharedPref: SharedPreferences) {
    // Preferences are cleared before the tables. Each Delete.query() runs on the calling thread,
    // so this returns only after all five deletes have run.
    setFirebaseToken(sharedPref, null)
    setUserInfo(sharedPref, null)
    setNotificationTypes(sharedPref, null)
    clearLastUpdateLocationsTimestamp(sharedPref)
    val appointmentDelete = Delete().from(AppointmentDetailsEntity::class.java)
    appointmentDelete.query()
    val donationDelete = Delete().from(DonationHistoryEntity::class.java)
    donationDelete.query()
    val favouriteLocationDelete = Delete().from(FavouriteLocationEntity::class.java)
    favouriteLocationDelete.query()
    val availableDateDelete = Delete().from(AvailableDateEntity::class.java)
    availableDateDelete.query()
    val locationDelete = Delete().from(LocationEntity::class.java)
    locationDelete.query()
}

fun forceClearLocationsAndLastUpdateLocationsPreference(sharedPref: SharedPreferences) {
    clearLastUpdateLocationsTimestamp(sharedPref)
    // These deletes run in the background, so the flag below can be set before the rows are gone.
    Delete().from(AvailableDateEntity::class.java).async().execute()
    Delete().from(LocationEntity::class.java).async().execute()
    setDidForceClearLocationsAndLastUpdateLocationsPreference(sharedPref, true)
}

fun getMyNotes(context: Context, sharedPref: SharedPreferences): MyNotesViewModel? {
    // Notes use their own preferences file, keyed by the email read from the main preferences.
    val notesPref = context.getSharedPreferences("NOTES_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE)

    var myNotes: MyNotesViewModel? = null
    getLastUserEmail(sharedPref)?.let { lastUserEmail ->
        val json = notesPref.getString(lastUserEmail + "_my_notes_pref", null)
        // A missing or empty string leaves myNotes null, as does having no stored email.
        if (!json.isNullOrEmpty()) {
            myNotes = Gson().fromJson(json, MyNotesViewModel::class.java)
        }
    }

    return myNotes
}

fun setMyNotes(context: Context, sharedPref: SharedPreferences, myNotes: MyNotesViewModel?) {
    val notesPref = context.getSharedPreferences("NOTES_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE)
    // Uses the same email-plus-suffix key as getMyNotes, so notes written here are read back only
    // while the same email is stored.
    val currentEmail = getLastUserEmail(sharedPref)

    notesPref.edit().putString(currentEmail + "_my_notes_pref", Gson().toJson(myNotes)).apply()
}
