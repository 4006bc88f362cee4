/*
 * Turns a site's stored available dates into a readable list of single days and day ranges, and
 * keeps location sync bookkeeping in SharedPreferences. getRanges reads the rows from the
 * database, sorts them, drops past dates and walks the list. It hands each single day to
 * writeDateInResult and each run to writeRangeInResult, which picks a buildRange style by whether
 * the year or the month differs. Each preference getter and setter pair shares one key, and the
 * fetch-attempt getters read a stored 0 as never set. The distance extension stores kilometres on
 * the view model and also returns them formatted.
 */
package nz.co.lanvivio.infrastructure.utils

import android.content.SharedPreferences
import android.location.Location

import com.raizlabs.android.dbflow.sql.language.Condition
import com.raizlabs.android.dbflow.sql.language.Select

import java.util.Calendar
import java.util.Date
import java.util.Locale

import nz.co.lanvivio.infrastructure.data.db.entities.AvailableDateEntity
import nz.co.lanvivio.infrastructure.data.db.entities.AvailableDateEntity_Table
import nz.co.lanvivio.infrastructure.data.db.entities.LocationEntity
import nz.co.lanvivio.infrastructure.data.view.LocationViewModel

/**
 * Returns null when typeOfSite is null or "Centre". Otherwise it returns comma-separated entries,
 * or "Date to be confirmed" when no date from today onward remains.
 */
fun LocationEntity.getRanges(): String? {
    if (this.typeOfSite == null || this.typeOfSite == "Centre") return null

    // Keeps rows for this siteGUID whose driveGUID is not "0", in ascending date order. The filter
    // keeps dates at or after today's local midnight, and it also keeps rows with a null date.
    val availableDates = Select().from(AvailableDateEntity::class.java).where(Condition.column(AvailableDateEntity_Table.siteGUID.nameAlias).eq(this.siteGUID)).and(Condition.column(AvailableDateEntity_Table.driveGUID.nameAlias).isNot( "0" )).queryList().sortedWith(Comparator { t1, t2 -> parseStringDate("yyyy-MM-dd", t1.date!!).time.compareTo(parseStringDate("yyyy-MM-dd", t2.date!!).time) }).filter {
        if (it.date != null){
            // Truncating to midnight lets a date equal to today pass, because the parsed date also
            // has no time part.
            val date = Calendar.getInstance()
            date.set( Calendar.HOUR_OF_DAY, 0)
            date.set( Calendar.MINUTE, 0)
            date.set( Calendar.SECOND, 0)
            date.set( Calendar.MILLISECOND, 0)

            val compareDate = Calendar.getInstance()
            compareDate.time = parseStringDate("yyyy-MM-dd", it.date!!)

            compareDate.timeInMillis >= date.timeInMillis
        }else
            true
    }
    // rangeStarted and startDate describe the run that is open; startDate is only meaningful while
    // rangeStarted is true.
    var rangeStarted = false
    var startDate: AvailableDateEntity? = null
    var result = ""

    if (availableDates.size-1 >= 0) // the last item closes any open range
    for (i in 0..availableDates.size-1){
        // Each item except the last is compared with the next one. Example with 3, 4, 5 and 9
        // March: at i=0, 3 to 4 is one day, so a run opens at 3. At i=1 the run continues. At i=2
        // the step from 5 to 9 writes "3 - 5 …, ". At i=3, 9 is written alone.
        if (i < availableDates.size-1) {
            val date2 = availableDates[i+1]
            val date1 = availableDates[i]
            if (isOneDayDifference(date1.date!!, date2.date!!)){
                if (!rangeStarted) {
                    startDate = date1
                    rangeStarted = true
                }
            }else{
                if (rangeStarted){
                    result =  "$result${writeRangeInResult(startDate, date1)}, "
                    rangeStarted = false
                }else
                    result =  "$result${writeDateInResult(date1)}, "
            }
        }else{
            // The last item has no successor, so it closes any open run or is written alone,
            // without a trailing separator.
            if (rangeStarted){
                result =  "$result${writeRangeInResult(startDate, availableDates[i])}"
                rangeStarted = false
            }else
                result =  "$result${writeDateInResult(availableDates[i])}"
        }
    }

    return if (result.isEmpty()) "Date to be confirmed" else result
}

/**
 * The cast throws if the entity or its date is null.
 */
fun writeDateInResult(availableDate: AvailableDateEntity?): String{
    return convertDateToString("d MMM yy", parseStringDate("yyyy-MM-dd", availableDate?.date as String))
}

