/*
 * Holds the appointmentId and appointmentStatus that Gson reads from a cancel response; a key
 * missing from the JSON leaves its field null.
 */
package nz.co.lanvivio.infrastructure.data.network

import com.google.gson.annotations.SerializedName

class CancelAppointmentResponseModel {
    @SerializedName("appointmentId")
    private var appointmentID: String? = null

    @SerializedName("appointmentStatus")
    private var appointmentStatus: String? = null
}
