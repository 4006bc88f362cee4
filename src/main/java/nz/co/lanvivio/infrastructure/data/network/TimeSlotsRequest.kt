/*
 * Turns optional time slot search values into a query map, rebuilt on each read of queryMap; only
 * the start and end times have getters.
 */
package nz.co.lanvivio.infrastructure.data.network

/**
 * The class that handles the request object for the Time Slots endpoints.
 */
class TimeSlotsRequest(
  private var siteId: String? = null,
  private var startDateTime: String? = null,
  private val endDateTime: String? = null,
  private var rescheduleAppointmentId: String? = null,
  private var uniqueCode: String? = null,
  private var includeEmptySlots: Boolean = false
) {

  /**
   * Site and times go in even when null, and includeEmptySlots is sent as "true" or "false".
   */
  val queryMap: Map<String, String?> get() {
    val timeSlots: MutableMap<String, String?> = HashMap()
    timeSlots["siteId"] = this.siteId
    timeSlots["startDateTime"] = this.startDateTime
    timeSlots["endDateTime"] = this.endDateTime
    timeSlots["includeEmptySlots"] = this.includeEmptySlots.toString()

    rescheduleAppointmentId?.let {
      timeSlots["rescheduledAppointmentId"] = rescheduleAppointmentId.toString()
    }

    // An empty code is left out, the same as null.
    if (!uniqueCode.isNullOrEmpty()) {
      timeSlots["uniqueCode"] = this.uniqueCode
    }
    return timeSlots
  }

  fun getStartDateTime() = startDateTime

  fun getEndDateTime() = endDateTime
}