fun writeRangeInResult(availableDate: AvailableDateEntity?, availableDate1: AvailableDateEntity?): String{

    val date1 = parseStringDate("yyyy-MM-dd", availableDate?.date as String)
    val date2 = parseStringDate("yyyy-MM-dd", availableDate1?.date as String)

    val cal = Calendar.getInstance()
    cal.time = date1
    val month1 = cal.get(Calendar.MONTH)
    val year1 = cal.get(Calendar.YEAR)

    cal.time = date2
    val month2 = cal.get(Calendar.MONTH)
    val year2 = cal.get(Calendar.YEAR)

    // Example: 28 Dec to 2 Jan of the next year gives style 1, with the year on both ends. 28 Feb
    // to 2 Mar gives style 2, and 3 to 5 March gives style 5, which shows only the day at the
    // start.
    if (year2 != year1){
        return buildRange(date1, date2, 1)
    }

    if (month2 != month1){
        return buildRange(date1, date2, 2)
    }

   return  buildRange(date1, date2, 5)
}

/**
 * Only types 1, 2 and 5 produce text; any other type yields an empty string.
 */
fun buildRange(lDate: Date, rDate: Date, type: Int): String{
   return when (type) {
        1 -> {
            convertDateToString("d MMM yy", lDate) + " - " +
            convertDateToString("d MMM yy", rDate)
        }
        2 -> {
            convertDateToString("d MMM", lDate) + " - " +
            convertDateToString("d MMM yy", rDate)
        }
        5 -> {
            convertDateToString("d", lDate) + " - " +
            convertDateToString("d MMM yy", rDate)
        } else -> {
            ""
        }
    }
}


fun getDidForceClearLocationsAndLastUpdateLocationsPreference(sharedPref: SharedPreferences): Boolean {
    return sharedPref.getBoolean("did_force_clear_locations_and_last_update_locations_pref", false)
}

fun setDidForceClearLocationsAndLastUpdateLocationsPreference(sharedPref: SharedPreferences, didForceClearLocationsAndLastUpdateLocations: Boolean) {
    sharedPref.edit().putBoolean("did_force_clear_locations_and_last_update_locations_pref", didForceClearLocationsAndLastUpdateLocations).apply()
}


/**
 * Returns "2000-01-01" when the key is unset, including after clearLastUpdateLocationsTimestamp
 * removes it, so the !! relies on that default.
 */
fun getLastUpdateLocationsTimestamp(sharedPref: SharedPreferences): String {
    return sharedPref.getString("last_update_locations_pref", "2000-01-01")!!
}

fun setLastUpdateLocationsTimestamp(sharedPref: SharedPreferences, value: String) {
    sharedPref.edit().putString("last_update_locations_pref", value).apply()
}

fun clearLastUpdateLocationsTimestamp(sharedPref: SharedPreferences) {
    sharedPref.edit().remove("last_update_locations_pref").apply()
}


/**
 * 0 doubles as the absent marker, so a stored epoch of exactly 0 also reads as null.
 */
fun getLastLocationFetchAttemptTimestamp(sharedPref: SharedPreferences): Date? {
    val mills = sharedPref.getLong("last_location_fetch_attempt_pref", 0L)
    if (mills == 0L) return null
    return Date(mills)
}

/**
 * Stores the current wall-clock milliseconds that the getter above reads back.
 */
fun setLastLocationFetchAttemptTimestamp(sharedPref: SharedPreferences) {
    sharedPref.edit().putLong("last_location_fetch_attempt_pref", System.currentTimeMillis()).apply()
}


fun getLastFavouriteLocationFetchAttemptTimestamp(sharedPref: SharedPreferences): Date? {
    val mills = sharedPref.getLong("last_favourite_locations_fetch_attempt_pref", 0L)
    if (mills == 0L) return null
    return Date(mills)
}

fun setLastFavouriteLocationFetchAttemptTimestamp(sharedPref: SharedPreferences) {
    sharedPref.edit().putLong("last_favourite_locations_fetch_attempt_pref", System.currentTimeMillis()).apply()
}


/**
 * distanceTo gives metres, so 1500 m becomes 1.5, stored in distance and returned as "1.50".
 * Locale.US always uses a dot as the decimal separator. A null location returns null and leaves
 * distance unchanged.
 */
fun LocationViewModel.getDistanceToCurrentLocation(location: Location?): String? {
    return if (location != null) {
        val endPoint = Location("My_Provider")
        endPoint.latitude = latitude
        endPoint.longitude = longitude
        distance = location.distanceTo(endPoint) / 1000

        String.format(Locale.US, "%.2f", distance)
    }
    else {
        null
    }
}
