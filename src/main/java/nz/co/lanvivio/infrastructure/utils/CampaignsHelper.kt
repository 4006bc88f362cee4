/*
 * Stores the time of the latest attempt to fetch the campaign list in shared preferences and reads
 * it back as a Date.
 */
package nz.co.lanvivio.infrastructure.utils

import android.content.SharedPreferences
import java.util.Date

fun getLastCampaignListFetchAttemptTimestamp(sharedPref: SharedPreferences): Date? {
  val millies = sharedPref.getLong(
    "last_campaign_list_fetch_attempt_pref",
    0
  )
  // A stored 0, which is also the default for an absent key, means no attempt yet.
  if (millies == 0L) {
    return null
  }
  return Date(millies)
}

fun setLastCampaignListFetchAttemptTimestamp(sharedPref: SharedPreferences) {
  sharedPref.edit().putLong(
    "last_campaign_list_fetch_attempt_pref",
    System.currentTimeMillis()
  ).apply()
}
