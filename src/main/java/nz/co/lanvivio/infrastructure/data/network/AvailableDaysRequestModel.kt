/*
 * Turns a site, an optional rescheduled appointment and an optional unique code into a map of
 * query parameters, building a new HashMap on every read of queryMap.
 */
package nz.co.lanvivio.infrastructure.data.network

class AvailableDaysRequestModel(
    private var siteId: String?,
    private var rescheduleAppointmentId: String?,
    private var uniqueCode: String?
) {

    val queryMap: Map<String, String> get() {

        val queryMap = HashMap<String, String>()

        queryMap["siteId"] = this.siteId.toString()


        // for nullable items
        if (this.rescheduleAppointmentId != null) {
            // The query key is rescheduledAppointmentId, which is not the same as the property
            // name.
            queryMap["rescheduledAppointmentId"] = this.rescheduleAppointmentId.toString()
        }
        // A uniqueCode that is null or has length zero is left out of the map.
        if (this.uniqueCode != null && uniqueCode?.length!! > 0) {
            queryMap["uniqueCode"] = this.uniqueCode!!
        }

        return queryMap
    }
}
