/*
 * Turns an appointment reservation into query parameters. BookingMethod is a fixed value, and the
 * donation type is sent under two keys. The two optional appointment ids are added only when they
 * are non-null, while the other fields are added even when null.
 */
package nz.co.lanvivio.infrastructure.data.network

import java.util.HashMap

data class ReserveConfirmRequestModel(
    private val appointmentDateTime: String?,
    private val donationSiteId: String?,
    private val donationTypeId: String?,
    private val reservedAppointmentId: String?,
    private val rescheduledAppointmentId: String?
) {
    val queryMap: Map<String, String?> get() {
        val requestParams: MutableMap<String, String?> = HashMap()
        requestParams["BookingMethod"] = "130290003"
        requestParams["AppointmentDateTime"] = appointmentDateTime
        requestParams["DonationSiteId"] = donationSiteId
        requestParams["DonationTypeId"] = donationTypeId
        // The same donationTypeId value fills both DonationTypeId and SlotDonationTypeId.
        requestParams["SlotDonationTypeId"] = donationTypeId
        reservedAppointmentId?.let { requestParams["ReservedAppointmentId"] = it }
        rescheduledAppointmentId?.let { requestParams["RescheduledAppointmentId"] = it }
        return requestParams
    }
}
