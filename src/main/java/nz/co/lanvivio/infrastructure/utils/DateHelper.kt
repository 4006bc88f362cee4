/*
 * Date helpers that add days, parse and format with fixed patterns, count days and months between
 * dates, and turn elapsed time into phrases such as "3 hours ago". Each parse or format call
 * builds a new SimpleDateFormat. The approximate constants below drive the phrases.
 */
package nz.co.lanvivio.infrastructure.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

private val MINUTE = 60L * 1000L /* millisecond */
private val HOUR = 60 * MINUTE
private val DAY = 24 * HOUR
private val MONTH = 31 * DAY /* just an approximation */
private val YEAR = 366 * DAY /* just an approximation */

fun datePlusDays(entryDate: Date, days: Int): Date {
  val cal = Calendar.getInstance()
  cal.time = entryDate
  // Overflow rolls into later months or years, and a negative count moves backwards.
  cal.add(Calendar.DAY_OF_MONTH, days)
  return cal.time
}

fun parseStringDate(dateFormat: String, date: String): Date {
  // Throws ParseException when the text does not match the pattern.
  return SimpleDateFormat(dateFormat, Locale.US).parse(date)
}

fun parseUTCStringDate(dateString: String): Date? {
  val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
  sdf.timeZone = TimeZone.getTimeZone("UTC")
  return sdf.parse(dateString)
}

fun convertDateToString(dateFormat: String, date: Date): String {
  return SimpleDateFormat(dateFormat, Locale.US).format(date)
}

fun getDifferenceInDays(lDate: Date, eligibleAfterDate: String?): Int {
  if (eligibleAfterDate == null) {
    return -1
  }
  val diff = parseStringDate(
    "yyyy-MM-dd",
    eligibleAfterDate
  ).time - lDate.time
  // The parsed date is midnight in the default time zone. convert truncates toward zero, so 1.9
  // days ahead gives 1.
  return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()
}

/**
 * Counts calendar months inclusive of both ends and ignores days. Because Calendar.MONTH is
 * zero-based, November to February of the next year gives 12 - 10 + 1 + 1 = 4.
 */
fun getMonthsBetweenDates(startDate: Date, endDate: Date): Int {
  val start = Calendar.getInstance()
  start.time = startDate
  val end = Calendar.getInstance()
  end.time = endDate

  if (end.get(Calendar.YEAR) == start.get(Calendar.YEAR)) {
    return end.get(Calendar.MONTH) - start.get(Calendar.MONTH) + 1
  } else {
    return 12 * (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) - start.get(Calendar.MONTH) +
      end.get(Calendar.MONTH) + 1
  }
}

fun isOneDayDifference(leftDate: String, rightDate: String): Boolean {
  // Rounding lets a 23- or 25-hour gap across a daylight-saving change still count as one day.
  val diff = Math.round(
    (parseStringDate(
      "yyyy-MM-dd",
      rightDate
    ).time - parseStringDate("yyyy-MM-dd", leftDate).time) / DAY.toDouble()
    ).toInt() == 1
  return diff
}

fun getDiffString(date: Date): String {
  val diff: Long = System.currentTimeMillis() - date.time
  // For example, 45 minutes gives "45 mins ago", 90 minutes gives "an hour ago" because 90 / 60
  // truncates to 1, and a future date gives "a moment ago".
  return when {
    diff < HOUR ->
      if (diff / MINUTE > 1) "${diff / MINUTE} mins ago" else "a moment ago"
    diff < DAY ->
      if (diff / HOUR > 1) "${diff / HOUR} hours ago" else "an hour ago"
    diff < MONTH ->
      if (diff / DAY > 1) "${diff / DAY} days ago" else "a day ago"
    diff < YEAR ->
      if (diff / MONTH > 1) "${diff / MONTH} months ago" else "a month ago"
    else ->
      if (diff / YEAR > 1) "${diff / YEAR} years ago" else "a year ago"
  }
}
